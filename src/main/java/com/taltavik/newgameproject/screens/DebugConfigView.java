/*
 * On-screen debug menu. A toggle button opens a panel of option buttons, each named after a Debug
 * flag; a button's frameIndex (1 on, 0 off) is pushed into Debug by syncDebugFlags after every
 * change. encodeConfig also packs the whole selection into a hex code shown on the panel, and
 * applyCode turns such a code, typed through platform text input, back into button states. Touch
 * down on the debug button opens the panel, and touch up handles close, GC, option toggles,
 * select-all, clear-all and code entry. menuOpen is static, so every instance shares the open
 * state until resetMenuState clears it.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugConfigView extends DebugView {

    /**
     * Blocks only re-entrant dispose calls; it is cleared again at the end of dispose.
     */
    public boolean disposed = false;
    public GUIObject debugButton, closeButton, nextButton, previousButton;
    public ArrayList optionButtons;
    public GUIObject clearAllButton, selectAllButton, runGcButton, enterCodeButton;
    public float bottomLineY, topLineY;

    public static boolean menuOpen = false;
    /**
     * Hex string from encodeConfig, refreshed by updateCode after every change to the options.
     */
    public String code;

    public DebugConfigView() {
        super();
        initViews();
    }

    public static void resetMenuState() {
        menuOpen = false;
    }

    @Override
    public void updateView(PolygonSpriteBatch polygonSpriteBatch, float deltaTime) {
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        // Both touch handlers ignore input while the entity editor is active on every platform,
        // while draw hides the menu in that state only when not on Android.
        if (DebugEntityEditor.active) return;
        if (!menuOpen) return;
        // Close returns before any other button is checked, so a touch on it does nothing else.
        if (closeButton.containsPoint(x, y)) {
            menuOpen = false;
            return;
        }
        if (runGcButton.containsPoint(x, y)) {
            System.gc();
        }
        // The loop does not stop at the first hit, so every option containing the point toggles,
        // and flags and code are resynced after each one.
        for (int i = 0; i < optionButtons.size(); i++) {
            if (((GUIObject) optionButtons.get(i)).containsPoint(x, y)) {
                ((GUIObject) optionButtons.get(i)).toggle();
                syncDebugFlags();
                updateCode();
            }
        }
        // The else-if makes these exclusive: Select All wins if both buttons contain the point.
        if (selectAllButton.containsPoint(x, y)) {
            selectAllOptions();
            syncDebugFlags();
            updateCode();
        } else if (clearAllButton.containsPoint(x, y)) {
            clearAllOptions();
            syncDebugFlags();
            updateCode();
        }
        if (enterCodeButton.containsPoint(x, y)) {
            // the entered text comes back through onTextInput with id 123
            PlatformService.requestTextInput(123, "Enter Code");
        }
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {

    }

    @Override
    public void onPointerMoved(int id, int x) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        if (!PlatformService.isAndroid() && DebugEntityEditor.active) return;
        if (!menuOpen) {
            debugButton.render(spriteBatch);
        } else {
            Bitmap.drawRectInt(spriteBatch, 0, 0, GameManager.screenHeight, GameManager.screenHeight, 0, 0, 0, 100);
            Bitmap.drawRect(spriteBatch, 0, topLineY, GameManager.screenHeight, 2, 255, 255, 0, 255);
            Bitmap.drawRect(spriteBatch, 0, bottomLineY, GameManager.screenHeight, 2, 255, 255, 0, 255);

            closeButton.render(spriteBatch);
            runGcButton.render(spriteBatch);
            drawOptions(spriteBatch);
            selectAllButton.render(spriteBatch);
            clearAllButton.render(spriteBatch);

            String s = "Code: " + code;
            // The text is centred on x = 0.2 and y = 0.05 of screenHeight by subtracting half its
            // measured width and half the line height.
            Bitmap.drawText(spriteBatch, s, GameManager.screenHeight * 0.2f - Bitmap.font.getStringWidth(s) / 2, GameManager.screenHeight * 0.05f - Bitmap.font.getLineHeight() / 2);

            enterCodeButton.render(spriteBatch);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        // Touch down only opens the menu; closing happens on touch up through closeButton. Flags
        // are synced on opening so that Debug matches the buttons' current frameIndex.
        if (DebugEntityEditor.active) return;
        if (!menuOpen) {
            if (debugButton.containsPoint(x, y)) {
                menuOpen = true;
                syncDebugFlags();
            }
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onTextInput(int code, String text) {
        if (code == 123) {
            // Null or empty input is ignored; anything else is trimmed and parsed as hex in
            // applyCode.
            if (text == null || text.equals("")) return;
            applyCode(text.trim());
        }
    }

    @Override
    public void onPermissionResult(int code, int result, String[] data) {

    }

    public final void applyCode(String text) {
        // A non-hex string makes Integer.parseInt throw NumberFormatException, which is not caught
        // here. Because toBinaryString drops leading zeros, the marker bit keeps the option bits
        // in position: "30000000" becomes 11 followed by 28 zeros, turning the first option on and
        // the rest off. A shorter code sets only as many leading options as it has bits.
        String binaryString = Integer.toBinaryString(Integer.parseInt(text, 16));

        // the first bit is the leading marker, the rest map to the options in order
        for (int i = 1; i < binaryString.length(); i++) {
            char value = binaryString.charAt(i);
            ((GUIObject) optionButtons.get(i - 1)).frameIndex = Integer.parseInt("" + value);
        }
        syncDebugFlags();
        updateCode();
    }

    @Override
    public void dispose() {
        // As with the flag's field, only a call made during disposal is blocked.
        if (disposed)
            return;
        disposed = true;

        if (debugButton != null)
            debugButton.dispose2();
        debugButton = null;

        if (closeButton != null)
            closeButton.dispose2();
        closeButton = null;

        // Each option's GUIObject is released before the list is cleared and dropped.
        if (optionButtons != null) {
            for (int i = 0; i < optionButtons.size(); i++) {
                if (optionButtons.get(i) != null)
                    ((GUIObject) optionButtons.get(i)).dispose2();
            }
            optionButtons.clear();
        }
        optionButtons = null;

        if (clearAllButton != null)
            clearAllButton.dispose2();
        clearAllButton = null;

        if (selectAllButton != null)
            selectAllButton.dispose2();
        selectAllButton = null;

        if (runGcButton != null)
            runGcButton.dispose2();
        runGcButton = null;

        if (enterCodeButton != null)
            enterCodeButton.dispose2();
        enterCodeButton = null;

        if (nextButton != null)
            nextButton.dispose2();
        nextButton = null;

        if (previousButton != null)
            previousButton.dispose2();
        previousButton = null;

        super.dispose();

        disposed = false;
    }

    public static void preloadAssets() {
    }

    /**
     * Calls both Debug.setEnabled and Debug.applyEnabled for every option, not only changed ones,
     * with the button text as the key.
     */
    public void syncDebugFlags() {
        for (int i = 0; i < optionButtons.size(); i++) {
            GUIObject b = (GUIObject) optionButtons.get(i);
            boolean val = b.frameIndex == 1;
            Debug.setEnabled(b.text, val);
            Debug.applyEnabled(b.text, val);
        }
    }

    public final void updateCode() {
        code = encodeConfig();
    }

    public final void clearAllOptions() {
        for (int i = 0; i < optionButtons.size(); i++) {
            GUIObject button = (GUIObject) optionButtons.get(i);
            // Clear All leaves the top-level option as it is, matched by its exact text; renaming
            // that button would let Clear All switch it off too.
            if (button.text.equals("Top Level Debug (9)"))
                continue;
            button.frameIndex = 0;
        }
    }

    /**
     * Unlike clearAllOptions, this turns on every option, including the top-level one.
     */
    private void selectAllOptions() {
        for (int i = 0; i < optionButtons.size(); i++) {
            ((GUIObject) optionButtons.get(i)).frameIndex = 1;
        }
    }

    /**
     * x and y are fractions of screenHeight, so 0.8 gives 0.8 × screenHeight pixels; the size is
     * the text's measured width and line height, each plus 10.
     */
    public final GUIObject createButton(String text, float x, float y) {
        return GUIObject.createScaled(viewId, text, (int) (GameManager.screenHeight * x), (int) (GameManager.screenHeight * y), Bitmap.font.getStringWidth(text) + 10, Bitmap.font.getLineHeight() + 10, 1);
    }

    /**
     * Same as createButton, except that the last createScaled argument is 0.8f instead of 1.
     */
    public final GUIObject createOptionButton(String text, float x, float y) {
        return GUIObject.createScaled(viewId, text, (int) (GameManager.screenHeight * x), (int) (GameManager.screenHeight * y), Bitmap.font.getStringWidth(text) + 10, Bitmap.font.getLineHeight() + 10, 0.8f);
    }

    public void initViews() {
        debugButton = GUIObject.create(viewId, "Debug (9)", (int) (GameManager.screenHeight * 0.5f), (int) (GameManager.screenHeight * 0.1f), Bitmap.font.getStringWidth("Debug (9)0") + 10, Bitmap.font.getLineHeight() + 10);

        bottomLineY = GameManager.screenHeight * 0.89f;
        topLineY = GameManager.screenHeight * 0.1f;

        closeButton = createButton("Close", 0.8f, 0.94f);

        runGcButton = createButton("Run GC", 0.1f, 0.94f);
        clearAllButton = createButton("Clear All", 0.4f, 0.05f);
        selectAllButton = createButton("Select All", 0.6f, 0.05f);
        enterCodeButton = createButton("Enter Code", 0.8f, 0.05f);

        nextButton = createButton("Next", 0.9f, 0.80f);
        previousButton = createButton("Previous", 0.2f, 0.80f);

        // List order sets the bit order of the config code: option i is bit i + 1 after the
        // marker, so inserting, removing or reordering entries changes what existing codes mean.
        optionButtons = new ArrayList();

        optionButtons.add(createOptionButton("Top Level Debug (9)", 0.2f, 0.14f));
        optionButtons.add(createOptionButton("Free Scroller", 0.2f, 0.21000001f));
        optionButtons.add(createOptionButton("Gestures", 0.2f, 0.28f));
        optionButtons.add(createOptionButton("Logger", 0.2f, 0.35f));
        optionButtons.add(createOptionButton("Relation Viewer (P)", 0.2f, 0.42f));
        optionButtons.add(createOptionButton("Ruler", 0.2f, 0.48999998f));
        optionButtons.add(createOptionButton("Infinite HP", 0.2f, 0.56f));
        optionButtons.add(createOptionButton("Stop PlayerBullet", 0.2f, 0.63f));
        optionButtons.add(createOptionButton("Entity names", 0.2f, 0.70f));
        optionButtons.add(createOptionButton("FPS", 0.2f, 0.77f));
        optionButtons.add(createOptionButton("Entity Selector", 0.2f, 0.84f));
        optionButtons.add(createOptionButton("Spawn Points", 0.2f, 0.90999997f));

        optionButtons.add(createOptionButton("Display Gameplay Attributes", 0.5f, 0.14f));
        optionButtons.add(createOptionButton("Display Performance Attributes", 0.5f, 0.21000001f));
        optionButtons.add(createOptionButton("Screen Recorder", 0.5f, 0.28f));
        optionButtons.add(createOptionButton("Collisions And Paths (C)", 0.5f, 0.35f));
        optionButtons.add(createOptionButton("Speed Controller", 0.5f, 0.42f));
        optionButtons.add(createOptionButton("Show Grid (G)", 0.5f, 0.48999998f));
        optionButtons.add(createOptionButton("Decoration Transparent", 0.5f, 0.56F));
        optionButtons.add(createOptionButton("Bitmap debug", 0.5f, 0.63f));
        optionButtons.add(createOptionButton("Infinite Jumps", 0.5f, 0.70f));
        optionButtons.add(createOptionButton("Infinite Ammo", 0.5f, 0.77f));
        optionButtons.add(createOptionButton("Sounds", 0.5f, 0.84f));

        optionButtons.add(createOptionButton("Infinite Lives", 0.8f, 0.14f));
        optionButtons.add(createOptionButton("High Damage", 0.8f, 0.21000001f));
        optionButtons.add(createOptionButton("Entity Editor", 0.8f, 0.28f));
        optionButtons.add(createOptionButton("Hide GameObjects", 0.8f, 0.35f));
        optionButtons.add(createOptionButton("Show Entity Properties", 0.8f, 0.42f));
        optionButtons.add(createOptionButton("Display Cinematic Attributes", 0.8f, 0.48999998f));


        // Buttons start from Debug's current flags, matched by text, so the panel reflects state
        // set elsewhere before the first code is computed.
        for (int i = 0; i < optionButtons.size(); i++) {
            int s = Debug.isEnabled(((GUIObject) optionButtons.get(i)).text) ? 1 : 0;
            ((GUIObject) optionButtons.get(i)).frameIndex = s;
        }

        updateCode();
    }

    public final void drawOptions(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < optionButtons.size(); i++) {
            GUIObject button = (GUIObject) optionButtons.get(i);
            button.render(spriteBatch);
        }
    }

    @Override
    public void onPointerHovered(int id, int x) {

    }

    @Override
    public void onScroll(int id, int pointer) {

    }

    @Override
    public void deallocate() {

    }


    /**
     * Returns the config encoded as hex string. It can be entered through "Enter Code" to apply a specific configuration.
     * Bit order: a leading 1, followed by one bit per option in list order.
     *
     * @return String containing the encoded config;
     */
    public final String encodeConfig() {
        // With the 29 options built in initViews, length is 30: the marker plus one bit each.
        // applyCode reads codes with Integer.parseInt, so the marker and options must fit in 31
        // bits, which allows at most 30 options.
        int length = optionButtons.size() + 1;
        int[] codeArray = new int[length];
        long encodedConfig = 0L;
        codeArray[0] = 1; // First digit of the encoded code always 1.

        for (int i = 1; i < length; i++) {
            codeArray[i] = ((GUIObject) optionButtons.get(i - 1)).frameIndex;
        }

        // The array is read from the end, so the marker in codeArray[0] gets the highest power,
        // 2^(length - 1). Math.pow returns a double that += narrows back into the long, and powers
        // of two this size are exact. With only the first option on, 2^29 + 2^28 gives "30000000";
        // with all options off the result is "20000000".
        for (int i = length - 1, j = 0; i >= 0; i--, j++) {
            encodedConfig += codeArray[i] * Math.pow(2, j);
        }

        return Long.toHexString(encodedConfig);
    }

}
