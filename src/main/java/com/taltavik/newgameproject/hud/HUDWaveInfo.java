/*
 * Drives a wave-counter HUD skeleton through chains of animations, choosing the next animation in
 * the completion callback from the state that just ended. One chain runs enter, grow, settle,
 * idle-in and then idle. The other runs clear start, grow, peak, end, result-in and then result.
 * When the clear-end step completes, the timer's frame count is stored and the score manager is
 * told the wave is complete. When the switch step completes, the next wave number is shown and a
 * new wave start is reported. The wave number is drawn by putting digit attachments into three
 * slots.
 */
package com.taltavik.newgameproject.hud;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

class HUDWaveInfo implements AnimationEventListener {
    public SpineSkeleton skeleton;
    /**
     * Digits fill the slots from the left, so a one-digit number uses only the left slot and the
     * other two are cleared.
     */
    public Slot leftDigitSlot, middleDigitSlot, rightDigitSlot;

    /**
     * Each slot has its own table, keyed by the digit value, from which showNumber takes the
     * attachment for that digit.
     */
    public DictionaryKeyValue leftDigitAttachments, middleDigitAttachments, rightDigitAttachments;
    public Timer timer;
    /**
     * Set only when the waveClearEnd animation completes; it holds a snapshot of the timer taken
     * before onWaveCompleted runs.
     */
    public int elapsedTime;

    /**
     * Frames the timer has counted since it was started.
     */
    public final int getElapsedTime() {
        return timer.getElapsedFrames();
    }

    //Completion listeners of hud wave count
    @Override
    public void animationStateCompleteOfSkeleton(int state) {
        if (state == Constants.HUD_WAVE_COUNT.waveEnter) {
            // Each step is started with 1, except idle and result, which get -1; no branch follows
            // those two, so each chain ends there until another state is started.
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveEnterGrow, 1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveEnterGrow) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveEnterSettle, 1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveEnterSettle) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIdleIn, 1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveIdleIn) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIdle, -1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveClearStart) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveClearGrow, 1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveClearGrow) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveClearPeak, 1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveClearPeak) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveClearEnd, 1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveClearEnd) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveResultIn, 1);
            // The frame count is read before the score manager is notified, so the stored time
            // covers the wave up to the end of its clear animation.
            elapsedTime = getElapsedTime();
            ScoreManager.onWaveCompleted();
        } else if (state == Constants.HUD_WAVE_COUNT.waveResultIn) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveResult, -1);
        } else if (state == Constants.HUD_WAVE_COUNT.waveSwitch) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveEnter, 1);
            // advanceWave shows the new number before onWaveStarted runs, so the HUD already shows
            // the next wave when the score manager is notified.
            advanceWave();
            ScoreManager.onWaveStarted();
        }
    }

    /**
     * Examples: 7 puts 7 in the left slot and clears the other two; 42 gives left 4 and middle 2;
     * 356 gives 3, 5 and 6; 1234 is capped and shows 999.
     */
    public final void showNumber(int number) {
        if (number < 10) {
            Attachment left = (Attachment) leftDigitAttachments.get(number);
            leftDigitSlot.setAttachment(left);
            middleDigitSlot.setAttachment(null);
            rightDigitSlot.setAttachment(null);
        } else if (number < 100) {
            int leftDigit = number / 10;
            int rightDigit = number % 10;
            Attachment left = (Attachment) leftDigitAttachments.get(leftDigit);
            leftDigitSlot.setAttachment(left);
            Attachment right = (Attachment) middleDigitAttachments.get(rightDigit);
            middleDigitSlot.setAttachment(right);
            rightDigitSlot.setAttachment(null);
        } else {
            // Three slots can show at most three digits, so larger numbers are capped at 999.
            if (number > 999) {
                number = 999;
            }
            int leftDigit = number / 100;
            // right1 holds the last two digits, so dividing it by 10 gives the tens digit: for
            // 356, right1 is 56 and the middle digit is 5.
            int right1 = number % 100;
            int middleDigit = right1 / 10;
            int rightDigit = number % 10;

            Attachment left = (Attachment) leftDigitAttachments.get(leftDigit);
            leftDigitSlot.setAttachment(left);
            Attachment middle = (Attachment) middleDigitAttachments.get(middleDigit);
            middleDigitSlot.setAttachment(middle);
            Attachment right = (Attachment) rightDigitAttachments.get(rightDigit);
            rightDigitSlot.setAttachment(right);

        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int state) {
    }

    public final void advanceWave() {
        //show the next wave number
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveEnter, 1);
        // The shown number is one past the last reached wave, so a profile whose last reached wave
        // is 4 shows 5.
        showNumber(PlayerProfile.getLastReachedWave() + 1);
    }

    public void deallocate() {
        skeleton.dispose();
    }
}
