/*
 * Backs a history list of fees. Each row shows the fee name, the pay time and a negative amount
 * built from the fee and the break fee, and only the first row shows a top divider. Tapping a
 * row's detail icon posts the user id and that row's fee id to the cost-detail endpoint, and a
 * successful response opens a WaitPaymentFeeDialog. Every request from this adapter shares one
 * LoadingDialog created in the constructor.
 */
package com.melvavex.yycarrental.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.WaitPaymentFeeDetailEntity;
import com.melvavex.yycarrental.entity.WaitPaymentFeeListEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.WaitPaymentFeeDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import com.melvavex.yycarrental.network.URLConstant;

public class WaitPaymentFeeHistoryListAdapter extends BaseListAdapter<WaitPaymentFeeListEntity.Data.WaitPaymentFeeEntity> {

    /**
     * One loading dialog reused for every detail request, handed to the network callback through
     * getDialog.
     */
    private LoadingDialog loadingDialog;

    public WaitPaymentFeeHistoryListAdapter(Context context) {
        super(context);
        loadingDialog = new LoadingDialog(mContext);
    }

    /**
     * Reuses the row's holder from the view tag when convertView is recycled and inflates a fresh
     * row only when none is given.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_waitpaymentfee_history, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position is passed along so the holder can single out the first row.
        viewHolder.bindData(getItem(position), position);
        return convertView;
    }

    class ViewHolder {
        private View topLine;
        private TextView feeTypeName;
        private ImageView feeRemarkBtn;
        private TextView feeTypeFee;
        private TextView creatTime;

        ViewHolder(View view) {
            topLine = view.findViewById(R.id.adapter_waitPaymentFeeHistory_topLine);
            feeTypeName = (TextView) view.findViewById(R.id.adapter_waitPaymentFeeHistory_typeName);
            feeRemarkBtn = (ImageView) view.findViewById(R.id.adapter_waitPaymentFeeHistory_typeDetailBtn);
            feeTypeFee = (TextView) view.findViewById(R.id.adapter_waitPaymentFeeHistory_typeFee);
            creatTime = (TextView) view.findViewById(R.id.adapter_waitPaymentFeeHistory_timeText);
        }

        public void bindData(final WaitPaymentFeeListEntity.Data.WaitPaymentFeeEntity waitPaymentFeeEntity, int position) {
            // Only row 0 shows the top line. Visibility is set on both branches, because a
            // recycled row would otherwise keep its old state.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            feeTypeName.setText(waitPaymentFeeEntity.getFeeName());
            // Fee and break fee are combined through CommonUtils.add, then formatted and prefixed
            // with a minus sign.
            double add = CommonUtils.add(waitPaymentFeeEntity.getFee(), waitPaymentFeeEntity.getBreakFee());
            feeTypeFee.setText("-" + CommonUtils.doubleConvertStr(add));
            creatTime.setText(waitPaymentFeeEntity.getPayTime());
            // The listener is replaced on every bind, so a recycled row opens the detail of the
            // fee it now shows rather than the one captured earlier.
            feeRemarkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getWaitPayCostDetailed(waitPaymentFeeEntity.getFeeId());
                }
            });
        }

    }

    /**
     * Posts userId and feeId. On failure the server's message is shown as a centered toast. On
     * success a dialog opens only when the data is non-null; otherwise nothing is shown.
     */
    private void getWaitPayCostDetailed(long feeId) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", AccountManager.getInstance().getUserId());
        paramMap.put("feeId", String.valueOf(feeId));
        HttpRequestManager.postRequest(URLConstant.WAITPAYCOST_DETAILED, paramMap, new NetWorkCallBack<WaitPaymentFeeDetailEntity>(WaitPaymentFeeDetailEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(WaitPaymentFeeDetailEntity entity) {
                if (entity.getData() != null) {
                    // A new dialog is built for each response, using the adapter's context.
                    WaitPaymentFeeDialog waitPaymentFeeDialog = new WaitPaymentFeeDialog(mContext, entity.getData());
                    waitPaymentFeeDialog.show();
                }
            }
        });
    }
}
