/*
 * Shows one past invoice request read-only. The entry arrives as the Parcelable extra
 * invoiceHistory, the key Act_OpenInvoice uses when a history row is tapped, and each of its
 * fields is copied into a text view.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.InvoiceHistoryListEntity;
import com.melvavex.yycarrental.ui.BaseActivity;

/**
 * 历史发票详情
 */
public class Act_InvoiceHistoryDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_invoice_history_detail);
        ((TextView) findViewById(R.id.titleBar_title)).setText("发票详情");
        InvoiceHistoryListEntity.Data.InvoiceHistoryEntity invoice = getIntent().getParcelableExtra("invoiceHistory");
        // Without the extra, only the title and the layout's own text are shown.
        if (invoice == null) {
            return;
        }
        ((TextView) findViewById(R.id.invoiceHistoryDetail_header)).setText(invoice.getInvoHeader());
        ((TextView) findViewById(R.id.invoiceHistoryDetail_taxpayer)).setText(invoice.getIdTaxpayer());
        ((TextView) findViewById(R.id.invoiceHistoryDetail_amount)).setText(invoice.getAmount() + "元");
        ((TextView) findViewById(R.id.invoiceHistoryDetail_type)).setText(invoice.getInvoiceType() == -1 ? "电子发票" : "纸质发票");
        ((TextView) findViewById(R.id.invoiceHistoryDetail_receiver)).setText(invoice.getReciName() + " " + invoice.getReciPhone());
        ((TextView) findViewById(R.id.invoiceHistoryDetail_address)).setText(invoice.getReciAddr());
        ((TextView) findViewById(R.id.invoiceHistoryDetail_mailFee)).setText(invoice.getMailFee());
        ((TextView) findViewById(R.id.invoiceHistoryDetail_express)).setText(invoice.getExpress() + " " + invoice.getExpressNum());
        ((TextView) findViewById(R.id.invoiceHistoryDetail_requestTime)).setText(invoice.getRequestTime());
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
