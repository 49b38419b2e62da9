package com.taltavik.gamemanager;

/**
 * Overlay view that also handles raw touch and key events; the boolean results report whether the
 * event was handled.
 */
public abstract class GuiSubGameView extends GameView {
	
	public abstract boolean onTouchDown(int button, int mouseX, int mouseY);
	
	public abstract boolean onTouchUp(int button, int mouseX, int mouseY);
	
	public abstract boolean onKeyPressed(int keyCode);

	
	public abstract boolean onKeyReleased(int keyCode);

	public abstract void onPointerMoved(int mouseX, int mouseY);

	/**
	 * Touches reach an overlay through onTouchDown/onTouchUp; true stops them from reaching the
	 * overlays below.
	 */
	public boolean onPointerPressed(int pointerId, int x, int y) {
		return onTouchDown(pointerId, x, y);
	}

	public boolean onPointerReleased(int pointerId, int x, int y) {
		return onTouchUp(pointerId, x, y);
	}
}
