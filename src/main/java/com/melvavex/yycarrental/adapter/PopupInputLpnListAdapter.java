/*
 * Fills a popup list of licence plate prefixes, one row per dictionary entry, each showing the
 * entry's code. The list is kept by reference as passed in, so the caller's later changes to it
 * appear after notifyDataSetChanged. A null list counts as empty.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.DictListEntity;

import java.util.List;

public class PopupInputLpnListAdapter extends BaseAdapter {
    private Context mContext;
    private List<DictListEntity.Data.DictEntity> dictEntityList;

    public PopupInputLpnListAdapter(Context context, List<DictListEntity.Data.DictEntity> list) {
        mContext = context;
        dictEntityList = list;
    }

    @Override
    public int getCount() {
        return dictEntityList == null ? 0 : dictEntityList.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this does no range check; only a null list is guarded.
        return dictEntityList == null ? null : dictEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // With a null parent, the layout_* attributes on the row's root are not resolved
            // against the list at inflation.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_popup_input_lpn, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bindData((DictListEntity.Data.DictEntity) getItem(i));
        return view;
    }

    class ViewHolder {
        TextView prefixText;

        ViewHolder(View view) {
            prefixText = (TextView) view.findViewById(R.id.adapter_popup_inputLpn_prefixText);
        }

        public void bindData(DictListEntity.Data.DictEntity dictEntity) {
            // Only the code is shown; the entity's other fields are not used here.
            prefixText.setText(dictEntity.getCode());
        }
    }
}
