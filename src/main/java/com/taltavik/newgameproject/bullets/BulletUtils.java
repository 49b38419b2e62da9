/*
 * Per-frame steering helpers that change a bullet's position, velocity and rotation, scaling each
 * step by the bullet's deltaTime. The turn helpers first move the bullet along its current
 * rotation and only then adjust the rotation, so a new heading takes effect on the next call.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

public class BulletUtils
{
    public static void turnTowardEntity(Bullet bullet, Entity targetEntity, float turnSpeed)
    {
        // Heading comes from the rotation with x negated, so rotation 0 moves the bullet toward
        // negative x.
        bullet.velocity.x = -Utility.cosDegrees(bullet.rotation);
        bullet.velocity.y = Utility.sinDegrees(bullet.rotation);
        BulletUtils.updateMovement(bullet);

        float entityX = targetEntity.position.x;
        float entityY = targetEntity.position.y;

        // A chase bone set on the target replaces the entity's position as the aim point.
        if (targetEntity.targetBoneChaserBullet != null)
        {
            entityX = targetEntity.targetBoneChaserBullet.getWorldX();
            entityY = targetEntity.targetBoneChaserBullet.getWorldY();
        }

        float targetAngle = (float) Utility.angleBetween(entityX, entityY, bullet.position.x, bullet.position.y);
        bullet.rotation = Utility.lerpAngle(bullet.rotation, targetAngle, turnSpeed * bullet.deltaTime);
    }
    public static void turnTowardPoint(Bullet bullet, Point targetPoint, float turnSpeed)
    {
        bullet.velocity.x = -Utility.cosDegrees(bullet.rotation);
        bullet.velocity.y = Utility.sinDegrees(bullet.rotation);
        BulletUtils.updateMovement(bullet);

        float targetAngle = Utility.normalizeAngle360((float) Utility.angleBetweenPoints(targetPoint, bullet.position));

        // Shifts the target angle by 360 toward the rotation when the gap is 180 or more, to steer the
        // interpolation toward the shorter way round. This assumes the rotation stays roughly
        // within 0 to 360.
        if (Math.abs(bullet.rotation - targetAngle) >= 180)
        {
            // For example, rotation 10 and target 350 differ by 340, so the target becomes -10 and
            // the bullet turns through 20 degrees instead of 340.
            targetAngle += (targetAngle > bullet.rotation) ? -360 : 360;
        }

        bullet.rotation = Utility.interpolate(bullet.rotation, targetAngle, turnSpeed * bullet.deltaTime);
    }
    public static void orbitAroundPoint(Bullet bullet, Point point, float radius, float speed)
    {
        // Sets the position directly on the circle, so velocity and holdPosition have no effect
        // here.
        bullet.angle += speed * bullet.deltaTime;
        bullet.position.x = point.x + Utility.cosDegrees(bullet.angle) * radius;
        bullet.position.y = point.y + Utility.sinDegrees(bullet.angle) * radius;
    }
    public static void updateMovement(Bullet bullet)
    {
        advancePosition(bullet, bullet.movementSpeed);
    }
    public static void advancePosition(Bullet bullet, float speed)
    {
        if (!bullet.holdPosition)
        {
            // With velocity (-1, 0), speed 200 and deltaTime 0.016, x drops by 3.2 this frame.
            bullet.position.x = bullet.position.x + bullet.velocity.x * speed * bullet.deltaTime;
            bullet.position.y = bullet.position.y + bullet.velocity.y * speed * bullet.deltaTime;
        }
    }
}
