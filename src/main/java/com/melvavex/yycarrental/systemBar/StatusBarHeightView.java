/*
 * A layout that reserves room for the status bar, using the platform dimen "status_bar_height".
 * The statusBarType attribute chooses the mode. With 0, the default, the view is exactly that
 * tall. With 1, that height becomes its top padding. Any other value leaves a plain LinearLayout.
 */
package com.melvavex.yycarrental.systemBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvavex.yycarrental.R;

public class StatusBarHeightView extends LinearLayout {

    /**
     * Height in pixels, or 0 before KitKat or when the dimen is not found.
     */
    private int statusBarHeight;
    private int type;

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatusBarHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public StatusBarHeightView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Every constructor calls this, so the height and mode are set before the first measure pass.
     */
    private void init(AttributeSet attrs) {
        // 获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
        } else {
            statusBarHeight = 0;
        }

        // 获取自定义属性
        if (attrs != null) {
            TypedArray localTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            type = localTypedArray.getInt(R.styleable.StatusBarHeightView_statusBarType, 0);
            localTypedArray.recycle();
        }

        // 设置 View 的 Padding
        if (type == 1) {
            // This replaces any top padding set in XML rather than adding to it.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == 0) {
            // The width follows the parent's spec, but the height ignores the spec and the
            // children. A 72 px status bar gives a view exactly 72 px tall.
            int _w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            setMeasuredDimension(_w, statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
