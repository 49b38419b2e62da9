/*
 * Turns the server's IAP and subscription packs into DynamicIAPProduct objects and shop skeletons.
 * processPacks clears the ready and error flags, registers the single instance as a config manager
 * and runs applyPacks on a background thread. applyPacks reads the global flags, then the
 * backgrounds, the pallete and each product through readSpine and readProduct, which fetch their
 * files with download. Each product is announced to DynamicConfigManager.listener through
 * Gdx.app.postRunnable, so listener calls run on the render thread while parsing and downloads run
 * off it.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the dynamic IAP offers from the server's packs: each product of "products" becomes a
 * DynamicIAPProduct, its files are downloaded into the app's dynamiciap folder, and once they are
 * there the game's listener hears of it (onProductUpdated). The packs also bring the dynamic
 * shop's skeletons: the backgrounds ("backgroundAssets", by key) and the shop pallete
 * ("shopPallete"). isReady is set when everything is downloaded; hasError when a download failed.
 * As a DynamicConfigManager it hears the spot changes and hands the listener again the products
 * offered at the new spot (their "spot" item data), whose clients the change of view dropped.
 */
public class DynamicIAPManager extends DynamicConfigManager {

    /**
     * Made lazily by getInstance; processPacks always uses it, so every pack fills the same
     * products map.
     */
    public static DynamicIAPManager instance;
    /** The manager of the packs applied first: the shop pallete skeleton comes from it. */
    public static DynamicIAPManager defaultConfig;
    /**
     * Keyed by the pack's background key; a later pack with the same key replaces the entry.
     */
    public static DictionaryKeyValue<String, BackgroundSpineAssets> backgroundAssets = new DictionaryKeyValue<>();
    public static volatile boolean isReady;
    public static volatile boolean hasError;
    /** The packs ask to grant offers without a store purchase (for testing the offers). */
    public static boolean useTestPurchase;

    /**
     * Keyed by product id; a product read again replaces the old object, so holders of the old
     * instance keep its old data.
     */
    public final DictionaryKeyValue<String, DynamicIAPProduct> products = new DictionaryKeyValue<>();
    /** The shop pallete's skeleton. */
    public BackgroundSpineAssets assets;

    /**
     * Synchronized so that two threads calling at once still get one instance.
     */
    public static synchronized DynamicIAPManager getInstance() {
        if (instance == null) instance = new DynamicIAPManager();
        return instance;
    }

    public static void log(String message) {
        Debug.log("<<DynamicIAP>> " + message);
    }

