/*
 * Spawns debris from named bones of a Spine skeleton. registerBones resolves a comma-separated
 * name list once and stores the bones under that same string. spawnDebris later walks those bones,
 * fills one shared BulletData per bone and passes it to Debris.generate.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class DebrisManager {
	public DictionaryKeyValue boneMap = new DictionaryKeyValue();
	public BulletData bulletData;

	public DebrisManager() {
		Debris.initDebrisPool();
		this.bulletData = new BulletData();
	}

	public void registerBones(String str, Animation animation) {
		String[] splitByDelimiter = Utility.splitByDelimiter(str, ",");
		// usesNameList always returns true, so each comma-separated entry maps to exactly one bone
		// slot.
		Bone[] boneArr = new Bone[usesNameList() ? splitByDelimiter.length : splitByDelimiter.length / 2];
		for (int i = 0; i < boneArr.length; i++) {
			boneArr[i] = animation.spineSkeleton.skeleton.findBone(splitByDelimiter[i]);
		}
		this.boneMap.put(str, boneArr);
	}

	public void spawnDebris(String str, Animation animation) {
		for (Bone bone : (Bone[]) this.boneMap.get(str)) {
			this.bulletData.setValues(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getScaleX(), bone.getScaleY(), bone.getWorldRotationX());
			// Every "skeleton" in the skeleton path becomes "debris/", followed by the attachment
			// name of the slot named like the bone. For example, "boss/skeleton" with attachment
			// "wing" gives "boss/debris/wing".
			Debris.generate(animation.spineSkeleton.skeletonPath.replace("skeleton", "debris/") + animation.spineSkeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName(), this.bulletData);
		}
	}

	public float randomOffset() {
		return PlatformService.randomIntBetween(-3, 3);
	}

	public final boolean usesNameList() {
		return true;
	}
}
