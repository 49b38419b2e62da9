/*
 * Drives one dynamically configured purchase offer drawn with Spine. The constructor stores itself
 * in the static instance field and posts loadSkeletons to the render thread. Loading builds the
 * full-size skeleton, the bones used for price, timer and combo text, the hit area, the minimized
 * icon and any attached skeletons, and sets the starting state. Each frame, update eases the root
 * bone scale toward targetScroll while the product is SHOWING, and renderShowing or
 * renderMinimized draws according to product.state. onTouch turns taps into purchases, a shop view
 * switch, expanding or dismissing; purchases run on a worker thread and come back through
 * handleBillingResponse.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Points at the most recently constructed client; each constructor overwrites it.
     */
    public static DynamicIAPClient instance;
    public SpineSkeleton skeleton;
    public ArrayList attachedSkeletons = new ArrayList();
    public CollisionSpine collision;
    public Bone priceBone;
    public Bone timerBone;
    public String priceText;
    public String timeText;
    public GameFont font;
    /**
     * Eased toward targetScroll in update and used as the root bone scale, so 0 collapses the
     * popup and scrollTarget shows it at its configured size.
     */
    public float currentScroll;
    public float targetScroll;
    /**
     * Maps each DynamicComboProduct to the bone its label is drawn at; built only for COMBO
     * display.
     */
    public DictionaryKeyValue comboBones;
    /**
     * Static, so shared by every client; set again when a minimized icon is tapped and when
     * rendering sees a state that is neither SHOWING nor MINIMIZED.
     */
    public static boolean pendingAutoShow = true;
    /**
     * Static and shared by every client; set while a client renders SHOWING, and cleared on
     * construction, on minimized rendering and on a paint exception.
     */
    public static boolean isShowing;
    /**
     * When true the time text is still recomputed each frame but not drawn.
     */
    public boolean timerHidden;
    public DynamicIAPProduct product;
    public float priceScale;
    public float comboTextScale;
    public GUIObject guiObject;
    public Bone minimizedTimerBone;

    public DynamicIAPClient(DynamicIAPProduct product) {
        instance = this;
        isShowing = false;
        this.product = product;

        // Loading is posted to the render thread because it creates textures; until it runs,
        // skeleton, collision, font and guiObject stay null.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    loadSkeletons();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public final void updateScrolling() {
        try {
            // Only SCROLLING products have their completion flag reset here.
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                toggleScrollDirection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets purchaseCompleted to the opposite of consumable: consumable products get false, all
     * others true.
     */
    public final void toggleScrollDirection() {
        try {
            if (this.product.consumable) {
                this.product.purchaseCompleted = false;
            } else {
                this.product.purchaseCompleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject object) {
        return false;
    }

    /**
     * Hands the reward data for productID to ConfirmationPopUp, flagging whether the product is of
     * IAP type. For non-combo products it then shows a thank-you dialog whose text is
     * product.rewardMessage when set and non-empty, else the default sentence.
     */
    public void showRewardDialog(String productID) {
        try {
            boolean iap = product.type == DynamicIAPProduct.Type.IAP;
            ConfirmationPopUp.fullFillPurchase(product.getRewardData(productID), iap, productID);

            if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                String message = "Your have received the rewards.";
                if ((product != null) && (product.rewardMessage != null && !product.rewardMessage.isEmpty()))
                    message = product.rewardMessage;
                PlatformService.showDialogNoExtra(10022, "Thank You", message, new String[]{"OK"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDismissed() {
    }

    public static void refreshScrolling(DynamicIAPClient dynamicIAPClient) {
        dynamicIAPClient.updateScrolling();
    }

    /**
     * The game refresh and the scroll reset are posted to the render thread. Device info reset and
     * product.onPurchaseCompleted run at once on the calling thread, which is the worker thread
     * when reached from purchaseInBackground.
     */
    public final void finishPurchase(String productID, IAPPurchase purchase) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.refreshAfterPurchase();
                refreshScrolling(DynamicIAPClient.this);
            }
        });
        PlatformService.resetDeviceInfo();
        product.onPurchaseCompleted(purchase);
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    /**
     * Returns the same product whatever the flag.
     */
    public DynamicIAPProduct getProductWithFlag(boolean b) {
        return product;
    }

    public static void onPurchaseResult(DynamicIAPClient dynamicIAPClient, String productID, IAPPurchase iapPurchase, int iapResponseCode) {
        dynamicIAPClient.handleBillingResponse(productID, iapPurchase, iapResponseCode);
    }


    /**
     * While fewer than 5 chances remain, the text shows chances minus one instead of a time.
     * Otherwise the milliseconds are split into hours, minutes and seconds and the two largest
     * units shown: 93,784,000 ms gives t 93784, hour 26, minutes 3, seconds 4, days 1, so "1D:2H";
     * 3,725,000 ms gives "1h:2m"; 5,000 ms gives "5s".
     */
    public String formatTimeLeft(long timeleft) {
        if (product.chances <5) {
            return "Chances left : " + (product.chances - 1);

        }
        // Integer division drops the sub-second part, so 999 ms or less counts as zero seconds and
        // shows "Last Chance".
        int t = (int) (timeleft / 1000);


        int hour = t / 3600;

        int minutes = (t - (hour * 3600)) / 60;
        int seconds = t - ((hour * 3600) + (minutes * 60));


        // Days from hours
        int days = hour / 24;
        if (days == 0) {
            if (hour == 0) {
                if (minutes == 0) {
                    if (seconds <= 0) {
                        return "Last Chance";
                    }
                    return (seconds) + "s";
                }
                return (minutes) + "m:" + (seconds) + "s";
            }
            return (hour) + "h:" + (minutes) + "m";
        }
        return (days) + "D:" + ((hour) - ((days) * 24)) + "H";
    }

    /**
     * Any exception ends loading early with the remaining fields unset; it is only printed, and
     * the disposal flag is still restored.
     */
    public void loadSkeletons() {
        boolean offscreen = false;
        try {
            // Disposal tracking is switched off while loading and restored at the end, so these
            // assets are not put on the game's dispose lists. The flag is restored even if an
            // exception is thrown.
            if (ListsToDisposeLists.enabled) {
                ListsToDisposeLists.enabled = false;
                offscreen = true;
            }

            Point pos = new Point();
            Point pos2 = new Point();
            pos.x = product.posX;
            pos.y = product.posY;

            // Copies sizing values from the product; comboTextScale takes the timer scale and
            // sizes the combo timer text.
            targetScroll = product.scrollTarget;
            comboTextScale = product.timerScale;
            priceScale = product.priceScale;

            TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));
            // JSON skeleton data is used when its file exists; otherwise the binary file is read.
            // If the binary read fails, skeleton stays null and the next use of it ends the load
            // through the outer catch.
            if (product.jsonFile != null && product.jsonFile.exists()) {
                SkeletonJson json = new SkeletonJson(atlas);
                // Scale is applied while reading, so bone positions and attachments come out
                // already scaled.
                json.setScale(product.skeletonScale);
                SkeletonData data = json.readSkeletonData(new FileHandle(product.jsonFile));
                skeleton = new SpineSkeleton(this, atlas, data);
            } else {
                try {
                    SkeletonBinary binData = new SkeletonBinary(atlas);
                    binData.setScale(product.skeletonScale);
                    SkeletonData data = binData.readSkeletonData(new FileHandle(product.binaryFile));
                    skeleton = new SpineSkeleton(this, atlas, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            skeleton.listener = this;
            skeleton.skeleton.setPosition(pos.x, pos.y);
            skeleton.setAnimationLooped(product.animation, true);

            // findBone returns null for a missing name; the render methods check priceBone and
            // timerBone before drawing at them.
            priceBone = (skeleton.skeleton.findBone(product.priceBoneName));
            if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                comboBones = new DictionaryKeyValue();
                // One bone per combo product, looked up by its boneName and keyed by the combo
                // product object itself.
                Object[] arr = product.comboProducts.values();
                for (int i = 0; i < arr.length; i++) {
                    DynamicComboProduct temp = (DynamicComboProduct) (arr[i]);
                    comboBones.put(temp, skeleton.skeleton.findBone(temp.boneName));

                }
            }
            timerBone = (skeleton.skeleton.findBone(product.timerBoneName));

            // Hit area over the main skeleton; onTouch uses it both for hit testing and for naming
            // the combo button under a tap.
            collision = new CollisionSpine(skeleton.skeleton);

            if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                int numIndex = 0;
                // Drops any prefix before the first digit, e.g. "$4.99" becomes "4.99"; with no
                // digit numIndex stays 0 and the price is kept whole. A currency of a single space
                // becomes USD, giving priceText such as "USD:4.99".
                for (int i = 0; i < product.price.length(); i++) {
                    if (Character.isDigit(product.price.charAt(i))) {
                        numIndex = i;
                        break;
                    }
                }
                product.price = product.price.substring(numIndex, product.price.length());
                if (product.currency.equalsIgnoreCase(" ")) {
                    product.currency = "USD";
                }

                priceText = product.currency.trim() + ":" + product.price.trim();
            }
            // Initial text only; the render methods recompute it each frame from product.timeLeft.
            timeText = formatTimeLeft(product.timeLeft);

            try {
                font = Game.gameFont;

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // When its atlas exists, the minimized view is an animated GUIObject with enter,
                // idle, click and exit animations and an id hashed from productId, its data scaled
                // by minimizedSkeletonScale times minimizedScale. Otherwise it is a static image
                // whose GUIObject is scaled by minimizedScale.
                if (product.minimizedAtlasFile.exists()) {
                    TextureAtlas atlasExplosion = new TextureAtlas(new FileHandle(product.minimizedAtlasFile));

                    SpineSkeleton skeletonExplosion = null;
                    if (product.minimizedJsonFile != null && product.minimizedJsonFile.exists()) {
                        SkeletonJson json = new SkeletonJson(atlasExplosion);
                        json.setScale(product.minimizedSkeletonScale * product.minimizedScale);
                        SkeletonData data = json.readSkeletonData(new FileHandle(product.minimizedJsonFile));
                        skeletonExplosion = new SpineSkeleton(this, atlasExplosion, data);
                    } else {
                        try {
                            SkeletonBinary binData = new SkeletonBinary(atlasExplosion);
                            binData.setScale(product.minimizedSkeletonScale * product.minimizedScale);
                            SkeletonData data = binData.readSkeletonData(new FileHandle(product.minimizedBinaryFile));
                            skeletonExplosion = new SpineSkeleton(this, atlasExplosion, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String[] showAnim = new String[]{"enter", "idle", "click", "exit"};
                    guiObject = GUIObjectAnimated.createWithSkeleton(PlatformService.hashStringKey(product.productId), skeletonExplosion, 0f, 0f, showAnim, this);
                    // The minimized timer bone can exist only for the animated icon;
                    // renderMinimized draws time text only when it was found.
                    if (product.minimizedTimerBoneName != null) {
                        try {
                            minimizedTimerBone = skeletonExplosion.skeleton.findBone(product.minimizedTimerBoneName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Bitmap b = new Bitmap();
                    b.texture = new Texture(new FileHandle(product.minimizedImageFile));
                    b.sprite = new Sprite(b.texture, 0, 0, b.texture.getWidth(), b.texture.getHeight());
                    b.sprite.flip(false, true);

                    guiObject = GUIObject.createFromBitmap(1, (int) pos2.x, (int) pos2.y, b);
                    guiObject.setScale(product.minimizedScale);
                    guiObject.setPosition(pos2.x, pos2.y);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each attached skeleton is bound to a bone of the main skeleton here; update and
            // renderShowing then drive it.
            if (product.skeletonsToAttach.size() != 0) {
                Object[] arr = product.skeletonsToAttach.getKeys();
                for (int l = 0; l < arr.length; l++) {
                    attachedSkeletons.add(new SkeletonsToAttach(skeleton, (SkeletonToAttachInfo) (product.skeletonsToAttach.getValue(arr[l]))));
                }
            }

            skeleton.update();
            // initialState is matched case-insensitively to SHOWING or MINIMIZED; any other value
            // leaves product.state as it was.
            if (product.initialState.toLowerCase().equals("showing")) {
                product.state = DynamicIAPProduct.State.SHOWING;
            } else if (product.initialState.toLowerCase().equals("minimized")) {
                product.state = DynamicIAPProduct.State.MINIMIZED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Restores tracking only if this call turned it off, so a caller that already had it
            // disabled keeps it disabled.
            if (offscreen) {
                ListsToDisposeLists.enabled = true;
            }
        }
    }

    /**
     * The purchase runs on a new thread. Its result passes through onPurchaseResult and
     * handleBillingResponse on that same thread before shopPallete is told of the product. A null
     * response is only logged and the pallete is not notified; any Throwable is printed.
     */
    public void purchaseInBackground(final String productID, final String originScreen, final DynamicShopPallete shopPallete) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PendingIAPInfo iapInfo = new PendingIAPInfo(productID, false, product.purchaseSource);

                        IAPPurchaseResponse iapPurchase = IAP.purchaseProduct(productID, iapInfo, true);
                        PlatformService.resetDeviceInfo();
                        if (iapPurchase == null) {
                            Debug.print("iapPurchase null ");
                        } else {
                            Debug.print(" IAPResponse = " + iapPurchase.responseCode);
                            PlatformService.resetDeviceInfo();

                            onPurchaseResult(DynamicIAPClient.this, productID, iapPurchase.purchase, iapPurchase.responseCode);
                            shopPallete.onProductPurchased(productID);
                        }


                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses the popup by zeroing both scroll values and setting MINIMIZED; unlike dismiss, no
     * event is sent.
     */
    public void minimize(boolean shouldNotify) {
        currentScroll = 0;
        targetScroll = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    /**
     * Same collapse as minimize, then sends a DISMISS event carrying
     * DynamicConfigClient.autoImpression as isAutoImpression.
     */
    public void dismiss(boolean shouldNotify) {
        currentScroll = 0;
        targetScroll = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;

        com.taltavik.riextensions.utilities.collections.DictionaryKeyValue userActionData = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
        userActionData.put("isAutoImpression", DynamicConfigClient.autoImpression);
        if (product != null)
            product.sendEvent(DynamicIAPProduct.EVENTS.DISMISS, product.productId, userActionData);
    }

    /**
     * Response codes are matched by number. 101 plays a sound, marks the product PURCHASED, clears
     * isShowing, stores "true" under "Dynamic_" plus productId, consumes the purchase and
     * finishes. 103 plays the sound and finishes without consuming or changing state. 105 returns
     * the product to MINIMIZED, and other codes do nothing.
     */
    public final void handleBillingResponse(final String productID, IAPPurchase iapPurchase, int iapResponseCode) {
        switch (iapResponseCode) {
            case 101:
                SoundManager.playSound(153, false);
                product.state = DynamicIAPProduct.State.PURCHASED;
                isShowing = false;
                Utility.storeString("Dynamic_" + product.productId, "true");
                try {
                    // SCROLLING products are consumed only when consumable, while every other
                    // display type is always consumed. A failure to consume is printed and the
                    // purchase still finishes.
                    if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                        if (product.consumable) {
                            IAP.consumePurchase(iapPurchase);
                        }
                    } else {
                        IAP.consumePurchase(iapPurchase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishPurchase(productID, iapPurchase);
                break;
            case 103:
                SoundManager.playSound(153, false);
                finishPurchase(productID, iapPurchase);
                break;
            case 105:
                product.state = DynamicIAPProduct.State.MINIMIZED;
                break;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int index) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int type) {

    }

    @Override
    public void animationEventOfSkeleton(int index, float time, String eventString) {

    }

    @Override
    public boolean onGUIObjectPressed(GUIObject object) {
        return false;
    }

    /**
     * Touches are tested in order. An x of -999 dismisses, and a tap on the skeleton while SHOWING
     * buys or opens the shop and returns. A tap on the minimized icon expands, and any other tap
     * while SHOWING with a nonzero targetScroll dismisses. Returns whether the touch was consumed.
     */
    public boolean onTouch(int x, int y) {

        if (x == -999) {
            dismiss(true);
            return true;
        }
        String buttonClicked;
        if (collision != null && collision.isInside(x, y)) {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                    // For combos, the attachment under the tap names the button, which
                    // getComboProductKey maps to a key of comboProducts.
                    buttonClicked = collision.getAttachmentNameAt(x, y);
                    String cleanedButtonName = product.getComboProductKey(buttonClicked);
                    DynamicComboProduct dynamicComboProduct = (DynamicComboProduct) (product.comboProducts.get(cleanedButtonName));
                    // SHOP buttons close the popup and switch to view 515. Other buttons buy their
                    // combo product unless it is already purchased, in which case only a sound
                    // plays.
                    if (dynamicComboProduct.actionType == DynamicIAPProduct.ActionType.SHOP) {
                        dismiss(false);
                        Game.switchView(515);
                    } else {
                        if (!dynamicComboProduct.isPurchased()) {
                            product.purchaseComboProduct(cleanedButtonName);
                        } else {
                            SoundManager.playSound(152, false);
                        }
                    }
                } else {
                    product.purchase(true);
                }
                return true;
            }
        }
        // Expanding sets targetScroll back to scrollTarget, so update grows the root scale from
        // its current value, and reports an impression.
        if (guiObject != null && guiObject.containsPoint(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            onShowStart();
            pendingAutoShow = true;
            targetScroll = product.scrollTarget;
            product.state = DynamicIAPProduct.State.SHOWING;
            isShowing = true;
            DynamicConfigClient.sendImpression(false, product);
            return true;
        } else if (targetScroll != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            dismiss(true);
            onDismissed();
            return true;
        }
        return false;
    }

    /**
     * Draws only in SHOWING: a dark overlay, the skeleton, then price and timer text or the
     * per-combo labels, then the attached skeletons.
     */
    public void renderShowing(PolygonSpriteBatch spriteBatch) {
        try {

            if (product.state == DynamicIAPProduct.State.SHOWING) {

                isShowing = true;
                // The overlay extends 500 units past each edge of the design width and screen
                // height.
                Bitmap.drawRectInt(spriteBatch, -500, -500, GameManager.designWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 200);
                SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                    if (priceBone != null) {
                        // Price text follows the bone's world position and is drawn with the
                        // bone's negated world rotation.
                        font.drawRotatedString(spriteBatch, priceText, priceBone.getWorldX(), priceBone.getWorldY(), priceScale, -priceBone.getWorldRotationX());
                    }
                    if (timerBone != null) {
                        timeText = formatTimeLeft(product.timeLeft);
                        if (!timerHidden) {
                            // The time text is centered on the bone by subtracting half its width
                            // and height, scaled by the bone's local scale times timerScale; the
                            // drawn size uses the bone's world scale instead.
                            font.drawString(spriteBatch, timeText, timerBone.getWorldX() - font.stringWidth(timeText) * timerBone.getScaleX() * product.timerScale / 2, timerBone.getWorldY() - font.textHeight() * timerBone.getScaleY() * product.timerScale / 2, timerBone.getWorldScaleX() * product.timerScale);
                        }
                    }
                } else {
                    Object[] arr = product.comboProducts.values();
                    for (int i = 0; i < arr.length; i++) {
                        DynamicComboProduct nestedProduct = (DynamicComboProduct) (arr[i]);
                        if (nestedProduct.isPurchased()) {
                            // Each combo label is drawn at its own bone: "Purchased" once bought,
                            // otherwise currency and price. Unpurchased SHOP buttons get no label.
                            font.drawRotatedString(spriteBatch, "Purchased", ((Bone) (comboBones.get(nestedProduct))).getWorldX(), ((Bone) (comboBones.get(nestedProduct))).getWorldY(), nestedProduct.textScale, -((Bone) (comboBones.get(nestedProduct))).getWorldRotationX());
                        } else if (nestedProduct.actionType != DynamicIAPProduct.ActionType.SHOP)
                            font.drawRotatedString(spriteBatch, nestedProduct.currency.trim() + ":" + nestedProduct.price.trim(), ((Bone) (comboBones.get(nestedProduct))).getWorldX(), ((Bone) (comboBones.get(nestedProduct))).getWorldY(), nestedProduct.textScale, -((Bone) (comboBones.get(nestedProduct))).getWorldRotationX());
                    }

                    if (timerBone != null) {
                        timeText = formatTimeLeft(product.timeLeft);
                        if (!timerHidden) {
                            // Combo timer text adds product.posX and posY to the bone position and
                            // is sized by comboTextScale alone.
                            font.drawString(spriteBatch, timeText, timerBone.getWorldX() + product.posX - comboTextScale * font.stringWidth(timeText) / 2, timerBone.getWorldY() + product.posY - comboTextScale * font.textHeight() / 2, comboTextScale);
                        }
                    }
                }
                // Attached skeletons are drawn last, from the last added to the first.
                for (int i = attachedSkeletons.size() - 1; i >= 0; i--) {
                    ((SkeletonsToAttach) attachedSkeletons.get(i)).render(spriteBatch);

                }

            } else if (product.state != DynamicIAPProduct.State.MINIMIZED) {
                pendingAutoShow = true;
                isShowing = false;
            }
        } catch (Exception e) {
            isShowing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void renderMinimized(PolygonSpriteBatch spriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                // The icon position is looked up per current view id in minimizedPosX and
                // minimizedPosY, so it can sit differently in each view.
                guiObject.setPosition((Float) product.minimizedPosX.get(GameManager.currentView.getViewId()), (Float) product.minimizedPosY.get(GameManager.currentView.getViewId()));
                isShowing = false;
                guiObject.render(spriteBatch);
                if (minimizedTimerBone != null) {
                    timeText = formatTimeLeft(product.timeLeft);
                    if (!timerHidden) {
                        font.drawString(spriteBatch, timeText, minimizedTimerBone.getWorldX() - font.stringWidth(timeText) * minimizedTimerBone.getScaleX() * product.minimizedTimerScale / 2, minimizedTimerBone.getWorldY() - font.textHeight() * minimizedTimerBone.getScaleY() * product.minimizedTimerScale / 2, minimizedTimerBone.getWorldScaleX() * product.minimizedTimerScale);
                    }
                }
            }
        } catch (Exception e) {
            isShowing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onShowStart() {

    }

    /**
     * True only when every key in requiredStorageValues holds exactly its required string in
     * Storage; an empty map gives true.
     */
    public boolean isStoredStateMatching() {
        Object[] keys = product.requiredStorageValues.keys();
        for (int i = 0; i < keys.length; i++) {
            String value = (String) product.requiredStorageValues.get((String) (keys[i]));
            if (!Storage.getString((String) (keys[i]), "").equals(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * While SHOWING, currentScroll is eased toward targetScroll with factor 0.1 and set as the
     * root bone scale. The skeleton is then updated, then the hit area, so touches match what is
     * drawn. Attached skeletons update after the main skeleton so they read its fresh bone
     * transforms.
     */
    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            currentScroll = com.taltavik.gamemanager.Utility.interpolate(currentScroll, targetScroll, 0.1f);
            skeleton.skeleton.getRootBone().setScale(currentScroll);
            skeleton.update();
            collision.update();
        }

        if (guiObject != null) {
            guiObject.update();
        }

        for (int i = 0; i < attachedSkeletons.size(); i++) {
            ((SkeletonsToAttach) attachedSkeletons.get(i)).update();

        }

        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                // Only one POPUP may show at a time: any other POPUP client in SHOWING is queued
                // in clientQueue and minimized.
                for (int i = 0; i < DynamicConfigClient.activeClients.size(); i++) {
                    DynamicIAPClient otherClient = (DynamicIAPClient) DynamicConfigClient.activeClients.get(i);
                    if (otherClient.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP) {
                        if (otherClient != this) {
                            if (otherClient.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                                DynamicConfigClient.clientQueue.add(otherClient);
                                otherClient.minimize(false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A skeleton that loops one animation and follows a bone of a parent skeleton.
     */
    public static class SkeletonsToAttach implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public Bone attachBone;
        public float scale;

        public SkeletonsToAttach(SpineSkeleton parentSkeleton, SkeletonToAttachInfo skeletonToAttachInfo) {
            if (skeletonToAttachInfo.jsonFile != null && skeletonToAttachInfo.jsonFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(skeletonToAttachInfo.atlasFile));
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(skeletonToAttachInfo.skeletonScale);
                SkeletonData data = json.readSkeletonData(new FileHandle(skeletonToAttachInfo.jsonFile));
                skeleton = new SpineSkeleton(this, atlas, data);
            } else {
                try {
                    TextureAtlas atlas = new TextureAtlas(new FileHandle(skeletonToAttachInfo.atlasFile));

                    SkeletonBinary binData = new SkeletonBinary(atlas);
                    binData.setScale(skeletonToAttachInfo.skeletonScale);
                    SkeletonData data = binData.readSkeletonData(new FileHandle(skeletonToAttachInfo.binaryFile));
                    skeleton = new SpineSkeleton(this, atlas, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            skeleton.setAnimationLooped(skeletonToAttachInfo.animation, true);
            scale = skeletonToAttachInfo.attachScale;
            // The bone is looked up in the parent once; update reads its world transform every
            // frame.
            attachBone = parentSkeleton.skeleton.findBone(skeletonToAttachInfo.boneName);
        }

        public void render(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        }

        public void update() {
            // Position and scale are copied from the bone's world transform, with scale multiplied
            // by attachScale, e.g. bone world scale 0.5 and attachScale 2 give root scale 1.
            skeleton.skeleton.setPosition(attachBone.getWorldX(), attachBone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(attachBone.getWorldScaleX() * scale, attachBone.getWorldScaleY() * scale);
            skeleton.update();

        }

        @Override
        public void animationStateCompleteOfSkeleton(int index) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int index, int type) {

        }

        @Override
        public void animationEventOfSkeleton(int index, float time, String eventString) {

        }
    }
}
