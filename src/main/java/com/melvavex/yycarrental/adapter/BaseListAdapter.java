/*
 * Generic base for list adapters. It owns the context, a layout inflater and an ArrayList of
 * items, and answers count and item lookups, so subclasses only have to build rows in getView.
 * Items are appended through addItems overloads for lists or arrays, and each non-null append
 * calls notifyDataSetChanged. The two-argument forms also record a state value. clearData empties
 * the list and notifies in every case.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Starts at -1 and changes only through the two-argument addItems overloads; no method shown
     * here reads it.
     */
    protected int state = -1;
    protected ArrayList<T> mArrayList;
    protected Context mContext;
    protected LayoutInflater mInflater;

    public BaseListAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mArrayList = new ArrayList<T>();
    }

    public void addItems(List<T> list){
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                mArrayList.add(list.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The state is stored even when list is null, while the append and refresh happen only for a
     * non-null list.
     */
    public void addItems(List<T> list, int state){
        this.state = state;
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                mArrayList.add(list.get(i));
            }
            notifyDataSetChanged();
        }
    }
    public void addItems(T[] list){
        if(list != null){
            for (int i = 0; i < list.length; i++) {
                mArrayList.add(list[i]);
            }
            notifyDataSetChanged();
        }
    }

    public void addItems(T[] list, int state){
        this.state = state;
        if(list != null){
            for (int i = 0; i < list.length; i++) {
                mArrayList.add(list[i]);
            }
            notifyDataSetChanged();
        }
    }

    public void clearData(){
        if(mArrayList != null){
            mArrayList.clear();
        }
        // Notifies even when the list was already empty, so attached views always redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range, including negative ones, return null instead of throwing.
        if(position < getCount() && position >= 0){
            return mArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

}
