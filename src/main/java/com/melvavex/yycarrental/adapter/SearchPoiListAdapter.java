/*
 * Lists place search results, each row showing a name and address with an icon chosen by flag.
 * setPositionEntities swaps in the caller's list and flag together and redraws. Until a list is
 * set, the adapter reports zero rows.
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
import com.melvavex.yycarrental.entity.SearchListEntity;

import java.util.List;

public class SearchPoiListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, not copied, so clearData also empties the list the caller passed in.
     */
    private List<SearchListEntity> searchListEntities = null;
    /**
     * A value of 1 selects the clock icon for every row, and any other value selects the location
     * icon. It applies to the whole list, not to single items.
     */
    private int flag = 0;

    public SearchPoiListAdapter(Context context) {
        mContext = context;
    }

    public void setPositionEntities(List<SearchListEntity> list,int flag) {
        searchListEntities = list;
        this.flag = flag;
        notifyDataSetChanged();
    }

    /**
     * Clears the list in place and redraws. flag and the list reference are kept, so items later
     * added to that same list appear on the next redraw.
     */
    public void clearData() {
        if (searchListEntities != null) {
            searchListEntities.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchListEntities == null ? 0 : searchListEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return searchListEntities == null ? null : searchListEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_searchpoi_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reads the list directly rather than through getItem. The list view asks only for
        // positions below getCount, which is zero while the list is null, so the list is set
        // whenever this runs.
        holder.bindData(searchListEntities.get(i));
        return view;
    }

    class ViewHolder {
        private ImageView searchImg;
        private TextView poiName;
        private TextView poiAddress;

        ViewHolder(View itemView) {
            searchImg = (ImageView) itemView.findViewById(R.id.adapter_searchPoi_img);
            poiName = (TextView) itemView.findViewById(R.id.adapter_searchPoi_name);
            poiAddress = (TextView) itemView.findViewById(R.id.adapter_searchPoi_address);
        }

        public void bindData(SearchListEntity entity) {
            if (flag == 1){
                searchImg.setImageResource(R.mipmap.search_time_img);
            }else {
                searchImg.setImageResource(R.mipmap.search_location_img);
            }
            poiName.setText(entity.getPoiname());
            poiAddress.setText(entity.getAddress());
        }
    }
}
