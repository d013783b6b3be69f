/*
 * Counts shakes from three-axis sensor readings in m/s² and reports the running count to a
 * listener. Each reading's total force is measured in units of Earth gravity. A reading above 2.1
 * g counts as a shake unless the last counted shake was under 500 ms earlier. A gap of more than 3
 * seconds restarts the count at 1. Events are ignored until a listener is set.
 */
package app.recorder.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

  private static final float SHAKE_THRESHOLD_GRAVITY = 2.1F;
  private static final int SHAKE_SLOP_TIME_MS = 500;
  private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
  private ShakeListener listener;
  private long lastShakeTime;
  private int shakeCount;

  public void setListener(ShakeListener listener) {
    this.listener = listener;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (listener != null) {
      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];

      // At rest the total is about 9.81 m/s², so gForce is near 1. A reading of 25 m/s² on one
      // axis gives about 2.55 g, which is above the threshold.
      float gX = x / SensorManager.GRAVITY_EARTH;
      float gY = y / SensorManager.GRAVITY_EARTH;
      float gZ = z / SensorManager.GRAVITY_EARTH;

      // gForce will be close to 1 when there is no movement.
      float gForce = (float)Math.sqrt(gX * gX + gY * gY + gZ * gZ);
      DebugLog.log("mShakeDetector", "mShakeDetector>>>mShakeCount:"+shakeCount+":gForce:"+gForce+":");
      if (gForce > SHAKE_THRESHOLD_GRAVITY) {
        final long now = System.currentTimeMillis();
        // ignore shake events too close to each other (500ms)
        if (lastShakeTime + SHAKE_SLOP_TIME_MS > now) {
          return;
        }

        // reset the shake count after 3 seconds of no shakes
        if (lastShakeTime + SHAKE_COUNT_RESET_TIME_MS < now) {
          shakeCount = 0;
        }

        lastShakeTime = now;
        shakeCount++;
        listener.onShake(shakeCount);
      }



    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  public interface ShakeListener {

    void onShake(int count);
  }
}
