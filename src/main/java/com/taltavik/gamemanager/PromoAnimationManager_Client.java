/*
 * Places and drives promotional spots for the current game view: each spot is a Spine animation,
 * an animation with a web view over one of its bones, or a transparent web view. After the base
 * manager reports all spots ready, initSkeletons loads atlases on the render thread. It then
 * builds one skeleton and one collision shape per animated spot, stored in two maps keyed by spot
 * name. Each frame, render calls update, which reads the view's spot index, switches spots when it
 * changes, then moves and advances the skeleton before render draws it. Touches are hit-tested
 * against the current spot's collision shape, and animation events start an impression report at
 * most once per impressionSent reset. initialize must run before the listener callbacks, since
 * they use the static instance and its maps.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoSpot;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoAnimationManager_Client extends PromoAnimationManager implements AnimationEventListener, PromoAdEventListener {
    /* flags start*/
    public static boolean initDone = false;
    /**
     * The manager made by initialize; createSkeleton registers it as the event listener of every
     * skeleton it builds.
     */
    public static PromoAnimationManager_Client instance;
    /**
     * Set on the impression thread when a report starts and cleared by setupSpot; while it is set,
     * later impression events for the same spot are skipped.
     */
    public boolean impressionSent = false;
    /**
     * True only while the current skeleton is being drawn; render recomputes it every frame, and
     * onTouch requires it for web view clicks.
     */
    public boolean skeletonActive = false;
    /* flags end*/

    /* values start*/
    public float spotX, spotY;
    /**
     * Ratios from design coordinates to screen pixels, applied to spot positions and web view
     * sizes; both stay 0 if the constructor's screen query throws.
     */
    public float scaleX, scaleY;
    /* values end*/

    /* bones start*/
    public Bone spotBone, secondaryBone;
    /* bones end*/

    /* skeletons start*/
    public SpineSkeleton skeleton;
    /* skeletons end*/

    /* collisions start*/
    public CollisionSpine collision;
    /* collisions end*/

    /* maps start*/
    public DictionaryKeyValue skeletons, collisions;
    /* maps end*/

    public PromoAnimationManager_Client() {
        try {
            // scaling the component position values as per the aspect ratio difference
            scaleX = com.taltavik.riextensions.utilities.Utility.getScreenWidth() / (float) GameManager.designWidth;
            scaleY = com.taltavik.riextensions.utilities.Utility.getScreenHeight() / (float) GameManager.screenHeight;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void log(String s) {
        Debug.log("PromoAnimationClient >>> " + s);
    }

    /**
     * Resetting both inherited spot indices to -1 makes the next update treat the view as having
     * no spot.
     */
    public static void dispose() {
        previousSpotIndex = currentSpotIndex = -1;
    }

    /**
     * The maps must exist before setListener, because the callbacks it enables lead to
     * initSkeletons and createSkeleton, which write into them.
     */
    public static void initialize() {
        //manager should refer to new instance
        instance = new PromoAnimationManager_Client();
        instance.skeletons = new DictionaryKeyValue();
        instance.collisions = new DictionaryKeyValue();
        //register as the promo ad listener
        PromoAnimationManager.setListener(instance);
        //initialize the promo ad view
        PromoAdView.init();
    }

    /**
     * this method will be executed in a separate thread.
     * UI will not be blocked / frozen in the meantime.
     */
    @Override
    public void onAllSpotsInitialized() {
        // initSkeletons blocks while it waits for the render thread, so it runs on its own thread
        // here; on the render thread itself the wait would never end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Debug.log("<<Promo>>All spots initialized");
                initSkeletons();
            }
        }).start();
    }

    /**
     * This method is the onAdLoaded listener for all the promo spots.
     */
    @Override
    public void onAdLoaded(String keyName) {
        try {
            // Key names are matched without case against the current spot's plain URL and its
            // native ad URL; loads for any other spot are ignored.
            if (currentSpot != null && (keyName.equalsIgnoreCase(currentSpot.url) || keyName.equalsIgnoreCase(currentSpot.nativeAdUrl))) {
                // A key equal to both URLs counts as the plain one. The web view gets the spot
                // rectangle in screen pixels, e.g. x 100 with scaleX 1.5 becomes 150, while
                // rotation is passed unscaled.
                if (keyName.equalsIgnoreCase(currentSpot.url)) {
                    placeWebView(false, currentSpot.x * scaleX, currentSpot.y * scaleY,
                            currentSpot.webViewWidth * scaleX, currentSpot.webViewHeight * scaleY, currentSpot.rotation);
                } else {
                    placeWebView(true, currentSpot.x * scaleX, currentSpot.y * scaleY,
                            currentSpot.webViewWidth * scaleX, currentSpot.webViewHeight * scaleY, currentSpot.rotation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationLoop(int trackIndex, int loopCount) {
        //intentionally left empty.
    }

    /**
     * Not used here.
     */
    @Override
    public void onAnimationComplete(int trackIndex) {
        //intentionally left blank.
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animationName) {
        PromoAnimationManager_Client.log("Animation Event : " + animationName);
        try {
            // Events are configured per animation name; a name with no entry gives null, and the
            // resulting exception is caught and printed below.
            JSONArray events = animationEvents.get(animationName);

            for (int i = 0; i < events.length(); i++) {
                final JSONObject event = events.getJSONObject(i);
                String eventType = event.getString("type");
                // "sound" is matched with case and impressionURL without it; any other type does
                // nothing here.
                if (eventType.equals("sound")) {
                    continue;
                }
                if (eventType.equalsIgnoreCase("impressionURL")) {
                    if (!impressionSent) {
                        // The report goes out on a background thread so the animation callback
                        // does not wait for it; "unknown" stands in for the spot details when no
                        // spot is selected.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //mark it true asap
                                impressionSent = true;
                                String spotTag = "unknown", spotName = "unknown", spotPath = "unknown";
                                if (currentSpot != null) {
                                    spotPath = currentSpot.path;
                                    spotTag = currentSpot.animationName;
                                    spotName = currentSpot.name;
                                }

                                PushMessageManager.sendImpression(event, spotTag, spotPath, spotName);
                            }
                        }).start();
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Loads the atlas for each animated spot, then builds skeletons for animated and web view
     * spots and activates transparent web view spots that have a URL.
     */
    public final void initSkeletons() {
        try {
            // Indexed like spots; entries for skipped spots stay null.
            TextureAtlas[] skeletonData = new TextureAtlas[spots.length];
            initDone = false;
            // atlases are loaded on the render thread
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < spots.length; i++) {
                        PromoSpot promo = spots[i];
                        if (promo.animationName == null) {
                            continue;
                        }
                        if (promo.adType == PromoSpot.AdType.TRANSPARENT_WEB_VIEW) {
                            continue;
                        }
                        // TextureAtlas creates GPU textures, which is why this loop runs through
                        // postRunnable on the render thread.
                        skeletonData[i] = new TextureAtlas(new FileHandle(promo.atlasPath));
                    }
                    initDone = true;
                }
            });

            // Polls every 500 ms until the render thread finishes the atlas loop; initDone is the
            // only signal between the two threads.
            while (!initDone) {
                com.taltavik.riextensions.utilities.Utility.sleep(500);
            }

            for (int i = 0; i < spots.length; i++) {
                PromoSpot spot = spots[i];
                switch (spot.adType) {
                    // Both animated types build a skeleton from the atlas loaded above;
                    // createSkeleton skips spots with no animation name, whose atlas slot is null.
                    case PROMO_ANIM: {
                        createSkeleton(spot, skeletonData[i]);
                        break;
                    }
                    case WEB_VIEW: {
                        createSkeleton(spot, skeletonData[i]);
                        break;
                    }
                    case TRANSPARENT_WEB_VIEW: {
                        String promoURL = spot.url;
                        // A transparent spot becomes active only with a non-empty URL; it gets no
                        // skeleton, so setupSpot finds nothing for it in the maps.
                        if (promoURL != null && !promoURL.equalsIgnoreCase("")) {
                            spot.isActive = true;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (debugEnabled) {
                debugLogs.add("SKELETON INITIALIZE EXCEPTION " + java.util.Arrays.toString(e.getStackTrace()));
            }
            // On failure initDone is cleared, and spots not yet reached keep their previous active
            // state.
            initDone = false;
            e.printStackTrace();
        }
    }

    /**
     * Requests another native ad, alternating between the two slots nativeAd1 and nativeAd2.
     */
    public final void loadNativeAds() {
        if (Game.promoDisabled) {
            return;
        }
        if (nativeAds != null) {
            // A non-null but empty native ad list refills slot one and stops there; a null list
            // goes on to the alternation below.
            if (nativeAds.size() < 1) {
                //autoreplace native
                AdManager.loadAd("nativeAd1");
                return;
            }
        }

        // Whichever slot is loaded, the other one is requested; with neither loaded, nativeAd1 is
        // requested whether or not a load is in progress, since both remaining branches do the
        // same.
        if (AdManager.isAdLoaded("nativeAd1")) {
            AdManager.loadAd("nativeAd2");
        } else if (AdManager.isAdLoaded("nativeAd2")) {
            AdManager.loadAd("nativeAd1");
        } else if ((!AdManager.isAdLoading("nativeAd1") && !AdManager.isAdLoading("nativeAd2"))) {
            AdManager.loadAd("nativeAd1");
        } else {
            AdManager.loadAd("nativeAd1");
        }
    }

    /**
     * Called from setupSpot only when the spot's skeleton and collision both exist; spotBone then
     * feeds updatePosition every frame.
     */
    public final void setupWebView() {
        if (Game.promoDisabled) {
            return;
        }

        //play the animation
        skeleton.setAnimationByNameLooped(currentSpot.animationName, true);

        //primary bone is compulsory
        spotBone = skeleton.skeleton.findBone(currentSpot.boneName);

        //secondary bone is optional
        if (currentSpot.secondaryBoneName != null) {
            // With no secondary name, the field keeps whatever it held.
            secondaryBone = skeleton.skeleton.findBone(currentSpot.secondaryBoneName);
        }

        //add the webview on the UI thread
        PromoAnimationManager.showWebView(false, currentSpot.name, currentSpot.url, this);
    }

    /**
     * The native URL replaces the plain one only at a rotation time, with a non-empty native list
     * and at least one native slot loaded.
     */
    public final void showTransparentWebView(boolean isNativeAdNewRotationTime) {

        String url = currentSpot.url;
        // Example: rotation time true, two native ads listed and nativeAd2 loaded gives the native
        // URL; rotation time false always keeps the plain URL.
        boolean shouldLoadNativeAd = isNativeAdNewRotationTime && nativeAds != null && nativeAds.size() > 0 &&
                (AdManager.isAdLoaded("nativeAd1") || AdManager.isAdLoaded("nativeAd2"));

        if (shouldLoadNativeAd) {
            url = currentSpot.nativeAdUrl;
        }

        // Registering here makes listener == this, which update checks before closing the web view
        // on a spot change.
        setListener(this);

        //add the webview on the UI thread
        PromoAnimationManager.showWebView(url.equals(currentSpot.nativeAdUrl), currentSpot.name, url, this);

        // Rotation times also request the next native ad, after the current one has been handed to
        // the web view.
        if (isNativeAdNewRotationTime) {
            //load the next native ad here.
            loadNativeAds();
        }
    }

    /**
     * Returns true only when the current spot consumed the touch, so unhandled touches can pass
     * on.
     */
    public boolean onTouch(int x, int y) {
        // Guards run in order: no spot index, a missing or inactive spot, promos disabled; any of
        // them lets the touch through.
        if (currentSpotIndex == -1) {
            return false;
        }
        if (currentSpot == null || !currentSpot.isActive) {
            return false;
        }
        if (Game.promoDisabled) {
            return false;
        }
        // A spot with no collision shape never consumes touches.
        if (collision != null) {
            if (collision.isInside((float) x, (float) y)) {
                boolean isHandled = false;
                switch (currentSpot.adType) {
                    case PROMO_ANIM: {
                        openPromo();
                        isHandled = true;
                        break;
                    }
                    case WEB_VIEW: {
                        // A web view spot reacts only while render has set skeletonActive and its
                        // bone was found; otherwise the touch is not consumed, even inside the
                        // shape. Transparent spots always fall through.
                        if (spotBone != null && skeletonActive) {
                            Game.onPromoClicked();
                            onWebViewClick(x, y);
                            isHandled = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return isHandled;
            }
        }
        return false;
    }

    public final void onWebViewClick(float x, float y) {
        // Clicks count only while the skeleton plays the spot's own animation, compared by
        // platform animation id.
        if (skeleton.animationIndex != PlatformService.getAnimationId(currentSpot.animationName)) {
            return;
        }
        /*
         * Checks whether the touch happened inside the spot's predefined clickable region.
         */
        if (collision != null) {
            // The close happens only when the attachment under the touch has exactly the spot's
            // clickRegion name.
            if (collision.getAttachmentNameAt(x, y).equals(currentSpot.clickRegion)) {
                PromoAdView.instance.close();
            }
        }
    }

    /**
     * update runs before any draw check, so spot switching and web view show/hide still happen on
     * frames where nothing is drawn.
     */
    public void render(PolygonSpriteBatch g) {
        if (Game.promoDisabled) {
            return;
        }
        try {
            update();

            //render if allowed
            if (currentSpot == null || !currentSpot.isActive) {
                return;
            }

            // Nothing is drawn while previousSpotIndex is -1.
            if (previousSpotIndex == -1) {
                return;
            }

            if (skeleton == null) {
                return;
            }

            switch (currentSpot.adType) {
                case PROMO_ANIM: {
                    skeletonActive = true;
                    break;
                }
                case WEB_VIEW: {
                    // Web view spots draw their animation only while the web view is showing;
                    // transparent and other types never draw.
                    if (PromoAdView.instance.state == PromoAdView.State.SHOWING) {
                        skeletonActive = true;
                    } else {
                        skeletonActive = false;
                    }
                    break;
                }
                default: {
                    skeletonActive = false;
                }
            }

            if (skeletonActive) {
                SpineSkeleton.drawAtOrigin(g, skeleton.skeleton);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the selected spot with the current view, then advances it; every exception is
     * swallowed, so a failing frame leaves state as it was.
     */
    public void update() {
        try {
            if (GameManager.currentView != null) {
                // The view's end id is used as the spot index, and -1 means no spot.
                currentSpotIndex = GameManager.currentView.getEndId();
                // The web view is hidden while the view has sub-views and shown again once there
                // are none.
                if (GameManager.currentView.subViews.size() > 0) {
                    if (PromoAdView.instance != null) {
                        PromoAdView.instance.hide();
                    }
                } else {
                    if (PromoAdView.instance != null) {
                        PromoAdView.instance.show();
                    }
                }
            }

            // With no spot, previousSpotIndex also becomes -1, so a later spot is seen as a
            // change, and any web view this manager opened is closed.
            if (currentSpotIndex == -1) {
                previousSpotIndex = currentSpotIndex;
                if (listener == this) {
                    //kill the animation
                    PromoAdView.instance.close();
                }
                return;
            }

            // Change detection compares against previousSpotIndex, which this method assigns only
            // in the no-spot case above.
            if (currentSpotIndex != previousSpotIndex) {
                if (listener == this) {
                    //kill the animation
                    PromoAdView.instance.close();
                }
                // After selectSpot, the index and spot are checked again before setup, because
                // either may now be -1 or inactive.
                selectSpot(currentSpotIndex);

                if (currentSpotIndex == -1) {
                    return;
                }

                if (currentSpot == null || !currentSpot.isActive) {
                    return;
                }

                // A spot whose setup throws is deactivated, so render and onTouch ignore it from
                // then on.
                try {
                    setupSpot();
                } catch (Exception e) {
                    e.printStackTrace();
                    //deactivate the spot
                    currentSpot.isActive = false;
                }
            }

            // Runs every frame for an active spot, not only after a switch.
            if (currentSpot != null && currentSpot.isActive) {
                updatePosition();
                animateSkeleton(spotX, spotY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from the Update Function. Positions are updated here.
     */
    public final void updatePosition() {
        // The skeleton is placed in design coordinates, while spotX and spotY below are in screen
        // pixels.
        if (skeleton != null) {
            Skeleton root = skeleton.skeleton;
            root.setPosition(currentSpot.x, currentSpot.y);

            Bone rootBone = skeleton.skeleton.getRootBone();
            rootBone.setScale(currentSpot.scaleX, currentSpot.scaleY);

            skeleton.skeleton.getRootBone().setRotation(currentSpot.rotation);
        }

        if (spotBone != null) {
            // Example: a bone at world x 20 with spot x 100 and scaleX 1.5 gives spotX 180.
            spotX = (spotBone.getWorldX() + currentSpot.x) * scaleX;
            spotY = (spotBone.getWorldY() + currentSpot.y) * scaleY;
        }

        if (secondaryBone != null) {
            secondaryBone.getWorldX();
            float spotPositionX = currentSpot.x;
            int halfWidth = currentSpot.width / 2;
            secondaryBone.getWorldY();
            float spotPositionY = currentSpot.y;
            int halfHeight = currentSpot.height / 2;
        }
    }

    /**
     * The switch does nothing for any type; the work is advancing the skeleton and then its
     * collision shape.
     */
    public final void animateSkeleton(float x, float y) {
        switch (currentSpot.adType) {
            case PROMO_ANIM: {
                break;
            }
            case WEB_VIEW: {
                break;
            }
            case TRANSPARENT_WEB_VIEW: {
                break;
            }
            default:
                break;
        }

        if (skeleton != null) {
            // collision is non-null whenever skeleton is, because createSkeleton stores both under
            // the same spot name and setupSpot reads both by that name.
            skeleton.update();
            collision.update();
        }
    }

    /**
     * Binds the newly selected spot to its prebuilt skeleton and collision shape and starts it by
     * type; this is the only place impressionSent is cleared.
     */
    public final void setupSpot() {
        if (Game.promoDisabled) {
            return;
        }
        //reset the impression flag for the new spot
        impressionSent = false;
        // Both lookups give null for spots without a skeleton, such as transparent web views.
        skeleton = (SpineSkeleton) skeletons.get(currentSpot.name);
        collision = (CollisionSpine) collisions.get(currentSpot.name);

        switch (currentSpot.adType) {
            case PROMO_ANIM: {
                // An animated spot missing either piece gets no animation, though it stays active.
                if (skeleton != null && collision != null) {
                    skeleton.setAnimationByNameLooped(currentSpot.animationName, true);
                }
                break;
            }
            case WEB_VIEW: {
                if (skeleton != null && collision != null) {
                    setupWebView();
                }
                break;
            }
            case TRANSPARENT_WEB_VIEW: {
                showTransparentWebView(currentSpot.isNativeAdRotationTime);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the runtime skeleton for one spot and activates it; it must run after initialize,
     * since it registers the static instance as listener and writes into the maps.
     */
    public final void createSkeleton(PromoSpot promo, TextureAtlas skeletonData) {
        if (promo.animationName == null) {
            return;
        }

        SkeletonData spineData = null;
        // The loader's scale resizes the skeleton data as it is read; a skeleton type other than
        // JSON or BINARY leaves spineData null.
        if (promo.skeletonType == PromoSpot.SkeletonType.JSON) {
            SkeletonJson jsonLoader = new SkeletonJson(skeletonData);
            //scale the skeleton
            jsonLoader.setScale(promo.scale);
            spineData = jsonLoader.readSkeletonData(new FileHandle(promo.jsonPath));
        } else if (promo.skeletonType == PromoSpot.SkeletonType.BINARY) {
            SkeletonBinary skeletonBinaryLoader = new SkeletonBinary(skeletonData);
            //scale the skeleton
            skeletonBinaryLoader.setScale(promo.scale);
            spineData = skeletonBinaryLoader.readSkeletonData(new FileHandle(promo.binaryPath));
        }
        SpineSkeleton skeleton = new SpineSkeleton(null, skeletonData, spineData);
        skeleton.setEventListener(instance);

        // Entries are keyed by spot name, so two spots with the same name share the skeleton built
        // last.
        skeletons.put(promo.name, skeleton);
        collisions.put(promo.name, new CollisionSpine(skeleton.skeleton));
        promo.isActive = true;
    }
}
