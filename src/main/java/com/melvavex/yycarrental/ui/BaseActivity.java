/*
 * A base for activities: it restarts at the splash screen when Constant.isNeedRestart is set,
 * tracks whether it is resumed, and reports itself to YoYoApplication on resume. The two
 * setContentView variants load the layout and then style the status bar, so they take the place of
 * a plain setContentView. It also shows or hides the soft keyboard.
 */
package com.melvavex.yycarrental.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.systemBar.StatusBarUtil;
import com.melvavex.yycarrental.ui.activity.Act_FlashImg;
import com.melvavex.yycarrental.utils.Constant;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {

    /**
     * True only between onResume and onPause.
     */
    private boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This clears the whole task and opens Act_FlashImg. onCreate still returns normally, so
        // the subclass's own onCreate keeps running.
        if (Constant.isNeedRestart) {
            Intent intent = new Intent(this, Act_FlashImg.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    //设置浅色状态栏
    public void setContentViewAndLightTheme(int layoutResID) {
        super.setContentView(layoutResID);
        // With the root not fitting system windows and a translucent bar, the layout starts at the
        // top of the screen, behind the bar.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);

    }

    //设置深色状态栏
    public void setContentViewAndDarkTheme(int layoutResID) {
        super.setContentView(layoutResID);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            // If dark icons cannot be set, the bar gets black at alpha 0x55, about a third opaque.
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }

    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the application already points here while the resume runs.
        YoYoApplication.setCurActivity(this);
        super.onResume();
        isActive = true;
    }

    /**
     * 隐藏键盘
     */
    public void hideSystemKeyBoard(View view) {

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden when no input method is active.
        if (inputManager != null && inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showSystemKeyBoard(final View paramView) {
        final Timer timer = new Timer();
        // The 300 ms delay runs on the Timer's own thread, and cancel after the single run ends
        // that thread.
        timer.schedule(new TimerTask() {    //这里面使用了Timer定时器，是为了解决软键盘不弹出问题
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    // Flag 2 is InputMethodManager.SHOW_FORCED.
                    inputManager.showSoftInput(paramView, 2);
                }
                timer.cancel();
            }
        }, 300);
    }


}
