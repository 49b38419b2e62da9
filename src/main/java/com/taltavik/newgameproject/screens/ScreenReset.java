/*
 * Plays a door transition over gameplay, which keeps updating underneath, and times the reset from
 * the animation's state. State 1 marks the gameplay view, moves the animation to state 2 and may
 * show an interstitial ad. State 3 ends the transition by clearing the gameplay screen, and enter
 * restarts the sequence from state 0.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class ScreenReset extends Screen {
  public ViewGameplay gameplayView;
  public ScreenAnim screenAnim;

  public boolean disposing = false;

  public ScreenReset(int instanceID, GameView parentView) {
    super(instanceID,parentView);
    // The parent view must be a ViewGameplay, or this cast throws.
    this.gameplayView = (ViewGameplay) parentView;
    screenAnim = new ScreenAnimImageDoor();
  }

  @Override
  public void update() {
    screenAnim.update();

    switch (screenAnim.getState()) {
      case 1:
        gameplayView.stateFlag = true;
        screenAnim.setState(2);
        // These early returns also skip updateGameplay for this frame. No ad is shown if overlay
        // 51 is already up or the unlocked level id is below Game.minLevelForAds.
        if (Game.currentOverlayId == 51) return;
        if (LevelInfo.getUnlockedLevelId() < Game.minLevelForAds) return;
        // The start ad is preferred, then middle, and each shown ad preloads the others; with no
        // ad available, the state is set to 2 again and start is preloaded.
        if (!Game.adsRemoved && AdManager.isAdAvailable("start")) {
          Game.currentOverlayId = 51;
          AdManager.showAd("start");
          AdManager.loadAd("middle");
          AdManager.loadAd("end");
        } else if (!Game.adsRemoved && AdManager.isAdAvailable("middle")) {
          Game.currentOverlayId = 51;
          AdManager.showAd("middle");
          AdManager.loadAd("start");
        } else {
          resetAnim();
          AdManager.loadAd("start");
        }
        break;
      case 3:
        // Passing null to changeScreen closes this transition once ScreenSaveME is reset.
        AdManager.loadAd("start");
        ScreenSaveME.resetState();
        ViewGameplay.changeScreen(null);
        break;
    }
    // Gameplay keeps updating on every frame that is not cut short above.
    gameplayView.updateGameplay();
  }

  public void resetAnim() {
    screenAnim.setState(2);
  }

  @Override
  public void onKeyPressed(int key) {

  }

  @Override
  public void onKeyReleased(int key) {

  }


  @Override
  public void onEvent(int eventId, float duration, String pEventName) {

  }

  @Override
  public void onAnimationComplete(int animId) {

  }

  @Override
  public void onMessage(String pMessage) {

  }

  @Override
  public void onUserSelection(int requestID, int selectedOptionId, String[] params) {

  }

  @Override
  public void onBack() {

  }

  @Override
  public void paintBackground(PolygonSpriteBatch pg) {
    Bitmap.clearColorBuffer();
    gameplayView.paintGameplay(pg);
  }

  @Override
  public void paintUI(PolygonSpriteBatch pg) {
    screenAnim.paint(pg);
  }

  @Override
  public void onPointerDown(int pointerId, int x, int y) {

  }

  @Override
  public void onPointerMove(int pointerId, int x, int y) {

  }

  @Override
  public void onPointerUp(int pointerId, int x, int y) {

  }

  @Override
  public void deallocate() {
    Deallocator.deallocate(this, null,false);
  }

  @Override
  public void dispose() {
    if (disposing) {
      return;
    }
    disposing = true;
    if (screenAnim != null) {
      screenAnim.dispose();
    }
    screenAnim = null;
    // Disposal also disposes the gameplay view received as parent, not only this screen's
    // animation.
    if (gameplayView != null) {
      gameplayView.dispose();
    }
    gameplayView = null;
    super.dispose();
    disposing = false;
  }

  @Override
  public void exit() {

  }

  @Override
  public void initialize() {
    // Resets the animation to state 0 and steps it once before anything is painted.
    screenAnim.setState(0);
    screenAnim.update();
  }

  @Override
  public void enter() {
    // Each time the screen is entered, the door animation starts over.
    initialize();
  }
}
