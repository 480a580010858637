// Stand-in for the AMap search SDK's RouteSearch: a route is the straight line between its two
// points, with its real length; walking takes 1.2 m/s, driving 40 km/h. Answered on the main thread
// with code 1000, or 3003 for a walk longer than the service's 100 km. See README.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    private static final double WALK_SPEED = 1.2;
    private static final double DRIVE_SPEED = 40000 / 3600.0;
    private static final float WALK_LIMIT = 100000f;
    private static final int CODE_WALK_TOO_LONG = 3003;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored here.
     */
    public RouteSearch(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        mainHandler.post(() -> {
            FromAndTo fromAndTo = query.fromAndTo;
            float distance = distance(fromAndTo);
            if (listener == null) {
                return;
            }
            if (distance > WALK_LIMIT) {
                listener.onWalkRouteSearched(null, CODE_WALK_TOO_LONG);
                return;
            }
            // A 600 m walk gives round(600 / 1.2) = 500 s; the same drive below gives round(600 /
            // 11.11) = 54 s.
            WalkPath path = new WalkPath(distance, Math.round(distance / WALK_SPEED),
                    Collections.singletonList(new WalkStep(line(fromAndTo))));
            listener.onWalkRouteSearched(new WalkRouteResult(Collections.singletonList(path), fromAndTo.from, fromAndTo.to),
                    AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        mainHandler.post(() -> {
            FromAndTo fromAndTo = query.fromAndTo;
            float distance = distance(fromAndTo);
            DrivePath path = new DrivePath(distance, Math.round(distance / DRIVE_SPEED),
                    Collections.singletonList(new DriveStep(line(fromAndTo))));
            if (listener != null) {
                // A drive of any length is answered with 1000; only walks have a limit.
                listener.onDriveRouteSearched(new DriveRouteResult(Collections.singletonList(path)), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static float distance(FromAndTo fromAndTo) {
        float[] result = new float[1];
        Location.distanceBetween(fromAndTo.from.getLatitude(), fromAndTo.from.getLongitude(),
                fromAndTo.to.getLatitude(), fromAndTo.to.getLongitude(), result);
        return result[0];
    }

    private static List<LatLonPoint> line(FromAndTo fromAndTo) {
        return Arrays.asList(fromAndTo.from, fromAndTo.to);
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int resultCode);

        void onDriveRouteSearched(DriveRouteResult result, int resultCode);

        void onWalkRouteSearched(WalkRouteResult result, int resultCode);

        void onRideRouteSearched(RideRouteResult result, int resultCode);
    }

    public static class FromAndTo {

        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {

        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {

        final FromAndTo fromAndTo;
        /**
         * mode, the waypoints, the avoid polygons and the avoided road are kept but never read, so
         * they leave the straight-line route unchanged, where the SDK's drive planning takes them
         * into account.
         */
        final int mode;
        final List<LatLonPoint> passedByPoints;
        final List<List<LatLonPoint>> avoidPolygons;
        final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }
    }
}
