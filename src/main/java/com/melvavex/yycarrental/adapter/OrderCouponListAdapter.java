/*
 * Shows the coupons for an order in a list and marks one of them as chosen. Rows pile up through
 * addItems and are emptied by clearData. The chosen coupon is tracked only by its id in
 * selectCouponId, which addItems and setSelectPosition both overwrite before the list redraws.
 * getView reuses rows through ViewHolder. Its bindData picks the background, amount text and
 * labels from the coupon's usability and type (1, 2 or 3), then compares the coupon id with
 * selectCouponId to set the check icon and opacity.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.CouponListEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderCouponListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing rows in display order. The list is created once in the constructor and is only
     * appended to or cleared, never replaced.
     */
    private ArrayList<CouponListEntity.Data.CouponEntity> mArrayList;
    /**
     * Id of the chosen coupon. A row counts as chosen only when its getCouponId equals this value,
     * so with the starting -2 no row is chosen unless a coupon carries that id.
     */
    private long selectCouponId = -2;   //默认id是-2

    public OrderCouponListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mArrayList = new ArrayList<>();
    }

    /**
     * Appends the given coupons after any rows already held, so a caller that reloads must call
     * clearData first or rows repeat. The selection id is stored even when list is null, but a
     * redraw is requested only when a list was given.
     */
    public void addItems(List<CouponListEntity.Data.CouponEntity> list, long selectCouponId) {
        this.selectCouponId = selectCouponId;
        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                mArrayList.add(list.get(index));
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Empties the rows and redraws but keeps the selection id, so a later addItems or
     * setSelectPosition decides which row is chosen.
     */
    public void clearData() {
        if (mArrayList != null) {
            mArrayList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Despite its name this takes a coupon id, not a row index. The redraw makes every visible row
     * rebind and check the id again.
     */
    public void setSelectPosition(long selectCouponId){
        this.selectCouponId = selectCouponId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions outside 0..size-1 give null instead of throwing.
        if (i < getCount() && i >= 0) {
            return mArrayList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0. Selection works through coupon ids, not these.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is none to reuse. A reused row already carries its
        // ViewHolder as its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_coupon_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every call rebinds the row, so bindData has to set each view it relies on, or the row
        // keeps values from the coupon it showed before.
        holder.bindData((CouponListEntity.Data.CouponEntity) getItem(i));
        return view;
    }

    class ViewHolder {
        FrameLayout totalBg, leftBg;
        LinearLayout rigthBg;
        TextView tvRMBsign, moneynumtext, leftConditionText, nametext, overtimetext, conditiontext;
        ImageView imgusestate, imgSelect;

        ViewHolder(View view) {
            totalBg = (FrameLayout) view.findViewById(R.id.adapter_couponList_totalBg);
            leftBg = (FrameLayout) view.findViewById(R.id.adapter_couponList_leftBg);
            rigthBg = (LinearLayout) view.findViewById(R.id.adapter_couponList_rightBg);

            tvRMBsign = (TextView) view.findViewById(R.id.adapter_couponList_RMBsign);
            moneynumtext = (TextView) view.findViewById(R.id.adapter_couponList_moneyNum);
            leftConditionText = (TextView) view.findViewById(R.id.adapter_couponList_leftConditionText);

            nametext = (TextView) view.findViewById(R.id.adapter_couponList_name);
            overtimetext = (TextView) view.findViewById(R.id.adapter_couponList_validDate);
            conditiontext = (TextView) view.findViewById(R.id.adapter_couponList_conditionText);
            imgusestate = (ImageView) view.findViewById(R.id.adapter_couponList_stateImg);
            imgSelect = (ImageView) view.findViewById(R.id.adapter_couponList_selectedImg);
        }

        /**
         * Usable coupons get a color per type plus the chosen or unchosen icon. Unusable ones get
         * gray backgrounds, the disabled stamp and no select icon. After that, the name, the
         * validity line and the city and model condition are set the same way for both.
         */
        public void bindData(CouponListEntity.Data.CouponEntity couponEntity){
            if (couponEntity.getCanUse()){       //优惠券可用
                imgusestate.setVisibility(View.GONE);
                if (couponEntity.getCouponType() == 1){    //满减
                    // Long amounts shrink the font: "100.00" has 6 characters and stays at 28sp,
                    // while "1000.00" has 7 and drops to 24sp.
                    if (couponEntity.getAmount().length() < 7){
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    }else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    // A positive minimum spend is shown under the amount on a blue card. Zero
                    // means there is no threshold, so the card is light green and the label is
                    // hidden.
                    if (couponEntity.getLowAmount() > 0){   //有门槛
                        leftBg.setBackgroundResource(R.drawable.coupon_left_blue_img);
                        rigthBg.setBackgroundResource(R.drawable.coupon_right_blue_img);
                        leftConditionText.setText("满"+couponEntity.getLowAmount()+"元可用");
                        leftConditionText.setVisibility(View.VISIBLE);
                    }else {                                                 //无门槛
                        leftBg.setBackgroundResource(R.drawable.coupon_left_lightgreen_img);
                        rigthBg.setBackgroundResource(R.drawable.coupon_right_lightgreen_img);
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                }else if (couponEntity.getCouponType() == 2){  //折扣
                    // Discount coupons stay at 28sp whatever their length and hide the currency
                    // sign. They show the discount value followed by the 折 suffix.
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    tvRMBsign.setVisibility(View.GONE);
                    moneynumtext.setText(couponEntity.getDiscount()+"折");
                    leftBg.setBackgroundResource(R.drawable.coupon_left_orange_img);
                    rigthBg.setBackgroundResource(R.drawable.coupon_right_orange_img);
                    // The cap line appears only when the cap is positive. Its amount is formatted
                    // by CommonUtils.doubleAutoConverStr.
                    if (couponEntity.getMaxDiscountAmount() > 0){
                        leftConditionText.setText("最高抵扣"+CommonUtils.doubleAutoConverStr(couponEntity.getMaxDiscountAmount())+"元");
                        leftConditionText.setVisibility(View.VISIBLE);
                    }else {
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                }else if (couponEntity.getCouponType() == 3){   //余额
                    if (couponEntity.getAmount().length() < 7){
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    }else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    leftBg.setBackgroundResource(R.drawable.coupon_left_darkgreen_img);
                    rigthBg.setBackgroundResource(R.drawable.coupon_right_darkgreen_img);
                    leftConditionText.setText("当前可用余额");
                    leftConditionText.setVisibility(View.VISIBLE);
                }else {
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                }
                // Only usable coupons can look chosen. The matching one gets the selected icon at
                // full opacity, and every other usable row is dimmed to 0.7.
                if (couponEntity.getCouponId() == selectCouponId){  //是选中的优惠券
                    imgSelect.setImageResource(R.mipmap.coupon_selected_img);
                    totalBg.setAlpha(1.0f);     //透明度
                }else {
                    imgSelect.setImageResource(R.mipmap.coupon_noselect_img);
                    totalBg.setAlpha(0.7f);     //透明度
                }
                imgSelect.setVisibility(View.VISIBLE);
            }else { //优惠券不可用
                imgSelect.setVisibility(View.GONE);
                // Unusable coupons share one gray card whatever their type. The type branches
                // below only fill in the amount and condition text.
                leftBg.setBackgroundResource(R.drawable.coupon_left_gray_img);
                rigthBg.setBackgroundResource(R.drawable.coupon_right_gray_img);
                if (couponEntity.getCouponType() == 1){    //满减
                    if (couponEntity.getAmount().length() < 7){
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    }else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    if (couponEntity.getLowAmount() > 0){   //有门槛
                        leftConditionText.setText("满"+couponEntity.getLowAmount()+"元可用");
                        leftConditionText.setVisibility(View.VISIBLE);
                    }else {
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                }else if (couponEntity.getCouponType() == 2){  //折扣
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    tvRMBsign.setVisibility(View.GONE);
                    moneynumtext.setText(couponEntity.getDiscount()+"折");
                    if (couponEntity.getMaxDiscountAmount() > 0){
                        leftConditionText.setText("最高抵扣"+CommonUtils.doubleAutoConverStr(couponEntity.getMaxDiscountAmount())+"元");
                        leftConditionText.setVisibility(View.VISIBLE);
                    }else {
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                }else if (couponEntity.getCouponType() == 3){   //余额
                    if (couponEntity.getAmount().length() < 7){
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    }else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    leftConditionText.setText("当前可用余额");
                    leftConditionText.setVisibility(View.VISIBLE);
                }else {
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                }
                imgusestate.setImageResource(R.mipmap.coupon_disable_img);
                imgusestate.setVisibility(View.VISIBLE);
                // Unusable rows stay dimmed even when their id equals selectCouponId.
                totalBg.setAlpha(0.7f);     //透明度
            }
            nametext.setText(couponEntity.getName());

            // The condition line's top margin is changed in place. The cast requires
            // conditiontext's parent in the layout to be a LinearLayout, or it throws
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) conditiontext.getLayoutParams();
            if (couponEntity.getCouponType() == 3){   //余额
                overtimetext.setText("");
                overtimetext.setVisibility(View.GONE);
                params.topMargin = CommonUtils.dp2px(mContext,20); //dp
            }else {
                overtimetext.setText(couponEntity.getValidStartDate()+"至"+couponEntity.getValidDate());
                overtimetext.setVisibility(View.VISIBLE);
                params.topMargin = CommonUtils.dp2px(mContext,5); //dp
            }
            conditiontext.setLayoutParams(params);

            // A null or empty city means nationwide and a null or empty model means any model. For
            // example, city "A" with no model gives "限A使用、不限车型".
            String cityStr = TextUtils.isEmpty(couponEntity.getCity()) ? "全国通用" : "限"+couponEntity.getCity()+"使用";
            String modelStr = TextUtils.isEmpty(couponEntity.getCarModel()) ? "、不限车型" : "、限"+couponEntity.getCarModel();
            conditiontext.setText(cityStr+modelStr);
        }
    }
}
