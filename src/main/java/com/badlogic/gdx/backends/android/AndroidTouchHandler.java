/*
 * Turns Android MotionEvents into per-pointer slot state and queued touch events on a
 * DefaultAndroidInput. onTouch splits the action into its kind and pointer index and finds the
 * pointer's slot: a free slot on down, a lookup by pointer id on up and move. Then, holding the
 * input's lock, it posts an event through postTouchEvent and updates that slot's arrays. A down
 * takes its button from toGdxButton, while up and move reuse the button stored in the slot.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;

public class AndroidTouchHandler {

    /**
     * True only when the package manager reports the multitouch feature; onTouch does not consult
     * it.
     */
    public boolean supportsMultitouch(final Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
    }

    public void onTouch (MotionEvent event, DefaultAndroidInput input) {
        // The low byte of the action is the kind and the next byte the pointer index; for example
        // getAction() of 0x0105 gives kind 0x05 and pointer index 1.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        int x = 0, y = 0;
        // One timestamp, taken before the lock, is shared by every event this call posts.
        long timeStamp = System.nanoTime();

        // The slot arrays and the event list change only under the input's monitor, so code
        // locking the same object sees each event's changes together.
        synchronized (input) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new pointer takes whatever slot getFreePointerIndex returns; slot numbers
                    // of 20 or more are dropped before any array is written.
                    int i = input.getFreePointerIndex();
                    if(i >= 20) break;
                    input.realId[i] = pointerId;
                    x = (int)event.getX(pointerIndex);
                    y = (int)event.getY(pointerIndex);
                    int button = toGdxButton(event.getButtonState());
                    // A button of -1 means the state was not mapped, so no down event is queued
                    // and touched stays false.
                    if(button != -1) postTouchEvent(input, 0, x, y, i, button, timeStamp);
                    input.touchX[i] = x;
                    input.touchY[i] = y;
                    input.deltaX[i] = 0;
                    input.deltaY[i] = 0;
                    input.touched[i] = button != -1;
                    input.button[i] = button;
                    input.pressure[i] = event.getPressure(pointerIndex);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    // Up events find the slot by pointer id; an id that was never tracked gives -1
                    // and is ignored.
                    i = input.lookUpPointerIndex(pointerId);
                    if(i == -1) break;
                    if(i >= 20) break;
                    input.realId[i] = -1;
                    x = (int)event.getX(pointerIndex);
                    y = (int)event.getY(pointerIndex);
                    // The up event reuses the button stored at down, so a slot whose down carried
                    // -1 posts no up either.
                    button = input.button[i];
                    if(button != -1) postTouchEvent(input, 1, x, y, i, button, timeStamp);
                    input.touchX[i] = x;
                    input.touchY[i] = y;
                    input.deltaX[i] = 0;
                    input.deltaY[i] = 0;
                    input.touched[i] = false;
                    input.button[i] = 0;
                    input.pressure[i] = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A move carries every active pointer, so each index in the event is mapped
                    // back to its slot by id.
                    int pointerCount = event.getPointerCount();
                    for(i = 0; i < pointerCount; i++) {
                        pointerIndex = i;
                        pointerId = event.getPointerId(pointerIndex);
                        x = (int)event.getX(pointerIndex);
                        y = (int)event.getY(pointerIndex);
                        int index = input.lookUpPointerIndex(pointerId);
                        if(index == -1) continue;
                        if(index >= 20) break;
                        button = input.button[index];
                        // A slot with a known button posts type 2 with that button; a slot holding
                        // -1 posts type 4 with button 0.
                        if(button != -1)
                            postTouchEvent(input, 2, x, y, index, button, timeStamp);
                        else
                            postTouchEvent(input, 4, x, y, index, 0, timeStamp);
                        // The delta must be taken before touchX and touchY are overwritten. For
                        // example, 100 then 112 gives deltaX = 12.
                        input.deltaX[index] = x - input.touchX[index];
                        input.deltaY[index] = y - input.touchY[index];
                        input.touchX[index] = x;
                        input.touchY[index] = y;
                        input.pressure[index] = event.getPressure(pointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel resets every slot to the same values an up leaves, without posting
                    // any event.
                    for (i = 0; i < input.realId.length; i++) {
                        input.realId[i] = -1;
                        input.touchX[i] = 0;
                        input.touchY[i] = 0;
                        input.deltaX[i] = 0;
                        input.deltaY[i] = 0;
                        input.touched[i] = false;
                        input.button[i] = 0;
                        input.pressure[i] = 0;
                    }
                    break;
            }
        }
        Gdx.app.getGraphics().requestRendering();
        return;
    }
    /**
     * Fills an event object taken from gdxInput.usedTouchEvents and appends it to touchEvents. The
     * callers hold the input lock.
     */
    public final void postTouchEvent (DefaultAndroidInput gdxInput, int type, int x, int y, int pointer, int button, long timeStamp) {
        // Reuses an event object from usedTouchEvents instead of allocating one per touch.
        DefaultAndroidInput.TouchEvent event = (DefaultAndroidInput.TouchEvent)gdxInput.usedTouchEvents.obtain();
        event.timeStamp = timeStamp;
        event.pointer = pointer;
        event.x = x;
        event.y = y;
        event.type = type;
        event.button = button;
        gdxInput.touchEvents.add(event);
    }

    // Maps a MotionEvent button state to a button index, or -1 if it is not handled.
    public final int toGdxButton(int aButtonState){
        // States 0 and 1 both give 0, so a touch reporting no button state counts as the first
        // button; a combined state such as 3 matches no branch and gives -1.
        if (aButtonState == 0 || aButtonState == 1){
            return 0;
        } else if (aButtonState == 2){
            return 1;
        } else if (aButtonState == 4){
            return 2;
        } else if (aButtonState == 8){
            return 3;
        } else if (aButtonState == 16){
            return 4;
        } else {
            return  -1;
        }
    }
}
