/*
 * Shows each activity-center entry as a single image row, reusing inflated rows through a holder
 * kept in the view's tag. getView inflates the layout only when the list passes no recycled view,
 * then binds the item at that position. The holder loads the entry's small picture URL through
 * xUtils, with the same placeholder shown while loading and on failure. When the URL is empty, it
 * sets that placeholder directly.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.ActivityCenterListEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 活动中心列表 适配器
 */

public class ActivityCenterListAdapter extends BaseListAdapter<ActivityCenterListEntity.Data.ActivityCenterEntity>{

    public ActivityCenterListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view already carries its holder in its tag, so inflation and the findViewById
        // lookups run only for new rows.
        if(view==null){
            view = mInflater.inflate(R.layout.adapter_activity_center,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // getItem returns null for a position outside the list, and bindData reads the entity
        // without checking it.
        holder.bindData(getItem(position));
        return view;
    }

    class ViewHolder {

        /** 活动图标**/
        private ImageView activityimg;

        public ViewHolder(View view) {
            activityimg = view.findViewById(R.id.adapter_activityCenter_img);
        }

        public void bindData(ActivityCenterListEntity.Data.ActivityCenterEntity entity){
            // The loading and failure drawables are the same placeholder, so a URL that fails to
            // load looks the same as an entry with no URL.
            ImageOptions imageOptions=new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.activitycenter_default_img)
                    .setFailureDrawableId(R.mipmap.activitycenter_default_img)
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .build();
            //活动图标展为网络图片
            if(!TextUtils.isEmpty(entity.getSmallPicUrl())){
                x.image().bind(activityimg, CommonUtils.picUrlConversion(entity.getSmallPicUrl()), imageOptions);
            } else {
                // An empty or null URL sets the placeholder explicitly, so a recycled row does not
                // keep the previous entry's picture.
                activityimg.setImageResource(R.mipmap.activitycenter_default_img);
            }
        }
    }
}
