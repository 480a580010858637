/*
 * Shows the user's message history as a paged list with pull-to-refresh and load-more. Each
 * onStart asks the SwipeRefreshListView to refresh. onRefreshData resets to page 1 and clears the
 * adapter, while onLoadMoreData moves to the next page; both then call getMsgListData, which posts
 * the user id and page number. The reply's messages are appended to the adapter, and the list is
 * told whether more pages remain. The loading helper's retry action simply triggers another
 * refresh.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.MsgCenterListAdapter;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.MsgListEntity;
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
* 消息中心
* */
public class Act_MsgCenter extends BaseActivity implements LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener{

	private LoadingHelper loadingHelper;
	private EmptyHelper emptyHelper;
	
	private SwipeRefreshListView mSwipeRefreshListView;
	private ListView listView;
	
	private MsgCenterListAdapter adapter = null;
	
	/**
	 * The page counter is 1-based. It is advanced before a load-more request and stepped back if
	 * that request fails.
	 */
	private int page = 1; // 当前请求的数据是处于第几页

	private void initViews() {
		TextView title_tv = (TextView) findViewById(R.id.titleBar_title);
		title_tv.setText("消息中心");

		loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
		loadingHelper.setOnRefreshListener(Act_MsgCenter.this);
		emptyHelper = new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

		mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.msgCenter_listView);
		mSwipeRefreshListView.setOnScrollChangeListener(this);
		listView = mSwipeRefreshListView.getListView();
		// The empty header view takes list position 0, so adapter items start at position 1.
		listView.addHeaderView(new View(Act_MsgCenter.this));
		adapter = new MsgCenterListAdapter(Act_MsgCenter.this);

		listView.setAdapter(adapter);
	}

	/**
	 * 获取消息列表的数据
	 */
	public void getMsgListData() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AccountManager.getInstance().getUserId());
		params.put("pageNo", String.valueOf(page));

		HttpRequestManager.postRequest(loadingHelper, URLConstant.GET_HISTORY_MSG, params, new NetWorkCallBack<MsgListEntity>(MsgListEntity.class) {
			@Override
			public void doFailure(int errorCode, String errorKey, String errMsg) {
				ToastUtil.showShortCenter(errMsg);
				// Stepping back keeps page in step with what is loaded, so the next load-more asks
				// for the same page again. Page 1 is never decremented.
				if (page > 1) {
					page--;
				}

				mSwipeRefreshListView.onRefreshFinish();
				loadingHelper.hide();
			}

			@Override
			public void doSuccess(MsgListEntity entity) {

				loadingHelper.hide();

				List<MsgListEntity.Data.MsgEntity> data = entity.getData().getMessageList();
				if (data.size() > 0) {
					emptyHelper.hide();
					adapter.addItems(data);
					// Load-more is turned off once the current page reaches the reported page
					// count, for example page 3 of 3.
					mSwipeRefreshListView.onRefreshFinish(page >= entity.getData().getPageCount() ? true : false, "没有更多了");
				} else {
					// An empty reply shows the empty view only when nothing is loaded yet, so an
					// empty later page keeps the earlier items visible.
					if (adapter.isEmpty()) {
						emptyHelper.show();
					}
					mSwipeRefreshListView.onRefreshFinish();
				}

			}

			@Override
			public Dialog getDialog() {
				// No dialog is given here; loading is shown through loadingHelper and the list's
				// own refresh indicator.
				return null;
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewAndDarkTheme(R.layout.activity_msgcenter);
		// 初始化
		initViews();
	}

	@Override
	protected void onStart() {
		// The refresh runs on every onStart, so the list is reloaded each time the screen comes
		// back to the foreground.
		super.onStart();
		// 调用下拉刷新方法
		mSwipeRefreshListView.refresh();
	}

	/*------------------加载更多、刷新数据---------------------*/
	@Override
	public void onLoadMoreData() {
		page++;
		getMsgListData();
	}

	@Override
	public void onRefreshData() {
		page = 1;
		adapter.clearData();
		getMsgListData();
	}

	@Override
	public void onLoadingHelperRefresh() {
		mSwipeRefreshListView.refresh();
	}
	
	
	/*-------------------点击事件------------------------*/
	public void onTitleBackClick(View view) {
		finish();
	}

	
}
