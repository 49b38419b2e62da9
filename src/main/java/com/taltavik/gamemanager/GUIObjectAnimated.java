/*
 * A GUI button drawn by a Spine skeleton, with four animation slots (intro, looping idle, press,
 * finish) selected by state 0 to 3. The hit bounds come from a CollisionSpine that wraps the
 * skeleton, not from width and height. A touch inside the collision shape starts the press state.
 * The skeleton then reports each finished animation back through animationStateCompleteOfSkeleton,
 * which moves intro to idle, notifies the listener that the button was pressed and returns it to
 * idle, or notifies it that the button finished. update must run every frame to advance the
 * skeleton and collision, and animationDelay holds back both drawing and updating.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener
{
    /**
     * Index into animationIds, set through setState.
     */
    public int state;
    /**
     * Each update subtracts 16.6666 while this is positive, so a value of 1000 holds the object
     * back for about 60 updates.
     */
    public float animationDelay = 0;
    public Bone bone;
    /**
     * Bit 4 copies the followed bone's scale, bit 8 its rotation and 0x10 its skeleton's colour
     * onto this skeleton's root.
     */
    public short boneFlags = 0;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Four hashed animation ids in slot order; -999 marks a slot with no name.
     */
    public int[] animationIds;
    public int currentAnimation;
    public String text2;
    public Bone levelNumberBone;
    public int levelNumber;
	/**
	 * A separate guard from the base class's, because dispose ends by calling super.dispose, which
	 * checks disposing.
	 */
	public boolean disposing2 = false;
    public GUIObjectAnimated(int guiId) {
        super(guiId);
    }

    public static GUIObjectAnimated create(int gid, SkeletonResources resource, float frameX, float frameY, String[] animationNames, GUIObjectEventListener listener_) {
        GUIObjectAnimated theObject = new GUIObjectAnimated(gid);
        setup(new SpineSkeleton(null, resource),(int)frameX,(int)frameY,animationNames, listener_,theObject);
        return theObject;
    }
    
    /**
     * The order matters: skeleton and collision must exist before setPosition, which reads them;
     * the listener is assigned before setState, so completion callbacks reach this object; and
     * loadAnimations runs before setState, which indexes animationIds.
     */
    public static void  setup(SpineSkeleton mySkeleton,int frameX,int frameY,String[] animationNames, GUIObjectEventListener listener_,GUIObjectAnimated theObject)
    {
    	theObject.skeleton = mySkeleton;
        theObject.collision = new CollisionSpine(mySkeleton.skeleton);
        theObject.skeleton.update();
        theObject.collision.update();
        theObject.active = true;
        mySkeleton.assignListener(theObject);
        theObject.loadAnimations(animationNames);
        theObject.setState(0);
        theObject.listener = listener_;
        theObject.setPosition(frameX, frameY);
        theObject.update();
        // Spine's findBone returns null when the skeleton has no such bone; renderWithLabel checks
        // for that.
        theObject.levelNumberBone = mySkeleton.skeleton.findBone("levelNumber");
    }
    public void onPressComplete()
    {}
    /**
     * Follows the same steps as setup, but uses the skeleton passed in instead of building one
     * from resources.
     */
    public static GUIObjectAnimated createWithSkeleton(int guiId, SpineSkeleton skeleton, float frameX, float frameY, String[] animationNames, GUIObjectEventListener listener_) {
        GUIObjectAnimated theObject = new GUIObjectAnimated(guiId);
        theObject.skeleton = skeleton;
        theObject.collision = new CollisionSpine(skeleton.skeleton);
        theObject.skeleton.update();
        theObject.collision.update();
        skeleton.assignListener(theObject);
        theObject.loadAnimations(animationNames);
        theObject.setState(0);
        theObject.listener = listener_;
        theObject.setPosition((int)frameX, (int)frameY);
        theObject.update();
        theObject.levelNumberBone = skeleton.skeleton.findBone("levelNumber");
        return theObject;
    }

    private void playAnimation(int animationId, boolean looping)
    {
        // An empty slot resets the bones to the setup pose instead of playing anything; update
        // then stops advancing the skeleton.
        if (animationId == -999)
            skeleton.skeleton.setBonesToSetupPose();
        else
            skeleton.setAnimationLooped(animationId, looping);
        currentAnimation = animationId;
    }

    @Override
    public float getCenterX()
    {
        return  centerX;
    }

    @Override
    public float getCenterY()
    {
        return  centerY;
    }

    @Override
    public void render(PolygonSpriteBatch gl_)
    {
        if (!active) return;
		
		        // While the delay runs, nothing is drawn.
		        if(animationDelay>0){
        
            return;
        }
        SpineSkeleton.draw(gl_, skeleton.skeleton);
        collision.paint(gl_, Point.ZERO);

        if(text2!=null){
            // The optional second text is drawn at the left edge, level with the centre.
            Bitmap.drawText(gl_, text2, left, getCenterY());
        }
    }

    @Override
    public void drawBounds(PolygonSpriteBatch gl)
    {
    }

    @Override
    public void setPosition(float xx, float yy)
    {
        // The skeleton's position and collision shape set the bounds; width, height and scale play
        // no part here, and the edges are truncated to whole pixels.
        centerX = xx;
        centerY = yy;
        skeleton.skeleton.setPosition(xx,yy);
        collision.update();

        left = (int) collision.getLeft();
        right = (int) collision.getRight();
        top = (int) collision.getTop();
        bottom = (int) collision.getBottom();
    }

    @Override
    public void nextFrame()
    {

    }

    @Override
    public void update()
    {
        if(animationDelay>0){
            animationDelay -= 16.6666f;
            
            return;
        }
        // each flag bit copies a different property of the followed bone onto the skeleton
        if (boneFlags != 0 && bone != null) {
            if ((boneFlags & 4) != 0)
                skeleton.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
            if ((boneFlags & 8) != 0)
                skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
            if ((boneFlags & 0x10) != 0)
                skeleton.skeleton.setColor(bone.getSkeleton().getColor());
        }
        // With no animation playing, the setup pose is left as it is.
        if(currentAnimation != -999) {
            skeleton.update();
            collision.update();
        }
    }

    public boolean handleTouch(int frameX, int frameY)
    {
        // Inactive buttons ignore touches.
        if (!active) return false;

        boolean touched = collision.isInside(frameX, frameY);
        if (touched)
        {
            // Starts the press animation; the listener hears of it only when that animation
            // completes.
            setState(2);
            Game.onButtonPressed();
        }
        return touched;
    }

    @Override
    public boolean containsPoint(int xx, int yy) {
        // Unlike the base version, this does not check active, and a hit also starts the press
        // state.
        boolean touched = collision.isInside(xx,yy);
        if (touched)
        {
            setState(2);
            Game.onButtonPressed();
        }
        return touched;
    }

    @Override
    public void deallocate()
    {
        // Drops the references without disposing them.
        collision = null;
        skeleton = null;
    }

    @Override
    public void dispose()
    {
        if(disposing2) return;
        disposing2 = true;
        // Releases the skeleton and collision, then lets the base class dispose the frames and
        // clear the listener.
        if(skeleton !=null) skeleton.dispose();
        skeleton = null;

        if(collision !=null) collision.dispose();
        collision = null;
        bone = null;
        animationIds = null;
        super.dispose();
        disposing2 = false;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId2) {
        // The looping idle slot is matched so it does nothing; a completed press notifies the
        // listener and then returns to idle through setState(1).
        if(animationId2 == animationIds[0])
        {
            setState(1);
        }
        else if(animationId2 == animationIds[1])
        {
        }
        else if(animationId2 == animationIds[2])
        {
        	if(listener != null)
        	{
                listener.onGUIObjectPressed(this);
            }
            setState(1);
            // A hook that subclasses can override; it runs after the listener and the return to
            // idle.
            onPressComplete();
           
        }
        else if(animationId2 == animationIds[3])
        {
        	
        	if(listener != null)
        	{
                listener.onGUIObjectFinished(this);
            }
        }
    }
    @Override
    public void animationInterruptedOfSkeleton(int animationId, int trackId) {

    }

    public void renderWithLabel(PolygonSpriteBatch gl_, GameFont labelFont_)
    {
        // Draws the button as render does, and can then add a level number at the levelNumber
        // bone's world position.
        if (animationDelay>0) return;
        SpineSkeleton.draw(gl_, skeleton.skeleton);
        collision.paint(gl_, Point.ZERO);
        if(text2!=null){
            Bitmap.drawText(gl_, text2, left, getCenterY());
        }

        if(levelNumberBone !=null)
        {
            // Example: with last completed level 12, levels 1 to 13 are labelled except 5 and 10,
            // in Game.levelFont coloured 0, 249, 255.
            if(levelNumber > LevelInfo.getLastCompletedLevel()  + 1) return;
            if(levelNumber % 5 == 0 ) return;
            if(levelNumber <= LevelInfo.getLastCompletedLevel() +1){
                drawLabel(gl_,levelNumber+"", levelNumberBone.getWorldX(), levelNumberBone.getWorldY(), Game.levelFont,1.0f,0,249,255);
            }else if(levelNumber == LevelInfo.getLastCompletedLevel() +1){
                drawLabel(gl_,levelNumber+"", levelNumberBone.getWorldX(), levelNumberBone.getWorldY(), Game.levelFont,1.0f,249,255,0);
            }else{
                drawLabel(gl_,levelNumber+"", levelNumberBone.getWorldX(), levelNumberBone.getWorldY(), labelFont_,1.0f,255,255,255);
            }
        }
    }

    public final void drawLabel(PolygonSpriteBatch gl,String value, float xPos, float yPos, GameFont myFont_,float fontScale, int r, int g, int b){
        // The label is shifted left by its width divided by 1.7, and up by half the font height,
        // both times fontScale; a 34-wide string at scale 1 moves 20 left.
        myFont_.drawString(value, gl, xPos - ((((myFont_.getStringWidth(value))/1.7f) * fontScale)), yPos - ((((myFont_.getFontHeight())/2.0f) * fontScale)), r,g,b,255,fontScale);
    }

    /**
     * names needs at least four entries; a null name leaves -999 in its slot.
     */
    public int[] loadAnimations(String[] names) {
    	int[] ids = {-999,-999,-999,-999};
        ids[0] = (names[0] != null)? PlatformService.hashStringKey(names[0]) : -999;
        ids[1] = (names[1] != null)? PlatformService.hashStringKey(names[1]) : -999;
        ids[2] = (names[2] != null)? PlatformService.hashStringKey(names[2]) : -999;
        ids[3] = (names[3] != null)? PlatformService.hashStringKey(names[3]) : -999;
        animationIds = ids;
        return ids;
    }

    public void setState(int newState)
    {
        state = newState;
        // States outside 0 to 3 are stored, but no animation is played for them.
        switch (state)
        {
            case 0:
                playAnimation(animationIds[0], false);
                break;
            case 1:
                playAnimation(animationIds[1],true);
                break;
            case 2:
                playAnimation(animationIds[2], false);
                break;
            case 3:
                playAnimation(animationIds[3], false);
                break;
        }
    }

    @Override
    public void animationEventOfSkeleton(int animationName, float time, String eventName)
    {

    }
}
