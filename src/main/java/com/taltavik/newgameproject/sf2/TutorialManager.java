/*
 * Keeps a single, lazily created tutorial pointer: a Spine finger skeleton that follows either a
 * Point or a Bone and plays a chosen animation, falling back to the blank animation when its
 * target is cleared. The constructor loads the challenge, purchase and chest completion flags from
 * Storage as strings, and the mark methods write them back. Callers set a target with setPoint,
 * setBone or showPointer, then call update and paint each frame.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class TutorialManager implements AnimationEventListener {
    public static TutorialManager instance;
    public static SpineSkeleton skeleton;
    public static Point point;
    public static Bone bone ;
    public boolean isChestTutorialShown() {
        return chestTutorialShown;
    }
    public boolean challengeTutShown = false;
    public boolean purchaseTutShown = false;
    public boolean chestTutorialShown = false;
    public static final int BLANK = PlatformService.hashStringKey("blank"),
            TUTORIAL_UP = PlatformService.hashStringKey("tutorial_up"),
            TUTORIAL_DOWN = PlatformService.hashStringKey("tutorial_down"),
            TUTORIAL_DOWN_2 = PlatformService.hashStringKey("tutorial_down_2"),
            TUTORIAL_IDLE = PlatformService.hashStringKey("tutorial_idle");
    /**
     * Finger animations of the level select's two tutorial steps: pointing down at the unlocked
     * level and up at the first ability slot.
     */
    public static final int levelStep = TUTORIAL_DOWN, abilityStep = TUTORIAL_UP;

    public TutorialManager() {
        BitmapCacher.loadTutorialAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.tutorialFingerSkeleton);
        skeleton.setAnimationLooped(BLANK, true);
        // A missing key defaults to "false", and any stored value other than "true" (case ignored)
        // also parses as false.
        challengeTutShown = Boolean.parseBoolean(Storage.getString("challengeTutShown", "false"));
        purchaseTutShown = Boolean.parseBoolean(Storage.getString("purchaseTutShown", "false"));
        chestTutorialShown = Boolean.parseBoolean(Storage.getString("isChestTutorialShown", "false"));

    }

    /**
     * Clears only the instance: point and bone are static and survive, while the next getInstance
     * builds a new skeleton and reloads the flags from Storage.
     */
    public static void reset() {
        instance = null;
    }
    public static TutorialManager getInstance() {

        if (instance == null)
            instance = new TutorialManager();
        return instance;
    }

    public static boolean isNull() {
        return instance == null;
    }

    /**
     * A target exists while either the static point or the static bone is set.
     */
    public boolean hasTarget() {
        return point!=null || bone!=null;
    }

    public boolean isRunning() { return hasTarget(); }

    public boolean isCompleted() { return isPurchaseTutShown(); }

    /**
     * Creates the instance if none exists, which also loads the tutorial assets.
     */
    public static boolean isSkipped() { return getInstance().isPurchaseTutShown(); }

    public void showPointer(Bone bone, int anim) { setBone(bone, anim); }

    public void nextStep() { markPurchaseShown(); }

    public boolean isChallengeTutShown() {
        return challengeTutShown;
    }

    public boolean isPurchaseTutShown() {
        return purchaseTutShown;
    }
    public void markChallengeShown() {
        challengeTutShown=true;
        Storage.putString("challengeTutShown", "true");
        // Clearing both targets switches the finger to the blank animation, which hides it.
        setPoint(null, BLANK);
        setBone(null, BLANK);
    }
    public void markChestShown() {
        chestTutorialShown=true;
        Storage.putString("isChestTutorialShown", "true");
        setPoint(null, BLANK);
        setBone(null, BLANK);
    }


    public void markPurchaseShown() {
        purchaseTutShown=true;
        Storage.putString("purchaseTutShown", "true");
        setPoint(null, BLANK);
        setBone(null, BLANK);

        // The separate TutorialShown key lets the TutorialComplete event fire only while that key
        // is still "false". An analytics failure is printed and does not stop the key from being
        // stored.
        String tutorialWatched=Storage.getString("TutorialShown", "false");
        if(tutorialWatched.equals("false")) {
            try {
                AnalyticsManager.logEvent("TutorialComplete",new DictionaryKeyValue<>(),false);
            }catch (Exception e){e.printStackTrace();}
            Storage.putString("TutorialShown", "true");
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        skeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
    }

    public void setBone(Bone bone, int anim) {
        // Assigns the static field, so the target is shared with any later instance.
        this.bone = bone;
        if (bone != null)
            skeleton.setAnimation(anim, -1);
        else skeleton.setAnimation(BLANK, -1);
    }

    public void setPoint(Point point, int anim) {
        this.point=point;
        if (point != null)
            skeleton.setAnimation(anim, -1);
        else skeleton.setAnimation(BLANK, -1);
    }
    /**
     * The point is applied after the bone, so when both are set the point decides the position.
     */
    public void update() {
        if(bone != null)
        skeleton.skeleton.setPosition(bone.getWorldX(),bone.getWorldY());
        if(point!=null)
            skeleton.skeleton.setPosition(point.x,point.y);
        skeleton.update();
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {


    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }
}
