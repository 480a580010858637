package com.melvavex.yycarrental.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器：turns the "my location" marker to the direction the phone points, read from the
 * rotation-vector sensor and corrected for the screen's rotation. Without that sensor nothing turns.
 */
public class SensorEventHelper implements SensorEventListener {

    /*两次转动的最小间隔，毫秒*/
    private static final int TIME_SENSOR = 100;

    private final Context context;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];
    private long lastTime = 0;
    private float angle;
    private Marker currentMarker;

    public SensorEventHelper(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void registerSensorListener() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }
    }

    /**
     * The marker to turn; null stops turning.
     */
    public void setCurrentMarker(Marker marker) {
        currentMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (SystemClock.uptimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // Azimuth in degrees clockwise from north, plus the screen's own rotation.
        float x = (float) Math.toDegrees(orientation[0]);
        x += getScreenRotationOnPhone();
        x %= 360.0F;
        if (x > 180.0F) {
            x -= 360.0F;
        } else if (x < -180.0F) {
            x += 360.0F;
        }
        // Turns smaller than 3 degrees are ignored so the marker does not jitter.
        if (Math.abs(angle - x) < 3.0f) {
            return;
        }
        angle = Float.isNaN(x) ? 0 : x;
        if (currentMarker != null) {
            // AMap turns markers anticlockwise, so a heading of 90 (east) is an angle of 270.
            currentMarker.setRotateAngle(360 - angle);
        }
        lastTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int getScreenRotationOnPhone() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }
}
