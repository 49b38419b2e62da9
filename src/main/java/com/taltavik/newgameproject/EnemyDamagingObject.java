/*
 * Turns a rectangle from the map into an untargetable hazard that damages whatever touches its
 * collision shape. Construction loads a shared CSV config and takes HP, damage and an effect name
 * from the map entry, falling back to the config. It then builds a do-nothing animation and a
 * collision shape from the map bounds. Collisions go through onObjectCollision. Enemies that
 * accept environmental damage, and players while vulnerable, get a hit effect when their HP drops;
 * other objects only receive the damage event. A "remove" switch event can flag the hazard for
 * removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyDamagingObject extends Enemy {
	public static ConfigrationAttributes config = null;
	public boolean deallocating = false;

	public int animationId;
	
	public EnemyDamagingObject(EntityMapInfo eInfo) {
		super(351, eInfo);
		this.rotation = eInfo.rotation[0];
		// Facing follows the sign of the map entry's horizontal scale, and it later decides
		// whether the hit effect is flipped.
		this.facingDirection = Utility.signum(eInfo.scale[0]);
		this.isEnvironmentObject = true;
		
		setBoundsFromMap(eInfo);
		loadConstantsFromConfig();
		readInstanceAttributes(eInfo.attributes);
		// Runs after the config values are set; updateObjectBounds then recomputes the bounds from
		// the map entry.
		initialize();
		updateObjectBounds();
		
		this.doesShockDamage = false;
		this.targetable = false;
	}

	private void setBoundsFromMap(EntityMapInfo eInfo){
		left = position.x + eInfo.bounds[0];
		right = position.x + eInfo.bounds[2];
		top = position.y + eInfo.bounds[1];
		bottom = position.y + eInfo.bounds[3];
	}
	
	private void readInstanceAttributes(DictionaryKeyValue attributes) {
		
	}
	
	private void createCollision() {
        // The shape uses the raw map bounds and carries the environmentalDamage tag.
        collision = new CollisionBlender(this, this.entityMapInfo.bounds);
        this.collision.setTag("environmentalDamage");
        
    }

	public static void _deallocateStatic() {
		if (config != null)
			config.deallocate();
		config = null;
		
	}

	@Override
	public void onObjectCollision(GameObject hitterObject) {
		// Objects already at zero HP or below are ignored.
		if(hitterObject.currentHP<=0)
			return;
		
		if(hitterObject.enemy != null && hitterObject.enemy.canBeHurtByEnvironment){
			applyDamage(hitterObject);
			return;
		}
		
		// ID 100 is cast to Player and damaged only while isVulnerable returns true; any other
		// object falls through to a bare damage event with no effect.
		if(hitterObject.ID == 100){
			if(((Player)hitterObject).isVulnerable())
				applyDamage(hitterObject);
			
			return;
		}
		
		sendDamageEvent(hitterObject);
	}

	@Override
	public void paintEnemy(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
		// Only the collision shape is painted; the stub animation supplies no artwork.
		collision.paint(spriteBatch, cameraPosition);
	}

	@Override
	public void onEntityContact(Entity collidingEntity, float damage) {
		// Only entities of type 2 are notified, through external event 12.
		if (collidingEntity.type == 2) 
			collidingEntity.onExternalEvent(12, this);
	}

	@Override
	public void updateEnemy() {
		// Updating the collision shape is the only per-frame work.
		collision.update();
	}

	public final void applyDamage(GameObject target){
		// HP is sampled before the damage event so the effect spawns only when the hit lowered it.
		// Example: 10 HP dropping to 7 spawns the effect; a target that keeps 10 gets none.
		float oldHp = target.currentHP;
		sendDamageEvent(target);
		if(oldHp>target.currentHP)
			{
			Entity vfx = VFX.createVFX(animationId, target.position,false,1, rotation, getScaleX(),facingDirection==-1? true: false, this);
			if(vfx!= null)
				vfx.drawOrder = target.drawOrder + 1;			
		}
	}
	
	public final void sendDamageEvent(GameObject target) {
		target.onExternalEvent(10, this);
	}

	public String getStringAttribute(String name) {
		// The map entry's value wins; otherwise the config value with the same name is used.
		return (String)this.entityMapInfo.attributes.getOrDefault(name, config.values.get(name));
	}

	@Override
	public void _deallocateClass() {
		// Guards against re-entry during the superclass teardown; the flag is cleared afterwards.
		if (deallocating)return;
		deallocating = true;
		super._deallocateClass();
		deallocating = false;
	}
	
	@Override
	public void performAction(int actionID) {
		
	}

	public void initialize() {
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
		createCollision();
	}

	public void loadConstantsFromConfig() {
		if(config == null) {
			config = new ConfigrationAttributes("Configs/GameObjects/enemies/DamagingObject.csv");
		}
		// Map attributes override the config defaults, which are turned into strings so both cases
		// go through one parse.
		maxHP = currentHP = Float.parseFloat((String)this.entityMapInfo.attributes.getOrDefault("HP", ""+config.HP));
		damage = Float.parseFloat((String)this.entityMapInfo.attributes.getOrDefault("damage", ""+config.damage));
		// The effect animation is identified by the hash of its name.
		animationId = PlatformService.hashStringKey(getStringAttribute("animationName"));
	}

	@Override
	public void updateState() {
		
	}

	@Override
	public void onCinematicEvent(String eventName, String[] args, Cinematic cinematic) {
		
	}

	@Override
	public void onSwitchEvent(Switch_v2 switch1, String eventName,float eventValue)  {
		// Only a value of exactly 1 flags removal; any other value calls setRemove(false).
		if(eventName.equalsIgnoreCase("remove"))
			setRemove(eventValue==1f);
	}
	@Override
	public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
		// Outlines the bounds rectangle in screen space by subtracting the camera position from
		// each corner.
		Bitmap.drawLine(spriteBatch,left - cameraPosition.x,top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(spriteBatch,left - cameraPosition.x,top - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(spriteBatch,left - cameraPosition.x,bottom - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(spriteBatch,right - cameraPosition.x,bottom - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 0, 255, 255);
	}

	@Override
	public void updateAfterCinematicTimeLineUpdate() {
	}

	@Override
	public void updateObjectBounds() {
		setBoundsFromMap(this.entityMapInfo);
	}
	
}
