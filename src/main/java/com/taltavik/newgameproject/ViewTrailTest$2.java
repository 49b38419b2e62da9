package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.Bitmap;

/**
 * Entity fixed at (400, 400) that rebuilds the owner's debug quad on each paint; owner must be set
 * first.
 */
class ViewTrailTest$2 extends Entity
{
  public float offset = 0.0F;
  public ViewTrailTest owner;

  public void update()
  {
    this.offset += 2.0F;
    this.position.x = 400.0F;
    this.position.y = 400.0F;
  }

  public void paint(PolygonSpriteBatch spriteBatch, Point cameraDelta)
  {
    Bitmap.drawDot(spriteBatch, this.position.x, this.position.y);



    // Rotating by angle 0 leaves the point unchanged: the end is (position.x + 800, position.y).
    float endX = Utility.rotatePointX(this.position.x, this.position.y, this.position.x + 800.0F, this.position.y, 0.0F);
    float endY = Utility.rotatePointY(this.position.x, this.position.y, this.position.x + 800.0F, this.position.y, 0.0F);

    Bitmap.drawDot(spriteBatch, endX, endY);

    // Slope of the line; with a horizontal end the slope is 0, so angle is 0, xOffset is 0 and
    // yOffset is 8.
    float angle = (this.position.y - endY) / (this.position.x - endX);
    angle = Utility.arcTan(angle);

    int width = 8;

    // Half-width offsets perpendicular to the line; for width 8 the quad is 16 units thick.
    float xOffset = Utility.sin(angle) * width;
    float yOffset = Utility.cos(angle) * width;

    // Vertices are stored relative to the position, with origin holding the absolute point, so
    // centre is always (0, 0).
    endX -= this.position.x;
    endY -= this.position.y;

    float centerX = this.position.x - this.position.x;
    float centerY = this.position.y - this.position.y;

    // Debug quad around the line from the position to the end point
    CollisionPoly poly = this.owner.collisionDebug.collisionPoly;
    poly.vertices[0].x = (centerX - xOffset);
    poly.vertices[0].y = (centerY + yOffset);

    poly.vertices[1].x = (centerX + xOffset);
    poly.vertices[1].y = (centerY - yOffset);

    poly.vertices[2].x = (endX + xOffset);
    poly.vertices[2].y = (endY - yOffset);

    poly.vertices[3].x = (endX - xOffset);
    poly.vertices[3].y = (endY + yOffset);

    poly.origin[0] = this.position.x;
    poly.origin[1] = this.position.y;
  }

  public void delayedUpdate() {}

  public void animationEvent(int eventId, float time, String eventName) {}

  public void animationStateComplete(int state) {}

  public void resetEntity() {}
}
