/*
 * Tracks up to four touch pointers, records timestamped positions for each, and reports a large
 * enough move as a swipe to the game manager. Input code calls addSample while a pointer moves and
 * releasePointer when it lifts. detectSwipes compares each slot's first and latest samples. After
 * a swipe a slot is cleared and marked swiping for 500 ms. A slot whose first sample is over 1000
 * ms old is reset.
 */
package com.taltavik.platform;

public class MyGesture {


    public final int maxSteps = 1000;
    /**
     * Each pointer slot can hold 1100 samples.
     */
    public final int sampleCapacity = maxSteps + 100;
    public int pointerIds[];
    public int sampleIndex[];
    public int sampleCounts[];
    /**
     * sampleCounts holds the index of a slot's latest sample, with -1 meaning empty. sampleIndex
     * is where comparison starts, and it is always 0 in this class.
     */
    public int samplePoints[][][]; // pointerIds -> sampleCapacity -> x, y
    public long sampleTimes[][]; // pointer ids * sample capacity
    public long swipeStartTime[]; // pointer ids
    public long lastSampleTime[];
    public boolean swiping[], active = false;
    /**
     * The threshold is a twelfth of the design width, for example 1280 / 12 = 106 pixels. It is
     * computed at construction, so GameGDX.instance must exist by then.
     */
    public int swipeThreshold = GameGDX.instance.getDesignWidth()/12;

    public MyGesture() {
        pointerIds = new int[]{
                -1, -1, -1, -1
        };
        samplePoints = new int[pointerIds.length][sampleCapacity][2];
        sampleTimes = new long[pointerIds.length][sampleCapacity];
        sampleIndex = new int[pointerIds.length];
        sampleCounts = new int[pointerIds.length];


        // Starting at -1 makes the first addSample write to index 0.
        for (int i = 0; i < sampleCounts.length; i++) {
            sampleCounts[i] = -1;
        }


        lastSampleTime = new long[pointerIds.length];

        swiping = new boolean[pointerIds.length];
        swipeStartTime = new long[pointerIds.length];

    }


    public void addSample(int pointer, int x, int y) {
        int mapping = findPointerSlot(pointer);
        long currentTime = System.currentTimeMillis();

        // At most one sample is kept per millisecond per slot, and a second call in the same
        // millisecond is dropped.
        if (currentTime - lastSampleTime[mapping] < 1) {
            return;
        }


        sampleCounts[mapping] += 1;

        samplePoints[mapping][sampleCounts[mapping]][0] = x;
        samplePoints[mapping][sampleCounts[mapping]][1] = y;

        sampleTimes[mapping][sampleCounts[mapping]] = lastSampleTime[mapping] = System.currentTimeMillis();

    }

    /**
     * Returns the slot already holding this pointer, or else claims the first free slot (-1). If
     * all four slots are taken, it falls back to slot 0.
     */
    public final int findPointerSlot(int pointer) {

        int n = pointerIds.length;

        for (int i = 0; i < n; i++) {
            if (pointer == pointerIds[i]) {
                return i;
            }
        }

        // return new

        for (int i = 0; i < n; i++) {
            if (pointerIds[i] == -1) { // found a blank position
                pointerIds[i] = pointer;
                return i;
            }
        }

        return 0;
    }


    public void detectSwipes() {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++) {

            if (pointerIds[i] == -1 || sampleCounts[i] == -1) {
                continue;
            }

            // After a swipe the slot keeps its pointer id for 500 ms and detects no new swipe,
            // then it is freed completely.
            if (swiping[i]) {
                if (currentTime - swipeStartTime[i] > 500) {
                    sampleIndex[i] = 0;
                    sampleCounts[i] = -1;
                    lastSampleTime[i] = 0; // also make it zero here when reseting
                    pointerIds[i] = -1;

                    swiping[i] = false;
                }
            } else {

                //if the first sample is older than 1000ms then reset pointer

                if (sampleTimes[i][sampleIndex[i]] != 0 && currentTime - sampleTimes[i][sampleIndex[i]] > 1000) {
                    sampleIndex[i] = 0;
                    sampleCounts[i] = -1;
                    lastSampleTime[i] = 0; // also make it zero here when reseting
                    pointerIds[i] = -1;
                    swiping[i] = false;
                    continue;
                }
                // The first sample minus the latest gives the move, so dx > 0 means the touch
                // moved toward smaller x. For example, with first x=500, latest x=350 and
                // threshold 106, dx=150, which passes. The axis with the larger move wins, and a
                // tie goes to the vertical branch.
                int dx = samplePoints[i][sampleIndex[i]][0] - samplePoints[i][sampleCounts[i]][0];
                int dy = samplePoints[i][sampleIndex[i]][1] - samplePoints[i][sampleCounts[i]][1];

                if (Math.abs(dx) > Math.abs(dy)) {

                    if (Math.abs(dx) > swipeThreshold) {

                        if (dx > 0) {
                            GameGDX.instance.gameManager.handleSwipe(118, pointerIds[i]); // left
                            // The samples are cleared but the pointer id stays, so the 500 ms
                            // swiping window above applies to this slot.
                            swiping[i] = true;
                            swipeStartTime[i] = currentTime;
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        } else {
                            GameGDX.instance.gameManager.handleSwipe(119, pointerIds[i]); // right
                            swiping[i] = true;
                            swipeStartTime[i] = currentTime;
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        }
                    }
                } else {

                    if (Math.abs(dy) > swipeThreshold) {

                        if (dy > 0) {
                            GameGDX.instance.gameManager.handleSwipe(120, pointerIds[i]); //up
                            swiping[i] = true;
                            swipeStartTime[i] = currentTime;
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        } else {
                            GameGDX.instance.gameManager.handleSwipe(121, pointerIds[i]); // down
                            swiping[i] = true;
                            swipeStartTime[i] = currentTime;
                            sampleIndex[i] = 0;
                            sampleCounts[i] = -1;
                            lastSampleTime[i] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Swipes are checked before the slot is cleared, so a move that is finished at lift-off is
     * still reported. The slot is freed even during its swiping window.
     */
    public void releasePointer(int pointer) {

        detectSwipes();
        int mapping = findPointerSlot(pointer);


        sampleIndex[mapping] = 0;
        sampleCounts[mapping] = -1;
        lastSampleTime[mapping] = 0; // also make it zero here when reseting
        pointerIds[mapping] = -1;

    }

    /**
     * Only the swiping flag is cleared. Samples and the pointer id remain, and an unknown pointer
     * may claim a free slot here.
     */
    public void cancelPointer(int pointer) {
        int mapping = findPointerSlot(pointer);
        swiping[mapping] = false;
    }
}
