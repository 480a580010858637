/*
 * Shows the user's past coupons in a paged pull-to-refresh list, sharing the adapter and paging
 * flow of the usable coupon list but with no filter. The list view's refresh and load-more
 * callbacks set page and call getHistoryCouponData, whose reply appends items marked with
 * UNUSABLE_FLAG. The loading helper's retry reloads the list through
 * swipeRefreshListView.refresh().
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.CouponListAdapter;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.CouponListEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_CouponListHistory extends BaseActivity implements LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener {
    private LoadingHelper loadingHelper;
    private EmptyHelper emptyHelper;
    private SwipeRefreshListView swipeRefreshListView;
    private ListView listView;

    private CouponListAdapter adapter;
    /**
     * Passed to adapter.addItems so the items are marked as unusable; the usable list passes 0.
     */
    private static final int UNUSABLE_FLAG=1;
    /**
     * 1-based page number sent as pageNo; raised before a load-more request and stepped back if it
     * fails.
     */
    private int page=1;

    private void initViews(){
        TextView titleBar_title=findViewById(R.id.titleBar_title);
        titleBar_title.setText("历史优惠券");
        loadingHelper=new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);
        emptyHelper=new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

        swipeRefreshListView=findViewById(R.id.couponListHistory_listView);
        swipeRefreshListView.setOnScrollChangeListener(this);
        listView=swipeRefreshListView.getListView();
        View headerView=new View(this);
        // An empty header view added before setAdapter, as ListView requires for headers.
        listView.addHeaderView(headerView);
        adapter=new CouponListAdapter(this);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_coupon_list_history);
        initViews();
        // Starts the first load; it has to come after initViews, which creates the list and
        // adapter.
        swipeRefreshListView.refresh();
    }

    /**获取历史优惠券数据*/
    private void getHistoryCouponData(){
        // Only the user id and page are sent; unlike the usable list there are no date bounds and
        // no cancel handle is kept.
        Map<String,String> dataMap=new HashMap<>();
        dataMap.put("userId", AccountManager.getInstance().getUserId());
        dataMap.put("pageNo",page+"");
        HttpRequestManager.postRequest(loadingHelper,URLConstant.COUPON_LIST_HISTORY_V2, dataMap, new NetWorkCallBack<CouponListEntity>(CouponListEntity.class) {
            @Override
            public void doFailure(int e, String errorCode, String failureReason) {
                // Undoes the load-more increment, e.g. a failed page 2 returns page to 1; page 1
                // is never lowered.
                if (page>1){
                    page--;
                }
                swipeRefreshListView.onRefreshFinish();
                loadingHelper.hide();
                ToastUtil.showShortCenter(failureReason);
            }

            @Override
            public void doSuccess(CouponListEntity entity) {
                loadingHelper.hide();
                List<CouponListEntity.Data.CouponEntity> onceList=entity.getData().getCoupons();
                if (onceList.size()>0){
                    emptyHelper.hide();
                    adapter.addItems(onceList,UNUSABLE_FLAG);
                    // Signals the end of data once page reaches the server's pageCount, e.g. page
                    // 2 of 2.
                    swipeRefreshListView.onRefreshFinish(page>=entity.getData().getPageCount(),"没有更多了");
                }else {
                    // The empty view appears only when no earlier page loaded items.
                    if (adapter.isEmpty()){
                        emptyHelper.show();
                    }
                    swipeRefreshListView.onRefreshFinish();
                }
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }


    @Override
    public void onLoadMoreData() {
        page++;
        getHistoryCouponData();
    }

    @Override
    public void onRefreshData() {
        // Resets to page 1 and clears old items so the reload replaces the list instead of
        // appending to it.
        page=1;
        adapter.clearData();
        getHistoryCouponData();
    }

    @Override
    public void onLoadingHelperRefresh() {
        swipeRefreshListView.refresh();
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
