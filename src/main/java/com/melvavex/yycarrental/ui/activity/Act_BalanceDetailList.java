/*
 * Shows the user's balance transactions as a paged list with pull-to-refresh and load-more. The
 * page field is shared by every path. onRefreshData resets it to 1 and clears the adapter;
 * onLoadMoreData raises it by one. Both then send the same POST request, and a successful page is
 * appended. The list is marked finished once page reaches the server's pageCount. Tapping a row
 * passes that row's entity to the detail screen as a Parcelable.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.BalanceDetailListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.BalanceDetailedListEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 钱包明细列表界面
 */
public class Act_BalanceDetailList extends BaseActivity implements LoadingHelper.LoadingListener,
        SwipeRefreshListView.onScrollChangeListener {

    private LoadingHelper loadingHelper;
    private EmptyHelper emptyHelper;
    private SwipeRefreshListView swipeRefreshListView;
    private ListView listView;
    private BalanceDetailListAdapter adapter;

    /**
     * This is the 1-based number of the most recently requested page. Only onRefreshData resets
     * it, and a failed load-more steps it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_balance_detail_list);

        initViews();

        swipeRefreshListView.refresh();
    }

    private void initViews() {
        TextView tv_title = findViewById(R.id.titleBar_title);
        tv_title.setText("余额明细");

        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);
        emptyHelper = new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

        swipeRefreshListView = findViewById(R.id.rechargehistory_walletcost_listview);
        swipeRefreshListView.setOnScrollChangeListener(this);
        listView = swipeRefreshListView.getListView();
        listView.addHeaderView(new View(this));
        adapter = new BalanceDetailListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the empty header view, so data rows are read at position - 1.
                if (position > 0 && position <= adapter.getCount()) {
                    BalanceDetailedListEntity.Data.BalanceDetailedEntity item = adapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    // The key "balanceDetail" must match the one Act_BalanceDetail reads from its
                    // extras.
                    bundle.putParcelable("balanceDetail", item);
                    JumpActController.jumpActivity(Act_BalanceDetailList.this, "BalanceDetailActivity", bundle);
                }
            }
        });
    }

    //获取钱包明细列表数据
    private void getBalanceDetailData() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", AccountManager.getInstance().getUserId());
        // The page number is sent as a decimal string, for example "2".
        paramsMap.put("pageNo", "" + page);

        HttpRequestManager.postRequest(loadingHelper, URLConstant.GET_BALANCE_DETAILED_DATA, paramsMap,
                new NetWorkCallBack<BalanceDetailedListEntity>(BalanceDetailedListEntity.class) {
                    @Override
                    public void doFailure(int errorCode, String errorInfo, String errorMsg) {
                        // Stepping back lets the next load-more ask for the same page again.
                        // Example: a request for page 3 fails, page goes back to 2, and the next
                        // load-more asks for 3. A failure on page 1 is not stepped back, so page
                        // never drops below 1.
                        if (page > 1) {
                            page--;
                        }
                        swipeRefreshListView.onRefreshFinish();
                        loadingHelper.hide();
                        ToastUtil.showShortCenter(errorMsg);
                    }

                    @Override
                    public void doSuccess(BalanceDetailedListEntity result) {
                        // The end check is page >= pageCount. Example: with pageCount 3, pages 1
                        // and 2 leave load-more on, and page 3 finishes the list with "没有更多了".
                        loadingHelper.hide();
                        List<BalanceDetailedListEntity.Data.BalanceDetailedEntity> mData = result.getData().getDetailList();
                        if (mData.size() > 0) {
                            emptyHelper.hide();
                            adapter.addItems(mData);
                        } else {
                            emptyHelper.show();
                        }
                        //加载更多数据 true到底 false没到底
                        swipeRefreshListView.onRefreshFinish(page >= result.getData().getPageCount(), "没有更多了");
                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
    }

    @Override
    public void onLoadingHelperRefresh() {
        // A retry from the loading helper uses the list's refresh call rather than sending a
        // request directly.
        swipeRefreshListView.refresh();
    }

    @Override
    public void onLoadMoreData() {
        // The page is raised before the request is built, so getBalanceDetailData sends the new
        // page number.
        page++;
        getBalanceDetailData();
    }

    @Override
    public void onRefreshData() {
        // Resetting to page 1 and clearing the adapter makes a refresh reload from the start
        // instead of adding rows to what is already shown.
        page = 1;
        adapter.clearData();
        getBalanceDetailData();
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
