/*
 * Confirms and starts payment for one goods item. onCreate reads the launch extras, fills the
 * summary views from one of three bean types, and records the goods id and price, plus the order
 * number and goods type for an existing order. Tapping the Alipay or WeChat row switches paytype.
 * Tapping pay either submits a new order or continues an existing one through an HTTP POST. A
 * status of 1 in the parsed HttpResult hands its data to the chosen payment SDK, whose outcome
 * either shows a failure toast or ends in the no-argument paySuccess.
 */
package com.dorromex.rumu.pay

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.home.bean.BuyExamDetailBean
import com.dorromex.rumu.home.bean.ExamDetailBean
import com.dorromex.rumu.mine.order.OrderListBean
import com.dorromex.rumu.net.HttpResult
import com.dorromex.social.Social
import com.dorromex.social.config.PlatformType
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class GoodsPayActivity:AppCompatActivity(),View.OnClickListener {

    /**
     * Set only when type is 1, and its id becomes gid.
     */
    var bean: BuyExamDetailBean?=null
    /**
     * Set only when type is 2, and its id becomes gid.
     */
    var examDetailBean: ExamDetailBean?=null

    /**
     * Required extra, so onCreate throws if it is missing; it is sent as c_id only when a new
     * order is submitted.
     */
    var cid = ""
    var type = 1 //3 继续支付已有订单
    /**
     * Goods type of an existing order, taken from OrderListBean and sent as goods_type when
     * payment is continued.
     */
    var orderType = 0
    /**
     * 1 selects Alipay and 2 WeChat Pay; it is sent as pay_type and later decides which SDK
     * paySuccess(result) calls, and it starts at 1 to match the row preselected in onCreate.
     */
    var paytype = 1
    var gid = ""
    /**
     * Always the bean's favorable_price, sent as money, never the struck-through original price.
     */
    var price = ""
    /**
     * Order number of an existing order, filled only in the last branch of onCreate.
     */
    var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_goods_pay)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.centerTitle).text = "确认支付"


        findViewById<RelativeLayout>(R.id.rlalipay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlwx).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.pay).setOnClickListener(this)
        findViewById<TextView>(R.id.aliycheck).isSelected = true


        cid = intent.getStringExtra("cid")!!
        // Any value other than 1 or 2 is read as an existing order, so type 3 casts the bean extra
        // to OrderListBean.
        type = intent.getIntExtra("type",1)
        if (type == 1){
            // The cast throws if the bean extra is missing or of another class.
            bean = intent.getSerializableExtra("bean") as BuyExamDetailBean
            gid = bean!!.id
            val bean = bean
            findViewById<TextView>(R.id.paytitle).text = bean!!.exam_title
            findViewById<TextView>(R.id.pay_price).text = "￥"+bean.favorable_price
            findViewById<TextView>(R.id.pay_yprice).text = "￥"+bean.price
            // Assigning the flags draws the original price struck through, and the anti-alias flag
            // keeps the text smooth.
            findViewById<TextView>(R.id.pay_yprice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            findViewById<TextView>(R.id.sjprice).text = "￥"+bean.favorable_price
            price =bean.favorable_price
            Glide.with(this).asBitmap().load(bean.image).into(findViewById<ImageView>(R.id.goodsimg))
        }else if (type == 2){

             examDetailBean = intent.getSerializableExtra("bean") as ExamDetailBean
            gid = examDetailBean!!.id
            val bean = examDetailBean
            findViewById<TextView>(R.id.paytitle).text = bean!!.title
            findViewById<TextView>(R.id.pay_price).text = "￥"+bean.favorable_price
            findViewById<TextView>(R.id.pay_yprice).text = "￥"+bean.price
            findViewById<TextView>(R.id.pay_yprice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            findViewById<TextView>(R.id.sjprice).text = "￥"+bean.favorable_price
            Glide.with(this).asBitmap().load(bean.images).into(findViewById<ImageView>(R.id.goodsimg))
            price =bean.favorable_price
        }else{
            val bean = intent.getSerializableExtra("bean") as OrderListBean
            gid = bean.goods_id.toString()
            findViewById<TextView>(R.id.paytitle).text = bean.title
            findViewById<TextView>(R.id.pay_price).text = bean.favorable_price
            findViewById<TextView>(R.id.pay_yprice).text = bean.total_price
            findViewById<TextView>(R.id.pay_yprice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            findViewById<TextView>(R.id.sjprice).text = "￥"+bean.favorable_price
            Glide.with(this).asBitmap().load(bean.image).into(findViewById<ImageView>(R.id.goodsimg))
            // Kept so continuePay sends the order's own goods type rather than the screen type.
            orderType = bean.goods_type
            price =bean.favorable_price
            orderId =bean.order_sn
        }


    }

    override fun onClick(v: View?) {
        // The clicked view is matched against each row looked up again by id, and the two payment
        // rows toggle each other like a radio pair.
        if (v!! == findViewById<RelativeLayout>(R.id.rlalipay)){
            findViewById<TextView>(R.id.aliycheck).isSelected = true
            findViewById<TextView>(R.id.wxcheck).isSelected = false
            paytype = 1
        }else if (v == findViewById<RelativeLayout>(R.id.rlwx)){
            findViewById<TextView>(R.id.aliycheck).isSelected = false
            findViewById<TextView>(R.id.wxcheck).isSelected = true
            paytype = 2
        }else if (v == findViewById<RelativeLayout>(R.id.pay)){
            // Clicks arrive on the main thread, so this runnable runs at once.
            runOnUiThread {
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            }
            // For example, type 3 with an order of goods_type 2 posts goods_type 2 and order_no to
            // continuePayOrder, while type 2 posts goods_type 2 with c_id to submitOrder.
            if (type ==3 ){
                continuePay(orderType.toString(),gid,paytype.toString(),price,orderId)
            }else{
                pay(cid,type.toString(),gid,paytype.toString(),price )
            }
        }
    }


    fun continuePay(type:String,gid:String,ptype:String,price:String,orderId:String){
        // Pays for an existing order identified by order_no, and the reply is handled in the same
        // way as a submitOrder reply.
        EasyHttp.post("api/Order/continuePayOrder")
            .params("goods_type",type)
            .params("goods_id",gid)
            .params("pay_type",ptype)
            .params("money",price)
            .params("order_no", orderId)
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException) {
                }

                override fun onSuccess(t: String?) {
                    // The raw body is parsed with fastjson; only status 1 counts as success, and
                    // any other status shows the server's info text.
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status==1){
                        paySuccess(result)
                    }else{
                        Toast.makeText(this@GoodsPayActivity,result.info,Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }



    fun pay(cid:String,type:String,gid:String,ptype:String,price:String){
        // Creates a new order, with goods_type being the screen type as text, so "1" or "2".
        EasyHttp.post("api/Order/submitOrder")
            .params("c_id",cid)
            .params("goods_type",type)
            .params("goods_id",gid)
            .params("pay_type",ptype)
            .params("money",price)
            .execute(object : SimpleCallBack<String?>() {
                override fun onError(e: ApiException) {
                }

                override fun onSuccess(t: String?) {
                    Log.e("--",t)
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status==1){
                        paySuccess(result)
                    }else{
                        Toast.makeText(this@GoodsPayActivity,result.info,Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }


    /**
     * Hides the progress bar first, then treats result.data as an Alipay order string or a WeChat
     * pay JSON object, depending on paytype.
     */
    private fun paySuccess(result: HttpResult){
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
        if (paytype==1){
            val p = result.data.toString()
            // PayTask.payV2 blocks while the Alipay flow runs, so it is called on a new thread and
            // the outcome is posted back with runOnUiThread.
            Thread(Runnable {
                val aliPay = PayTask(this)
                val payResult: Map<String, String> = aliPay.payV2(p, true)
                // Only resultStatus 9000 counts as paid, and every other code shows the failure
                // toast.
                if(payResult["resultStatus"].equals("9000")) {
                    //支付成功
                    runOnUiThread { paySuccess() }
                } else {
                    //支付失败
                    runOnUiThread {  Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show() }
                }
                Log.e("--",payResult.toString())
            }).start()
        }else{

            // data must serialize to a JSON object that carries the WeChat fields read below; a
            // missing key gives null for that field.
            val data = JSON.parseObject(result.data.toString())
            val appid = data.getString("appid")
            val partnerid = data.getString("partnerid")
            val preid = data.getString("prepayid")
            val noncestr = data.getString("noncestr")
            val timestamp = data.getString("timestamp")
            val sign = data.getString("sign")
            val packagevalue = data.getString("package")
            // The last three lambdas route the outcome: the first ends in paySuccess, and the
            // other two log and show the same failure toast.
            Social.pay(this,
                PlatformType.WEIXIN, appid,noncestr, packagevalue,partnerid,preid,timestamp,sign,-1,null,null,null,null,
                {platformType ->
                    Log.e("--",platformType.toString())
                    paySuccess()},
                { platformType: PlatformType, i: Int, s: String ->
                    Log.e("--err",s)
                    runOnUiThread {  Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show() }},
                {platformType ->
                    Log.e("--cancel",platformType.toString())
                    runOnUiThread {  Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show() }})

        }
    }

    /**
     * Final step of each successful payment: it posts an empty string on the vipbuy LiveEventBus
     * channel to notify observers of that key, then closes this screen.
     */
    private fun paySuccess(){
        Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show()
        LiveEventBus.get<String>("vipbuy").post("")
        finish()
    }

}
