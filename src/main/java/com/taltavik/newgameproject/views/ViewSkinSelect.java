/*
 * Runs the screen where the player picks a plane and a booster, and buys locked ones with coins,
 * through the shop, or by watching a rewarded ad. A main Spine skeleton supplies bone positions
 * for thirteen plane panels and ten booster panels. Each panel is its own skeleton with a
 * collision helper, and a larger preview skin shows the chosen plane. Touch handlers start a
 * horizontal drag, onFinish scrolls the active row and re-places the panels each frame, and the
 * release handler either buys from an open panel or selects the tapped item. Ownership and
 * equipped status live in static GameData flags; refreshStates turns them into panel looks and
 * GameData.save persists them.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Implements three callback interfaces: Spine animation events, ad events (a completed rewarded
 * video grants an item) and pending shop items (a finished shop flow completes a parked purchase).
 * Arrays here are 0-based, with slots 0..12 for planes and 0..9 for boosters. The GameData flags
 * and most helper methods take 1-based item numbers, so slot i is always item i+1.
 */
public class ViewSkinSelect extends GameView implements AnimationEventListener, AdEventListener, PendingItemListener {
    /**
     * Label of the booster most recently equipped or bought, such as "Magnet x2". It is written by
     * purchaseBooster, unlockBooster, applyPlaneUnlock and setBoosterType. It is read by the
     * reward alert and by setBoosterType, which derives the main skeleton's booster attachment
     * from it.
     */
    public String boosterName = "";
    /**
     * Hashed key of the looping animation on the main skeleton, computed once with
     * PlatformService.hashStringKey, the same hashing used for the other animation names in this
     * class.
     */
    public static final int IDLE_ANIMATION = PlatformService.hashStringKey("idle");
    /**
     * touchDownPoint is where the current touch began and touchPoint is where it last moved;
     * isDragging compares the two. Both are replaced with new Point objects rather than changed in
     * place.
     */
    public Point touchDownPoint = new Point(0, 0);
    public Point touchPoint = new Point(0,0);
    public String playerName;
    /**
     * True while a drag acts on the plane row and false for the booster row. onKeyUp sets it from
     * the touched attachment, and scrollSelection reads it to choose which select bone to shift.
     */
    public boolean planeMode;
    public SpineSkeleton mainSkeleton;
    /**
     * planeSkeletons and planeCollisions are parallel 13-entry arrays, and boosterSkeletons and
     * boosterCollisions are parallel 10-entry arrays. Slot i in each holds item i+1.
     */
    public SpineSkeleton[] planeSkeletons;
    public SpineSkeleton[] skinSkeletons;
    public SpineSkeleton[] boosterSkeletons;
    public CollisionSpine[] planeCollisions;
    public CollisionSpine[] boosterCollisions;
    public CollisionSpine mainCollision;
    /**
     * Attachment name found on the main skeleton at touch-down. onPointerMove selects from this
     * stored name, not from the release position.
     */
    public String hoveredName;
    public Bone[] boosterBones;
    public Bone boosterBone;
    /**
     * planeBones and boosterBones are the main skeleton's bones named plane01..plane13 and
     * booster01..booster10. scrollSelection reads the first and last bone of a row to stop
     * scrolling at the row's ends.
     */
    public Bone[] planeBones;
    public Bone playerBone;
    public final GameFont titleFont;
    public GameFont planeFont;
    /**
     * 0-based slot of the plane shown in the preview, set from a plane number minus one. It
     * indexes skinSkeletons in paintUI, onFinish and animationStateCompleteOfSkeleton, so it must
     * stay within 0..12.
     */
    public int selectedPlaneIndex = 0;
    /**
     * Total absolute drag movement since the drag began. onKeyUp resets it when it claims a drag,
     * and updateDrag adds to it.
     */
    public int dragDistance;
    /**
     * 0-based booster slot whose purchase panel selectBooster opened last.
     */
    public int selectedBoosterIndex;
    /**
     * x of the previous drag event. updateDrag takes the difference from this value as the raw
     * movement of each step.
     */
    public int lastDragX;
    /**
     * Parent bones of the plane and booster rows. scrollSelection moves one of them along x to
     * scroll a whole row, and onFinish then places each panel at its own plane or booster bone.
     */
    public Bone planeSelectBone;
    public Bone boosterSelectBone;
    /**
     * Smoothed horizontal movement per drag event; positive values mean x is increasing.
     */
    public float dragVelocity = 0;
    /**
     * Pointer id that owns the current drag, or -999 when no pointer does. Only a pointer that
     * touches a plane or booster while this is -999 can claim it, so a second finger cannot
     * restart a running drag.
     */
    public int dragTouchId = -999;
    /**
     * Per-slot status that refreshStates computes from the GameData flags. Both arrays are rebuilt
     * as new arrays on every call.
     */
    public States[] planeStates;
    public States[] boosterStates;

    /**
     * Builds everything in dependency order. The main skeleton comes first because the panel, bone
     * and skin setup all read its bones. GameData.load runs before refreshStates and the unlock
     * check, because both read its flags. The panel arrays must exist before refreshStates sets
     * their attachments. titleFont is final, so it has to be assigned in this constructor.
     */
    public ViewSkinSelect() {
        super("ViewSkinSelect");
        this.viewId = 12121;
        BitmapCacher.loadSkinSelect();
        mainSkeleton = new SpineSkeleton(this, BitmapCacher.shipSelectSkeleton);
        // GameManager.designWidth serves as the horizontal extent and screenHeight as the vertical
        // one, here and in paintUI and scrollSelection. Halving both centres the skeleton.
        mainSkeleton.skeleton.setPosition(GameManager.designWidth * 0.5f, GameManager.screenHeight * 0.5f);
        mainSkeleton.setAnimationLooped(IDLE_ANIMATION, true);
        // warm up
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        // Hit-tests the main skeleton's attachments. onKeyUp queries it for names such as plane
        // and booster boxes, play_box and back_box, and onFinish refreshes it each frame.
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        GameData.load();
        initPlaneSkeletons();
        initBoosterSkeletons();
        initBones();
        initSkinSkeletons();
        SoundManager.loadPowerUpSounds();
        refreshStates();
        // Background image that paintUI draws centred before anything else.
        BitmapCacher.levelClearScreen = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        initHud();
        // Starting value, so onPointerMove has a name to act on before any touch. It parses as
        // plane 1 in selectPlane, because "plane01_box".substring(5, 7) is "01".
        hoveredName = "plane01_box";
        // The plane code is "P" plus a number, and substring(1) takes the number. "P3" yields 3,
        // so plane 3 is checked. When that plane is not unlocked, the profile falls back to
        // "P1". A code whose tail is not numeric throws here.
        boolean boosteravilable = isPlaneUnlocked(Integer.parseInt(PlayerProfile.getCurrentPlane().substring(1)));
        if (!boosteravilable) {
            PlayerProfile.setCurrentPlane("P1");
        }
        // playerName is the label that paintUI draws at the playerPlaneName bone.
        playerName = getPlaneName(Integer.parseInt(PlayerProfile.getCurrentPlane().substring(1)));
        // Turns the plane code into a 0-based slot. "P5" gives 5 - 1 = 4, so skinSkeletons[4]
        // becomes the preview.
        selectedPlaneIndex = (Integer.parseInt(PlayerProfile.getCurrentPlane().substring(1))) - 1;

        planeFont = Game.textFont;
        titleFont = Game.titleFont;
    }

