/*
 * Tracks up to three timed vibrations, of which only one runs at a time. queueVibration starts a
 * new one in the first free slot and puts every other running slot to sleep, or clears every slot
 * when keepActive is false. updateEvents, called on each fixed update, moves each timer on by one
 * frame, frees slots whose timers report expiry and wakes sleeping slots with the time they had
 * left. drawEffects draws nothing.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;

public class GameVibrationQueue {

    /**
     * The slot count is fixed at three, and a vibration that finds no free slot is not started.
     */
    public VibrationEvent[] events = new VibrationEvent[3];

    public GameVibrationQueue() {
        for (int i = 0; i < events.length; i++) {
            events[i] = new VibrationEvent();
        }
    }

    public void drawEffects(PolygonSpriteBatch polygonSpriteBatch) {

    }

    public final void resetAll() {
        for (int i = 0; i < events.length; i++) {
            VibrationEvent event = events[i];
            int state = event.state;
            event.reset();
        }
    }

    /**
     * When any slot's timer reports expiry, that slot is reset and every sleeping slot resumes, so
     * several slots can be ALIVE at the same time afterwards.
     */
    public void updateEvents() {
        for (int i = 0; i < events.length; i++) {
            if (events[i].isExpired()) {
                events[i].reset();
                for (int j = 0; j < events.length; j++) {
                    events[j].resume();
                }
            }
        }
    }

    /**
     * When no slot is DEAD, idx stays -1, nothing starts, and every ALIVE slot is put to sleep.
     */
    public void queueVibration(float leftMotorForce, float rightMotorForce, int intervalMillis, boolean keepActive) {
        if (keepActive == false) {
            resetAll();
            return;
        }
        int idx = -1;
        for (int i = 0; i < events.length; i++) {
            if (events[i].start(leftMotorForce, rightMotorForce, intervalMillis)) {
                idx = i;
                break;
            }
        }
        for (int i = 0; i < events.length; i++) {
            if (i != idx) {
                events[i].sleep();
            }
        }
    }

    public class VibrationEvent {
        public Timer timer = new Timer(1.0f);
        public float leftMotor, rightMotor;
        public int id;
        public int state;  // DEAD 1 ALIVE 2 SLEEP 3

        public VibrationEvent() {
            // Ids come from the static idCounter, so they start at 1 and never repeat across all
            // queues.
            id = ++idCounter;
            state = 1;
        }

        public boolean start(float leftMotor, float rightMotor, int durationMillis) {
            if (state == 1) {
                this.leftMotor = leftMotor;
                this.rightMotor = rightMotor;
                state = 2;
                timer.setDuration(durationMillis / 1000f);
                timer.startSafely();
                return true;
            }
            return false;
        }

        public void reset() {
            state = 1;
            this.leftMotor = 0.0f;
            this.rightMotor = 0.0f;
            timer.stop();
        }

        public void sleep() {
            if (state == 2) {
                state = 3;
            }
        }

        /**
         * Moves the timer on by one frame per call and returns what advance reports.
         */
        public boolean isExpired() {
            return timer.advance(1.0f);
        }

        /**
         * Converts the frames left into seconds at 60 frames per second: 120 duration frames with
         * 45 elapsed leave 75 frames, which is 1250 ms, so the timer restarts for 1.25 s. The int
         * cast drops fractions of a millisecond.
         */
        public boolean resume() {
            if (state == 3) {
                float remainingTimeFraction = (float) (timer.getDurationFrames() - timer.getElapsedFrames());
                float remainingTimeMillis = (remainingTimeFraction / 60f) * 1000f;
                timer.setDuration((int) remainingTimeMillis / 1000f);
                timer.startSafely();
                state = 2;
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            if (state == 2) {
                return "ALIVE: " + timer.getElapsedFrames();
            } else if (state == 1) {
                return "DEAD";
            } else if (state == 3) {
                return "SLEEP: " + timer.getElapsedFrames();
            }
            return "" + state;
        }
    }

    public static int idCounter;

}
