/*
 * Shows a paged list of the user's traffic violations, and the title bar switches between the
 * current list and the history list. The swipe list calls back onRefreshData and onLoadMoreData.
 * These reset or advance the shared page counter and fetch from one of two endpoints, chosen by
 * titleRightFlag. Each success appends rows to the shared adapter and ends the refresh, and each
 * failure rolls the page back. The latest request handle is kept in cancelable so that switching
 * lists or destroying the activity can cancel it.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.PeccancyListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.PeccancyListEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 违章
 */

public class Act_PeccancyList extends BaseActivity implements LoadingHelper.LoadingListener,
        SwipeRefreshListView.onScrollChangeListener{

    private TextView titleBar;
    private TextView titleRight;
    private LoadingHelper loadingHelper;
    private EmptyHelper emptyHelper;
    private SwipeRefreshListView mSwipeRefreshListView;
    private ListView listView;
    private PeccancyListAdapter adapter;

    private LinearLayout topTipsBg;
    private ImageView topTipsCloseBtn;
    private LinearLayout useRaidersBtn;

    /**
     * Page number sent as pageNo. It starts at 1, is reset to 1 on refresh, is raised before each
     * load-more and is lowered again if that load fails.
     */
    private int page = 1;

    /**
     * titleRight 标记 if 0  右上角文字为 “历史违章” 点击跳转到历史违章
     *                 1  右上角文字为 “违章” 点击跳转到违章
     */
    private int titleRightFlag = 0;

    /**
     * Once the user closes the top tips, later successful loads of the current list keep them
     * hidden for the life of this activity.
     */
    private boolean isShowTips = true;

    //用来取消请求
    private Callback.Cancelable cancelable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_peccancy_list);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Requests a list refresh each time the activity starts, so coming back from the detail or
        // guide screen reloads the list from the server.
        mSwipeRefreshListView.refresh();
    }

    private void initViews() {
        titleBar = (TextView) findViewById(R.id.titleBar_title);
        titleBar.setText("违章");
        titleRight = (TextView) findViewById(R.id.titleBar_right);
        titleRight.setText("历史违章");
        titleRight.setVisibility(View.VISIBLE);

        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);

        emptyHelper = new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

        adapter = new PeccancyListAdapter(Act_PeccancyList.this);

        mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.peccancyList_listView);
        mSwipeRefreshListView.setOnScrollChangeListener(this);
        listView = mSwipeRefreshListView.getListView();
        // An empty header view takes position 0, which is why the click handler below subtracts
        // one from the position.
        listView.addHeaderView(new View(Act_PeccancyList.this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so real rows are 1 to getCount(). For example, tapping
                // the first violation gives position 1 and reads adapter item 0.
                if (position > 0 & position <= adapter.getCount()){
                    PeccancyListEntity.Data.PeccancyEntity peccancyEntity = (PeccancyListEntity.Data.PeccancyEntity)
                            adapter.getItem(position - 1);

                    Bundle data = new Bundle();
                    data.putString("violId", String.valueOf(peccancyEntity.getViolId()));
                    // The detail screen is opened by name through JumpActController and receives
                    // the violation id as a string under violId.
                    JumpActController.jumpActivity(Act_PeccancyList.this,"PeccancyDisposeDetailActivity",data);

                }
            }
        });

        topTipsBg = (LinearLayout) findViewById(R.id.peccancyList_topTipsBg);
        topTipsCloseBtn = (ImageView) findViewById(R.id.peccancyList_topTipsCloseBtn);
        useRaidersBtn = (LinearLayout) findViewById(R.id.peccancyList_useRaidersBtn);
        topTipsCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isShowTips = false;
                topTipsBg.setVisibility(View.GONE);
            }
        });
        useRaidersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Act_PeccancyList.this, Act_WebView.class);
                // The guide page opens in the in-app web view, with its address passed under
                // key_url.
                intent.putExtra("key_url", URLConstant.URL_PECCANCY_RAIDERS);
                startActivity(intent);
            }
        });
    }

    //获取违章列表
    private void getPeccancyListData() {

        // Both list requests send the same two parameters: the signed-in user's id and the current
        // page.
        HashMap<String,String> params = new HashMap<>();
        params.put("userId",AccountManager.getInstance().getUserId());
        params.put("pageNo",String.valueOf(page));

        cancelable = HttpRequestManager.postRequestCancle(loadingHelper,
                URLConstant.PECCANCY_lIST,
                params,
                new NetWorkCallBack<PeccancyListEntity>(PeccancyListEntity.class) {
                    @Override
                    public void doFailure(int errorCode, String errorTitle, String errorMessage) {
                        // Undoes the increment made by onLoadMoreData so the next load-more asks
                        // for the same page again. For example, a failed page 3 leaves page at 2,
                        // and page 1 is never lowered.
                        if (page > 1) page--;
                        ToastUtil.showShortCenter(errorMessage);
                        mSwipeRefreshListView.onRefreshFinish();
                        loadingHelper.hide();
                    }

                    @Override
                    public void doSuccess(PeccancyListEntity peccancyListEntity) {
                        loadingHelper.hide();

                        ArrayList<PeccancyListEntity.Data.PeccancyEntity> vlist =
                                peccancyListEntity.getData().getViolationList();
                        // A non-empty page hides the empty view, restores the tips unless the user
                        // closed them, and shows the guide button.
                        if (vlist.size() > 0){
                            emptyHelper.hide();

                            if (isShowTips){
                                topTipsBg.setVisibility(View.VISIBLE);
                            }else{
                                topTipsBg.setVisibility(View.GONE);
                            }
                            useRaidersBtn.setVisibility(View.VISIBLE);

                            // Rows are appended, not replaced. The 0 marks current-list rows,
                            // while the history request passes 1, matching titleRightFlag.
                            adapter.addItems(vlist, 0);
                            // The first argument is true once this page reaches the server's page
                            // count, for example page 2 with pageCount 2, and it is passed with
                            // the no-more text.
                            mSwipeRefreshListView.onRefreshFinish(
                                    page >= peccancyListEntity.getData().getPageCount(),
                                    "没有更多了");
                        }else{
                            // An empty page with nothing loaded before means there are no
                            // violations, so the tips and guide button give way to the empty view.
                            // An empty later page only ends the refresh.
                            if (adapter.isEmpty()){
                                topTipsBg.setVisibility(View.GONE);
                                useRaidersBtn.setVisibility(View.GONE);
                                emptyHelper.show();
                            }

                            mSwipeRefreshListView.onRefreshFinish();
                        }
                    }

                    @Override
                    public Dialog getDialog() {
                        // No dialog is supplied. Progress for this request goes through the
                        // loadingHelper passed to postRequestCancle.
                        return null;
                    }
                });
    }

    //获取违章历史列表
    private void getPeccancyHistoryListData() {

        HashMap<String,String> params = new HashMap<>();
        params.put("userId",AccountManager.getInstance().getUserId());
        params.put("pageNo",String.valueOf(page));

        cancelable = HttpRequestManager.postRequestCancle(loadingHelper,
                URLConstant.PECCANCY_HISTORY_lIST,
                params,
                new NetWorkCallBack<PeccancyListEntity>(PeccancyListEntity.class) {
                    @Override
                    public void doFailure(int errorCode, String errorTitle, String errorMessage) {
                        // Same rollback as the current list, so only a failed load-more moves the
                        // page back.
                        if (page > 1) page--;
                        ToastUtil.showShortCenter(errorMessage);
                        mSwipeRefreshListView.onRefreshFinish();
                        loadingHelper.hide();
                    }

                    @Override
                    public void doSuccess(PeccancyListEntity peccancyListEntity) {
                        loadingHelper.hide();

                        ArrayList<PeccancyListEntity.Data.PeccancyEntity> vlist =
                                peccancyListEntity.getData().getViolationList();
                        // A successful history load never shows the tips or the guide button,
                        // because switching to history hides them and only the current list's
                        // loads show them again.
                        if (vlist.size() > 0){
                            emptyHelper.hide();

                            adapter.addItems(vlist, 1);
                            mSwipeRefreshListView.onRefreshFinish(
                                    page >= peccancyListEntity.getData().getPageCount(),
                                    "没有更多了");
                        }else{
                            if (adapter.isEmpty()){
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

    public void onTitleBackClick(View v){
        finish();
    }

    public void onTitleRightClick(View v){

        emptyHelper.hide();
        loadingHelper.hide();
        // A request still running for the old list is cancelled and its refresh indicator ended
        // before the flag flips. The handle is cleared either way.
        if (cancelable != null){
            if (!cancelable.isCancelled()){
                cancelable.cancel();
                mSwipeRefreshListView.onRefreshFinish();
            }
            cancelable = null;
        }

        // Flag 0 means the current list and 1 the history list. Switching to history also hides
        // the tips and the guide button.
        if (titleRightFlag == 0){
            titleRightFlag = 1;
            titleBar.setText("历史违章");
            titleRight.setText("违章");
            topTipsBg.setVisibility(View.GONE);
            useRaidersBtn.setVisibility(View.GONE);
        }else if (titleRightFlag == 1){
            titleRightFlag = 0;
            titleBar.setText("违章");
            titleRight.setText("历史违章");
        }

        // The old list's rows are dropped before the refresh that loads page 1 of the newly chosen
        // list.
        adapter.clearData();
        mSwipeRefreshListView.refresh();
    }

    @Override
    public void onLoadMoreData() {

        // The page is advanced before the request, and the failure callbacks lower it again.
        page++;
        if (titleRightFlag == 0){
            getPeccancyListData();
        }else if (titleRightFlag == 1){
            getPeccancyHistoryListData();
        }
    }

    @Override
    public void onRefreshData() {

        // A refresh always starts over at page 1 with an empty adapter, so pages appended in the
        // previous pass are not kept.
        page = 1;
        adapter.clearData();
        if (titleRightFlag == 0){
            getPeccancyListData();
        }else if (titleRightFlag == 1){
            getPeccancyHistoryListData();
        }
    }

    @Override
    public void onLoadingHelperRefresh() {
        // A retry from the loading helper runs the same list refresh as a pull-down.
        mSwipeRefreshListView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any request still pending when the activity is destroyed.
        if (cancelable != null){
            if (!cancelable.isCancelled()){
                cancelable.cancel();
                mSwipeRefreshListView.onRefreshFinish();
            }
            cancelable = null;
        }
    }

}
