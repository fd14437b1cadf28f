// Stand-in for BaseRecyclerViewAdapterHelper's listener.OnItemClickListener: a small working replacement of the members the app calls.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** An item click listener whose onItemClick forwards to onSimpleItemClick. */
public abstract class OnItemClickListener {
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
