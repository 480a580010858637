/*
 * Lets the user pick one coupon for an order, filter the list by expiry range through a drop-down
 * menu, and return the choice to the caller. couponId holds the selection: it starts from the
 * value passed in, or -2 for none, and list taps and the no-coupon button change it. A menu choice
 * sets previousDate and laterDate, clears the list and re-requests after 200 ms, and
 * getOrderCouponData sends only the bounds that are non-empty. Both back paths first close an open
 * menu; otherwise they set result code ENDINTENT with couponId as a string, empty when nothing is
 * chosen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.DropDownMemuAdapter;
import com.melvavex.yycarrental.adapter.OrderCouponListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.CornerImageView;
import com.melvavex.yycarrental.entity.CouponListEntity;
import com.melvavex.yycarrental.network.EmptyHelper;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.widget.ShadowLayout;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_OrderCouponList extends BaseActivity implements LoadingHelper.LoadingListener{
    private ShadowLayout noUseCouponBtn;
    private CornerImageView noUseCouponImgState;
    private LinearLayout usedCouponNumBg;
    private TextView usedCouponNum;
    private ListView listView;

    private TextView dropDownSelectedText;
    private TextView dropDownSelectSec;
    private ImageView dropDownSelectRowImg;
    private FrameLayout maskView;
    private FrameLayout popuViews;
    private ListView dataListView;//下拉选项
    //下拉筛选内容
    private String dataStrings[] = new String[]{"全部日期","一周内到期","一周到一个月到期","一个月以上"};
    /**
     * Colors of the menu header text: the selected color is used while the menu is open, the other
     * two after it closes.
     */
    private static final int textSelectedColor = 0xFF1A93F4;
    private static final int textUnselectedColor = 0xFF333333;
    private static final int textDataSelectColor = 0xFF999999;
    /**
     * An empty string means no bound, and getOrderCouponData then leaves that key out of the
     * request.
     */
    private String previousDate = "";
    private String laterDate = "";
    private RelativeLayout totalViews;

    private LoadingHelper loadingHelper;
    private EmptyHelper emptyHelper;
    private LoadingDialog loadingDialog;
    private DropDownMemuAdapter dataAdapter = null;
    private OrderCouponListAdapter adapter;
    private String orderId = "";
    //记录选中的优惠券
    private long couponId = -2;

    private void initViews()
    {
        //titlebar
        TextView titleBarTitle = (TextView) findViewById(R.id.titleBar_title);
        titleBarTitle.setText("选择优惠券");
        TextView titleBarRightText = (TextView) findViewById(R.id.titleBar_right);
        titleBarRightText.setText("使用帮助?");
        titleBarRightText.setTextColor(ContextCompat.getColor(this,R.color.textblack));
        titleBarRightText.setVisibility(View.VISIBLE);


        loadingDialog = new LoadingDialog(this);
        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);

        emptyHelper = new EmptyHelper(findViewById(R.id.emptyhelper_containerView));

        //下拉菜单
        LinearLayout dropDownBtn = (LinearLayout) findViewById(R.id.orderCoupons_dropDownBtn);//下拉按钮

        dropDownSelectedText = (TextView) findViewById(R.id.orderCoupons_dropDownText);//下拉提示文字
        dropDownSelectSec = (TextView) findViewById(R.id.orderCoupons_dropDownSec);//下拉提示文字浅色
        dropDownSelectRowImg = (ImageView) findViewById(R.id.orderCoupons_dropDownRowImg);//下拉提示箭头

        maskView = (FrameLayout)findViewById(R.id.orderCoupons_dropDown_maskView);//遮罩
        popuViews = (FrameLayout) findViewById(R.id.orderCoupons_dropDown_popuView);//弹出筛选菜单

        dataListView = (ListView) findViewById(R.id.orderCoupons_dropDown_listView);
        dataAdapter = new DropDownMemuAdapter(Act_OrderCouponList.this, Arrays.asList(dataStrings));
        dataListView.setAdapter(dataAdapter);

        totalViews = (RelativeLayout) findViewById(R.id.orderCoupon_contentView_totalViews);//不使用优惠券布局
        noUseCouponBtn = (ShadowLayout) findViewById(R.id.orderCoupon_contentView_noUsedBtn);
        noUseCouponImgState = (CornerImageView) findViewById(R.id.orderCoupon_contentView_selectImg);
        // Starts unselected even when no coupon was passed in; the image changes only after the
        // no-coupon button is tapped.
        noUseCouponImgState.setImageResource(R.mipmap.coupon_noselect_img);

        //listview
        View headView = LayoutInflater.from(this).inflate(R.layout.coupon_order_head_view, null);
        usedCouponNumBg = (LinearLayout) headView.findViewById(R.id.couponOrder_headView_numBg);
        usedCouponNum = (TextView) headView.findViewById(R.id.couponOrder_headView_num);
        // The usable-coupon count stays hidden until a request returns at least one coupon.
        usedCouponNumBg.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.orderCoupon_contentView_listView);
        // The header occupies list position 0, so coupon rows start at position 1 in the
        // item-click handler.
        listView.addHeaderView(headView);
        adapter = new OrderCouponListAdapter(Act_OrderCouponList.this);
        listView.setAdapter(adapter);


        maskView.setOnClickListener(new View.OnClickListener() {//点击外围遮罩层关闭下拉菜单
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });


        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//下拉筛选类表各选项点击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Marks the chosen option in the menu and copies its label into the header before
                // the menu closes.
                dataAdapter.setCheckItem(position);//选中的日期
                dropDownSelectedText.setText(dataStrings[position]);//更新下拉菜单提示文案
                closeMenu();//收起下拉菜单

                // Each option maps to a pair of bounds from CommonUtils: 0 has none, 1 uses today
                // and getNDayDate(7), 2 uses getNDayDate(7) and getNDayDate(30), and 3 only a
                // lower bound of getNDayDate(30).
                switch (position){
                    case 0://全部日期
                        previousDate = "";
                        laterDate = "";
                        break;
                    case 1://一周内过期
                        previousDate = CommonUtils.getCurrentDayDate();
                        laterDate = CommonUtils.getNDayDate(7);
                        break;
                    case 2://一周到一个月内过期
                        previousDate = CommonUtils.getNDayDate(7);
                        laterDate = CommonUtils.getNDayDate(30);
                        break;
                    case 3://一个月以上过期
                        previousDate = CommonUtils.getNDayDate(30);
                        laterDate = "";
                        break;
                }
                // The list is emptied first, so that an empty response for the new range leaves
                // adapter.isEmpty() true and brings up the empty view.
                adapter.clearData();
                Handler handler = new Handler();
                // The request for the new range starts 200 ms after the selection, using the
                // bounds set just above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOrderCouponData();
                    }
                },200);
            }
        });


        //下拉菜单标头按钮 点击下拉or收起
        dropDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maskView's visibility is the open/closed state of the menu; openMenu and
                // closeMenu always change it together with popuViews.
                if(maskView.getVisibility() == View.VISIBLE){//菜单展开中
                    closeMenu();//收起下拉菜单
                }else {//菜单收起中
                    openMenu();//展开下拉菜单
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //排除headView

                if(position > 0){
                    CouponListEntity.Data.CouponEntity entity = (CouponListEntity.Data.CouponEntity) parent.getItemAtPosition(position);
                    // Coupons that cannot be used ignore taps. A first tap selects the coupon and
                    // clears the no-coupon mark; a second tap on the same coupon sets -2 and
                    // leaves the no-coupon image as it is.
                    if (entity.getCanUse()){//优惠券有效才能点击
                        if(couponId != entity.getCouponId()){
                            adapter.setSelectPosition(entity.getCouponId());
                            couponId = entity.getCouponId();
                            noUseCouponImgState.setImageResource(R.mipmap.coupon_noselect_img);
                        }else {//清除已选中的优惠券
                            adapter.setSelectPosition(-2);
                            couponId = -2;
                        }
                    }
                }
            }
        });

        noUseCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Sets the selection to -2 and marks the no-coupon option; a later coupon tap
                 // switches the image back.
                 noUseCouponImgState.setImageResource(R.mipmap.coupon_selected_img);
                 adapter.setSelectPosition(-2);
                 couponId = -2;
            }
        });


    }

    /**
     * The arrow flips up, and the menu and its mask become visible with their enter animations.
     */
    private void openMenu(){
        dropDownSelectedText.setTextColor(textSelectedColor);
        dropDownSelectSec.setTextColor(textSelectedColor);
        dropDownSelectRowImg.setImageDrawable(getResources().getDrawable(R.mipmap.dropdown_memu_up_img));
        popuViews.setVisibility(View.VISIBLE);
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.dd_menu_in);//窗口进入动画
        popuViews.setAnimation(inAnimation);
        maskView.setVisibility(View.VISIBLE);
        Animation dd_mask_inAnim = AnimationUtils.loadAnimation(Act_OrderCouponList.this, R.anim.dd_mask_in);//窗口进入动画
        maskView.setAnimation(dd_mask_inAnim);
    }
    

    /**
     * Restores the header colors and the down arrow, and hides the menu and its mask with exit
     * animations, so maskView shows the menu as closed.
     */
    public void closeMenu() {//收起下拉菜单
        dropDownSelectedText.setTextColor(textUnselectedColor);
        dropDownSelectSec.setTextColor(textDataSelectColor);
        dropDownSelectRowImg.setImageDrawable(getResources().getDrawable(R.mipmap.dropdown_memu_down_img));
        popuViews.setVisibility(View.GONE);
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.dd_menu_out);//窗口推出动画
        popuViews.setAnimation(outAnimation);
        maskView.setVisibility(View.GONE);
        Animation dd_mask_outAnim = AnimationUtils.loadAnimation(Act_OrderCouponList.this, R.anim.dd_mask_out);//窗口退出动画
        maskView.setAnimation(dd_mask_outAnim);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_order_coupon_list);

        // A missing couponId extra keeps -2, so nothing is preselected.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            orderId = b.getString("orderId", "");
            couponId = b.getLong("couponId", -2);
        }

        initViews();

        // No orderId means no request at all; the list stays empty and the refresh callback
        // applies the same guard.
        if (!TextUtils.isEmpty(orderId)) {
            getOrderCouponData();
        }
    }


    //获取订单优惠券数据
    private void getOrderCouponData() {
        HashMap<String,String> keyValue = new HashMap<String, String>();
        keyValue.put("userId",AccountManager.getInstance().getUserId());
        keyValue.put("orderId",orderId);
        // For "all dates" both bounds are empty, so the request carries only userId and orderId.
        if(!TextUtils.isEmpty(previousDate)){
            keyValue.put("previousDate",previousDate);
        }
        if(!TextUtils.isEmpty(laterDate)){
            keyValue.put("laterDate",laterDate);
        }

        // loadingHelper and loadingDialog are both passed along, and each callback path hides
        // loadingHelper itself.
        HttpRequestManager.postRequest(loadingHelper, URLConstant.COUPON_LIST_USABLE_ORDER_V4, keyValue, new NetWorkCallBack<CouponListEntity>(CouponListEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorNo, String errorCode, String strMsg) {
                ToastUtil.showShortCenter(strMsg);
                loadingHelper.hide();
            }

            @Override
            public void doSuccess(CouponListEntity entity) {
                loadingHelper.hide();
                List<CouponListEntity.Data.CouponEntity> couponList = entity.getData().getCoupons();
                // Counts only usable coupons for the header: with 3 coupons of which 2 can be
                // used, the header shows 2.
                if (couponList.size() > 0) {
                    //显示列表
                    emptyHelper.hide();
                    // The current selection is passed with the items, so a coupon chosen earlier
                    // can stay highlighted after a reload.
                    adapter.addItems(couponList,couponId);
                    usedCouponNumBg.setVisibility(View.VISIBLE);
                    int canUseNum = 0;
                    for(CouponListEntity.Data.CouponEntity ce : couponList){
                        if(ce.getCanUse()){
                            canUseNum += 1;
                        }
                    }
                    usedCouponNum.setText(String.valueOf(canUseNum));
                    // The no-coupon option area becomes visible only after a non-empty result.
                    totalViews.setVisibility(View.VISIBLE);
                } else {
                    // An empty result shows the empty view only when the list has nothing left,
                    // which after a range change is always the case, because the list was cleared
                    // before the request.
                    if(adapter.isEmpty()){
                        //没数据提醒
                        usedCouponNumBg.setVisibility(View.GONE);
                        emptyHelper.setShowText("暂无可用优惠券").show();
                    }
                }
            }
        });
    }


    public void onTitleRightClick(View v) {
        JumpActController.jumpWebViewActivity(Act_OrderCouponList.this, URLConstant.URL_COUPON_RULES);
    }

    public void onTitleBackClick(View v){
        if(maskView.getVisibility() == View.VISIBLE){//菜单展开中
            closeMenu();//收起下拉菜单
        }else {//菜单收起中
            Intent intent = new Intent();
            // The id goes back as text: coupon 15 is returned as "15", and -2 as an empty string.
            if(couponId != -2){
                intent.putExtra("couponId",couponId+"");
            }else {
                intent.putExtra("couponId","");
            }

            // ENDINTENT is a result code defined in Act_LeaseWaitPay; onBackPressed builds the
            // same extras.
            Act_OrderCouponList.this.setResult(Act_LeaseWaitPay.ENDINTENT, intent);
            Act_OrderCouponList.this.finish();
        }

    }

    @Override
    public void onBackPressed() {
        if(maskView.getVisibility() == View.VISIBLE){//菜单展开中
            closeMenu();//收起下拉菜单
        }else {//菜单收起中
            Intent intent = new Intent();
            if(couponId != -2){
                intent.putExtra("couponId",couponId+"");
            }else {
                intent.putExtra("couponId","");
            }
            // The result is set before super.onBackPressed, which finishes the activity and
            // delivers it.
            Act_OrderCouponList.this.setResult(Act_LeaseWaitPay.ENDINTENT, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadingHelperRefresh() {
        if (!TextUtils.isEmpty(orderId)) {
            getOrderCouponData();
        }
    }
}
