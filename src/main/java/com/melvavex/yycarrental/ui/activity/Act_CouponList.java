/*
 * Shows the user's usable coupons in a paged pull-to-refresh list, filtered by an expiry range
 * picked from a drop-down menu, and lets the user redeem a code or open the history screen. The
 * list view's refresh and load-more callbacks set page and call getCouponData, whose reply appends
 * items to the adapter. A new filter choice, a successful redemption and the loading helper's
 * retry all reload the list through swipeRefreshListView.refresh(). The fields page, previousDate,
 * laterDate and cancelable are shared between the menu handlers, the request builder and the
 * network callbacks. initViews must run before any of these, since it creates every view and
 * adapter they use.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.CouponListAdapter;
import com.melvavex.yycarrental.adapter.DropDownMemuAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.SwipeRefreshListView;
import com.melvavex.yycarrental.entity.CouponListEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.ExchangeCouponDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_CouponList extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener, LoadingHelper.LoadingListener{
    private TextView dropDownSelectSec;
    private TextView dropDownSelectedText;
    private ImageView dropDownSelectRowImg;
    private FrameLayout maskView;
    private FrameLayout popuViews;
    private ListView listView;
    private SwipeRefreshListView swipeRefreshListView;
    private LoadingHelper loadingHelper;
    private EmptyHelper emptyHelper;
    private CouponListAdapter adapter;

    /**
     * Passed with every page to adapter.addItems to mark the items as usable coupons; the history
     * screen passes 1 instead.
     */
    private static final int USABLE_FLAG=0;

    /**菜单数据*/
    private String[] dataStrings=new String[]{"全部日期","一周内到期","一周到一个月到期","一个月以上"};
    /**起始日期与 截止日期*/
    private String previousDate="";
    private String laterDate="";

    /**菜单*/
    private static final int textSelectedColor=0xff1a93f4;
    private static final int textUnselectedColor=0xff333333;
    private static final int textDataSelectColor=0xff999999;
    private DropDownMemuAdapter dataAdapter=null;
    /**
     * 1-based page number sent as pageNo; onLoadMoreData raises it before the request,
     * onRefreshData resets it to 1, and a failed request steps it back.
     */
    private int page=1;

    /**
     * 异步任务
     * */
    private Callback.Cancelable cancelable=null;

    private void initViews(){
        TextView titleBar_title=findViewById(R.id.titleBar_title);
        titleBar_title.setText("优惠券");
        TextView titleBar_right=findViewById(R.id.titleBar_right);
        titleBar_right.setText("使用帮助?");
        titleBar_right.setTextColor(ContextCompat.getColor(this,R.color.textblack));
        titleBar_right.setVisibility(View.VISIBLE);
        emptyHelper=new EmptyHelper(findViewById(R.id.emptyhelper_containerView));
        loadingHelper=new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        // The loading helper's retry comes back through onLoadingHelperRefresh, which reloads the
        // list.
        loadingHelper.setOnRefreshListener(this);

        /**下拉选择*/
        LinearLayout dropDownBtn=findViewById(R.id.couponList_dropDownBtn);
        dropDownSelectedText=findViewById(R.id.couponList_dropDownText);
        dropDownSelectSec=findViewById(R.id.couponList_dropDownSec);
        dropDownSelectRowImg=findViewById(R.id.couponList_dropDownRowImg);
        maskView=findViewById(R.id.couponList_dropDown_maskView);
        popuViews=findViewById(R.id.couponList_dropDown_popuView);
        ListView dropDownListView=findViewById(R.id.couponList_dropDown_listView);
        dataAdapter=new DropDownMemuAdapter(this, Arrays.asList(dataStrings));
        dropDownListView.setAdapter(dataAdapter);

        /**下拉选择View*/
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });

        dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击事件
                if (cancelable!=null){
                    if (!cancelable.isCancelled()){
                        cancelable.cancel();
                    }
                    cancelable=null;
                }
                dataAdapter.setCheckItem(position);
                dropDownSelectedText.setText(dataStrings[position]);
                closeMenu();
                // Sets the date bounds from the chosen index, e.g. position 1 gives today to
                // getNDayDate(7), position 2 gives getNDayDate(7) to getNDayDate(30), and position
                // 3 leaves the upper bound empty so only the lower one is sent.
                switch (position){
                    case 0:
                        previousDate="";
                        laterDate="";
                        break;
                    case 1:
                        previousDate= CommonUtils.getCurrentDayDate();
                        laterDate=CommonUtils.getNDayDate(7);
                        break;
                    case 2:
                        previousDate=CommonUtils.getNDayDate(7);
                        laterDate=CommonUtils.getNDayDate(30);
                        break;
                    case 3:
                        previousDate=CommonUtils.getNDayDate(30);
                        laterDate="";
                        break;
                    default:
                        previousDate="";
                        laterDate="";
                        break;
                }
                // Reloads from page 1 with the new bounds; this runs after closeMenu, so the menu
                // is already hidden.
                swipeRefreshListView.refresh();
            }
        });


        dropDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask's visibility serves as the open/closed state of the menu;
                // onTitleBackClick reads it too.
                if (maskView.getVisibility()==View.VISIBLE){
                    //关闭菜单
                    closeMenu();
                }else {
                    //打开菜单
                    openMenu();
                }
            }
        });
        TextView couponContent_historyCouponBtn=findViewById(R.id.couponContent_historyCouponBtn);
        TextView couponContent_exchangeCouponBtn=findViewById(R.id.couponContent_exchangeCouponBtn);
        swipeRefreshListView=findViewById(R.id.couponContent_listView);
        swipeRefreshListView.setOnScrollChangeListener(this);
        listView=swipeRefreshListView.getListView();
        // An empty header view is added before setAdapter, the order ListView has long required
        // for headers.
        View headerView=new View(this);
        listView.addHeaderView(headerView);

        adapter=new CouponListAdapter(this);
        listView.setAdapter(adapter);

        couponContent_historyCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the history screen by the name JumpActController maps, with no extras.
                JumpActController.jumpActivity(Act_CouponList.this,"CouponListHistoryActivity",null);
            }
        });
        couponContent_exchangeCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExchangeCouponDialog dialog=new ExchangeCouponDialog(Act_CouponList.this);
                dialog.setOnExchangeCouponClickListener(new ExchangeCouponDialog.OnExchangeCouponClickListener() {
                    @Override
                    public void onExchangeCouponConfirmClick(String toString) {
                        // A blank code is rejected here with a toast ("the redemption code cannot
                        // be empty") and no request is sent.
                        if (!TextUtils.isEmpty(toString)){
                            getExchangeCouponData(toString);
                        }else {
                            ToastUtil.showShortCenter("兑换码不能为空");
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**打开菜单*/
    private void openMenu(){
        // Highlights the button texts, flips the arrow up, then shows the popup list and the mask,
        // each with its enter animation.
        dropDownSelectedText.setTextColor(textSelectedColor);
        dropDownSelectSec.setTextColor(textSelectedColor);
        dropDownSelectRowImg.setImageDrawable(getResources().getDrawable(R.mipmap.dropdown_memu_up_img));
        popuViews.setVisibility(View.VISIBLE);
        popuViews.setAnimation(AnimationUtils.loadAnimation(this,R.anim.dd_menu_in));
        maskView.setVisibility(View.VISIBLE);
        maskView.setAnimation(AnimationUtils.loadAnimation(this,R.anim.dd_mask_in));
    }

    /**关闭菜单*/
    public void closeMenu(){
        // Undoes openMenu: restores the texts' colours and the down arrow, then hides the popup
        // and the mask with their exit animations.
        dropDownSelectedText.setTextColor(textUnselectedColor);
        dropDownSelectSec.setTextColor(textDataSelectColor);
        dropDownSelectRowImg.setImageDrawable(getResources().getDrawable(R.mipmap.dropdown_memu_down_img));
        popuViews.setVisibility(View.GONE);
        popuViews.setAnimation(AnimationUtils.loadAnimation(this,R.anim.dd_menu_out));
        maskView.setVisibility(View.GONE);
        maskView.setAnimation(AnimationUtils.loadAnimation(this,R.anim.dd_mask_out));
    }

    /**获取优惠券数据*/
    private void getCouponData(){
        // Builds the request from the current user id, the filter's non-empty date bounds and the
        // current page.
        Map<String,String> dataMap=new HashMap<>();
        dataMap.put("userId", AccountManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(previousDate)){
            dataMap.put("previousDate",previousDate);
        }
        if (!TextUtils.isEmpty(laterDate)){
            dataMap.put("laterDate",laterDate);
        }
        dataMap.put("pageNo",page+"");
        // The returned handle is stored in cancelable so a later filter change can stop this
        // request.
        cancelable=HttpRequestManager.postRequestCancle(loadingHelper,URLConstant.COUPON_LIST_USABLE_V2, dataMap, new NetWorkCallBack<CouponListEntity>(CouponListEntity.class) {
            @Override
            public void doFailure(int e, String errorCode, String failureReason) {
                ToastUtil.showShortCenter(failureReason);
                // Undoes the increment from onLoadMoreData, e.g. a failed page 3 leaves page at 2
                // so the next load-more asks for page 3 again; page 1 is never lowered.
                if (page>1){
                    page--;
                }
                swipeRefreshListView.onRefreshFinish();
                loadingHelper.hide();
            }

            @Override
            public void doSuccess(CouponListEntity entity) {
                loadingHelper.hide();
                List<CouponListEntity.Data.CouponEntity> onceList=entity.getData().getCoupons();
                if (onceList.size()>0){
                    emptyHelper.hide();
                    adapter.addItems(onceList,USABLE_FLAG);
                    // Tells the list there is no more to load once the page reaches the server's
                    // page count, e.g. page 3 of pageCount 3, showing "no more" ("没有更多了").
                    swipeRefreshListView.onRefreshFinish(page>=entity.getData().getPageCount(),"没有更多了");
                }else {
                    // An empty page shows the empty view only when nothing was loaded earlier, so
                    // an empty later page keeps the coupons already shown.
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

    /**兑换优惠券*/
    private void getExchangeCouponData(String couponCode){
        // Redeems a code for the current user; no loading helper or cancel handle is kept for this
        // request.
        Map<String,String> dataMap=new HashMap<>();
        dataMap.put("userId", AccountManager.getInstance().getUserId());
        dataMap.put("couponCode",couponCode);
        HttpRequestManager.postRequest(URLConstant.COUPON_EXCHANGE, dataMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doFailure(int e, String errorCode, String failureReason) {
                ToastUtil.showShortCenter(failureReason);
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                // Reloads the list from page 1 so a newly redeemed coupon appears.
                swipeRefreshListView.refresh();
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_coupon_list);
        initViews();
        // Starts the first load; it must follow initViews, which creates the list and adapter it
        // uses.
        swipeRefreshListView.refresh();
    }

    @Override
    public void onLoadMoreData() {
        page++;
        getCouponData();
    }

    @Override
    public void onRefreshData() {
        // Resets to page 1 and clears old items before fetching, so the reply replaces the list
        // rather than being appended to it.
        page=1;
        adapter.clearData();
        getCouponData();
    }

    @Override
    public void onLoadingHelperRefresh() {
        swipeRefreshListView.refresh();
    }

    /**
     * Opens the coupon rules page in the web view screen; the View parameter lets it serve as a
     * click handler.
     */
    public void onTitleRightClick(View view) {
        JumpActController.jumpWebViewActivity(this, URLConstant.URL_COUPON_RULES);
    }

    /**
     * While the menu is open, back closes only the menu; otherwise it closes the screen.
     */
    public void onTitleBackClick(View view) {
        if (maskView.getVisibility()==View.VISIBLE){
            //关闭菜单
            closeMenu();
        }else {
            //关闭界面
            finish();
        }
    }

}
