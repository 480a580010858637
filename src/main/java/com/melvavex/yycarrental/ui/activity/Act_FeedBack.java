/*
 * Lets the user type feedback, removes characters outside an allowed set as they are typed or
 * pasted, and posts the text to the server. A draft outlives the page: initViews reloads it from
 * AccountManager, both back paths store it when it differs, and a successful submit clears it
 * before the page closes. The counter always shows the current length in chars.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 意见反馈页面
 */

public class Act_FeedBack extends BaseActivity {

    /**
     * Returned from getDialog for the request made in submitFeedBackData.
     */
    private LoadingDialog loadingDialog;
    private EditText editText;
    private TextView textNum;

    private void initViews() {
        TextView title = findViewById(R.id.titleBar_title);
        title.setText("意见反馈");

        loadingDialog = new LoadingDialog(this);
        editText = (EditText) findViewById(R.id.feedBack_editText);
        textNum = (TextView) findViewById(R.id.feedBack_textNum);
        final TextView submitBtn = (TextView) findViewById(R.id.feedBack_submitBtn);

        // A saved draft is restored with the cursor at its end and the counter set to its length.
        String feedBack = AccountManager.getInstance().getFeedback();
        if (!TextUtils.isEmpty(feedBack)) {
            editText.setText(feedBack);
            editText.setSelection(feedBack.length());
            textNum.setText(String.valueOf(feedBack.length()));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts chars of the whole text, so a character stored as two chars counts as 2.
                int l = editText.getText().toString().length();
                textNum.setText(String.valueOf(l));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Scans the whole text, including pasted text, and deletes the first matching
                // char. A character above U+FFFF takes two chars; each half matches. The delete
                // re-enters this watcher, which then removes the next matching char.
                for (int selectIndex = 0; selectIndex < s.length(); selectIndex++) {
                    if (isEmojiCharacter(s.charAt(selectIndex))) {
                        // Returning right after the delete stops this loop from indexing into text
                        // that the re-entered watcher has already changed.
                        s.delete(selectIndex, selectIndex + 1);
                        return;
                    }
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    submitFeedBackData();
                } else {
                    ToastUtil.showShortCenter("请输入反馈内容");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_feedback);
        initViews();
    }

    //提交意见反馈
    private void submitFeedBackData() {
        // The user id comes from the stored account and the content is the full field text.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", AccountManager.getInstance().getUserId());
        paramsMap.put("content", editText.getText().toString());
        String submitUrl = URLConstant.FEED_BACK_SUBMIT;
        HttpRequestManager.postRequest(submitUrl, paramsMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                // On failure the page stays open and the typed text is kept.
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                // The draft is cleared before the page closes, so reopening it starts empty; the
                // toast shows the server's message.
                AccountManager.getInstance().clearFeedback();
                ToastUtil.showShortCenter(entity.getErrorMessage());
                Act_FeedBack.this.finish();
            }
        });
    }

    /*
     * 返回按钮
     * */
    public void onTitleBackClick(View view) {
        // Stored only when it differs from the saved draft; an emptied field is then saved as
        // empty text.
        String feedBackOld = AccountManager.getInstance().getFeedback();
        String feedBackNow = editText.getText().toString();
        if (!feedBackNow.equals(feedBackOld)) {
            AccountManager.getInstance().storeFeedBack(feedBackNow);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        String feedBackOld = AccountManager.getInstance().getFeedback();
        String feedBackNow = editText.getText().toString();
        if (!feedBackNow.equals(feedBackOld)) {
            AccountManager.getInstance().storeFeedBack(feedBackNow);
        }
        finish();
    }

    /**
     * 禁止输入emoji表情
     */
    public boolean isEmojiCharacter(char codePoint) {
        // True for any char outside the allowed set of NUL, tab, LF, CR, 0x20–0xD7FF and
        // 0xE000–0xFFFD; for example 'A' (0x41) gives false, while 0x07, each surrogate half
        // 0xD800–0xDFFF and 0xFFFE give true.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
    }
}
