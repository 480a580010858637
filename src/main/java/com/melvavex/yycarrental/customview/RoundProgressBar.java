/*
 * Draws a circular countdown: a white disc, a background ring, a progress arc and a filled sector
 * whose sweep follows progress/max, with a warning bitmap and the remaining seconds in the middle.
 * start() runs a CountDownTimer over max milliseconds that feeds the remaining time to setProgress
 * every 30 ms. setProgress clamps the value and posts a redraw, so onDraw paints the latest
 * progress. When the timer finishes, progress drops to zero and the optional listener is told;
 * stop() cancels the timer and zeroes progress without telling the listener.
 */
package com.melvavex.yycarrental.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.melvavex.yycarrental.R;

public class RoundProgressBar extends View {
    private Paint paint;// 画笔

    private float roundWidth; // 圆环的宽度

    private int roundColor; // 圆环进度条背景颜色

    private int roundProgressColor; // 圆环进度条的颜色

    private int sectorProgressColor; // 扇形进度条的颜色

    private int textSecColor;  //文字颜色：秒

    private int textColor; // 中间剩余秒数的字符串的颜色

    private float textSize; // 中间剩余秒数的字符串的字体大小

    /**
     * Milliseconds: both the denominator for the arc and sector sweep and the countdown length in
     * start(); defaults to 5000 when the attribute is absent.
     */
    private long max; // 最大进度

    /**
     * Remaining milliseconds, kept within 0..max by setProgress.
     */
    private long progress; // 开始的进度

    private CountDownTimer countDownTimer = null;

    private boolean textIsDisplayable;// 是否显示中间的进度

    private Bitmap warningBitmap;

    private int warningBitWidth;

    private int warningBitHeight;

    private RoundProgressBarListener roundProgressBarListener = null;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        // 从attr文件中获取默认数值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        this.roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        this.roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        this.sectorProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_sectorProgressColor, Color.BLUE);
        this.textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        this.textSecColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textSecColor, Color.BLACK);
        this.textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        this.roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        this.max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 5000);
        this.textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        mTypedArray.recycle();
        // Starts full, so the bar shows the whole duration before start() is called.
        this.progress = max;
        initBitmap();
    }

    private void initBitmap() {
        // The cast requires the resource to load as a BitmapDrawable; its size is cached once so
        // onDraw can centre it on every frame.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.roundprogressbar_warning_img);
        warningBitmap = bitmapDrawable.getBitmap();
        warningBitWidth = warningBitmap.getWidth();
        warningBitHeight = warningBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is used for both axes, so the circle is centred correctly only in a
        // square view.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Pulled in by half the stroke so the ring's outer edge touches the bounds: width 200 and
        // roundWidth 10 give centre 100 and radius 95.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        drawCircle(canvas, centre, radius); // 画白色圆形
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint);//画出圆环
        paint.setStrokeWidth(roundWidth);
        //进度条弧颜色
        paint.setColor(roundProgressColor);

        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // 用于定义的圆弧的形状的大小的界限
        paint.setStyle(Paint.Style.STROKE);
        //根据进度画圆弧
        canvas.drawArc(oval, -90, (progress * 360) / max, false, paint);


        // 用于定义的圆弧的形状和大小的界限
        RectF rectF = new RectF(
                centre - radius + roundWidth / 2, centre - radius + roundWidth / 2,
                centre + radius - roundWidth / 2, centre + radius - roundWidth / 2);
        //画扇形背景
        paint.setColor(sectorProgressColor);
        paint.setStyle(Paint.Style.FILL);
        float sweepAngle = (progress * 360) / max;
        // At zero progress no wedge is drawn at all.
        if (progress != 0) {
            canvas.drawArc(rectF, -90, sweepAngle, true, paint);
        }
        // Centred horizontally and raised so that the bitmap and the text line below it (with a 4
        // px gap) are centred vertically as one block.
        canvas.drawBitmap(warningBitmap, centre - warningBitWidth / 2, centre - (warningBitHeight + textSize + 4f) / 2, paint);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        // Milliseconds to whole seconds, rounded up: 4200 ms shows 5, and only exactly 0 shows 0.
        int percent = (int) Math.ceil(progress / 1000f);  //显示的是秒
        float text_width = paint.measureText(percent + "");  // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        float sec_text_width = paint.measureText("秒");
        if (textIsDisplayable) {
            // The number and the seconds suffix are laid out as a pair centred on the circle with
            // 2 px on each side; both baselines sit half the bitmap height below the centre.
            canvas.drawText(percent + "", centre - text_width / 2f - sec_text_width / 2f - 2f, warningBitHeight / 2 + centre + 2, paint);// 画出剩余秒数
            paint.setColor(textSecColor);
            canvas.drawText("秒", centre - sec_text_width / 2f + text_width / 2f + 2f, centre + warningBitHeight / 2 + 2, paint);
        }

    }

    private void drawCircle(Canvas canvas, int centre, int radius) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centre, centre, radius, paint);
    }

    //做成倒计时的控制
    public void start() {
        // Cancelling first keeps a restart from leaving two timers that both write progress.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for max ms with 30 ms ticks, so the bar counts down from full to empty over exactly
        // the configured maximum.
        countDownTimer = new CountDownTimer(max, 30) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Forced to 0 because the last tick can arrive with time still left.
                setProgress(0);
                if (roundProgressBarListener != null) {
                    roundProgressBarListener.onFinishCount();
                }
            }
        }.start();
    }

    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Resets to empty; unlike onFinish, the listener is not called.
        setProgress(0);
    }

    public void setRoundProgressBarListener(RoundProgressBarListener roundProgressBarListener) {
        this.roundProgressBarListener = roundProgressBarListener;
    }

    public interface RoundProgressBarListener {
        void onFinishCount();
    }

    public synchronized long getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(long max) {
        // Changing max neither clamps the current progress nor redraws; the new value takes effect
        // on the next setProgress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized long getProgress() {
        return progress;
    }

    /**
     * 设置进度并刷新
     */
    public synchronized void setProgress(long progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped: setProgress(9000) with max 5000 stores 5000.
        // postInvalidate lets the timer callback request a redraw without touching the view
        // directly.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * This setter and the colour, text and width setters below only store the value and do not
     * invalidate, so a change appears on the next redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
