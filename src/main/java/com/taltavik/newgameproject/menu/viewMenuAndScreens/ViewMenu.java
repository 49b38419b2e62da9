/*
 * createScreen lays out ten text buttons, three settings toggles, three settings buttons and a
 * rank-up notice, and starts the menu music when needed. Input comes in two steps. onKeyUp
 * highlights the button or toggle under the pointer. onPointerMove clears that and acts if the
 * release lands inside. Handlers only record a choice in chosenButton or settingsView; onFinish
 * performs the view change and resets them to -1. settingsShown decides which set is drawn,
 * touched and offered to buttonSelector.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.platform.Bitmap;

/**
 * The main menu (view 508): a button for each place the game has (level select, story, survival,
 * shop, abilities, skins, characters, help, credits) and the settings panel (music, sound,
 * vibration, controls and support). A chosen view opens on the next frame, not in the middle of
 * input handling.
 */
public class ViewMenu extends GUIGameView {
    /**
     * Cleared while another view's tutorial is up; the rank-up notice waits for it.
     */
    public static boolean canShowTutorial = true;
    /**
     * Set once the menu has started the menu music in this session.
     */
    public static boolean viewFlag;

    /**
     * Lines up by index with TARGET_VIEWS. A button's id is its index, which is how a pressed
     * button finds its target.
     */
    public static final String[] LABELS = {"PLAY", "STORY", "SURVIVAL", "SHOP", "ABILITIES", "SKINS", "CHARACTERS", "HELP", "CREDITS", "SETTINGS"};
    /**
     * The view each button opens; -1 is the settings panel, which stays in the menu.
     */
    public static final int[] TARGET_VIEWS = {505, 506, 514, 518, 505, 12121, 509, 504, 502, -1};
    /**
     * The index of "ABILITIES" in LABELS. PLAY and ABILITIES both open view 505.
     */
    public static final int ABILITIES_BUTTON = 4;

    public Bitmap background;
    public GUIObject[] buttons;
    public GUIObject pressedButton;
    /**
     * -1 means no view change is pending.
     */
    public int chosenButton = -1;

    public boolean settingsShown;
    public GUIButtonToggle[] toggles;
    public GUIButtonToggle pressedToggle;
    public GUIObject controlsButton;
    public GUIObject supportButton;
    public GUIObject closeSettingsButton;
    /**
     * -1 means none is pending; otherwise 523 (controls) or 530 (support), opened in onFinish.
     */
    public int settingsView = -1;

    public RankUpObject rankUp;

    public ViewMenu() {
        super(508);
    }

    public static void resetStatic() {
        canShowTutorial = true;
        viewFlag = false;
    }

    @Override
    public void createScreen() {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        background = new Bitmap("Images/GUI/background.png");
        SoundManager.loadGuiSounds();
        buttons = new GUIObject[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            // Two columns and five rows. Example: button 5 is column 1, row 2, at 0.67 of the
            // width and 0.53 of the height.
            int column = i % 2;
            int row = i / 2;
            buttons[i] = GUIObject.createText(i, LABELS[i], (int) (w * (0.33f + 0.34f * column)), (int) (h * (0.25f + 0.14f * row)), 360, 90);
        }
        toggles = new GUIButtonToggle[]{
                new GUIButtonToggle(20, "MUSIC", PlayerProfile.isMusicOn(), w / 2.0f, h * 0.3f, 500, 90, new Runnable() {
                    @Override
                    public void run() {
                        // The music setting is applied right away, and again from the Runnable
                        // handed to setMusicOn.
                        PlayerProfile.setMusicOn(!PlayerProfile.isMusicOn(), true, new Runnable() {
                            @Override
                            public void run() {
                                MusicManager.applyMusicSetting();
                            }
                        });
                        MusicManager.applyMusicSetting();
                    }
                }),
                new GUIButtonToggle(21, "SOUND", PlayerProfile.isSoundOn(), w / 2.0f, h * 0.42f, 500, 90, new Runnable() {
                    @Override
                    public void run() {
                        PlayerProfile.setSoundOn(!PlayerProfile.isSoundOn());
                        // Sounds already playing are stopped whichever way the setting flips.
                        SoundManager.stopAll();
                    }
                }),
                new GUIButtonToggle(22, "VIBRATION", PlayerProfile.vibrationEnabled, w / 2.0f, h * 0.54f, 500, 90, new Runnable() {
                    @Override
                    public void run() {
                        PlayerProfile.setVibrationEnabled(!PlayerProfile.vibrationEnabled);
                    }
                })};
        controlsButton = GUIObject.createText(23, "CONTROLS", (int) (w * 0.36f), (int) (h * 0.68f), 260, 90);
        supportButton = GUIObject.createText(24, "SUPPORT", (int) (w * 0.64f), (int) (h * 0.68f), 260, 90);
        closeSettingsButton = GUIObject.createText(25, "CLOSE", w / 2, (int) (h * 0.82f), 260, 90);
        rankUp = new RankUpObject();

        // The menu music starts with the first visit of the session, and again whenever the menu is
        // entered with no music playing.
        if (!viewFlag || !MusicManager.isPlaying()) {
            MusicManager.resetMusic(1);
            MusicManager.startFadeIn();
            viewFlag = true;
        }
    }

