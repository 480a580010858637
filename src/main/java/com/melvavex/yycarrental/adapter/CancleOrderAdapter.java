package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.DictListEntity;

/**
 * 取消订单原因列表：one row per reason, its name with a check mark (adapter_cancleOrder_checkView)
 * that starts hidden. Act_CancleOrder shows and hides the check marks as reasons are picked.
 */
public class CancleOrderAdapter extends BaseListAdapter<DictListEntity.Data.DictEntity> {

    public CancleOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_cancle_order, null);
        }
        ((TextView) convertView.findViewById(R.id.adapter_cancleOrder_name)).setText(getItem(position).getName());
        return convertView;
    }
}
