/*
 * Holds the drawing settings for return-area polygons and turns raw server values into
 * ready-to-use ones. Colours are parsed from six-digit hex text into {r, g, b} arrays, and width
 * and opacity are range-checked. Any absent or malformed value falls back to a fixed default, so
 * callers always get usable numbers.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

public class ChargeBackAreaSettingEntity {

    private String borderColor = "";//轮廓线颜色, 六位十六进制
    private int borderWidth = -1;//轮廓线宽度
    private int borderStyle = 0;//轮廓线样式
    private String maskColor = "";//遮罩层颜色, 六位十六进制
    private float maskOpacity = -1;//遮罩层透明度

    /**
     * The input must be exactly six characters. Each two-digit slice is parsed as base 16, so
     * "00A0FF" gives {0, 160, 255}. Wrong length, empty text or non-hex digits all fall back to
     * the default.
     */
    public int[] getBorderColor() {
        if (TextUtils.isEmpty(borderColor) || borderColor.length() != 6) {
            //默认#FF8289
            return new int[]{255, 130, 137};
        }
        try {
            int r = Integer.parseInt(borderColor.substring(0, 2), 16);
            int g = Integer.parseInt(borderColor.substring(2, 4), 16);
            int b = Integer.parseInt(borderColor.substring(4), 16);
            // Catches a signed slice that parseInt accepts. For example, "-10000" parses its first
            // slice as -1, fails this check, and returns the default instead.
            if (r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255) {
                return new int[]{r, g, b};
            } else {
                //默认#FF8289
                return new int[]{255, 130, 137};
            }
        } catch (Exception e) {
            //默认#FF8289
            return new int[]{255, 130, 137};
        }
    }

    /**
     * The field starts at -1, so an absent or non-positive width becomes 6.
     */
    public int getBorderWidth() {
        if (borderWidth > 0) {
            return borderWidth;
        } else {
            return 6;
        }
    }

    /**
     * No fallback is applied: an absent value stays at the initial 0.
     */
    public int getBorderStyle() {
        return borderStyle;
    }

    /**
     * Uses the same parsing and fallback rules as getBorderColor, applied to maskColor.
     */
    public int[] getMaskColor() {
        if (TextUtils.isEmpty(maskColor) || maskColor.length() != 6) {
            //默认#FF8289
            return new int[]{255, 130, 137};
        }
        try {
            int r = Integer.parseInt(maskColor.substring(0, 2), 16);
            int g = Integer.parseInt(maskColor.substring(2, 4), 16);
            int b = Integer.parseInt(maskColor.substring(4), 16);
            if (r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255) {
                return new int[]{r, g, b};
            } else {
                //默认#FF8289
                return new int[]{255, 130, 137};
            }
        } catch (Exception e) {
            //默认#FF8289
            return new int[]{255, 130, 137};
        }
    }

    //换算为0-255的alpha值
    public int getMaskOpacity() {
        // Inverts the value before scaling. For example, 0.2 gives Math.round(0.8 * 255) = 204, 0
        // gives 255 and 1 gives 0. Anything outside 0..1, including the initial -1, gives 26.
        if (maskOpacity >= 0 && maskOpacity <= 1) {
            return Math.round((1 - maskOpacity) * 255);
        } else {
            return 26;
        }
    }
}
