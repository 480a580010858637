/*
 * Lists the user's trips with running totals for mileage and order count, paged through a
 * SwipeRefreshListView. Tapping a row opens a screen chosen by the order status. A long press on a
 * status 600 or 699 row shows a delete popup; after the server confirms, the row is removed and
 * the page it now falls on is fetched again to refill or re-count. Lease detail and
 * pending-payment screens are opened for a result, and a matching result code triggers a refresh.
 * A local broadcast closes the screen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.hubert.guide.util.ScreenUtils;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.MyTourListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.MyTourListEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 我的行程
 */
public class Act_MyTourList extends BaseActivity implements LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener {

	/**
	 * Request/result code pairs: onActivityResult refreshes only when both codes of a pair match.
	 */
	public static final int LeaseWaitPay_RequestCode = 1046; // 待支付信息
	public static final int LeaseWaitPay_ResultCode = 1047; // 待支付信息
	public static final int LeaseDetailed_RequestCode = 1048; // 租赁详情
	public static final int LeaseDetailed_ResultCode = 1049; // 租赁详情

	private LoadingHelper loadingHelper;
	private EmptyHelper emptyHelper;

	private PopupWindow mPopWindow;
	private SwipeRefreshListView swipeRefreshListView;
	private ListView listView;

	private TextView totalKiloNum;
	private TextView totalTimesNum;

	private MyTourListAdapter adapter;
	private int page = 1; // 当前请求的数据是处于第几页
	/**
	 * Updated on every successful fetch; the delete path compares against it to tell whether more
	 * pages follow the current one.
	 */
	private int returnPageCount = 0; // 返回的总页数
	/**
	 * Shared dialog, shown for deletes and for fetches that are not plain refresh or load-more.
	 */
	private LoadingDialog loadingDialog = null;

