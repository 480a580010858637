/*
 * Draws a circular progress indicator in three states held in mStatus. While Loading, onDraw
 * paints a track circle, a sweeping arc and a percent label, then calls invalidate() so it redraws
 * itself every frame. mdStart() runs a ValueAnimator from 0 to 100 over animatorDuration, and that
 * animator only updates percent. If it finishes without being cancelled, the view switches itself
 * to LoadFail, plays failAnima() and notifies the end listener. Callers report success with
 * setStatus(LoadSuccess) plus successAnima(); the success and fail branches of onDraw cancel the
 * percent animator and draw a check mark or a cross whose line lengths are animated in fields.
 */
package com.melvavex.yycarrental.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.melvavex.yycarrental.R;

public class MdStyleProgress extends View {

    public enum Status {
        Loading, LoadSuccess, LoadFail
    }

    /**
     * Selects the onDraw branch; only the Loading branch keeps redrawing on its own, so any other
     * change needs an invalidate().
     */
    private Status mStatus = Status.Loading;

    /**
     * Default sizes in dp, converted with dp2px for the fields below.
     */
    private static final int PROGRESS_WIDTH = 3;
    private static final int RADIUS = 30;
    private static final int PROGRESS_COLOR = Color.parseColor("#1a93f4");
    private static final int CIRCLE_COLOR = Color.parseColor("#cfdbe5");

    //画笔的颜色
    private int mProgressColor = PROGRESS_COLOR;

    //圆弧的颜色
    private int mCircleColor = CIRCLE_COLOR;
    //圆弧的宽度
    private int mProgressWidth = dp2px(PROGRESS_WIDTH);
    //圆弧的半径
    private int mRadius = dp2px(RADIUS);
    //进度百分比
    private int percent = 0;
    private Paint progressPaint;

    /**
     * Arc animation state in degrees, advanced by onDraw each frame: startAngle is where the
     * colored arc begins, endAngle is its sweep, and minAngle is the start angle at which the arc
     * is still growing. Canvas angles start at 3 o'clock, so -90 is the top of the circle.
     */
    private int startAngle = -90;
    private int minAngle = -90;
    private int endAngle = 0;

    /**
     * Set when the percent animator is cancelled, so that its onAnimationEnd, which Android also
     * calls after a cancel, does not switch the view to LoadFail; mdStart() clears it.
     */
    private boolean isSetCancled = false;
    /**
     * Current lengths of the two check-mark strokes, each animated from 0 to mRadius/3 by
     * successAnima().
     */
    private float lineValueLeft;
    private float lineValueRight;
    /**
     * Current lengths of the two cross strokes, each animated from 0 to mRadius*2/3 by
     * failAnima().
     */
    private float failLineFirst;
    private float failLineSecond;
    private AnimatorSet percentAnimatorSet;
    private Path path;
    /**
     * Time in milliseconds for percent to go from 0 to 100 before the view falls back to LoadFail.
     */
    private long animatorDuration = 21000;
    private OnMdStyleProgressEndListener onMdStyleProgressEndListener = null;

    public interface OnMdStyleProgressEndListener{
        void onMdStyleProgreeEnd();
    }

    public MdStyleProgress(Context context) {
        this(context, null);
    }

