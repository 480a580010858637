/*
 * Shows a version-update prompt built from an AppInfo record, and it can only be closed with its
 * two buttons. onCreate fills in the version name and release notes, falling back to "---" for
 * empty values, and picks the cancel label from the update type. Each button closes the dialog
 * first and then calls the matching listener method.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.UpdateAppEntity;

/**
 * 版本更新.
 */
public class UpdateTipsDialog extends Dialog {

    /**
     * May be null; the texts then keep their layout defaults, but both buttons still work.
     */
    private UpdateAppEntity.Data.AppInfo appInfo;
    private UpdateTipsDialogListener listener = null;

    public UpdateTipsDialog(Context context, UpdateAppEntity.Data.AppInfo appInfo) {
        super(context, R.style.common_dialog);
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_tips);
        // Back and outside taps are ignored, so onConfirm or onCanceled is reached only through
        // the buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView versionName = (TextView) findViewById(R.id.updateTips_versionName);
        TextView updateSec = (TextView) findViewById(R.id.updateTips_updateSec);
        TextView cancleBtn = (TextView) findViewById(R.id.updateTips_cancleBtn);
        TextView confirmBtn = (TextView) findViewById(R.id.updateTips_confirmBtn);

        if (appInfo != null) {
            if (!TextUtils.isEmpty(appInfo.getVersionName())) {
                versionName.setText("新版本：" + appInfo.getVersionName());
            } else {
                versionName.setText("新版本：---");
            }

            if (!TextUtils.isEmpty(appInfo.getPrompt())) {
                // Turns each two-character backslash-n sequence into a real line break. For
                // example, notes typed as a\nb in the source text show up on two lines.
                updateSec.setText(appInfo.getPrompt().replace("\\n", "\n"));
            } else {
                updateSec.setText("---");
            }

            // Only update type 3 gets the "取消" label; every other value shows "暂不升级".
            if (appInfo.getUpdateType() == 3) {
                cancleBtn.setText("取消");
            } else {
                cancleBtn.setText("暂不升级");
            }
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard avoids dismissing a dialog that is already hidden. The
                // dialog is closed before the listener runs, so the callback sees it gone.
                if (UpdateTipsDialog.this.isShowing()) {
                    UpdateTipsDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UpdateTipsDialog.this.isShowing()) {
                    UpdateTipsDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onCanceled();
                }
            }
        });
    }

    public void setUpdateTipsDialogListener(UpdateTipsDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of the two methods runs per button press, whenever a listener is set.
     */
    public interface UpdateTipsDialogListener {
        void onConfirm();

        void onCanceled();
    }
}
