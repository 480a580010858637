/*
 * Turns the outline and fill settings for a no-return area into values ready to draw. Hex colour
 * strings become {r, g, b} arrays, border width gets a default, and mask opacity becomes an
 * integer from 0 to 255. Each getter falls back to a fixed value when its setting is missing or
 * out of range. The field initialisers hold the same "no value" markers as the comment, so an
 * unset field takes the fallback.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

public class NoBackAreaSettingEntity {

//    不可还车区域描边配置
//    borderColor(String): 边框颜色 注：颜色值16进制字符串 如：FFFFFF或1D1A33  无颜色描边则为null
//    borderWidth(int): 边框宽度  无颜色描边则为-1
//    borderStyle(int): 描边样式 注：0：实线  1：虚线  无颜色描边则为0
//    maskColor(String): 不可还车区域颜色 注：颜色值16进制字符串(配置不可透明度如:1A8FE3)  无颜色描边则为null
//    maskOpacity(float): 不可还车区域透明度 注：0.0表示完全透明，1.0表示完全不透明  无颜色描边则为-1

    private String borderColor = "";
    private int borderWidth = -1;
    private int borderStyle = 0;
    private String maskColor = "";
    private float maskOpacity = -1;


    /**
     * 返回三个元素的rgb颜色
     */
    public int[] getBorderColor() {
        // Null, empty, or not exactly six characters skips parsing. Example: "1D1A33" gives 29,
        // 26, 51.
        if (TextUtils.isEmpty(borderColor) || borderColor.length() != 6) {
            return new int[]{84, 97, 105};
        }
        try {
            int red = Integer.parseInt(borderColor.substring(0, 2), 16);
            int green = Integer.parseInt(borderColor.substring(2, 4), 16);
            int blue = Integer.parseInt(borderColor.substring(4), 16);
            // Catches pieces such as "-1", which parseInt accepts but which fall outside the 0 to
            // 255 range of a colour channel.
            if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
                return new int[]{84, 97, 105};
            }
            return new int[]{red, green, blue};
        } catch (Exception e) {
            return new int[]{84, 97, 105};
        }
    }

    /**
     * 默认6
     */
    public int getBorderWidth() {
        // Zero, a negative value and the initial -1 all become 6.
        if (borderWidth > 0) {
            return borderWidth;
        } else {
            return 6;
        }
    }

    public int getBorderStyle() {
        return borderStyle;
    }


    /**
     * 返回三个元素的rgb颜色
     */
    public int[] getMaskColor() {
        // Same parsing and fallback as getBorderColor: exactly six hex characters, each channel 0
        // to 255, otherwise the fixed triple.
        if (TextUtils.isEmpty(maskColor) || maskColor.length() != 6) {
            return new int[]{84, 97, 105};
        }
        try {
            int red = Integer.parseInt(maskColor.substring(0, 2), 16);
            int green = Integer.parseInt(maskColor.substring(2, 4), 16);
            int blue = Integer.parseInt(maskColor.substring(4), 16);
            if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
                return new int[]{84, 97, 105};
            }
            return new int[]{red, green, blue};
        } catch (Exception e) {
            return new int[]{84, 97, 105};
        }
    }

    public int getMaskOpacity() {

        // Inverts the opacity: 1.0 gives 0, 0.0 gives 255, and 0.2 gives round(204.0) = 204. The
        // initial -1, values above 1 and NaN all fail this test and give 153.
        if (maskOpacity >= 0 && maskOpacity <= 1) {
            return Math.round((1 - maskOpacity) * 255);
        } else {
            return 153;
        }
    }
}
