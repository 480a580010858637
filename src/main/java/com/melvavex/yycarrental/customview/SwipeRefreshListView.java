/*
 * Wraps an inflated ListView in a SwipeRefreshLayout and adds load-more paging through two footer
 * views. A pull-down, or refresh(), shows the spinner, removes both footers and asks the listener
 * to reload. The caller must then call onRefreshFinish, which hides the spinner and attaches one
 * footer: the "no more" footer with a message when endFlag is true, otherwise the loading footer.
 * The scroll listener requests more data only when scrolling stops on the last row while the
 * loading footer is on screen, so loading more becomes possible only after onRefreshFinish(false).
 */
package com.melvavex.yycarrental.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvavex.yycarrental.R;

/**
 * <p>
 * SwipeRefreshLayout + ListView 下拉刷新上拉加载
 */
public class SwipeRefreshListView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {


    //刷新加载监听
    public interface onScrollChangeListener {
        void onRefreshData(); //刷新

        void onLoadMoreData(); //加载

    }


    private Context mContext;

    private TextView tv_footerViewNoMore;
    private ListView mListView;
    private int mDividerHeight;
    /**
     * Default divider colour resource, used when no attributes are given or the divider attribute
     * is missing.
     */
    private int mDivider = R.color.themegray;
    private View footerview_NoMore;
    private View footerview_LoadMore;
    //默认end为true
    private boolean mEnd = true;

    public SwipeRefreshListView(Context context) {
        this(context, null);
    }


    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    /**
     * 读取属性，填充布局并初始化ListView及尾部布局
     */
    private void initView(AttributeSet attrs) {
        //属性，获得引用之后，再关闭
        if (attrs != null) {
            TypedArray ar = mContext.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshListView);
            // Read from the platform divider attributes; the height defaults to 0 px.
            mDividerHeight = ar.getDimensionPixelOffset(R.styleable.SwipeRefreshListView_android_dividerHeight, 0);
            mDivider = ar.getResourceId(R.styleable.SwipeRefreshListView_android_divider, R.color.themegray);
            ar.recycle();
        }
        // Attaches the layout to this view, which lets the findViewById below locate the ListView.
        inflate(mContext, R.layout.swiperefreshlistview, this);
        setOnRefreshListener(this);
        mListView = this.findViewById(R.id.swipeRefreshListView);
        // Footers are inflated once with no parent so they can be removed and re-added on every
        // refresh cycle.
        footerview_NoMore = inflate(mContext, R.layout.swiperefreshlistview_footview_nomore, null);
        footerview_LoadMore = inflate(mContext, R.layout.swiperefreshlistview_footview_loading, null);
        tv_footerViewNoMore = footerview_NoMore.findViewById(R.id.tv_footerview_nomore);
        //设置Listview分割线样式
        mListView.setDivider(new ColorDrawable(mContext.getResources().getColor(mDivider)));
        mListView.setDividerHeight(mDividerHeight); //间距
        //监听ListView加载更多
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动停止且到达最后一项，并且加载中的尾部布局可见时才加载更多
                if (scrollState == 0) {
                    // Once footers are attached, ListView returns a wrapping adapter whose count
                    // includes them, so this index also covers the footer row.
                    int itemsLastIndex = mListView.getAdapter().getCount() - 1;   //数据集最后一项的索引
                    int lastIndex = mListView.getLastVisiblePosition();
                    if (lastIndex == itemsLastIndex) {
                        // isShown is false when the footer is detached, so nothing loads during a
                        // refresh or after the no-more footer was chosen.
                        if (footerview_LoadMore.isShown()) {
                            if (mOnScrollChangeListener != null) {
                                mOnScrollChangeListener.onLoadMoreData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public ListView getListView() {
        return mListView;
    }

    // 外部接口回调
    private onScrollChangeListener mOnScrollChangeListener;

    @Override
    public void onRefresh() {
        // Posted to the message queue so the spinner state is set after the current event; a pull
        // already shows it, but a call to refresh() from code relies on this.
        post(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshListView.this.setRefreshing(true);
            }
        });
        // Removing both footers stops load-more requests until onRefreshFinish adds one back.
        mListView.removeFooterView(footerview_NoMore);
        mListView.removeFooterView(footerview_LoadMore);
        if (mOnScrollChangeListener != null) {  //  刷新数据
            mOnScrollChangeListener.onRefreshData();
        }
    }

    //刷新完成后要调用的方法
    public void onRefreshFinish() {
        onRefreshFinish(mEnd);
    }

    public void onRefreshFinish(boolean endFlag) {
        onRefreshFinish(endFlag, "");
    }

    public void onRefreshFinish(boolean endFlag, String str) {
        // The spinner is hidden only when it is showing; a call that ends a load-more still swaps
        // the footers.
        if (this.isRefreshing()) {
            post(new Runnable() {
                @Override
                public void run() {
                    SwipeRefreshListView.this.setRefreshing(false);
                }
            });
        }
        // Both are removed before one is added, so repeated calls never stack duplicate footers.
        mListView.removeFooterView(footerview_NoMore);
        mListView.removeFooterView(footerview_LoadMore);
        if (endFlag) {
            mListView.addFooterView(footerview_NoMore);
            // The shorter overloads pass an empty string, which clears any earlier message.
            tv_footerViewNoMore.setText(str);
        } else {
            mListView.addFooterView(footerview_LoadMore);
        }
    }

    public void refresh() {
        // 执行刷新操作
        onRefresh();
    }

    public void setOnScrollChangeListener(onScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }
}
