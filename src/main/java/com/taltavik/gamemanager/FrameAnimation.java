package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

/**
 * Frame-by-frame animation: each frame set keeps its own per-frame delays in milliseconds, and
 * frames advance on wall-clock time scaled by the entity's deltaTime.
 */
public class FrameAnimation extends Animation{
	/**
	 An array of an array of delays in milliseconds between frames.
	*/
	public int[][] frameDelays;
	public long lastFrameTime; 

	public boolean isUpdating = false;
	public  FrameAnimation(Entity entity)
	{
		super();
		// One empty slot, so the first added frame set fills index 0 instead of growing the
		// matrix.
		frames = new SpriteFrame[1][]; // last dimension empty initially;
		frameDelays = new int[1][];// last dimension empty initially;
		
		lastFrameTime = System.currentTimeMillis();
		
		// -1 never reaches 0 by decrementing, so the animation loops until a finite count is set.
		loopCount = -1;
		
		this.entity = entity;
	}
	@Override
	public void resetAnimation()
	{
		// Guards against re-entry in case the superclass reset calls back into this method.
		if( isUpdating )
			return;
		
		isUpdating = true;
		// The delay table stays with the frame sets, so ticking or adding a set goes on as before.
		super.resetAnimation();
		isUpdating = false;
	}
	/**
	 * Adds a new frameSet to this animation and sets the final duration 
	 * @param duration the length of the animation in milliseconds  
	 * 
	 */
	@Override
	public void addFrameSet(SpriteFrame[] frames, int duration){
		// The matrices grow only when the last slot is occupied, keeping frames and frameDelays
		// the same length.
		if (this.frames[this.frames.length - 1] != null){
			this.frames = Utility.growFrameMatrix(this.frames, 1);
			frameDelays = Utility.growIntMatrix(frameDelays, 1);
		}
		this.frames[this.frames.length - 1] = frames;	
		
		
		try  {
			int[] tempDelay = new int[frames.length];
			for (int j = 0; j < frames.length; j++)
				tempDelay[j] = duration / frames.length;
			this.frameDelays[this.frameDelays.length - 1] = tempDelay;
		} catch (Exception e)  {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public int getFrameHeight()
	{
		return frames[currentAnimation][currentFrame].originalHeight;
	}
	@Override
	public int getFrameWidth()
	{
		return frames[currentAnimation][currentFrame].originalWidth;
	}
	@Override
	public void deallocate() {
		frames = null;
		entity = null;
		frameDelays = null;
	}
	
	@Override
	public void setAnimation(int aniNum, boolean restart, int loopTimes) {
		// Position and loop count reset when the set changes, or when the same set is requested
		// with restart; otherwise only currentAnimation is written.
		if (currentAnimation == aniNum && restart || currentAnimation != aniNum)
		{
			currentFrame = 0;
			loopCount = loopTimes;
			lastFrameTime = System.currentTimeMillis();
		}
		currentAnimation = aniNum;
		
	}
	
	@Override
	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
		
	}
	
	@Override
	public void updateFrame() {
		// A loop count of 0 means playback has finished, so the frame is held.
		if ( this.loopCount == 0)
			return;
			
	
	
		long currentTime = System.currentTimeMillis();	
		// Without an entity the speed factor is 1, so delays are used unscaled.
		float matchSpeed = entity != null ? entity.deltaTime : 1f;
		// A delay of -1 holds the frame indefinitely. Otherwise the delay is divided by deltaTime:
		// 100 ms at deltaTime 0.5 becomes 200 ms.
		if (frameDelays[currentAnimation][currentFrame] != -1 && (currentTime - lastFrameTime) > (frameDelays[currentAnimation][currentFrame] * (1f / matchSpeed) ))
		{
			currentFrame++;
			lastFrameTime = currentTime;
			if (currentFrame >= frames[currentAnimation].length)
			{
				currentFrame = 0;
				loopCount--;
				// The completion callback fires only when a finite loop count reaches exactly zero
				// at the wrap to frame 0.
				if(entity!=null && loopCount==0){
					entity.animationStateComplete(currentAnimation);
				}
			}
			
		}
	}

	@Override
	public void update() {
		updateFrame();
	}

	@Override
	public int getWidth() {
		return getFrameWidth();
	}

	@Override
	public int getHeight() {
		return getFrameHeight();
	}

	@Override
	public void onTick(int nFrameCount) {
		updateFrame();
	}

	public void onFlagChange(boolean flagState) {
		updateFrame();
		
	}
	
	public void addFrames(Bitmap[] bitmaps, int duration){
		if (this.frames[this.frames.length - 1] != null){
			this.frames = Utility.growFrameMatrix(this.frames, 1);
			frameDelays = Utility.growIntMatrix(frameDelays, 1);
		}
		
		this.frames[this.frames.length - 1] = this.toSpriteFrames(bitmaps);
		
		// Same even split as addFrameSet, but without the try, so an empty bitmap array simply
		// stores an empty delay row.
		int[] tempDelay = new int[bitmaps.length];
		for (int j = 0; j < bitmaps.length; j++)
			tempDelay[j] = duration / bitmaps.length;
		this.frameDelays[this.frameDelays.length - 1] = tempDelay;
	}
	
	/**
	 * Wraps each bitmap as a frame with zero offset, sized from the bitmap's own width and height.
	 */
	public final SpriteFrame[] toSpriteFrames(Bitmap[] bitmaps)  {
		SpriteFrame[] frames = new SpriteFrame[bitmaps.length];
		for (int i = 0; i < bitmaps.length; i++)  {
			frames[i] = new SpriteFrame();
			frames[i].image = bitmaps[i];
			frames[i].offsetX = 0;
			frames[i].offsetY = 0;
			frames[i].originalWidth = bitmaps[i].getWidth();
			frames[i].originalHeight = bitmaps[i].getHeight();
		}
		return frames;
	}
}
