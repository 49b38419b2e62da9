/*
 * Two-part shutter transition: an upper and a lower image slide toward each other in Y, hold, then
 * slide apart again. update moves each position by 18 per call in state 0 and state 2, clamping at
 * the end bounds, while onStateChanged loads those bounds for each direction. draw passes each
 * linear position through interpolate to get an eased Y. load must run before update or draw,
 * because it assigns the bitmaps and the timer those methods use, and state 2 depends on the
 * bounds set on entering state 1.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageDoor extends ScreenAnim{
    public float upperStartY,upperEndY,upperPosY;
    public float lowerStartY,lowerEndY,lowerPosY;
    public Bitmap upperBitmap,lowerBitmap;
    public Timer timer;


    public ScreenAnimImageDoor (){
        super();
        // Each construction loads both images into static BitmapCacher fields; load reads them
        // back from there instead of opening the files.
        BitmapCacher.playerDieUpperShutter = new Bitmap("Images/GUI/playerDieScreen/upperShutter.png");
        BitmapCacher.playerDieDownShutter = new Bitmap("Images/GUI/playerDieScreen/downShutter.png");
        super.initialize();
        counter = 0;
    }

    @Override
    public void unloadBitmaps() {
        // Drops only this object's references; the same Bitmap objects stay reachable through
        // BitmapCacher.
        upperBitmap = null;
        lowerBitmap = null;
    }

    @Override
    public void load() {
        upperBitmap =  BitmapCacher.playerDieUpperShutter;
        lowerBitmap =  BitmapCacher.playerDieDownShutter;
        // setClosedPositions, reached from onStateChanged for state 0, reads the bitmap heights,
        // so the bitmaps are assigned before this call.
        setState(0);

        finished = false;
        // update checks tick() only after both shutters are clamped, so this 0.5f timer sets how
        // long they hold before state 1.
        timer = new Timer(0.5f);
        timer.startSafely();
    }


    public boolean disposing = false;
    @Override
    public void dispose() {
        // The flag only blocks calls made while disposal is running; it is cleared at the end, so
        // a later call runs again and finds the fields already null.
        if (disposing)
            return;
        disposing = true;
        // These are the same objects held in BitmapCacher, so disposing them here also disposes
        // the cached images.
        if (upperBitmap != null)
            upperBitmap.dispose();
        upperBitmap = null;
        if (lowerBitmap != null)
            lowerBitmap.dispose();
        lowerBitmap = null;

        if(timer != null)
            timer.unlock();
        timer = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        // Positions advance linearly in update; drawing through interpolate turns that into eased
        // motion, with both images at x 0.
        Bitmap b = upperBitmap;

        float upperShutterY = interpolate(upperStartY,upperEndY,upperPosY );
        Bitmap.drawBitmapAt(spriteBatch,b,0,upperShutterY);
        b = lowerBitmap;
        float downShutterY = interpolate(lowerStartY,lowerEndY,lowerPosY );
        Bitmap.drawBitmapAt(spriteBatch,b,0,downShutterY);
    }


    @Override
    public void update() {
        int state = getState();
        switch (state){
            case 0:
                upperPosY += 18;
                if (upperPosY  > upperEndY)
                    upperPosY = upperEndY;
                lowerPosY -= 18;
                if (lowerPosY  < lowerEndY)
                    lowerPosY = lowerEndY;
                // Exact float equality holds here because the clamps above assign the end value
                // directly.
                if (upperPosY  == upperEndY && lowerPosY == lowerEndY) {
                    if (timer.tick())
                        setState(1);
                }
                break;
            // State 2 runs with the bounds from setOpenPositions, where upperEndY is smaller than
            // upperStartY, so the upper position falls by 18 and clamps from below, and the lower
            // position does the reverse. The positions carry over from the end of state 0, which
            // equal the open start bounds, so nothing jumps.
            case 2:
                upperPosY -= 18;
                if (upperPosY  < upperEndY)
                    upperPosY = upperEndY;
                lowerPosY += 18;
                if (lowerPosY  > lowerEndY)
                    lowerPosY = lowerEndY;
                // Unlike state 0 there is no timer: state 3 follows as soon as both positions are
                // clamped.
                if (upperPosY  == upperEndY && lowerPosY == lowerEndY)
                    setState(3);
                break;
        }
    }
    // eases posY between the lower and the higher of the two bounds
    public final float interpolate(float startY, float endY,float posY){
        // min and max are ordered so that one call serves both directions; for example, closing
        // from -270 to -40 and opening from -40 to -270 both use min -270 and max -40.
        float min = (startY<endY)?startY:endY;
        float max = (min==startY)?endY:startY;
        return min + ((max-min)*Utility.smootherstep(min, max, posY));
    }
    @Override
    public void onStateChanged(int state) {
        switch (state){
            case 1:
                setOpenPositions();
                break;
            case 0:
                setClosedPositions();
                break;
        }
    }
    public final void setClosedPositions(){
        // With a height of 180, the upper image runs from -270 to -40 and the lower from
        // screenHeight + 90 to screenHeight - 135, so at 18 per update each reaches its end on the
        // 13th update, clamped on that step.
        upperStartY = (-upperBitmap.getHeight() - upperBitmap.getHeight() / 2);
        upperEndY = 0 - upperBitmap.getHeight() / 4.5f;
        // Resetting the positions to the start bounds restarts the slide; setOpenPositions leaves
        // the positions untouched, because state 2 continues from where state 0 stopped.
        upperPosY = upperStartY;
        lowerStartY = GameManager.screenHeight + lowerBitmap.getHeight() / 2;
        lowerEndY = GameManager.screenHeight - lowerBitmap.getHeight() + lowerBitmap.getHeight() / 4;
        lowerPosY = lowerStartY;
    }
    public final void setOpenPositions(){
        upperStartY = 0-upperBitmap.getHeight()/4.5f;
        upperEndY = -upperBitmap.getHeight() - upperBitmap.getHeight()/2;
        lowerStartY = GameManager.screenHeight - lowerBitmap.getHeight() + lowerBitmap.getHeight() / 4;
        lowerEndY = GameManager.screenHeight+lowerBitmap.getHeight()/2 ;
    }

}
