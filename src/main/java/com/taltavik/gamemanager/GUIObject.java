/*
 * A rectangular GUI element that is one of four kinds, chosen by type: an invisible hit area (0),
 * a single bitmap (1), a cycling frame strip (2) or a text label (3). The static factories fill in
 * the size and kind, then call setPosition, which derives left, right, top and bottom from the
 * centre, width, height, scale and scaleFactor. Size and scale fields must therefore be set before
 * setPosition runs, or the bounds go stale. drawFrame and nextFrame branch on type and active, and
 * containsPoint tests against the derived bounds.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

public class GUIObject implements SelectableButton
{
    public int id;
    /**
     * 0 is an area that is never drawn, 1 a single bitmap, 2 a frame strip advanced by nextFrame,
     * 3 text drawn by drawText.
     */
    public short type;
    /**
     * Edges are recomputed only by setPosition; top holds the smaller y and bottom the larger.
     */
    public float top;
    public float bottom;
    public float left;
    public float right;
    public float centerX;
    public float centerY;
    public int width;
    public int height;
    public Bitmap[] frames;
    public int frameIndex;
    public String text;

    public float scale = 1;
    /**
     * Used only by setPosition, so it widens or narrows the hit bounds without changing how frames
     * are drawn.
     */
    public float scaleFactor = 1;

    /**
     * Multiplies the drawn scale in drawFrame but not the bounds, so zooming does not change the
     * area containsPoint accepts.
     */
    public float zoom = 1.0f;

    public boolean active;
    public GUIObjectEventListener listener;
    public boolean selected;
    /**
     * Set while dispose runs so that a nested dispose call returns at once.
     */
    public boolean disposing = false;

    public GUIObject(int id)
    {
        this.id = id;
        listener = null;
    }

    public static GUIObject createSized(int newGuiId, float leftX, float centerY , float width , float height) {
        // The second coordinate goes to setPosition as the centre, and so does the first, so the
        // box is centred on it: width 100 at x 50 gives left 0 and right 100.
        GUIObject theObject = new GUIObject(newGuiId);
        theObject.width = (int) width;
        theObject.height = (int) height;
        theObject.setPosition(leftX,centerY);
        theObject.type = 0;
        // Inactive, so a sized area is neither drawn nor hit until active is set.
        theObject.active = false;
        return theObject;
    }

    public static GUIObject createFromBitmap(int newGuiId, float leftX, float centerY , Bitmap source) {
        // Takes its size from the bitmap's own width and height.
        return createWithSize(newGuiId, leftX, centerY, source, source.getWidth(), source.getHeight());
    }

    public static GUIObject createWithSize(int newGuiId, float leftX , float centerY, Bitmap source , float width , float height) {
        // Builds the bounds first, then turns the area into an active single-bitmap object.
        GUIObject theObject = GUIObject.createSized(newGuiId, leftX, centerY, width, height);
        theObject.frames = new Bitmap[]{source};
        theObject.frameIndex = 0;
        theObject.type = 1;
        theObject.active = true;
        return theObject;
    }

    public static GUIObject createText(int tguiId, String text, int leftx, int topy, int width, int height) {
        return createTextScaled(tguiId,text,leftx,topy,width,height, 1.0f);
    }

    public static GUIObject create(int tguiId, String text, int leftx, int topy, int width, int height) { return createText(tguiId, text, leftx, topy, width, height); }

    public static GUIObject createScaled(int tguiId, String text, int leftx, int topy, int width, int height, float scale_) { return createTextScaled(tguiId, text, leftx, topy, width, height, scale_); }

    /**
     * An invisible hit area centred on (centerX, centerY): like createSized, but active so that it
     * takes touches.
     */
    public static GUIObject createButton(int newGuiId, int centerX, int centerY, int width, int height) {
        GUIObject theObject = createSized(newGuiId, centerX, centerY, width, height);
        theObject.active = true;
        return theObject;
    }

    public static GUIObject createTextScaled(int tguiId, String text, int leftx, int topy, int width, int height, float scale_) {
        GUIObject theObject = new GUIObject(tguiId);
        theObject.scale = scale_;
        // Width and height are pre-multiplied here, and setPosition multiplies by scale again, so
        // bounds grow by scale squared: width 100 at scale 2 is stored as 200, and the bounds span
        // 400.
        theObject.width = (int)(width * scale_);
        theObject.height = (int)(height * scale_);
        theObject.setPosition(leftx, topy);
        theObject.type = 3;
        theObject.active = true;
        theObject.text = text;

        return theObject;
    }

    public static GUIObject createFromFrames(int ID, int xoffset, int yoffset, Bitmap[] frames) {
        // The size comes from the first frame, so an empty array throws here.
        GUIObject newObject = GUIObject.createFrames(ID,xoffset,yoffset,frames,frames[0].getWidth(),frames[0].getHeight());
        newObject.scale = 1.0f;
        return newObject;
    }

    public static GUIObject createFromFramesScaled(int ID, int xoffset, int yoffset, Bitmap[] frames, float scale_) {
        GUIObject newObject = GUIObject.createFrames(ID,xoffset,yoffset,frames, frames[0].getWidth(),frames[0].getHeight());
        newObject.scale = scale_;
        // createFrames computed the bounds at scale 1; repositioning at the same centre recomputes
        // them with the new scale, so 64-pixel frames at scale 2 span 128.
        newObject.setPosition(newObject.getCenterX(), newObject.getCenterY());
        return newObject;
    }

    public static GUIObject createFrames(int guiId, int leftX, int centerY, Bitmap[] source, float width , float height) {
        // Passes no bitmap and then replaces frames; the object stays active from createWithSize.
        GUIObject theObject = GUIObject.createWithSize(guiId, leftX, centerY, null, width, height);
        theObject.frames = source;
        theObject.frameIndex = 0;
        theObject.type = 2;
        return theObject;
    }

    public static GUIObject createLabeledFrames(int guiId, String text, int leftX, int centerY, Bitmap[] source, float scale, float scaleFactor) {
        GUIObject theObject = GUIObject.createFrames(guiId, leftX, centerY, source, source[0].getWidth(),source[0].getHeight());
        theObject.scale = scale;
        theObject.text = text;
        theObject.scaleFactor = scaleFactor;
        // Recomputes the bounds now that scale and scaleFactor have both changed.
        theObject.setPosition(theObject.getCenterX(), theObject.getCenterY());
        return theObject;
    }

    public float getTop() { return top; }

    public float getCenterX()
    {
        return  centerX;
    }

    public float getCenterY()
    {
        return  centerY;
    }

    public void render(PolygonSpriteBatch gl_)
    {
        drawFrame(gl_, 255);
        drawBounds(gl_);
    }

    public void drawFrame(PolygonSpriteBatch gl_, float alpha)
    {
        // Hit areas and inactive objects draw nothing; text objects draw through drawText and skip
        // the bitmap path.
        if (type == 0) return;
        if (active == false) return;
        if (type == 3)
        {
            drawText(gl_);
            return;
        }
        // The x and y are shifted by half the frame size so an unscaled frame is centred on
        // centerX, centerY; for example, a 64-wide frame at centerX 100 starts at x 68.
        Bitmap.drawBitmapAlpha(gl_, frames[frameIndex], (int) centerX - (frames[frameIndex].getWidth() / 2), (int) centerY - (frames[frameIndex].getHeight() / 2),frames[frameIndex].getWidth() / 2,frames[frameIndex].getHeight() / 2,0, scale * zoom , scale * zoom, alpha);

        drawBounds(gl_);
    }

    public void drawFrameScaled(PolygonSpriteBatch gl_, float step, float alpha)
    {
        if (type == 0) return;
        if (active == false) return;
        if (type == 3)
        {
            drawText(gl_);
            return;
        }
        // Same as drawFrame, but the scale is multiplied by step as well.
        Bitmap.drawBitmapAlpha(gl_, frames[frameIndex], (int) centerX - (frames[frameIndex].getWidth() / 2), (int) centerY - (frames[frameIndex].getHeight() / 2),frames[frameIndex].getWidth() / 2,frames[frameIndex].getHeight() / 2,0, (scale * step) * zoom , (scale * step) * zoom, 255);

        drawBounds(gl_);
    }

    public void drawBounds(PolygonSpriteBatch gl)
    {
        // The outline is drawn only in Debug.debugMode; abs keeps width and height positive
        // whichever edge is larger.
        if (Debug.debugMode)  Bitmap.drawRectFloat(gl, left, top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);//outline
    }

    public void setPosition(float xx, float yy)
    {
        centerX = xx;
        centerY = yy;
        // Example: width 40, height 20, scale 1 and scaleFactor 1.5 at (100, 50) give left 70,
        // right 130, top 35 and bottom 65.
        left = xx - (((width * scale) * scaleFactor) / 2.0f);
        right = xx + (((width * scale) * scaleFactor) / 2.0f);
        top = yy - (((height * scale) * scaleFactor) / 2.0f);
        bottom = yy + (((height * scaleFactor * scale) / 2.0f));
    }

    public void setScale(float scale_) {scale = scale_;}

    public void toggle() { nextFrame(); }

    public void nextFrame()
    {
        // For text, frameIndex toggles between 0 and 1, which drawText reads as the highlight
        // flag; the type check below then returns.
        if (type == 3) {
            frameIndex++;
            if (frameIndex > 1) frameIndex = 0;
        }
        if (type != 2) return;
        frameIndex++;
        // A frame strip wraps back to the first frame after the last one.
        if (frameIndex >= frames.length) frameIndex = 0;
    }

    public void update()
    {

    }

    public void dispose2() { dispose(); }

    public void dispose()//call to deallocate memory used by object
    {
        if (disposing) return;
        disposing = true;

        // Disposes every frame bitmap, then drops the frames and the listener; disposing is
        // cleared afterwards, so a later call runs again but finds frames null.
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                frames[i].dispose();
            }
        }
        frames = null;
        listener = null;
        disposing = false;
    }

    @Override
    public void onDeselect() {

    }

    /**
     * Coordinates are truncated to int before the test.
     */
    public boolean contains(float xx, float yy) { return containsPoint((int) xx, (int) yy); }

    public boolean containsPoint(int xx, int yy) {
        if (active == false) return false;
        // The comparisons are strict, so a point exactly on an edge does not count as inside.
        if ((xx > left) && (xx < right) && (yy > top) && (yy < bottom)) return true;

        return false;
    }

    public final void drawText(PolygonSpriteBatch gl)
    {
        // A toggled-on text object gets a green rectangle over its bounds.
        if (frameIndex > 0) Bitmap.drawRect(gl, left, top, (right - left), (bottom - top), 0, 255, 0, 255);

        float textwidth = Bitmap.font.getStringWidth(text);
        float textheight = Bitmap.font.getFontHeight();

        // Text is centred using its measured size times scale squared, matching the draw scale: a
        // 50-wide string at scale 2 is drawn 200 wide, starting 100 left of centerX.
        Bitmap.drawTextScaled(gl, text, centerX - ((textwidth * scale) * scale) / 2, centerY - ((textheight * scale) * scale) / 2, scale * scale);

        // The red outline is drawn for text objects in every mode, not only in debug.
        Bitmap.drawLine(gl, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(gl, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(gl, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(gl, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    /**
     * Frees the frame bitmaps like dispose, but swallows any exception from them and keeps the
     * listener.
     */
    public void deallocate()
    {
        try
        {
            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].dispose();
                }
            }
        }
        catch (Exception e){}

        frames = null;
    }

    public float getBottom() {
        return bottom;
    }

    @Override
    public float getHeight() {
        // Derived from the bounds, so it includes scale and scaleFactor but not zoom.
        return getBottom() - getTop();
    }

    public int getId() {
        return id;
    }

    public float getLeft() {
        return left;
    }

    @Override
    public float getWidth() {
        return getRight() - getLeft();
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getRight() {
        return right;
    }

    @Override
    public void resetZoom(boolean dontResetImmediately) {
        // Resets zoom at once, whatever the flag says.
        this.zoom = 1.0f;
    }

    @Override
    public float getOffset() {
        return 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public float getX() {
        return centerX;
    }

    @Override
    public float getY() {
        return  centerY;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + id;
    }

    @Override
    public boolean isInactive() {
        return !active;
    }
}
