/*
 * Draws and eases a HUD bar. update pulls the current player's charge into a smoothed value and
 * eases an integer alpha toward a shared target, and renderBars draws a fill image and two frame
 * strips, sized from the player's health, at that alpha. The target and its timer are static, so
 * every instance shares them; the constructor resets both, and when the timer ticks the target
 * goes back to 100. The constructor copies HUDManager.font, so that font must be set before a bar
 * is built.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HUDChargeBar {
	
	public Player player;
	public float smoothedValue = 0;
	public int displayCharge;
	public Bitmap fillBar;
	public Bitmap frameBar;
	public GameFont font;

	/**
	 * Static, so building a second bar replaces the timer and resets the target for all bars.
	 */
	public static Timer timer;
	public static int targetCharge;

	public HUDChargeBar() {
		fillBar = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
		frameBar = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
		font = HUDManager.font;
		smoothedValue = 100f;
		targetCharge = 100;
		timer = new Timer(2f);
	}
	
	public void release() {
		player = null;
		smoothedValue = 0;
		fillBar = null;
		frameBar = null;
		font = null;
	}
	
	public void render(PolygonSpriteBatch polyspriteBatch) {
		renderBars(polyspriteBatch);
	}
	public final void renderBars(PolygonSpriteBatch polyspriteBatch) {

		Bitmap.renderBitmap(polyspriteBatch, fillBar, 0, GameManager.cameraOffset + 14.5f, 0, 0, fillBar.getWidth(), fillBar.getHeight(), 255, 255, 255, displayCharge, fillBar.getWidth() / 2,fillBar.getHeight() / 2, 0, 1, 1);

		// Render min hp bar
		Player obj = ViewGameplay.playerManager.getPlayer();
		// The first strip's width is the share of maxHP covered by HP up to baseHP; any HP above
		// baseHP goes into the next strip instead.
		float hpRatio = Math.min(obj.currentHP, obj.baseHP) / obj.maxHP;
		Bitmap.renderBitmap(polyspriteBatch, frameBar, 9, GameManager.cameraOffset + 14.5f + (fillBar.getHeight() - frameBar.getHeight()) / 2f, 0, 0, frameBar.getWidth()  * hpRatio, frameBar.getHeight(), 255, 255, 255, displayCharge, frameBar.getWidth() / 2,frameBar.getHeight() / 2, 0, 1, 1);

		// Render extra hp bar
		float extraRatio = Math.max( 0, obj.currentHP - obj.baseHP) / obj.maxHP;
		// Starts at the right end of the base strip so the two strips read as one bar, and has
		// zero width while currentHP is at or below baseHP.
		Bitmap.renderBitmap(polyspriteBatch, frameBar, 9 + frameBar.getWidth() * hpRatio, GameManager.cameraOffset + 14.5f + (fillBar.getHeight() - frameBar.getHeight()) / 2f, 0, 0, frameBar.getWidth()  * extraRatio, frameBar.getHeight(), 255, 255, 255, displayCharge, frameBar.getWidth() / 2,frameBar.getHeight() / 2, 0, 1, 1);

		// The lives count is only drawn when Game.showLives is set and lives is not 999.
		if(obj.lives != 999 && Game.showLives)
			Bitmap.drawTextColoredScaled(polyspriteBatch, "x"+ obj.lives, 195, GameManager.cameraOffset + 14.5f + (fillBar.getHeight() - frameBar.getHeight()) / 2f, 255, 255, 255, 255, 0.75f);
	}

	public void update() {
		// The player is fetched again every frame, so the bar follows whichever player the manager
		// currently returns.
		player = ViewGameplay.playerManager.getPlayer();
		float charge = player.getCharge();
		float delta = 0.5f;
		float difference = Math.abs(charge - smoothedValue);
		// A gap over 20 passes a step of 5 instead of 0.5 to moveTowards, so large jumps in charge
		// catch up quickly; e.g. smoothed 100 and charge 60 give a gap of 40 and the larger step.
		if (difference > 20)
			delta = 5f ;

		smoothedValue = Utility.moveTowards(smoothedValue, charge, delta);

		// The target is restored only when the running timer ticks; otherwise it stays wherever
		// other code set the public static field.
		if (timer.isRunning()) {
			if (timer.tick()) {
				targetCharge = 100;
			}
		}
		// Eases the alpha 5% of the way toward its target each frame. The cast to int truncates,
		// so from 0 toward 100 the steps run 0, 5, 9, and so on. When the truncated step comes to
		// nothing, the alpha moves by 1 instead so it still reaches the target.
		int nextCharge = (int) (MathUtils.lerp(displayCharge, targetCharge, 0.05f));
		if (nextCharge == displayCharge && displayCharge != targetCharge)
			nextCharge += Integer.signum(targetCharge - displayCharge);
		displayCharge = nextCharge;
	}
}
