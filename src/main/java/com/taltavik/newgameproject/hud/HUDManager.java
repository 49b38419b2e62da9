/*
 * Owns the gameplay HUD as static state: initialize loads the HUD package, the charge bar, the
 * pause button, five ability icon slots, the ability skeleton and an icon for each ability that
 * has an image. After that, update and render run each frame, and release tears the resources
 * down. Ability icons are kept in a dictionary keyed by ability key and placed into slots claimed
 * through findFreeIconLocation. A new HUDManager instance serves only as the skeleton's animation
 * listener: it moves the current icon into a slot on a skeleton event and returns the skeleton to
 * blank when an animation completes. A fill ratio taken from tracked enemies' health, or from shot
 * and reward counts, feeds getFillPercent and the debug progress line.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDManager implements PendingItemListener, AnimationEventListener {

    public static GUIObject pauseButton;
    public static GameFont font;
    public static Bitmap coinImage;
    public static HUDChargeBar chargeBar;

    /**
     * Five fixed slots built by initialize; a slot's free flag is the only record of whether an
     * icon holds it.
     */
    public static HUDAbilityIconLocation[] iconLocations;
    /**
     * Set together by setTouchStart; updateFillRatio only checks that both are non-null before it
     * uses the shot-based ratio.
     */
    public static Point startTouchPoint;
    public static Point startPlayerPosition;

    /** Ability icons keyed by ability name */
    public static DictionaryKeyValue abilityIcons = new DictionaryKeyValue();

    /** Icon of the most recently loaded inactive ability */
    public static HUDAbilityIcon currentIcon = null;

    public static GUIObject actionButton;
    /**
     * Kept within 0 to 0.95 by updateFillRatio's clamps, and keeps its last value when neither
     * enemies nor a touch start are present.
     */
    public static float fillRatio;
    /**
     * Created on the first addTrackedEnemy call and nulled again by release and reset.
     */
    public static ArrayList trackedEnemies;

    public static SpineSkeleton abilitySkeleton;
    public static Bone abilitiesBone;

    public boolean enabled = false;

    /**
     * Only the pause button is released here, and it is dereferenced without a check, so
     * initialize must have run first.
     */
    public static void deallocate() {
        pauseButton.deallocate();
        pauseButton = null;
    }

    /**
     * Disposes the pause button, charge bar, skeleton and each icon image. The icon dictionary
     * keeps its entries until initialize replaces it with a new one.
     */
    public static void release() {
        if (pauseButton != null) {
            pauseButton.dispose2();
        }
        pauseButton = null;
        if (chargeBar != null) {
            chargeBar.release();
        }
        chargeBar = null;

        if (abilitySkeleton != null) {
            abilitySkeleton.dispose();
        }
        abilitySkeleton = null;

        Object[] bitmaps = abilityIcons.keys();
        for (int i = 0; i < bitmaps.length; i++) {
            // Each value is cast to HUDAbilityIcon, so the dictionary must hold only icons.
            HUDAbilityIcon icon = (HUDAbilityIcon) abilityIcons.get((String) bitmaps[i]);
            icon.image.dispose();
        }

        startTouchPoint = null;
        startPlayerPosition = null;
        trackedEnemies = null;
    }

    /**
     * Reset the HUD
     */
    public static void reset() {
        // Unlike release, this only drops references and disposes nothing.
        pauseButton = null;
        chargeBar = null;

        startTouchPoint = null;
        startPlayerPosition = null;
        trackedEnemies = null;
    }

    /** Adds an enemy whose health drives the fill ratio */
    public static void addTrackedEnemy(EnemyCustomAnim enemy) {
        if (trackedEnemies == null) {
            trackedEnemies = new ArrayList<>();
        }
        // The contains check keeps an enemy from being counted twice in the health totals.
        if (!trackedEnemies.contains(enemy)) {
            trackedEnemies.add(enemy);
        }
    }

    public static void onResume() {

    }

    public static void initialize() {

        currentIcon = null;
        // A fresh dictionary and a null current icon keep icons from an earlier run out of this
        // one.
        abilityIcons = new DictionaryKeyValue();

        Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");

        BitmapCacher.loadHealthBars();

        // Must be assigned before the charge bar is built, because HUDChargeBar's constructor
        // copies HUDManager.font.
        font = Game.hudFont;

        // Health Bars
        BitmapCacher.loadHealthBars();

        chargeBar = new HUDChargeBar();
        Bitmap pauseImage = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        coinImage = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");

        // The button is 1.5 times the image size; x is designWidth minus half the scaled width and
        // y is cameraOffset plus the full scaled width. For example, a 40-wide image gives offsets
        // of 30 and 60.
        float extraOffset1 = (pauseImage.getWidth() * 1.5f) / 2;
        float extraOffset2 = pauseImage.getWidth() * 1.5f;
        pauseButton = GUIObject.createWithSize(111, GameManager.designWidth - extraOffset1, GameManager.cameraOffset + extraOffset2, pauseImage, pauseImage.getWidth() * 1.5f, pauseImage.getHeight() * 1.5f);

        // Construct ability icon locations
        iconLocations = new HUDAbilityIconLocation[5];
        int startIndex = 0;
        for (int i = startIndex; i < iconLocations.length; i++) {
            // Slots start at 35% of the design width and step 50 units right, all at cameraOffset
            // + 29; for example, slot 2 sits at designWidth * 0.35 + 100.
            iconLocations[i] = new HUDAbilityIconLocation(i, new Point(GameManager.designWidth * 0.35f + i * 50, GameManager.cameraOffset + 29));
        }

        // Load the ability skeleton
        abilitySkeleton = new SpineSkeleton(new HUDManager(), new SkeletonResources("Images\\GUI\\GamePlayView\\ability", 1));
        // The skeleton starts on blank, the same animation that animationStateCompleteOfSkeleton
        // returns it to.
        abilitySkeleton.setAnimation(PlatformService.hashStringKey("blank"), -1);
        abilitySkeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.screenHeight / 2f);
        // This bone's world position becomes the current icon's starting point in
        // playCurrentIconIdle.
        abilitiesBone = abilitySkeleton.skeleton.findBone("abilities");

        // Load an icon for every ability that has an image
        ArrayList abilities = AbilityManager.getActiveAbilities();
        int size = abilities.size();
        for (int i = 0; i < size; i++) {
            AbilityInfo info = (AbilityInfo) abilities.get(i);
            // Inactive abilities chain through currentIcon: before a new icon becomes current, the
            // previous one is placed in a free slot at half scale. The last inactive ability
            // therefore stays unplaced as currentIcon.
            if (!info.isActive()) {
                if (Gdx.files.internal("Images/GUI/GamePlayView/HUD/" + info.abilityKey + ".png").exists()) {
                    if (currentIcon != null) {
                        HUDAbilityIconLocation location = findFreeIconLocation();
                        if (location != null) {
                            currentIcon.location = location;
                            currentIcon.setPosition(location.position.x, location.position.y);
                            currentIcon.setTargetPosition(location.position.x, location.position.y);
                            currentIcon.setTargetScale(0.5f);
                        }
                    }

                    currentIcon = new HUDAbilityIcon(new Bitmap("Images/GUI/GamePlayView/HUD/" + info.abilityKey), info);
                    abilityIcons.put(info.abilityKey, currentIcon);
                }
            } else {
                // An active ability's icon goes straight into a free slot at half scale. When all
                // five slots are taken, it keeps the constructor's 999,999 position.
                if (Gdx.files.internal("Images/GUI/GamePlayView/HUD/" + info.abilityKey + ".png").exists()) {
                    HUDAbilityIcon icon = new HUDAbilityIcon(new Bitmap("Images/GUI/GamePlayView/HUD/" + info.abilityKey), info);
                    abilityIcons.put(info.abilityKey, icon);
                    HUDAbilityIconLocation location = findFreeIconLocation();
                    if (location != null && location.position != null) {
                        icon.location = location;
                        icon.setPosition(location.position.x, location.position.y);
                        icon.setTargetPosition(location.position.x, location.position.y);
                        icon.setTargetScale(0.5f);
                    }
                }
            }
        }

        // When hidden, the button is created at 999,999, where hideRideHud also puts it. Otherwise
        // it goes to 10% of design width and screen height, the spot that showRideHud restores.
        if (Game.actionButtonHidden) {
            actionButton = GUIObject.createText(0, "A", 999, 999, 50, 50);
        } else {
            actionButton = GUIObject.createText(0, "A", (int) (GameManager.designWidth * .10f), (int) (GameManager.screenHeight * .10f), 50, 50);
        }

    }

    public static boolean isPauseTouched(int x, int y) {
        // Returns false before initialize or after release, because pauseButton is null then.
        return pauseButton != null && pauseButton.containsPoint(x, y);
    }

    public static void onMessage(String msg) {

    }

    /**
     * Marks a coming threat with the same warning line that waves show before an entity with
     * showWarningLine: it runs across the screen through the given world x.
     */
    public static void addWarningAt(Point position) {
        VFX.createVFX(VFX.SPAWN_EFFECT_X, position.x, Utility.toWorldY(GameManager.screenHeight / 2f), 120, 5.0f, null);
    }

    /**
     * Brings in the action button that works the ride the player has boarded. Every ride type uses
     * the same button, so the type only says that a ride is active. The hidden layout keeps it off
     * screen.
     */
    public static void showRideHud(int rideType) {
        if (!Game.actionButtonHidden) {
            actionButton.setPosition((int) (GameManager.designWidth * .10f), (int) (GameManager.screenHeight * .10f));
        }
    }

    public static void hideRideHud() {
        actionButton.setPosition(999, 999);
    }

    /**
     * Takes a booster's icon off the HUD when the booster ends, freeing its slot for the next
     * icon.
     */
    public static void removeBoosterIcon(String boosterName) {
        HUDAbilityIcon icon = (HUDAbilityIcon) abilityIcons.remove(boosterName);
        if (icon == null) {
            return;
        }
        if (icon.location != null) {
            icon.location.free = true;
        }
        // Clearing currentIcon stops playCurrentIconIdle and the skeleton event from acting on an
        // icon whose image is about to be disposed.
        if (currentIcon == icon) {
            currentIcon = null;
        }
        icon.image.dispose();
    }

    /**
     * Draws the charge bar, pause button, coin and score, skeleton, then the action button, so
     * later items overlap earlier ones. Everything except the charge bar is used without a null
     * check, so initialize must have run.
     */
    public static void render(PolygonSpriteBatch ps) {
        if (chargeBar != null) {
            chargeBar.render(ps);
        }

        pauseButton.render(ps);

        // The number shown beside the coin is recomputed from ScoreManager.calculateFinalScore on
        // every frame.
        int goldCount = ScoreManager.calculateFinalScore();

        Bitmap.drawBitmapRotated(ps, coinImage, GameManager.designWidth - coinImage.getWidth() * 0.75f, GameManager.cameraOffset + -30, coinImage.getWidth() / 2, coinImage.getHeight() / 2, 0, 0.5f, 0.5f);
        // The text is centered on a point a quarter coin width in from the right edge, and its y
        // is offset by half the text font's line height.
        Game.scoreFont.drawString(ps, goldCount + "", GameManager.designWidth - coinImage.getWidth() * 0.25f - Game.scoreFont.getStringWidth(goldCount + "") / 2f, 41 - (Game.textFont.getLineHeight()) / 2f + GameManager.cameraOffset, 0.65f);

        if (Debug.debugMode) {
            for (int i = 0; i < iconLocations.length; i++)
                Bitmap.drawDotAt(ps, iconLocations[i].position);
        }

        SpineSkeleton.drawAtOrigin(ps, abilitySkeleton.skeleton);

        actionButton.render(ps);

        // The debug line runs from y 100 to y 800, and the yellow dot climbs 700 units as
        // fillRatio goes from 0 to 1; for example, 0.5 puts it at y 450.
        if (Debug.debugMode) {
            //New progress bar
            Bitmap.drawDot(ps, GameManager.designWidth * .25f, 100);
            Bitmap.drawLine(ps, GameManager.designWidth * .25f, 100, GameManager.designWidth * .25f, 800, 5, 0, 255, 0, 255);
            Bitmap.drawDot(ps, GameManager.designWidth * .25f, 800);
            Bitmap.drawColoredDot(ps, GameManager.designWidth * .25f, 800 - fillRatio * 700, ColorRGBA.YELLOW);
            // Each pool lookup is wrapped so that a failure only prints a stack trace and drawing
            // continues.
            try {
                Bitmap.drawText(ps, "size: " + AdditiveVFX.pool.getPoolSize(AdditiveVFX.class), 100, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Bitmap.drawText(ps, "size: " + BulletTrailPool.trailObjectPool.getPoolSize(BitmapTrail.class), 100, 700);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static float getFillPercent() {
        // Percent form of fillRatio, so it is at most 95 once updateFillRatio has set it.
        return fillRatio * 100f;
    }

    public static float totalCurrentHP(ArrayList enemies) {
        // Sums currentHP over the list, and an empty list gives 0; every entry must be an
        // EnemyCustomAnim.
        float total = 0;
        for (int i = 0; i < enemies.size(); i++) {
            total += ((EnemyCustomAnim) enemies.get(i)).currentHP;
        }
        return total;
    }

    public static float totalMaxHP(ArrayList enemies) {
        float total = 0;
        for (int i = 0; i < enemies.size(); i++) {
            total += ((EnemyCustomAnim) enemies.get(i)).maxHP;
        }
        return total;
    }

    /**
     * Claims the first free slot by marking it taken. Only removeBoosterIcon frees a slot again.
     */
    public static HUDAbilityIconLocation findFreeIconLocation() {
        // Slots are scanned in index order, and x grows with the index, so icons fill from the
        // leftmost free slot; the result is null when all five are taken.
        for (int i = 0; i < iconLocations.length; i++) {
            if (iconLocations[i].free) {
                iconLocations[i].free = false;
                return iconLocations[i];
            }
        }
        return null;
    }

    public static void handleActionTouch(int touchID, int x, int y) {
        // Only touches inside the action button trigger the action, and the touch id is not
        // consulted.
        if (actionButton.containsPoint(x, y)) {
            ViewGameplay.performAction(ViewGameplay.actionTarget);
        }
    }

    public static void playCurrentIconIdle() {
        // This works once per inactive icon: it marks the ability active, so a second call finds
        // it active and does nothing.
        if (currentIcon != null && !HUDAbilityIcon.getInfo(currentIcon).isActive()) {
            // Plays the animation named after the ability key with an _idle suffix, then updates
            // the skeleton once so the bone's world position is current before it is read.
            abilitySkeleton.setAnimationByName(HUDAbilityIcon.getInfo(currentIcon).abilityKey + "_idle", 1);
            abilitySkeleton.update();
            HUDAbilityIcon.getInfo(currentIcon).setActive(true);

            // Position and target are both set to the bone, so the icon stays still until the
            // skeleton event gives it a slot to ease toward.
            currentIcon.position = new Point(abilitiesBone.getWorldX(), abilitiesBone.getWorldY());
            currentIcon.targetPosition = new Point(currentIcon.position);
        }
    }

    public static void setTouchStart(Point point) {
        // Levels with drag disabled leave both points untouched, so this call cannot switch
        // updateFillRatio to its shot-based branch.
        if (LevelInfo.getCurrentLevel().dragDisabled) {
            return;
        }

        startPlayerPosition = new Point(ViewGameplay.playerManager.getPlayer().position);
        startTouchPoint = new Point(point);
    }

    public static void onPlayerEvent(int playerEventCode) {
    }

    public static void onSkeletonEvent(int skeletonEventCode, boolean b) {
        
    }

    public static void onScaleChanged(float scale) {
        
    }

    public static void onPause() {
        

    }

    /**
     * An ability icon that eases its position and scale toward targets on each update; it starts
     * at 999,999 with scale 1.
     */
    public static class HUDAbilityIcon {
        public Point position, targetPosition;
        public float targetScale;
        public float scale;

        public AbilityInfo info;
        public HUDAbilityIconLocation location;
        public Bitmap image;

        public HUDAbilityIcon(Bitmap image, AbilityInfo info) {
            position = new Point(999, 999);
            targetPosition = new Point(position);
            targetScale = 1;
            scale = 1;

            this.info = info;
            this.image = image;
        }

        public static AbilityInfo getInfo(HUDAbilityIcon icon) {
            return icon.info;
        }

        public void setPosition(float newX, float newY) {
            position.x = newX;
            position.y = newY;
        }

        public void setTargetPosition(float newX, float newY) {
            targetPosition.x = newX;
            targetPosition.y = newY;
        }

        public void setTargetScale(float newScale) {
            targetScale = newScale;
        }

        /**
         * HUDManager.update calls this for every icon on each frame; scale and both axes use the
         * same 0.06 factor.
         */
        public void update() {
            float speedScale = 0.06f;

            scale = Utility.interpolate(scale, targetScale, speedScale);
            position.x = Utility.interpolate(position.x, targetPosition.x, speedScale);
            position.y = Utility.interpolate(position.y, targetPosition.y, speedScale);
        }
    }

    /**
     * A fixed icon slot. free turns false when findFreeIconLocation claims it, and true again only
     * in removeBoosterIcon.
     */
    public static class HUDAbilityIconLocation {
        public int index;
        public Point position;
        public boolean free;

        public HUDAbilityIconLocation(int newIndex, Point newPosition) {
            index = newIndex;
            position = newPosition;
            free = true;
        }
    }

    /**
     * Updates the charge bar, skeleton and every icon, then the fill ratio. The skeleton and icons
     * are read without checks, so initialize must come first.
     */
    public static void update() {
        if (chargeBar != null) {
            chargeBar.update();
        }
        abilitySkeleton.update();

        Object[] bitmaps = abilityIcons.keys();
        for (int i = 0; i < bitmaps.length; i++) {
            HUDAbilityIcon icon = (HUDAbilityIcon) abilityIcons.get((String) bitmaps[i]);
            icon.update();
        }

        updateFillRatio();
    }

    public static void updateFillRatio() {
        if (trackedEnemies != null && trackedEnemies.size() > 0) {
            // In enemy mode, current HP is capped at 95% of the combined max, and the ratio is 1
            // minus current over max, clamped to 0 to 0.95. For example, max 200 and current 50
            // give 0.75, and current 200 is capped to 190, giving 0.05.
            float hpCurrent = Utility.clamp(0, totalMaxHP(trackedEnemies) * 0.95f, totalCurrentHP(trackedEnemies));
            float hpMax = totalMaxHP(trackedEnemies) * 1f;
            fillRatio = Utility.clamp(0, 0.95f, 1 - hpCurrent / hpMax);
        } else if (startPlayerPosition != null && startTouchPoint != null) {
            // If shotCount is 0, fillRatio becomes 0.
            float playerCurrent = Utility.clamp(0, ScoreManager.shotCount * 0.95f, ScoreManager.rewardCount);
            // In shot mode, the ratio is rewards over shots, with rewards capped at 95% of shots;
            // 10 shots and 4 rewards give 0.4, and 12 rewards cap at 9.5 and give 0.95.
            float playerMax = ScoreManager.shotCount * 1f;
            fillRatio = playerMax > 0 ? playerCurrent / playerMax : 0;
        }
    }

    @Override
    public void animationEventOfSkeleton(int animId, float trackTime, String eventName) {
        // Only the event with animId 22 moves the current icon: it claims a free slot and eases
        // the icon there at half scale, or leaves it in place when no slot is free.
        if (animId == 22 && currentIcon != null) {
            // Add the ability icon to new location in the group
            HUDAbilityIconLocation location = findFreeIconLocation();
            if (location != null) {
                Point point = location.position;

                currentIcon.location = location;
                currentIcon.setTargetPosition(point.x, point.y);
                currentIcon.setTargetScale(0.5f);
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        // Any completed animation sends the skeleton back to blank, the state initialize starts it
        // in.
        abilitySkeleton.setAnimation(PlatformService.hashStringKey("blank"), -1);
    }

    @Override
    public void onPendingItem(String item) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int fromAnimId, int toAnimId) {

    }

}
