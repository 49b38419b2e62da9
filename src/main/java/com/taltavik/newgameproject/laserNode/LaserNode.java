/*
 * Controls laser emitter nodes that are linked in pairs to make a timed beam. A node whose
 * "belongsTo" attribute names other nodes becomes their master once all objects exist. Each named
 * slave then adds its own beam to the map, builds the collider from itself toward the master and
 * starts its on timer. While running, slaves toggle the beam between on and off with the on and
 * off timers, unless a switch has taken control. Damage that reaches HP zero, or a "destroy"
 * switch event, removes the node together with its linked partners.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class LaserNode extends Enemy {
    public boolean laserActive, isRemoved, muzzleAnimated, activatedBySwitch;
    public LaserNode masterNode;
    public LaserNode slaveNode;
    public LaserBeam beam;
    public Timer onTimer, offTimer;

    public AdditiveVFX muzzleVFX;
    public boolean deallocated;
    public Bone anchorBone;
    /**
     * Static, so it is cleared by _deallocateStatic and _initStatic rather than per node.
     */
    public static ConfigrationAttributes sharedAttributes;
    public VFXData explosionVFXData;

    /**
     * Passes ID 0 and no map info to the base constructor.
     */
    protected LaserNode() {
        super(0, null);
    }

    public static void _deallocateStatic() {
        if (sharedAttributes != null) {
            sharedAttributes.deallocate();
        }
        sharedAttributes = null;
    }

    public static void _initStatic() {
        sharedAttributes = null;
    }

    // Builds the beam collider: a quad along the line to the master node, widened perpendicular to it.
    private void updateCollision() {
        // The line's angle from its slope; sin and cos times 8 give the offset perpendicular to
        // the line, so the quad is 16 wide.
        float angle = (float) Utility.arcTan((this.position.y - masterNode.position.y) / (this.position.x - masterNode.position.x));
        float laserWidth = 8;
        float extensionX = Utility.sin(angle) * laserWidth;
        float extensionY = Utility.cos(angle) * laserWidth;

        float centerX = this.position.x;
        float centerY = this.position.y;

        float targetX = masterNode.position.x - this.position.x;
        float targetY = masterNode.position.y - this.position.y;

        // Both terms cancel, so the near corners sit at the node itself in origin-relative
        // coordinates.
        float baseLeftX = centerX - centerX;
        float baseLeftY = centerY - centerY;

        // Example: master 100 to the right on the same y gives an angle of 0 and an offset of (0,
        // 8), so the corners are (0,8), (0,-8), (100,-8) and (100,8), relative to this node.
        float[][] rectVertices = new float[4][2];
        rectVertices[0][0] = baseLeftX - extensionX;
        rectVertices[0][1] = baseLeftY + extensionY;


        rectVertices[1][0] = baseLeftX + extensionX;
        rectVertices[1][1] = baseLeftY - extensionY;


        rectVertices[2][0] = targetX + extensionX;
        rectVertices[2][1] = targetY - extensionY;


        rectVertices[3][0] = targetX - extensionX;
        rectVertices[3][1] = targetY + extensionY;

        float[] ref = {this.position.x, this.position.y};
        beam.updateColliderShape(ref, rectVertices);

        beam.setEndpoints(this.position, masterNode.position);
    }

    @Override
    public void onObjectHit(GameObject go) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (laserActive) {
            EnemyUtils.drawEnemy(this, spriteBatch, cameraOffset);
        }
        this.collision.paint(spriteBatch, cameraOffset);
    }

    @Override
    public void applyHit(Entity collidedWithEntity, float damageHP) {
        // Hits are ignored while this node's beam exists but is not flagged as collided; a node
        // without a beam always takes damage.
        if (beam != null && !beam.isCollided()) {
            return;
        }
        registerAttacker(collidedWithEntity);
        currentHP -= damageHP;
        if (currentHP <= 0) {
            destroyLinkedNodes();
        }
    }

    @Override
    public void update() {
        // Bone-attached nodes follow the bone's world position and scale, except while a cinematic
        // drives them.
        if (parentBone != null && !isCinematicPlaying) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if (!isRemoved && pathWay != null) {
            followPath();
        }

        // A master points opposite to its slave; a slave faces its master, offset by 90 degrees.
        if (slaveNode != null) {
            rotation = slaveNode.rotation + 180;
        } else if (masterNode != null) {
            // Reached only by nodes without a slave that have a masterNode; unlinked nodes keep
            // their rotation.
            rotation = (float) Utility.angleBetweenPoints(position, masterNode.position) - 90;
        }

        // Only nodes with a master (slaves) run the on/off cycle and rebuild the collider each
        // frame.
        if (masterNode != null) {
            // When the on timer fires, the beam turns on and the off timer starts; a switch
            // activation stops this automatic cycle.
            if (onTimer.update(deltaTime) && !activatedBySwitch) {

                if (muzzleAnimated) {
                    animation.setAnimation(Constants.LASER.ON, true, -1);
                    muzzleVFX = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE, anchorBone.getWorldX(), anchorBone.getWorldY(), false, -1, rotation + 90, 0.31f, this);
                } else {
                    animation.setAnimation(Constants.LASER.IDLE, true, -1);
                }
                beam.setCollided(true);
                offTimer.startSafely();
                onTimer.stop();
            }

            if (offTimer.update(deltaTime) && !activatedBySwitch) {
                if (muzzleVFX != null) {
                    // A loop count of 1 lets the muzzle effect finish its current loop instead of
                    // repeating.
                    muzzleVFX.animation.setLoopCount(1);
                }
                if (muzzleAnimated) {
                    animation.setAnimation(Constants.LASER.OFF, true, -1);
                } else {
                    animation.setAnimation(Constants.LASER.IDLE, true, -1);
                }
                beam.setCollided(false);
                offTimer.stop();
                onTimer.startSafely();
            }
            updateCollision();

        }
        animation.update();

        this.collision.update();
    }

    @Override
    public void updateFromParent(float angle, float parentX, float parentY, float newParentX, float newParentY) {
        saveOldParameters();

        // The first two arguments translate the position; affineX/affineY then rotate it about the
        // parent's position using the last two, and the difference moves the node.
        position.x += angle;
        position.y += parentX;

        float rotatedX = (float) Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, parentY, newParentX);
        float rotatedY = (float) Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, parentY, newParentX);

        float undoRotX = rotatedX - position.x;
        float undoRotY = rotatedY - position.y;

        position.x += undoRotX;
        position.y += undoRotY;

        // The map grid is updated so spatial lookups see the new position, then the children are
        // moved.
        if (PolygonMap.getInstance() != null) {
            if (gameObject != null) PolygonMap.getInstance().grid.updateObject(this);
        }
        updateChildren();

    }

    /**
     * Each partner's removeNode returns early once it is marked for removal, so overlapping calls
     * do nothing more.
     */
    public final void destroyLinkedNodes() {
        removeNode();
        if (this.masterNode != null) {
            this.masterNode.removeNode();
        }

        if (this.slaveNode != null) {
            this.slaveNode.removeNode();
        }
    }

    public final void linkSlaveNode() {
        String belongsToNames = (String) entityMapInfo.attributes.get("belongsTo");
        String[] names = Utility.splitByRegex(belongsToNames, ",");

        // For each name, a node that has no master yet becomes this node's slave; one that already
        // has a master triggers an error instead. With several names, slaveNode ends as the last
        // node linked.
        for (String name : names) {
            LaserNode node = (LaserNode) PolygonMap.entitiesByName.get(name);
            if (node.masterNode == null) {
                node.masterNode = this;
                this.slaveNode = node;
                animation.setAnimation(Constants.LASER.IDLE, false, -1);
                // The beam draws one step below the lower of the two nodes, and is player-owned
                // only if both nodes are laser-active.
                node.beam.setDrawOrder(Math.min(node.drawOrder, node.masterNode.drawOrder) - 1);
                node.beam.setPlayerOwned(node.laserActive && node.masterNode.laserActive);
                PolygonMap.getInstance().addEntity(node.beam);
                node.updateCollision();
                node.onTimer.startSafely();
            } else {
                GameError.showError("Only One slave Allowed for node = " + this.name);
            }
        }
    }

    public final void removeNode() {
        // The early return keeps the explosion effect and beam removal to once per node.
        if (shouldRemove()) return;
        setRemove(true);
        VFXData.createVFX(explosionVFXData, position.x, position.y, false, 1, 0, 1.0f, false, this, false, null);
        if (muzzleVFX != null) {
            muzzleVFX.removeAdditiveVFX();
        }


        if (beam != null) {
            beam.setRemove(true);
        }
        isRemoved = true;
        breakFromParent();
    }

    @Override
    public void onPhaseChanged(int newPhase) {
    }

    @Override
    public void animationEvent(int animID, float keyFrameID, String keyName) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Linking waits until all objects exist because it looks up nodes by name in the map.
        if (entityMapInfo.attributes.get("belongsTo") != null) {
            linkSlaveNode();
        }
    }

    @Override
    public void onCinematicEvent(String eventID, String[] arguments, Cinematic cinematicInstance) {
        // Cinematic events set the beam's hit flag directly, without changing activatedBySwitch or
        // the timers.
        if (eventID.equals("activate")) {
            if (beam != null) {
                beam.setCollided(true);
            }
        } else if (eventID.equals("deactivate")) {
            if (beam != null) {
                beam.setCollided(false);
            }
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventID, float arguments) {
        // Setting activatedBySwitch hands control to the switch: an argument of exactly 1.0 turns
        // the beam on, any other value turns it off.
        if (eventID.equals("activate")) {
            activatedBySwitch = true;
            if (arguments == 1.0f) {
                if (beam != null) {
                    beam.setCollided(true);
                }
            } else {
                if (beam != null) {
                    beam.setCollided(false);
                }
            }

        } else if (eventID.equals("movespeed")) {
            movementSpeed = arguments;
        } else if (eventID.equals("destroy")) {
            destroyLinkedNodes();

        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

        // Unlike update, this follows the bone even during a cinematic, which keeps the node on
        // its animated bone.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if (masterNode != null) {
            updateCollision();
            rotation = (float) Utility.angleBetweenPoints(position, masterNode.position) - 90;
        }

        updateState();
        animation.update();
        this.collision.update();
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void onObjectOverlap(GameObject gameObject) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect range) {
        return super.areObjectBoundsInsideRect(range);
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void _deallocateClass() {
        // The flag stops the master and slave from deallocating each other endlessly; it is reset
        // after the base class finishes.
        if (deallocated) return;
        deallocated = true;
        if (masterNode != null) {
            masterNode._deallocateClass();
        }
        masterNode = null;
        if (slaveNode != null) {
            slaveNode._deallocateClass();
        }
        slaveNode = null;

        if (beam != null) {
            beam._deallocateClass();
        }
        beam = null;

        if (onTimer != null)
            onTimer.deallocate();
        onTimer = null;

        if (offTimer != null)
            offTimer.deallocate();
        offTimer = null;
        anchorBone = null;
        if (muzzleVFX != null) {
            muzzleVFX._deallocateClass();
        }
        muzzleVFX = null;

        super._deallocateClass();
        deallocated = false;

    }


}
