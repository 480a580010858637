/*
 * Shows a user's invoice requests as list rows, building on BaseListAdapter, which supplies the
 * inflater, context and typed getItem used here. getView reuses row views through a ViewHolder
 * kept in the view tag. bindData maps each entity's fields and numeric status onto the row's text
 * views.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.InvoiceHistoryListEntity;

public class InvoiceHistoryListAdapter extends BaseListAdapter<InvoiceHistoryListEntity.Data.InvoiceHistoryEntity> {

    public InvoiceHistoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_invoice_history_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bindData takes the invoice entity directly, so getItem here yields that type without a
        // cast.
        holder.bindData(getItem(position));

        return convertView;
    }

    class ViewHolder {
        private TextView applyTime;     //申请时间
        private TextView statusText;    //状态
        private TextView invoiceHeader; //发票抬头
        private TextView invoiceFee;    //费用
        private TextView invoicceAddr;  //收件地址


        public ViewHolder(View convertView) {
            applyTime = (TextView) convertView.findViewById(R.id.adapter_invoiceHistory_timeText);
            statusText = (TextView) convertView.findViewById(R.id.adapter_invoiceHistory_stateText);
            invoiceHeader = (TextView) convertView.findViewById(R.id.adapter_invoiceHistory_name);
            invoiceFee = (TextView) convertView.findViewById(R.id.adapter_invoiceHistory_feeNum);
            invoicceAddr = (TextView) convertView.findViewById(R.id.adapter_invoiceHistory_address);
        }

        public void bindData(InvoiceHistoryListEntity.Data.InvoiceHistoryEntity entity) {

            applyTime.setText(entity.getRequestTime());
            // Status codes map to labels: 0 is in progress, 1 is invoiced and 2 is cancelled,
            // shown in red; any other value shows "---". Every branch sets the colour too, so a
            // recycled row never keeps an earlier row's red.
            switch (entity.getStatus()) {
                case 0:
                    statusText.setText("处理中");
                    statusText.setTextColor(ContextCompat.getColor(mContext, R.color.textgray));
                    break;
                case 1:
                    statusText.setText("已开票");
                    statusText.setTextColor(ContextCompat.getColor(mContext, R.color.textgray));
                    break;
                case 2:
                    statusText.setText("已取消");
                    statusText.setTextColor(ContextCompat.getColor(mContext, R.color.textred));
                    break;
                default:
                    statusText.setText("---");
                    statusText.setTextColor(ContextCompat.getColor(mContext, R.color.textgray));
                    break;
            }
            invoiceHeader.setText(entity.getInvoHeader());
            // The amount is followed by the yuan unit; for example, 120 shows as "120元".
            invoiceFee.setText(entity.getAmount() + "元");
            invoicceAddr.setText(entity.getReciAddr());
        }
    }
}
