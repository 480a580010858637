/*
 * Lets the user confirm or cancel a request to get a deposit back, showing two hint messages and a
 * free-text reason box. onCreate reads the messages, the deposit id and an amount string from the
 * intent extras, then initViews fills the views from them, so the extras must be read first.
 * Applying sends the request; on success, or on error code 5029, it opens the return-state screen,
 * broadcasts "Act_Deposit_Finish" and closes. The reason box counts its characters and strips any
 * character isEmojiCharacter flags.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.DepositRemindsEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_DepositReturnReason extends BaseActivity {
    private EditText otherReasonEdit;
    private TextView otherReasonTextNum;
    private String firstMsg = "";
    /**
     * Second hint text with the coloured ranges strColorAndSize applies; stays null when the extra
     * is absent, which shows "---".
     */
    private DepositRemindsEntity.Data.StrColorConfigEntity secondMsg = null;
    /**
     * -1 means no deposit id was passed; the apply button then only shows a toast and sends
     * nothing.
     */
    private long depositPayId = -1;
    /**
     * Passed on unchanged to the return-state screen on success only.
     */
    private String paydespoit = "";
    private LoadingDialog loadingDialog = null;

    private void initViews() {
        TextView titleBar_title = findViewById(R.id.titleBar_title);
        titleBar_title.setText("保证金退回");
        loadingDialog = new LoadingDialog(this);
        TextView depositReturnReason_tipsFirstMsg = findViewById(R.id.depositReturnReason_tipsFirstMsg);
        TextView depositReturnReason_tipsSecondMsg = findViewById(R.id.depositReturnReason_tipsSecondMsg);
        otherReasonEdit = findViewById(R.id.depositReturnReason_editText);
        otherReasonTextNum = findViewById(R.id.depositReturnReason_textNum);
        TextView applyReturnBtn = findViewById(R.id.depositReturnReason_applyReturnBtn);
        TextView noReturnBtn = findViewById(R.id.depositReturnReason_noReturnBtn);

        // Either hint shows "---" when its text is missing or empty.
        depositReturnReason_tipsFirstMsg.setText(TextUtils.isEmpty(firstMsg) ? "---" : firstMsg);
        if (secondMsg == null || TextUtils.isEmpty(secondMsg.getTitle())) {
            depositReturnReason_tipsSecondMsg.setText("---");
        } else {
            depositReturnReason_tipsSecondMsg.setText(strColorAndSize(secondMsg.getTitle(), secondMsg.getPosition()));
        }

        otherReasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts UTF-16 chars, so a character above U+FFFF would add two, though
                // afterTextChanged removes such halves.
                int length = charSequence.toString().length();
                otherReasonTextNum.setText(String.valueOf(length));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Scans the whole text, including pasted text, and deletes the first matching
                // char. A character above U+FFFF takes two chars; each half matches. The delete
                // re-enters this watcher, which then removes the next matching char.
                for (int selectIndex = 0; selectIndex < editable.length(); selectIndex++) {
                    if (isEmojiCharacter(editable.charAt(selectIndex))) {
                        editable.delete(selectIndex, selectIndex + 1);
                        return;
                    }
                }
            }

        });

        applyReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the request only when a real deposit id arrived; otherwise the toast asks
                // the user to leave and try again.
                if (depositPayId != -1) {
                    getApplyReturnData();
                } else {
                    ToastUtil.showShortCenter("未获取到保证金信息，请退出后重试");
                }
            }
        });
        noReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_deposit_return_reason);
        // Missing extras keep the field defaults, so the views show "---" and the apply button is
        // blocked by the -1 id.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                firstMsg = bundle.getString("firstMsg", "");
                secondMsg = bundle.getParcelable("secondMsg");
                depositPayId = bundle.getLong("depositPayId", -1);
                paydespoit = bundle.getString("paydespoit", "");
            }
        }

        initViews();
    }

    /**
     * 申请保证金退回
     */
    private void getApplyReturnData() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("userId", AccountManager.getInstance().getUserId());
        dataMap.put("depositPayId", String.valueOf(depositPayId));
        // The preset reason is always sent empty; only the typed text, trimmed, goes in
        // otherReason.
        dataMap.put("backReason", "");
        dataMap.put("otherReason", otherReasonEdit.getText().toString().trim());
        HttpRequestManager.postRequest(URLConstant.CAR_GUARANTEE_MONEY_APPLYRETURN_V3, dataMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                // The loading dialog created in initViews is handed to the request as its dialog.
                return loadingDialog;
            }

            @Override
            public void doFailure(int e, String errorCode, String failureReason) {
                // Error code 5029 is handled like success but opens the state screen with
                // returnStateFlag 1 and without the amount; any other failure only shows a toast.
                if (!TextUtils.isEmpty(errorCode) && errorCode.equals("5029")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("returnStateFlag", 1);
                    JumpActController.jumpActivity(Act_DepositReturnReason.this, "DepositReturnStateActivity", bundle);
                    // Sent before finishing so listeners registered for this action can close as
                    // well.
                    LocalBroadcastManager.getInstance(Act_DepositReturnReason.this).sendBroadcast(new Intent("Act_Deposit_Finish"));
                    finish();
                } else {
                    ToastUtil.showShortCenter(failureReason);
                }
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                Bundle bundle = new Bundle();
                bundle.putInt("returnStateFlag", 0);
                bundle.putString("paydespoit", paydespoit);
                JumpActController.jumpActivity(Act_DepositReturnReason.this, "DepositReturnStateActivity", bundle);
                LocalBroadcastManager.getInstance(Act_DepositReturnReason.this).sendBroadcast(new Intent("Act_Deposit_Finish"));
                finish();
            }

        });
    }

    public void onTitleBackClick(View view) {
        finish();
    }

    /**
     * Returns msg with each valid range recoloured in its RGB colour at full alpha and set to
     * 16dp; a range is skipped when its location is negative, its length is not positive or it
     * runs past the end, e.g. location 8 and length 3 on a 10-char message reach index 11 and are
     * skipped.
     */
    private SpannableStringBuilder strColorAndSize(String msg, List<DepositRemindsEntity.Data.StrColorConfigEntity.PositionAndColor> positionAndColors) {
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        if (positionAndColors.size() > 0) {
            for (DepositRemindsEntity.Data.StrColorConfigEntity.PositionAndColor positionAndColor : positionAndColors) {
                if (positionAndColor.getRange() != null) {
                    int location = positionAndColor.getRange().getLocation();
                    int length = positionAndColor.getRange().getLength();
                    // The colour array needs at least three entries, read as red, green and blue.
                    int[] rgb = positionAndColor.getColor();
                    if ((location >= 0) && (length > 0) && ((location + length) <= msg.length())) {
                        builder.setSpan(new ForegroundColorSpan(Color.argb(255, rgb[0], rgb[1], rgb[2])), location, location + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new AbsoluteSizeSpan(16, true), location, location + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return builder;
    }

    /**
     * 检测是否有emoji表情
     */
    private boolean isEmojiCharacter(char codePoint) {
        // Returns true for any char outside the set tab, LF, CR, 0x0, 0x20–0xD7FF and
        // 0xE000–0xFFFD. That covers both halves of a surrogate pair, e.g. U+1F600 is stored as
        // 0xD83D 0xDE00, both in 0xD800–0xDFFF, and also control chars such as 0x1B and the values
        // 0xFFFE and 0xFFFF.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
    }
}
