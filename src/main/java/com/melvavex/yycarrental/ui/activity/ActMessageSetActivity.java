/*
 * Screen with one switch that turns push messages on or off. The switch starts from the flag
 * stored in AccountManager. Each toggle saves the new value, resumes or stops JPush to match, then
 * shows a centered toast.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

public class ActMessageSetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_act_message_set);
        ((TextView) findViewById(R.id.titleBar_title)).setText("消息设置");

        Switch messageAllSwitch = findViewById(R.id.message_all_switch);
        // The saved state is applied before the listener is attached, so filling in the switch
        // here does not save, touch JPush or show the toast.
        messageAllSwitch.setChecked(AccountManager.getInstance().getMessage()); //消息推送
        messageAllSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The choice is saved first, so the stored flag and the switch already agree when the
            // push service is changed.
            AccountManager.getInstance().setMessage(isChecked);
            if (isChecked) JPushInterface.resumePush(this); else JPushInterface.stopPush(this);
            ToastUtil.showShortCenter("修改成功");
        });

    }


    /**
     * Closes this screen without changing any setting.
     */
    public void onTitleBackClick(View v) {
        this.finish();
    }
}
