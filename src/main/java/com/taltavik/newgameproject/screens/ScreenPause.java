/*
 * Runs the pause overlay over live gameplay, using a Spine skeleton whose animations also serve as
 * the menu's state machine. A tap is resolved through CollisionSpine to a named box, which stores
 * a pendingAction code and starts a one-shot animation. onAnimationComplete then applies the
 * effect, either directly (settings toggles, restart, countdown into resume) or by setting
 * exitRequested so that update hands control to handlePendingAction. HomePopUp takes input first
 * and stands in for restart or quit with a confirmation while abilities are active. Static fields
 * hold pause state shared across instances.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.HomePopUp;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenPause extends Screen {
  /**
   * Shared across pause screens: disposeStatics releases its bullet before dropping it, while
   * resetStatics only drops the reference.
   */
  public static Gun heldGun;
  public static ScreenPauseRestart restartScreen = null;
  public static String savedLabel = null;
  public static boolean pauseActive = false;

  public Bone menuBone;
  public boolean selectionMade;
  public boolean actionPending;
  public Slot highlightSlot;
  public Attachment highlightAttachment;
  public Attachment defaultAttachment;
  public CollisionSpine collisionSpine;
  public boolean buttonPressed;
  public boolean transitionDone;
  public Bone pauseBone;
  public Bone countdownBone;
  public SpineSkeleton skeleton;
  /**
   * Action code chosen before an animation finishes: 1 exit, 2 resume, 3 restart, 6 set by user
   * selection 2006, and -999, which matches no branch in handlePendingAction, so nothing runs.
   */
  public int pendingAction;
  /**
   * Set when the EXIT animation completes; while it is true, update runs handlePendingAction
   * instead of advancing the skeleton.
   */
  public boolean exitRequested;
  /**
   * abilityBones holds bones ability1 to ability12 in order, and abilityButtons pairs each active
   * ability with the bone at the same index.
   */
  public ArrayList<Bone> abilityBones;
  public ArrayList<AbilityButton> abilityButtons;
  public HomePopUp homePopUp;

  public ScreenPause(int screenId, GameView gameView) {
    super(screenId, gameView, "ScreenPause");
    initialize();
  }

  public static void disposeStatics() {
    if (heldGun != null)
      heldGun.releaseBullet();
    heldGun = null;
    if (restartScreen != null)
      restartScreen.release();
    restartScreen = null;
  }

  public static void resetStatics() {
    savedLabel = null;
    pauseActive = false;
    heldGun = null;
  }

  public static void noOp() {
  }

  @Override
  public void onBack() {
    // While the confirmation popup is showing, it owns the back key.
    if (homePopUp.isVisible()) {
      return;
    }
    // Back is ignored while the countdown plays, so resume cannot be restarted mid-count;
    // otherwise it acts exactly like tapping the resume box.
    if (skeleton.animationIndex != PlatformService.hashStringKey("countdown")) {
      buttonPressed = false;
      selectionMade = false;
      actionPending = false;
      pendingAction = 2;
      skeleton.setAnimation(Constants.pauseAnimConstants.RESUME, 1);
    }
  }

  @Override
  public void onAnimationComplete(int i) {
    // RESUME completes into the animation keyed by the hash of countdown, played once and not
    // looped; the COUNTDOWN completion branch is what finally calls exitPause.
    if (i == Constants.pauseAnimConstants.RESUME) {
      skeleton.setAnimationLooped(PlatformService.hashStringKey("countdown"), false);
    } else if (i == Constants.pauseAnimConstants.EXIT) {
      exitRequested = true;
    } else if (i == Constants.pauseAnimConstants.COUNTDOWN) {
      exitPause();
    } else if (i == Constants.pauseAnimConstants.RESTART) {
      // With active abilities and no popup showing, the restart waits for confirmation; once the
      // popup is visible this branch goes ahead with the restart itself. Lives at zero or below
      // are refilled before the checkpoint is cleared and gameplay is exited.
      if (AbilityManager.getActiveAbilities().size() > 0 && !homePopUp.isVisible()) {
        homePopUp.show(HomePopUp.types.restart);
      } else {
        if (PlayerProfile.getLives() <= 0) {
          PlayerProfile.refillLives();
        }
        ViewGameplay.checkpointInfo = null;
        ViewGameplay.exitGameplay(false);
        CustomBulletManager.getInstance().dispose();
      }
    } else if (i == Constants.pauseAnimConstants.MUSIC_OFF || i == Constants.pauseAnimConstants.MUSIC_ON) {
      // The preference is flipped with a callback that reapplies music, and the setting is also
      // applied right away; the icon is updated before the menu returns to idle.
      PlayerProfile.setMusicOn(!PlayerProfile.isMusicOn(), true, new Runnable() {
        @Override
        public void run() {
          MusicManager.applyMusicSetting();
        }
      });
      updateMusicIcon();
      MusicManager.applyMusicSetting();
      playEndAnim();
    } else if (i == Constants.pauseAnimConstants.SOUND_OFF || i == Constants.pauseAnimConstants.SOUND_ON) {
      // Switching sound either way stops every playing sound.
      PlayerProfile.setSoundOn(!PlayerProfile.isSoundOn());
      updateSoundIcon();
      SoundManager.stopAll();
      playEndAnim();
    } else if (i == Constants.pauseAnimConstants.VIBRATION_OFF || i == Constants.pauseAnimConstants.VIBRATION_ON) {
      PlayerProfile.setVibrationEnabled(!PlayerProfile.vibrationEnabled);
      updateVibrationIcon();
      playEndAnim();
    }
  }

  @Override
  public void onMessage(String str) {
  }

  @Override
  public void onPointerMove(int i, int i2, int i3) {
  }

  @Override
  public void onKeyPressed(int key) {
    // Key code 122 is ignored entirely, even by the button selector.
    if (key == 122) return;
    if (buttonSelector != null) {
      buttonSelector.onKeyPressed(key);
      // On press, key 118 forwards a pointer-up at the selected button's centre, and onKeyReleased
      // forwards a pointer-down; since onPointerUp is empty, the action fires on release.
      if (key == 118) {
        if (buttonSelector.getSelectedButton() != null)
          onPointerUp(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
      }
    }
  }

  @Override
  public void onKeyReleased(int key) {
    if (buttonSelector != null) {
      buttonSelector.onKeyReleased(key);
      if (key == 118) {
        if (buttonSelector.getSelectedButton() != null)
          onPointerDown(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
      }
    }
  }

  @Override
  public void onTap(int i, int i2) {
  }

  @Override
  public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {
    // Dims the view with black at alpha 100 over a rect 40% larger than the design area, shifted
    // 20% left and up so it overhangs every edge; with designWidth 1000 it spans x from -200 to
    // 1200.
    Bitmap.drawRect(polygonSpriteBatch, (-GameManager.designWidth * 0.2f), (-GameManager.screenHeight * 0.2f), GameManager.designWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
    SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
    GameFont gameFont = Game.gameFont;
    // Only the word Mission in the level name is localized. The text is centred on the missionName
    // bone by subtracting half the string width and half the font height.
    String replace = LevelInfo.getCurrentLevel().getName().replace("Mission", LocalizationManager.localize("Mission"));
    Bone b = skeleton.skeleton.findBone("missionName");
    gameFont.drawString(polygonSpriteBatch, replace, b.getWorldX() - ((gameFont.getStringWidth(replace) / 2.0f) * 1.0f), b.getWorldY() - ((gameFont.getFontHeight() / 2.0f) * 1.0f), 1.0f, 255, 242, 133, 255);


    // Ability buttons are not drawn while the countdown animation is playing.
    if (skeleton.animationIndex != Constants.pauseAnimConstants.COUNTDOWN) {
      for (int i = 0; i < abilityButtons.size(); i++) {
        abilityButtons.get(i).draw(polygonSpriteBatch);
      }
    }
    if(homePopUp != null)homePopUp.paint(polygonSpriteBatch);
  }

  @Override
  public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
    ViewGameplay.getInstance().paintGameplay(polygonSpriteBatch);
  }

  @Override
  public int getEndId() {
    if (homePopUp.isVisible()) return -1;
    return 4;
  }

  @Override
  public void onPointerDown(int i, int i2, int i3) {
    // The popup gets touches first, and when it handles one, the menu boxes underneath are not
    // tested.
    if (homePopUp.onTouch(i2, i3)) return;
    // Each action box clears the press flags, stores the pendingAction that handlePendingAction
    // later reads, and plays its animation once; a name that matches no box does nothing.
    String outBoxName = collisionSpine.getAttachmentNameAt(i2, i3);
    if (outBoxName.equals("resume_box")) {
      buttonPressed = false;
      selectionMade = false;
      actionPending = false;
      pendingAction = 2;
      skeleton.setAnimation(Constants.pauseAnimConstants.RESUME, 1);
    } else if (outBoxName.equals("restart_box")) {
      buttonPressed = false;
      selectionMade = false;
      actionPending = false;
      pendingAction = 3;
      skeleton.setAnimation(Constants.pauseAnimConstants.RESTART, 1);
    } else if (outBoxName.equals("exit_box")) {
      buttonPressed = false;
      selectionMade = false;
      actionPending = false;
      pendingAction = 1;
      skeleton.setAnimation(Constants.pauseAnimConstants.EXIT, 1);
    } else if (outBoxName.equals("sound_box")) {
      // Toggle boxes pick the OFF or ON animation from the current setting; the setting itself
      // flips only in onAnimationComplete.
      if (PlayerProfile.isSoundOn()) {
        skeleton.setAnimation(Constants.pauseAnimConstants.SOUND_OFF, 1);
      } else {
        skeleton.setAnimation(Constants.pauseAnimConstants.SOUND_ON, 1);
      }
    } else if (outBoxName.equals("music_box")) {
      if (PlayerProfile.isMusicOn()) {
        skeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_OFF, 1);
      } else {
        skeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_ON, 1);
      }
    } else if (outBoxName.equals("vibration_box")) {
      if (PlayerProfile.vibrationEnabled) {
        skeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_OFF, 1);
      } else {
        skeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_ON, 1);
      }
    }

  }

  @Override
  public void initialize() {
    BitmapCacher.loadPauseScreen();
    skeleton = new SpineSkeleton(this, BitmapCacher.pauseScreenSkeleton);
    collisionSpine = new CollisionSpine(skeleton.skeleton);
    this.abilityBones = new ArrayList<>();
    this.abilityButtons = new ArrayList<>();

    // Looks up bones ability1 through ability12 in order, so list index i holds bone ability(i+1).
    for (int i = 0; i < 12; i++) {
      Bone bone = skeleton.skeleton.findBone("ability" + (i + 1));
      this.abilityBones.add(bone);
    }

    int boneIndex = 0;
    ArrayList<AbilityInfo> selectedAbilities = AbilityManager.getActiveAbilities();
    // boneIndex caps the buttons at 12, and active abilities past the twelfth get no button.
    for (int i = 0; i < selectedAbilities.size() && boneIndex < 12; i++, boneIndex++) {
      AbilityButton optionButton = new AbilityButton(selectedAbilities.get(i), this.abilityBones.get(boneIndex), true);
      this.abilityButtons.add(optionButton);
    }

    homePopUp = new HomePopUp(this);
  }

  public final void playEndAnim() {
    // Played with count -1, unlike the action animations, which use 1.
    skeleton.setAnimation(Constants.pauseAnimConstants.IDLE, -1);
  }

  public void playCloseAnim() {
    skeleton.setAnimation(Constants.pauseAnimConstants.CLOSED_IDLE, -1);
  }

  @Override
  public void onPointerUp(int i, int i2, int i3) {
  }

  @Override
  public void update() {
    // Once exitRequested is set, the skeleton is neither repositioned nor advanced, and
    // handlePendingAction runs every frame until a branch clears the flag, as the popup branches
    // do.
    if (exitRequested) {
      handlePendingAction();
      return;
    }
    // Re-centres the skeleton every frame using designWidth and screenHeight.
    skeleton.skeleton.setX(GameManager.designWidth / 2);
    skeleton.skeleton.setY(GameManager.screenHeight / 2);

    collisionSpine.update();
    skeleton.update();
    // Icons are resynced from PlayerProfile every frame, so changes made outside this screen also
    // show.
    updateSoundIcon();
    updateMusicIcon();
    refreshExtras();
    updateVibrationIcon();
    if (homePopUp != null) {
      homePopUp.refreshLayout();
    }
    for (int i = 0; i < abilityButtons.size(); i++) {
      abilityButtons.get(i).updateLayout();
    }
  }

  public void refreshExtras() {

  }

  public void updateSoundIcon() {
    if (PlayerProfile.isSoundOn()) {
      skeleton.skeleton.setAttachment("sound", "SOUND");
    } else {
      skeleton.skeleton.setAttachment("sound", "SOUND_off");
    }
  }

  public void updateVibrationIcon() {
    if (PlayerProfile.vibrationEnabled) {
      skeleton.skeleton.setAttachment("vibration", "VIBRATION");
    } else {
      skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
    }
  }

  /**
   * Sends the level number and info values 1 to 3 to analytics and shows the same data as debug
   * text for 8000 ms; any exception is printed and swallowed, so quitting continues.
   */
  public final void logLevelQuit() {
    try {
      DictionaryKeyValue<String, String> data = new DictionaryKeyValue<>();
      data.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
      data.put("selectedUpgrade1", LevelInfo.getInfoValue(1));
      data.put("selectedUpgrade2", LevelInfo.getInfoValue(2));
      data.put("selectedUpgrade3", LevelInfo.getInfoValue(3));

      AnalyticsManager.logEvent("levelQuit", data, false);
      DebugScreenDisplay.addDebugText("levelQuit|" + LevelInfo.getCurrentLevel().getLevelNumber() + "|" + LevelInfo.getInfoValue(1) + "|" + LevelInfo.getInfoValue(2) + "|" + LevelInfo.getInfoValue(3), 8 * 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Dispatches on pendingAction: 2 resumes via exitPause, 3 restarts, 1 quits to view 505, and 6
   * opens view 517 and clears the view stack; any other code does nothing.
   */
  public final void handlePendingAction() {
    if (pendingAction == 2) {
      exitPause();
    } else if (pendingAction == 3) {
      if (AbilityManager.getActiveAbilities().size() > 0 && !homePopUp.isVisible()) {
        exitRequested = false;
        pendingAction = 0;
        homePopUp.show(HomePopUp.types.restart);
      } else {
        if (PlayerProfile.getLives() <= 0) {
          PlayerProfile.refillLives();
        }
        ViewGameplay.checkpointInfo = null;
        ViewGameplay.exitGameplay(false);
        if(!PlayerProfile.restartRecorded) PlayerProfile.recordRestart();
      }
    } else if (pendingAction == 1) {
      // Quit analytics are logged before the popup check, so a quit that is later cancelled in the
      // popup has already been recorded.
      ViewGameplay.checkpointInfo = null;
      Game.isPaused = false;
      logLevelQuit();
      if (AbilityManager.getActiveAbilities().size() > 0 && !homePopUp.isVisible()) {
        exitRequested = false;
        pendingAction = 0;
        homePopUp.show(HomePopUp.types.quit);
      } else {
        if (PlayerProfile.getLives() <= 0) {
          PlayerProfile.refillLives();
        }
        Game.resetLevelState();
        Game.showView(505);
        CustomBulletManager.getInstance().dispose();
      }
    } else {
      if (pendingAction == 6) {
        Game.isPaused = false;
        Game.showView(517);
        StackOfViewsEntered.clear();
      }
    }
  }

  @Override
  public void onUserSelection(int action, int option, String[] params) {
    // Selection 2006 schedules pendingAction 6 and reopens the menu. Actions 1 and 3 reopen on
    // option 0; otherwise they set pendingAction -999 and play the closed idle.
    if (action == 2006) {
      pendingAction = 6;
      skeleton.setAnimation(Constants.pauseAnimConstants.REOPEN, 1);
    } else if (action == 1) {
      if (option == 0) {
        skeleton.setAnimation(Constants.pauseAnimConstants.REOPEN, 1);
      } else {
        pendingAction = -999;
        playCloseAnim();
      }
    } else if (action == 3) {
      if (option == 0) {
        // Saves the default checkpoint code 0 when a current level exists or the game mode uses
        // checkpoints.
        if (LevelInfo.getCurrentLevel() != null || LevelInfo.currentGameMode.usesCheckpoints) {
          PlayerProfile.setCheckpoint(getDefaultCode());
        }
        skeleton.setAnimation(Constants.pauseAnimConstants.REOPEN, 1);
      } else {
        pendingAction = -999;
        playCloseAnim();
      }
    } else if (action == 4) {
      if (option == 0) {
        // Buys the limited gadget only when InformationCenter reports it not available now;
        // otherwise an alert shows the maximum allowed count and plural name.
        if(!InformationCenter.isAvailableNow(StoreConstants.Gadgets.limitedGadget)){
          ShopManagerV2.purchaseItem(StoreConstants.Gadgets.limitedGadget+"InGame",100, 0);
        }else PlatformService.showSimpleAlert("Sorry.","Maximum "+InformationCenter.getMaxUpgrade(StoreConstants.Gadgets.limitedGadget+"InGame")+" "+InformationCenter.getPluralName(StoreConstants.Gadgets.limitedGadget+"InGame")+" allowed.");
      }
    } else if (action == 5) {
      if (option == 0) {
        ShopManagerV2.purchaseItem(StoreConstants.Gadgets.extraGadget,100, 1);
      }
    }
  }

  /**
   * Always 0; onUserSelection saves this as the checkpoint value.
   */
  public static int getDefaultCode() {
    return 0;
  }

  public void updateMusicIcon() {
    if (PlayerProfile.isMusicOn()) {
      skeleton.skeleton.setAttachment("music", "MUSIC");
      return;
    }
    skeleton.skeleton.setAttachment("music", "MUSIC_off");
  }

  @Override
  public void deallocate() {
    // The shared restartScreen is deallocated along with this screen.
    if (restartScreen != null)
      restartScreen.deallocate();
    Deallocator.deallocate(this, null, false);
  }

  public boolean disposing = false;

  @Override
  public void dispose() {
    // The disposing flag blocks re-entry while disposal runs, and it is cleared at the end so a
    // later dispose still works.
    if (disposing) {
      return;
    }
    disposing = true;

    menuBone = null;
    highlightSlot = null;
    highlightAttachment = null;
    defaultAttachment = null;
    if (collisionSpine != null) {
      collisionSpine.dispose();
    }
    collisionSpine = null;
    pauseBone = null;
    countdownBone = null;
    if (skeleton != null) {
      skeleton.dispose();
    }
    skeleton = null;
    super.dispose();
    disposing = false;
  }

  /**
   * Leaves the pause without touching instance state: it turns off menu input mode, removes the
   * overlay from gameplay, resets controller state, resumes sounds and halts music.
   */
  public static void exitPause() {
    InputToGameMapper.setMenuMode(false);
    ViewGameplay.changeScreen(null);
    ControllerManager.resetState();
    Debug.print("--------------------on exit Anim complete");
    SoundManager.resumeAll();
    MusicManager.halt();
  }

  @Override
  public void exit() {
    // Clears the pause flags, including the shared pauseActive, whenever the screen is left.
    Game.isPaused = false;
    transitionDone = false;
    buttonPressed = false;
    pauseActive = false;
  }

  @Override
  public void enter() {
    // Music is paused and the ENTER animation is started once before Game.isPaused is set.
    MusicManager.pauseMusic();
    skeleton.setAnimation(Constants.pauseAnimConstants.ENTER, 1);
    Game.isPaused = true;
  }
}
