/*
 * Holds display settings from the back end for a border and a mask layer, and turns the raw values
 * into ready-to-use forms with fallbacks. Colours arrive as six-hex-digit strings and are split
 * into {red, green, blue} int arrays. The border width falls back to 6 dp. The mask opacity is
 * turned into an alpha value from 0 to 255. Unlike the response entities beside it, it does not
 * extend BaseEntity.
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

/**
 * 后台设置字段
 */

public class BackAreaSettingEntity {

    private String borderColor = "";//十六进制颜色
    private int borderWidth = -1;//边框宽度：单位（dp）
    private int borderStyle = 0;//边框样式（0:实线  1:虚线）
    private String maskColor = "";//蒙层色：取十六进制中的RGB
    private float maskOpacity = -1;//蒙层透明度：0-1

    /**
     * 获取边框颜色
     * 十六进制需要6位
     */
    public int[] getBorderColor() {
        // Only exactly six characters are parsed. For example, "1A2B3C" gives {26, 43, 60], while
        // "#1A2B3C" or a three-digit form falls straight to {255, 130, 137}. Non-hex characters
        // throw NumberFormatException, which the catch turns into the same fallback.
        if (!TextUtils.isEmpty(borderColor) && borderColor.length() == 6) {
            try {
                int red = Integer.parseInt(borderColor.substring(0, 2), 16);
                int green = Integer.parseInt(borderColor.substring(2, 4), 16);
                int blue = Integer.parseInt(borderColor.substring(4), 16);
                // parseInt accepts a leading sign, so a pair such as "-1" parses to a negative
                // value. This range check is what sends that case to the fallback.
                if (red >= 0 && red <= 255 && green >= 0 && green <= 255 && blue >= 0 && blue <= 255) {
                    return new int[]{red, green, blue};
                } else {
                    return new int[]{255, 130, 137};
                }
            } catch (Exception e) {
                return new int[]{255, 130, 137};
            }
        } else {
            return new int[]{255, 130, 137};
        }
    }

    /**
     * 边框宽度：单位(dp)
     */
    public int getBorderWidth() {
        // Zero or a negative value, including the -1 default, gives 6.
        if (borderWidth > 0) {
            return borderWidth;
        } else {
            return 6;
        }
    }

    /**
     * 边框样式（0:实线  1:虚线）
     */
    public int getBorderStyle() {
        return borderStyle;
    }

    /**
     * 获取蒙层色
     * 十六进制需要6位
     */
    public int[] getMaskColor() {
        // The same parsing and the same fallback colour as getBorderColor apply to the mask
        // colour.
        if (!TextUtils.isEmpty(maskColor) && maskColor.length() == 6) {
            try {
                int red = Integer.parseInt(maskColor.substring(0, 2), 16);
                int green = Integer.parseInt(maskColor.substring(2, 4), 16);
                int blue = Integer.parseInt(maskColor.substring(4), 16);
                if (red >= 0 && red <= 255 && green >= 0 && green <= 255 && blue >= 0 && blue <= 255) {
                    return new int[]{red, green, blue};
                } else {
                    return new int[]{255, 130, 137};
                }
            } catch (Exception e) {
                return new int[]{255, 130, 137};
            }
        } else {
            return new int[]{255, 130, 137};
        }
    }

    /**
     * 蒙层透明度
     */
    public int getMaskOpacity() {
        // The value is inverted into an alpha: opacity 0 gives 255, 1 gives 0, and 0.9 gives
        // round(0.1 × 255) = 26. Values outside 0 to 1, including the -1 default, also return 26.
        if (maskOpacity >= 0 && maskOpacity <= 1) {
            return Math.round((1 - maskOpacity) * 255);
        } else {
            return 26;
        }
    }

}
