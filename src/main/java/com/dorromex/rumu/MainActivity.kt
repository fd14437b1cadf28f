/*
 * Builds the main screen: a bottom bar of three tabs drives a pager of three fragments. All three
 * tabs are inflated from one custom layout. On each tab change, onTabUnselected and onTabSelected
 * swap the icon and title colour, and onTabSelected also moves the pager and asks the chosen
 * fragment to refresh. The tab order, the fragments list and both icon lists share the same index,
 * so position 1 means the same page in all of them. Two event-bus keys can end the screen:
 * "dismiss" closes it, and "relogin_" with true opens the login screen in a fresh task.
 */
package com.dorromex.rumu

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer

import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.dorromex.rumu.fragment.BaseFragment
import com.dorromex.rumu.fragment.HomeFragment
import com.dorromex.rumu.fragment.MeterialFragment
import com.dorromex.rumu.fragment.MyFragment
import com.dorromex.rumu.login.LoginActivity

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() ,TabLayout.OnTabSelectedListener{
    // Index equals tab position. The adapter reads the same list, and onTabSelected casts each
    // entry to BaseFragment, so every fragment added here must extend it.
    val fragments: java.util.ArrayList<Fragment> = ArrayList()
    // Looked up by tab position in onTabSelected; index 0 is the home icon that tab1 keeps from
    // the layout.
    val tab_select_icon: ArrayList<Int> = arrayListOf(
        R.mipmap.icon_home, R.mipmap.icon_read, R.mipmap.icon_my
    )
    // Looked up by tab position in onTabUnselected; entries 1 and 2 match the starting icons set
    // on tab2 and tab3 below.
    val tab_unselect_icon: ArrayList<Int> = arrayListOf(
        R.mipmap.icon_home1, R.mipmap.icon_read1, R.mipmap.icon_my1
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val inflater = LayoutInflater.from(this)
        // tab1 keeps the layout's own icon and title and only gets the selected colour, because it
        // starts as the selected tab.
        val tab1 = inflater.inflate(R.layout.tab_custom_layout, null)
        tab1.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_select_color))
        val tab2 = inflater.inflate(R.layout.tab_custom_layout, null)
        tab2.findViewById<ImageView>(R.id.tab_icon).setImageResource(R.mipmap.icon_read1)
        tab2.findViewById<TextView>(R.id.tab_title).text="资料"
        tab2.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_unselect_color))
        val tab3 = inflater.inflate(R.layout.tab_custom_layout, null)
        tab3.findViewById<ImageView>(R.id.tab_icon).setImageResource(R.mipmap.icon_my1)
        tab3.findViewById<TextView>(R.id.tab_title).text="我的"
        tab3.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_unselect_color))
        // The order of these calls fixes the positions 0, 1 and 2 that the when branches and list
        // lookups depend on.
        bottomtab.addTab(bottomtab.newTab().setCustomView(tab1))
        bottomtab.addTab(bottomtab.newTab().setCustomView(tab2))
        bottomtab.addTab(bottomtab.newTab().setCustomView(tab3))

        fragments.add(HomeFragment())
        fragments.add(MeterialFragment())
        fragments.add(MyFragment())
        // The adapter keeps a reference to the fragments list itself, so both read the same
        // entries.
        pager.adapter = CusPagerAdapter(fragments, supportFragmentManager)
        pager.currentItem = 0
        pager.setSlidingEnable(false)
        // The listener is added after the tabs, so adding them does not fire onTabSelected. The
        // first tab's look comes from tab1 above, and HomeFragment loads itself when its view is
        // created, so the first page needs no updateData call.
        bottomtab.addOnTabSelectedListener(this)
        val firstTab: TabLayout.Tab? = bottomtab.getTabAt(0)
        // Tab 0 is already selected once added, so this select only fires onTabReselected.
        firstTab!!.select()
        // Any value posted under "dismiss" closes this activity; the payload is not read.
        LiveEventBus.get<String>("dismiss").observe(this, Observer<String> {
            finish()
        })
        LiveEventBus
            .get<Boolean>("relogin_")
            .observe(this, Observer<Boolean> {
                // A false value is ignored and a null value makes the non-null assertion throw.
                // MyApp's response interceptor posts true when a response has status -1.
                if(it!!) {
                    Log.e("--", "token过期请重新登录")
                    // CLEAR_TASK together with NEW_TASK clears the existing task, so the login
                    // screen becomes the only activity and back cannot return here.
                    startActivity(
                        Intent(this, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    finish()
                }
            })
    }

    // Applies the selected look to the tab, switches the pager to the same index, then calls
    // updateData on the fragment at that index. For example, tapping the third tab sets icon_my,
    // sets the selected colour, moves the pager to page 2 and refreshes MyFragment. Only positions
    // 0 to 2 exist, because onCreate adds exactly three tabs.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        when (tab!!.position) {
            0 -> {
                tab.customView!!.findViewById<ImageView>(R.id.tab_icon).setImageResource(
                    tab_select_icon[0]
                )
                tab.customView!!.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_select_color))
                pager.currentItem = 0
            }
            1 -> {
                tab.customView!!.findViewById<ImageView>(R.id.tab_icon).setImageResource(
                    tab_select_icon[1]
                )
                tab.customView!!.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_select_color))
                pager.currentItem = 1
            }
            2 -> {
                tab.customView!!.findViewById<ImageView>(R.id.tab_icon).setImageResource(
                    tab_select_icon[2]
                )
                tab.customView!!.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_select_color))
                pager.currentItem = 2
            }
        }
        (fragments.get(tab.position) as BaseFragment).updateData()
    }

    // Only restores the unselected icon and colour; the pager and the fragment are left alone.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        when (tab!!.position) {
            0 -> {
                tab.customView!!.findViewById<ImageView>(R.id.tab_icon).setImageResource(
                    tab_unselect_icon[0]
                )
                tab.customView!!.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_unselect_color))
            }
            1 -> {
                tab.customView!!.findViewById<ImageView>(R.id.tab_icon).setImageResource(
                    tab_unselect_icon[1]
                )
                tab.customView!!.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_unselect_color))
            }
            2 -> {
                tab.customView!!.findViewById<ImageView>(R.id.tab_icon).setImageResource(
                    tab_unselect_icon[2]
                )
                tab.customView!!.findViewById<TextView>(R.id.tab_title).setTextColor(resources.getColor(R.color.tab_unselect_color))
            }
        }
    }

    // Empty on purpose, so tapping the current tab, and the select() call in onCreate, trigger no
    // refresh.
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    // Serves fragments from the shared list by position. FragmentPagerAdapter calls getItem only
    // when the fragment manager does not already hold that page.
    class CusPagerAdapter constructor(fs: ArrayList<Fragment>, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        var list: ArrayList<Fragment> = fs
        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Fragment {
            return list.get(position)
        }
    }
}
