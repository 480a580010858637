/*
 * Renders coupon rows, where getView reuses a cached ViewHolder and binds the item from getItem.
 * bindData picks the background, amount text and condition line from the coupon type (1, 2 or 3)
 * and from the adapter's state value. State 0 draws unused coupons in colours set per type, and
 * state 1 draws them in gray with an overlay for expired or used. Name, validity range and city
 * and car model limits are set for every state.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.CouponListEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

public class CouponListAdapter extends BaseListAdapter<CouponListEntity.Data.CouponEntity> {


    public CouponListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponListAdapter.ViewHolder couponListViewHolder;
        if (convertView == null) {
            // The holder is kept in the view's tag so recycled rows skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.adapter_coupon_list, null);
            couponListViewHolder = new CouponListAdapter.ViewHolder(convertView);
            convertView.setTag(couponListViewHolder);
        } else {
            couponListViewHolder = (CouponListAdapter.ViewHolder) convertView.getTag();
        }
        couponListViewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {

        FrameLayout totalBg;
        FrameLayout leftBg;
        LinearLayout rigthBg;
        TextView tvRMBsign;
        TextView moneynumtext;
        TextView leftConditionText;
        TextView nametext;
        TextView overtimetext;
        TextView conditiontext;
        ImageView imgusestate;
        ImageView imgSelect;


        ViewHolder(View v) {

            totalBg = (FrameLayout) v.findViewById(R.id.adapter_couponList_totalBg);
            leftBg = (FrameLayout) v.findViewById(R.id.adapter_couponList_leftBg);
            rigthBg = (LinearLayout) v.findViewById(R.id.adapter_couponList_rightBg);
            tvRMBsign = (TextView) v.findViewById(R.id.adapter_couponList_RMBsign);
            moneynumtext = (TextView) v.findViewById(R.id.adapter_couponList_moneyNum);
            leftConditionText = (TextView) v.findViewById(R.id.adapter_couponList_leftConditionText);
            nametext = (TextView) v.findViewById(R.id.adapter_couponList_name);
            overtimetext = (TextView) v.findViewById(R.id.adapter_couponList_validDate);
            conditiontext = (TextView) v.findViewById(R.id.adapter_couponList_conditionText);
            imgusestate = (ImageView) v.findViewById(R.id.adapter_couponList_stateImg);
            imgSelect = (ImageView) v.findViewById(R.id.adapter_couponList_selectedImg);
        }

        public void bindData(CouponListEntity.Data.CouponEntity couponEntity) {

            // Row views are recycled, so alpha and the selection mark are reset on every bind;
            // nothing in this class turns them back on.
            totalBg.setAlpha(1.0f);
            imgSelect.setVisibility(View.GONE);

            //未使用
            if (state == 0) {
                // Unused coupons never show the expired or used overlay.
                imgusestate.setVisibility(View.GONE);
                if (couponEntity.getCouponType() == 1) {        //现金券
                    // Long amounts get a smaller font: "100000" (6 chars) stays at 28sp, while
                    // "1000.00" (7 chars) drops to 24sp.
                    if (couponEntity.getAmount().length() < 7) {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    } else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    // A positive minimum spend picks blue and shows the spend condition; zero or
                    // less picks light green and hides the condition line.
                    if (couponEntity.getLowAmount() > 0) {
                        leftBg.setBackgroundResource(R.drawable.coupon_left_blue_img);
                        rigthBg.setBackgroundResource(R.drawable.coupon_right_blue_img);
                        leftConditionText.setText("满" + couponEntity.getLowAmount() + "元可用");
                        leftConditionText.setVisibility(View.VISIBLE);
                    } else {
                        leftBg.setBackgroundResource(R.drawable.coupon_left_lightgreen_img);
                        rigthBg.setBackgroundResource(R.drawable.coupon_right_lightgreen_img);
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                } else if (couponEntity.getCouponType() == 2) { //折扣券
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    tvRMBsign.setVisibility(View.GONE);
                    // The discount value is shown with the "折" suffix and no currency sign.
                    moneynumtext.setText(couponEntity.getDiscount() + "折");
                    leftBg.setBackgroundResource(R.drawable.coupon_left_orange_img);
                    rigthBg.setBackgroundResource(R.drawable.coupon_right_orange_img);
                    // The maximum deduction line appears only when that amount is positive.
                    if (couponEntity.getMaxDiscountAmount() > 0) {
                        leftConditionText.setText("最高抵扣" + CommonUtils.doubleAutoConverStr(couponEntity.getMaxDiscountAmount()) + "元");
                        leftConditionText.setVisibility(View.VISIBLE);
                    } else {
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                } else if (couponEntity.getCouponType() == 3) { //有价券
                    if (couponEntity.getAmount().length() < 7) {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    } else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    leftBg.setBackgroundResource(R.drawable.coupon_left_darkgreen_img);
                    rigthBg.setBackgroundResource(R.drawable.coupon_right_darkgreen_img);
                    // Value coupons always show the available-balance label instead of a spend
                    // condition.
                    leftConditionText.setText("当前可用余额");
                    leftConditionText.setVisibility(View.VISIBLE);
                } else {
                    // For any other type only the font size is reset, and the remaining views keep
                    // what was last bound to them.
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                }
            } else if (state == 1) {            //已失效
                // Invalid coupons use gray for every type, so the type only decides the amount and
                // condition text.
                leftBg.setBackgroundResource(R.drawable.coupon_left_gray_img);
                rigthBg.setBackgroundResource(R.drawable.coupon_right_gray_img);
                if (couponEntity.getCouponType() == 1) {
                    if (couponEntity.getAmount().length() < 7) {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    } else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    if (couponEntity.getLowAmount() > 0) {
                        leftConditionText.setText("满" + couponEntity.getLowAmount() + "元可用");
                        leftConditionText.setVisibility(View.VISIBLE);
                    } else {
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                } else if (couponEntity.getCouponType() == 2) {
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    tvRMBsign.setVisibility(View.GONE);
                    moneynumtext.setText(couponEntity.getDiscount() + "折");
                    if (couponEntity.getMaxDiscountAmount() > 0) {
                        leftConditionText.setText("最高抵扣" + CommonUtils.doubleAutoConverStr(couponEntity.getMaxDiscountAmount()) + "元");
                        leftConditionText.setVisibility(View.VISIBLE);
                    } else {
                        leftConditionText.setText("");
                        leftConditionText.setVisibility(View.GONE);
                    }
                } else if (couponEntity.getCouponType() == 3) {
                    if (couponEntity.getAmount().length() < 7) {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    } else {
                        moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    tvRMBsign.setVisibility(View.VISIBLE);
                    moneynumtext.setText(couponEntity.getAmount());
                    // Value coupons show no condition line once invalid.
                    leftConditionText.setText("");
                    leftConditionText.setVisibility(View.GONE);
                } else {
                    moneynumtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                }
                // Status codes other than 701 and 702 hide the overlay.
                if (couponEntity.getValidStatus() == 702) { //过期状态
                    imgusestate.setImageResource(R.mipmap.coupon_overtime_img);
                    imgusestate.setVisibility(View.VISIBLE);
                } else if (couponEntity.getValidStatus() == 701) {  //已使用状态
                    imgusestate.setImageResource(R.mipmap.coupon_used_img);
                    imgusestate.setVisibility(View.VISIBLE);
                } else {
                    imgusestate.setVisibility(View.GONE);
                }
            }
            // Runs for every state, including states other than 0 and 1, which skip the
            // type-specific styling.
            nametext.setText(couponEntity.getName());
            overtimetext.setText(couponEntity.getValidStartDate() + "至" + couponEntity.getValidDate());
            // An empty city gives the nationwide text, and the model part always starts with the
            // "、" separator; with no city and model "SUV" the line reads "全国通用、限SUV".
            String cityStr = TextUtils.isEmpty(couponEntity.getCity()) ? "全国通用" : "限" + couponEntity.getCity() + "使用";
            String modelStr = TextUtils.isEmpty(couponEntity.getCarModel()) ? "、不限车型" : ("、限" + couponEntity.getCarModel());
            conditiontext.setText(cityStr + modelStr);
        }
    }

}
