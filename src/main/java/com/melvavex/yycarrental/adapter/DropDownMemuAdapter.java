/*
 * Backs a drop-down menu of plain strings in which one position is highlighted. setCheckItem
 * records the chosen position and refreshes the list. fillValue then gives that row blue text with
 * a check drawable on the right, and gives every other row black text with no drawable.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;

import java.util.List;

public class DropDownMemuAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    /**
     * Position 0 is highlighted until setCheckItem changes it; -1 turns the highlighting off.
     */
    private int checkItemPosition = 0;

    public DropDownMemuAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setCheckItem(int posintion) {
        this.checkItemPosition = posintion;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_dropdown_memu, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        fillValue(i, viewHolder);
        return view;
    }

    private void fillValue(int position, ViewHolder viewHolder) {
        viewHolder.mText.setText(list.get(position));
        // With -1 only the text is set, so the colour and drawable stay as the recycled view last
        // had them.
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                viewHolder.mText.setTextColor(ContextCompat.getColor(context, R.color.textblue));
                Drawable d = ContextCompat.getDrawable(context, R.mipmap.dropdown_memu_selected_img);
                // The drawable goes in the right-hand slot (the order is left, top, right, bottom)
                // and is sized to its intrinsic bounds.
                viewHolder.mText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else {
                viewHolder.mText.setTextColor(ContextCompat.getColor(context, R.color.textblack));
                viewHolder.mText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    static class ViewHolder {
        TextView mText;

        ViewHolder(View view) {
            mText = (TextView) view.findViewById(R.id.adapter_dropDownMemu_textView);
        }
    }
}