    @Override
    public void onAdShown() {

    }

    /**
     * Creates the 13 preview skins, loading plane number n from folder P1 through P13. Each skin
     * is placed on the main skeleton's playerPlane bone and starts a one-shot skinSelectEnter
     * animation. When that animation completes, animationStateCompleteOfSkeleton switches the
     * selected skin to skinSelectLoop.
     */
    public final void initSkinSkeletons() {
        skinSkeletons = new SpineSkeleton[13];
        for (int i = 0; i < skinSkeletons.length; i++) {
            skinSkeletons[i] = new SpineSkeleton(this, new SkeletonResources("Images/GUI/Player/Skin/P" + (i + 1) + "/", 0.6f));
            // This starting position is overwritten every frame by paintUI, which moves the
            // selected skin back onto the playerPlane bone.
            skinSkeletons[i].skeleton.setPosition(mainSkeleton.skeleton.findBone("playerPlane").getWorldX(), mainSkeleton.skeleton.findBone("playerPlane").getWorldY());
            skinSkeletons[i].setAnimationLooped(PlatformService.hashStringKey("skinSelectEnter"), false);
            // warm up
            skinSkeletons[i].update();
            skinSkeletons[i].update();
            skinSkeletons[i].update();
        }
    }

    public final void initHud() {

    }

    /**
     * Caches bone references from the main skeleton. The plane and booster bones are looked up
     * through buildAnimationName's two-digit names, so plane 1 maps to "plane01" and booster 10 to
     * "booster10".
     */
    private void initBones() {
        planeSelectBone = mainSkeleton.skeleton.findBone("planeSelect");
        boosterSelectBone = mainSkeleton.skeleton.findBone("boosterSelect");
        playerBone = mainSkeleton.skeleton.findBone("player");
        boosterBone = mainSkeleton.skeleton.findBone("booster");
        planeBones = new Bone[13];
        boosterBones = new Bone[10];
        for (int i = 0; i < planeBones.length; i++) {
            if (i < 13) {
                planeBones[i] = mainSkeleton.skeleton.findBone(buildAnimationName("plane", i + 1));
            } else {
                Bone b = mainSkeleton.skeleton.findBone(buildAnimationName("plane", i + 1));
                b.setPosition(1000f, 1000f);
            }
        }
        for (int i = 0; i < boosterBones.length; i++) {
            boosterBones[i] = mainSkeleton.skeleton.findBone(buildAnimationName("booster", i + 1));
        }
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch batch, float f) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Draws back to front: the centred background, the main skeleton, each booster panel with its
     * count label, each plane panel, the selected preview skin, and finally the plane name and the
     * coin balance. Every text is centred on a bone by subtracting half its width and half the
     * font's line height from the bone's world position.
     */
    @Override
    public void paintUI(PolygonSpriteBatch batch) {

        // Centres the bitmap. With designWidth 1280 and an image 1000 wide, x = 640 - 500 = 140.
        // The vertical position uses screenHeight the same way.
        Bitmap.drawBitmapScaled(batch,BitmapCacher.levelClearScreen, GameManager.designWidth / 2.0F - BitmapCacher.levelClearScreen.getWidth() / 2.0F, GameManager.screenHeight / 2.0F - BitmapCacher.levelClearScreen.getHeight() / 2.0F,
                1.0F);
        SpineSkeleton.drawAtOrigin(batch, mainSkeleton.skeleton);
        for (int i = 0; i < boosterSkeletons.length; i++) {
            SpineSkeleton.drawAtOrigin(batch, boosterSkeletons[i].skeleton);
            // Try and price labels appear only while a panel's current animation is "out".
            // selectBooster and selectPlane set "out" to open a panel for purchase.
            if (boosterSkeletons[i].getCurrentAnimationName().equals("out")) {
                Bone bo = boosterSkeletons[i].skeleton.findBone("watch_Ads");
                // The Try label is centred on the watch_Ads bone and shifted 10 to the right
                // unless Game.tryLabelCentered is set.
                planeFont.drawString("Try", batch, bo.getWorldX() -planeFont.getStringWidth("Try") / 2.0F + (Game.tryLabelCentered ? 0 : 10), bo.getWorldY() - planeFont.getLineHeight() / 2.0F);
                Bone b = boosterSkeletons[i].skeleton.findBone("coin");
                // Slot i reads GameData.boosterPrices[i]. This is the same entry purchaseBooster
                // charges, since it uses the 1-based index minus one.
                String priceStr = "" + GameData.boosterPrices[i];
                planeFont.drawString(priceStr, batch, b.getWorldX() - planeFont.getStringWidth(priceStr) / 2.0F, b.getWorldY() - planeFont.getLineHeight() / 2.0F);
            }
            Bone b = boosterSkeletons[i].skeleton.findBone("countPanel");
            // Slots 0 to 4 show x1 and slots 5 to 9 show x2, matching the counts that
            // purchaseBooster writes for items 1-5 and 6-10.
            String txt = i < 5 ? "x1" : "x2";
            planeFont.drawString(txt, batch,   b.getWorldX() - planeFont.getStringWidth(txt) / 2.0F, b.getWorldY() - planeFont.getLineHeight() / 2.0F);
        }
        // Plane panels are drawn after the booster panels, so they appear on top where the two
        // overlap.
        for (int i = 0; i < planeSkeletons.length; i++) {
            SpineSkeleton.drawAtOrigin(batch, planeSkeletons[i].skeleton);
            if (planeSkeletons[i].getCurrentAnimationName().equals("out")) {
                Bone bo = planeSkeletons[i].skeleton.findBone("watch_Ads");
                planeFont.drawString("Try", batch, bo.getWorldX() - planeFont.getStringWidth("Try") / 2.0F + (Game.tryLabelCentered ? 0 : 10), bo.getWorldY() - planeFont.getLineHeight() / 2.0F);
                Bone b = planeSkeletons[i].skeleton.findBone("coin");
                // Plane prices are 0-based by slot, like the booster prices above.
                String priceStr = "" + GameData.planePrices[i];
                planeFont.drawString(priceStr, batch, b.getWorldX() - planeFont.getStringWidth(priceStr) / 2.0F, b.getWorldY() - planeFont.getLineHeight() / 2.0F);
            }
        }
        // Re-placed each frame so the preview stays on the playerPlane bone while the main
        // skeleton animates.
        skinSkeletons[selectedPlaneIndex].skeleton.setPosition(mainSkeleton.skeleton.findBone("playerPlane").getWorldX(), mainSkeleton.skeleton.findBone("playerPlane").getWorldY());
        SpineSkeleton.drawAtOrigin(batch, skinSkeletons[selectedPlaneIndex].skeleton);
        Bone bone = mainSkeleton.skeleton.findBone("playerPlaneName");
        titleFont.drawString(playerName, batch, bone.getWorldX() - titleFont.getStringWidth(playerName) / 2.0F, bone.getWorldY() - titleFont.getLineHeight() / 2.0F);
        bone = mainSkeleton.skeleton.findBone("scoreBone");
        // The number shown is the wallet balance read with getBalance(1), the same balance that
        // every purchase check compares against.
        String look = "" + PlayerWallet.getBalance(1);
        titleFont.drawString(look, batch, bone.getWorldX() - titleFont.getStringWidth(look) / 2.0F, bone.getWorldY() - titleFont.getLineHeight() / 2.0F);
    }

