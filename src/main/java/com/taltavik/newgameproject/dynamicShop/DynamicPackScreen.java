/*
 * Runs a full-screen shop overlay that waits for the dynamic IAP configuration, builds a Spine
 * skeleton for the background, and places one DynamicShopPallete on each product whose pallete
 * bone exists in that skeleton. update starts buildShop once, as soon as isReadyToSetUp passes.
 * While palletes is still null, paintUI shows animated loading text, or a connection prompt once
 * the timeout expires. After setup, update keeps the skeleton placed, updates the palletes and
 * logs one impression per entry. Touches are routed either to the close button or to the first
 * pallete that accepts them.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class DynamicPackScreen extends Screen {
    /**
     * Static count of visits: the constructor resets it to 0 and onEnter increments it.
     * refreshCoinPack uses it to pick which product animation the background loops.
     */
    public static int visitCount=0;

    /**
     * Set when buildShop throws; from then on update does nothing and paintUI shows the error
     * text.
     */
    public boolean setupFailed;
    public final int guiId = 1001;

    public static int idleAnimId = PlatformService.hashStringKey("idle");

    public SpineSkeleton skeleton;

    public GUIObject closeButton;

    public Bone scrollBone;
    public Bone topBone;
    public Bone bottomBone;
    public float scrollHeight;
    public float topBoneY;

    /**
     * Pointer id of the active drag, or -999 when no drag is active; buildShop and onTouchUp set
     * it back to -999.
     */
    public int dragPointer;
    public int lastDragY;
    /**
     * Sum of the absolute smoothed movement since touch down; above 10, a release counts as a drag
     * and not a tap.
     */
    public int dragDistance;

    public float friction = 0.1f;
    public float scrollVelocity;

    /**
     * Stays null until buildShop runs, and paintUI treats null as still loading.
     */
    public ArrayList palletes;
    public boolean setupStarted;

    /**
     * Limits how long the loading text is shown before the connection prompt replaces it.
     */
    public Timer timeoutTimer;
    public Timer dotsTimer = new Timer(1);
    /**
     * Number of dots after the loading text; paintUI cycles it through 1 to 4.
     */
    public int dotCount = 1;
    public String loadingDots;
    public String place = "NA";
    public static boolean shopShowing;


    public boolean impressionSent;

    /**
     * The close button's x comes from designWidth and its y from screenHeight plus the current
     * offset, so it sits near the top right.
     */
    public DynamicPackScreen(GameView currentView) {
        super(437, currentView, "DynamicPackScreen");
        visitCount = 0;
        dotsTimer.startSafely();


        palletes = null;

        timeoutTimer = new Timer(10);


        // Position arguments use designWidth for x and screenHeight for y.
        closeButton = GUIObject.createFromFramesScaled(guiId, (int) (GameManager.designWidth * 0.9f), (int) (GameManager.screenHeight * 0.2 + GameGDX.currentOffset), new Bitmap[]{new Bitmap("dynamicShop/donotdelete/close"), new Bitmap("dynamicShop/donotdelete/closePressed")}, 1);
    }


    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        // Resets the close button to its normal frame, because onTouchDown switched it to the
        // pressed frame.
        closeButton.frameIndex = 0;
        // Ends a drag by this pointer; if the finger moved more than 10, the release scrolled and
        // must not press anything.
        if (dragPointer == pointerId) {
            dragPointer = -999;
            if (dragDistance > 10) {
                return;
            }
        }

        // This only changes the screen and does not return, so the pallete loop below still runs
        // for the same point.
        if (closeButton.containsPoint(x, y)) {
            view.onScreenChanged(view.screen);
        }

        // Only the first pallete whose bounding box contains the point handles the tap.
        if (palletes != null) {
            for (int i = 0; i < palletes.size(); i++) {
                DynamicShopPallete tempPallete = (DynamicShopPallete) palletes.get(i);
                if (tempPallete.handleTouch(x, y)) {
                    return;
                }
            }
        }
    }

    @Override
    public void update() {
        // While loading, setupStarted makes buildShop run at most once, even if it throws.
        if (palletes == null) {

            if (!setupStarted && isReadyToSetUp()) {
                setupStarted = true;
                try {
                    buildShop();
                } catch (Exception e) {
                    // buildShop assigns palletes before it can throw, so palletes is non-null here
                    // and paintUI moves from the loading text to the error text.
                    setupFailed = true;
                    e.printStackTrace();
                }
            }
            return;
        }

        if (DynamicIAPManager.hasError || setupFailed) {
            return;
        }

        // Logs only once per visit, because onEnter clears impressionSent.
        sendInsufficientImpression();
        // The offset is added here as in buildShop, so the skeleton stays where it was placed at
        // build time.
        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.screenHeight / 2f + GameGDX.currentOffset);

        skeleton.update();


        for (int i = 0; i < palletes.size(); i++) {
            ((DynamicShopPallete) palletes.get(i)).update();
        }
        onReady();
    }


    public final void onReady() {
    }

    @Override
    public void onCommand(String cmd) {

    }

    @Override
    public void onSelection(int menuId, int buttonId, String[] options) {

    }

    /**
     * Steps must keep this order: the skeleton and bones must exist, and topBoneY must be set,
     * before any DynamicShopPallete is built, because its constructor reads topBoneY as its
     * visibility limit.
     */
    public void buildShop() {
        palletes = new ArrayList();

        loadSkeleton("coinPacks");

        // These bones must exist in the background skeleton; scrollBone and topBone are read right
        // after without a null check.
        topBone = skeleton.skeleton.findBone("top");
        bottomBone = skeleton.skeleton.findBone("bottom");
        scrollBone = skeleton.skeleton.findBone("scroll");

        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.screenHeight / 2f + GameGDX.currentOffset);
        skeleton.update();
        skeleton.update();
        // scrollHeight keeps the scroll bone's local Y so that onEnter can put it back; topBoneY
        // is a world Y and marks where palletes count as visible.
        scrollHeight = scrollBone.getY();
        topBoneY = topBone.getWorldY();

        refreshCoinPack();

        // A product gets a pallete only if it has pallete data and its boneName names a bone in
        // the background skeleton; other products are skipped silently.
        if (DynamicConfigClient.clientsByProductId != null && DynamicConfigClient.clientsByProductId.size() > 0) {
            Object keys[] = DynamicConfigClient.clientsByProductId.keys();
            for (int i = 0; i < keys.length; i++) {
                DynamicIAPClient iapClient = (DynamicIAPClient) DynamicConfigClient.clientsByProductId.get((String) keys[i]);
                com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete pallete = iapClient.product.shopPallete;
                if (pallete != null) {
                    final Bone tempAnchor = skeleton.skeleton.findBone(pallete.boneName);
                    if (iapClient.product.shopPallete != null && tempAnchor != null) {
                        DynamicShopPallete model = new DynamicShopPallete(this, iapClient, tempAnchor);
                        palletes.add(model);
                    }
                }
            }
        }


        dragPointer = -999;
    }

    /**
     * Sends the insufficientImpression event with the current place; analytics failures are caught
     * so the screen keeps running.
     */
    public final void sendInsufficientImpression() {
        if (impressionSent) {
            return;
        }
        impressionSent = true;

        try {
            DictionaryKeyValue params=new DictionaryKeyValue();
            params.put("place", place);
            AnalyticsManager.logEvent("insufficientImpression",
                    params,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs at least one configured client. With the asset bundle that is enough; without it, the
     * IAP manager must also be ready and free of errors.
     */
    public final boolean isReadyToSetUp() {

        if (DynamicConfigClient.clientsByProductId == null) {
            return false;
        }
        if (DynamicConfigClient.clientsByProductId.size() == 0) {
            return false;
        }


        if (DynamicIAPProduct.useAssetBundle) {
            //Valid
        } else {
            if (DynamicIAPManager.hasError) {
                return false;
            }
            if (!DynamicIAPManager.isReady) {
                return false;
            }
        }


        return true;
    }

    /**
     * Fills slot 0 of the array so that a call posted to another thread can hand its result back
     * to the waiting thread.
     */
    public final void loadAtlas(final String assetKey, final TextureAtlas atlases[]) {
            atlases[0] = new TextureAtlas(new FileHandle(DynamicIAPManager.backgroundAssets.get(assetKey).atlasFile));
    }

    /**
     * Picks bundled assets or downloaded files according to DynamicIAPProduct.useAssetBundle.
     */
    public final void loadSkeleton(final String assetKey) {
            if (DynamicIAPProduct.useAssetBundle) {
                loadSkeletonFromAssets(assetKey);
            } else {
                loadSkeletonFromFiles(assetKey);
            }
    }

    /**
     * Only the atlas is built on the GL thread; the skeleton data is then parsed on the calling
     * thread, from JSON when that file exists and from the binary file otherwise.
     */
    public final void loadSkeletonFromFiles(final String assetKey) {
        final TextureAtlas atlases[] = {null};
        final SkeletonData skeletonData[] = {null};
        // The texture atlas creates GL textures, so off the GL thread the load is posted with
        // Gdx.app.postRunnable; on the GL thread it runs right away, because waiting there for
        // posted work would never end.
        if (GameGDX.glThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadAtlas(assetKey, atlases);
                }
            });
        } else {
            loadAtlas(assetKey, atlases);
        }
        // Wait until the atlas has been created on the GL thread
        while (atlases[0] == null) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BackgroundSpineAssets assets = DynamicIAPManager.backgroundAssets.get(assetKey);
        if (assets.jsonFile != null && assets.jsonFile.exists()) {

            SkeletonJson json = new SkeletonJson(atlases[0]);

            json.setScale(assets.scale);
            skeletonData[0] = json.readSkeletonData(new FileHandle(assets.jsonFile));
        } else {
            try {
                SkeletonBinary binary = new SkeletonBinary(atlases[0]);

                binary.setScale(assets.scale);
                // Errors in the binary read are caught, which leaves skeletonData null when the
                // SpineSkeleton is made below.
                skeletonData[0] = binary.readSkeletonData(new FileHandle(assets.binaryFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skeleton = new SpineSkeleton(this, atlases[0], skeletonData[0]);
    }

    public final void createSkeletonFromAssets(final String assetKey) {
        BackgroundSpineAssets assets = DynamicIAPManager.backgroundAssets.get(assetKey);
        // Map the downloaded file path to the bundled asset name
        String skeletonAssetName = "dynamicShop/" + assets.atlasFile.getPath().replace("/data/user/0/com.taltavik.skyforce1945two/app_dynamiciap/backgroundSpine/", "").replace("/skeleton.atlas", "");
        SkeletonResources spineResources = new SkeletonResources(skeletonAssetName, assets.scale);

        skeleton = new SpineSkeleton(this, spineResources.atlas, spineResources.data);
    }

    /**
     * Same thread handoff as loadSkeletonFromFiles, but the whole skeleton is built on the GL
     * thread and the wait polls the skeleton field.
     */
    public final void loadSkeletonFromAssets(final String assetKey) {
        if (GameGDX.glThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    createSkeletonFromAssets(assetKey);
                }
            });
        } else {
            createSkeletonFromAssets(assetKey);
        }

        // Wait until the skeleton has been created on the GL thread
        while (skeleton == null) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public final void refreshCoinPack() {
        if (skeleton != null) {
            BackgroundSpineAssets assets = DynamicIAPManager.backgroundAssets.get("coinPacks");
            if (assets.productIds != null) {
                // The modulo cycles through the product ids across visits: with 3 ids, visitCount
                // 4 picks index 1. The animation is looked up by the hash of the product id.
                String currentProductId = assets.productIds[visitCount % assets.productIds.length];
                skeleton.setAnimationLooped(PlatformService.hashStringKey(currentProductId), true);
            } else {
                skeleton.setAnimationLooped(idleAnimId, true);
            }

            // Called before buildShop has made the skeleton, this does nothing; buildShop calls it
            // again once the skeleton exists.
            skeleton.update();
            skeleton.update();
        }
    }

    @Override
    public void deallocate() {

        // Errors during cleanup are only logged, so leaving the screen never throws.
        try {
            if (closeButton != null) {
                closeButton.deallocate();
            }
            closeButton = null;

            if (palletes != null) {
                for (int i = 0; i < palletes.size(); i++) {
                    ((DynamicShopPallete) palletes.get(i)).deallocate();
                }
                palletes.clear();
            }
            palletes = null;

            if (skeleton != null) {
                skeleton.dispose();
            }
            skeleton = null;
        } catch (Exception e) {
            Debug.print("==========================================================Error during shop deallocation=================================================================");
        }
    }

    @Override
    public void onEnter() {
        // Increments before refreshCoinPack, so the first visit after construction uses product
        // index 1 when more than one id is listed.
        visitCount++;
        impressionSent = false;
        refreshCoinPack();

        // Clears any drag state left from the last visit, and puts the scroll bone back to its
        // built position if the shop is already set up.
        scrollVelocity = 0;
        dragDistance = 0;

        if (scrollBone != null) {
            scrollBone.setY(scrollHeight);
        }
        // Restarts the loading timeout for each visit.
        timeoutTimer.startSafely();
        shopShowing = true;
    }

    /**
     * Clearing each pallete's impression flag lets them log again on the next visit.
     */
    @Override
    public void onExit() {
        try {
            if (palletes != null) {
                for (int i = 0; i < palletes.size(); i++) {
                    ((DynamicShopPallete) palletes.get(i)).resetImpression();
                }
            }


            shopShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBecomeActive() {

    }

    @Override
    public void onInterrupt(int type) {

    }

    @Override
    public void onResume(int type) {

    }

    @Override
    public void onBack() {
        // The back key does the same as the close button.
        view.onScreenChanged(view.screen);
    }

    @Override
    public void paintBackground(PolygonSpriteBatch pbGL) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paintEntities(pbGL);
        }

    }

    @Override
    public void paintUI(PolygonSpriteBatch pbGL) {
        // A dark rectangle that starts 20% beyond the top left and is 1.4 times the design size on
        // each axis, so it covers the screen with margin.
        Bitmap.drawRect(pbGL, -GameManager.designWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 210);

        closeButton.render(pbGL);

        // Loading state: nothing is drawn from the skeleton or palletes here, because they may not
        // exist yet.
        if (palletes == null && !setupFailed) {

            // dotCount goes 1, 2, 3, 4 and back to 1, because 5 is reset on the same tick.
            if (dotsTimer.tick()) {
                dotCount++;
                if (dotCount >= 5) {
                    dotCount = 1;
                }
            }
            loadingDots = "";
            for (int i = 0; i < dotCount; i++) {
                loadingDots += ".";
            }

            // Once the timeout fires it is stopped, and the connection prompt stays until onEnter
            // starts the timer again.
            if (timeoutTimer.tick()) {
                timeoutTimer.stop();
            }
            if (!timeoutTimer.isRunning()) {
                Game.font.drawString(pbGL, "Please check your", GameManager.designWidth / 2f - (Game.font.getStringWidth("Please check your") * 1.3f) / 2f, GameManager.screenHeight / 2, 1.3f);
                Game.font.drawString(pbGL, "internet connection !", GameManager.designWidth / 2f - (Game.font.getStringWidth("internet connection !") * 1.3f) / 2f, GameManager.screenHeight / 2 + 50, 1.3f);
            } else {
                // The width comes from a fixed string and not the one with dots, so the text does
                // not move as the dots change.
                Game.font.drawString(pbGL, "Setting up shop" + loadingDots, GameManager.designWidth / 2f - (Game.font.getStringWidth("Setting up shop  ") * 1.3f) / 2f, GameManager.screenHeight / 2, 1.3f);
            }

            return;
        }

        if (setupFailed || DynamicIAPManager.hasError) {
            Game.font.drawString(pbGL, "Error setting up shop...", GameManager.designWidth / 2f - (Game.font.getStringWidth("Error setting up shop...") * 1.3f) / 2f, GameManager.screenHeight / 2, 1.3f);
        }


        // Drawn only after setup succeeded, which ensures skeleton and palletes are non-null.
        if (!DynamicIAPManager.hasError && !setupFailed) {
            SpineSkeleton.drawAtOrigin(pbGL, skeleton.skeleton);

            for (int i = 0; i < palletes.size(); i++) {
                ((DynamicShopPallete) palletes.get(i)).draw(pbGL);
            }

        }
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        if (dragPointer == pointerId) {
            // The per-move Y delta is smoothed halfway toward its previous value.
            scrollVelocity = Utility.interpolate(scrollVelocity, y - lastDragY, 0.5f);
            lastDragY = y;
            // Moves with a smoothed value over 100 are left out of dragDistance; lastDragY is
            // still updated first.
            if (scrollVelocity > 100) {
                return;
            }
            dragDistance += Math.abs(scrollVelocity);
        }
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        // Only one pointer is tracked at a time; later pointers are ignored until the first one
        // lifts.
        if (dragPointer == -999) {
            dragPointer = pointerId;
            lastDragY = y;
            dragDistance = 0;
        }
        // Shows the pressed frame and plays a click; the close action itself happens on touch up.
        if (closeButton.containsPoint(x, y)) {
            Game.playClickSound();
            closeButton.nextFrame();
        }
    }
}
