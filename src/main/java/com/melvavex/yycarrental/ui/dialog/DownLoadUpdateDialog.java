/*
 * Shows non-cancelable download progress for an update. The caller pushes byte counts into setData
 * after the dialog is created, and setData fills the bar, the percent text and the megabyte
 * figures.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.utils.CommonUtils;

public class DownLoadUpdateDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView percentages, currentNum, totalNum;

    public DownLoadUpdateDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_update_view);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        progressBar = (ProgressBar) findViewById(R.id.downloadUpdateView_progressBar);
        percentages = (TextView) findViewById(R.id.downloadUpdateView_percentages);
        currentNum = (TextView) findViewById(R.id.downloadUpdateView_currentNum);
        totalNum = (TextView) findViewById(R.id.downloadUpdateView_totalNum);


    }

    /**
     * Call only after onCreate, since the views are looked up there, and with a positive
     * fileLength, since the long division throws on zero. Multiplying by 100 before dividing keeps
     * whole percents: 5242880 of 10485760 bytes gives 524288000 / 10485760 = 50, and the values
     * 5.0 and 10.0 megabytes go to numConvertStr.
     */
    public void setData(long fileLength, long downLoadFileNum) {
        int progress = (int) (downLoadFileNum * 100 / fileLength);
        progressBar.setProgress(progress);
        percentages.setText(progress + "%");
        currentNum.setText(CommonUtils.numConvertStr(downLoadFileNum / (1024.0f * 1024)) + "M");
        totalNum.setText(CommonUtils.numConvertStr(fileLength / (1024.0f * 1024)) + "M");
    }

}
