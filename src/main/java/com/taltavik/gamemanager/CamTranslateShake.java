/*
 * Vertical camera shake that flips direction on each timer tick, with an offset that goes from
 * amplitude toward 0 over durationMs. The offsets are summed in totalOffset, and when time runs
 * out the camera is moved back by that sum and the shake stops. tick does nothing until active is
 * true; timer, startTime, amplitude and durationMs must be set first.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.taltavik.platform.PlatformService;

public class CamTranslateShake {

    public static boolean shaking = false;
    public int direction = -1;
    public float amplitude;
    public int durationMs;
    public long startTime;
    public float totalOffset = 0f;
    public boolean active;

    public Timer timer;

    public final void update(OrthographicCamera camera) {
        if (timer.tick()) {
            long currTime = PlatformService.getCurrentTimeMillis();
            int elapsed = (int) (currTime - startTime);

            if (elapsed < durationMs) {
                direction *= -1;

                // Calculate current shake offset
                float offset = Utility.interpolate(amplitude, 0, (float) elapsed / durationMs);
                // Rounds to hundredths: 3.14159 with direction -1 becomes Math.round(-314.159) /
                // 100 = -3.14.
                offset = Math.round(offset * direction * 100) / 100f;

                // The rounded value is added to the sum, so the final reset undoes exactly the
                // distance the camera was moved.
                totalOffset += offset;

                shiftCamera(0, offset, camera);
            } else {
                // Reset camera to correct position
                resetOffset(0, -totalOffset, camera);

                timer.stop();
                active = false;
                shaking = false;
            }
        }
    }

    public void resetOffset(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
        // Only the reset refreshes the camera matrices here; shiftCamera leaves that to the next
        // camera update.
        camera.update(false);
    }

    public void shiftCamera(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
    }

    public void tick(OrthographicCamera camera) {
        if (active) {
            update(camera);
        }
    }
}
