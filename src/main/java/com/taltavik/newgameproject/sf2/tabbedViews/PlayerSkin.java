/*
 * A player skin shown in a wrapping carousel, with its own skeleton, a price and an unlock flag
 * kept in Storage under the skin name; it logs impression, purchase and currency-sink events.
 * animate steers position and scale toward targets derived from offset, the slot relative to the
 * anchor bone, 280 units per step. updateVisuals pushes them into the skeleton and tracks
 * impressions, while setOffset and wrapOffset keep offset looping around ViewAbilities.skins.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PlayerSkin implements AnimationEventListener {
    public static final int skinEnterAnimation = PlatformService.hashStringKey("skinEnter");
    public static final int skinIdleAnimation = PlatformService.hashStringKey("skinIdle");

    /**
     * Unique skin id.
     */
    public final String skinId;
    /**
     * Skin name.
     */
    public String skinName;

    /**
     * Flag indicating whether the skin is unlocked.
     */
    public boolean unlocked;

    /**
     * Cost of unlocking this skin.
     */
    public int price;

    /**
     * Name of the skeleton
     */
    public String skeletonName;

    public Bone anchorBone;
    public float scale = 1;
    public float targetScale = 1;
    public float x;
    public float y;
    public float targetX = 0;
    public float targetY = 0;
    public SpineSkeleton skeleton;
    public boolean impressionTracked;
    public int offset;
    public final GameView gameView;


    /**
     * The unlock flag is read back under skinName + "_unlocked", not under skinId. A zero price or
     * Game.unlockAll unlocks at once, and with unlockAll a paid skin also logs sink and purchase
     * events here.
     */
    public PlayerSkin(GameView gameView,String skinId, String skinName, int price, String skeleton, Bone anchorBone) {
        this.skinId = skinId;
        this.skinName = skinName;
        this.price = price;
        this.skeletonName = skeleton;
        this.anchorBone = anchorBone;

        this.skeleton = new SpineSkeleton(this, new SkeletonResources(skeleton, .5f));
        this.skeleton.setAnimation(skinIdleAnimation, -1);

        this.unlocked = Boolean.parseBoolean(Storage.getString(skinName + "_unlocked", "false"));

        if (price == 0 || Game.unlockAll) {
            unlock();
        }

        this.x = targetX = this.anchorBone.getWorldX();
        this.y = targetY = this.anchorBone.getWorldY();
        this.gameView = gameView;
    }

    private void trackImpression(String id) {
        try {
            DictionaryKeyValue payload = new DictionaryKeyValue();
            payload.put("skinName", id);

            AnalyticsManager.logCustomEvent("skinImpression", payload,false);
            DebugScreenDisplay.addDebugText("skinImpression" + "|" + id, 8000);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Whether this skin is still locked and the wallet holds enough currency to buy it.
     */
    public boolean isAffordable() {
        boolean affordable = true;

        int currentMoney = PlayerWallet.getBalance(1);

        if (unlocked) {
            return false;
        }
        // For example, a balance of 300 from getBalance(1) against a price of 500 gives false.
        if (currentMoney < this.getPrice()) {
            affordable = false;
        }
        return affordable;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loops) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Any completion, such as the enter animation started with a count of 1, goes back to the
        // idle animation with -1.
        this.skeleton.setAnimation(skinIdleAnimation, -1);
    }


    public int getPrice() {
        return price;
    }

    public String getSkinId() {
        return skinId;
    }

    public String getSkinName() {
        return skinName;
    }

    public boolean isSelected() {
        return PlayerProfile.getSelectedSkin().equals(getSkinId());
    }

    public boolean isUnlocked() {
        return unlocked;
    }


    public final void trackPurchase() {
        try {
            DictionaryKeyValue payload = new DictionaryKeyValue();
            payload.put("skinName", skinName);
            payload.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logCustomEvent("skinPurchased", payload,false);
            DebugScreenDisplay.addDebugText("skinPurchased" + "|" + skinName, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playEnterAnimation() {
        this.skeleton.setAnimation(skinEnterAnimation, 1);
    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
    }

    public void resetImpression() {
        impressionTracked = false;
    }

    public final void wrapOffset() {
        // With five skins, offset 3 jumps to -2 and x becomes anchor x - 560, and offset -3 jumps
        // to 2; x is moved at once rather than left to animate's interpolation.
        if (offset == ViewAbilities.skins.size() - 2) {
            offset = -2;
            x = anchorBone.getWorldX() + offset * 280;
        } else if (offset == -(ViewAbilities.skins.size() - 2)) {
            offset = 2;
            x = anchorBone.getWorldX() + offset * 280;
        }
    }



    public void setOffset(int offset) {
        this.offset = offset;
        wrapIndex(offset);
    }

    public final void wrapIndex(int offset) {
        //this is to keep loop the tabs.
        if (offset == ViewAbilities.skins.size() - 1) {
            this.offset = -1;
        } else if (offset == -(ViewAbilities.skins.size() - 1)) {
            this.offset = 1;
        }
    }

    /**
     * Only a paid skin logs the currency sink, tagged with the unlocked level id, and the purchase
     * event; the saved flag is what the constructor reads back.
     */
    public void unlock() {
        //track currency sink
        if (this.price > 0) {
            ScoreManager.trackCurrencySinkAsync("PlayerProfile", skinName, this.price, "" + LevelInfo.getUnlockedLevelId(), true);
        }
        if (this.price > 0) {
            trackPurchase();
        }

        this.unlocked = true;

        Storage.putString(skinName + "_unlocked", "true");
    }

    public void updateVisuals() {
        this.skeleton.skeleton.setPosition(x, y);
        this.skeleton.skeleton.getRootBone().setScale(scale);
        this.skeleton.update();

        // Impressions are handled only while gameView.scale is 0: slots -1, 0 and 1 log once per
        // stay, and any other slot clears the flag so the skin logs again on return.
        if (gameView.scale == 0) {
            if (offset == 0) {
                if (!impressionTracked) {
                    impressionTracked = true;
                    trackImpression(getSkinName());
                }
            } else if (offset == -1 || offset == 1) {
                if (!impressionTracked) {
                    impressionTracked = true;
                    trackImpression(getSkinName());
                }
            } else {
                impressionTracked = false;
            }
        }


    }

    /**
     * Side slots aim at 0.65 and the centre at 1.35 times the anchor's x scale; targets sit offset
     * * 280 along x and are shifted in y by 60 times the clamped absolute offset.
     */
    public void animate() {
        if (offset != 0) {
            targetScale = anchorBone.getScaleX() * 0.65f;
        } else {
            targetScale = anchorBone.getScaleX() * 1.35f;
        }

        targetX = anchorBone.getWorldX() + offset * 280;
        targetY = anchorBone.getWorldY() + Utility.clamp(0, 1, Math.abs(offset)) * 60;

        // The blend factor is 1 while gameView.scale is non-zero and 0.1 when it is zero;
        // wrapOffset runs last, so a wrapped x replaces this step.
        x = Utility.interpolate(x, targetX, gameView.scale != 0 ? 1 : 0.1f);
        y = Utility.interpolate(y, targetY, gameView.scale != 0 ? 1 : 0.1f);
        this.scale = Utility.interpolate(this.scale, targetScale, gameView.scale == 0 ? 0.1f : 1);
        wrapOffset();
    }


}
