/*
 * Shows a Spine-animated dialog where the player settles a cloud save conflict by picking the
 * device copy or the cloud copy. The constructor reads "playerInfo" from the server answer in
 * params and picks one of two text modes. If any currentData or cloudData entry names a bone, each
 * key is drawn at its bone with its own font. Otherwise each entry becomes a "key value" line laid
 * out under the card bones with one shared font. Input counts only while the idle animation loops;
 * click, exit and send then follow through animation completion callbacks.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ViewCloudSyncConflict extends GameView implements AnimationEventListener {
    /**
     * Animation ids are resolved by name once per instance. They are compared with
     * skeleton.animationIndex and with the ids passed to the completion callback, which is how the
     * dialog's states are told apart.
     */
    public int button1ClickEventId = PlatformService.getAnimationId("button1_click");
    public int button2ClickEventId = PlatformService.getAnimationId("button2_click");
    public int panelEnterEventId = PlatformService.getAnimationId("panel_enter");
    public int panelIdleEventId = PlatformService.getAnimationId("panel_idle");
    public int panelExitEventId = PlatformService.getAnimationId("panel_exit");

    /**
     * Layout tunables. These defaults hold unless loadScaleSettings finds overrides, and the line
     * layout reads them again on every update.
     */
    public float gapBetweenInfoStrings = 30;
    public float infoStringScale = 1.0f;
    public float lastPlayedStringScale = 1.0f;

    /**
     * Fonts for bone-anchored text, keyed by font name. loadFont fills the cache and deallocate
     * disposes each entry.
     */
    public DictionaryKeyValue fontCache = new DictionaryKeyValue();
    public final SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;

    public final int screenWidth = ExtensionGDX.client.getScreenWidth();
    public final int screenHeight = ExtensionGDX.client.getScreenHeight();

    /**
     * Anchor bones for the two columns: card1 and lastPlayed1 are passed with the device strings,
     * and card2 and lastPlayed2 with the cloud strings.
     */
    public Bone card1Bone;
    public Bone card2Bone;

    public final Bone lastPlayed1Bone;
    public final Bone lastPlayed2Bone;
    public final Bone panelBone;

    /**
     * Rebuilt on every update from the info strings and the current bone world positions, so the
     * text follows the animated cards. They are null until the first update, which paint allows
     * for.
     */
    public ArrayList deviceInfoPositions;
    public ArrayList cloudInfoPositions;

    public CollisionSpine buttonCollision;

    public final JsonValue playerInfo;

    /**
     * Set to "device" or "cloud" when a click animation completes, and read again when the exit
     * animation completes.
     */
    public String selectedSource;
    public ArrayList deviceInfoStrings;
    public ArrayList cloudInfoStrings;

    /**
     * Shared font for line mode. It is loaded only when no entry names a bone, and it stays null
     * if loading throws IOException.
     */
    public GameFont font;

    /**
     * A non-empty list means bone mode. The constructor, update and paint all branch on its size.
     */
    public ArrayList textBones;

    /** What showView passed: "json" (the server's answer) and "sendPrefsInfo" (the upload). */
    public final DictionaryKeyValue params;

    public ViewCloudSyncConflict(DictionaryKeyValue dictionaryKeyValue) {
        super("ViewCloudSyncConflict", 13, dictionaryKeyValue);
        params = dictionaryKeyValue;

        skeletonResources = new SkeletonResources("donotdelete/userPromptCloudSyncSkeleton", 0.8f);

        skeleton = new SpineSkeleton(this, skeletonResources);

        // The entry animation plays once; its completion switches the skeleton to the looping idle
        // animation.
        skeleton.setAnimationLooped(panelEnterEventId, false);

        skeleton.skeleton.setX(screenWidth / 2);
        skeleton.skeleton.setY(screenHeight / 2);

        // Steps the skeleton twice right after the entry animation is set, before the bones and
        // the collision wrapper are taken from it.
        int loops = 2;

        for (int i = 0; i < loops; i++) {
            skeleton.update();
        }

        card1Bone = skeleton.skeleton.findBone("card1");

        card2Bone = skeleton.skeleton.findBone("card2");

        // Spine's findBone returns null for a missing bone. createInfoPositions then leaves a
        // "Last Played" line in the evenly spaced list.
        lastPlayed1Bone = skeleton.skeleton.findBone("lastPlayed1");
        lastPlayed2Bone = skeleton.skeleton.findBone("lastPlayed2");

        panelBone = skeleton.skeleton.findBone("panel");

        // Hit-testing uses the skeleton's attachments: pointerReleased asks it for the attachment
        // name under the pointer.
        buttonCollision = new CollisionSpine(skeleton.skeleton);

        // Runs before any layout is built, so overrides apply from the first update.
        loadScaleSettings();

        // The server answer must hold playerInfo with currentData and cloudData arrays. libGDX's
        // get returns null for a missing key, and the calls that follow then throw.
        playerInfo = ((JsonValue) dictionaryKeyValue.get("json")).get("playerInfo");

        JsonValue deviceInfoStringList = playerInfo.get("currentData");
        JsonValue cloudInfoStringList = playerInfo.get("cloudData");

        textBones = new ArrayList();

        // Both lists feed one textBones list, so one entry with a "bone" field in either list
        // switches the whole dialog to bone mode.
        addTextBones(deviceInfoStringList, textBones);
        addTextBones(cloudInfoStringList, textBones);

        // Line mode: the strings are built once here, while their positions are rebuilt on every
        // update.
        if (textBones.size() <= 0) {

            deviceInfoStrings = buildInfoStrings(deviceInfoStringList);

            cloudInfoStrings = buildInfoStrings(cloudInfoStringList);

            try {
                font = new GameFont("donotdelete/userPromptCloudSyncSkeleton/font/fonts");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        // When the entry animation ends the dialog loops idle, which is the only state that
        // accepts input.
        if (animationId == panelEnterEventId) {
            skeleton.setAnimationLooped(panelIdleEventId, true);
            return;
        }
        // button1 stands for the device copy and button2 for the cloud copy. The choice is logged
        // now but sent only after the exit animation finishes.
        if (animationId == button1ClickEventId) {
            selectedSource = "device";
            skeleton.setAnimationLooped(panelExitEventId, false);
            reportUserSelection(selectedSource);
            return;
        }
        if (animationId == button2ClickEventId) {
            selectedSource = "cloud";
            skeleton.setAnimationLooped(panelExitEventId, false);
            reportUserSelection(selectedSource);
            return;
        }
        // The upload object comes from params. The choice is written into it before the background
        // send, and only then is the view removed.
        if (animationId == panelExitEventId) {
            SendPrefsToCloudInfo sendPrefsInfo = (SendPrefsToCloudInfo) params.get("sendPrefsInfo");
            sendPrefsInfo.selectedData = selectedSource;
            CloudSyncManager.sendPrefsInBackground(sendPrefsInfo);
            ExtensionGDX.disposeView();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public boolean keyPressed(int key) {
        return false;
    }

    @Override
    public boolean keyReleased(int key) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        // Draws the skeleton first, then the collision overlay, then the text, so the text lands
        // on top.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);

        buttonCollision.paint(polygonSpriteBatch, Point.ZERO);

        // Line mode scales every line by the panel bone's current X scale, so the text grows and
        // shrinks with the panel animation. Bone mode skips labels whose font failed to load.
        if (textBones.size() <= 0) {
            for (int i = 0; deviceInfoPositions != null && i < deviceInfoPositions.size(); i++) {
                StringPosition stringPosition = (StringPosition) deviceInfoPositions.get(i);

                stringPosition.draw(polygonSpriteBatch, font, panelBone.getScaleX());
            }

            for (int i = 0; cloudInfoPositions != null && i < cloudInfoPositions.size(); i++) {
                StringPosition stringPosition = (StringPosition) cloudInfoPositions.get(i);

                stringPosition.draw(polygonSpriteBatch, font, panelBone.getScaleX());
            }
        } else {
            for (int i = 0; i < textBones.size(); i++) {
                StringTextBone stringTextBone = (StringTextBone) textBones.get(i);
                if (stringTextBone.font != null) {
                    stringTextBone.font.drawStringAtBone(polygonSpriteBatch, stringTextBone.key, stringTextBone.bone);
                }
            }
        }
    }

    @Override
    public void deallocate() {
        // Releases the cached fonts, the shared font and the skeleton resources. The cache is
        // dropped afterwards, so loadFont must not run after this.
        if (fontCache != null){
            Object[] keys = fontCache.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                GameFont font = (GameFont) fontCache.get(key);
                if (font != null){
                    font.dispose();
                }
            }
        }
        fontCache = null;

        if (font != null){
            font.dispose();
        }

        skeletonResources.dispose();
    }

    @Override
    public boolean pointerPressed(int clickID, float clickX, float clickY) {
        // Claims the press only while idling, so presses during the entry, click or exit
        // animations are not handled here.
        return skeleton.animationIndex == panelIdleEventId;
    }

    @Override
    public boolean pointerReleased(int clickID, float clickX, float clickY) {
        // A release during any other animation does nothing. This also blocks a second choice once
        // a click animation has started, and a hit on neither box is ignored.
        if (skeleton.animationIndex == panelIdleEventId) {

            String hitObjectName = buttonCollision.getAttachmentNameAt(clickX, clickY);

            if (hitObjectName.equals("button1_box")) {
                skeleton.setAnimationLooped(button1ClickEventId, false);
            } else if (hitObjectName.equals("button2_box")) {
                skeleton.setAnimationLooped(button2ClickEventId, false);
            }
        }
        return false;
    }

    @Override
    public void update() {

        // The layout is rebuilt before the skeleton advances, so the lines use bone positions from
        // the previous step.
        if (textBones.size() <= 0) {
            deviceInfoPositions = createInfoPositions(deviceInfoStrings, card1Bone, lastPlayed1Bone);
            cloudInfoPositions = createInfoPositions(cloudInfoStrings, card2Bone, lastPlayed2Bone);
        }


        skeleton.update();

        buttonCollision.update();
    }

    // GameView's hooks: its dispatch (paint, update, pointer and key calls from the game side)
    // leads to the handlers above. The dialog takes no drags, swipes, back key, commands, user
    // input, GUI or 3D pass.

    @Override
    public void onFinish() {
        update();
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        paint(polygonSpriteBatch);
    }

    @Override
    public void onKeyUp(int pointerId, int x, int y) {
        pointerPressed(pointerId, (float) x, (float) y);
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        pointerReleased(pointerId, (float) x, (float) y);
    }

    @Override
    public void onPointerDown(int keyCode, int info) {
        keyPressed(keyCode);
    }

    @Override
    public void onPointerUp(int keyCode, int info) {
        keyReleased(keyCode);
    }

    @Override
    public void onKeyDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTap(int swipeCode, int pointerId) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onCommandArgs(int requestId, int option, String[] options) {
    }

    @Override
    public void onEventFired(int requestId, String input) {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    /**
     * createInfoPositions works on this copy so it can remove the "Last Played" entry without
     * changing the stored list.
     */
    public final ArrayList copyToStringList(ArrayList list) {
        ArrayList newList = new ArrayList(list.size());

        for (int i = 0; i < list.size(); i++) {
            newList.add((String) list.get(i));
        }

        return newList;
    }

    /**
     * Example: for ["Level 12", "Last Played Today", "Coins 40"] with a lastPlayed bone, "Last
     * Played Today" becomes a bone-anchored entry at lastPlayedStringScale and leaves the copy.
     * The remaining two get Y values from the container's world Y, a count of 2 and the gap, plus
     * the container's world X and infoStringScale. Only the first "Last Played" match is moved.
     */
    public final ArrayList createInfoPositions(ArrayList infoStrings, Bone containerBone, Bone lastPlayedBone) {
        ArrayList infoStringsCopy = copyToStringList(infoStrings);

        ArrayList infoPositions = new ArrayList();

        if (lastPlayedBone != null) {
            for (int i = 0; i < infoStringsCopy.size(); i++) {
                String infoString = (String) infoStringsCopy.get(i);

                if (infoString.contains("Last Played")) {
                    StringPosition spl = new StringPosition(infoString);
                    spl.bone = lastPlayedBone;
                    spl.scale = lastPlayedStringScale;
                    infoPositions.add(spl);

                    infoStringsCopy.remove(i);
                    break;
                }
            }
        }


        // The loop walks the returned array and indexes the copy with the same index, so the array
        // must not be longer than the copy.
        float[] yPositions = Utility.computeEvenlySpacedPositions(containerBone.getWorldY(), infoStringsCopy.size(), gapBetweenInfoStrings);

        for (int i = 0; i < yPositions.length; i++) {
            StringPosition stringPosition = new StringPosition((String) infoStringsCopy.get(i));

            stringPosition.x = containerBone.getWorldX();
            stringPosition.y = yPositions[i];
            stringPosition.scale = infoStringScale;

            infoPositions.add(stringPosition);
        }

        return infoPositions;
    }

    /**
     * Each element needs "key" and "value": {"key":"Coins","value":"40"} gives "Coins 40". An
     * empty array gives an empty list.
     */
    public final ArrayList buildInfoStrings(JsonValue infoStringsJson) {

        int numStrings = infoStringsJson.size;

        ArrayList infoStrings = new ArrayList();

        for (int i = 0; i < numStrings; i++) {
            JsonValue infoElement = infoStringsJson.get(i);

            String key = infoElement.get("key").asString();
            String value = infoElement.get("value").asString();

            String infoString = key + " " + value;

            infoStrings.add(infoString);
        }

        return infoStrings;
    }

    /**
     * A cache hit returns the shared instance. On IOException it returns null and caches nothing,
     * so a later call with the same name tries again; for "bold" the path is
     * donotdelete/userPromptCloudSyncSkeleton/bold/fonts.
     */
    public final GameFont loadFont(String font){

        GameFont f = (GameFont) fontCache.get(font);

        if (f == null){
            try {
                f = new GameFont("donotdelete/userPromptCloudSyncSkeleton/" + font + "/fonts");
                fontCache.put(font, f);
            } catch (IOException e) {
                f = null;
                e.printStackTrace();
            }
        }

        return f;
    }

    /**
     * Entries without "bone" are skipped here and only matter in line mode. A bone entry also
     * needs "key" and "font".
     */
    public final void addTextBones(JsonValue stringsVsBones, ArrayList textBones){
        for (int i = 0; i < stringsVsBones.size; i++) {
            JsonValue element = stringsVsBones.get(i);

            if (element.has("bone")){
                String key = element.get("key").asString();

                String bone = element.get("bone").asString();

                String font = element.get("font").asString();

                StringTextBone stb = new StringTextBone();
                stb.key = key;
                // findBone gives null for an unknown bone name.
                stb.bone = skeleton.skeleton.findBone(bone);
                stb.font = loadFont(font);

                textBones.add(stb);
            }
        }
    }

    /**
     * Settings values are strings. A value such as "1.5" is parsed, while a non-numeric one makes
     * Float.parseFloat throw out of the constructor.
     */
    public final void loadScaleSettings() {
        Map settings = ExtensionGDX.client.getSettings();

        if (settings != null) {

            if (settings.containsKey("gapBetweenInfoStrings")) {
                gapBetweenInfoStrings = Float.parseFloat((String) settings.get("gapBetweenInfoStrings"));
            }

            if (settings.containsKey("infoStringScale")) {
                infoStringScale = Float.parseFloat((String) settings.get("infoStringScale"));
            }

            if (settings.containsKey("lastPlayedStringScale")) {
                lastPlayedStringScale = Float.parseFloat((String) settings.get("lastPlayedStringScale"));
            }
        }
    }

    /**
     * Logs the choice together with the full playerInfo serialized to a string, so the event
     * carries both data summaries the dialog showed.
     */
    public final void reportUserSelection(String selectedData) {
        DictionaryKeyValue parameters = new DictionaryKeyValue();


        parameters.put("selectedData", selectedData);
        parameters.put("playerInfoJson", playerInfo.toString());

        AnalyticsManager.logEvent("cloudSyncConflictUserSelectedData", parameters, false);
    }

    /**
     * One bone-mode label: the key text, the bone it is drawn at, and its font, which is null when
     * loading failed.
     */
    public class StringTextBone{
        public String key;
        public Bone bone;
        public GameFont font;
    }
}
