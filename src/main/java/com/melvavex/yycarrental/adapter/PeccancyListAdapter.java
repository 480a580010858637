/*
 * Lists traffic violations using BaseListAdapter, which supplies the items, the inflater, the
 * context and the state value read in bindData. Each row shows the date, points deducted, fine and
 * description, and maps the dispose status code to a label. When state is 0 it also shows a notice
 * panel whose text depends on the late fee and on whether renting is still allowed.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.PeccancyListEntity;

public class PeccancyListAdapter extends BaseListAdapter<PeccancyListEntity.Data.PeccancyEntity> {

    public PeccancyListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_peccancy_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem comes from BaseListAdapter and already returns the typed entity, so no cast is
        // needed here.
        holder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        private TextView timeText;
        private TextView stateText;
        private TextView driverPoint;
        private TextView fineFee;
        private TextView violDesc;
        private LinearLayout disposeBg;
        private TextView stateDesc;

        public ViewHolder(View convertView) {
            timeText = (TextView) convertView.findViewById(R.id.adapter_peccancy_timeText);
            stateText = (TextView) convertView.findViewById(R.id.adapter_peccancy_stateText);
            driverPoint = (TextView) convertView.findViewById(R.id.adapter_peccancy_driverPoint);
            fineFee = (TextView) convertView.findViewById(R.id.adapter_peccancy_fineFee);
            violDesc = (TextView) convertView.findViewById(R.id.adapter_peccancy_violDesc);
            disposeBg = (LinearLayout) convertView.findViewById(R.id.adapter_peccancy_disposeBg);
            stateDesc = (TextView) convertView.findViewById(R.id.adapter_peccancy_stateDesc);
        }

        public void bindData(PeccancyListEntity.Data.PeccancyEntity peccancyEntity) {
            timeText.setText(peccancyEntity.getViolDate());
            driverPoint.setText(String.valueOf(peccancyEntity.getDecDriverPoint()));
            fineFee.setText(peccancyEntity.getFineFee());
            violDesc.setText(peccancyEntity.getViolDesc());
            // Status codes 0, 1 and 2 map to pending, in progress and done. Any other code shows
            // dashes.
            switch (peccancyEntity.getDisposeStatus()) {
                case 0: //未处理
                    stateText.setText("待处理");
                    break;
                case 1: //处理中
                    stateText.setText("处理中");
                    break;
                case 2: //已处理
                    stateText.setText("已处理");
                    break;
                default:
                    stateText.setText("---");
                    break;
            }

            // state is inherited and is not stored per item, so it switches the notice panel for
            // every row at once: 0 shows it and 1 hides it.
            if (state == 0) {
                // A positive late fee takes precedence over the rental-permission check and shows
                // the fee warning.
                if (peccancyEntity.getBreakFee() > 0) {
                    stateDesc.setText("已产生违章违约金，请尽快处理");
                }else {
                    // While renting is still allowed, the notice names the deadline from
                    // getStopRentTime, colored by hintToColorExplain. Otherwise it says rental is
                    // suspended.
                    if (peccancyEntity.getCanRent()){
                        SpannableStringBuilder builder = hintToColorExplain("请于", peccancyEntity.getStopRentTime(), "之前处理");
                        stateDesc.setText(builder);
                    }else {
                        stateDesc.setText("已暂停您的租车服务，请尽快处理");
                    }
                }
                disposeBg.setVisibility(View.VISIBLE);
            } else if (state == 1) {
                stateDesc.setText("---");
                disposeBg.setVisibility(View.GONE);
            }
        }

        /**
         * Joins the three parts and colors only the middle one. With "请于" (2 characters) and a
         * 16-character time, characters 2 to 18 turn blue. SPAN_EXCLUSIVE_INCLUSIVE means text
         * later inserted at the span's end takes the color, while text inserted at its start does
         * not.
         */
        private SpannableStringBuilder hintToColorExplain(String str1,String str2,String str3){
            SpannableStringBuilder span = new SpannableStringBuilder((str1+str2+str3));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.textblue));
            span.setSpan(colorSpan2, str1.length(), str1.length() + str2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return span;
        }
    }
}
