package com.taltavik.newgameproject.sf2.patterns;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;

class PatternGenerator$1 extends Entity {
    public PatternGenerator generator;

    @Override
    public void animationEvent(int track, float time, String eventName) {
        // Event names look like "bones|a,b,...". Several names add one hitbox point per listed
        // bone.
        if (eventName.contains("bones")) {
            String boneNames = eventName.split("\\|")[1];
            String[] boneArray = boneNames.split(",");
            if (boneArray.length > 1) {
                for (int i = 0; i < boneArray.length; i++) {
                    Bone b = this.generator.gameView.skeleton.skeleton.b(boneArray[i]);
                    this.generator.temp = new Point();
                    this.generator.temp.x = b.getWorldX();
                    this.generator.temp.y = b.getWorldY();
                    this.generator.hitboxes.b(this.generator.temp);
                }
                return;
            }
            // A single name containing a digit also adds the named bone itself after its children.
            boolean isMaster = boneNames.matches(".*\\d.*");
            Bone boneMaster = this.generator.gameView.skeleton.skeleton.b(boneNames);
            Array<Bone> bones = boneMaster.getChildren();
            // Step is 1/remainingDistanceTravel truncated to int; a value above 1 gives step 0 and
            // the loop never ends. Example: 0.5 steps by 2.
            for (int i2 = 0; i2 < bones.size; i2 = (int) (i2 + 1.0f / this.generator.remainingDistanceTravel)) {
                this.generator.temp = new Point();
                this.generator.temp.x = bones.get(i2).getWorldX();
                this.generator.temp.y = bones.get(i2).getWorldY();
                this.generator.hitboxes.b(this.generator.temp);
            }
            if (isMaster) {
                this.generator.temp = new Point();
                this.generator.temp.x = boneMaster.getWorldX();
                this.generator.temp.y = boneMaster.getWorldY();
                this.generator.hitboxes.b(this.generator.temp);
            }
        }
    }

    @Override
    public void animationStateComplete(int animationIndex) {
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void delayedUpdate() {
    }
}
