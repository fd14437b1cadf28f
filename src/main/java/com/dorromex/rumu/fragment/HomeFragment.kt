/*
 * Home screen that loads a HomeBean from api/index/index and fills the title, statistics and VIP
 * tiles from it. It builds one tab per reading-material category, then pages that category's
 * material list into ExamListAdapter. gethomedata runs on first setup, on resume, after a category
 * choice is saved, on connectivity broadcasts and from updateData. The fields p, loadmore and
 * currentTab are set by each caller before getExamList, which appends data when loadmore is true
 * and replaces it otherwise. Most tile handlers return early while homeBean is still null.
 */
package com.dorromex.rumu.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.google.android.material.tabs.TabLayout
import com.dorromex.rumu.Config
import com.dorromex.rumu.R
import com.dorromex.rumu.answerquestion.PracticeActivity
import com.dorromex.rumu.home.BuyExamActivity
import com.dorromex.rumu.home.CaregaryBean
import com.dorromex.rumu.home.ChooseCategaryDialog
import com.dorromex.rumu.home.ChooseSubjectActivity
import com.dorromex.rumu.home.ReadExamDetailActivity
import com.dorromex.rumu.home.adapter.ExamListAdapter
import com.dorromex.rumu.home.bean.ExamBean
import com.dorromex.rumu.home.bean.HomeBean
import com.dorromex.rumu.mine.share.ShareFriendActivity
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.simulate.STRoomActivity
import com.dorromex.rumu.wrongset.WSStatisticsActivity
import com.luck.picture.lib.tools.ToastUtils
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import org.raphets.roundimageview.RoundImageView
import java.util.ArrayList

