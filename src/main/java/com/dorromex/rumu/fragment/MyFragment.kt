/*
 * Shows the signed-in user's profile page and keeps it in step with the server and with app-wide
 * events. getUserInfo posts to "api/user/getBasicInfo", parses the reply with fastjson into a
 * UserBean, stores it in both the fragment and MyApp, then calls setUpData to fill the views.
 * updateData skips the network and renders the copy cached in MyApp. Listeners open the other
 * profile screens or submit an invite code that re-fetches the profile on success. LiveEventBus
 * observers patch the avatar and name in place, re-fetch on "vip", and route to login on "logout".
 */
package com.dorromex.rumu.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.MyApp
import com.dorromex.rumu.R
import com.dorromex.rumu.login.LoginActivity
import com.dorromex.rumu.login.bean.UserBean
import com.dorromex.rumu.mine.about.AboutUsActivity
import com.dorromex.rumu.mine.buycourse.BuyCourseActivity
import com.dorromex.rumu.mine.ferfect.PerfectUserInfoActivity
import com.dorromex.rumu.mine.help.HelpListActivity
import com.dorromex.rumu.mine.order.OrderListActivity
import com.dorromex.rumu.mine.setting.SettingActivity
import com.dorromex.rumu.mine.share.ShareFriendActivity
import com.dorromex.rumu.mine.vip.OpenVIPActivity
import com.dorromex.rumu.net.HttpResult
import com.dorromex.rumu.util.ImageLoader
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_my.*

class MyFragment : BaseFragment() {

