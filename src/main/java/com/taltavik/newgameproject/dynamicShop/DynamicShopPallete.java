/*
 * Shows one product entry in the dynamic shop as its own Spine skeleton, which follows an anchor
 * bone of the parent screen's skeleton. update moves it with that bone, keeps its looping
 * animation right and logs a packImpression each time the entry becomes visible. A tap inside its
 * bounding box plays the one-shot buy animation. When that animation completes, the entry logs a
 * click and starts a purchase; afterwards the parent view is refreshed on the app thread. The
 * atlas and skeleton data are kept in one static instance shared by all entries.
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
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class DynamicShopPallete implements AnimationEventListener, PendingItemListener {
    public final Screen screen;
    public Bone anchorBone;
    public SpineSkeleton skeleton;
    public DynamicIAPClient iapClient;
    public CollisionSpine collision;

    /**
     * Lowest world Y at which the entry counts as visible; it is taken from the pack screen's top
     * bone.
     */
    public float minVisibleY;

    public String priceText = "buy";
    public Bone priceBone;

    /**
     * Built by the first constructor call and reused by later ones. The first deallocate disposes
     * it and clears it, so the next constructor builds it again.
     */
    public static SkeletonResources sharedResources;

    public int normalAnimId;
    public int buyAnimId;
    public int ownedAnimId;
    public String place = "NA";

    public boolean impressionSent;

    public DynamicShopPallete(Screen screen, DynamicIAPClient clientPack, Bone bone) {
        this.anchorBone = bone;
        this.iapClient = clientPack;
        this.screen = screen;
        if (sharedResources == null) {

            if (DynamicIAPProduct.useAssetBundle) {

                // Map the downloaded file path to the bundled asset name
                String dirFile = DynamicIAPManager.getInstance().assets.dirFile.getPath().replace("/data/user/0/com.taltavik.skyforce1945two/app_dynamiciap/dynamicShopPalleteSpine/", "").replace("skeleton.png", "");
                // For example, the fixed prefix followed by pallete/skeleton.png becomes
                // dynamicShop/pallete/, with the trailing slash kept.
                String assetName = "dynamicShop/" + dirFile;
                sharedResources = new SkeletonResources(assetName, clientPack.product.shopPallete.scale, false);
            } else {
                // Uses the default config's files, reading JSON when that file exists and binary
                // otherwise, scaled by the first product's pallete scale.
                TextureAtlas atlas = new TextureAtlas(new FileHandle(DynamicIAPManager.defaultConfig.assets.atlasFile));
                SkeletonData skeletonData = null;
                if (DynamicIAPManager.defaultConfig.assets.jsonFile != null && DynamicIAPManager.defaultConfig.assets.jsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);

                    json.setScale(clientPack.product.shopPallete.scale);
                    skeletonData = json.readSkeletonData(new FileHandle(DynamicIAPManager.defaultConfig.assets.jsonFile));
                } else {

                    SkeletonBinary binary = new SkeletonBinary(atlas);

                    binary.setScale(clientPack.product.shopPallete.scale);
                    skeletonData = binary.readSkeletonData(new FileHandle(DynamicIAPManager.defaultConfig.assets.binaryFile));
                }


                sharedResources = new SkeletonResources(atlas, skeletonData);
            }
        }

        skeleton = new SpineSkeleton(this, sharedResources);
        collision = new CollisionSpine(skeleton.skeleton);

        priceBone = skeleton.skeleton.findBone("priceBone");

        normalAnimId = PlatformService.hashStringKey(clientPack.product.shopPallete.normalAnim);
        buyAnimId = PlatformService.hashStringKey(clientPack.product.shopPallete.buyAnim);
        // ownedAnimId stays 0 when no owned animation is set, and a purchased product then gets 0
        // as its normal animation here.
        if (clientPack.product.shopPallete.ownedAnim != null) {
            ownedAnimId = PlatformService.hashStringKey(clientPack.product.shopPallete.ownedAnim);
        }
        if (clientPack.product.purchased) {
            normalAnimId = ownedAnimId;
        }
        skeleton.setAnimationLooped(normalAnimId, true);


        // Drop an all-zero fractional part from the price
        String price = clientPack.product.price + "";
        // For example, 4.00 splits into 4 and 00, which are all zeros, so the text is 4; 4.99 is
        // kept as is, and 5 has no fraction and stays 5.
        String arr[] = price.split("\\.");
        if (arr.length > 1) {
            boolean isZero = true;
            for (int i = 0; i < arr[1].length(); i++) {
                if (arr[1].charAt(i) != '0') {
                    isZero = false;
                }
            }
            if (isZero) {
                priceText = arr[0];
            } else {
                priceText = clientPack.product.price;
            }
        } else {
            priceText = arr[0];
        }

        // Only the pack screen supplies a visibility limit and the insufficientScreen place; with
        // any other screen, minVisibleY stays 0 and place stays NA.
        if (screen instanceof DynamicPackScreen) {
            minVisibleY = ((DynamicPackScreen) screen).topBoneY;
            place = "insufficientScreen";
        }

    }


    public void update() {

        // A purchase made during the visit switches the entry to the owned animation, but only
        // when one is set.
        if (iapClient.product.purchased && ownedAnimId != 0) {
            normalAnimId = ownedAnimId;
        }
        // The buy animation is left running so that it can complete and start the purchase; any
        // other animation is replaced by the normal loop.
        if (skeleton.animationIndex != buyAnimId && skeleton.animationIndex != normalAnimId) {
            skeleton.setAnimationLooped(normalAnimId, true);
        }
        skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        skeleton.update();
        collision.update();

        // Visible means the anchor is within the top limit, the screen height minus the offset,
        // and the design width. The event fires once per stretch of visibility, and leaving the
        // area clears the flag.
        if (anchorBone.getWorldY() >= minVisibleY && anchorBone.getWorldY() < GameManager.screenHeight - GameGDX.currentOffset && anchorBone.getWorldX() >= 0 && anchorBone.getWorldX() <= GameManager.designWidth) {
            if (!impressionSent) {
                impressionSent = true;
                sendImpression();
            }
        } else {
            resetImpression();
        }

    }

    public final void sendImpression() {
        try {
            DictionaryKeyValue params=new DictionaryKeyValue();
            params.put("product_id", iapClient.product.productId);
            params.put("place", place);
            AnalyticsManager.logEvent("packImpression",
                    params, false);
            DebugScreenDisplay.addDebugText("packImpression|" + iapClient.product.productId + "|" + place, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Screen getScreen(DynamicShopPallete pallete) {
        return pallete.screen;
    }

    /**
     * The skeleton is drawn at the origin because update already placed it at the anchor's world
     * position.
     */
    public void draw(PolygonSpriteBatch pbGL) {
        SpineSkeleton.drawAtPoint(pbGL, skeleton.skeleton, Point.origin);
        if (priceBone != null) {
            // The price bone gives the position and scale: purchased items show a fixed label,
            // others show the currency symbol and the trimmed price.
            if (iapClient.product.purchased) {
                Game.font.drawStringTransformed(pbGL, "Purchased", priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getScaleX());
            } else {
                Game.font.drawStringAtBone(pbGL, iapClient.product.priceSymbol + priceText, priceBone);
            }
        }
    }


    @Override
    public void animationEventOfSkeleton(int i, float elapsedTime, String event) {

    }

    /**
     * Completing the buy animation is what triggers the purchase. The loop goes back to normal
     * first, so update does not see the finished buy animation.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == buyAnimId) {
            sendItemClick(iapClient.product.productId);

            this.skeleton.setAnimationLooped(normalAnimId, true);

            purchase();
        }
    }

    /**
     * In test mode the reward dialog appears and the screen refreshes at once; otherwise the
     * purchase runs in the background with this object as its listener.
     */
    public final void purchase() {
        if (DynamicIAPManager.useTestPurchase) {
            iapClient.showRewardDialog(iapClient.product.productId);
            refreshScreenOnMain(iapClient.product.productId);
        } else {
            iapClient.purchaseInBackground(iapClient.product.productId, "", this);
        }
    }

    public void onProductPurchased(String pid) { refreshScreenOnMain(pid); }

    /**
     * Posted to the app thread because purchase callbacks can arrive on another thread. It calls
     * onScreenChanged with the view's current screen, as the close button does.
     */
    public void refreshScreenOnMain(String pid) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getScreen(DynamicShopPallete.this).view.onScreenChanged(getScreen(DynamicShopPallete.this).view.screen);
            }
        });
    }

    @Override
    public void onPendingItem(String productId) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int index) {

    }

    public boolean handleTouch(float x, float y) {
        // Hits only the attachment named boundingbox. Because the buy animation does not loop, its
        // completion fires the purchase.
        if (collision.getAttachmentNameAt(x, y).equals("boundingbox")) {
            Game.playClickSound();
            this.skeleton.setAnimationLooped(buyAnimId, false);
            return true;
        }
        return false;
    }

    public void deallocate() {
        // Disposes the shared resources for every entry, so all entries should be deallocated
        // together, as the pack screen does.
        if (sharedResources != null) {
            sharedResources.dispose();
            sharedResources = null;
        }
        if (skeleton != null) {
            skeleton.dispose();
        }
        if (collision != null) {
            collision.deallocate();
        }

        skeleton = null;
        collision = null;

        iapClient = null;
    }

    public void resetImpression() {
        impressionSent = false;
    }

    /**
     * Logs the product id as itemName together with the place; failures are caught so the purchase
     * still goes ahead.
     */
    public void sendItemClick(String name) {
        try {
            System.out.println(name);
            DictionaryKeyValue params=new DictionaryKeyValue();
            params.put("itemName", name);
            params.put("place", place);

            AnalyticsManager.logEvent("StoreItemClick",
                    params,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
