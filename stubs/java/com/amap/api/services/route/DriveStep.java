// Stand-in for the AMap search SDK's DriveStep: one leg of a drive, its line as points; Parcelable. See README.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the step's line; the SDK's DriveStep also gives the instruction, road, distance and
 * duration, which this stub lacks.
 */
public class DriveStep implements Parcelable {

    private final List<LatLonPoint> polyline;

    DriveStep(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(polyline);
    }

    public static final Creator<DriveStep> CREATOR = new Creator<DriveStep>() {
        @Override
        public DriveStep createFromParcel(Parcel source) {
            List<LatLonPoint> polyline = new ArrayList<>();
            source.readTypedList(polyline, LatLonPoint.CREATOR);
            return new DriveStep(polyline);
        }

        @Override
        public DriveStep[] newArray(int size) {
            return new DriveStep[size];
        }
    };
}
