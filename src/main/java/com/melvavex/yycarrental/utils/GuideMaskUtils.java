/*
 * Builds first-run coaching overlays for several screens with the NewbieGuide library, and returns
 * each as a Controller that has not been shown yet. Each method uses the same setup: a
 * RelativeGuide places a tip layout next to the highlighted view, and its offsetMargin override
 * nudges the computed margins. A HighlightOptions listener draws a dashed white outline with
 * getPaint, and a second RelativeGuide places the shared guide_known_btn_layout. Pages use a fixed
 * label with alwaysShow(false) and setEverywhereCancelable(false), so a tap outside the highlight
 * does not dismiss them. The offsets read the highlighted views' sizes, so those views should be
 * measured by the time the guide lays out.
 */
package com.melvavex.yycarrental.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.app.hubert.guide.util.ScreenUtils;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.systemBar.StatusBarUtil;

public class GuideMaskUtils {


    /**
     * 预约
     */
    public static Controller guideCarBookingMask(Activity activity, View higtLightView) {

        // The booking tip sits above the highlight with a 15dp gap. offsetMargin moves it left by
        // 170dp minus the view's pixel width, so a 56dp-wide button shifts it 114dp left. A view
        // wider than 170dp makes the term negative and moves the tip right.
        RelativeGuide relativeGuide = new RelativeGuide(R.layout.guide_carbooking_layout, Gravity.TOP, CommonUtils.dp2px(activity, 15)) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                marginInfo.leftMargin -= (CommonUtils.dp2px(activity, 170) - higtLightView.getWidth());
            }
        };

        RelativeGuide relativeGuideBtn = new RelativeGuide(R.layout.guide_known_btn_layout, Gravity.LEFT, CommonUtils.dp2px(activity, 40), R.id.guide_known_btn) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // The known button's top margin grows by the view height minus 47dp. A 120dp-tall
                // view pushes it 73dp down, and a view shorter than 47dp pulls it up instead.
                int selectBtnHeight = higtLightView.getHeight() - ScreenUtils.dp2px(activity, 47);
                marginInfo.topMargin += selectBtnHeight;
            }
        };

        HighlightOptions highlightOptions = new HighlightOptions.Builder().setRelativeGuide(relativeGuide).setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                // The radius is half the rect width plus 3dp, and the height is ignored. On a 3x
                // screen, a 60px-wide rect gives 30 + 9 = 39px, so the ring sits just outside a
                // circle as wide as the cut-out.
                float v = rectF.width() / 2;
                canvas.drawCircle(rectF.centerX(), rectF.centerY(), v + CommonUtils.dp2px(activity, 3), getPaint(activity));
            }
        }).build();
        // The library tracks shown-once state by this label, so with alwaysShow(false) every guide
        // built under "mainBookingBtn" shares that record.
        Controller controller = NewbieGuide.with(activity)
                .setLabel("mainBookingBtn")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(higtLightView, HighLight.Shape.CIRCLE, 0, 0, highlightOptions, relativeGuideBtn)
                        .setEverywhereCancelable(false)
                )
                .build();
        return controller;
    }

    /**
     * 首页 Pin 指导
     */
    public static Controller guidePinMask(Activity activity, View higtLightView) {

        // A negative 10dp offset pulls the pin tip toward the highlight, where a positive offset
        // would leave a gap.
        RelativeGuide relativeGuide = new RelativeGuide(R.layout.guide_pin_layout, Gravity.TOP, CommonUtils.dp2px(activity, -10)) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // The tip shifts left by 180dp minus the pin view width. For example, a 40dp pin
                // moves it 140dp left.
                marginInfo.leftMargin -= (CommonUtils.dp2px(activity, 180) - higtLightView.getWidth());
            }
        };

        RelativeGuide relativeGuideBtn = new RelativeGuide(R.layout.guide_known_btn_layout, Gravity.BOTTOM, CommonUtils.dp2px(activity, 50), R.id.guide_known_btn) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // This drops the computed horizontal position and centres a 123dp span on screen.
                // On a 360dp-wide screen the margin is (360 - 123) / 2 = 118.5dp, truncated by
                // integer division in pixels.
                marginInfo.leftMargin = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 123)) / 2;
            }
        };

        HighlightOptions highlightOptions = new HighlightOptions.Builder().setRelativeGuide(relativeGuide).setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                int padding = CommonUtils.dp2px(activity, 3);
                // The rect grows by 3dp on every side, so the dashed oval is drawn outside the
                // cut-out instead of along its edge.
                RectF rectFOut = new RectF(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);
                canvas.drawOval(rectFOut, getPaint(activity));
            }
        }).build();
        // The 25dp highlight padding enlarges the oval cut-out around the pin. The 0 before it is
        // the corner radius argument.
        Controller controller = NewbieGuide.with(activity)
                .setLabel("mainPin")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(higtLightView, HighLight.Shape.OVAL, 0, CommonUtils.dp2px(activity, 25), highlightOptions, relativeGuideBtn)
                        .setEverywhereCancelable(false)
                )
                .build();
        return controller;
    }

    /**
     * 套餐列表指导
     */
    public static Controller guidePkgMask(Activity activity, View higtLightView) {
        RelativeGuide pkgGuide = new RelativeGuide(R.layout.guide_pkg_layout, Gravity.TOP, CommonUtils.dp2px(activity, 15)) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // The package tip sits 15dp above the list item and is moved 20dp right of its
                // computed position.
                marginInfo.leftMargin += CommonUtils.dp2px(activity, 20);
            }
        };
        HighlightOptions highlightOptions = new HighlightOptions.Builder().setRelativeGuide(pkgGuide)
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        int padding = CommonUtils.dp2px(activity, 3);
                        RectF rectFOut = new RectF(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);
                        // A rectangle outline is used here to match the RECTANGLE cut-out, where
                        // the pin page uses an oval.
                        canvas.drawRect(rectFOut, getPaint(activity));
                    }
                }).build();

        // The known button sits 60dp below the highlight and is centred with the same 123dp
        // formula as the pin guide.
        RelativeGuide relativeGuideBtn = new RelativeGuide(R.layout.guide_known_btn_layout, Gravity.BOTTOM, CommonUtils.dp2px(activity, 60), R.id.guide_known_btn) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                marginInfo.leftMargin = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 123)) / 2;
            }
        };
        Controller controller = NewbieGuide.with(activity)
                .setLabel("pkgListGuide")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(higtLightView, HighLight.Shape.RECTANGLE, 0, 0, highlightOptions, relativeGuideBtn)
                        .setEverywhereCancelable(false)
                )
                .build();
        return controller;
    }

    /**
     * 找车、预约时长指导
     */
    public static Controller guideFindCarAndReseverTimeMask(Activity activity, View findCarView, View reseverTimeView) {
        //找车
        RelativeGuide relativeGuide = new RelativeGuide(R.layout.guide_findcar_layout, Gravity.TOP, CommonUtils.dp2px(activity, 5)) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // The tip shifts left by 147dp minus the find-car view width. For example, a 100dp
                // view moves it 47dp left.
                marginInfo.leftMargin -= (CommonUtils.dp2px(activity, 147) - findCarView.getWidth());
            }
        };
        HighlightOptions highlightOptions = new HighlightOptions.Builder().setRelativeGuide(relativeGuide).setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                int padding = CommonUtils.dp2px(activity, 3);
                RectF rectFOut = new RectF(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);
                canvas.drawOval(rectFOut, getPaint(activity));
            }
        }).build();

        //预约时长
        RelativeGuide relativeGuide2 = new RelativeGuide(R.layout.guide_reservetime_layout, Gravity.TOP, CommonUtils.dp2px(activity, 5)) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // This is the same right-aligning shift as the find-car tip, but with 140dp.
                marginInfo.leftMargin -= (CommonUtils.dp2px(activity, 140) - reseverTimeView.getWidth());
            }
        };
        HighlightOptions highlightOptions2 = new HighlightOptions.Builder().setRelativeGuide(relativeGuide2).setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                int padding = CommonUtils.dp2px(activity, 3);
                RectF rectFOut = new RectF(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);
                canvas.drawOval(rectFOut, getPaint(activity));
            }
        }).build();

        //知道了按钮
        RelativeGuide relativeGuideBtn = new RelativeGuide(R.layout.guide_known_btn_layout, Gravity.BOTTOM, CommonUtils.dp2px(activity, 15), R.id.guide_known_btn) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // The button is pinned 143dp from the right screen edge, regardless of where the
                // highlight is. A 1080px screen at 3x density gives 1080 - 429 = 651px.
                marginInfo.leftMargin = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 143);
            }
        };

        // On the second page the button goes above the reservation view, 100dp away, at the same
        // right-anchored x.
        RelativeGuide relativeGuideBtn2 = new RelativeGuide(R.layout.guide_known_btn_layout, Gravity.TOP, CommonUtils.dp2px(activity, 100), R.id.guide_known_btn) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                marginInfo.leftMargin = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 143);
            }
        };
        // Pages appear in the order they are added: find car first, then reservation time. Each
        // page has its own padding (5dp and 10dp) and its own tip.
        Controller controller = NewbieGuide.with(activity)
                .setLabel("bookingGuide")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findCarView, HighLight.Shape.OVAL, 0, CommonUtils.dp2px(activity, 5), highlightOptions, relativeGuideBtn)
                        .setEverywhereCancelable(false)
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(reseverTimeView, HighLight.Shape.OVAL, 0, CommonUtils.dp2px(activity, 10), highlightOptions2, relativeGuideBtn2)
                        .setEverywhereCancelable(false)
                )
                .build();
        return controller;
    }

    /**
     * 蓝牙开关  还车指导
     *
     * @param bleView       开关蓝牙view
     * @param returnCarView 还车按钮区域
     */
    public static Controller guideChargeAndBleAndReturnCarMask(Activity activity, View bleView, View returnCarView) {
        //蓝牙
        RelativeGuide bleGuide = new RelativeGuide(R.layout.guide_bluetooth_layout, Gravity.TOP, CommonUtils.dp2px(activity, 15)) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // The Bluetooth tip shifts left by 180dp minus the Bluetooth view width.
                marginInfo.leftMargin -= CommonUtils.dp2px(activity, 180) - bleView.getWidth();
            }
        };
        HighlightOptions bleHlo = new HighlightOptions.Builder().setRelativeGuide(bleGuide)
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        int padding = CommonUtils.dp2px(activity, 3);
                        RectF rectFOut = new RectF(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);
                        canvas.drawRect(rectFOut, getPaint(activity));
                    }
                }).build();
        //还车
        RelativeGuide returnCarGuide = new RelativeGuide(R.layout.guide_returncar_layout, Gravity.BOTTOM, CommonUtils.dp2px(activity, 5)) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                // The return tip is placed below its view and shifts left by 190dp minus the view
                // width.
                marginInfo.leftMargin -= (CommonUtils.dp2px(activity, 190) - returnCarView.getWidth());
            }
        };
        HighlightOptions returnCarHlo = new HighlightOptions.Builder().setRelativeGuide(returnCarGuide)
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        int padding = CommonUtils.dp2px(activity, 3);
                        RectF rectFOut = new RectF(rectF.left - padding, rectF.top - padding, rectF.right + padding, rectF.bottom + padding);
                        canvas.drawOval(rectFOut, getPaint(activity));
                    }
                }).build();

        //还车按钮
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        // The second page's cut-out is built by hand from the view's layout bounds. getLeft,
        // getRight and getBottom are relative to the parent and are zero before layout, so this
        // must run after the view is laid out. The top is fixed at the status-bar height, the left
        // edge extends 20dp past the view, the right edge stops 5dp short, and the bottom moves
        // down by the status-bar height.
        RectF rectF = new RectF(returnCarView.getLeft() - CommonUtils.dp2px(activity, 20), statusBarHeight
                , returnCarView.getRight() - CommonUtils.dp2px(activity, 5), returnCarView.getBottom() + statusBarHeight);
        RelativeGuide allGuide = new RelativeGuide(R.layout.guide_known_btn_layout, Gravity.BOTTOM, CommonUtils.dp2px(activity, 40), R.id.guide_known_btn) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                marginInfo.leftMargin = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 123)) / 2;
            }
        };
        // This button sits 116dp below the custom rect, further down than the first page's 40dp,
        // and is centred with the 123dp formula.
        RelativeGuide returnCarKnownBtnGuide = new RelativeGuide(R.layout.guide_known_btn_layout, Gravity.BOTTOM, CommonUtils.dp2px(activity, 116), R.id.guide_known_btn) {
            @Override
            protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
                marginInfo.leftMargin = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 123)) / 2;
            }
        };
        // The first page highlights the Bluetooth view itself. The second page uses the RectF
        // overload, so the hand-built rect defines the oval instead of the view's bounds.
        Controller controller = NewbieGuide.with(activity)
                .setLabel("leasingGuide")
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(bleView, HighLight.Shape.RECTANGLE, 0, 0, bleHlo, allGuide)
                        .setEverywhereCancelable(false)
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(rectF, HighLight.Shape.OVAL, 0, returnCarHlo, returnCarKnownBtnGuide)
                        .setEverywhereCancelable(false)
                )
                .build();
        return controller;
    }

    /**
     * A new Paint is made on every call, and each highlight listener calls this on every draw. It
     * is a white 2dp stroke with 6dp dashes and 3dp gaps, starting at phase 0.
     */
    private static Paint getPaint(Activity activity) {
        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CommonUtils.dp2px(activity, 2));
        paint.setPathEffect(new DashPathEffect(new float[]{CommonUtils.dp2px(activity, 6), CommonUtils.dp2px(activity, 3)}, 0));
        return paint;
    }
}