    /**
     * Applies the packs (iapPack, and the subscription packs, which are read the same way) off the
     * calling thread.
     */
    public static void processPacks(final JSONObject iapPack, final JSONObject subPack) {
        // Cleared before the null check, so a call with no packs leaves both isReady and hasError
        // false.
        isReady = false;
        hasError = false;
        if (iapPack == null && subPack == null) {
            log("no packs");
            return;
        }
        final DynamicIAPManager manager = getInstance();
        // The config's reset at each start empties the managers.
        if (!getManagers().contains(manager)) addManager(manager);
        // Only the first call sets it; since getInstance returns one object, this is the same
        // manager afterwards.
        if (defaultConfig == null) defaultConfig = manager;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                // With &= both calls still run after a failure, so subPack is applied even when
                // iapPack failed, and ok ends false if either failed.
                if (iapPack != null) ok &= manager.applyPacks(iapPack);
                if (subPack != null) ok &= manager.applyPacks(subPack);
                // hasError is written before isReady and both are volatile, so a thread that sees
                // isReady true also sees the final hasError.
                hasError = !ok;
                isReady = true;
                log("packs ready, errors: " + hasError);
            }
        }, "dynamic_iap_packs").start();
    }

    /** Called on a thread of its own: the products go to the listener on the render thread. */
    @Override
    public void onSpotChanged(final String spotName) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Only products whose "spot" array lists spotName are sent again, each with known
                // set to true; products without a "spot" entry are skipped.
                for (Object value : products.getValues()) {
                    DynamicIAPProduct product = (DynamicIAPProduct) value;
                    // The cast holds because readProduct stores "spot" as a String[]; null means
                    // the product is not tied to any spot.
                    String[] spots = (String[]) product.itemData.get("spot");
                    if (listener != null && spots != null && Arrays.asList(spots).contains(spotName)) {
                        listener.onProductUpdated(product, true);
                    }
                }
            }
        });
    }

    public final boolean applyPacks(JSONObject packs) {
        boolean ok = true;
        try {
            // Each flag keeps its current value when the pack omits it, so a value set by the IAP
            // pack carries over into the subscription pack.
            useTestPurchase = packs.optBoolean("useTestPurchase", useTestPurchase);
            DynamicIAPProduct.useAssetBundle = packs.optBoolean("useAssetBundle", DynamicIAPProduct.useAssetBundle);
            // All downloads go under this folder: backgroundSpine/<key>, dynamicShopPalleteSpine,
            // and one folder per product id.
            File root = new File(DynamicConfigManager.getDirPath("dynamiciap"));

            JSONObject backgrounds = packs.optJSONObject("backgroundAssets");
            if (backgrounds != null) {
                Iterator<String> keys = backgrounds.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getJSONObject throws when the value is not an object, which ends the whole
                    // pack in the catch with ok false.
                    BackgroundSpineAssets spine = readSpine(backgrounds.getJSONObject(key), new File(root, "backgroundSpine/" + key));
                    // A failed background marks the pack as failed and leaves any earlier entry
                    // for that key in place, but the loop carries on.
                    if (spine == null) ok = false;
                    else backgroundAssets.put(key, spine);
                }
            }
            JSONObject pallete = packs.optJSONObject("shopPallete");
            if (pallete != null) {
                // Replaced even with null, so a failed pallete clears one read earlier.
                assets = readSpine(pallete, new File(root, "dynamicShopPalleteSpine"));
                if (assets == null) ok = false;
            }

            JSONArray list = packs.optJSONArray("products");
            for (int i = 0; list != null && i < list.length(); i++) {
                final DynamicIAPProduct product = readProduct(list.getJSONObject(i), root);
                // A product whose files failed is left out of products, while the remaining
                // products still load.
                if (product == null) {
                    ok = false;
                    continue;
                }
                // Checked before the put, so known tells the listener whether this id was already
                // there, from an earlier pack or earlier in this one.
                final boolean known = products.containsKey(product.id);
                products.put(product.id, product);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (DynamicConfigManager.listener != null) {
                            // An offer whose expiry time has passed is reported as removed, though
                            // it stays in products. Example: a past expireOnTime makes
                            // updateTimeLeft set timeLeft to 0, so onProductRemoved is called;
                            // with expireOnTime 0 the offer counts as updated.
                            if (product.timeLeft <= 0 && product.expireOnTime > 0) DynamicConfigManager.listener.onProductRemoved(product);
                            else DynamicConfigManager.listener.onProductUpdated(product, known);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A parse error, an unknown enum name or any other exception stops the rest of this
            // pack; products already put stay.
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /** A product entry; null when one of its files could not be downloaded. */
    public final DynamicIAPProduct readProduct(JSONObject json, File root) throws Exception {
        DynamicIAPProduct p = new DynamicIAPProduct();
        // Only "id" is required here, since getString throws without it; the other keys have
        // defaults.
        p.id = json.getString("id");
        // Defaults to the offer id, so a pack that sends only "id" buys the store product of that
        // name.
        p.productId = json.optString("productId", p.id);
        // Upper-cased so "iap" works too; a name outside the enum makes valueOf throw, which fails
        // the whole pack in applyPacks.
        p.type = DynamicIAPProduct.Type.valueOf(json.optString("type", "IAP").toUpperCase());
        p.displayType = DynamicIAPProduct.DisplayType.valueOf(json.optString("displayType", "POPUP").toUpperCase());
        p.consumable = json.optBoolean("consumable", false);
        p.price = json.optString("price", "");
        p.currency = json.optString("currency", "");
        p.priceSymbol = json.optString("priceSymbol", "");
        p.rewardMessage = json.optString("rewardMessage", null);
        p.initialState = json.optString("initialState", "minimized");
        // Without "chances" the field's initial value of 99 is kept.
        p.chances = json.optInt("chances", p.chances);
        p.expireOnTime = json.optLong("expireOnTime", 0);
        // Must come after expireOnTime is set, because timeLeft is computed from it.
        p.updateTimeLeft();
        // Read from storage under "Dynamic_" plus productId; this method does not write that key.
        p.purchased = Boolean.parseBoolean(Storage.read("Dynamic_" + p.productId, "false"));
        if (p.purchased) p.state = DynamicIAPProduct.State.PURCHASED;

        JSONObject itemData = json.optJSONObject("itemData");
        if (itemData != null) {
            JSONArray spots = itemData.optJSONArray("spot");
            if (spots != null) {
                String[] names = new String[spots.length()];
                // Stored as a String[] so that onSpotChanged can cast it back.
                for (int i = 0; i < names.length; i++) names[i] = spots.getString(i);
                p.itemData.put("spot", names);
            }
            JSONObject rewards = itemData.optJSONObject("rewards");
            // Values become text through optString, so numbers are kept in their string form.
            if (rewards != null) p.itemData.put("rewards", toDictionary(rewards));
        }
        JSONObject required = json.optJSONObject("requiredStorageValues");
        if (required != null) p.requiredStorageValues = toDictionary(required);

        File dir = new File(root, p.id);
        JSONObject files = json.optJSONObject("files");
        if (files != null) {
            // download returns null when a key is absent or empty, so only the listed files are
            // fetched; the png files are only written into dir beside the atlas, with no reference
            // kept.
            p.atlasFile = download(files, "atlas", dir, "skeleton.atlas");
            p.jsonFile = download(files, "json", dir, "skeleton.json");
            p.binaryFile = download(files, "binary", dir, "skeleton.skel");
            download(files, "png", dir, "skeleton.png");
            p.minimizedAtlasFile = download(files, "minimizedAtlas", dir, "minimized.atlas");
            p.minimizedJsonFile = download(files, "minimizedJson", dir, "minimized.json");
            p.minimizedBinaryFile = download(files, "minimizedBinary", dir, "minimized.skel");
            download(files, "minimizedPng", dir, "minimized.png");
            p.minimizedImageFile = download(files, "minimizedImage", dir, "minimized_image.png");
            // A files object that lists anything must yield an atlas; an empty files object, or
            // none at all, is accepted without one.
            if (files.length() > 0 && p.atlasFile == null) return null;
        }
        // Points at dir/minimized.atlas when none was downloaded; that file may not exist.
        if (p.minimizedAtlasFile == null) p.minimizedAtlasFile = new File(dir, "minimized.atlas");
        p.animation = PlatformService.hashStringKey(json.optString("animation", "idle"));
        p.skeletonScale = (float) json.optDouble("skeletonScale", 1);
        p.posX = (float) json.optDouble("posX", 0);
        p.posY = (float) json.optDouble("posY", 0);
        p.scrollTarget = (float) json.optDouble("scrollTarget", 0);
        // Without the keys, the field defaults "price" and "timer" are kept.
        p.priceBoneName = json.optString("priceBoneName", p.priceBoneName);
        p.priceScale = (float) json.optDouble("priceScale", 1);
        p.timerBoneName = json.optString("timerBoneName", p.timerBoneName);
        p.timerScale = (float) json.optDouble("timerScale", 1);
        p.minimizedScale = (float) json.optDouble("minimizedScale", 1);
        p.minimizedSkeletonScale = (float) json.optDouble("minimizedSkeletonScale", 1);
        p.minimizedTimerBoneName = json.optString("minimizedTimerBoneName", null);
        p.minimizedTimerScale = (float) json.optDouble("minimizedTimerScale", 1);
        JSONObject minimizedPos = json.optJSONObject("minimizedPos");
        if (minimizedPos != null) {
            Iterator<String> views = minimizedPos.keys();
            while (views.hasNext()) {
                String view = views.next();
                // Each key is a view id as decimal text and each value "x,y": {"2": "10, -5.5"}
                // gives minimizedPosX 2 → 10 and minimizedPosY 2 → -5.5. A value with no comma
                // throws and fails the pack.
                String[] xy = minimizedPos.getString(view).split(",");
                p.minimizedPosX.put(Integer.parseInt(view), Float.parseFloat(xy[0].trim()));
                p.minimizedPosY.put(Integer.parseInt(view), Float.parseFloat(xy[1].trim()));
            }
        }
        JSONArray combos = json.optJSONArray("comboProducts");
        for (int i = 0; combos != null && i < combos.length(); i++) {
            JSONObject c = combos.getJSONObject(i);
            DynamicComboProduct combo = new DynamicComboProduct();
            // "key" is required; productId and boneName default to it, and a later slot with the
            // same key replaces an earlier one.
            combo.key = c.getString("key");
            combo.productId = c.optString("productId", combo.key);
            combo.price = c.optString("price", "");
            combo.currency = c.optString("currency", "");
            combo.boneName = c.optString("boneName", combo.key);
            combo.textScale = (float) c.optDouble("textScale", 1);
            combo.actionType = DynamicIAPProduct.ActionType.valueOf(c.optString("actionType", "PURCHASE").toUpperCase());
            p.comboProducts.put(combo.key, combo);
        }
        JSONArray attach = json.optJSONArray("skeletonsToAttach");
        for (int i = 0; attach != null && i < attach.length(); i++) {
            JSONObject a = attach.getJSONObject(i);
            // An attachment's folder and its entry in skeletonsToAttach are both named by its
            // index in the array, as in "attach_0".
            File attachDir = new File(dir, "attach_" + i);
            SkeletonToAttachInfo info = new SkeletonToAttachInfo();
            JSONObject attachFiles = a.optJSONObject("files");
            // Unlike the product's own files, a missing atlas here does not drop the product; the
            // info's files just stay null.
            if (attachFiles != null) {
                info.atlasFile = download(attachFiles, "atlas", attachDir, "skeleton.atlas");
                info.jsonFile = download(attachFiles, "json", attachDir, "skeleton.json");
                info.binaryFile = download(attachFiles, "binary", attachDir, "skeleton.skel");
                download(attachFiles, "png", attachDir, "skeleton.png");
            }
            info.animation = PlatformService.hashStringKey(a.optString("animation", "idle"));
            info.skeletonScale = (float) a.optDouble("skeletonScale", 1);
            info.attachScale = (float) a.optDouble("attachScale", 1);
            // With no default, optString gives an empty string when "boneName" is absent.
            info.boneName = a.optString("boneName");
            p.skeletonsToAttach.put("attach_" + i, info);
        }
        JSONObject pallete = json.optJSONObject("shopPallete");
        if (pallete != null) {
            DynamicShopPallete sp = new DynamicShopPallete();
            sp.boneName = pallete.optString("boneName", null);
            sp.scale = (float) pallete.optDouble("scale", 1);
            // normalAnim and buyAnim keep "normal" and "buy" when absent, while a missing boneName
            // or ownedAnim gives null.
            sp.normalAnim = pallete.optString("normalAnim", sp.normalAnim);
            sp.buyAnim = pallete.optString("buyAnim", sp.buyAnim);
            sp.ownedAnim = pallete.optString("ownedAnim", null);
            p.shopPallete = sp;
        }
        return p;
    }

    /** A skeleton of the shop: {"files", "scale", "productIds"}; null when a download failed. */
    public final BackgroundSpineAssets readSpine(JSONObject json, File dir) throws Exception {
        BackgroundSpineAssets spine = new BackgroundSpineAssets();
        spine.dirFile = dir;
        // "files" is required: getJSONObject throws without it, which fails the pack.
        JSONObject files = json.getJSONObject("files");
        spine.atlasFile = download(files, "atlas", dir, "skeleton.atlas");
        spine.jsonFile = download(files, "json", dir, "skeleton.json");
        spine.binaryFile = download(files, "binary", dir, "skeleton.skel");
        download(files, "png", dir, "skeleton.png");
        // Only the atlas must download; jsonFile and binaryFile may both be null.
        if (spine.atlasFile == null) return null;
        spine.scale = (float) json.optDouble("scale", 1);
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            spine.productIds = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) spine.productIds[i] = ids.getString(i);
        }
        return spine;
    }

    /** Downloads the file named under key (kept when already there); null when there is none. */
    public static File download(JSONObject files, String key, File dir, String name) {
        String url = files.optString(key, null);
        // Both a missing key and an empty URL count as no file.
        if (url == null || url.isEmpty()) return null;
        // Creates the folder before the download writes into it.
        dir.mkdirs();
        File target = new File(dir, name);
        // A file already at target is reused without downloading, whatever URL is given now.
        if (target.exists() || Utility.downloadFile(url, target.getPath())) return target;
        log("download failed: " + url);
        return null;
    }

    /**
     * Every value becomes text through optString, so a nested object is kept as its JSON text.
     */
    public static DictionaryKeyValue toDictionary(JSONObject json) {
        DictionaryKeyValue<String, String> map = new DictionaryKeyValue<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
