/*
 * Presents a node of a libGDX 3D model as a Spine Bone, so code that reads a Bone gets values
 * taken from the node. World x and y come from transforming the node by its owner's position,
 * scale and rotation, which are read again on each call. Rotations come from the node's global
 * transform, while the Bone's own setup pose, local position and data are not used.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility3D;

public class Bone3D extends Bone {
    public Entity owner;
    /**
     * Scratch vectors are reused on every call, so each getWorldX or getWorldY call overwrites the
     * previous result.
     */
    public Vector3 resultPosition;
    public Node node;
    public Vector3 scale;
    public Vector3 rotation;
    public Quaternion quaternion;

    public Bone3D(Entity owner, Node node) {
        // Spine's Bone needs bone data and a skeleton; the node's id names the bone data and an
        // empty skeleton holds it, since every transform is read from the node instead.
        super(new BoneData(0, node.id, null), new Skeleton(new SkeletonData()), null);
        this.node = node;
        resultPosition = new Vector3();
        scale = new Vector3();
        rotation = new Vector3();
        this.owner = owner;
        quaternion = new Quaternion();
    }

    @Override
    public void setToSetupPose() {
    }

    @Override
    public float getRotation() {
        // Extracts the rotation of the node's global transform into the reused quaternion and
        // returns its angle about the z axis, in degrees.
        return node.globalTransform.getRotation(quaternion).getAngleAround(0,0,1);
    }

    @Override
    public float getWorldRotationX() {
        return node.globalTransform.getRotation(quaternion).getAngleAround(1,0,0);
    }

    @Override
    public float getWorldX() {
        // Owner scale and rotation are copied each call, so the result follows the owner's current
        // transform; getWorldX and getWorldY each repeat the whole transform.
        scale.x = owner.getScaleX();
        scale.y = owner.getScaleY();
        scale.z = owner.getScaleZ();
        rotation.y = owner.rotationY;
        rotation.x = owner.rotationX;
        rotation.z = owner.rotation;
        Utility3D.transformNode(node, owner.position, scale, rotation, resultPosition);
        return resultPosition.x;
    }

    @Override
    public float getWorldY() {
        scale.x = owner.getScaleX();
        scale.y = owner.getScaleY();
        scale.z = owner.getScaleZ();
        rotation.y = owner.rotationY;
        rotation.x = owner.rotationX;
        rotation.z = owner.rotation;
        Utility3D.transformNode(node, owner.position, scale, rotation, resultPosition);
        return resultPosition.y;
    }

    @Override
    public float getX() {
        // The local position is fixed at zero; placement comes only from the node transform.
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public void setScale(float value) {
        // Writes a uniform scale onto the node's own scale vector on all three axes, not into the
        // Bone's scale fields.
        Vector3 scale = node.scale;
        scale.z = scale.y = scale.x = value;
    }
}
