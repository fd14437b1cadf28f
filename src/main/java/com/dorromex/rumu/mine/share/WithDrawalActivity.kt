/*
 * Shows the commission balance and whether the alipay and weixin payout accounts are bound, lets
 * the user pick a bound account and submits a withdrawal. All screen state comes from
 * getCommissionInfo, which parses the reply into commission and redraws through setUpData. It runs
 * on create, on every resume, after each successful withdrawal and on any "binding" event, so the
 * view follows the server after a binding screen returns. The click handlers read commission and
 * paytype, and confirm hands the typed amount and paytype to requestCash.
 */
package com.dorromex.rumu.mine.share

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.R
import com.dorromex.rumu.net.HttpResult
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class WithDrawalActivity : AppCompatActivity() {

    /**
     * Holds "1" once the alipay option is picked and "2" once the weixin option is picked. Empty
     * means nothing is chosen, which blocks confirming. It is never reset when the commission info
     * is refreshed.
     */
    private var paytype: String = "" //支付方式
    /**
     * Assigned only after the commission request succeeds; the click handlers that read it do
     * nothing until then.
     */
    private lateinit var commission: Commission

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_drawal)
        findViewById<TextView>(R.id.head_title_tv).text = "提现"
        setUpListener()
        // On first launch onResume follows straight after, so this call and that one each send a
        // request; each reply overwrites commission and redraws the screen.
        getCommissionInfo()
    }

    private fun setUpListener() {

        findViewById<ImageView>(R.id.head_back_ly).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.et_drawal_wx_gobind).setOnClickListener {
            val intent = Intent(this, CashBindingActivity::class.java)
            // The extra tells CashBindingActivity which account to bind: 2 here for weixin, 1
            // below for alipay, the same codes paytype uses.
            intent.putExtra("type", 2)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.et_drawal_ali_gobind).setOnClickListener {
            val intent = Intent(this, CashBindingActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.aliycheck).setOnClickListener {
            if (!::commission.isInitialized) return@setOnClickListener
            // An unbound account cannot be picked; the toast asks the user to bind it, and the
            // current choice stays as it was.
            if (!commission.is_bind_alipay) {
                Toast.makeText(this, "请绑定支付宝", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            findViewById<TextView>(R.id.aliycheck).isSelected = true
            findViewById<TextView>(R.id.wxcheck).isSelected = false
            paytype = "1"
        }

        findViewById<TextView>(R.id.wxcheck).setOnClickListener {
            if (!::commission.isInitialized) return@setOnClickListener
            if (!commission.is_bind_weixin) {
                Toast.makeText(this, "请绑定微信", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            findViewById<TextView>(R.id.aliycheck).isSelected = false
            findViewById<TextView>(R.id.wxcheck).isSelected = true
            paytype = "2"
        }

        findViewById<TextView>(R.id.et_drawal_cash).setOnClickListener {
            if (!::commission.isInitialized) return@setOnClickListener
            // Fills the amount field with the whole balance string exactly as received.
            findViewById<EditText>(R.id.et_drawal_price).setText(commission.commission_balance)
        }

        findViewById<Button>(R.id.bt_drawal_confirm).setOnClickListener {
            // Despite its name, money is the length of the typed text, so this only rejects an
            // empty field; requestCash sends the text itself unchanged.
            val money = findViewById<EditText>(R.id.et_drawal_price).text.toString().length
            if (money == 0) {
                Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (paytype.isEmpty()) {
                Toast.makeText(this, "请选择提现方式", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            requestCash()
        }

        // Observed with this activity as lifecycle owner; the payload is ignored and any "binding"
        // event just triggers a refetch.
        LiveEventBus.get<String>("binding").observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                getCommissionInfo()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Refetches whenever the screen comes back, such as after CashBindingActivity closes, so
        // the bound labels and balance update.
        getCommissionInfo()
    }

    private fun requestCash() {
        // On status 1 the server's message is shown and the balance refetched; otherwise only the
        // message is shown.
        EasyHttp.post("api/UserWithdrawal/applyUserWithdrawal")
            .params("money", findViewById<EditText>(R.id.et_drawal_price).text.toString())
            .params("type", paytype)
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        Toast.makeText(this@WithDrawalActivity, result.info, Toast.LENGTH_SHORT)
                            .show()
                        getCommissionInfo()
                    } else {
                        Toast.makeText(this@WithDrawalActivity, result.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@WithDrawalActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    private fun getCommissionInfo() {
        EasyHttp.post("api/UserInvite/getUserInviteCommission")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String) {
                    val result = JSON.parseObject(t, HttpResult::class.java)
                    if (result.status == 1) {
                        // result.data is turned back into a string and parsed again into
                        // Commission; the click handlers act only once this assignment has
                        // happened.
                        commission = JSON.parseObject(result.data.toString(), Commission::class.java)
                        setUpData()
                    } else {
                        Toast.makeText(this@WithDrawalActivity, result.info, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(e: ApiException?) {
                    Toast.makeText(this@WithDrawalActivity, e!!.message, Toast.LENGTH_SHORT).show()
                }

            })

    }

    private fun setUpData() {
        // A bound account hides its bind link and gets a green bound label; an unbound one shows
        // the link and a grey label. Both blocks are redrawn on every refresh, so either state can
        // flip.
        findViewById<TextView>(R.id.tv_drawal_price).text = "¥ ${commission.commission_balance}"
        if (commission.is_bind_alipay) {
            findViewById<TextView>(R.id.et_drawal_ali_gobind).visibility = View.GONE
            findViewById<TextView>(R.id.et_drawal_ali_bind).text = "已绑定"
            findViewById<TextView>(R.id.et_drawal_ali_bind).setTextColor(Color.parseColor("#28C445"))
        } else {
            findViewById<TextView>(R.id.et_drawal_ali_gobind).visibility = View.VISIBLE
            findViewById<TextView>(R.id.et_drawal_ali_bind).text = "还未绑定"
            findViewById<TextView>(R.id.et_drawal_ali_bind).setTextColor(Color.parseColor("#999999"))
        }

        if (commission.is_bind_weixin) {
            findViewById<TextView>(R.id.et_drawal_wx_gobind).visibility = View.GONE
            findViewById<TextView>(R.id.et_drawal_wx_bind).text = "已绑定"
            findViewById<TextView>(R.id.et_drawal_wx_bind).setTextColor(Color.parseColor("#28C445"))
        } else {
            findViewById<TextView>(R.id.et_drawal_wx_gobind).visibility = View.VISIBLE
            findViewById<TextView>(R.id.et_drawal_wx_bind).text = "还未绑定"
            findViewById<TextView>(R.id.et_drawal_wx_bind).setTextColor(Color.parseColor("#999999"))
        }
    }

    /**
     * Filled by fastjson from the data object of the commission reply; the defaults stay for any
     * key the reply lacks.
     */
    class Commission {
        var is_bind_alipay = false
        var is_bind_weixin = false
        var commission_balance: String = ""
    }
}
