/*
 * Lists balance changes, one row per entry, each with a type name, a signed amount and a creation
 * time. Rows are reused through a holder kept in the view's tag. The holder writes all three
 * fields on every bind, so a recycled row shows nothing from its earlier item. A change type of 1
 * is shown as an outflow, with a minus sign in black. Any other type is shown as an inflow, with a
 * plus sign in blue.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.BalanceDetailedListEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

/**
 * 余额详情适配器
 */

public class BalanceDetailListAdapter extends BaseListAdapter<BalanceDetailedListEntity.Data.BalanceDetailedEntity> {

    public BalanceDetailListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if(view==null){
            // A new row is inflated and gets a holder only when the list has no view to recycle.
            view = mInflater.inflate(R.layout.adapter_balance_detail,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        holder.bindData(getItem(position));
        return view;
    }

    class ViewHolder{
        /** 款项名 */
        private TextView name;
        /** 金额 */
        private TextView moneyNum;
        /** 创建时间 */
        private TextView createTime;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.adapter_balanceDetail_name);
            moneyNum = view.findViewById(R.id.adapter_balanceDetail_moneyNum);
            createTime = view.findViewById(R.id.adapter_balanceDetail_time);
        }

        public void bindData(BalanceDetailedListEntity.Data.BalanceDetailedEntity balanceDetailedEntity){

            // A null or empty type name shows "---" instead of staying blank, which also replaces
            // text left over from a recycled row.
            if(!TextUtils.isEmpty(balanceDetailedEntity.getBussTypeName())) {
                name.setText(balanceDetailedEntity.getBussTypeName());
            }else {
                name.setText("---");
            }
            // Only changeType 1 counts as a deduction; every other value, including 0, is shown as
            // an addition. The sign is prefixed to the formatted amount, so a type-1 change reads
            // "-" followed by the doubleConvertStr text.
            if(balanceDetailedEntity.getChangeType() == 1){
                // mContext belongs to the enclosing adapter and is reachable because ViewHolder is
                // a non-static inner class.
                moneyNum.setTextColor(ContextCompat.getColor(mContext, R.color.textblack));
                moneyNum.setText("-"+ CommonUtils.doubleConvertStr(balanceDetailedEntity.getChangeAmount()));
            }else {
                moneyNum.setTextColor(ContextCompat.getColor(mContext, R.color.textblue));
            moneyNum.setText("+"+CommonUtils.doubleConvertStr(balanceDetailedEntity.getChangeAmount()));
            }
            // The creation time is shown exactly as the entity holds it, with no formatting.
            createTime.setText(balanceDetailedEntity.getCreateTime());
        }
    }
}
