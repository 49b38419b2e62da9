/*
 * Plays a closing fade over the map's entities. enter starts a Timer built with 2.0f; when it
 * fires, a black cover starts at alpha 0 and gains 2 per update. At 255 the current level is
 * marked completed, the level index set to 1, level one unlocked and the view changed to 506.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen {
	public Timer fadeTimer;
	public int alpha;
	public ViewGameplay gameView;
	public boolean fadeStarted;
	

	protected ScreenFadeOut() {
		super(0, null);
	}

	@Override
	public void onCommand(String command) {

	}

	@Override
	public void onAnimationEvent(int trackIndex) {

	}

	@Override
	public void update() {
		updateFade();
	}

	@Override
	public void paintBackground(PolygonSpriteBatch ex) {
		PolygonMap.getInstance().paintEntities(ex);
	}

	@Override
	public void paintOverlay(PolygonSpriteBatch ex) {
		// Nothing is drawn over the scene until the timer has fired.
		if(fadeStarted)
		Bitmap.drawRectInt(ex, 0, 0, GameManager.screenHeight, GameManager.screenHeight, 0, 0, 0, alpha);
	}

	@Override
	public void deallocate() {
		Deallocator.deallocate(this, null, false);
	}

	@Override
	public void pointerReleased(int id, int x, int y) {
	}

	@Override
	public void pointerPressed(int id, int x, int y) {
	}

	@Override
	public void pointerDragged(int id, int x, int y) {
	}

	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void onKeyUp(int keyCode) {
	}

	@Override
	public void init() {
	}

	@Override
	public void enter() {
		fadeTimer = null;
		fadeStarted = false;
		// Each entry restarts the wait with a new timer and hides the cover again.
		fadeTimer = new Timer(2.0f);
		fadeTimer.startSafely();
	}

	@Override
	public void exit() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUserSelection(int pluginID, int buttonID, String[] extraData) {
	}

	public final void updateFade() {
		if (fadeTimer.tick()) {
			fadeTimer.stop();
			fadeStarted = true;
			alpha = 0; 
		} else if (fadeStarted) {
			// Trace: 0 rises by 2 to 254 after 127 updates, the 128th gives 256 clamped to 255,
			// and the next update completes the level.
			if (alpha == 255) {
				LevelInfo.getCurrentLevel().setCompleted(true);
				LevelInfo.setCurrentLevelIndex(1);
				LevelInfo.unlockLevelOne();

				Game.changeView(506);
				return;
			}
			alpha += 2;
			if (alpha > 255)
				alpha = 255;

		}
	}

	public boolean disposing = false;

	@Override
	public void dispose() {
		// The flag blocks re-entry; the gameplay view and the timer are released with the screen.
		if (disposing)
			return;
		disposing = true;
		if (gameView != null) {
			gameView.dispose();
		}
		gameView = null;
		if (fadeTimer != null) {
			fadeTimer.unlock();
		}
		fadeTimer = null;
		super.dispose();
		disposing = false;
	}
}