    public MdStyleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MdStyleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getIndex returns each XML-set attribute's position in the R.styleable.MdStyleProgress
        // array, so cases 0 to 3 follow that array's order; attributes that are not set keep the
        // dp defaults above.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MdStyleProgress);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    mCircleColor = typedArray.getColor(attr, CIRCLE_COLOR);
                    break;
                case 1:
                    mProgressColor = typedArray.getColor(attr, PROGRESS_COLOR);
                    break;
                case 2:
                    mProgressWidth = (int) typedArray.getDimension(attr, mProgressWidth);
                    break;
                case 3:
                    mRadius = (int) typedArray.getDimension(attr, mRadius);
                    break;
            }
        }
        typedArray.recycle();
        setPaint();
        path = new Path();
        path.moveTo(mRadius/2, mRadius);
        path.lineTo(mRadius, mRadius+mRadius/2);
        path.lineTo(mRadius+mRadius/2, mRadius/2);
    }

    private void setPaint() {

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A dimension that is not EXACTLY becomes an exact size of stroke width plus diameter plus
        // padding. At density 3 the defaults give 9 + 2*90 = 189 px before padding. EXACTLY specs
        // pass through unchanged.
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int realWidth = widthMeasureSpec;
        int realHeight = heightMeasureSpec;
        if (wMode != MeasureSpec.EXACTLY) {
            realWidth = mProgressWidth + mRadius * 2 + getPaddingLeft() + getPaddingRight();
            realWidth = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
        }
        if (hMode != MeasureSpec.EXACTLY) {
            realHeight = mProgressWidth + mRadius * 2 + getPaddingTop() + getPaddingBottom();
            realHeight = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(realWidth, realHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Everything below is drawn inside the padding, with the circle's bounding square running
        // from (0,0) to (2r,2r).
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (mStatus == Status.Loading) {
            progressPaint.setColor(mCircleColor);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(mProgressWidth);
            // Full track circle behind the moving arc.
            canvas.drawArc(new RectF(0,0,mRadius*2, mRadius*2), -90, 360,false , progressPaint);
            // The arc moves in two phases. While startAngle equals minAngle, the sweep grows 6°
            // per frame. Once the sweep reaches 180, the start moves 12° and the sweep shrinks 6°
            // per frame, so the tail catches the head. Traced: the sweep hits 180 after 30 frames.
            // After 29 more frames the start is 270 and the sweep is 0. On the next frame the
            // start becomes 282, which passes 270, so all three values reset.
            if (startAngle == minAngle){
                endAngle += 6;
            }
            if (endAngle >= 180 || startAngle > minAngle){
                startAngle += 12;
                if (endAngle > 0) {
                    endAngle -= 6;
                }
            }
            if (startAngle > minAngle + 360){
                startAngle = -90;
                minAngle = -90;
                endAngle = 0;
            }

            progressPaint.setColor(mProgressColor);
            canvas.drawArc(new RectF(0,0,mRadius*2, mRadius*2), startAngle, endAngle,false ,progressPaint);

            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setStrokeWidth(0);
            // The label's text size is two thirds of the radius. It is centered horizontally by
            // its measured width, with the baseline a third of the radius below center; with r =
            // 90 that is 60 px text at y = 120.
            progressPaint.setTextSize(mRadius*2/3);
            float fontLength = progressPaint.measureText(percent + "%");
            canvas.drawText(percent + "%", mRadius - fontLength/2, mRadius + mRadius/3, progressPaint);
            // Schedules the next frame, which drives both the arc motion and the percent label,
            // since the percent animator never invalidates.
            invalidate();
        }else if (mStatus == Status.LoadSuccess){
            // Cancelling here fires onAnimationCancel, which sets isSetCancled so the percent
            // animator's end callback cannot override this state with LoadFail.
            if (percentAnimatorSet != null && percentAnimatorSet.isRunning()){
                percentAnimatorSet.cancel();
            }
            progressPaint.setStrokeWidth(mProgressWidth);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(mProgressWidth);
            progressPaint.setColor(mProgressColor);
            // Full circle in the progress color.
            canvas.drawArc(new RectF(0,0,mRadius*2, mRadius*2), startAngle, 360,false ,progressPaint);
            // Check mark: the left stroke runs down-right from (2r/3, r) by lineValueLeft and ends
            // at (r, 4r/3). The right stroke starts there and runs up-right by 1.5*lineValueRight,
            // ending at (1.5r, 5r/6). With r = 90 the path is (60,90) to (90,120) to (135,75).
            canvas.drawLine(mRadius*2/3, mRadius, mRadius*2/3+lineValueLeft, mRadius+lineValueLeft, progressPaint);
            canvas.drawLine(mRadius, mRadius+mRadius/3, mRadius+1.5f*lineValueRight, mRadius+mRadius/3-1.5f*lineValueRight, progressPaint);
        }else if (mStatus == Status.LoadFail){
            if (percentAnimatorSet != null && percentAnimatorSet.isRunning()){
                percentAnimatorSet.cancel();
            }
            progressPaint.setStrokeWidth(mProgressWidth);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(mProgressWidth);
            progressPaint.setColor(mCircleColor);
            canvas.drawArc(new RectF(0,0, mRadius*2, mRadius*2), startAngle, 360,false ,progressPaint);
            progressPaint.setColor(mProgressColor);
            // Cross over the track-colored circle: the first stroke runs from (4r/3, 2r/3)
            // down-left to (2r/3, 4r/3), and the second runs from (2r/3, 2r/3) down-right to
            // (4r/3, 4r/3), each at full length when its field reaches 2r/3.
            canvas.drawLine(mRadius + mRadius/3, mRadius*2/3, mRadius*4/3-failLineFirst, mRadius*2/3+failLineFirst, progressPaint);
            canvas.drawLine(mRadius*2/3, mRadius*2/3, mRadius*2/3+failLineSecond, mRadius*2/3+failLineSecond, progressPaint);
        }
        canvas.restore();

    }

    /**
     * Non-positive values are ignored. The duration is read when mdStart() builds the animator, so
     * a change affects only later starts.
     */
    public void setAnimatorDuration(long duration){
        if (duration > 0){
            animatorDuration = duration;
        }
    }

    /**
     * Builds a fresh 0 to 100 animator on each call and replaces percentAnimatorSet with it.
     */
    private void percentAnima(){
        ValueAnimator percentAnimator = ValueAnimator.ofInt(0, 100);
        percentAnimator.setDuration(animatorDuration);
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                percent = (int) valueAnimator.getAnimatedValue();
            }
        });
        percentAnimatorSet = new AnimatorSet();
        percentAnimatorSet.play(percentAnimator);
        percentAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs only when the count completes without a cancel: the view switches itself to
                // LoadFail, starts the cross animation and then notifies the listener.
                if (!isSetCancled) {
                    mStatus = Status.LoadFail;
                    failAnima();
                    if (onMdStyleProgressEndListener != null){
                        onMdStyleProgressEndListener.onMdStyleProgreeEnd();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isSetCancled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        percentAnimatorSet.start();
    }

    /**
     * Animates the check-mark strokes one after the other and invalidates on every update; the
     * strokes are drawn only while mStatus is LoadSuccess.
     */
    public void successAnima(){
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0, mRadius/3.0f);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lineValueLeft = (float) valueAnimator.getAnimatedValue();
                Log.i("lineValueLeft", "" + lineValueLeft);
                invalidate();
            }
        });
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mRadius/3.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lineValueRight = (float) valueAnimator.getAnimatedValue();
                Log.i("lineValueRight", "" + lineValueRight);
                invalidate();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The left stroke plays first, then the right; AnimatorSet.setDuration applies to each
        // child, so each stroke takes 150 ms.
        animatorSet.play(valueAnimator).after(valueAnimator1);
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    public void failAnima(){
        // mRadius*2/3 uses integer division, so the target is rounded down; for example, r = 100
        // gives 66.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0, mRadius*2/3);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                failLineFirst = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator animator2 = ValueAnimator.ofFloat(0, mRadius*2/3);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                failLineSecond = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        AnimatorSet failAnimatorSet = new AnimatorSet();
        // animator2 (the second stroke) plays before animator1, and each takes 150 ms.
        failAnimatorSet.play(animator1).after(animator2);
        failAnimatorSet.setDuration(150);
        failAnimatorSet.start();
    }
    public Status getStatus() {
        return mStatus;
    }

    /**
     * The invalidate() is needed because only the Loading branch of onDraw schedules further
     * frames.
     */
    public void setStatus(Status mStatus) {
        this.mStatus = mStatus;
        invalidate();
    }

    /**
     * Clears the cancel flag before starting so that a new run can again end in LoadFail; percent
     * restarts from 0 on the animator's first update.
     */
    public void mdStart(){
        isSetCancled = false;
        percentAnima();
    }

    public void setOnMdStyleProgressEndListener(OnMdStyleProgressEndListener onMdStyleProgressEndListener) {
        this.onMdStyleProgressEndListener = onMdStyleProgressEndListener;
    }

    /**
     * Cancelling sets isSetCancled, so the view keeps its current status instead of switching to
     * LoadFail; in Loading it keeps spinning and shows the last percent.
     */
    public void cancleAnima(){
        if (percentAnimatorSet != null) {
            if (percentAnimatorSet.isRunning()) {
                percentAnimatorSet.cancel();
            }
        }
    }

    /**
     * Truncates toward zero. It is called from field initializers, which run after the View
     * constructor, so resources are already available.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