    /**
     * Passes the previous velocity and the newest x step to Utility.interpolate with weight 0.5
     * and keeps the result as dragVelocity, then stores x as the base for the next step.
     */
    private void updateDrag(int x, int y) {
        dragVelocity = Utility.interpolate(dragVelocity, (x - lastDragX), 0.5f);
        lastDragX = x;
        // A velocity above 20 returns before dragDistance grows, so fast rightward steps add
        // nothing. Leftward steps of any speed are counted through Math.abs.
        if (dragVelocity > 20) return;
        dragDistance += Math.abs(dragVelocity);
    }

    /**
     * Called every frame from onFinish. It chooses the row given by planeMode, refuses to move
     * past the row's ends, shifts that row's select bone by dragVelocity, then passes dragVelocity
     * with target 0 and weight 0.1 to Utility.interpolate.
     */
    private void scrollSelection() {
        Bone first, last;
        if (planeMode) {
            first = planeBones[0];
            last = planeBones[planeBones.length - 1];
        } else {
            first = boosterBones[0];
            last = boosterBones[boosterBones.length - 1];
        }
        // Edge limits: moving left stops once the last bone's world x is under 80% of designWidth,
        // and moving right stops once the first bone is beyond 15%. With designWidth 1280 the
        // limits are 1024 and 192. These early returns also skip the velocity update at the end,
        // so a row held at an edge keeps its velocity until onPointerMove sets it to zero.
        if (dragVelocity < 0 && last.getWorldX() < GameManager.designWidth * 0.8f)
            return;
        if (dragVelocity > 0 && first.getWorldX() > GameManager.designWidth * 0.15f)
            return;
        if (planeMode) {
            planeSelectBone.setX(planeSelectBone.getX() + dragVelocity);
        } else {
            boosterSelectBone.setX(boosterSelectBone.getX() + dragVelocity);
        }
        dragVelocity = Utility.interpolate(dragVelocity, 0, 0.1f);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onPointerDown(int keyCode, int value) {

    }

    @Override
    public void onPointerUp(int keyCode, int value) {

    }

    @Override
    public void onTap(int keyCode, int value) {

    }

    /**
     * Acts only for the pointer that owns the drag. It moves touchPoint, which isDragging reads,
     * and feeds x to updateDrag; events from other pointers are ignored.
     */
    @Override
    public void onKeyDown(int keyCode, int x, int y) {
        if (dragTouchId == keyCode) {
            touchPoint = new Point(x, y);
            updateDrag(x, y);
        }
    }

    /**
     * Begins a touch at (x, y). A touch on an open panel's coin or watch-ads box returns at once
     * and leaves the touch points and hoveredName unchanged, because onPointerMove carries out
     * those purchases. Any other touch records the start point and hit-tests the main skeleton. It
     * then claims the drag for a plane or booster row, starts the play animation, or goes to view
     * 505.
     */
    @Override
    public void onKeyUp(int pID, int x, int y) {
        for (int i = 0; i < planeCollisions.length; i++) {
            // Only panels currently on "out" are tested, so hidden coin and watch-ads boxes on
            // closed panels never block a touch.
            if (planeSkeletons[i].getCurrentAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("coin_box")) {
                return;
            }
            if (planeSkeletons[i].getCurrentAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("watch_Ads_box")) {
                return;
            }
        }
        for (int i = 0; i < boosterCollisions.length; i++) {
            if (boosterSkeletons[i].getCurrentAnimationName().equals("out") && boosterCollisions[i].getAttachmentNameAt(x, y).equals("coin_box")) {
                return;
            }
            if (boosterSkeletons[i].getCurrentAnimationName().equals("out") && boosterCollisions[i].getAttachmentNameAt(x, y).equals("watch_Ads_box")) {
                return;
            }
        }
        // Both points start equal, so isDragging stays false until onKeyDown moves touchPoint more
        // than 10 away.
        touchDownPoint = new Point(x, y);
        touchPoint = new Point(x, y);
        hoveredName = mainCollision.getAttachmentNameAt(x, y);
        // The tests run in this order, so any name containing "plane" is handled as the plane row
        // before "play_box" is considered. contains is case-sensitive.
        if (hoveredName.contains("plane")) {
            planeMode = true;
            // Only an unowned drag is claimed. Resetting lastDragX keeps the first updateDrag step
            // from measuring against an old position.
            if (dragTouchId == -999) {
                dragTouchId = pID;
                lastDragX = x;
                dragDistance = 0;
            }
        } else if (hoveredName.contains("booster")) {
            planeMode = false;
            if (dragTouchId == -999) {
                dragTouchId = pID;
                lastDragX = x;
                dragDistance = 0;
            }
        } else if (hoveredName.contains("play_box")) {
            // The view does not change here. animationStateCompleteOfSkeleton switches to view 500
            // once this non-looping "play" animation completes.
            mainSkeleton.setAnimationByNameLooped("play", false);
        } else if (hoveredName.contains("back_box")) {
            Game.changeView(505);
        }
    }

    /**
     * Completes a touch at (x, y). It first checks each open panel for a hit on its coin or
     * watch-ads box; a hit buys the item or starts an ad, then returns. Otherwise, a touch that
     * stayed within 10 of its start selects the item named by hoveredName, and the drag state is
     * cleared.
     */
    @Override
    public void onPointerMove(int pID, int x, int y) {
        for (int i = 0; i < planeCollisions.length; i++) {
            if (planeSkeletons[i].getCurrentAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("coin_box")) {
                // The balance is checked here and again inside purchasePlane; with balance 500 and
                // price 300, purchasePlane sets the coin value to 200. On success the bought plane
                // becomes current: the name, preview slot, profile code and equipped flag all
                // point to plane i+1. The panel closes with "in", and GameData.save persists the
                // change.
                if (PlayerWallet.getBalance(1) >= GameData.planePrices[i]) {
                    purchasePlane(i + 1, false);
                    playerName = getPlaneName(i + 1);
                    selectedPlaneIndex = i;
                    PlayerProfile.setCurrentPlane("P" + (i + 1));
                    setPlaneEquipped(i + 1);
                    planeSkeletons[i].setAnimationByNameLooped("in", false);
                    refreshStates();
                    SoundManager.playSoundAsync(222, 1f, false);
                    GameData.save();
                } else {
                    // When coins fall short, the item is parked as "Player<n>" (1-based) for
                    // onPendingItem and the shop opens. The plane is not unlocked here.
                    ShopManagerV2.setPendingItem("Player" + (i + 1), GameData.planePrices[i], this);
                    ShopManagerV2.openShop(0, GameData.planePrices[i]);
                }
                return;
            }
            if (planeSkeletons[i].getCurrentAnimationName().equals("out") && planeCollisions[i].getAttachmentNameAt(x, y).equals("watch_Ads_box")) {
                // The ad tag carries the 0-based slot. Slot 3 sends "BuyPlane_3", which
                // onRewardedVideoCompleted splits back to 3 before unlocking plane 4 for free. The
                // tag is also stored in Game.rewardedAdTag, the field that callback reads.
                Game.showRewardedAd("BuyPlane_"+i, this, "BuyPlane_"+i);
                Game.rewardedAdTag = "BuyPlane_"+i;
                return;
            }
        }
        for (int i = 0; i < boosterCollisions.length; i++) {
            if (boosterSkeletons[i].getCurrentAnimationName().equals("out") && boosterCollisions[i].getAttachmentNameAt(x, y).equals("coin_box")) {
                // Booster purchases follow the plane path but leave the current plane alone.
                // purchaseBooster equips the new booster through setBoosterFlags before
                // refreshStates redraws the panels.
                if (PlayerWallet.getBalance(1) >= GameData.boosterPrices[i]) {
                    purchaseBooster(i + 1, false);
                    refreshStates();
                    boosterSkeletons[i].setAnimationByNameLooped("in", false);
                    SoundManager.playSoundAsync(222, 1f, false);
                    GameData.save();
                } else {
                    // Parked booster names are 1-based, so slot 2 parks "Booster3". onPendingItem
                    // strips the prefix and unlocks booster 3.
                    ShopManagerV2.setPendingItem("Booster" + (i + 1), GameData.boosterPrices[i], this);

                    ShopManagerV2.openShop(0, GameData.boosterPrices[i]);
                }
                return;
            }
            if (boosterSkeletons[i].getCurrentAnimationName().equals("out") && boosterCollisions[i].getAttachmentNameAt(x, y).equals("watch_Ads_box")) {
                // Booster ad tags use the same 0-based form: "BuyBooster_4" for slot 4 becomes
                // booster 5 in onRewardedVideoCompleted.
                Game.showRewardedAd("BuyBooster_"+i, this, "BuyBooster_"+i);
                return;
            }
        }
        // A touch counts as a selection only when isDragging is false. hoveredName still holds the
        // name found at touch-down, so "booster07_box" selects booster 7 through substring(7, 9).
        if (!isDragging()) {
            if (hoveredName.contains("plane")) {
                selectPlane(hoveredName);
            } else if (hoveredName.contains("booster")) {
                selectBooster(Integer.parseInt(hoveredName.substring(7, 9)));
            }
        }
        // Setting the velocity to zero stops scrollSelection from shifting the row on later
        // frames. The drag is released only when the lifting pointer is the one that owns it.
        dragVelocity = 0;
        if (dragTouchId == pID)
            dragTouchId = -999;
    }

    @Override
    public void onBecomeActive() {

    }

    /**
     * Goes to the same view, 505, as the back_box button in onKeyUp.
     */
    @Override
    public void onBack() {
        Game.changeView(505);
    }

    /**
     * Per-frame update. scrollSelection shifts a select bone first, mainSkeleton and its collision
     * are updated next, and only after that are the plane and booster bones read. Each panel is
     * then moved onto its bone, animated, and has its collision refreshed so hit tests follow the
     * moved panel. Of the preview skins, only the selected one is animated.
     */
    @Override
    public void onFinish() {
        scrollSelection();
        mainSkeleton.update();
        mainCollision.update();
        skinSkeletons[selectedPlaneIndex].update();
        for (int i = 0; i < planeSkeletons.length; i++) {
            Bone b = mainSkeleton.skeleton.findBone(buildAnimationName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(b.getWorldX(), b.getWorldY());
            planeSkeletons[i].update();
            planeCollisions[i].update();
        }
        for (int i = 0; i < boosterSkeletons.length; i++) {
            Bone b = mainSkeleton.skeleton.findBone(buildAnimationName("booster", i + 1));
            boosterSkeletons[i].skeleton.setPosition(b.getWorldX(), b.getWorldY());
            boosterSkeletons[i].update();
            boosterCollisions[i].update();
        }
    }

    @Override
    public void onEventFired(int trackIndex, String eventName) {

    }

    @Override
    public void onCommandArgs(int command, int returnCode, String[] args) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // trackIndex is treated as a hashed animation name and turned back into text with
        // PlatformService.getHashedString before it is compared.
        if (PlatformService.getHashedString(trackIndex).equals("out")) {
            System.out.println("");
        } else if ((PlatformService.getHashedString(trackIndex).equals("play"))) {
            Game.changeView(500);
        }
        // When the entry animation completes, the currently selected preview skin switches to the
        // looping skinSelectLoop.
        if (PlatformService.getHashedString(trackIndex).equals("skinSelectEnter")) {
            skinSkeletons[selectedPlaneIndex].setAnimationByNameLooped("skinSelectLoop", true);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int n) {

    }

    /**
     * Called with a parked item name once the shop flow completes. "Player<n>" and "Booster<n>"
     * carry 1-based numbers, so "Player4" unlocks plane 4 and sets selectedPlaneIndex to 3.
     * unlockPlane and unlockBooster skip the wallet check and charge nothing. A name with neither
     * prefix only reaches the debug print.
     */
    @Override
    public void onPendingItem(String pendingPurchaseName) {

        if (pendingPurchaseName.contains("Player")) {
            Game.onPurchaseCompleted();
            // replace removes the prefix and leaves the digits to parse; any other leftover text
            // makes parseInt throw NumberFormatException.
            int index = Integer.parseInt(pendingPurchaseName.replace("Player", ""));
            unlockPlane(index);
            playerName = getPlaneName(index);
            selectedPlaneIndex = index - 1;
            PlayerProfile.setCurrentPlane("P" + (index));
            setPlaneEquipped(index);
            planeSkeletons[selectedPlaneIndex].setAnimationByNameLooped("in", false);
            refreshStates();
            SoundManager.playSoundAsync(222, 1f, false);
            GameData.save();
        } else if (pendingPurchaseName.contains("Booster")) {
            Game.onPurchaseCompleted();
            // Like the plane branch, it calls refreshStates after the flags change so the panel
            // looks match, then closes the panel with "in".
            int index = Integer.parseInt(pendingPurchaseName.replace("Booster", ""));
            unlockBooster(index);
            refreshStates();
            boosterSkeletons[index - 1].setAnimationByNameLooped("in", false);
            SoundManager.playSoundAsync(222, 1f, false);
            GameData.save();
        }
        Debug.print("PENDING ITEM PURCHASED " + pendingPurchaseName);
    }


    @Override
    public void animationEventOfSkeleton(int skeletonIndex, float n, String eventName) {
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Grants the item named in Game.rewardedAdTag for free. The part after "_" is the 0-based
     * slot, so "BuyPlane_3" equips plane 4. The plane branch also shows a localized alert naming
     * the plane and records the purchase as "PlayerSkin4Purchased". The booster branch shows
     * boosterName, which purchaseBooster has just set.
     */
    @Override
    public void onRewardedVideoCompleted() {
        // "Plane" is tested before "Booster", so a tag containing both words takes the plane
        // branch.
        if (Game.rewardedAdTag.contains("Plane")) {
            int index = Integer.parseInt(Game.rewardedAdTag.split("_")[1]);
            purchasePlane(index + 1, true);
            playerName = getPlaneName(index + 1);
            selectedPlaneIndex = index;
            PlayerProfile.setCurrentPlane("P" + (index + 1));
            setPlaneEquipped(index + 1);
            planeSkeletons[selectedPlaneIndex].setAnimationByNameLooped("in", false);
            refreshStates();
            PlatformService.showAlert(1,LocalizationManager.localize("Congratulations") + "!", LocalizationManager.localize("You have Unlocked") + " " + playerName + " " + LocalizationManager.localize("to play in this level"));
            GameData.recordPurchase("PlayerSkin" + (index + 1) + "Purchased");
            SoundManager.playSoundAsync(222, 1f, false);
        } else if (Game.rewardedAdTag.contains("Booster")) {
            int index = Integer.parseInt(Game.rewardedAdTag.split("_")[1]);
            // isFree is true, so purchaseBooster skips the balance check, the charge and the spend
            // report.
            purchaseBooster(index+1, true);
            refreshStates();
            boosterSkeletons[index].setAnimationByNameLooped("in", false);
            PlatformService.showAlert(1,LocalizationManager.localize("Congratulations") + "!!", LocalizationManager.localize("You have Unlocked") + " " + boosterName);
            SoundManager.playSoundAsync(222, 1f, false);

        }
    }


    @Override
    public void deallocate() {
    }

    /**
     * Returns -1 while the current view has any sub-views open, and 2 otherwise.
     */
    @Override
    public int getStartId() {

        if (GameManager.currentView.getSubViews().size() > 0) {
            return -1;
        }
        return 2;
    }

    /**
     * True once the latest touch point is more than 10 from the touch-down point on either axis,
     * with each axis checked separately. A move of (8, 15) counts as dragging and a move of (10,
     * 10) does not.
     */
    public final boolean isDragging() {
        if (Math.abs(touchPoint.x - touchDownPoint.x) > 10) {
            return true;
        }
        if (Math.abs(touchPoint.y - touchDownPoint.y) > 10) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds planeStates and boosterStates from the GameData flags. A locked item is NONE, an
     * unlocked one is PURCHASED, and an unlocked, equipped one is EQUIPED. It then sets each
     * panel's attachments. EQUIPED shows selector2 in both selector slots and hides the lock. NONE
     * and PURCHASED hide both selectors, PURCHASED also hides the lock, and NONE leaves the lock
     * as the skeleton had it. The panel arrays must be filled first.
     */
    public final void refreshStates() {
        planeStates = new States[13];
        for (int i = 0; i < planeStates.length; i++) {
            // Plane slot i reads the flags for plane i+1. The switch covers cases 0..12, matching
            // the 13-entry array.
            switch (i) {
                case 0:
                    if (GameData.plane1Unlocked) {
                        if (GameData.plane1Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    }else planeStates[i] = States.NONE;
                    break;
                case 1:
                    if (GameData.plane2Unlocked) {
                        if (GameData.plane2Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;
                    break;
                case 2:
                    if (GameData.plane3Unlocked) {
                        if (GameData.plane3Equipped) {
                            planeStates[i] = States.EQUIPED;
                        } else {
                            planeStates[i] = States.PURCHASED;
                        }
                    }else planeStates[i] = States.NONE;
                    break;
                case 3:
                    if (GameData.plane4Unlocked) {
                        if (GameData.plane4Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;
                    break;
                case 4:
                    if (GameData.plane5Unlocked) {
                        if (GameData.plane5Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;

                    break;
                case 5:
                    if (GameData.plane6Unlocked) {
                        if (GameData.plane6Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;

                    break;
                case 6:
                    if (GameData.plane7Unlocked) {
                        if (GameData.plane7Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;

                    break;
                case 7:
                    if (GameData.plane8Unlocked) {
                        if (GameData.plane8Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    } else planeStates[i] = States.NONE;

                    break;
                case 8:
                    if (GameData.plane9Unlocked) {
                        if (GameData.plane9Equipped)
                            planeStates[i] = States.EQUIPED;
                        else planeStates[i] = States.PURCHASED;
                    }else
                        planeStates[i] = States.NONE;

                    break;
                case 9:
                    if (GameData.plane10Unlocked) {
                        if (GameData.plane10Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;

                    break;
                case 10:
                    if (GameData.plane11Unlocked) {
                        if (GameData.plane11Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;

                    break;
                case 11:
                    if (GameData.plane12Unlocked) {
                        if (GameData.plane12Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;

                    break;
                case 12:
                    if (GameData.plane13Unlocked) {
                        if (GameData.plane13Equipped)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    }else planeStates[i] = States.NONE;

                    break;
            }
            // Of the three values the switch produces, only EQUIPED passes this test.
            if (planeStates[i] != States.NONE && planeStates[i] != States.PURCHASED) {
                planeSkeletons[i].skeleton.setAttachment("selector", "selector2");
                planeSkeletons[i].skeleton.setAttachment("selector2", "selector2");
                planeSkeletons[i].skeleton.setAttachment("lock", null);
            } else {
                planeSkeletons[i].skeleton.setAttachment("selector", null);
                planeSkeletons[i].skeleton.setAttachment("selector2", null);
            }
            if (planeStates[i] == States.PURCHASED) {
                planeSkeletons[i].skeleton.setAttachment("lock", null);
            }
        }
        // Booster states differ in one way: an equipped booster also calls setBoosterType, and
        // that clears every other equipped flag through setBoosterFlags. If boosters 1 and 3 are
        // both flagged, slot 0 equips booster 1, booster3Equipped becomes false, and slot 2 ends
        // as PURCHASED. The lowest equipped slot wins.
        boosterStates = new States[10];
        for (int i = 0; i < boosterStates.length; i++) {
            switch (i) {
                case 0:
                    if (GameData.booster1Unlocked) {
                        if (GameData.booster1Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 1:
                    if (GameData.booster2Unlocked) {
                        if (GameData.booster2Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 2:
                    if (GameData.booster3Unlocked) {
                        if (GameData.booster3Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 3:
                    if (GameData.booster4Unlocked) {
                        if (GameData.booster4Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 4:
                    if (GameData.booster5Unlocked) {
                        if (GameData.booster5Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 5:
                    if (GameData.booster6Unlocked) {
                        if (GameData.booster6Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 6:
                    if (GameData.booster7Unlocked) {
                        if (GameData.booster7Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 7:
                    if (GameData.booster8Unlocked) {
                        if (GameData.booster8Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 8:
                    if (GameData.booster9Unlocked) {
                        if (GameData.booster9Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
                case 9:
                    if (GameData.booster10Unlocked) {
                        if (GameData.booster10Equipped) {
                            boosterStates[i] = States.EQUIPED;
                            setBoosterType(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else boosterStates[i] = States.NONE;
                    break;
            }
            if (boosterStates[i] != States.NONE && boosterStates[i] != States.PURCHASED) {
                boosterSkeletons[i].skeleton.setAttachment("selector", "selector2");
                boosterSkeletons[i].skeleton.setAttachment("selector2", "selector2");
                boosterSkeletons[i].skeleton.setAttachment("lock", null);
            } else {
                boosterSkeletons[i].skeleton.setAttachment("selector", null);
                boosterSkeletons[i].skeleton.setAttachment("selector2", null);
            }
            if (boosterStates[i] == States.PURCHASED) {
                boosterSkeletons[i].skeleton.setAttachment("lock", null);
            }
        }
    }

    /**
     * Status of one panel; refreshStates assigns NONE, PURCHASED or EQUIPED.
     */
    public enum States {
        NONE, EQUIPED, PURCHASED, OPENED;

        States() {
        }
    }


    /**
     * Builds 13 plane panels from the shared planeSelectorSkeleton data. Each panel is placed at
     * its plane bone, loops inIdle, and shows the player attachment for its number, such as
     * "player01" for slot 0. Each collision helper wraps its panel's skeleton and is refreshed
     * every frame in onFinish.
     */
    public final void initPlaneSkeletons() {
        planeSkeletons = new SpineSkeleton[13];
        planeCollisions = new CollisionSpine[13];
        for (int i = 0; i < planeSkeletons.length; i++) {
            planeSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone b = mainSkeleton.skeleton.findBone(buildAnimationName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(b.getWorldX(), b.getWorldY());
            planeSkeletons[i].setAnimationByNameLooped("inIdle", true);
            planeSkeletons[i].skeleton.setAttachment("player", "player0" + (i + 1));
            // warm up
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            planeCollisions[i] = new CollisionSpine(planeSkeletons[i].skeleton);
        }
    }

    /**
     * Builds 10 booster panels the same way, also from planeSelectorSkeleton. The booster
     * attachment for each panel is chosen by getBoosterName from the 0-based slot.
     */
    public final void initBoosterSkeletons() {
        boosterSkeletons = new SpineSkeleton[10];
        boosterCollisions = new CollisionSpine[10];
        for (int i = 0; i < boosterSkeletons.length; i++) {
            boosterSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone b = mainSkeleton.skeleton.findBone(buildAnimationName("booster", i + 1));
            boosterSkeletons[i].skeleton.setPosition(b.getWorldX(), b.getWorldY());
            boosterSkeletons[i].setAnimationByNameLooped("inIdle", true);
            boosterSkeletons[i].skeleton.setAttachment("booster", getBoosterName(i));
            // warm up
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();
            boosterCollisions[i] = new CollisionSpine(boosterSkeletons[i].skeleton);
        }
    }

    /**
     * Maps a 0-based slot to one of five kinds, repeating every five, so slots 2 and 7 both give
     * "shield". Any value not listed, negatives included, falls to "drone".
     */
    public final String getBoosterName(int i) {
        switch (i) {
            case 0:
            case 5:
                return "airStrike";
            case 1:
            case 6:
                return "magnet";
            case 2:
            case 7:
                return "shield";
            case 3:
            case 8:
                return "laser";
            default:
                return "drone";
        }
    }

    /**
     * Buys booster index, numbered 1..10. The purchase goes through when the balance covers the
     * price or isFree is set. A paid purchase writes balance minus price through
     * ScoreManager.setCoinValue and reports the spend with the unlocked level id plus one. The
     * booster is then flagged unlocked and made the only equipped booster, boosterName is set, and
     * its count becomes 1 for items 1-5 or 2 for items 6-10. An index out of range or a short
     * balance changes nothing.
     */
    public final void purchaseBooster(int index, boolean isFree) {
        switch (index) {
            case 1:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster1Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Airstrike x1";
                    GameData.airStrikeCount = 1;
                }
                break;
            case 2:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster2Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Magnet x1";
                    GameData.magnetCount = 1;
                }
                break;
            case 3:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster3Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Shield x1";
                    GameData.shieldCount = 1;
                }
                break;
            case 4:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster4Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Laser x1";
                    GameData.laserCount = 1;
                }
                break;
            case 5:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster5Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Drone x1";
                    GameData.droneCount = 1;
                }
                break;
            case 6:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster6Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Airstrike x2";
                    GameData.airStrikeCount = 2;
                }
                break;
            case 7:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster7Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Magnet x2";
                    GameData.magnetCount = 2;
                }
                break;
            case 8:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster8Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Shield x2";
                    GameData.shieldCount = 2;
                }
                break;
            case 9:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster9Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Laser x2";
                    GameData.laserCount = 2;
                }
                break;
            case 10:
                if ((PlayerWallet.getBalance(1) >= GameData.boosterPrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.boosterPrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getBoosterName(index), GameData.boosterPrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.booster10Unlocked = true;
                    setBoosterFlags(index);
                    boosterName = "Drone x2";
                    GameData.droneCount = 2;
                }
                break;
        }

    }

    /**
     * Has the same effects as a successful purchaseBooster, but with no balance check, charge or
     * spend report; onPendingItem uses it. An index outside 1..10 does nothing.
     */
    public final void unlockBooster(int index) {
        switch (index) {
            case 1:
                GameData.booster1Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Airstrike x1";
                GameData.airStrikeCount = 1;
                break;
            case 2:
                GameData.booster2Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Magnet x1";
                GameData.magnetCount = 1;
                break;
            case 3:
                GameData.booster3Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Shield x1";
                GameData.shieldCount = 1;
                break;
            case 4:
                GameData.booster4Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Laser x1";
                GameData.laserCount = 1;
                break;
            case 5:
                GameData.booster5Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Drone x1";
                GameData.droneCount = 1;
                break;
            case 6:
                GameData.booster6Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Airstrike x2";
                GameData.airStrikeCount = 2;
                break;
            case 7:
                GameData.booster7Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Magnet x2";
                GameData.magnetCount = 2;
                break;
            case 8:
                GameData.booster8Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Shield x2";
                GameData.shieldCount = 2;
                break;
            case 9:
                GameData.booster9Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Laser x2";
                GameData.laserCount = 2;
                break;
            case 10:
                GameData.booster10Unlocked = true;
                setBoosterFlags(index);
                boosterName = "Drone x2";
                GameData.droneCount = 2;
                break;
        }
    }

    /**
     * Plane counterpart of purchaseBooster for planes 1..13. It uses the same balance-or-free
     * check, charge and spend report, then sets the plane's unlocked flag, and setPlaneEquipped
     * makes it the only equipped plane. It does not touch PlayerProfile, playerName or
     * selectedPlaneIndex; its callers set those.
     */
    public final void purchasePlane(int index, boolean isFree) {
        switch (index) {
            case 1:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane1Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 2:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane2Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 3:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane3Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 4:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane4Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 5:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane5Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 6:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane6Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 7:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane7Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 8:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane8Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 9:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane9Unlocked = true;
                    setPlaneEquipped(index);
                }

                break;
            case 10:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane10Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 11:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane11Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 12:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane12Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
            case 13:
                if ((PlayerWallet.getBalance(1) >= GameData.planePrices[index - 1]) || isFree) {
                    if (!isFree)
                        ScoreManager.setCoinValue(PlayerWallet.getBalance(1) - GameData.planePrices[index - 1]);
                    if (!isFree)
                        ScoreManager.trackCurrencySink(getPlaneName(index), GameData.planePrices[index - 1], "" + (LevelInfo.getUnlockedLevelId() + 1));
                    GameData.plane13Unlocked = true;
                    setPlaneEquipped(index);
                }
                break;
        }
    }

    /**
     * Unlocks and equips plane index with no wallet check. An index outside 1..13 does nothing.
     */
    public final void unlockPlane(int index) {
        switch (index) {
            case 1:
                GameData.plane1Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 2:
                GameData.plane2Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 3:
                GameData.plane3Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 4:
                GameData.plane4Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 5:
                GameData.plane5Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 6:
                GameData.plane6Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 7:
                GameData.plane7Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 8:
                GameData.plane8Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 9:
                GameData.plane9Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 10:
                GameData.plane10Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 11:
                GameData.plane11Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 12:
                GameData.plane12Unlocked = true;
                setPlaneEquipped(index);
                break;
            case 13:
                GameData.plane13Unlocked = true;
                setPlaneEquipped(index);
                break;
        }
    }

    /**
     * Clears all 13 equipped flags before setting one, so at most one plane is equipped. An index
     * outside 1..13 leaves no plane equipped.
     */
    public final void setPlaneEquipped(int index) {
        GameData.plane1Equipped = false;
        GameData.plane2Equipped = false;
        GameData.plane3Equipped = false;
        GameData.plane4Equipped = false;
        GameData.plane5Equipped = false;
        GameData.plane6Equipped = false;
        GameData.plane7Equipped = false;
        GameData.plane8Equipped = false;
        GameData.plane9Equipped = false;
        GameData.plane10Equipped = false;
        GameData.plane11Equipped = false;
        GameData.plane12Equipped = false;
        GameData.plane13Equipped = false;
        switch (index) {
            case 1:
                GameData.plane1Equipped = true;
                break;
            case 2:
                GameData.plane2Equipped = true;
                break;
            case 3:
                GameData.plane3Equipped = true;
                break;
            case 4:
                GameData.plane4Equipped = true;
                break;
            case 5:
                GameData.plane5Equipped = true;
                break;
            case 6:
                GameData.plane6Equipped = true;
                break;
            case 7:
                GameData.plane7Equipped = true;
                break;
            case 8:
                GameData.plane8Equipped = true;
                break;
            case 9:
                GameData.plane9Equipped = true;
                break;
            case 10:
                GameData.plane10Equipped = true;
                break;
            case 11:
                GameData.plane11Equipped = true;
                break;
            case 12:
                GameData.plane12Equipped = true;
                break;
            case 13:
                GameData.plane13Equipped = true;
                break;
        }
    }

    /**
     * Clears all 10 booster equipped flags and then sets the one for index, so at most one booster
     * is equipped. Any other index leaves none equipped.
     */
    public final void setBoosterFlags(int index) {
        GameData.booster1Equipped = false;
        GameData.booster2Equipped = false;
        GameData.booster3Equipped = false;
        GameData.booster4Equipped = false;
        GameData.booster5Equipped = false;
        GameData.booster6Equipped = false;
        GameData.booster7Equipped = false;
        GameData.booster8Equipped = false;
        GameData.booster9Equipped = false;
        GameData.booster10Equipped = false;
        switch (index) {
            case 1:
                GameData.booster1Equipped = true;
                break;
            case 2:
                GameData.booster2Equipped = true;
                break;
            case 3:
                GameData.booster3Equipped = true;
                break;
            case 4:
                GameData.booster4Equipped = true;
                break;
            case 5:
                GameData.booster5Equipped = true;
                break;
            case 6:
                GameData.booster6Equipped = true;
                break;
            case 7:
                GameData.booster7Equipped = true;
                break;
            case 8:
                GameData.booster8Equipped = true;
                break;
            case 9:
                GameData.booster9Equipped = true;
                break;
            case 10:
                GameData.booster10Equipped = true;
                break;
        }
    }

    /**
     * Reads the unlocked flag for plane index. Any index outside 1..13 yields false.
     */
    public final boolean isPlaneUnlocked(int index) {
        boolean planeUnlocked = false;
        switch (index) {
            case 1:
                planeUnlocked = GameData.plane1Unlocked;
                break;
            case 2:
                planeUnlocked = GameData.plane2Unlocked;
                break;
            case 3:
                planeUnlocked = GameData.plane3Unlocked;
                break;
            case 4:
                planeUnlocked = GameData.plane4Unlocked;
                break;
            case 5:
                planeUnlocked = GameData.plane5Unlocked;
                break;
            case 6:
                planeUnlocked = GameData.plane6Unlocked;
                break;
            case 7:
                planeUnlocked = GameData.plane7Unlocked;
                break;
            case 8:
                planeUnlocked = GameData.plane8Unlocked;
                break;
            case 9:
                planeUnlocked = GameData.plane9Unlocked;
                break;
            case 10:
                planeUnlocked = GameData.plane10Unlocked;
                break;
            case 11:
                planeUnlocked = GameData.plane11Unlocked;
                break;
            case 12:
                planeUnlocked = GameData.plane12Unlocked;
                break;
            case 13:
                planeUnlocked = GameData.plane13Unlocked;
                break;
        }
        return planeUnlocked;
    }

    /**
     * Reads the unlocked flag for booster index. Any index outside 1..10 yields false.
     */
    public final boolean isBoosterOwned(int index) {
        switch (index) {
            case 1:
                return GameData.booster1Unlocked;
            case 2:
                return GameData.booster2Unlocked;
            case 3:
                return GameData.booster3Unlocked;
            case 4:
                return GameData.booster4Unlocked;
            case 5:
                return GameData.booster5Unlocked;
            case 6:
                return GameData.booster6Unlocked;
            case 7:
                return GameData.booster7Unlocked;
            case 8:
                return GameData.booster8Unlocked;
            case 9:
                return GameData.booster9Unlocked;
            case 10:
                return GameData.booster10Unlocked;
        }
        return false;
    }

    /**
     * Equips booster i and sets boosterName and its count, then shows the matching booster
     * attachment on the main skeleton. It does not set the unlocked flag; refreshStates calls it
     * only for boosters that are already unlocked.
     */
    public final void setBoosterType(int i) {
        switch (i) {
            case 1:
                setBoosterFlags(i);
                boosterName = "Airstrike x1";
                GameData.airStrikeCount = 1;
                break;
            case 2:
                setBoosterFlags(i);
                boosterName = "Magnet x1";
                GameData.magnetCount = 1;
                break;
            case 3:
                setBoosterFlags(i);
                boosterName = "Shield x1";
                GameData.shieldCount = 1;
                break;
            case 4:
                setBoosterFlags(i);
                boosterName = "Laser x1";
                GameData.laserCount = 1;
                break;
            case 5:
                setBoosterFlags(i);
                boosterName = "Drone x1";
                GameData.droneCount = 1;
                break;
            case 6:
                setBoosterFlags(i);
                boosterName = "Airstrike x2";
                GameData.airStrikeCount = 2;
                break;
            case 7:
                setBoosterFlags(i);
                boosterName = "Magnet x2";
                GameData.magnetCount = 2;
                break;
            case 8:
                setBoosterFlags(i);
                boosterName = "Shield x2";
                GameData.shieldCount = 2;
                break;
            case 9:
                setBoosterFlags(i);
                boosterName = "Laser x2";
                GameData.laserCount = 2;
                break;
            case 10:
                setBoosterFlags(i);
                boosterName = "Drone x2";
                GameData.droneCount = 2;
                break;
        }
        // The attachment name is boosterName in lower case without its last three characters.
        // "Airstrike x1" has 12 characters, so substring(0, 9) gives "airstrike". For an i outside
        // 1..10, boosterName keeps its previous value.
        mainSkeleton.skeleton.setAttachment("booster", boosterName.toLowerCase().substring(0, boosterName.length() - 3));
    }

    /**
     * Handles a tap on booster i, numbered 1..10. Any open panel is closed first. An owned booster
     * is equipped through applyPlaneUnlock. An unowned booster opens its panel with "out", and the
     * analytics event is sent only when the panel was not already out, so repeated taps log once.
     * GameData.save runs in both cases.
     */
    public final void selectBooster(int i) {
        deselectSkins();
        refreshStates();
        if (isBoosterOwned(i)) {
            applyPlaneUnlock(i);
            refreshStates();
            SoundManager.playSoundAsync(222, 1f, false);
        } else {
            selectedBoosterIndex = i - 1;
            // getBoosterName takes the 0-based slot, which selectedBoosterIndex already is.
            if (boosterSkeletons[selectedBoosterIndex].animationIndex != PlatformService.hashStringKey("out")) {
                sendStoreItemAnalytics(getBoosterName(selectedBoosterIndex));
            }
            boosterSkeletons[selectedBoosterIndex].setAnimationByNameLooped("out", false);
        }
        GameData.save();
    }

    /**
     * Acts on boosters: it flags booster i unlocked, equips it, and sets boosterName and the
     * count, with the same effects as unlockBooster. Indexes outside 1..10 do nothing.
     */
    public final void applyPlaneUnlock(int i) {
        switch (i) {
            case 1:
                GameData.booster1Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Airstrike x1";
                GameData.airStrikeCount = 1;
                break;
            case 2:
                GameData.booster2Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Magnet x1";
                GameData.magnetCount = 1;
                break;
            case 3:
                GameData.booster3Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Shield x1";
                GameData.shieldCount = 1;
                break;
            case 4:
                GameData.booster4Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Laser x1";
                GameData.laserCount = 1;
                break;
            case 5:
                GameData.booster5Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Drone x1";
                GameData.droneCount = 1;
                break;
            case 6:
                GameData.booster6Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Airstrike x2";
                GameData.airStrikeCount = 2;
                break;
            case 7:
                GameData.booster7Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Magnet x2";
                GameData.magnetCount = 2;
                break;
            case 8:
                GameData.booster8Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Shield x2";
                GameData.shieldCount = 2;
                break;
            case 9:
                GameData.booster9Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Laser x2";
                GameData.laserCount = 2;
                break;
            case 10:
                GameData.booster10Unlocked = true;
                setBoosterFlags(i);
                boosterName = "Drone x2";
                GameData.droneCount = 2;
                break;
        }
    }

    /**
     * Parses the plane number from characters 5 and 6 of the attachment name, so "plane12_box"
     * gives 12. An unlocked plane becomes current in the profile, the equipped flags and the
     * preview. A locked plane opens its purchase panel, and analytics are logged only when that
     * panel was not already out.
     */
    public final void selectPlane(String hoveredName) {
        int i = Integer.parseInt(hoveredName.substring(5, 7));
        String pcode = "P" + i;
        deselectSkins();
        refreshStates();
        if (isPlaneUnlocked(i)) {
            int prev = selectedPlaneIndex;
            playerName = getPlaneName(i);
            selectedPlaneIndex = i - 1;
            // The preview replays skinSelectEnter only when the slot actually changes, so tapping
            // the current plane again does not restart its entry animation.
            if (prev != selectedPlaneIndex) {
                skinSkeletons[selectedPlaneIndex].setAnimationByNameLooped("skinSelectEnter", false);
            }
            PlayerProfile.setCurrentPlane(pcode);
            setPlaneEquipped(i);
            refreshStates();
            SoundManager.playSoundAsync(222, 1f, false);
        } else {
            if (planeSkeletons[i - 1].animationIndex != PlatformService.hashStringKey("out")) {
                sendStoreItemAnalytics(getPlaneName(i));
            }
            planeSkeletons[i - 1].setAnimationByNameLooped("out", false);
        }
        GameData.save();
    }


    /**
     * Sends the first open panel back with "in" and returns. Planes are checked before boosters,
     * so at most one panel closes per call.
     */
    public final void deselectSkins() {
        for (int i = 0; i < planeCollisions.length; i++) {
            if (planeSkeletons[i].getCurrentAnimationName().equals("out")) {
                planeSkeletons[i].setAnimationByNameLooped("in", false);
                return;
            }
        }
        for (int i = 0; i < boosterCollisions.length; i++) {
            if (boosterSkeletons[i].getCurrentAnimationName().equals("out")) {
                boosterSkeletons[i].setAnimationByNameLooped("in", false);
                return;
            }
        }
    }

    /**
     * Pads single-digit indexes to two digits: ("plane", 9) gives "plane09" and ("booster", 10)
     * gives "booster10". These names have to match the main skeleton's bone names.
     */
    public final String buildAnimationName(String name, int index) {
        return index < 10 ? name + "0" + index : name + index;
    }

    /**
     * Returns GameStrings.namePrefix followed by a fixed label for planes 1..13. Any other number
     * gets the prefix plus " 100".
     */
    public final String getPlaneName(int i) {
        switch (i) {
            case 1:
                return GameStrings.namePrefix + "DUST HOPPER";
            case 2:
                return GameStrings.namePrefix + "LOCKHEAD 7X";
            case 3:
                return GameStrings.namePrefix + "SUPERFORTRESS";
            case 4:
                return GameStrings.namePrefix + "RAMZY X1";
            case 5:
                return GameStrings.namePrefix + "STAR PREDATOR";
            case 6:
                return GameStrings.namePrefix + "SCAR Z";
            case 7:
                return GameStrings.namePrefix + "AIRSHIP 717";
            case 8:
                return GameStrings.namePrefix + "PUNK 555";
            case 9:
                return GameStrings.namePrefix + "APOLLO RAZER";
            case 10:
                return GameStrings.namePrefix + "STARLIGHT 5S";
            case 11:
                return GameStrings.namePrefix + "GLADIATOR JET";
            case 12:
                return GameStrings.namePrefix + "Phantom Nuke";
            case 13:
                return GameStrings.namePrefix + "BigBoy Chopper";
        }
        return GameStrings.namePrefix + " 100";
    }

    /**
     * Prints the item, then logs a StoreItemClick custom event with the item name and the current
     * balance as text. Any exception is caught and printed, so a failure here does not interrupt
     * the selection that called it.
     */
    public static void sendStoreItemAnalytics(String item) {
        try {
            System.out.println(item);
            DictionaryKeyValue data = new DictionaryKeyValue<>();
            data.put("itemName", item);
            data.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("StoreItemClick", data, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
