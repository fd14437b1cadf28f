// Stand-in for SmartRefreshLayout: a small working replacement, on androidx SwipeRefreshLayout, of the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Pull down (or autoRefresh) starts a refresh; scrolling the single child (a RecyclerView or a
 * scroll view) to its end (or autoLoadMore) starts a load-more, once until finishLoadMore.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    // (written in full: inside this class the simple name is SwipeRefreshLayout's nested interface)
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(() -> {
            if (refreshListener != null) refreshListener.onRefresh(this);
        });
    }

    /**
     * Hidden from Kotlin so that a lambda passed to setOnRefreshListener resolves to this class's
     * overload rather than being ambiguous with SwipeRefreshLayout's.
     */
    @kotlin.Deprecated(message = "use setOnRefreshListener(OnRefreshListener)", level = kotlin.DeprecationLevel.HIDDEN)
    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(getChildCount() - 1);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (dy > 0 && !view.canScrollVertically(1)) autoLoadMore();
                }
            });
        } else if (content != null) {
            content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (y > oldY && !v.canScrollVertically(1)) autoLoadMore();
            });
        }
    }

    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    /** Shows the refresh indicator and calls the refresh listener. */
    public boolean autoRefresh() {
        setRefreshing(true);
        // Called at once; the library calls it only after its header animation.
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    /** Calls the load-more listener, unless a load-more is already running. */
    public boolean autoLoadMore() {
        if (loadingMore || loadMoreListener == null) return false;
        loadingMore = true;
        loadMoreListener.onLoadMore(this);
        return true;
    }

    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    public RefreshLayout finishLoadMore() {
        // Only clears the flag; there is no load-more footer to close.
        loadingMore = false;
        return this;
    }
}
