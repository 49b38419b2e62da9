/*
 * Builds one wave of a JSON level as a set of wave elements, each an enemy group that follows a
 * path, and can place them on bones of a Spine formation skeleton. The constructor either makes
 * one element per entry of simultaneousPathsToSpawn, all sharing one formation, or makes a single
 * element from the wave root. loadFormationBones creates the skeleton and collects the bones that
 * the formation animation moves, and those bones are given to the elements as spawn points. While
 * running, updateSkeleton starts each element once its timer fires, moves the shared elapsedTime
 * by each element's speed, and places the skeleton there. The wave reports back to its
 * JSONLevelMap when its last element is removed.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.PathConstraint;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class JSONLevelWave implements AnimationEventListener {

    public final ArrayList waveElements;
    public final SkeletonResources skeletonResources;
    public final JSONLevelMap levelMap;
    public SpineSkeleton skeleton;
    /**
     * Vertical position of the formation skeleton, shared by all elements and advanced in
     * updateSkeleton.
     */
    public float elapsedTime;
    public boolean delayed;

    /**
     * Caches findBone results by name so each bone is searched for only once.
     */
    public DictionaryKeyValue boneCache;

    public JSONLevelWave(JSONLevelMap map, JsonValue root) {

        levelMap = map;
        boneCache = new DictionaryKeyValue();
        waveElements = new ArrayList<>();


        BitmapCacher.loadFormationSkeleton();
        skeletonResources = BitmapCacher.formationSkeleton;

        String formationEntryName;
        String formationName;
        if (root.has("simultaneousPathsToSpawn")) {
            JsonValue simultaneousPaths = root.get("simultaneousPathsToSpawn");
            formationName = root.has("formation") ? root.getString("formation") : null;
            // formationWithEntry overrides formation, and its entry animation is the prefix before
            // the first underscore; "intro_loop" gives entry "intro".
            formationName = root.has("formationWithEntry") ? root.getString("formationWithEntry") : formationName;
            formationEntryName = root.has("formationWithEntry") ? formationName.substring(0, formationName.indexOf("_")) : null;
            ArrayList formationBones = null;
            if (formationName != null) {
                formationBones = loadFormationBones(formationName, formationEntryName);
            }
            for (int pathToSpawnIndex = 0; pathToSpawnIndex < simultaneousPaths.size; pathToSpawnIndex++) {
                JsonValue pathToSpawn = simultaneousPaths.get(pathToSpawnIndex);
                final JSONLevelWaveElements waveElements = new JSONLevelWaveElements(this,pathToSpawn);
                this.waveElements.add(waveElements);
                waveElements.formation = formationName;
                waveElements.formationEntryName = formationEntryName;

                // Only when formationBones is non-null has loadFormationBones run, so skeleton is
                // set for the slot lookup below.
                if (formationBones != null) { ////section for formation
                    ArrayList availableBones = new ArrayList<>();

                    // An element without enemy groups takes an equal, consecutive slice of the
                    // bones. With 10 bones and 3 paths each slice is 3 (integer division), giving
                    // [0,3), [3,6) and [6,9), so bone 9 is never used.
                    if (((JSONLevelWaveElements) this.waveElements.get(pathToSpawnIndex)).enemyGroups.size() == 0) {
                        // each path takes an equal slice of the formation bones
                        int start = (formationBones.count() / simultaneousPaths.size) * pathToSpawnIndex;
                        int end = Math.min(formationBones.size(), (formationBones.count() / simultaneousPaths.size) * (pathToSpawnIndex + 1));

                        for (int i = start; i < end; i++) {
                            if (i < formationBones.size()) {
                                availableBones.add(formationBones.get(i));
                            }

                        }

                    } else {
                        // An element with groups takes the formation bones whose slot attachment
                        // name matches one of its group keys.
                        Array slots = skeleton.skeleton.getSlots();
                        for (int i = 0; i < slots.size; i++) {
                            if (((Slot) slots.get(i)).getAttachment() != null) {
                                String slotName = ((Slot) slots.get(i)).getAttachment().getName();
                                BoneData boneData = ((Slot) slots.get(i)).getBone().getData();
                                if (waveElements.enemyGroups.hasKey(slotName) && formationBones.contains(boneData)) {
                                    availableBones.add(boneData);
                                }
                            }
                        }
                    }///section for formation
                    waveElements.setAvailableBones(availableBones);
                } else {
                    // Without a formation, all of the element's enemies count as remaining from
                    // the start.
                    waveElements.remainingEnemies = waveElements.totalEnemies;
                }
            }


        } else {
            JSONLevelWaveElements waveElements = new JSONLevelWaveElements(this,root);
            this.waveElements.add(waveElements);
            setupFormation(waveElements);
        }
    }

    /**
     * Replaces skeleton each time it is called. With no entry name the formation loops; otherwise
     * it plays once and animationStateCompleteOfSkeleton switches to the entry animation.
     */
    public final ArrayList loadFormationBones(String formationName, String formationEntryName) {
        skeleton = new SpineSkeleton(this, skeletonResources);
        skeleton.setAnimationByNameLooped(formationName, formationEntryName == null);

        skeleton.update();
        skeleton.update();
        Animation animation = ((AnimationState.TrackEntry) skeleton.animationState.getTracks().get(0)).getAnimation();
        Array currentOrder = animation.getTimelines();
        ArrayList requiredBones = new ArrayList();

        for (int i = 0; i < currentOrder.size; i++) {
            Animation.Timeline timeline = (Animation.Timeline) currentOrder.get(i);
            if (timeline != null) {

                // Rotate timelines fall into this branch but add no bones; only translate
                // timelines on bones whose name contains "ship" count.
                if (timeline instanceof Animation.RotateTimeline || timeline instanceof Animation.TranslateTimeline) {
                    timeline = (Animation.Timeline) currentOrder.get(i);
                    if (timeline instanceof Animation.TranslateTimeline) {
                        BoneData boneData = (BoneData) skeleton.stateData.getSkeletonData().getBones().get(((Animation.TranslateTimeline) timeline).getBoneIndex());
                        if (boneData.getName().contains("ship") && !requiredBones.contains(skeleton.stateData.getSkeletonData().getBones().get(((Animation.TranslateTimeline) timeline).getBoneIndex()))) {
                            requiredBones.add(skeleton.stateData.getSkeletonData().getBones().get(((Animation.TranslateTimeline) timeline).getBoneIndex()));
                        }
                    }


                } else {
                    // A path position timeline brings in every bone attached to its path
                    // constraint.
                    if (timeline instanceof Animation.PathConstraintPositionTimeline) {
                        timeline = (Animation.Timeline) currentOrder.get(i);
                        int index = ((Animation.PathConstraintPositionTimeline) timeline).getPathConstraintIndex();
                        Array bones = ((PathConstraint) skeleton.skeleton.getPathConstraints().get(index)).getBones();
                        for (int j = 0; j < bones.size; j++) {
                            BoneData boneData = ((Bone) bones.get(j)).getData();
                            if (!requiredBones.contains(boneData)) {
                                requiredBones.add(boneData);
                            }
                        }
                    }
                }

            }


        }

        // The result follows the skeleton's bone order, not the timeline order, and each bone
        // appears at most once because requiredBones is checked for duplicates as it grows.
        Array bones = skeleton.skeleton.getBones();
        ArrayList formationBones = new ArrayList();
        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);
            if (!requiredBones.contains(bone.getData())) continue;
            formationBones.add(bone.getData());
        }
        return formationBones;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Only the first element's formation is matched against the track hash, which works
        // because every element of a wave shares the same formation.
        if (trackIndex == PlatformService.hashStringKey(((JSONLevelWaveElements) waveElements.get(0)).formation)) {
            skeleton.setAnimationByNameLooped(((JSONLevelWaveElements) waveElements.get(0)).formationEntryName, true);

        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    public Bone findBone(String boneName) {
        if (boneCache.hasKey(boneName))
            return (Bone) boneCache.get(boneName);
        Bone r = skeleton.skeleton.findBone(boneName);
        boneCache.put(boneName, r);
        return r;
    }

    public void updateElements() {

        for (int i = 0; i < waveElements.size(); i++) {
            ((JSONLevelWaveElements) waveElements.get(i)).prepareEnemies();
        }


    }

    public void activateElements() {
        for (int i = 0; i < waveElements.size(); i++) {
            ((JSONLevelWaveElements) waveElements.get(i)).startWave();
            ((JSONLevelWaveElements) waveElements.get(i)).waveTimer.startSafely();
        }
    }

    public void deallocate() {
        if(skeleton != null)
            skeleton.dispose();
        skeleton = null;
    }

    /**
     * Removing the last element hands control back to the map, which either moves to the next wave
     * or finishes the level.
     */
    public void removeElement(JSONLevelWaveElements element) {
        waveElements.remove(element);
        if(waveElements.size() == 0)
            levelMap.moveToNextWave();
    }

    public final void setupFormation(JSONLevelWaveElements waveElement) {
        if (waveElement.formation != null) {
            ArrayList formationBones = loadFormationBones(waveElement.formation, waveElement.formationEntryName);
            waveElement.setAvailableBones(formationBones);
        } else {
            waveElement.remainingEnemies = waveElement.totalEnemies;
        }
    }

    /**
     * When an element's timer fires, elapsedTime restarts at the camera top minus that element's
     * formationOffset and the timer stops. For example, top 1000 and offset 200 give 800.
     */
    public void updateSkeleton() {
        for (int j = 0; j < waveElements.size(); j++) {
            if (((JSONLevelWaveElements) waveElements.get(j)).waveTimer.tick()) {
                elapsedTime = CameraController.getTop()-((JSONLevelWaveElements) waveElements.get(j)).formationOffset;
                ((JSONLevelWaveElements) waveElements.get(j)).waveTimer.stop();

            }
        }
        // Each element with a stopped timer adds its speedY to the shared elapsedTime, so two
        // running elements with speed 3 move it by 6 per call.
        for (int i = 0; i < waveElements.size(); i++) {
            if (((JSONLevelWaveElements) waveElements.get(i)).waveTimer.isRunning()) continue;
            elapsedTime += ((JSONLevelWaveElements) waveElements.get(i)).speedY;
            ((JSONLevelWaveElements) waveElements.get(i)).update();
        }

        // A wave without a formation has no skeleton, so only its elements are updated.
        if (skeleton != null) {
            skeleton.skeleton.setPosition(CameraController.getCenterX(), elapsedTime);
            skeleton.update();
        }
    }


}
