/*
 * Shows a help center with two lists of articles, both filled by one POST to
 * api/Article/getHelpIndex whose data object holds the GuessYouWant and CommonProblem arrays.
 * onCreate sets the layout, binds each RecyclerView to its own HelpAdapter, and only then starts
 * the request. Each section keeps its own backing list, which the success callback refills and
 * hands to that section's adapter. The click listeners index into the same list to find the tapped
 * article, then open ContentDetailActivity with its id.
 */
package com.dorromex.rumu.mine.help

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dorromex.rumu.R
import com.dorromex.rumu.mine.setting.ContentDetailActivity
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_help_list.*

class HelpListActivity : AppCompatActivity() {
    private var guessAdapter = HelpAdapter()

    private var nomalAdapter = HelpAdapter()
    // These are the same list objects passed to setNewData, so a click position from an adapter
    // indexes the row it shows.
    private var guessList = ArrayList<HelpBean>()
    private var nomalList = ArrayList<HelpBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_list)
        head_title_tv.text = "帮助中心"

        head_back_ly.setOnClickListener {
            finish()
        }
        // Adapters must be attached before getHelpList, whose callback calls setNewData on them.
        setUpRecyclerView()
        getHelpList()
    }

    private fun setUpRecyclerView() {

        //Guess
        rv_help_guess.layoutManager = LinearLayoutManager(this)
        rv_help_guess.adapter = guessAdapter
        guessAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.rl_click -> {

                    // The position comes from guessAdapter, whose data is guessList after a
                    // successful load.
                    val bean = guessList[position]
                    openArticle(bean.id)
                }

            }
        }
        rv_help_nomal.layoutManager = LinearLayoutManager(this)
        rv_help_nomal.adapter = nomalAdapter
        nomalAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.rl_click -> {

                    val bean = nomalList[position]
                    openArticle(bean.id)
                }

            }
        }
    }

    // Passes the id as an Int extra under the key "article_id".
    private fun openArticle(article_id: Int) {
        var intent = Intent(this, ContentDetailActivity::class.java)
        intent.putExtra("article_id", article_id)
        startActivity(intent)
    }

    private fun getHelpList() {
        EasyHttp.post("api/Article/getHelpIndex")
            .execute(object : SimpleCallBack<String>() {
                override fun onError(e: ApiException?) {
                    Toast.makeText(this@HelpListActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: String?) {
                    var result = JSON.parseObject(t, HttpResult::class.java)
                    // Only status 1 fills the lists; any other status shows the server's info text
                    // and leaves both lists as they were.
                    if (result.status == 1) {
                        var data = result.data as JSONObject

                        // Each section is read back as a JSON string and parsed into HelpBean
                        // objects, one array per adapter.
                        val list1 = JSON.parseArray(
                            data.getString("GuessYouWant"),
                            HelpBean::class.java
                        )
                        // Clearing before addAll replaces the previous rows, so a repeated load
                        // does not duplicate entries.
                        guessList.clear()
                        guessList.addAll(list1)
                        guessAdapter.setNewData(guessList)

                        val list2 = JSON.parseArray(
                            data.getString("CommonProblem"),
                            HelpBean::class.java
                        )
                        nomalList.clear()
                        nomalList.addAll(list2)
                        nomalAdapter.setNewData(nomalList)
                    } else {
                        Toast.makeText(this@HelpListActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    // Field names match the JSON keys of each article entry, so fastjson fills them by name;
    // fields absent from the reply keep their defaults.
    class HelpBean {
        var category_id = 0
        var click_count = 0
        var id = 0
        var name = ""
        var create_time = ""
        var content = ""
        var category_name = ""
    }
}
