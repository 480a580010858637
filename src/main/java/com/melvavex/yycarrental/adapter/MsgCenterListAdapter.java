/*
 * Fills message-centre rows with a title, content, a creation time and an unread marker. getView
 * reuses rows through a ViewHolder stored in the view tag. bindData shortens the time to its clock
 * part for messages that CommonUtils.isToday accepts; otherwise it shows the stored string
 * unchanged.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.customview.CornerImageView;
import com.melvavex.yycarrental.entity.MsgListEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
* 消息中心列表 Adapter
* */

public class MsgCenterListAdapter extends BaseListAdapter<MsgListEntity.Data.MsgEntity>{

    public MsgCenterListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_msgcenter, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        holder.bindData(getItem(i));
        return view;
    }

    class ViewHolder {
        private TextView msgTitle;
        private TextView msgContent;
        private TextView msgCreateTime;
        private CornerImageView isReadImg;

        ViewHolder(View view) {
            msgTitle = (TextView) view.findViewById(R.id.adapter_msgCenter_title);
            msgContent = (TextView) view.findViewById(R.id.adapter_msgCenter_content);
            msgCreateTime = (TextView) view.findViewById(R.id.adapter_msgCenter_time);
            isReadImg = (CornerImageView) view.findViewById(R.id.adapter_msgCenter_isreadImg);
        }

        void bindData(MsgListEntity.Data.MsgEntity msgEntity) {
            msgTitle.setText(msgEntity.getTitle());
            msgContent.setText(msgEntity.getContent());

            //如果是当天的消息，只显示时间，如果不在当天，显示完整日期时间
            if (CommonUtils.isToday(msgEntity.getTime())) {
                //格式化时间数据
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                // The time string must match "yyyy-MM-dd HH:mm:ss"; for example, a value ending in
                // "09:30:15" is shown as just "09:30:15".
                Date date;
                try {
                    date = sdf.parse(msgEntity.getTime());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                    msgCreateTime.setText(sdf2.format(date));
                } catch (ParseException e) {
                    // If the string does not parse, the raw value is shown, so the row is not left
                    // blank or holding a recycled time.
                    e.printStackTrace();
                    msgCreateTime.setText(msgEntity.getTime());
                }
            } else {
                msgCreateTime.setText(msgEntity.getTime());
            }

            // The marker shows only for unread messages; both branches set the visibility, so
            // recycled rows are reset.
            if (msgEntity.getIsRead()) {
                isReadImg.setVisibility(View.GONE);
            } else {
                isReadImg.setVisibility(View.VISIBLE);
            }

        }
    }
}
