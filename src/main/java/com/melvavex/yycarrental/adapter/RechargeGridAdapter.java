/*
 * Shows recharge packages in a grid using BaseListAdapter and highlights the package whose confId
 * equals the inherited state value. Each cell gets a selected or unselected background with
 * matching text colors, then the total credit and the sale price. Changing state and redrawing
 * therefore moves the highlight.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.RechargeConfigListEntity;

public class RechargeGridAdapter extends BaseListAdapter<RechargeConfigListEntity.Data.RechargeConfigEntity> {

    public RechargeGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_recharge_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    /**
     *  state: confId
     * */
    class ViewHolder {
        RelativeLayout totalBg;
        TextView totalMoneyNum;
        TextView payMoneyNum;

        ViewHolder(View itemView) {
            totalBg = (RelativeLayout) itemView.findViewById(R.id.adapter_recharge_bg);
            totalMoneyNum = (TextView) itemView.findViewById(R.id.adapter_recharge_totalMoneyNum);
            payMoneyNum = (TextView) itemView.findViewById(R.id.adapter_recharge_payMoneyNum);
        }

        public void bindData(RechargeConfigListEntity.Data.RechargeConfigEntity entity) {
            // A match gets the filled background with white text, and every other package gets the
            // outline background with blue text. Both branches set all three views, so reused
            // cells never keep the wrong look.
            if (state == entity.getConfId()) {
                totalBg.setBackgroundResource(R.drawable.recharge_selected_shape);
                totalMoneyNum.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                payMoneyNum.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                totalBg.setBackgroundResource(R.drawable.recharge_noselect_shape);
                totalMoneyNum.setTextColor(ContextCompat.getColor(mContext, R.color.textblue));
                payMoneyNum.setTextColor(ContextCompat.getColor(mContext, R.color.textblue));
            }
            // Both amounts are appended as they are with the yuan suffix, and the price line adds
            // the sale-price prefix. For example, total 100 and pay 95 give "100元" and "售价95元".
            totalMoneyNum.setText(entity.getTotalAmount() + "元");
            payMoneyNum.setText("售价" + entity.getPayAmount() + "元");
        }
    }
}
