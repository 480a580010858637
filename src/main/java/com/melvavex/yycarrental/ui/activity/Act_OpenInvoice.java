/*
 * Lets the user request a paper invoice and view past requests, with a form panel and a history
 * panel that are switched by visibility. onSureClick checks the form against the limits in
 * Constant and a mobile number, posts it, and on success switches to history. onTitleRightClick
 * shows the history panel and reloads its first page. onTitleBackClick goes from history back to
 * the form before it ever closes the screen. Tapping a history row opens the screen registered as
 * InvoiceHistoryDetailActivity with that entry.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.InvoiceHistoryListAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.InvoiceHistoryListEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;

/**
 * 开具发票：填写抬头、金额和收件信息申请纸质发票；标题右侧切换到开票历史，点击一行查看详情
 */
public class Act_OpenInvoice extends BaseActivity {

    /**
     * The form and history panels, switched against each other by onTitleRightClick and
     * onTitleBackClick.
     */
    private View openInvoiceBg, historyBg;
    private TextView titleRight, mailFeeText;
    private EditText headerEdit, taxpayerEdit, amountEdit, nameEdit, phoneEdit, addressEdit;
    private InvoiceHistoryListAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_open_invoice);
        ((TextView) findViewById(R.id.titleBar_title)).setText("开具发票");
        titleRight = findViewById(R.id.titleBar_right);
        titleRight.setText("开票历史");
        loadingDialog = new LoadingDialog(this);

        openInvoiceBg = findViewById(R.id.openInvoice_formBg);
        historyBg = findViewById(R.id.openInvoice_historyBg);
        headerEdit = findViewById(R.id.openInvoice_headerEdit);
        taxpayerEdit = findViewById(R.id.openInvoice_taxpayerEdit);
        amountEdit = findViewById(R.id.openInvoice_amountEdit);
        nameEdit = findViewById(R.id.openInvoice_nameEdit);
        phoneEdit = findViewById(R.id.openInvoice_phoneEdit);
        addressEdit = findViewById(R.id.openInvoice_addressEdit);
        mailFeeText = findViewById(R.id.openInvoice_mailFeeText);
        // Built from the same Constant values that onSureClick uses for the minimum amount and the
        // mail fee, so the hint matches the checks.
        mailFeeText.setText("最低开票金额" + Constant.LOW_INVOICE_AMOUNT + "元，满" + Constant.FREE_EXPRESS_LOW_INVOICE_AMOUNT
                + "元包邮，不满收取邮费" + Constant.INVOICE_EXPRESS_FEE + "元");

        ListView historyList = findViewById(R.id.openInvoice_historyList);
        adapter = new InvoiceHistoryListAdapter(this);
        historyList.setAdapter(adapter);
        // The adapter's item at the tapped position is passed whole as a Parcelable under
        // invoiceHistory, the key the detail screen reads.
        historyList.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("invoiceHistory", adapter.getItem(position));
            JumpActController.jumpActivity(this, "InvoiceHistoryDetailActivity", bundle);
        });
    }

    /**
     * The checks run in this order: header, then amount, then receiver details. The first one that
     * fails shows its toast and stops, and the taxpayer number is optional.
     */
    public void onSureClick(View view) {
        String header = headerEdit.getText().toString().trim();
        String amount = amountEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(header)) {
            ToastUtil.showShortCenter("请输入发票抬头");
            return;
        }
        // Empty or unparsable text becomes 0 and therefore fails the next check.
        double amountValue = toDouble(amount);
        // The <= 0 test still rejects zero and negative amounts when the minimum itself parses as
        // 0 or fails to parse. E.g. with a minimum of 100, "99.5" is refused and "100" passes.
        if (amountValue <= 0 || amountValue < toDouble(Constant.LOW_INVOICE_AMOUNT)) {
            ToastUtil.showShortCenter("开票金额不能低于" + Constant.LOW_INVOICE_AMOUNT + "元");
            return;
        }
        // The phone must be exactly a mainland mobile number as CommonUtils.isMobileNO defines it,
        // e.g. "13800138000"; the name and address only need to be non-empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || !CommonUtils.isMobileNO(phone)) {
            ToastUtil.showShortCenter("请填写正确的收件信息");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("invoHeader", header);
        params.put("idTaxpayer", taxpayerEdit.getText().toString().trim());
        // The amount is sent as the trimmed text the user typed, not as the parsed double.
        params.put("amount", amount);
        // invoiceType 1 and sendType 2 are fixed for every request from this form.
        params.put("invoiceType", "1");
        params.put("sendType", "2");
        params.put("reciName", name);
        params.put("reciPhone", phone);
        params.put("reciAddr", address);
        // The mail fee is "0" once the amount reaches the free-postage threshold, and the fixed
        // Constant fee otherwise. E.g. with a threshold of 200, 200 pays nothing and 199.99 pays
        // the fee.
        params.put("mailFee", amountValue >= toDouble(Constant.FREE_EXPRESS_LOW_INVOICE_AMOUNT) ? "0" : Constant.INVOICE_EXPRESS_FEE);
        HttpRequestManager.postRequest(URLConstant.OPEN_INVOICE, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity result) {
                // The server's message is shown on success too.
                ToastUtil.showShortCenter(result.getErrorMessage());
                // Switches to the history panel, which also reloads the list.
                onTitleRightClick(titleRight);
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
    }

    /**
     * Any parse failure, including null or empty text, gives 0, which the amount check treats as
     * too small.
     */
    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only page 1 is requested. Each load clears the adapter first, so reopening history replaces
     * the rows instead of appending duplicates.
     */
    private void getInvoiceHistoryData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("pageNo", "1");
        HttpRequestManager.postRequest(URLConstant.INVOICE_HISTORY_LIST, params, new NetWorkCallBack<InvoiceHistoryListEntity>(InvoiceHistoryListEntity.class) {
            @Override
            public void doSuccess(InvoiceHistoryListEntity result) {
                adapter.clearData();
                adapter.addItems(result.getData().getInvoiceList());
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
    }

    /**
     * On every switch this hides the form and the title button and reloads history; it is also
     * called after a successful request.
     */
    public void onTitleRightClick(View view) {
        openInvoiceBg.setVisibility(View.GONE);
        historyBg.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        getInvoiceHistoryData();
    }

    /**
     * Back first leaves the history panel and restores the form and its title button; only from
     * the form does it close the screen.
     */
    public void onTitleBackClick(View view) {
        if (historyBg.getVisibility() == View.VISIBLE) {
            historyBg.setVisibility(View.GONE);
            openInvoiceBg.setVisibility(View.VISIBLE);
            titleRight.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
