package com.dranonor.devicesettings.info.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Reads the device's sensors through the application's SensorManager.
 */
public class SensorUtil {

    private final SensorManager sensorManager;

    private SensorUtil(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static SensorUtil getInstance(Context context) {
        return new SensorUtil(context.getApplicationContext());
    }

    /**
     * Every sensor the device has, of all types.
     */
    public List<Sensor> getAvailableSensors() {
        return sensorManager.getSensorList(Sensor.TYPE_ALL);
    }
}
