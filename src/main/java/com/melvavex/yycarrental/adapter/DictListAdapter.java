/*
 * Shows dictionary entries as a single-choice list. Each row shows the entry name, a check image
 * when the entry's code equals selectedCode, and a top or bottom divider only on the first or last
 * row. Callers fill the list with addItems, which also sets the selection, and can move the check
 * later with setSelectedCode. Both methods call notifyDataSetChanged, so the visible rows rebind.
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
import com.melvavex.yycarrental.entity.DictListEntity;

import java.util.ArrayList;

public class DictListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<DictListEntity.Data.DictEntity> mArrayList;
    /**
     * Compared with each entry's code in bindData; the empty default checks no row unless an
     * entry's code is itself empty.
     */
    private String selectedCode = "";

    public DictListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mArrayList = new ArrayList<DictListEntity.Data.DictEntity>();
    }

    /**
     * Appends to the entries already held instead of replacing them, so call clearData first to
     * show a new set. A null array still updates selectedCode but does not refresh the list.
     */
    public void addItems(DictListEntity.Data.DictEntity[] entitys, String selectedCode) {
        this.selectedCode = selectedCode;
        if (entitys != null) {
            for (int i = 0; i < entitys.length; i++) {
                mArrayList.add(entitys[i]);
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

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null rather than throwing.
        if (position < getCount() && position >= 0) {
            return mArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, then its holder is stored as the view tag so that
            // recycled views skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.adapter_list_single_selected, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DictListEntity.Data.DictEntity entity = (DictListEntity.Data.DictEntity)getItem(position);
        holder.bindData(entity, position);

        return convertView;
    }

    class ViewHolder {

        private View topLine;
        private TextView content;
        private ImageView imageView;
        private View bottomLine;

        ViewHolder(View convertView) {
            topLine = convertView.findViewById(R.id.adapter_listSingleSelected_topLine);
            content = (TextView)convertView.findViewById(R.id.adapter_listSingleSelected_content);
            imageView = (ImageView)convertView.findViewById(R.id.adapter_listSingleSelected_img);
            bottomLine = convertView.findViewById(R.id.adapter_listSingleSelected_bottomLine);
        }

        public void bindData(DictListEntity.Data.DictEntity entity, int position) {

            // Only the first row shows the top divider and only the last row shows the bottom one;
            // with a single entry, both show.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }

            content.setText(entity.getName());

            if (entity.getCode().equals(selectedCode)) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so names line up whether or
                // not a row is checked.
                imageView.setVisibility(View.INVISIBLE);
            }

            if (position == getCount() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }
}
