/*
 * Lists deposit options with a radio-style mark, where a row is marked when its getDepositConfigId
 * equals selectedConfigId. Selection is kept as a config id rather than a position, so it is set
 * by addItems or setSelectPosition and checked again in bindData on every refresh.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.DepositConfigListEntity;

import java.util.ArrayList;
import java.util.List;

public class DepositConfigAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<DepositConfigListEntity.Data.DepositConfigEntity> mArrayList;

    /**
     * -1 means nothing is selected, unless some config really has id -1.
     */
    private long selectedConfigId = -1;

    public DepositConfigAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        mArrayList = new ArrayList<>();
    }

    /**
     * Appends to the current rows instead of replacing them, so clearData should come first to
     * avoid duplicates; the id is stored even when items is null, but then no refresh happens.
     */
    public void addItems(List<DepositConfigListEntity.Data.DepositConfigEntity> items ,long selectedId) {
        selectedConfigId = selectedId;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                mArrayList.add(items.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (mArrayList != null) {
            mArrayList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Despite its name, this takes a config id, not a list position.
     */
    public void setSelectPosition(long selectId) {
        selectedConfigId = selectId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null, and bindData then shows "---" placeholders.
        if (position < getCount() && position >= 0) {
            return mArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder depositConfigViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_deposit_config, null);
            depositConfigViewHolder = new ViewHolder(convertView);
            convertView.setTag(depositConfigViewHolder);
        } else {
            depositConfigViewHolder = (ViewHolder) convertView.getTag();
        }
        depositConfigViewHolder.bindData((DepositConfigListEntity.Data.DepositConfigEntity) getItem(position));
        return convertView;
    }

    class ViewHolder {

        TextView depositPrcieNum;               //押金金额
        ImageView depositSelectImg;             //选中标志
        TextView depositSec;                    //押金说明

        ViewHolder(View v){
            depositPrcieNum = (TextView) v.findViewById(R.id.adapter_despositConfig_priceNum);
            depositSelectImg = (ImageView) v.findViewById(R.id.adapter_despositConfig_selectImg);
            depositSec = (TextView) v.findViewById(R.id.adapter_despositConfig_sec);
        }

        public void bindData(DepositConfigListEntity.Data.DepositConfigEntity depositConfigEntity) {
            if (depositConfigEntity != null) {
                depositPrcieNum.setText("¥ " + depositConfigEntity.getAmount());
                depositSec.setText(depositConfigEntity.getRemark());
                // Ids are compared as longs, so only an exact match shows the selected image;
                // every other row gets the unselected one.
                if (depositConfigEntity.getDepositConfigId() == selectedConfigId) {
                    depositSelectImg.setImageResource(R.drawable.myradio_pay_selected_img);
                } else {
                    depositSelectImg.setImageResource(R.drawable.myradio_pay_noselected_img);
                }
            } else {
                depositPrcieNum.setText("---");
                depositSec.setText("---");
                depositSelectImg.setImageResource(R.drawable.myradio_pay_noselected_img);
            }
        }
    }
}
