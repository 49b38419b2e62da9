/*
 * Plays the prologue: enter covers the screen in black, sets Game.timeScale to 0 and starts a
 * Timer built with 9.0f. While the timer runs the intro text fades in; when it fires, the black
 * cover and text fade out together, and at zero the controls are reset and the gameplay screen
 * cleared. exit restores timeScale to 1.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class ScreenFadeIn extends Screen {
	/**
	 * A failed font load is only printed, leaving font null for drawIntroText.
	 */
	public GameFont font;
	/**
	 * Both range 0 to 255 and feed the drawing alpha; textAlpha is not reset by enter.
	 */
	public int textAlpha, fadeAlpha;
	public boolean fadingOut;
	public Timer fadeTimer;
	public ViewGameplay gameView;
	public String[] introLines;

	public ScreenFadeIn(int id, GameView gameView) {
		super(id, gameView);
		this.gameView = (ViewGameplay)gameView;
		introLines = new String[] {
		"July 30 2701",
		"Earth is under attack & humanity is at the edge of extinction.",
		"A soldier named Max rises out of nowhere to be the last hope of saving the World.",
		};
		try {
			font = new GameFont("fonts/prologueFont/font");
		} catch (IOException e) {
			e.printStackTrace();
		} 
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
	}

	@Override
	public void paintOverlay(PolygonSpriteBatch ex) {
		// A black square of side screenHeight at alpha fadeAlpha sits under the text.
		Bitmap.drawRectInt(ex, 0, 0, GameManager.screenHeight, GameManager.screenHeight, 0, 0, 0, fadeAlpha);
		drawIntroText(ex);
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
	public void enter() {
		fadingOut = false;
		fadeAlpha = 255;
	fadeTimer = new Timer(9.0f);
		fadeTimer.startSafely();
		Game.timeScale = 0;
	}

	@Override
	public void exit() {
		Game.timeScale = 1;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUserSelection(int pluginID, int buttonID, String[] extraData) {
	}

	public final void drawIntroText(PolygonSpriteBatch ex) {
		// Each line is centred on screenHeight / 2, and each next line sits one font height plus
		// 20 lower.
		float xx = GameManager.screenHeight / 2;
		float yy = GameManager.screenHeight * .4f;
		for(int i = 0; i < introLines.length; i ++) {
			float x = xx - font.getStringWidth(introLines[i]) / 2;
			float y = yy - font.getFontHeight() / 2;
			
			font.drawString(introLines[i], ex, x, y, 255, 255, 255, textAlpha, 1.0f);
			yy += font.getFontHeight() + 20;
		}
	}
	
	public final void updateFade(){
		// Fade-out trace: 255 drops by 2 to 1 after 127 updates, the 128th reaches -1 and clamps
		// to 0, and the next update sees 0 and leaves the screen.
		if(fadeTimer.tick()) {
			fadeTimer.stop();
			fadingOut = true;
		}else if(fadingOut) {
			// The zero check comes before the decrement, so the fully clear frame is drawn once
			// before the screen changes.
			if(fadeAlpha == 0) {
				ControllerManager.resetControls();
				ViewGameplay.changeScreen(null);
				return;
			}
			fadeAlpha -= 2;
			if(fadeAlpha < 0) fadeAlpha = 0;
			
			textAlpha = fadeAlpha;
		}
		// Text fade-in trace: from 0 at 3 per update it reaches 255 after 85 updates.
		if(fadeTimer.isRunning()) {
			textAlpha  += 3;
			if(textAlpha > 255) textAlpha = 255;
		}
	}
	
	public boolean disposing = false;
	@Override
	public void dispose() {
		// The flag blocks re-entry; the font, the gameplay view and the timer are all released.
		if(disposing) return;
		disposing = true;
		if (font != null) {
			font.dispose();
		}
		font = null;
		if (gameView != null) {
			gameView.dispose();
		}
		gameView = null;
		if (fadeTimer != null) {
			fadeTimer.unlock();
		}
		fadeTimer = null;
		introLines = null;
		super.dispose();
		disposing = false;
	}
}
