/*
 * Tears down per-session static state in one fixed sequence: deallocateAll calls a static release
 * method on each gameplay class in turn, and no state passes between the calls. None of the calls
 * is wrapped in a try/catch, so an exception thrown by any one of them skips every call after it.
 * The sequence ends with ScreenPause.disposeStatics and then PolygonMap.disposeStatic, the only
 * two calls that use a different method name.
 */
package com.taltavik.gamemanager;

/**
 * Releases the static state of the gameplay classes (object pools, shared skeletons and
 * configs, the map) when a view is torn down, so the next view starts from a clean state and the
 * released assets can be collected. StaticInitializer builds the same state up again.
 */
public class DeallocateStatic {

    /**
     * A class whose static state is not listed here keeps that state from one view to the next.
     * Each gameplay class with statics needs its own line, because the list is kept by hand and
     * not discovered at run time.
     */
    public static void deallocateAll() {
        // Core gameplay classes come first, before any bullet type. The calls share no arguments
        // or return values, so a call's place in the list only decides whether it still runs when
        // an earlier call throws.
        com.taltavik.newgameproject.BombSite._deallocateStatic();
        com.taltavik.newgameproject.DirectionPointer._deallocateStatic();
        com.taltavik.newgameproject.EnemyDamagingObject._deallocateStatic();
        com.taltavik.newgameproject.LightningBolt._deallocateStatic();
        com.taltavik.newgameproject.ObjectSpawner._deallocateStatic();
        com.taltavik.newgameproject.Parachute._deallocateStatic();
        com.taltavik.newgameproject.ParticleFX._deallocateStatic();
        com.taltavik.newgameproject.PowerUps._deallocateStatic();
        com.taltavik.newgameproject.SpriteVFX._deallocateStatic();
        com.taltavik.newgameproject.Trail._deallocateStatic();
        com.taltavik.newgameproject.Wave._deallocateStatic();
        com.taltavik.newgameproject.WaveManager._deallocateStatic();
        // The Bullet base class is released on its own line. Java static methods are not inherited
        // as overrides, so this call does not reach the subclasses, and each bullet class below
        // needs its own call.
        com.taltavik.newgameproject.bullets.Bullet._deallocateStatic();
        // Enemy bullets are written with full package names because some simple names occur in
        // both bullet packages, for example PistolBullet here and in playerbullets.
        com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.CustomBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.EnergyWave._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.LaserBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.PistolBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.RainingBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.RifleBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile._deallocateStatic();
        com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.HammerBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.HomingBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.Laser._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet._deallocateStatic();
        // This PistolBullet is the player one. It is a different class from the enemybullets
        // PistolBullet released above, and both need their call.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.PlayerHandGrenade._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.Rocket._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet._deallocateStatic();
        com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet._deallocateStatic();
        com.taltavik.newgameproject.debrisEngine.Debris._deallocateStatic();
        com.taltavik.newgameproject.laserNode.LaserBeam._deallocateStatic();
        com.taltavik.newgameproject.laserNode.LaserNode._deallocateStatic();
        // lightningBoltPool is called as a class, with its name as it stands. It is a separate
        // call from LightningBolt, which is released earlier.
        com.taltavik.newgameproject.lightningBoltPool._deallocateStatic();
        // The player's ride classes are released after all bullet and effect types.
        com.taltavik.newgameproject.player.rides.PlayerAircraft._deallocateStatic();
        com.taltavik.newgameproject.player.rides.PlayerSubmarine._deallocateStatic();
        com.taltavik.newgameproject.player.rides.PlayerTank._deallocateStatic();
        // The pause screen is the only screen class released here, and it goes through
        // disposeStatics, not _deallocateStatic.
        com.taltavik.newgameproject.screens.ScreenPause.disposeStatics();
        // PolygonMap needs no package prefix because it is in this class's package. It is released
        // last, after every class above.
        PolygonMap.disposeStatic();
    }
}
