/*
 * Shows a single, unpaged list of activity entries loaded by one POST request, and sends each
 * tapped entry to a web page or an in-app screen. onCreate builds the views and then asks the
 * swipe list to refresh. onRefreshData empties the adapter and requests the list using the user id
 * and the current area code. On success the list is filled and then marked as finished. On failure
 * a toast appears and the refresh stops. The loading helper's retry goes through the same
 * swipe-list refresh call.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.ActivityCenterListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.ActivityCenterListEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 活动中心列表界面
 */
public class Act_ActivityCenterList extends BaseActivity implements LoadingHelper.LoadingListener,
        SwipeRefreshListView.onScrollChangeListener {

    private LoadingHelper loadingHelper;
    private EmptyHelper emptyHelper;
    private SwipeRefreshListView mSwipeRefreshListView;
    private ListView listView;
    private ActivityCenterListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_activity_center_list);

        initViews();

        // The first load uses the list's own refresh call, the same one the loading-helper retry
        // uses, rather than calling the request method directly.
        mSwipeRefreshListView.onRefresh();
    }

    private void initViews() {
        TextView tv_title = findViewById(R.id.titleBar_title);
        tv_title.setText("活动中心");

        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);
        emptyHelper = new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

        mSwipeRefreshListView = findViewById(R.id.activityCenter_listView);
        mSwipeRefreshListView.setOnScrollChangeListener(this);
        listView = mSwipeRefreshListView.getListView();
        // An empty header view takes position 0, so every data row's click position is its adapter
        // index plus one.
        listView.addHeaderView(new View(this));
        adapter = new ActivityCenterListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, and positions past the adapter count belong to no
                // item; only in-range rows are mapped back with position - 1.
                if (position > 0 && position <= adapter.getCount()) {
                    // Example: a click at position 1 reads adapter item 0.
                    ActivityCenterListEntity.Data.ActivityCenterEntity item = adapter.getItem(position - 1);
                    String androidUrl = item.getAndroidUrl();
                    if (!TextUtils.isEmpty(androidUrl)) {
                        // Any value starting with "http" opens in the in-app web view. Any other
                        // non-empty value is treated as an in-app code. Empty or null URLs do
                        // nothing.
                        if (androidUrl.startsWith("http")) {
                            JumpActController.jumpWebViewActivity(Act_ActivityCenterList.this, androidUrl);

                        } else {
                            //说明是app内的跳转地址
                            switch (androidUrl) {
                                // Only the codes "3" and "4" are handled; any other code matches
                                // no case, and the tap does nothing. Code "3" checks login state
                                // at tap time, so a logged-out user is sent to login instead of
                                // recharge.
                                case "3"://充值中心
                                    if (AccountManager.getInstance().isLogined()) {
                                        JumpActController.jumpActivity(Act_ActivityCenterList.this,
                                                "RechargeActivity", null);
                                    } else {
                                        JumpActController.jumpActivity(Act_ActivityCenterList.this,
                                                "LoginActivity", null);
                                    }
                                    break;

                                case "4"://分享
                                    // The share entry ignores the item's own URL and always opens
                                    // a fixed address from URLConstant.
                                    JumpActController.jumpWebViewActivity(Act_ActivityCenterList.this,
                                            URLConstant.URL_RECOMMONEDREWARD_VIEW);
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    //获取活动中心列表数据
    private void getActivityCenterListData() {
        HashMap<String, String> paramsMap = new HashMap<>();
        // The user id is read at request time, so a refresh after logging in or out sends the
        // current account's id.
        paramsMap.put("userId", AccountManager.getInstance().getUserId());
        // The area code is read from the static Constant.Switch_AreaCode each time a request is
        // built, so a later refresh sends whatever value it holds then.
        paramsMap.put("gdCode",  Constant.Switch_AreaCode);

        HttpRequestManager.postRequest(loadingHelper, URLConstant.ACTIVITY_CENTER_LIST, paramsMap,
                new NetWorkCallBack<ActivityCenterListEntity>(ActivityCenterListEntity.class) {
                    @Override
                    public void doFailure(int errorCode, String errorInfo, String errorMsg) {
                        ToastUtil.showShortCenter(errorMsg);
                        mSwipeRefreshListView.onRefreshFinish();
                        loadingHelper.hide();
                    }

                    @Override
                    public void doSuccess(ActivityCenterListEntity result) {
                        loadingHelper.hide();
                        //注意 这里没有分页
                        List<ActivityCenterListEntity.Data.ActivityCenterEntity> mData =
                                result.getData().getActiveCenterList();
                        // A non-empty response is always marked as the end with "没有更多了", because
                        // the whole list arrives in one response.
                        if (mData.size() > 0) {
                            emptyHelper.hide();
                            adapter.addItems(mData);
                            mSwipeRefreshListView.onRefreshFinish(true, "没有更多了");
                        } else {
                            // onRefreshData clears the adapter before each request, so an empty
                            // response normally leaves the adapter empty and shows the empty view.
                            if (adapter.isEmpty()) {
                                emptyHelper.show();
                            }
                            mSwipeRefreshListView.onRefreshFinish();
                        }
                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
    }

    @Override
    public void onLoadingHelperRefresh() {
        // A retry from the loading helper refreshes the list, so it also clears the adapter and
        // sends the request again.
        mSwipeRefreshListView.onRefresh();
    }

    @Override
    public void onLoadMoreData() {
        //注意 没有分页 所以没有加载更多
    }

    @Override
    public void onRefreshData() {
        // The adapter is cleared before the request is sent, so a failed reload leaves an empty
        // list rather than old rows.
        adapter.clearData();
        getActivityCenterListData();
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
