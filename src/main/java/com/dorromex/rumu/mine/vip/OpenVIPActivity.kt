/*
 * Lists VIP plans from the server in a two-column grid, keeps one plan selected with its price
 * shown, and opens VIPPayActivity with that plan on confirm. getVipTypeList fills vipTypeList, the
 * same list the adapter is given, and setUpData preselects its first entry; item clicks then move
 * the selection. The avatar comes from the "user" JSON in shared preferences, while the name and
 * membership expiry come from MyApp's userBean.
 */
package com.dorromex.rumu.mine.vip

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dorromex.rumu.Config
import com.dorromex.rumu.MyApp
import com.dorromex.rumu.R
import com.dorromex.rumu.login.bean.UserBean
import com.dorromex.rumu.net.HttpResult
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class OpenVIPActivity : AppCompatActivity() {

    /**
     * Null until the list loads, or while it is empty; until then, confirming does nothing.
     */
    private var selectBean: VIPPayBean? = null

    /**
     * setUpData hands vipTypeList itself to this adapter, so item clicks index into the same list
     * the grid shows.
     */
    private var adapter = VIPPayAdapter()
    private var vipTypeList = ArrayList<VIPPayBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        setUpListener()
        setUpRecyclerView()
        getVipTypeList()
        // The stored "user" string is parsed only for the avatar URL; the rest of the screen reads
        // MyApp's userBean.
        val sharedPreferences = Config.sharedPreferences!!
        val userData = sharedPreferences.getString("user", "").toString()
        val userBean = JSON.parseObject(userData, UserBean::class.java)

        //设置icon
        Glide.with(this)
            .asBitmap()
            .load(userBean.head_pic)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.riv_vip_icon1))
    }

    private fun setUpListener() {
        findViewById<ImageView>(R.id.head_back_ly).setOnClickListener {
            finish()
        }

        // Sends the selected plan's price and id, then closes this screen so going back skips it.
        findViewById<TextView>(R.id.tv_vip_confirm).setOnClickListener {
            if (selectBean == null) return@setOnClickListener
            val intent = Intent(this, VIPPayActivity::class.java)
            intent.putExtra("money", selectBean?.price)
            intent.putExtra("user_vip_type_id", selectBean?.id)
            startActivity(intent)
            finish()
        }
    }

    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_vip).layoutManager = GridLayoutManager(this, 2)
        // The guard keeps the spacing from being added twice if this setup runs again on the same
        // RecyclerView.
        if (findViewById<RecyclerView>(R.id.rv_vip).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.rv_vip).addItemDecoration(GridSpacingItemDecoration(2, 25, true))
        findViewById<RecyclerView>(R.id.rv_vip).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_vip).clearFocus()
        findViewById<RecyclerView>(R.id.rv_vip).isFocusable = false
        // Clearing the old bean's flag before setting the new one keeps a single plan flagged;
        // notifyDataSetChanged redraws every item so both changes show.
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = vipTypeList[position]
            findViewById<TextView>(R.id.tv_vip_rice).text = bean.price
            selectBean?.isSelect = false
            bean.isSelect = true
            selectBean = bean
            adapter.notifyDataSetChanged()

        }
    }

    private fun getVipTypeList() {
        EasyHttp.post("api/UserVipType/getUserVipTypeList")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        val list = JSON.parseArray(result.data.toString(), VIPPayBean::class.java)
                        // Clearing first makes a repeat load replace the plans instead of
                        // appending to them.
                        vipTypeList.clear()
                        vipTypeList.addAll(list)
                        setUpData()
                    } else {
                        Toast.makeText(this@OpenVIPActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@OpenVIPActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

            })

    }

    private fun setUpData() {
        // An empty list from the server leaves no plan selected and no price shown.
        val payBean = vipTypeList.firstOrNull()
        // The first plan's flag is set before setNewData, so the grid draws it as chosen from the
        // start.
        payBean?.isSelect = true
        selectBean = payBean
        findViewById<TextView>(R.id.tv_vip_rice).text = payBean?.price
        adapter.setNewData(vipTypeList)
        val userBean = MyApp.myApp!!.userBean
        findViewById<TextView>(R.id.tv_vip_name).text = userBean.nick_name

        // A missing or non-numeric is_member counts as 0 and hides the expiry line; only the value
        // 1 shows it.
        if ((userBean.is_member.toIntOrNull() ?: 0) == 1) {
            findViewById<TextView>(R.id.tv_vip_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_vip_time).text = "您的会员将于${userBean.expirationDate}到期"
        } else {
            findViewById<TextView>(R.id.tv_vip_time).visibility = View.GONE
        }

    }
}