    // Shared state read by setUpData and assigned only by updateData or a successful getUserInfo;
    // reading it before either has run throws UninitializedPropertyAccessException.
    private lateinit var userBean:UserBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fires before any view exists, so a reply that arrives that early is discarded by the
        // view check in onSuccess.
        getUserInfo()
    }
    // Renders from the bean cached in MyApp without a request; setUpData touches views, so this
    // needs the layout to be inflated.
    override fun updateData() {
        // The !! throws if MyApp has not been created yet.
        userBean = MyApp.myApp!!.userBean
        setUpData()
    }

    private fun setUpListener() {
        rlset.setOnClickListener {
            startActivity(Intent(context,SettingActivity::class.java))
        }
        rlabout.setOnClickListener {
            startActivity(Intent(context,AboutUsActivity::class.java))
        }
        tv_perfect.setOnClickListener {
            startActivity(Intent(context,PerfectUserInfoActivity::class.java))
        }
        rlhelp.setOnClickListener {
            startActivity(Intent(context,HelpListActivity::class.java))
        }
        rlclass.setOnClickListener {
            startActivity(Intent(context,BuyCourseActivity::class.java))
        }
        rlorder.setOnClickListener {
            startActivity(Intent(context,OrderListActivity::class.java))
        }
        tv_vip_name.setOnClickListener {
            // only non-members see the "open now" label here
            if (tv_vip_name.text .equals("立即开通"))
                startActivity(Intent(context,OpenVIPActivity::class.java))
        }
        tv_my_continue.setOnClickListener {
            startActivity(Intent(context,OpenVIPActivity::class.java))
        }
        invite_submit.setOnClickListener {
        // Only a zero-length code is rejected here, so a code made of spaces is still sent to the
        // server.
        if (invitecode.text.toString().length==0){
            Toast.makeText(context,"请输入邀请码",Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }
        inputInviteCode()
        }
        rlshare.setOnClickListener {
            startActivity(Intent(context,ShareFriendActivity::class.java))

        }
    }
    private fun inputInviteCode()
    {
        // A status of 1 means the code was accepted and the profile is fetched again to redraw the
        // page. Any other status shows the server's info text.
        EasyHttp.post("api/user/addUserInviterCode")
            .params("inviter_code",invitecode.text.toString())
            .execute(object : SimpleCallBack<String>() {
            override fun onError(e: ApiException?)
            {
                Toast.makeText(context, e!!.message, Toast.LENGTH_SHORT).show()
            }
            override fun onSuccess(t: String) {
                val httpResult = JSON.parseObject(t, HttpResult::class.java)
                if (httpResult.status == 1) {
                    getUserInfo()
                } else {
                    Toast.makeText(context, httpResult.info, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

        // Called from onCreate, onResume, after a successful invite code and on the "vip" event;
        // a reply that comes back while the page has no view is dropped, and onResume asks again
        // when the view is back.
        private fun getUserInfo() {
        EasyHttp.post("api/user/getBasicInfo")
            .execute(object : SimpleCallBack<String>() {
            // Failures are ignored, so the page keeps whatever it last rendered.
            override fun onError(e: ApiException?) {
            }
            override fun onSuccess(t: String) {
                if (view == null) return
                val httpResult = JSON.parseObject(t, HttpResult::class.java)
                if (httpResult.status == 1) {

                    // The data field is turned back into a JSON string and parsed again as a
                    // UserBean. Storing it in MyApp lets updateData reuse it later without a
                    // request.
                    userBean = JSON.parseObject(httpResult.data.toString(), UserBean::class.java)
                    MyApp.myApp!!.userBean = userBean
                    setUpData()
                } else {
                    Toast.makeText(context, httpResult.info, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
    private fun setUpData()
    {

        // Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this).asBitmap().load(userBean.head_pic).into(riv_my_icon)
        tv_my_name.text = userBean.nick_name
        // The order badge is shown only for a positive count. For example, a count of 3 shows "3",
        // while 0 hides the badge with GONE so it takes no space.
        if (userBean.order_count>0)
        {
            tv_order_count.visibility = View.VISIBLE
            tv_order_count.text = userBean.order_count.toString()
        }
        else
        {
            tv_order_count.visibility = View.GONE
        }

        // The invite-code row is shown only when the server sets is_show_invitat.
        if (userBean.is_show_invitat)
        {
                    rl_my_code.visibility = View.VISIBLE


        }
        else
        {
            rl_my_code.visibility = View.GONE
        }
        // A non-numeric is_member counts as 0 and takes the non-member branch.
        if ((userBean.is_member.toIntOrNull() ?: 0) == 1)
        {
            // memberGrade fills both tv_vip_name and viptype. Because the label then differs from
            // the open-now text, tapping tv_vip_name opens nothing for members.
            vipzs.visibility = View.VISIBLE
            viptype.visibility = View.VISIBLE
            tv_non_vip.visibility = View.GONE
            ll_vip.visibility = View.VISIBLE
            tv_vip_name.text = userBean.memberGrade
            viptype.text = userBean.memberGrade
            viptime.text = userBean.expirationDate
            lefttime.text = userBean.surplus
            }
        else
        {
            // INVISIBLE keeps vipzs's space in the layout, while the GONE views collapse.
            vipzs.visibility = View.INVISIBLE
            viptype.visibility = View.GONE
            tv_vip_name.text = "立即开通"
            tv_non_vip.visibility = View.VISIBLE
            ll_vip.visibility = View.GONE
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my,container,false)
    }

    // Listeners and bus observers are attached here because the synthetic view references need the
    // inflated layout; the observers end with the view, so a recreated view does not add a second set.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpListener()
        // A new avatar URL sent on the bus is loaded straight into the view without a profile
        // request.
        LiveEventBus.get<String>("head_pic").observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                ImageLoader.loadImage(context,riv_my_icon,t)
            }
        })
        LiveEventBus.get<String>("nick_name").observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                tv_my_name.text = t
            }
        })
        // The payload of the "vip" event is not read; the whole profile is fetched again instead.
        LiveEventBus.get<String>("vip").observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                getUserInfo()
            }
        })
        // Opens LoginActivity and then posts an empty-string "dismiss" event for whatever observes
        // that key.
        LiveEventBus.get<String>("logout").observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                startActivity(Intent(context,LoginActivity::class.java))
                LiveEventBus.get<String>("dismiss").post("")
            }
        })
    }

    // Re-fetches on every resume, so data changed while another activity was on top is shown when
    // this page returns.
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }
}
