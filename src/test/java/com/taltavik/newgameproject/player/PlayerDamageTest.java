/*
 * Starts the game through Host until its first level's gameplay view is ready, then builds a
 * separate map holding only a Player and checks how takeDamage, immunity and death behave. An
 * Enemy made with fresh map info is the attacker. Each test advances time by calling
 * player.updateEntity directly, through frames or framesUntilVulnerable, and reads the player's
 * controller state and the gameplay view's static fields. closeTheGame closes the host and clears
 * the Gdx globals and statics so the next test launches from scratch.
 */
package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.host.Host;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.sf2.dda.DDA;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.gamemanager.GameManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's plane in the started game's gameplay view: a hit hurts and leaves it immune for a
 * while (held in the hurt state, it shakes the camera), its own fire does not hurt it, and a fatal
 * hit starts the death, which spends a spare life or asks for the save-me screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDamageTest {
    /**
     * State ids compared with player.controller.currentState.stateId: the flying, hurt and dying
     * states.
     */
    private static final int FLY = 121, HURT = 15, DIE = 8;
    private Host host;
    private Player player;
    /**
     * The attacker for every hit; it is never added to the map.
     */
    private Enemy enemy;

    /** The skin's plane: a skeleton with the plane's animations and no images. */
    private static SkeletonResources plane() {
        SkeletonData data = new SkeletonData();
        data.setName("plane");
        data.getBones().add(new BoneData(0, "root", null));
        for (String name : new String[]{"idle", "fly", "left", "right", "takeOff", "landing", "die"}) {
            data.getAnimations().add(new Animation(name, new Array<Animation.Timeline>(), 1));
        }
        return new SkeletonResources(null, data);
    }

    @Before
    public void startALevel() {
        // A new player's game goes from the splash straight into the first level's gameplay view.
        // A new process starts without an effect pool; one left by a game run earlier in this JVM
        // holds effects whose skeleton the new run has dropped (the restart does not reset it).
        VFX.pool = null;
        host = new Host();
        host.launch();
        // The splash comes first; a gameplay view left by a game run earlier in this JVM is not it.
        for (int frame = 0; frame < 1000 && !(GameManager.currentView instanceof ViewSplash); frame++) {
            host.frame();
        }
        // Each wait is capped at 1000 frames; a wait that runs out is caught only by the
        // assertNotNull below, and only for the gameplay view instance.
        for (int frame = 0; frame < 1000 && !(GameManager.currentView instanceof ViewGameplay); frame++) {
            host.frame();
        }
        // The level loads on its own thread; the test's map is built once that is done.
        for (int frame = 0; frame < 1000 && (ViewGameplay.playerManager == null || ViewGameplay.currentScreen != null); frame++) {
            host.frame();
        }
        assertNotNull(ViewGameplay.instance);
        // The level's start, on a map holding the plane alone.
        DDA.onLevelStart();
        PolygonMap map = PolygonMap.createInstance();
        map.initCollections();
        // Set before the player is made, and cleared again in closeTheGame.
        BitmapCacher.playerSkeleton = plane();
        player = new Player(Player.PLAYER_ID, null, null);
        EntityCreatorAlphaGuns2.addToList(map, player, "Player", null);
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        // Built on an EntityMapInfo whose init has already run.
        enemy = new Enemy(300, info);
    }

    @After
    public void closeTheGame() throws InterruptedException {
        host.close();
        BitmapCacher.playerSkeleton = null;
        PolygonMap.resetStatic();
        // The Gdx globals are cleared after close, so the next test's launch sets its own instead
        // of finding this closed game's.
        Gdx.app = null;
        Gdx.graphics = null;
        Gdx.input = null;
        Gdx.files = null;
        Gdx.audio = null;
        Gdx.net = null;
        Gdx.gl = null;
        Gdx.gl20 = null;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Runs only the player's update, not the map's, so nothing else moves between checks.
            player.updateEntity();
        }
    }

    /** Frames until the player can be hurt again; the number of frames it took. */
    private int framesUntilVulnerable() {
        // Counts updates until isImmune turns false, capped at 1000 so a player that stays immune
        // still ends the loop; 0 means it was not immune at all.
        int frames = 0;
        while (player.isImmune && frames < 1000) {
            player.updateEntity();
            frames++;
        }
        return frames;
    }

    @Test
    public void aHitHurtsAndLeavesThePlayerImmuneForAWhile() {
        float health = player.currentHP;
        // One point of damage from full health leaves health - 1.
        player.takeDamage(enemy, 1);
        assertEquals(health - 1, player.currentHP, 0.001f);
        assertEquals("a hurt plane flies on", FLY, player.controller.currentState.stateId);
        // A second hit straight after is ignored, so HP stays at health - 1.
        player.takeDamage(enemy, 1);
        assertEquals("immune right after a hit", health - 1, player.currentHP, 0.001f);

        int frames = framesUntilVulnerable();
        // The count must reach hurtImmuneTime * 60, one second being 60 frames; reaching 1000
        // would mean the cap stopped the loop.
        assertTrue("immune for the hurt time, " + frames + " frames", frames >= Player.hurtImmuneTime * 60 && frames < 1000);
        player.takeDamage(enemy, 1);
        assertEquals(health - 2, player.currentHP, 0.001f);

        // With playerType 0 the same kind of hit moves the controller into HURT instead of leaving
        // it in FLY.
        player.playerType = 0; // a body on land is held in the hurt state
        framesUntilVulnerable();
        player.takeDamage(enemy, 1);
        assertEquals(HURT, player.controller.currentState.stateId);
        // The shake is read from the static CamShakeSpine flag and the name of the camera's spine
        // shake animation.
        assertTrue("the hurt plane shakes the camera", CamShakeSpine.shaking && "medium".equals(GameManager.camera.spineShake.skeleton.getCurrentAnimationName()));
    }

    @Test
    public void ownFireHiddenOrInvinciblePlayersAreNotHurt() {
        float health = player.currentHP;
        // Each attempt below must leave HP and state untouched: a hit from itself, one from its
        // own child drone, a hit and a die call while invincible, and a hit while hidden.
        player.takeDamage(player, 5);
        Enemy drone = new Enemy(301, enemy.entityMapInfo);
        player.addChild(drone);
        player.takeDamage(drone, 5);
        player.isInvincible = true;
        player.takeDamage(enemy, 50);
        // die is called directly, and while invincible the state still stays at FLY.
        player.die(enemy, 1, false, false);
        player.isInvincible = false;
        player.hidden = true;
        player.takeDamage(enemy, 50);
        assertEquals(health, player.currentHP, 0.001f);
        assertEquals(FLY, player.controller.currentState.stateId);
    }

    @Test
    public void aFatalHitSpendsASpareLifeAndTheLastOneAsksForSaveMe() {
        assertFalse(ViewGameplay.screenChangePending);
        // With two lives the first fatal hit spends one and brings the player back; with one left,
        // the next death keeps it and asks for the save-me screen.
        player.lives = 2;
        player.takeDamage(enemy, player.currentHP);
        assertEquals(DIE, player.controller.currentState.stateId);
        // 150 frames carry the death through to its outcome before it is checked.
        frames(150);
        assertEquals(1, player.lives);
        // Coming back restores full HP.
        assertEquals(player.maxHP, player.currentHP, 0.001f);
        assertEquals(FLY, player.controller.currentState.stateId);
        assertTrue("back with a blink of immunity", player.isImmune);
        assertFalse(ViewGameplay.screenChangePending);

        framesUntilVulnerable();
        // Another full-HP hit, now with one life: after the frames the player stays in DIE, lives
        // stay at 1, and the gameplay view queues screenSaveMe as its next screen.
        player.takeDamage(enemy, player.currentHP);
        frames(150);
        assertEquals(1, player.lives);
        assertEquals(DIE, player.controller.currentState.stateId);
        assertTrue(ViewGameplay.screenChangePending);
        assertSame(ViewGameplay.screenSaveMe, ViewGameplay.nextScreen);
    }
}