	private BroadcastReceiver finishCurrentActReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//关闭当前界面
			if (!isFinishing()) {
				finish();
			}
		}
	};

	private void registerFinishBroadcast() {
		LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("Act_MyTourList_Finish");
		lbManager.registerReceiver(finishCurrentActReceiver, intentFilter);
	}


	private void initViews() {

		TextView title_tv = (TextView) findViewById(R.id.titleBar_title);
		title_tv.setText("我的行程");
		TextView openInvoice_tv = (TextView) findViewById(R.id.titleBar_right);
		openInvoice_tv.setText("开发票");
		openInvoice_tv.setVisibility(View.VISIBLE);

		loadingDialog = new LoadingDialog(this);

		loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
		loadingHelper.setOnRefreshListener(this);

		emptyHelper = new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

		totalKiloNum = (TextView) findViewById(R.id.myTourList_totalkiloNum);
		totalTimesNum = (TextView) findViewById(R.id.myTourList_totalTimesNum);

		swipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.myTourList_listView);
		swipeRefreshListView.setOnScrollChangeListener(this);
		listView = swipeRefreshListView.getListView();
		listView.addHeaderView(new View(Act_MyTourList.this));
		adapter = new MyTourListAdapter(Act_MyTourList.this);
		listView.setAdapter(adapter);
		// 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the empty header, so positions 1 to getCount() map to adapter
				// index position - 1.
				if (position > 0 && position <= adapter.getCount()) {
					MyTourListEntity.Data.MyTourEntity item = adapter.getItem(position - 1);
					long orderId = item.getOrderId();
					switch (item.getStatus()) {
						// Status 699 opens the trip view, 601 and 602 open lease detail, and 603
						// opens pending payment. Any other status ignores the tap.
						case 699:
							Bundle seeMyTourBundle = new Bundle();
							seeMyTourBundle.putString("orderId", String.valueOf(orderId));
							JumpActController.jumpActivity(Act_MyTourList.this, "SeeMyTourActivity", seeMyTourBundle);
							break;
						case 601:
						case 602:
							Bundle bundle1 = new Bundle();
							bundle1.putString("orderId", String.valueOf(orderId));
							bundle1.putInt("entryflag", 1);
							Intent LeaseDetailedIntent = new Intent(Act_MyTourList.this, Act_LeaseDetail.class);
							LeaseDetailedIntent.putExtras(bundle1);
							startActivityForResult(LeaseDetailedIntent, LeaseDetailed_RequestCode);
							break;
						case 603://待支付
							Bundle bundle2 = new Bundle();
							bundle2.putString("orderId", String.valueOf(orderId));
							bundle2.putInt("entryflag", 1);
							Intent LeaseWaitPayIntent = new Intent(Act_MyTourList.this, Act_LeaseWaitPay.class);
							LeaseWaitPayIntent.putExtras(bundle2);
							startActivityForResult(LeaseWaitPayIntent, LeaseWaitPay_RequestCode);
							break;

						default:
							break;
					}
				}
			}
		});
		// 长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				if (position > 0 && position <= adapter.getCount()) {
					MyTourListEntity.Data.MyTourEntity item = adapter.getItem(position - 1);
					long orderId = item.getOrderId();
					// 只有状态为600和699的订单可以删除
					if (item.getStatus() == 600 || item.getStatus() == 699) {
						showPopupWindow(view, position, orderId);
					}
					// Returning true for every data row consumes the long press even when no popup
					// is shown, so a short-click does not also fire.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 获取我的行程数据
	 */
	private void getMyTourData(final boolean isAddSingleItem, final boolean isRefreshList, int pageNo) {

		// The flags select one of three modes. (false, true) is a plain refresh or load-more: the
		// page's rows are appended and no dialog is shown. (true, true) follows a delete and
		// appends only the last record of the page. (false, false) updates only the totals and
		// page count, leaving the list untouched.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AccountManager.getInstance().getUserId());
		params.put("pageNo", String.valueOf(pageNo));

		HttpRequestManager.postRequest(loadingHelper, URLConstant.MYTOUR_LIST, params, new NetWorkCallBack<MyTourListEntity>(MyTourListEntity.class) {

			@Override
			public Dialog getDialog() {
				// 普通刷新和加载更多时不显示"加载中对话框"
				if (isAddSingleItem || !isRefreshList) {
					return loadingDialog;
				}
				return null;
			}

			@Override
			public void doFailure(int errorCode, String errorKey, String errMsg) {
				ToastUtil.showShortCenter(errMsg);
				// Only list loads step page back on failure; the delete-driven fetches leave it as
				// set by deleteMyTour.
				if (isRefreshList && !isAddSingleItem && page > 1) {
					page -= 1;
				}
				swipeRefreshListView.onRefreshFinish();
				loadingHelper.hide();
			}

			@Override
			public void doSuccess(MyTourListEntity entity) {

				loadingHelper.hide();

				// The totals and page count are refreshed in every mode, including the totals-only
				// mode.
				totalKiloNum.setText(String.valueOf(entity.getData().getMileageCount()));
				totalTimesNum.setText(String.valueOf(entity.getData().getOrderNum()));
				returnPageCount = entity.getData().getPageCount();

				if (isRefreshList) {
					List<MyTourListEntity.Data.MyTourEntity> data = entity.getData().getOrders();
					if (data.size() > 0) {
						emptyHelper.hide();
						// 判断是否是在删除一项后拉取数据
						if (isAddSingleItem) {
							// After one row is deleted, the first record of the next page slides
							// to the end of this page. With 30 rows loaded and one deleted, page
							// 3's last record is that one, so appending it gets back to 30 rows
							// with nothing repeated.
							adapter.addOneItem(data.get(data.size() - 1));
						} else {
							adapter.addItems(data);
						}
						// Load-more is turned off once page reaches the returned page count.
						swipeRefreshListView.onRefreshFinish(page >= entity.getData().getPageCount() ? true : false, "没有更多了");
					} else {
						if (adapter.isEmpty()) {
							emptyHelper.show();
						}
						swipeRefreshListView.onRefreshFinish();
					}
				}

			}

		});
	}
	
	/*-----------删除我的行程中的订单-----------------------*/
	private void deleteMyTour(final long orderId, final int position) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AccountManager.getInstance().getUserId());
		params.put("orderId", String.valueOf(orderId));
		// This uses no loadingHelper, so only the loadingDialog shows progress for the delete.
		HttpRequestManager.postRequest(URLConstant.DELETE_MYTOUR, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {

			@Override
			public Dialog getDialog() {
				return loadingDialog;
			}

			@Override
			public void doFailure(int errorCode, String errorKey, String errMsg) {
				ToastUtil.showShortCenter(errMsg);
			}

			@Override
			public void doSuccess(BaseEntity entity) {
				// 删除指定位置的条目
				adapter.removeItem(position);
				// 按每页10条计算删除后所在的页，重新拉取该页数据
				int currentPageIndex = adapter.getCount() / 10;
				int last = adapter.getCount() - currentPageIndex * 10;
				if (last > 0) {
					if (currentPageIndex + 1 < returnPageCount) {
						page = currentPageIndex + 1;
						getMyTourData(true, true, page);
					} else {
						page = currentPageIndex + 1;
						getMyTourData(false, false, page);
					}
				} else {
					if (currentPageIndex > 0) {
						page = currentPageIndex;
						getMyTourData(false, false, page);
					} else {
						swipeRefreshListView.refresh();
					}
				}
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first because refresh() uses the swipeRefreshListView it looks up.
		setContentViewAndDarkTheme(R.layout.activity_mytour_list);
		// 初始化
		initViews();
		// 调用刷新方法，拉取数据
		swipeRefreshListView.refresh();
		//注册页面关闭广播接收器
		registerFinishBroadcast();
	}

	/* --------------点击事件------------------- */
	public void onTitleBackClick(View view) {
		finish();
	}

	public void onTitleRightClick(View view) {
		// 开发票
		JumpActController.jumpActivity(Act_MyTourList.this, "OpenInvoiceActivity", null);
	}

	/* ----------------加载更多、刷新数据--------------------- */
	@Override
	public void onLoadMoreData() {
		page += 1;
		getMyTourData(false, true, page);
	}

	@Override
	public void onRefreshData() {
		page = 1;
		adapter.clearData();
		getMyTourData(false, true, page);
	}

	@Override
	public void onLoadingHelperRefresh() {
		swipeRefreshListView.refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes must match, so backing out of the child screen without the result code does
		// not reload the list.
		if (requestCode == LeaseWaitPay_RequestCode && resultCode == LeaseWaitPay_ResultCode) {
			swipeRefreshListView.refresh();
		}
		if (requestCode == LeaseDetailed_RequestCode && resultCode == LeaseDetailed_ResultCode) {
			swipeRefreshListView.refresh();
		}
	}

	/**
	 * 显示popupwindow
	 */
	private void showPopupWindow(View view, final int position, final long orderId) {
		View popupView = LayoutInflater.from(this).inflate(R.layout.mytourlist_delete_popupview, null);
		// The focusable popup takes touches; a tap anywhere on its content deletes the order and
		// then dismisses it.
		mPopWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(popupView);
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteMyTour(orderId, position);
				mPopWindow.dismiss();
			}
		});
		mPopWindow.setOutsideTouchable(true);
		// 如果不设置背景，outsideTouchabled便不生效
		mPopWindow.setBackgroundDrawable(new ColorDrawable());
		//设置popupWindow的显示位置
		int xoff = (ScreenUtils.getScreenWidth(Act_MyTourList.this) - CommonUtils.dp2px(Act_MyTourList.this, 132))/2;
		// A negative y-offset lifts the popup above the row. Normally its top ends up 30dp above
		// the row's top; for a 150px row at density 3 that is 90 + 150 = 240px above the row's
		// bottom. When getBottom() is less than the height, meaning the row is partly scrolled off
		// the top, the offset uses getBottom() plus 38dp instead.
		int yoff = view.getBottom() < view.getHeight() ? CommonUtils.dp2px(Act_MyTourList.this, 38) + view.getBottom() : CommonUtils.dp2px(Act_MyTourList.this, 30) + view.getHeight();
		mPopWindow.showAsDropDown(view, xoff, -yoff);
	}

	@Override
	protected void onDestroy() {

		// The receiver is removed before super.onDestroy so no broadcast can reach a destroyed
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishCurrentActReceiver);
		super.onDestroy();
	}
}
