/*
 * Turns gyroscope streaming on or off for the game. call registers this same object as the sensor
 * listener, and onSensorChanged forwards each reading as an event. The on/off state is the
 * SensorManager's registration of this instance, so only the instance that turned streaming on can
 * turn it off.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 切换陀螺仪。data："true" 开启，其他关闭。
 * 开启后每个陀螺仪读数以 "x{#}y{#}z"(弧度/秒) 发送 gala_base_sdk_gyroscope_change。
 * 返回 "true" 表示正在监听，"false" 表示已关闭或设备没有陀螺仪。
 */
public class ChangeGyroscopeStateFunction implements GalaSdkIFunction, SensorEventListener {
    @Override
    public Object call(String data, Activity activity) {
        try {
            SensorManager sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            // 先注销，重复开启不会重复注册
            sensorManager.unregisterListener(this);
            // parseBoolean ignores case, so "TRUE" also enables streaming. null or any other text
            // leaves the listener unregistered.
            if (Boolean.parseBoolean(data)) {
                Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                if (gyroscope == null) {
                    GalaLogManager.LogE("设备没有陀螺仪");
                    return "false";
                }
                // Returns "false" if the system refuses the registration. SENSOR_DELAY_GAME
                // requests an update rate suited to games.
                return String.valueOf(sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME));
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "false";
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values 0, 1 and 2 are angular speeds around x, y and z, giving a payload such as
        // 0.1{#}-0.02{#}0.0.
        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_gyroscope_change",
                event.values[0] + "{#}" + event.values[1] + "{#}" + event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
