package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;

/**
 * Entity that stays centred on x and bounces vertically between 0 and screenWidth.
 */
class ViewTrailTest$1 extends Entity
{
  public float direction;

  public void update()
  {
    this.position.x = (GameManager.unusedState / 2);
    this.position.y += this.velocity.y * this.direction;
    // Only the direction sign flips at a bound, so the position may overshoot by one step before
    // coming back.
    if ((this.position.y > GameManager.screenWidth) || (this.position.y < 0.0F)) {
      this.direction *= -1.0F;
    }
  }

  public void paint(PolygonSpriteBatch spriteBatch, Point cameraDelta) {}

  public void delayedUpdate() {}

  public void animationEvent(int eventId, float time, String eventName) {}

  public void animationStateComplete(int state) {}

  public void resetEntity() {}
}
