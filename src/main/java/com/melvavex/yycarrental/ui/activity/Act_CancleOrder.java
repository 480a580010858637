/*
 * Lets the user pick a cancel reason for the order whose ID arrives under "orderId", then posts
 * the cancellation. onCreate builds the views first and then fetches the reason list of type
 * CancelOrderOptions. That list is sorted by each entry's index and given to CancleOrderAdapter,
 * and the scroll view is shown only if the list is not empty. List taps keep one check mark, store
 * the chosen code and position in shared fields, and enable the text box only for the last entry.
 * Submitting needs a chosen code and, on success, opens Act_Main and closes this screen.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.CancleOrderAdapter;
import com.melvavex.yycarrental.customview.MyListView;
import com.melvavex.yycarrental.entity.DictListEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_CancleOrder extends BaseActivity {
    /**
     * Made visible only after a non-empty reason list arrives.
     */
    private ScrollView totalViews;
    private CancleOrderAdapter adapter;
    private EditText otherCauseEdit;
    private String orderId = "";//要取消的订单ID
    /**
     * Stays empty until a reason is tapped; the submit button checks it before sending.
     */
    private String selectCode = "";//选择的原因代码
    /**
     * -1 means nothing tapped yet; otherwise it points to the row whose check icon must be hidden
     * on the next different tap.
     */
    private int lastposition = -1;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_cancle_order);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // The "" default keeps orderId non-null when the key is missing.
                orderId = bundle.getString("orderId", "");
            }
        }
        initViews();
        // Runs after initViews because its callback uses adapter and totalViews.
        getCancleCauseDictData();
    }
    private void initViews(){
        TextView titleBar_title = findViewById(R.id.titleBar_title);
        titleBar_title.setText("取消行程");
        loadingDialog = new LoadingDialog(this);
        totalViews = findViewById(R.id.cancleOrder_totalViews);
        MyListView myListView = findViewById(R.id.cancleOrder_myListView);
        myListView.setFocusable(false);
        otherCauseEdit = findViewById(R.id.cancleOrder_editText);
        // The free-text box starts locked and opens only when the last reason is chosen.
        otherCauseEdit.setFocusable(false);
        otherCauseEdit.setFocusableInTouchMode(false);
        otherCauseEdit.setHint("其他原因");
        otherCauseEdit.setEnabled(false);
        TextView submitBtn = findViewById(R.id.cancleOrder_submitBtn);

        adapter = new CancleOrderAdapter(this);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView checkView = view.findViewById(R.id.adapter_cancleOrder_checkView);
                checkView.setVisibility(View.VISIBLE);
                // Example: tap row 0, then row 2; lastposition 0 differs from 2, so row 0's icon
                // is hidden. Tapping row 2 again skips this step.
                if(lastposition!=-1 && lastposition != position){//上次选中过，这次又选择了其他选项
                    ImageView lastView = parent.getChildAt(lastposition).findViewById(R.id.adapter_cancleOrder_checkView);//上次选中项图标
                    lastView.setVisibility(View.INVISIBLE);
                }
                //记录选中的代码和位置
                DictListEntity.Data.DictEntity dictEntity = (DictListEntity.Data.DictEntity) parent.getAdapter().getItem(position);
                // The code comes from the adapter item at the tapped position, so it matches the
                // sorted order.
                selectCode = dictEntity.getCode();
                lastposition = position;
                //如果是其他原因，允许输入文字
                if(position == parent.getCount() - 1){
                    if(!otherCauseEdit.isEnabled()){
                        otherCauseEdit.setFocusable(true);
                        otherCauseEdit.setFocusableInTouchMode(true);
                        otherCauseEdit.setEnabled(true);
                        otherCauseEdit.setHint("请输入内容");
                    }
                }else{
                    if(otherCauseEdit.isEnabled()){
                        otherCauseEdit.setFocusable(false);
                        otherCauseEdit.setFocusableInTouchMode(false);
                        otherCauseEdit.setEnabled(false);
                        // Clearing the text stops earlier typing from being sent with a different
                        // reason, since cancelOrder sends cancelCause only when the text is not
                        // empty.
                        otherCauseEdit.setText("");
                        otherCauseEdit.setHint("其他原因");
                    }
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the reason is checked here; a missing order ID is handled by the alert
                // below.
                if(!TextUtils.isEmpty(selectCode)){
                    cancelOrder();
                }else{
                    ToastUtil.showShortCenter("请选择取消订单原因");
                }
            }
        });
        if(TextUtils.isEmpty(orderId)){
            // With no order ID, confirming the alert closes the screen, since there is nothing to
            // cancel; the reason list is still requested from onCreate.
            new XPopup.Builder(Act_CancleOrder.this).asConfirm("温馨提示", "获取订单信息出错，请重试！", null, "知道了", ()->{
                finish();
            }, null, false).show();
        }
    }
    /**获取退订原因代码*/
    private void getCancleCauseDictData(){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", AccountManager.getInstance().getUserId());
        param.put("type", "CancelOrderOptions");
        HttpRequestManager.postRequest(URLConstant.DICT_LIST, param, new NetWorkCallBack<DictListEntity>(DictListEntity.class) {
            @Override
            public Dialog getDialog() {
                return Act_CancleOrder.this.loadingDialog;
            }

            @Override
            public void doFailure(int Method_type, String errorCode, String errorMessage) {
                ToastUtil.showShortCenter(errorMessage);
            }

            @Override
            public void doSuccess(DictListEntity dictListEntity) {
                DictListEntity.Data.DictEntity[] dictEntities = dictListEntity.getData().getDicts();
                // An empty list shows a toast and leaves the scroll view hidden.
                if(dictEntities.length > 0){
                    if(dictEntities.length > 1){
                        // Exchange sort, ascending by getIndex: for each slot i, any later entry
                        // with a smaller index is swapped in. Example: [3,1,2] becomes [1,3,2] and
                        // then [1,2,3].
                        for (int i = 0; i < dictEntities.length - 1; i++) {
                            int index = i;
                            for (int j = i + 1; j < dictEntities.length; j++) {
                                if(dictEntities[index].getIndex() > dictEntities[j].getIndex()){
                                    DictListEntity.Data.DictEntity dictEntity = dictEntities[index];
                                    dictEntities[index] = dictEntities[j];
                                    dictEntities[j] = dictEntity;
                                }
                            }
                        }
                    }
                    // The sorted order sets list positions, so the entry with the largest index is
                    // the last row, the one that opens the text box.
                    adapter.addItems(dictEntities);
                    totalViews.setVisibility(View.VISIBLE);
                }else{
                    ToastUtil.showShortCenter("获取取消信息失败，请重试");
                }
            }
        });
    }

    /**取消订单*/
    private void cancelOrder(){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", AccountManager.getInstance().getUserId());
        param.put("orderId", this.orderId);
        // The tapped reason's code is sent as cancelType.
        param.put("cancelType", selectCode);
        // The text is trimmed, so input that is only spaces is not sent.
        if(!TextUtils.isEmpty(otherCauseEdit.getText().toString().trim())){
            param.put("cancelCause", otherCauseEdit.getText().toString().trim());
        }
        HttpRequestManager.postRequest(URLConstant.CANCLE_ORDER, param, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return Act_CancleOrder.this.loadingDialog;
            }

            @Override
            public void doFailure(int Method_type, String errorCode, String errorMessage) {
                ToastUtil.showShortCenter(errorMessage);
            }

            @Override
            public void doSuccess(BaseEntity baseEntity) {
                ToastUtil.showShortCenter(baseEntity.getErrorMessage());
                //返回主页
                Intent intent = new Intent(Act_CancleOrder.this, Act_Main.class);
                // On success the main screen is opened and this activity is finished.
                startActivity(intent);
                finish();
            }
        });
    }
    public void onTitleBackClick(View view) {
        finish();
    }
}
