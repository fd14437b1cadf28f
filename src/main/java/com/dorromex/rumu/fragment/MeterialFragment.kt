package com.dorromex.rumu.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.home.ReadExamDetailActivity
import com.dorromex.rumu.home.adapter.ExamListAdapter
import com.dorromex.rumu.home.bean.ExamBean
import com.dorromex.rumu.home.bean.TitleBean
import com.dorromex.rumu.net.HttpResult
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

/**
 * Bundle keys for the newInstance arguments, read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MeterialFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MeterialFragment : BaseFragment(), OnTabSelectedListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Index into titles of the selected tab; onTabSelected sets it and refresh and load-more read
     * it.
     */
    var currentTab = 0;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    var examListAdapter: ExamListAdapter? = null;
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meterial, container, false)
    }

    var titles: ArrayList<TitleBean> = ArrayList();
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TabLayout>(R.id.tabs_).addOnTabSelectedListener(this)
        // Every "cid" event stores the id and reloads categories, so the tabs and list follow the
        // latest value posted. The observer lives as long as this view, so a re-created view does
        // not add a second one.
        LiveEventBus.get<String>("cid").observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(s: String?) {
                // Throws if a null is posted on "cid".
                cid = s!!
                gettitle(s)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.readlist)
            .setLayoutManager(LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        examListAdapter = ExamListAdapter();
        requireView().findViewById<RecyclerView>(R.id.readlist).setAdapter(examListAdapter)
        // The clicked item goes to the detail screen as a Serializable extra, along with the
        // current cid.
        examListAdapter!!.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(getContext(), ReadExamDetailActivity::class.java).putExtra(
                    "cid", cid
                ).putExtra("bean", examListAdapter!!.getData().get(position))
            )
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_)
            .setOnRefreshListener {
                // Pull-to-refresh restarts at page 1 and replaces the list rather than appending.
                p = 1;
                isloadmore = false
                // Before any categories arrive there is no tab id to query, so the refresh does
                // nothing.
                if (titles.size > 0) {
                    getReadList(cid, titles.get(currentTab).id, p)
                }
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_)
            .setOnLoadMoreListener {
                // Load-more asks for the next page and sets isloadmore so the result is appended.
                // If the request fails, p is taken back.
                p = p + 1;
                isloadmore = true
                if (titles.size > 0) {
                    getReadList(cid, titles.get(currentTab).id, p)
                }
            }

    }

    override fun updateData() {
        p = 1
        isloadmore = false
        // Loads categories with "0" as the id and stores it, so every list request uses the same cid.
        cid = "0"
        gettitle("0")
    }

    override fun onTabSelected(tab: Tab?) {
        // Throws if TabLayout passes a null tab.
        currentTab = tab!!.position;
        p = 1;
        isloadmore = false
        // autoRefresh fires the refresh listener, which loads page 1 of the new tab.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_).autoRefresh()
    }

    override fun onTabUnselected(tab: Tab?) {

    }

    override fun onTabReselected(tab: Tab?) {

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MeterialFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): MeterialFragment {
            val fragment = MeterialFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.setArguments(args)
            return fragment
        }
    }

    var isloadmore: Boolean = false;
    var p = 1;
    var cid: String = ""
    /**
     * Fetches categories for cid and rebuilds the tabs, then loads the first category. On an error
     * the old tabs stay and the message is shown. An answer that comes after the view is gone is
     * dropped.
     */
    fun gettitle(cid: String) {
        EasyHttp.post("api/ReadMaterial/getReadMaterialCategoryList")
            .params("c_id", cid)
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException?) {
                    if (getView() == null) return
                    Toast.makeText(getContext(), e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    if (getView() == null) return
                    val httpResult = JSON.parseObject(t, HttpResult::class.java)
                    Log.e("--title", JSON.toJSONString(httpResult))
                    if (httpResult.status == 1) {
                        // The cast assumes fastjson returns an ArrayList. Replacing titles keeps
                        // currentTab pointing into the new list.
                        titles = JSON.parseArray(
                            httpResult.data.toString(),
                            TitleBean::class.java
                        ) as ArrayList<TitleBean>
                        // Old tabs are cleared before new ones are added, so repeat loads don't
                        // duplicate them.
                        requireView().findViewById<TabLayout>(R.id.tabs_).removeAllTabs();
                        if (titles.size > 0) {
                            for (bean in titles) {
                                // This inflated custom view gets the name but is never attached;
                                // each tab shows plain text only.
                                val view: View = LayoutInflater.from(getContext())
                                    .inflate(R.layout.read_tab_custom_layout, null);
                                view.findViewById<TextView>(R.id.title).setText(bean.name)
                                requireView().findViewById<TabLayout>(R.id.tabs_)
                                    .addTab(requireView().findViewById<TabLayout>(R.id.tabs_).newTab()
                                        .setText(bean.name))
                            }
                        }
                        if (titles.size > 0) {
                            // Always loads the first category with the current p. When titles is
                            // empty, the no-data label is shown instead.
                            getReadList(cid, titles.get(0).id, p)
                            requireView().findViewById<TextView>(R.id.tv_nodate)
                                .setVisibility(View.GONE)

                        } else {
                            requireView().findViewById<TextView>(R.id.tv_nodate)
                                .setVisibility(View.VISIBLE)
                        }
                    }
                }

            })
    }

    /**
     * The p parameter shadows the field; the page sent is whatever the caller passed. An answer that
     * comes after the view is gone is dropped, and one to a request that a later refresh, tab switch
     * or load-more has replaced only finishes its own indicator.
     */
    fun getReadList(cid: String, category_id: String, p: Int) {
        val loadmore = isloadmore
        fun current() = loadmore == isloadmore && p == this@MeterialFragment.p &&
                category_id == titles.getOrNull(currentTab)?.id
        EasyHttp.post("api/ReadMaterial/getReadMaterialList")
            .params("c_id", cid).params("category_id", category_id)
            .params("p", p.toString())
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException?) {
                    if (getView() == null) return
                    Toast.makeText(getContext(), e!!.message, Toast.LENGTH_SHORT).show()
                    // A failed load-more takes its page back, so the next attempt asks for it again.
                    if (loadmore) {
                        if (current()) this@MeterialFragment.p--
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_).finishLoadMore()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_).finishRefresh()
                    }
                }

                override fun onSuccess(t: String?) {
                    if (getView() == null) return
                    if (!current()) {
                        val layout = requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_)
                        if (loadmore) layout.finishLoadMore() else layout.finishRefresh()
                        return
                    }
                    val httpResult = JSON.parseObject(t, HttpResult::class.java)
                    if (httpResult.status == 1) {
                        val lists: MutableList<ExamBean?> = JSON.parseArray(
                            httpResult.data.toString(),
                            ExamBean::class.java
                        )
                        if (isloadmore) {
                            examListAdapter!!.addData(lists)
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_)
                                .finishLoadMore()
                        } else {
                            if (lists.size > 0) {
                                examListAdapter!!.setNewData(lists)
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_)
                                    .finishRefresh()
                                requireView().findViewById<TextView>(R.id.tv_nodate)
                                    .setVisibility(View.GONE)

                            } else {
                                // An empty first page still clears the adapter, so stale rows from
                                // another tab don't stay visible.
                                examListAdapter!!.setNewData(lists)
                                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_)
                                    .finishRefresh()
                                requireView().findViewById<TextView>(R.id.tv_nodate)
                                    .setVisibility(View.VISIBLE)
                            }

                        }
                    } else {
                        Toast.makeText(getContext(), httpResult.info, Toast.LENGTH_SHORT).show()
                        if (isloadmore) {
                            this@MeterialFragment.p--
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_).finishLoadMore()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_).finishRefresh()
                        }
                    }
                }

            })
    }
}
