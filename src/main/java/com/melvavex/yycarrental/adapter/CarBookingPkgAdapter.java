/*
 * Lists rental packages for a booking and tracks one selected package along with a quantity.
 * setSelectPkgId records the chosen pkgId, resets the quantity to 1 and redraws. The row whose
 * pkgId matches then shows a highlighted background, a tick and the quantity controls. A row's
 * plus and minus buttons move the shared quantity between 1 and 999. When a listener is
 * registered, the package allows stacking and its no-deductible price is above zero, the buttons
 * also report a value derived from the quantity and that price. getSelectCardNum returns the
 * current quantity.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.CarBookingPkgListEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 预订订单套餐
 */

public class CarBookingPkgAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * This adapter keeps its own item list instead of extending BaseListAdapter, and it does not
     * store the context.
     */
    private ArrayList<CarBookingPkgListEntity.Data.CarBookingPkgEntity> mArrayList;

    /** 当前选中的套餐 **/
    private int selectPkgId = -1;
    /** 当前选中的套餐数量 **/
    private int selectPkgNum = 1;
    /** 套餐数量变化监听 **/
    private OnPkgNumListener onPkgNumListener=null;

    public CarBookingPkgAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mArrayList = new ArrayList<CarBookingPkgListEntity.Data.CarBookingPkgEntity>();
    }

    public void addItems(ArrayList<CarBookingPkgListEntity.Data.CarBookingPkgEntity> list){
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                mArrayList.add(list.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void clearData(){
        if(mArrayList != null){
            mArrayList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Choosing a package, even the same one again, resets the quantity to 1, so a quantity never
     * carries over to another package. With the initial id of -1, only a package whose pkgId is -1
     * would show as selected.
     */
    public void setSelectPkgId(int pkgId){
        selectPkgId = pkgId;
        selectPkgNum=1;
        notifyDataSetChanged();
    }

    /**
     * Returns the selected package's quantity; it stays 1 until a plus button is pressed.
     */
    public int getSelectCardNum(){
        return  selectPkgNum;
    }

    public void setOnPkgNumListener(OnPkgNumListener numListener){
        this.onPkgNumListener=numListener;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        if(i < getCount() && i>= 0){
            return mArrayList.get(i);
        }
        return null;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        CarBookingPkgViewHolder holder = null;
        if(view==null){
            view = mInflater.inflate(R.layout.adapter_carbooking_pkg,null);
            holder = new CarBookingPkgViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (CarBookingPkgViewHolder)view.getTag();
        }
        // The cast is needed because getItem returns Object. A null result from an out-of-range
        // position is caught by bindData's early return.
        holder.bindData((CarBookingPkgListEntity.Data.CarBookingPkgEntity) getItem(i));
        return view;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class CarBookingPkgViewHolder{

        /** 背景 */
        private LinearLayout totalBg;
        /** 套餐名和价格 */
        private TextView pkgNameAndPrice;
        /** 套餐原价 */
        private TextView pkgOriginalPrice;
        /** 限时抢购图标 */
        private ImageView pkgLimitedTimeImg;
        /** 套餐描述 */
        private TextView pkgSec;
        /** 套餐已选数量背景 */
        private LinearLayout pkgSelectedNumBg;
        /** 套餐数量- **/
        private ImageView pkgSubBtn;
        /** 套餐已选数量 */
        private TextView pkgSelctedNum;
        /** 套餐数量+ **/
        private ImageView pkgAddBtn;
        /** 套餐被选中后的小勾 */
        private ImageView pkgSelectedImg;

        CarBookingPkgViewHolder(View view){
            totalBg = view.findViewById(R.id.adapter_carBooking_totalBg);
            pkgNameAndPrice = view.findViewById(R.id.adapter_carBooking_pkgNameAndPrice);
            pkgOriginalPrice = view.findViewById(R.id.adapter_carBooking_pkgOriginalPrice);
            pkgLimitedTimeImg = view.findViewById(R.id.adapter_carBooking_pkgLimitedTimeImg);
            pkgSec = view.findViewById(R.id.adapter_carBooking_pkgSec);
            pkgSelectedNumBg = view.findViewById(R.id.adapter_carBooking_pkgSelectedNumBg);
            pkgSubBtn = view.findViewById(R.id.adapter_carBooking_pkgSubBtn);
            pkgSelctedNum = view.findViewById(R.id.adapter_carBooking_pkgSelctedNum);
            pkgAddBtn = view.findViewById(R.id.adapter_carBooking_pkgAddBtn);
            pkgSelectedImg = view.findViewById(R.id.adapter_carBooking_pkgSelectedImg);
        }

        public void bindData(final CarBookingPkgListEntity.Data.CarBookingPkgEntity carBookingPkgEntity){
            if(carBookingPkgEntity == null){
                // A null entity leaves the recycled row showing whatever it showed before.
                return;
            }

            // Name and price share one text: the package name, a space, the amount as formatted by
            // doubleAutoConverStr, then 元.
            pkgNameAndPrice.setText(carBookingPkgEntity.getPkgName()+" "+ CommonUtils.doubleAutoConverStr(carBookingPkgEntity.getAmount())+"元");
            pkgOriginalPrice.setText("原价"+CommonUtils.doubleAutoConverStr(carBookingPkgEntity.getOriginalPrice())+"元");
            //原价加删除线
            pkgOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // setFlags replaces the paint's whole flag set, so anti-aliasing has to be switched
            // back on after the strike-through is applied.
            pkgOriginalPrice.getPaint().setAntiAlias(true);
            //显示限时抢购图标
            if(carBookingPkgEntity.getTimeLimit() == 1){
                // The badge is shown only when timeLimit is exactly 1.
                pkgLimitedTimeImg.setVisibility(View.VISIBLE);
            }else {
                pkgLimitedTimeImg.setVisibility(View.GONE);
            }
            //套餐描述
            pkgSec.setText(TextUtils.isEmpty(carBookingPkgEntity.getDetail()) ? "---" : carBookingPkgEntity.getDetail());

            if(carBookingPkgEntity.getPkgId() == selectPkgId) {
                totalBg.setBackgroundResource(R.drawable.carbooking_pkg_selected_shape);
                pkgSelectedImg.setVisibility(View.VISIBLE);
                pkgSelctedNum.setText(String.valueOf(selectPkgNum));
                pkgSelectedNumBg.setVisibility(View.VISIBLE);
            }else {
                // For unselected rows the count text is reset to "1", so a recycled row does not
                // show the selected package's quantity.
                totalBg.setBackgroundResource(R.drawable.carbooking_pkg_noselect_shape);
                pkgSelctedNum.setText("1");
                pkgSelectedImg.setVisibility(View.GONE);
                pkgSelectedNumBg.setVisibility(View.GONE);
            }

            // The listeners are attached again on every bind, so a recycled row's buttons act on
            // the entity now bound to it. Every row changes the single shared selectPkgNum.
            pkgAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is capped at 999: a press at 999 changes nothing and does not
                    // call the listener.
                    if(selectPkgNum<999){
                        selectPkgNum++;
                        // Only this row's text is updated; notifyDataSetChanged is not called
                        // here.
                        pkgSelctedNum.setText(String.valueOf(selectPkgNum));
                        // Calls the listener only when one is registered, the package's stacking
                        // flag is 1 and its no-deductible price is positive. It passes the text
                        // form of CommonUtils.mul applied to the new quantity and that price.
                        if(onPkgNumListener!=null&&carBookingPkgEntity.getNoDeductiblesSuperpose()==1&&carBookingPkgEntity.getNoDeductiblesPrice()>0){
                            //如果免除金可叠加则返回
                            String noDeductiblesMoneyNum= CommonUtils.doubleAutoConverStr(CommonUtils.mul(selectPkgNum,carBookingPkgEntity.getNoDeductiblesPrice()));
                            onPkgNumListener.onPkgNum(noDeductiblesMoneyNum);
                        }
                    }
                }
            });

            pkgSubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is floored at 1: pressing minus at 1 changes nothing and does
                    // not call the listener.
                    if(selectPkgNum>1){
                        selectPkgNum--;
                        pkgSelctedNum.setText(String.valueOf(selectPkgNum));
                        // Same condition as the plus button, reporting the value for the lowered
                        // quantity.
                        if(onPkgNumListener!=null&&carBookingPkgEntity.getNoDeductiblesSuperpose()==1&&carBookingPkgEntity.getNoDeductiblesPrice()>0){
                            //如果免除金可叠加则返回
                            String noDeductiblesMoneyNum=CommonUtils.doubleAutoConverStr(CommonUtils.mul(selectPkgNum,carBookingPkgEntity.getNoDeductiblesPrice()));
                            onPkgNumListener.onPkgNum(noDeductiblesMoneyNum);
                        }
                    }
                }
            });
        }
    }

    /** 套餐数量发生变化接口*/
    public interface OnPkgNumListener{
        //返回免除金数量
        void onPkgNum(String noDeductiblesMoneyNum);
    }
}