    @Override
    public SelectableButton[] getSelectableButtons() {
        if (settingsShown) {
            // The selector only gets the three settings buttons; the toggles respond to touch
            // alone.
            return new SelectableButton[]{controlsButton, supportButton, closeSettingsButton};
        }
        return buttons;
    }

    public final void showSettings(boolean shown) {
        settingsShown = shown;
        // The old selection is cleared before the button set is swapped, so no selection from the
        // other set remains.
        buttonSelector.select(null);
        buttonSelector.setButtons(getSelectableButtons());
    }

    @Override
    public void onKeyUp(int pointerId, int x, int y) {
        super.onKeyUp(pointerId, x, y);
        if (settingsShown) {
            for (int i = 0; i < toggles.length; i++) {
                if (toggles[i].isPointInside(x, y)) {
                    pressedToggle = toggles[i];
                    pressedToggle.press();
                    // The first toggle under the pointer is pressed.
                    return;
                }
            }
            // While settings are shown, the hidden menu buttons ignore touches.
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].containsPoint(x, y)) {
                pressedButton = buttons[i];
                // A text button's second frame is its highlight.
                pressedButton.nextFrame();
                return;
            }
        }
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        super.onPointerMove(pointerId, x, y);
        GUIObject pressed = pressedButton;
        // pressedButton is cleared before acting, so a release is handled at most once. The
        // nextFrame below pairs with the one in onKeyUp.
        pressedButton = null;
        if (pressed != null) {
            pressed.nextFrame();
        }
        GUIButtonToggle toggle = pressedToggle;
        pressedToggle = null;
        if (toggle != null) {
            toggle.reset();
        }
        // While the rank-up notice is allowed, it sees the release first. If it takes the release,
        // nothing else reacts.
        if (canShowTutorial && rankUp.onPointerReleased(x, y)) {
            return;
        }
        if (settingsShown) {
            // A toggle acts only when the release lands on the toggle that was pressed. The other
            // settings buttons act on release alone.
            if (toggle != null && toggle.isPointInside(x, y)) {
                toggle.onClick();
            } else if (controlsButton.containsPoint(x, y)) {
                Game.playClickSound();
                settingsView = 523;
            } else if (supportButton.containsPoint(x, y)) {
                Game.playClickSound();
                settingsView = 530;
            } else if (closeSettingsButton.containsPoint(x, y)) {
                Game.playCloseSound();
                showSettings(false);
            }
            return;
        }
        if (pressed != null && pressed.containsPoint(x, y)) {
            Game.playClickSound();
            // The settings button opens the panel in place. Any other button stores its index for
            // onFinish.
            if (TARGET_VIEWS[pressed.getId()] == -1) {
                showSettings(true);
            } else {
                chosenButton = pressed.getId();
            }
        }
    }

    @Override
    public void onBack() {
        if (settingsShown) {
            showSettings(false);
        } else {
            // Back outside the settings picks button 0, the PLAY target.
            chosenButton = 0;
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // A settings choice is handled before a menu button choice, and the return leaves
        // chosenButton for a later frame.
        if (settingsView != -1) {
            int view = settingsView;
            settingsView = -1;
            Game.changeView(view);
            return;
        }
        if (chosenButton != -1) {
            int button = chosenButton;
            // The choice is cleared before the view changes so it is acted on once.
            chosenButton = -1;
            Game.changeView(TARGET_VIEWS[button]);
            // The abilities button opens the tabbed home on its abilities tab.
            if (button == ABILITIES_BUTTON && GameManager.currentView instanceof TabbedViewBase) {
                TabbedViewBase.setCurrentTab(0);
            }
        }
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        Bitmap.drawBitmapAt(batch, background, w / 2.0f - background.getWidth() / 2.0f, h / 2.0f - background.getHeight() / 2.0f);
        PlayerProfile.paintHUD(batch);
        if (settingsShown) {
            // The settings panel covers the middle half of the width, from 0.18 to 0.90 of the
            // height.
            Bitmap.drawRect(batch, w * 0.25f, h * 0.18f, w * 0.5f, h * 0.72f, 20, 20, 40, 230);
            for (int i = 0; i < toggles.length; i++) {
                toggles[i].draw(batch, toggles[i].position.x, toggles[i].position.y);
            }
            controlsButton.render(batch);
            supportButton.render(batch);
            closeSettingsButton.render(batch);
        } else {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].render(batch);
            }
        }
        // Drawn over the buttons, and the rank-up notice is drawn last so it sits on top.
        super.paintUI(batch);
        if (canShowTutorial) {
            rankUp.paint(batch, w * 0.05f, h * 0.05f);
        }
    }

    @Override
    public void deallocate() {
        super.deallocate();
        if (background != null) {
            background.dispose();
        }
        background = null;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].dispose();
        }
        for (int i = 0; i < toggles.length; i++) {
            // Toggles are freed through _deallocateClass, the other controls through dispose.
            toggles[i]._deallocateClass();
        }
        controlsButton.dispose();
        supportButton.dispose();
        closeSettingsButton.dispose();
    }
}
