/*
 * Acts as an invisible container that moves, rotates and can trail the camera while carrying child
 * entities. Its bounds come from the offsets in the map entry. Its stub animation does nothing but
 * report a width and height taken from those bounds. Each update moves it along its path if one is
 * set, turns it by angularVelocity, follows the camera when moveWithPlayer is on, and flags it for
 * removal once it has no children. Switch events can change its speed and spin at runtime, and its
 * children can be updated through updateFromParentEmpty instead of the inherited path.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

public class EmptyObject extends GameObject {
	public Timer timer = new Timer(3f);
	public boolean deallocating = false;
	public boolean delegateChildUpdates = false;
	
	public float followFactor;
	public boolean lockX;
	public boolean lockY;
	public float angularVelocity;
	
	/**
	 * Sets only a position: no bounds, stub animation or map attributes are set up here.
	 */
	public EmptyObject(float x, float y) {
		super(8999);
		this.position = new Point(x, y);
	}
	
	
	public EmptyObject(EntityMapInfo eInfo) {
		super(8999,eInfo);
		// Speed defaults to 2 and spin to 0 when the map entry omits them; a non-numeric value
		// makes parseFloat throw.
		this.movementSpeed = Float.parseFloat((String)eInfo.attributes.getOrDefault("speed", "2"));
		angularVelocity = eInfo.attributes.containsKey("angularVelocity")?Float.parseFloat((String)eInfo.attributes.get("angularVelocity")):0;
		
		setBoundsFromMap(eInfo);
		
		// Stub animation, so code asking for an animation's size gets the bounds while playback
		// calls do nothing.
		animation = new Animation(){

			@Override
			public void setAnimation(int index, boolean loop, int cycles) {
				
			}

			@Override
			public void update() {				

			}

			@Override
			public void deallocate() {
				
			}

			@Override
			public int getWidth() {
				return (int)(right - left);
			}

			@Override
			public int getHeight() {
				return (int)(bottom - top);
			}

			@Override
			public void setFrame(int event) {
				
			}
			
		};
	}

	private void setBoundsFromMap(EntityMapInfo eInfo){
		// The bounds array holds offsets from position in the order left, top, right, bottom.
		// Example: position (100, 50) with bounds {-10, -20, 10, 20} gives left 90, top 30, right
		// 110 and bottom 70, so the stub reports width 20 and height 40.
		left = position.x + eInfo.bounds[0];
		right = position.x + eInfo.bounds[2];
		top = position.y + eInfo.bounds[1];
		bottom = position.y + eInfo.bounds[3];
	}
	
	public void moveAlongPath() {
		// The velocity returned by the path is then scaled by movementSpeed and deltaTime to get
		// this frame's step.
		this.velocity = pathWay.calculateVelocity(position, velocity, movementSpeed, pathType);

		position.x += velocity.x * movementSpeed * deltaTime;
		position.y += velocity.y * movementSpeed * deltaTime;

	}
	
	
	@Override
	public void _deallocateClass() {
		if (deallocating) return;
		deallocating = true;
		if (timer != null)
            timer.unlock();
        timer = null;
		super._deallocateClass();
		deallocating = false;
	}
	
	@Override
	public void animationEvent(int eventIndex, float durationFrameTime, String event) {
		
	}
	
	@Override
	public void animationStateComplete(int animationIndex) {
		
	}
	
	@Override
	public void deallocate() {
		
	}

	@Override
	public void delayedUpdate() {
		
	}

	@Override
	public boolean onCollision(GameObject hitter) {
		return false;
	}

	@Override
	public void resetGameObject() {
		
	}
	
	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
		
	}
	
	@Override
	public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
		// Draws the path, then the four edges of the bounds rectangle shifted by the camera
		// position.
		if(pathWay != null) pathWay.paint(spriteBatch, cameraPosition);		
		Bitmap.drawLine(spriteBatch,left - cameraPosition.x,top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(spriteBatch,left - cameraPosition.x,top - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(spriteBatch,left - cameraPosition.x,bottom - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(spriteBatch,right - cameraPosition.x,bottom - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 0, 255, 255);
	}
	
	@Override
	public void removeFromCinematicTimeLines() {
		// Objects marked keepAlive stay on their cinematic timelines.
		if (keepAlive) return;
        super.removeFromCinematicTimeLines();
    }
	
	@Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and each kept object is registered by name with the map.
        this.keepAlive = Boolean.parseBoolean((String)entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (this.keepAlive)
            PolygonMap.getInstance().registerEntityName(this);
    }
	
	@Override
    public boolean shouldUpdateObject(Rect activeRect) {
		return super.shouldUpdateObject(activeRect);
    }
	
	@Override
	public void update() {
		
		if(pathWay!=null)
			moveAlongPath();
		
		rotation +=angularVelocity*deltaTime;
		// A null child list and an empty one both mark the object for removal.
		if(childrenList == null || childrenList!=null && childrenList.size()==0)
			setRemove(true);		
		
		if(moveWithPlayer){
			// Each update closes a fixed fraction of the gap to the camera, not scaled by
			// deltaTime. Example: followFactor 0.1 with the camera 200 units to the right moves
			// the object 20 units; lockX or lockY zeroes that axis.
			float dx = (CameraController.getPositionX()-position.x) * (lockX?0:followFactor);
			float dy = (CameraController.getPositionY()-position.y) * (lockY?0:followFactor);
			
			position.x += dx;
			position.y += dy;
		}
	}
	
	@Override
	public void updateObjectBounds() {
		setBoundsFromMap(entityMapInfo);
	}
	
	@Override
	public void updateChildren() {
		// With delegateChildUpdates on, each child is driven by updateFromParentEmpty instead of
		// the inherited child update.
		if (!delegateChildUpdates) {
			super.updateChildren();
		}else{
			for (int r = 0; r < this.childrenList.size(); r++) {
	            ((Entity) this.childrenList.get(r)).updateFromParentEmpty();
	        }
		}
    }
	
	@Override
	public void onSwitchEvent(Switch_v2 switch1, String eventName,float eventValue) {
		// Names match case-insensitively, and the event value replaces the current speed or
		// angular velocity outright.
		if(eventName.equalsIgnoreCase("speed"))
			this.movementSpeed = eventValue;
		
		if(eventName.equalsIgnoreCase("angularVelocity"))
			this.angularVelocity = eventValue;
        
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();

    }

}
