/*
 * Shows deposit refund history rows, where getView reuses a cached ViewHolder and bindData fills
 * in the amount, the apply time and a refund-channel status line for each entry.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.DepositHistoryListEntity;

public class DepositHistoryListAdapter extends BaseListAdapter<DepositHistoryListEntity.Data.DepositHistoyEntity> {

    public DepositHistoryListAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepositHistoryListAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            // The holder is kept in the view's tag so recycled rows skip the view lookups.
            convertView = mInflater.inflate(R.layout.adapter_deposit_history, null);
            viewHolder = new DepositHistoryListAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DepositHistoryListAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {

        private TextView moneyNum;      //退款金额
        private TextView applyTime;      //申请时间
        private TextView returnStateSec;            //退款状态描述

        ViewHolder(View v) {
            moneyNum = (TextView) v.findViewById(R.id.adapter_depositHistory_moneyNum);
            applyTime = (TextView) v.findViewById(R.id.adapter_depositHistory_applyTime);
            returnStateSec = (TextView) v.findViewById(R.id.adapter_depositHistory_stateSec);
        }

        public void bindData(DepositHistoryListEntity.Data.DepositHistoyEntity depositHistoyEntity) {
            // The amount is shown as returned by the entity, with "元" appended.
            moneyNum.setText(depositHistoyEntity.getAmount() + "元");
            // The apply time is shown as given, with no formatting here.
            applyTime.setText(depositHistoyEntity.getApplyTime());
            // Only refund types 1 and 2 set the state text; other values clear it.
            switch (depositHistoyEntity.getBackPayType()) {
                case 1:     //支付宝原路退款
                    returnStateSec.setText("支付宝原路退款" + " 已到账");
                    break;
                case 2:     //微信原路退款
                    returnStateSec.setText("微信原路退款" + " 已到账");
                    break;
                default:
                    returnStateSec.setText("");
                    break;
            }
        }
    }
}
