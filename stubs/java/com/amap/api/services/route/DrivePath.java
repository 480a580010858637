// Stand-in for the AMap search SDK's DrivePath: a drive's length in metres, time in seconds and
// steps; Parcelable (the app hands it to the route screen). See README.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DrivePath extends Path implements Parcelable {

    private final List<DriveStep> steps;

    DrivePath(float distance, long duration, List<DriveStep> steps) {
        super(distance, duration);
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(getDistance());
        dest.writeLong(getDuration());
        dest.writeTypedList(steps);
    }

    public static final Creator<DrivePath> CREATOR = new Creator<DrivePath>() {
        @Override
        public DrivePath createFromParcel(Parcel source) {
            float distance = source.readFloat();
            long duration = source.readLong();
            List<DriveStep> steps = new ArrayList<>();
            source.readTypedList(steps, DriveStep.CREATOR);
            return new DrivePath(distance, duration, steps);
        }

        @Override
        public DrivePath[] newArray(int size) {
            return new DrivePath[size];
        }
    };
}