/**
 * These are the bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : BaseFragment(), TabLayout.OnTabSelectedListener {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Set only by a successful gethomedata and null until then. The gesture and tile handlers
     * check this before using it.
     */
    var homeBean: HomeBean? = null
    /**
     * Replaced by the response's list on each successful home load.
     */
    var categories = ArrayList<HomeBean.ReadMaterialCateGory>()
    /**
     * The last entry's id is sent as cid when opening material details or the purchase screen.
     */
    var exam_categories = ArrayList<HomeBean.UserExamCategory>()
    var examListAdapter: ExamListAdapter? = null
    /**
     * Page of the current tab's material list. Refresh, tab change and category save reset it to
     * 1, and load-more increments it.
     */
    var p = 1
    /**
     * Tells getExamList's success path to append (true) or to replace (false) the adapter data.
     */
    var loadmore: Boolean = false
    /**
     * Index of the selected tab. Refresh and load-more use it to pick the category id.
     */
    var currentTab = 0
    var myNetworkReceiver: MyNetworkReceiver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Reloads with cid "0", the same request that onResume and the network receiver make.
     */
    override fun updateData() {
        gethomedata("0")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment itself receives tab events, so onTabSelected drives list reloads.
        requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(this)
        requireView().findViewById<RecyclerView>(R.id.bottomlist).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        examListAdapter = ExamListAdapter()
        requireView().findViewById<RecyclerView>(R.id.bottomlist).adapter = examListAdapter
        //注册广播
        myNetworkReceiver =  MyNetworkReceiver()
        var filter =  IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered on the context here and unregistered in onDestroy; the two calls must stay
        // paired.
        requireContext().registerReceiver(myNetworkReceiver,filter)
        // cid is the id of the last entry in user_exam_category. Example: with entries [a, b, c],
        // it sends c's id along with the tapped ExamBean.
        examListAdapter!!.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(context, ReadExamDetailActivity::class.java).putExtra(
                    "cid",
                    homeBean!!.user_exam_category.get(homeBean!!.user_exam_category.size - 1).id
                ).putExtra("bean", examListAdapter!!.data.get(position))
            )
        }
        // onResume runs after this method and makes the same request, so on first display the home
        // data is requested twice.
        gethomedata("0")
        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh)
            .setOnRefreshListener {
                // Refresh and load-more do nothing until home data has loaded, because the
                // category id comes from it.
                if(homeBean==null)return@setOnRefreshListener
                p = 1
                loadmore = false
                getExamList(homeBean!!.read_material_category.get(currentTab).id, p)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh)
            .setOnLoadMoreListener {
                if(homeBean==null)return@setOnLoadMoreListener
                // Example: from page 1, load-more requests page 2 for the current tab, and its
                // items are appended.
                p = p + 1
                loadmore = true
                getExamList(homeBean!!.read_material_category.get(currentTab).id, p)
            }
        requireView().findViewById<TextView>(R.id.title).setOnClickListener {
            // chooseCategaryDialog is read when the title is clicked, so assigning it further down
            // in this method is early enough.
            XPopup.Builder(context).asCustom(chooseCategaryDialog).show()
        }
        requireView().findViewById<RoundImageView>(R.id.click_share).setOnClickListener {
            startActivity(Intent(context, ShareFriendActivity::class.java))
        }
        //选择考试科目成功回调
        var delegate = object : ChooseCategaryDialog.ChooseCategaryDelegate {
            override fun onChoosed(bean: CaregaryBean, ids: String) {
                // Only the ids string is sent to the server; the chosen bean is not used.
                saveSelectType(ids)
            }

        }
        chooseCategaryDialog = ChooseCategaryDialog(requireContext(), delegate)
        requireView().findViewById<RelativeLayout>(R.id.vipexambox).setOnClickListener {
            if(homeBean==null)return@setOnClickListener
            // exam_question_id is compared as an integer; 0 means no VIP
            // question bank exists, and a non-numeric value throws NumberFormatException.
            if (homeBean!!.vip_exam.exam_question_id.toInt() == 0) {
                ToastUtils.s(context, "暂未添加VIP题库，请添加后重试！")
                return@setOnClickListener
            }
            // If not bought, the purchase screen opens with the last exam category's id as cid and
            // the VIP question id as qid. If bought, the subject choice opens.
            if (!homeBean!!.vip_exam.is_buy) {
                startActivity(
                    Intent(
                        context, BuyExamActivity::class.java
                    ).putExtra(
                        "cid",
                        exam_categories.get(exam_categories.size - 1).id
                    ).putExtra(
                        "qid",

                        homeBean!!.vip_exam.exam_question_id
                    )
                )
            } else {
                startActivity(Intent(context, ChooseSubjectActivity::class.java))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.click_simulate).setOnClickListener {
            if(homeBean==null)return@setOnClickListener
            // The mock exam needs both an existing mock exam and a bought VIP bank. The paper id
            // is passed on to STRoomActivity.
            if (!homeBean!!.has_mock_exam) {
                ToastUtils.s(context, "本科目暂未添加模拟考试，请添加后重试！")
                return@setOnClickListener
            }else{
                if (homeBean!!.vip_exam.is_buy) {
                    startActivity(Intent(context, STRoomActivity::class.java).putExtra(
                        "exam_paper_id",homeBean!!.mock_exam_pager_id))
                } else {
                    ToastUtils.s(context, "请先购买vip题库")
                }
            }

        }
        requireView().findViewById<RelativeLayout>(R.id.click_wrongset).setOnClickListener {
            if(homeBean==null)return@setOnClickListener
            // Wrong-set statistics open only after the VIP bank is bought.
            if (homeBean!!.vip_exam.is_buy) {
                startActivity(
                    Intent(
                        context, WSStatisticsActivity::class.java
                    )
                )
            } else {
                ToastUtils.s(context, "请先购买vip题库")
            }

        }
        requireView().findViewById<RelativeLayout>(R.id.rl_home_practice).setOnClickListener {
            // This is the one tile that does not wait for home data; the title falls back to an
            // empty string while homeBean is null.
            startActivity(Intent(context,PracticeActivity::class.java).putExtra("title",homeBean?.category_name.orEmpty()))
        }
        // When offline, the title shows the category name saved by the last successful home load,
        // or is empty if none was saved.
        if(!NetworkAvailable()) {
            requireView().findViewById<TextView>(R.id.title).text =
                Config.sharedPreferences!!.getString("title", "")
        }

    }

    /**
     * Created in onActivityCreated; null before that.
     */
    var chooseCategaryDialog: ChooseCategaryDialog? = null

    /**
     * Every caller passes "0" as cid. The token comes from shared preferences and is sent empty
     * when none is stored.
     */
    fun gethomedata(cid: String) {
        EasyHttp.post("api/index/index")
            .params("token", Config.sharedPreferences!!.getString("token", ""))
            .params("cid", cid)
            .execute(object :
                SimpleCallBack<String>() {
                // Failures do nothing, so the screen keeps whatever it showed before.
                override fun onError(e: ApiException?) {
                }

                override fun onSuccess(t: String?) {
                    var homedata = JSON.parseObject(t, HttpResult::class.java)
                    // Only status 1 updates anything; any other status leaves homeBean and the
                    // views unchanged.
                    if (homedata.status == 1) {
                        homeBean =
                            JSON.parseObject(homedata.data.toString(), HomeBean::class.java)
                        // Both category lists are replaced by the response's lists, not merged.
                        categories = homeBean!!.read_material_category
                        exam_categories = homeBean!!.user_exam_category
                        activity?.runOnUiThread {
                            requireView().findViewById<TextView>(R.id.title).text =
                                homeBean!!.category_name
                            // The title is saved so that the offline path in onActivityCreated can
                            // show it later.
                            Config.editor!!.putString("title", homeBean!!.category_name)
                            Config.editor!!.commit()
                            requireView().findViewById<TextView>(R.id.allnum).text =
                                homeBean!!.exam_statistic.all_count
                            requireView().findViewById<TextView>(R.id.wrong_percent).text =
                                homeBean!!.exam_statistic.error_rate
                            requireView().findViewById<TextView>(R.id.correct_percent).text =
                                homeBean!!.exam_statistic.correct_rate
                            requireView().findViewById<TextView>(R.id.wrong_num).text =
                                "错题集(" + homeBean!!.wrong_question_count + ")"
                            requireView().findViewById<TextView>(R.id.vip_exam_tile).text =
                                homeBean!!.vip_exam.vip_exam_name
                            requireView().findViewById<TextView>(R.id.vip_exam_count).text =
                                "题数：" + homeBean!!.vip_exam.vip_exam_count
                        }

                        // Tabs are rebuilt from scratch, one per reading-material category, in
                        // response order.
                        requireView().findViewById<TabLayout>(R.id.tabs).removeAllTabs()
                        for (gory in homeBean!!.read_material_category) {
                            requireView().findViewById<TabLayout>(R.id.tabs).addTab(
                                requireView().findViewById<TabLayout>(R.id.tabs).newTab()
                                    .setText(gory.name)
                            )
                        }
                        // Loads the first category using p and loadmore as the last caller left
                        // them. An empty category list makes get(0) throw.
                        getExamList(homeBean!!.read_material_category.get(0).id, p);
                    }
                }

            })
    }

    /**
     * On success it resets paging and reloads home data, so the newly saved categories decide the
     * tabs and the list.
     */
    fun saveSelectType(ids: String) {
        EasyHttp.post("api/index/saveUserExamCategoryIds")
            .params("exam_category_ids", ids)
            .execute(object :
                SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                }

                override fun onSuccess(t: String?) {
                    var save = JSON.parseObject(t, HttpResult::class.java)
                    if (save.status == 1) {
                        Log.e("--save", JSON.toJSONString(save));
                        p = 1;
                        loadmore = false;
                        gethomedata("0");
                    }

                }
            })
    }

    /**
     * The parameter p shadows the field p, so the caller chooses the page. Only loadmore is read
     * from the fragment's fields.
     */
    fun getExamList(categoryid: String, p: Int) {
        EasyHttp.post("api/ReadMaterial/getReadMaterialList")
            .params("category_id", categoryid)
            .params("p", p.toString())
            .execute(object :
                SimpleCallBack<String>() {
                // On failure both spinners stop and the adapter keeps its current data.
                override fun onError(e: ApiException?) {
                    activity?.runOnUiThread {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh).finishLoadMore()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh)
                            .finishRefresh()
                    }
                }

                override fun onSuccess(t: String?) {

                    var list = JSON.parseObject(t, HttpResult::class.java)
                    // A status other than 1 leaves the list unchanged and does not stop either
                    // spinner.
                    if (list.status == 1) {
                        Log.e("--exam list", JSON.toJSONString(list.data))
                        // Example: a data array of 10 items becomes 10 ExamBean rows, appended
                        // after a load-more and replacing the list otherwise.
                        var data = JSON.parseArray(list.data.toString(), ExamBean::class.java)
                        if (loadmore) {
                            examListAdapter!!.addData(data)
                            activity?.runOnUiThread {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh)
                                    .finishLoadMore()
                            }
                        } else {
                            examListAdapter!!.setNewData(data)
                            activity?.runOnUiThread {
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh)
                                    .finishRefresh()
                            }
                        }
                    }
                }

            })
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Switching tabs restarts paging at page 1 in replace mode and records the tab for later
     * refresh and load-more.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        p = 1
        loadmore = false
        currentTab = tab!!.position
        getExamList(homeBean?.read_material_category!!.get(tab.position).id, p)
    }

    /**
     * Reloads every time the fragment resumes, including after returning from the screens started
     * here.
     */
    override fun onResume() {
        super.onResume()
        gethomedata("0");
    }

    override fun onDestroy() {
        super.onDestroy()
        requireContext().unregisterReceiver(myNetworkReceiver)
    }
    /**
     * Returns true only when a connectivity manager exists and reading the active network does not
     * throw; every other path ends in false.
     */
    private fun NetworkAvailable(): Boolean {
        try {
            val connectivityManager = requireContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return if (connectivityManager == null) {
                false
            } else {
                // 获取NetworkInfo对象; throws when there is no active network
                val networkInfo: NetworkInfo = connectivityManager.activeNetworkInfo
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * An inner class, so it can call gethomedata on this fragment. It reloads on each connectivity
     * broadcast for which reading the active network succeeds.
     */
    inner class MyNetworkReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // 获取NetworkInfo对象; throws when there is no active network
                val networkInfo: NetworkInfo = connectivityManager.activeNetworkInfo
                gethomedata("0");
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
    /**
     * Factory that returns a HomeFragment whose arguments bundle holds both param keys.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance() =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
