/*
 * A switch placed on the map that reads rules from its attributes and, each time it turns on or
 * off, sends a switch event with each rule's value to that rule's actor entity. Construction only
 * stores position, depth, attributes and shape; onCreate parses rules and trigger settings and
 * builds visuals. onCreatedAllObjects then resolves actors by name and sends the start-up reset
 * events. Each update follows collisions, gravity, timers, animation and AND/OR logic over other
 * switches. Integer codes in activationType and deactivationType pick which triggers act, and
 * active, colliding, pendingExit and activationCount carry state between calls.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class Switch_v2 extends GameObject {

    /**
     * Map position stored by the constructor; initialize copies it into position only when the
     * parent's ID is -1.
     */
    public float startX;
    public float startY;
    /**
     * Flat x,y list from collisionShape, used only to build the CollisionBlender shape when
     * animationType is 2.
     */
    public float[] collisionPoints;
    /**
     * When true, the next playToggleSound call clears it and returns without sound; linkEntities
     * sets it after the start-up deactivate.
     */
    public boolean skipSound;
    public SwitchRule_v2[] rules;
    /**
     * Set by readTriggerSettings: 1 for "lights", 3 for "lever", otherwise 2, which means no
     * skeleton, no animation and no gravity.
     */
    public int animationType;
    /**
     * Set by readTriggerSettings: 1 collisionEnter and the default, 9 collisionStay, 2
     * playerAction, 3 rewardBasket, 6 otherSwitch, 7 automatic, 8 button, 10 timer; "lastWave" and
     * "enemies" keep 1.
     */
    public int activationType;
    /**
     * Created only for timer activation or a "timerSec" switch event, and only ticked while the
     * switch overlaps the paint rect.
     */
    public Timer activationTimer;
    public Timer deactivationTimer;
    /**
     * Successful activations so far, checked against maxActivation, where -1 means no limit;
     * resetGameObject sets it back to zero.
     */
    public int activationCount;
    public int maxActivation;
    /**
     * Set by readTriggerSettings: 4 collisionExit and the default, 1 collisionEnter, 5 never, 2
     * playerAction, 3 timer, 6 otherSwitch, 7 automatic, 8 button.
     */
    public int deactivationType;
    public boolean showWarning;
    public boolean active;
    /**
     * Besides collisions, this also blocks player actions and damage, and is set for "lastWave"
     * switches.
     */
    public boolean ignoreCollisions;
    public DictionaryKeyValue attributes;
    /**
     * When set, each activation runs only one rule, chosen through indexPool, and deactivation
     * resets only the rule at randomRuleIndex.
     */
    public boolean isRandom;
    public NumberPool indexPool;
    public int randomRuleIndex;
    public float depth;
    public boolean deallocating = false;
    public boolean enemyCollision;
    /**
     * Set when a collision starts and kept until checkCollisionExit sees a frame without contact,
     * so auto activation runs once per contact.
     */
    public boolean pendingExit;
    /**
     * Entity named by the checkCollisionWith attribute; when it is null, colliding is cleared on
     * every update.
     */
    public Entity checkEntity;
    public String checkCollisionWith;
    public boolean colliding;
    public boolean gravityEnabled;
    /**
     * When true, activate and deactivate both return at once; no method here changes it.
     */
    public boolean activationLocked = false;
    public logicConditions logicCondition = logicConditions.NA;
    /**
     * Other switches named in belongsTo, filled only when a logicCondition attribute is also
     * present.
     */
    public ArrayList logicSwitches;
    /**
     * The ground polygon found under the switch last time, tried first on the next probe.
     */
    public CollisionPoly belowCollisionPoly;

    public Switch_v2(EntityMapInfo entityMapInfo) {
        // Fixed ID 9992; bounds[2] of the map position is kept as depth.
        super(9992, entityMapInfo);
        float[] bounds = entityMapInfo.position;
        storeParameters(bounds[0], bounds[1], bounds[2], entityMapInfo.attributes, collisionShape(entityMapInfo));

    }

    /**
     * The switch's own collision shape from its map entry: the points of its first polygon face,
     * or else its bounds box.
     */
    public static float[] collisionShape(EntityMapInfo info) {
        if (info.vertices != null && info.vertices.length > 0 && info.vertices[0] != null) {
            float[][] face = info.vertices[0];
            // A face of n vertices becomes 2n floats, taking the first two coordinates of each
            // vertex: vertices (0,0), (4,0), (4,3) give {0,0,4,0,4,3}.
            float[] points = new float[face.length * 2];
            for (int i = 0; i < face.length; i++) {
                points[i * 2] = face[i][0];
                points[i * 2 + 1] = face[i][1];
            }
            return points;
        }
        return info.bounds;
    }

    private void applyGravity() {
        if (this.isOnGround) {
            return;
        }
        Point velocity = this.velocity;
        // Velocity grows by 0.5 per call, not scaled by time, and is capped at 8, so a switch
        // falling from rest reaches full speed after 16 calls; only the position step uses
        // deltaTime.
        float velocityY = velocity.y + 0.5f;
        velocity.y = velocityY;
        if (velocityY > 8.0f) {
            velocity.y = 8.0f;
        }
        Point position = this.position;
        float positionY = position.y;
        float fallSpeed = this.velocity.y;
        position.y = positionY + (fallSpeed * deltaTime);
    }

    private void initialize() {
        this.ID = 9992;
        // A switch carried by another object keeps its current position instead of returning to
        // the start point.
        if (this.parent.ID == -1) {
            this.position = new Point(this.startX, this.startY);
        }
        this.velocity = new Point();
        this.pendingExit = false;
        this.colliding = false;
        this.isOnGround = false;

        // readTriggerSettings must run before initVisuals, which reads animationType,
        // enemyCollision and maxHP to pick the shape and collision layer.
        readRules(this.attributes);
        readTriggerSettings(this.attributes, this.depth);
        initVisuals(this.attributes, this.collisionPoints);

        this.gameObject = this;
    }

    public final void linkEntities() {
        // A missing actor only raises an error message; the null is still stored on the rule.
        for (int i = 0; i < this.rules.length; i++) {
            String name = rules[i].getActorName();
            Entity entity = findActor(name);
            if (entity == null) {
                GameError.showError(this.name + " could not find actor: " + name);
            }

            this.rules[i].setActorEntity(entity);
        }
        
        String linkedEntityName = (String) attributes.get("belongsTo");

        if (linkedEntityName != null) {
            linkBelongsTo(linkedEntityName);
        }

        // The entity is looked up once here, so one created later under that name is not picked up
        // until linkEntities runs again.
        if (this.attributes.containsKey("checkCollisionWith")) {
            this.checkCollisionWith = (String) this.attributes.get("checkCollisionWith");
            this.checkEntity = (Entity) PolygonMap.entityMap.get(this.checkCollisionWith);
        }

        // Start-up reset sends reset events to every rule's actor except WaveManager ones;
        // skipSound then silences the next toggle sound.
        deactivate(true);
        this.skipSound = true;
    }

    public final Entity findActor(String name) {
        Entity entity = (Entity) PolygonMap.entityMap.get(name);
        // Names containing "currentCam" that match no map entity fall back to the global object.
        if (entity == null && name.contains("currentCam")) {
            return GlobalObject.getInstance(null);
        }
        return entity;
    }

    public final void linkBelongsTo(String linkedEntityName) {
        if (this.attributes.containsKey("logicCondition")) {
            // With a logic condition, belongsTo is a comma-separated list of switch names, e.g.
            // "s1,s2", and each entry is cast to Switch_v2.
            String[] linkedEntityNames = linkedEntityName.split(",");
            this.logicSwitches = new ArrayList();
            for (int i = 0; i < linkedEntityNames.length; i++) {
                logicSwitches.add((Switch_v2) PolygonMap.getInstance().entityMap.get(linkedEntityNames[i]));
            }
            this.logicCondition = parseLogicCondition(((String) this.attributes.get("logicCondition")).toLowerCase());
        } else {
            Entity entity = (Entity) PolygonMap.entityMap.get(linkedEntityName);
			// Without a logic condition, a single entity with ID 113 is bound as a reward basket
			// and activation switches to code 3.
			if (entity != null && entity.ID == 113) {
				bindRewardBasket((RewardBasket) entity);
				this.activationType = 3;
			}
        }
    }

    /**
     * The caller lowercases the text; any value other than "and" or "or" gives NA, which update
     * treats as no logic.
     */
    public final logicConditions parseLogicCondition(String condition) {
        switch (condition) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
            default:
                return logicConditions.NA;
        }
    }

    public final void bindRewardBasket(RewardBasket bas) {
        bas.switchTrigger = this;
        for (int i = 0; i < this.rules.length; i++) {
            // Trigger numbers of the positionX and positionY rules are copied into the basket,
            // with Y negated: positionY 120 gives lastPosition.y of -120. If several rules match,
            // the last one wins.
            if (this.rules[i].getEventId().equalsIgnoreCase("positionX")) {
                bas.lastPosition.x = this.rules[i].getActOnTriggerNumber();
            }
            if (this.rules[i].getEventId().equalsIgnoreCase("positionY")) {
                bas.lastPosition.y = -this.rules[i].getActOnTriggerNumber();
            }
        }
    }

    public final void applyTint(DictionaryKeyValue attributes) {

        float[] tintData;
        if (attributes != null && attributes.get("tintColor") != null) {
            // The list must hold at least four floats, read as red, green, blue and alpha; without
            // the attribute the tint is opaque white.
            tintData = Utility.parseFloatList((String) attributes.get("tintColor"));
        } else {
            tintData = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        }

        this.tintColor = new Color(tintData[0], tintData[1], tintData[2], tintData[3]);
        // Needs a skeleton, so this is only reached from the skeleton branch of initVisuals.
        this.animation.spineSkeleton.skeleton.setColor(this.tintColor);
    }

    public final void updateActivationTimer() {
        if (this.activationTimer == null) {
            return;
        }
        // The timer starts only while the switch is off, so a running switch does not count toward
        // its next activation.
        if (!this.activationTimer.isRunning() && !this.active) {
            this.activationTimer.startSafely();
        }
        // Once tick reports completion the timer is stopped before activating, and the next update
        // restarts it if the switch is off again.
        if (this.activationTimer.tick()) {
            this.activationTimer.stop();
            activate();
        }
    }

    public final void updateDeactivationTimer() {
        // The timer only advances while running, and activate starts it, so the countdown begins
        // at each activation.
        if (this.deactivationTimer != null && this.deactivationTimer.isRunning()) {
            if (deactivationTimer.advance(deltaTime)) {
                deactivationTimer.stop();
                deactivate();
            }
        }
    }

    public void trigger() { activate(); }

    public void activate() {
        if (this.activationLocked) {
            return;
        }
        // A limit of -1 means no limit; with maxActivation 2 a third call returns before counting,
        // animating or sending events.
        if (maxActivation == -1 || this.activationCount < maxActivation) {
            Debug.print("Switch Activate: " + this);
        } else {
            return;
        }
        this.activationCount++;

        if (animation != null) {
            playActivateAnimation();
        }
        if (deactivationTimer != null) {
            // Each activation starts the deactivation countdown again.
            deactivationTimer.startSafely();
        }

        if (!isRandom) {
            for (int i = 0; i < rules.length; i++) {
                activateRule(rules[i]);
            }
        } else {
            // The pool is built in onCreatedAllObjects with one index per rule.
            randomRuleIndex = (int) indexPool.getNext();
            activateRule(rules[randomRuleIndex]);
        }
        // Set only after the events go out, so handlers that read this switch still see its old
        // state.
        this.active = true;

    }

    public final void checkCollisionStay() {
        // For collisionStay switches this activates on every update while contact lasts, up to
        // maxActivation.
        if (activationType == 9 && colliding && !ignoreCollisions) {
            activate();
        }
    }

    public final void checkCollision() {
        // Collisions from earlier frames are cleared before the test so only current overlap
        // counts.
        checkEntity.clearCollisions();
        if (checkEntity.isCollisionWith(this.collision)) {
            collisionEntered();
        } else {
            colliding = false;
        }


    }

    public final void checkCollisionExit() {
        // Fires once per contact, on the first update without contact; with ignoreCollisions the
        // deactivation is skipped but the flag is still cleared.
        if (pendingExit && !colliding) {
            if (!ignoreCollisions) {
                deactivateOnCollisionExit();
            }
            pendingExit = false;
        }
    }

    public void deactivate() {
        deactivate(false);
    }

    public void deactivate(boolean startUp) {
        if (activationLocked) {
            return;
        }
        // Runs even when the switch is already off and never changes activationCount.
        Debug.print("Switch Dectivate: " + this);

        if (this.animation != null) {
            playDeactivateAnimation();
        }

        if (!isRandom) {
            for (int i = 0; i < rules.length; i++) {
                deactivateRule(rules[i], startUp);
            }
        } else {
            SwitchRule_v2 rule = rules[randomRuleIndex];
            deactivateRule(rule, startUp);
        }

        // Restoring HP lets a switch turned on by damage be shot again.
        if (this.maxHP != 0) {
            this.currentHP = this.maxHP;
        }

        active = false;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry when deallocating the superclass leads back here.
        if (deallocating) {
            return;
        }
        deallocating = true;

        rules = null;

        gravityEnabled = false;

        if (deactivationTimer != null) {
            deactivationTimer.unlock();
        }
        deactivationTimer = null;

        if (activationTimer != null) {
            activationTimer.unlock();
        }
        activationTimer = null;

        checkEntity = null;

        attributes = null;
        collisionPoints = null;
        super._deallocateClass();
        // Cleared afterwards so a later deallocation runs in full again.
        deallocating = false;
    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }

    public SwitchRule_v2[] getParams() { return getRules(); }

    public final void deactivateRule(SwitchRule_v2 rule, boolean startup) {
        // A reset number of -999 marks a rule with no reset action.
        if (rule.getActOnResetNumber() == -999.0f) {
            return;
        }
        Entity e = rule.getActorEntity();

        // At start-up, WaveManager actors get no reset event.
        if (startup && (e instanceof WaveManager)) {
            return;
        }
        // An actor with ID 100 stands for the players: the event goes to every player in the
        // player manager.
        if (e.ID == 100) {
            Iterator iter = ViewGameplay.playerManager.getPlayers().iterator();
            while (iter.hasNext()) {
                Player p = (Player) iter.next();
                sendDeactivateEvent(rule, p);
            }
            return;
        }
        sendDeactivateEvent(rule, e);
    }

    public final void sendDeactivateEvent(SwitchRule_v2 rule, Entity e) {
        // With no text value the number is sent; the text "---" sends nothing.
        if (rule.getActOnReset() == null) {
            e.entitySwitchEvent(this, rule.getEventId(), rule.getActOnResetNumber());
        } else {
            if (!rule.getActOnReset().equalsIgnoreCase("---")) {
                e.entitySwitchEvent(this, rule.getEventId(), rule.getActOnReset());
            }
        }
    }

    public final void activateRule(SwitchRule_v2 rule) {
        if (rule.getActOnTriggerNumber() == -999.0f) {
            return;
        }
        Entity e = rule.getActorEntity();
        if (e.ID == 100) {
            Iterator iter = ViewGameplay.playerManager.getPlayers().iterator();
            while (iter.hasNext()) {
                Player p = (Player) iter.next();
                sendActivateEvent(rule, p);
            }
            return;
        }

        sendActivateEvent(rule, e);

    }

    public final void sendActivateEvent(SwitchRule_v2 rule, Entity e) {
        // With no text value the number is sent; the text "---" sends nothing.
        if (rule.getActOnTrigger() == null) {
            e.entitySwitchEvent(this, rule.getEventId(), rule.getActOnTriggerNumber());


        } else {
            if (!rule.getActOnTrigger().equalsIgnoreCase("---")) {

                e.entitySwitchEvent(this, rule.getEventId(), rule.getActOnTrigger());
            }
        }
    }

    @Override
    public void animationStateComplete(int state) {

        // When the activate or deactivate clip ends, the matching idle clip is set.
        if (state == Constants.SWITCH_ACTIVATE) {
            this.animation.setAnimation(Constants.SWITCH_ACTIVE_IDLE, false, -1);
        } else if (state == Constants.SWITCH_DEACTIVATE) {
            this.animation.setAnimation(Constants.SWITCH_INACTIVE_IDLE, false, -1);
        }
    }

    public final void toggle() {
        if (active) {
            deactivate();
        } else {
            activate();
        }

    }

    public void drawRuleLinks(PolygonSpriteBatch batch, Point point) {
        if (rules == null) {
            return;
        }
        for (int i = 0; i < rules.length; i++) {
            Entity e = rules[i].getActorEntity();
            // The first GlobalObject actor ends drawing for all remaining rules as well.
            if (e instanceof GlobalObject) {
                return;
            }
            if (e != null) {
                // The line bends at the midpoint: a switch at (0,0) and an actor at (100,40) meet
                // at (50,20); every coordinate is shifted by the camera point.
                float dX = (position.x + e.position.x) / 2;
                float dY = (position.y + e.position.y) / 2;
                //DrawLine this to mid point
                Bitmap.drawLine(batch, position.x - point.x, position.y - point.y, dX - point.x, dY - point.y, 3, 0, 255, 255, 255);
                //DrawLine mid point to e
                Bitmap.drawLine(batch, dX - point.x, dY - point.y, e.position.x - point.x, e.position.y - point.y, 3, 0, 153, 255, 255);
            }
        }
    }

    public boolean isPlayerActionPending() {
        // True when a player action would change the state: off with playerAction activation, or
        // on with playerAction deactivation.
        return (this.activationType == 2 && (!this.active) || (this.deactivationType == 2 && this.active));
    }

    @Override
    public void delayedUpdate() {
    }

    public final boolean isInPaintRect() {
        // Gates the activation timer in update.
        return Utility.entityOverlapsRect(this, PolygonMap.paintRect);
    }

    @Override
    public void onAwake() {
        // Automatic switches turn on when woken, if they are off.
        if (this.activationType == 7 && !this.active) {

            activate();
        }
    }

    @Override
    public void onCinematicEvent(String eventName, String[] data, Cinematic c) {
        if (eventName.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (eventName.equalsIgnoreCase("ignoreCollisions")) {
            // A second data entry of "1" sets ignoreCollisions; any other value clears it.
            this.ignoreCollisions = data[1].equals("1");
        }

    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        // Switches drawn without a skeleton do not land on platforms.
        if (Constants.isPlatform(otherGameObject.ID) && this.animationType != 2) {
            // The bottom edge, centre y plus half height, is past the platform top, so the switch
            // is parented to the platform and placed 3 units into it: height 40 on top 200 gives y
            // 183.
            if (this.position.y + this.collision.getHeight() / 2f > otherGameObject.collision.getTop() && !otherGameObject.isOnGround) {
                this.velocity.y = 0;
                this.isOnGround = true;
                otherGameObject.addChild(this);
                this.position.y = otherGameObject.collision.getTop() - this.collision.getHeight() / 2f + 3;
            }
        } else {

            // Any enemy contact counts as a collision entering, whatever the activation type.
            if (otherGameObject.isEnemy) {
                collisionEntered();
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        initialize();
    }

    @Override
    public void onCreatedAllObjects() {
        if (showWarning) {
            HUDManager.addWarningAt(position);
        }
        // Linking waits until every map object exists so actor and belongsTo names resolve.
        linkEntities();

        int rulesCount = rules.length;
        // One index per rule, e.g. three rules give the pool {0,1,2}.
        Integer[] indexArr = new Integer[rulesCount];
        for (int i = 0; i < rulesCount; i++) {
            indexArr[i] = i;
        }
        indexPool = new NumberPool(indexArr);

    }

    @Override
    public void onExternalEvent(int eventID, Entity otherEntity) {

        switch (eventID) {
            case 608:
                handleButton();
                break;
            case 10:
                // The damage amount comes from the other entity's game object, or 0 when it has
                // none.
                takeDamage(otherEntity, otherEntity.gameObject != null ? otherEntity.gameObject.damage : 0);
                break;
            case 603:
                // The activation in this case only applies when no check entity is set.
                handleNoCheckEntity();
                break;
            case 604:
                activate();
                break;
            case 605:
                handlePlayerAction();
                break;
        }
    }

    public final void handleButton() {
        if (!this.active && this.activationType == 8) {
            this.activate();
        } else if (this.active && this.deactivationType == 8) {
            this.deactivate();
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // Automatic switches turn off when put to sleep.
        if (this.deactivationType == 7) {
            this.deactivate();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String id, float value) {
        // Ids are matched by substring in this order, so any id containing "activate" lands here:
        // nonzero turns the switch on and zero turns it off.
        if (id.contains("activate")) {
            if (value != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (id.contains("ignoreCollisions")) {
            ignoreCollisions = value == 1;
        } else if (id.contains("timerSec")) {
            // Switches to timer activation with a new timer of the given seconds.
            activationType = 10;
            activationTimer = new Timer(value);
        } else if (id.contains("deactivationTimerSec")) {
            deactivationType = 3;
            deactivationTimer = new Timer(value);
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String id, String value) {
        if (id.contains("ignoreCollisions")) {
            ignoreCollisions = Boolean.parseBoolean(value);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point point) {
        if (animation != null) {
            SpineSkeleton.drawAtPoint(polyBatch, this.animation.spineSkeleton.skeleton, point);
        }

        if (Debug.showDebugInfo && maxHP > 0) {
            drawString(polyBatch, "Switch HP: " + currentHP, 0, point);
            if (activationTimer != null) {
                // Remaining time is the duration minus whole elapsed seconds: duration 5 after 2.4
                // seconds shows 3.
                drawString(polyBatch, "Activate in :- " + (activationTimer.getDuration() - activationTimer.getElapsedWholeSeconds()), 10, point);
            }
            if (deactivationTimer != null) {
                drawString(polyBatch, "Deactivate in :- " + (deactivationTimer.getDuration() - deactivationTimer.getElapsedWholeSeconds()), 30, point);
            }
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point point) {
        super.paintDebug(polyBatch, point);
        drawBounds(polyBatch, point);
        collision.paint(polyBatch, point);
        drawString(polyBatch, active ? "on " : "off ", -50, point);
    }

    public final void handlePlayerAction() {

        if (ignoreCollisions) {
            return;
        }

        if (!this.active && this.activationType == 2) {
            this.activate();
        } else if (this.active && this.deactivationType == 2) {
            this.deactivate();
        }
    }

    public void handleNoCheckEntity() {

        if (this.checkEntity == null) {
            this.collisionEntered();
        }
    }

    @Override
    public void resetGameObject() {
        // Rebuilds rules, visuals and links, which sends the start-up reset events again.
        this.activationCount = 0;
        initialize();
        linkEntities();
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    public final void playToggleSound() {
        if (this.skipSound) {
            this.skipSound = false;
            return;
        }
        if (animation != null) {
            int animID = this.animation.currentAnimation;
            // Only lights switches make a sound.
            if (animID == Constants.SWITCH_LIGHTS_ON || animID == Constants.SWITCH_LIGHTS_OFF) {
                SoundManager.setSoundLooping(379, false);
            }
        }
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and kept switches are registered under their name.
        this.keepAlive = Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (this.keepAlive) {
            PolygonMap.getInstance().registerEntityName(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Timers and logic switches keep updating while off screen.
        if (deactivationTimer != null) {
            return true;
        }
        if (activationTimer != null) {
            return true;
        }
        if (!logicCondition.equals(logicConditions.NA)) {
            return true;
        }
        return super.shouldUpdateObject(cameraRect);
    }

    public final void readRules(DictionaryKeyValue attributes) {

        // Rules are separated by "|", each as eventId,actorName,onTrigger,onReset, e.g.
        // "open,door1,1,0"; fewer than four fields fails here.
        String allRules = ((String) attributes.get("actorAttributes")).trim();
        String[] rules = Utility.splitByDelimiter(allRules, "|");
        SwitchRule_v2[] switchRules = new SwitchRule_v2[rules.length];

        for (int i = 0; i < rules.length; i++) {
            // Any rule containing "showWarning" anywhere turns the warning on.
            if (rules[i].contains("showWarning")) {
                this.showWarning = true;
            }
            String[] ruleParam = Utility.splitByRegex(rules[i], ",");
            for (int j = 0; j < ruleParam.length; j++) {
                switchRules[i] = new SwitchRule_v2();
                switchRules[i].setEventId(ruleParam[0].trim());
                switchRules[i].setActorName(ruleParam[1].trim());

                String actOnTrigger = ruleParam[2].trim();
                String actOnReset = ruleParam[3].trim();
                // -999 marks a value that is ignored
                try {
                    if (!actOnTrigger.equalsIgnoreCase("DONT_CARE") && !actOnTrigger.equalsIgnoreCase("---")) {
                        switchRules[i].setActOnTriggerNumber(Float.parseFloat(actOnTrigger));
                    } else {
                        switchRules[i].setActOnTriggerNumber(-999.0f);
                    }

                    if (!actOnReset.equalsIgnoreCase("DONT_CARE") && !actOnReset.equalsIgnoreCase("---")) {
                        switchRules[i].setActOnResetNumber(Float.parseFloat(actOnReset));
                    } else {
                        switchRules[i].setActOnResetNumber(-999.0f);
                    }

                } catch (NumberFormatException nfe) {
                    // If either value fails to parse, both are stored as text, so both activation
                    // and reset send strings, and "---" stands for a skipped value.
                    if (!actOnTrigger.equalsIgnoreCase("DONT_CARE") && !actOnTrigger.equalsIgnoreCase("---")) {
                        switchRules[i].setActOnTrigger(actOnTrigger);
                    } else {
                        switchRules[i].setActOnTrigger("---");
                    }

                    if (!actOnReset.equalsIgnoreCase("DONT_CARE") && !actOnReset.equalsIgnoreCase("---")) {
                        switchRules[i].setActOnReset(actOnReset);
                    } else {
                        switchRules[i].setActOnReset("---");
                    }
                }
            }
        }
        this.rules = switchRules;
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    @Override
    public void takeDamage(Entity damageSrc, float damage) {
        if (!ignoreCollisions) {
            // Only sources of type 1 do damage. HP clamps at 0 and activates once: with 30 HP,
            // hits of 12 leave 18, then 6, then the third hit activates.
            if (damageSrc.type == 1) {
                if (this.currentHP > 0) {

                    currentHP -= damage;

                    if (currentHP <= 0) {
                        this.currentHP = 0;
                        activate();
                    }
                }
            }
        }
    }

    public final void snapToGround() {
        this.isOnGround = false;
        PolygonMap map = PolygonMap.getInstance();
        CollisionPoly cp = null;

        // Probes one unit below the bottom edge, trying the last ground polygon first; that
        // polygon is kept only when a new one is found.
        cp = map.getPolygonAtWithPrevious(this.position.x, this.position.y + this.collision.getHeight() / 2f + 1, this.belowCollisionPoly);

        if (cp != null) {
            this.belowCollisionPoly = cp;
        }
        if (cp == null)
            return;

        if (!cp.isSolid)
            return;

        float[] ycollisions = cp.getIntersectionsAtX(this.position.x);
        // Takes the crossing nearest the centre y: crossings {100, 300} at y 120 pick 100, and the
        // switch then rests with its bottom on 100.
        float floorY = ycollisions[Utility.indexOfClosest(ycollisions, this.position.y)];

        this.position.y = floorY - this.collision.getHeight() / 2f;
        this.isOnGround = true;
    }

    @Override
    public void update() {
        saveOldParameters();
        // Exit and stay checks run before this frame's collision test, so they act on the previous
        // frame's contact.
        checkCollisionExit();
        checkCollisionStay();
        if (this.gravityEnabled) {
            applyGravity();
            snapToGround();
        }
        if (checkEntity != null) {
            checkCollision();
        } else {
            colliding = false;
        }

        // The activation timer only runs while the switch is in the paint rect.
        if (activationType == 10 && isInPaintRect()) {
            updateActivationTimer();

        }

        if (this.deactivationType == 3) {
            updateDeactivationTimer();
        }

        if (this.animation != null) {
            animation.updateFrame(3);
        }
        updateCollision();

        updateChildren();
        // AND holds only when every listed switch is active, and with an empty list it holds; OR
        // holds when any is active. While it holds, activation repeats each update, up to
        // maxActivation.
        boolean IsLogicSatisfied = false;
        switch (logicCondition) {
            case AND:
                IsLogicSatisfied = true;
                for (int i = 0; i < logicSwitches.size(); i++) {
                    if (IsLogicSatisfied && ((Switch_v2) logicSwitches.get(i)).active) {
                        IsLogicSatisfied = true;
                    } else {
                        IsLogicSatisfied = false;
                    }
                }
                break;
            case OR:
                IsLogicSatisfied = false;
                for (int i = 0; i < logicSwitches.size(); i++) {
                    if (IsLogicSatisfied || ((Switch_v2) logicSwitches.get(i)).active) {
                        IsLogicSatisfied = true;
                    } else {
                        IsLogicSatisfied = false;
                    }
                }
                break;
        }
        if (IsLogicSatisfied) {
            this.activate();
        }
    }

    public void updateCollision() {
        this.collision.update();
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are copied only once a collision shape exists.
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    public final void handleAutoActivation() {
        // When both codes are 1, each new contact flips the state; otherwise contact only turns
        // the switch on, or only off, as the codes allow.
        if (this.activationType == 1 && (this.deactivationType == 1)) {
            this.toggle();

        } else {

            if (this.activationType == 1 && !this.active) {
                this.activate();
            }

            if (this.deactivationType == 1 && this.active) {
                this.deactivate();
            }
        }

    }

    public final void deactivateOnCollisionExit() {
        // Only collisionExit switches turn off when contact ends.
        if (this.deactivationType == 4) {
            this.deactivate();
        }
    }

    public final void collisionEntered() {
        // Only the first contact of a stay acts, and nothing acts while ignoreCollisions is set;
        // contact is still recorded.
        if (!pendingExit && !ignoreCollisions) {
            handleAutoActivation();
        }
        this.colliding = true;
        pendingExit = true;
    }

    public final void storeParameters(float x, float y, float depth, DictionaryKeyValue attributes, float[] collisionPoints) {
        this.startX = x;
        this.startY = y;
        this.depth = depth;
        this.attributes = attributes;
        this.collisionPoints = collisionPoints;
    }

    public final void initVisuals(DictionaryKeyValue attributes, float[] collisionPoints) {

        // Skeleton switches take their collision box from the skeleton and start in the
        // deactivated pose with the tint applied.
        if (this.animationType != 2) {
       
            BitmapCacher.loadSwitch();
            this.animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.switchSkeleton, true));
            this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
            playDeactivateAnimation();
            applyTint(attributes);

        } else {

          
            // Without a skeleton, collision comes from the map points and there is no animation.
            this.collision = new CollisionBlender(this, collisionPoints);
        }

        
        // Enemy switches take the enemy layer first; otherwise a switch with no HP uses the plain
        // layer and one with HP the bullet layer.
        if (this.enemyCollision) {
            this.collision.setLayer("switch_with_enemy");
        } else if (this.maxHP == 0) {
            this.collision.setLayer("switch");
        } else {
            this.collision.setLayer("switch_with_bullet");
        }

        collision.update();
    }

    public final void playDeactivateAnimation() {
        if (this.animationType == 1) {
            // Lights switches also play the toggle sound; other switches only play the deactivate
            // clip.
            this.animation.setAnimation(Constants.SWITCH_LIGHTS_OFF, false, -1);
            playToggleSound();
        } else {
            this.animation.setAnimation(Constants.SWITCH_DEACTIVATE, false, 1);
        }
    }

    public final void playActivateAnimation() {
        if (this.animationType == 1) {
            // Lights switches also play the toggle sound; other switches only play the activate
            // clip.
            this.animation.setAnimation(Constants.SWITCH_LIGHTS_ON, false, -1);

            playToggleSound();
        } else {
            this.animation.setAnimation(Constants.SWITCH_ACTIVATE, false, 1);
        }
    }

    public final void readTriggerSettings(DictionaryKeyValue attributes, float depth) {

        // An unknown value keeps code 1.
        String activate = (String) attributes.getOrDefault("activationType", "collisionEnter");
        this.activationType = 1;
        if (activate.equals("collisionStay")) {
            this.activationType = 9;
        } else if (activate.equals("playerAction")) {
            this.activationType = 2;
        } else if (activate.equals("rewardBasket")) {
            this.activationType = 3;
        } else if (activate.equals("otherSwitch")) {
            this.activationType = 6;
        } else if (activate.equals("automatic")) {
            this.activationType = 7;
        } else if (activate.equals("button")) {
            this.activationType = 8;
        } else if (activate.equals("timer")) {
            this.activationType = 10;
            float timerSec = Float.parseFloat((String) attributes.getOrDefault("timerSec", "1"));
            activationTimer = new Timer(timerSec);
        } else if (activate.equals("lastWave")) {
            // lastWave keeps code 1 but ignores collisions.
            this.ignoreCollisions = true;
        }

        // An unknown value keeps code 4.
        String deactivate = (String) attributes.getOrDefault("deactivationType", "collisionExit");
        this.deactivationType = 4;

        if (deactivate.equals("collisionEnter")) {
            this.deactivationType = 1;
        } else if (deactivate.equals("never")) {
            deactivationType = 5;
        } else if (deactivate.equals("playerAction")) {
            this.deactivationType = 2;
        } else if (deactivate.equals("timer")) {
            this.deactivationType = 3;
            float timerSec = Float.parseFloat((String) attributes.getOrDefault("deactivationTimerSec", "1"));
            deactivationTimer = new Timer(timerSec);
        } else if (deactivate.equals("otherSwitch")) {
            this.deactivationType = 6;
        } else if (deactivate.equals("automatic")) {
            this.deactivationType = 7;
        } else if (deactivate.equals("button")) {
            this.deactivationType = 8;
        }
        if (this.entityMapInfo.attributes.containsKey("hp")) {

            this.maxHP = Float.parseFloat((String) this.entityMapInfo.attributes.get("hp"));
            this.currentHP = this.maxHP;
        }
        if (this.entityMapInfo.attributes.containsKey("isRandom")) {
            this.isRandom = true;

        }
        // "enemies" keeps activation code 1 but marks the switch for the enemy collision layer.
        if (((String) attributes.getOrDefault("activationType", "collisionEnter")).equals("enemies")) {
            enemyCollision = true;
        }

        // The default "false", like any value other than "lights" or "lever", gives code 2.
        String anim = (String) attributes.getOrDefault("animationType", "false");
        this.animationType = 2;

        if (anim.equals("lights")) {
            this.animationType = 1;
        } else if (anim.equals("lever")) {
            this.animationType = 3;
        }

        // Gravity is on by default, but always off for switches without a skeleton.
        if (((String) attributes.getOrDefault("applyGravity", "true")).equals("true")) {
            this.gravityEnabled = true;
        }

        if (this.animationType == 2) {
            this.gravityEnabled = false;
        }

        this.maxActivation = Integer.parseInt((String) attributes.getOrDefault("maxActivation", "-1"));
        setParentName(attributes);
    }

    @Override
    public void animationEvent(int state, float frameId, String eventName) {

    }

    public static enum logicConditions {
        AND,
        OR,
        NA;

        private logicConditions() {
        }

        public static logicConditions[] all() {
            // Returns a new array on each call.
            return new logicConditions[]{AND, OR, NA};
        }
    }
}
