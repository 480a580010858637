/*
 * Carries two reminder messages for returning the wallet deposit. The first is plain text. The
 * second is a title plus a list of entries, each pairing a Range (location, length) with a
 * six-character hex colour that getColor turns into an {r, g, b} int array, or a fixed fallback
 * triple when the text is missing or malformed. StrColorConfigEntity, PositionAndColor and Range
 * are all Parcelable, each nesting the next, so the second message can be written to a Parcel and
 * rebuilt from it. In each class the write order must match the read order.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 钱包押金退还提示信息
 */
public class DepositRemindsEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // Returns a new empty Data on each call when the field is null. getFirstMsg then yields
        // "", but getSecondMsg still yields null.
        return data == null ? new Data() : data;
    }

    public static class Data {

        /**
         * {"firstMsg":"领取后,该优惠券不可转让、折现（合作城市除外），请在规定时间内使用。","secondMsg":{"title":"平台政策：为了防止第三方机构利用优惠券，套现获利","position":[{"range":{"location":9,"length":6},"color":"1b92f4"},{"range":{"location":16,"length":3},"color":"1b92f4"}]}}
         * firstMsg: 第一条提示
         * secondMsg: 第二条提示
         */

        /**
         * title : 平台政策：为了防止第三方机构利用优惠券，套现获利
         * position : [{"range":{"location":9,"length":6},"color":"1b92f4"},{"range":{"location":16,"length":3},"color":"1b92f4"}]
         */

        private String firstMsg;
        private StrColorConfigEntity secondMsg;

        public String getFirstMsg() {
            // Null and "" both come back as "", so this getter never returns null.
            if (TextUtils.isEmpty(firstMsg)) {
                return "";
            }
            return firstMsg;
        }

        public StrColorConfigEntity getSecondMsg() {
            return secondMsg;
        }

        public static class StrColorConfigEntity implements Parcelable {

            private String title;
            private List<PositionAndColor> position;

            public String getTitle() {
                if (TextUtils.isEmpty(title)) {
                    return "";
                }
                return title;
            }

            public List<PositionAndColor> getPosition() {
                // A null list gives a new empty ArrayList on each call, so items added to it are
                // lost.
                return position == null ? new ArrayList<>() : position;
            }

            public static class PositionAndColor implements Parcelable {
                /**
                 * range : {"location":9,"length":6}
                 * color : 1b92f4
                 */

                private Range range;
                private String color;

                public Range getRange() {
                    return range;
                }

                /**
                 * 返回三个元素的rgb颜色
                 */
                public int[] getColor() {
                    // Requires exactly six characters. Null, empty, shorter or longer text goes
                    // straight to the fallback without parsing. Example: "1A8FE3" parses below to
                    // 26, 143, 227.
                    if (TextUtils.isEmpty(color) || color.length() != 6) {
                        return new int[]{26, 147, 244};
                    }
                    try {
                        int red = Integer.parseInt(color.substring(0, 2), 16);
                        int green = Integer.parseInt(color.substring(2, 4), 16);
                        int blue = Integer.parseInt(color.substring(4), 16);
                        // Two characters can still parse below zero, for example "-1" gives -1, so
                        // this range check sends such values to the fallback.
                        if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
                            return new int[]{26, 147, 244};
                        }
                        return new int[]{red, green, blue};
                    } catch (Exception e) {
                        // Reached when a piece contains non-hex characters such as "GG", because
                        // parseInt then throws NumberFormatException.
                        return new int[]{26, 147, 244};
                    }
                }

                public static class Range implements Parcelable {
                    /**
                     * location : 9
                     * length : 6
                     */

                    private int location;
                    private int length;

                    public int getLocation() {
                        return location;
                    }

                    public int getLength() {
                        return length;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        // Writes location, then length. The Parcel constructor must read the two
                        // ints in that same order.
                        dest.writeInt(this.location);
                        dest.writeInt(this.length);
                    }

                    /**
                     * This is the only constructor declared. CREATOR uses it to rebuild a Range
                     * from a Parcel.
                     */
                    protected Range(Parcel in) {
                        this.location = in.readInt();
                        this.length = in.readInt();
                    }

                    public static final Creator<Range> CREATOR = new Creator<Range>() {
                        @Override
                        public Range createFromParcel(Parcel source) {
                            return new Range(source);
                        }

                        @Override
                        public Range[] newArray(int size) {
                            return new Range[size];
                        }
                    };
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Range is itself Parcelable, so it is written as a nested parcelable and read
                    // back with Range's class loader, before color.
                    dest.writeParcelable(this.range, flags);
                    dest.writeString(this.color);
                }

                protected PositionAndColor(Parcel in) {
                    this.range = in.readParcelable(Range.class.getClassLoader());
                    this.color = in.readString();
                }

                public static final Creator<PositionAndColor> CREATOR = new Creator<PositionAndColor>() {
                    @Override
                    public PositionAndColor createFromParcel(Parcel source) {
                        return new PositionAndColor(source);
                    }

                    @Override
                    public PositionAndColor[] newArray(int size) {
                        return new PositionAndColor[size];
                    }
                };
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.title);
                // Title is written first, then the list as typed Parcelables. The constructor
                // reads them in the same order and rebuilds the list through
                // PositionAndColor.CREATOR.
                dest.writeTypedList(this.position);
            }

            protected StrColorConfigEntity(Parcel in) {
                this.title = in.readString();
                this.position = in.createTypedArrayList(PositionAndColor.CREATOR);
            }

            public static final Creator<StrColorConfigEntity> CREATOR = new Creator<StrColorConfigEntity>() {
                @Override
                public StrColorConfigEntity createFromParcel(Parcel source) {
                    return new StrColorConfigEntity(source);
                }

                @Override
                public StrColorConfigEntity[] newArray(int size) {
                    return new StrColorConfigEntity[size];
                }
            };
        }

    }
}
