/*
 * Backs a list of fees to be paid. Each row shows the fee name, the fee and the break fee as
 * separate amounts suffixed with 元, and a detail icon. Tapping the icon posts the user id and fee
 * id to the same cost-detail endpoint the history list uses, then shows a WaitPaymentFeeDialog
 * with the returned data. Rows are reused through a ViewHolder kept in the view tag, and one
 * LoadingDialog serves every request.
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

public class WaitPaymentFeeListAdapter extends BaseListAdapter<WaitPaymentFeeListEntity.Data.WaitPaymentFeeEntity> {

    /**
     * Single loading dialog, created with the adapter and returned from each request's getDialog.
     */
    private LoadingDialog loadingDialog;

    public WaitPaymentFeeListAdapter(Context context) {
        super(context);
        loadingDialog = new LoadingDialog(mContext);
    }

    /**
     * Inflates the row and its holder only when no recycled view is given; otherwise it takes the
     * holder from the tag and just rebinds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_waitpaymentfee, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        private TextView feeTypeName;
        private ImageView feeRemarkBtn;
        private TextView feeTypeFee;
        private TextView penaltyFee;

        ViewHolder(View view) {
            feeTypeName = (TextView) view.findViewById(R.id.adapter_waitPaymentFee_typeName);
            feeRemarkBtn = (ImageView) view.findViewById(R.id.adapter_waitPaymentFee_typeDetailBtn);
            feeTypeFee = (TextView) view.findViewById(R.id.adapter_waitPaymentFee_typeFee);
            penaltyFee = (TextView) view.findViewById(R.id.adapter_waitPaymentFee_penaltyFee);
        }

        /**
         * Every text and the click listener are rewritten on each bind, so a reused row carries
         * nothing over from its previous fee.
         */
        public void bindData(final WaitPaymentFeeListEntity.Data.WaitPaymentFeeEntity waitPaymentFeeEntity) {
            feeTypeName.setText(waitPaymentFeeEntity.getFeeName());
            // Fee and break fee are shown separately here, each formatted by doubleConvertStr with
            // a yuan suffix and without being combined.
            feeTypeFee.setText(CommonUtils.doubleConvertStr(waitPaymentFeeEntity.getFee()) + "元");
            penaltyFee.setText(CommonUtils.doubleConvertStr(waitPaymentFeeEntity.getBreakFee()) + "元");
            // The fee id is read when the user taps, from the item bound last, so recycled rows
            // request the right detail.
            feeRemarkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getWaitPaymentFee(waitPaymentFeeEntity.getFeeId());
                }
            });
        }

    }

    /**
     * Sends userId and feeId as form parameters. Failures show the server's error message as a
     * centered toast. A success without data opens nothing; otherwise a fresh WaitPaymentFeeDialog
     * shows the detail.
     */
    private void getWaitPaymentFee(long feeId) {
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
                    WaitPaymentFeeDialog waitPaymentFeeDialog = new WaitPaymentFeeDialog(mContext, entity.getData());
                    waitPaymentFeeDialog.show();
                }
            }
        });
    }
}
