/*
 * Holds integer keys shared across the game: dialog ids, entity ids together with predicates that
 * sort them into categories, initial settings for some views, and animation-state keys hashed from
 * names and grouped per object in nested classes. The entity ids are private, so other code can
 * classify an id only through isBoss, isPlatform and the other predicates. Because hashStringKey
 * calls are not compile-time constants, each nested class computes its keys when it is first used,
 * and the top-level keys and the view map are built when Constants itself is initialised.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Game-wide constants. Animation states are the hashed Spine animation names, so they compare
 * directly with the track ids that skeleton callbacks report. Entity kinds are the IDs that game
 * objects pass to their constructors.
 */
public class Constants {

    // Dialog ids handled by GameManager and the views. The purchase dialog is the real-money one
    // (2013 in ViewGameplay); 2007 and 2008 confirm cash and gold purchases.
    public static final int PURCHASE_DIALOG_ID = 2013;
    public static final int QUIT_DIALOG_ID = 2009;

    // Switch_v2 animation states.
    public static final int SWITCH_ACTIVATE = PlatformService.hashStringKey("activate");
    public static final int SWITCH_DEACTIVATE = PlatformService.hashStringKey("deactivate");
    /**
     * Each name is hashed exactly as written, so an animation renamed in the skeleton would no
     * longer match its key here.
     */
    public static final int SWITCH_ACTIVE_IDLE = PlatformService.hashStringKey("activeIdle");
    public static final int SWITCH_INACTIVE_IDLE = PlatformService.hashStringKey("inactiveIdle");
    public static final int SWITCH_LIGHTS_ON = PlatformService.hashStringKey("lightsOn");
    public static final int SWITCH_LIGHTS_OFF = PlatformService.hashStringKey("lightsOff");

    // Camera shake duration, in milliseconds, when a big enemy lands or explodes.
    public static final int SHAKE_BIG = 600;

    // Entity IDs.
    private static final int PLAYER = 100;
    private static final int ABOVE_GUI_ENTITY = 369;
    private static final int SPRITE_VFX = 433;
    private static final int LIGHTNING_BOLT = 863;
    /**
     * MOVING_PLATFORM counts both as a platform and as non-damaging; SWITCH and the two decoration
     * ids count only as non-damaging.
     */
    private static final int MOVING_PLATFORM = 9991;
    private static final int SWITCH = 9992;
    private static final int DECORATION_ANIMATION = 99913;
    private static final int DECORATION_ANIMATION_MOVING = 99914;

    /**
     * The four boss groups below do not overlap, so an id gives true from at most one of isBoss,
     * isMiniBoss, isSemiBoss and isSpecialBoss.
     */
    private static final int BOSS_ARIES = 201;
    private static final int BOSS_SCORPIO = 202;
    private static final int BOSS_KOMODO = 203;
    private static final int BOSS_WALL_MACHINE = 204;
    private static final int MINI_BOSS_BUG = 211;
    private static final int MINI_BOSS_MOTHER_BOT = 212;
    private static final int SEMI_BOSS_HELICOPTER = 221;
    private static final int SEMI_BOSS_SUBMARINE = 222;
    /**
     * The core has its own id, not BOSS_WALL_MACHINE, so isBoss gives false for it and only
     * isSpecialBoss gives true.
     */
    private static final int SPECIAL_BOSS_WALL_MACHINE_CORE = 231;

    /**
     * View id to the settings string its GUI screen starts with: the crate views name the crate
     * type they open, the gun try view names the gun slot it equips.
     */
    public static final DictionaryKeyValue<Integer, String> GUI_VIEW_INITIAL_SETTINGS = new DictionaryKeyValue<>();

    static {
        // The map is filled here because static initialisers run in source order, so the field
        // above already holds an empty map.
        GUI_VIEW_INITIAL_SETTINGS.put(524, "primaryGun");
        GUI_VIEW_INITIAL_SETTINGS.put(526, "commonCrate");
        GUI_VIEW_INITIAL_SETTINGS.put(527, "rareCrate");
        GUI_VIEW_INITIAL_SETTINGS.put(528, "epicCrate");
        GUI_VIEW_INITIAL_SETTINGS.put(529, "legendaryCrate");
    }

    public static boolean isBoss(int id) {
        // A plain chain of equality tests; any id not listed, including 0 or a negative value,
        // gives false.
        return id == BOSS_ARIES || id == BOSS_SCORPIO || id == BOSS_KOMODO || id == BOSS_WALL_MACHINE;
    }

    public static boolean isMiniBoss(int id) {
        return id == MINI_BOSS_BUG || id == MINI_BOSS_MOTHER_BOT;
    }

    public static boolean isSemiBoss(int id) {
        return id == SEMI_BOSS_HELICOPTER || id == SEMI_BOSS_SUBMARINE;
    }

    public static boolean isSpecialBoss(int id) {
        return id == SPECIAL_BOSS_WALL_MACHINE_CORE;
    }

    /**
     * Moving decoration polygons carry other objects that land on them.
     */
    public static boolean isPlatform(int id) {
        return id == MOVING_PLATFORM;
    }

    /**
     * Decorations, switches and platforms touch bullets without hurting them.
     */
    public static boolean isNonDamagingEntity(int id) {
        // For example, SWITCH gives true here but false from isPlatform, so a switch does not hurt
        // bullets and is not treated as a platform either.
        return id == MOVING_PLATFORM || id == SWITCH || id == DECORATION_ANIMATION || id == DECORATION_ANIMATION_MOVING;
    }

    /**
     * Objects that are not built from a map row and so are never rebuilt when a wave restarts.
     */
    public static boolean isIgnoredId(int id) {
        // The decoration, switch and platform ids are not listed, so this gives false for them.
        return id == PLAYER || id == ABOVE_GUI_ENTITY || id == SPRITE_VFX || id == LIGHTNING_BOLT;
    }

    /**
     * Bomb keys carry a bomb_ prefix, so none of them comes from the same string as an unprefixed
     * key elsewhere in this class.
     */
    public static class BOMB {
        public static final int IDLE = PlatformService.hashStringKey("bomb_idle");
        public static final int ARM = PlatformService.hashStringKey("bomb_arm");
        public static final int ARMED = PlatformService.hashStringKey("bomb_armed");
        public static final int DISARM = PlatformService.hashStringKey("bomb_disarm");
        public static final int EXPLODE = PlatformService.hashStringKey("bomb_explode");
    }

    /**
     * These strings have no prefix, and IDLE hashes idle, the same string as
     * SF2.PLAYER_ANIMS.IDLE, gameOverAnimation.idle, pauseAnimConstants.IDLE and idleAnim, so all
     * of them hold one value and a test against one also matches the others.
     */
    public static class BulletState {
        public static final int DEFAULT = PlatformService.hashStringKey("default");
        public static final int START = PlatformService.hashStringKey("start");
        public static final int IDLE = PlatformService.hashStringKey("idle");
        /**
         * Hashed from idle_CR with exactly that letter case.
         */
        public static final int IDLE_CRITICAL = PlatformService.hashStringKey("idle_CR");
        public static final int DROP = PlatformService.hashStringKey("drop");
        public static final int IGNITE = PlatformService.hashStringKey("ignite");
        /**
         * Shares the string fly with SF2.PLAYER_ANIMS.FLY, so the two keys are equal.
         */
        public static final int FLY = PlatformService.hashStringKey("fly");
        public static final int BOUNCY_BALL = PlatformService.hashStringKey("bouncyBall");
        public static final int PLAYER_TANK_MACHINE_GUN_BULLET = PlatformService.hashStringKey("playerTankMachineGunBullet");
    }

    /**
     * Holds a single hashed key; the class is initialised the first time hurtShake is read.
     */
    public static class CAM_SHAKE {
        public static final int hurtShake = PlatformService.hashStringKey("hurtShake");
    }

    /**
     * landing and takeOff hash the same strings as SF2.PLAYER_ANIMS.LANDING and TAKEOFF, so each
     * pair is equal.
     */
    public static class DROP_POD {
        public static final int landing = PlatformService.hashStringKey("landing");
        public static final int takeOff = PlatformService.hashStringKey("takeOff");
    }

    public static class EXPLOSIVE_OBJECT {
        public static final int EXPLODE = PlatformService.hashStringKey("explosiveObject_explode");
    }

    /**
     * The helicopter, mother bot, tank and submarine groups reuse state names such as enter,
     * ready, hurt, die and exit, each with its object's prefix, so keys from different objects
     * never come from the same string.
     */
    public static class HELICOPTER {
        public static final int FLY = PlatformService.hashStringKey("helicopter_fly");
        public static final int TURN = PlatformService.hashStringKey("helicopter_turn");
        public static final int DIE = PlatformService.hashStringKey("helicopter_die");
        public static final int HURT = PlatformService.hashStringKey("helicopter_hurt");
        public static final int ENTER = PlatformService.hashStringKey("helicopter_enter");
        public static final int EXIT = PlatformService.hashStringKey("helicopter_exit");
        public static final int READY = PlatformService.hashStringKey("helicopter_ready");
    }

    /**
     * These HUD keys have no prefix, but none of their strings appears in any other group here.
     */
    public static class HUD_WAVE_COUNT {
        public static final int waveEnter = PlatformService.hashStringKey("waveEnter");
        public static final int waveEnterGrow = PlatformService.hashStringKey("waveEnterGrow");
        public static final int waveEnterSettle = PlatformService.hashStringKey("waveEnterSettle");
        public static final int waveIdleIn = PlatformService.hashStringKey("waveIdleIn");
        public static final int waveIdle = PlatformService.hashStringKey("waveIdle");
        public static final int waveClearStart = PlatformService.hashStringKey("waveClearStart");
        public static final int waveClearGrow = PlatformService.hashStringKey("waveClearGrow");
        public static final int waveClearPeak = PlatformService.hashStringKey("waveClearPeak");
        public static final int waveClearEnd = PlatformService.hashStringKey("waveClearEnd");
        public static final int waveResultIn = PlatformService.hashStringKey("waveResultIn");
        public static final int waveResult = PlatformService.hashStringKey("waveResult");
        public static final int waveSwitch = PlatformService.hashStringKey("waveSwitch");
    }

    /**
     * Three states, each named with the laser_ prefix.
     */
    public static class LASER {
        public static final int ON = PlatformService.hashStringKey("laser_on");
        public static final int IDLE = PlatformService.hashStringKey("laser_idle");
        public static final int OFF = PlatformService.hashStringKey("laser_off");
    }

    public static class MACHINE_GUN {
        public static final int IDLE = PlatformService.hashStringKey("machineGun_idle");
        public static final int SHOOT = PlatformService.hashStringKey("machineGun_shoot");
    }

    /**
     * TURN_START and TURN_END bracket a turn here, the same pair that each tank model defines in
     * SMALL_TANK.
     */
    public static class MOTHER_BOT {
        public static final int STAND = PlatformService.hashStringKey("motherBot_stand");
        public static final int MOVE_FORWARD = PlatformService.hashStringKey("motherBot_moveForward");
        public static final int MOVE_BACKWARD = PlatformService.hashStringKey("motherBot_moveBackward");
        public static final int SHOOT = PlatformService.hashStringKey("motherBot_shoot");
        public static final int DIE = PlatformService.hashStringKey("motherBot_die");
        public static final int HURT = PlatformService.hashStringKey("motherBot_hurt");
        public static final int TURN_START = PlatformService.hashStringKey("motherBot_turnStart");
        public static final int TURN_END = PlatformService.hashStringKey("motherBot_turnEnd");
        public static final int READY = PlatformService.hashStringKey("motherBot_ready");
        public static final int EXIT = PlatformService.hashStringKey("motherBot_exit");
    }

    /**
     * The field names here start with STATE_, unlike the other groups, but the strings hashed are
     * still the parachute_ prefixed names.
     */
    public static class PARACHUTE {
        public static final int STATE_DEPLOY = PlatformService.hashStringKey("parachute_deploy");
        public static final int STATE_FLY = PlatformService.hashStringKey("parachute_fly");
        public static final int STATE_COLLAPSE = PlatformService.hashStringKey("parachute_collapse");
    }

    /**
     * Nested one level deeper, so callers write SF2.PLAYER_ANIMS.IDLE; its unprefixed strings
     * match those of BulletState and DROP_POD.
     */
    public static class SF2 {
        public static class PLAYER_ANIMS {
            public static final int IDLE = PlatformService.hashStringKey("idle");
            public static final int FLY = PlatformService.hashStringKey("fly");
            public static final int LEFT = PlatformService.hashStringKey("left");
            public static final int RIGHT = PlatformService.hashStringKey("right");
            public static final int TAKEOFF = PlatformService.hashStringKey("takeOff");
            public static final int LANDING = PlatformService.hashStringKey("landing");
        }
    }

    /**
     * One DIE key, from tank_die, serves every tank model, while each other state is hashed per
     * model from a tank1, tank3 or tank4 name, so the code must use the constant of the tank's own
     * model.
     */
    public static class SMALL_TANK {
        public static final int DIE = PlatformService.hashStringKey("tank_die");

        public static final int TANK1_STAND = PlatformService.hashStringKey("tank1_stand");
        public static final int TANK1_MOVE_FORWARD = PlatformService.hashStringKey("tank1_moveForward");
        public static final int TANK1_MOVE_BACKWARD = PlatformService.hashStringKey("tank1_moveBackward");
        public static final int TANK1_SHOOT = PlatformService.hashStringKey("tank1_shoot");
        public static final int TANK1_HURT = PlatformService.hashStringKey("tank1_hurt");
        public static final int TANK1_TURN_START = PlatformService.hashStringKey("tank1_turnStart");
        public static final int TANK1_TURN_END = PlatformService.hashStringKey("tank1_turnEnd");
        public static final int TANK1_READY = PlatformService.hashStringKey("tank1_ready");
        public static final int TANK1_EXIT = PlatformService.hashStringKey("tank1_exit");

        public static final int TANK3_STAND = PlatformService.hashStringKey("tank3_stand");
        public static final int TANK3_MOVE_FORWARD = PlatformService.hashStringKey("tank3_moveForward");
        public static final int TANK3_MOVE_BACKWARD = PlatformService.hashStringKey("tank3_moveBackward");
        public static final int TANK3_SHOOT = PlatformService.hashStringKey("tank3_shoot");
        public static final int TANK3_HURT = PlatformService.hashStringKey("tank3_hurt");
        public static final int TANK3_TURN_START = PlatformService.hashStringKey("tank3_turnStart");
        public static final int TANK3_TURN_END = PlatformService.hashStringKey("tank3_turnEnd");
        public static final int TANK3_READY = PlatformService.hashStringKey("tank3_ready");
        public static final int TANK3_EXIT = PlatformService.hashStringKey("tank3_exit");

        public static final int TANK4_STAND = PlatformService.hashStringKey("tank4_stand");
        public static final int TANK4_MOVE_FORWARD = PlatformService.hashStringKey("tank4_moveForward");
        public static final int TANK4_MOVE_BACKWARD = PlatformService.hashStringKey("tank4_moveBackward");
        public static final int TANK4_SHOOT = PlatformService.hashStringKey("tank4_shoot");
        public static final int TANK4_HURT = PlatformService.hashStringKey("tank4_hurt");
        public static final int TANK4_TURN_START = PlatformService.hashStringKey("tank4_turnStart");
        public static final int TANK4_TURN_END = PlatformService.hashStringKey("tank4_turnEnd");
        public static final int TANK4_READY = PlatformService.hashStringKey("tank4_ready");
        public static final int TANK4_EXIT = PlatformService.hashStringKey("tank4_exit");
    }

    public static class SOUND {
        public static final int victory = PlatformService.hashStringKey("victory");
    }

    /**
     * SUBMARINE_2 and SUBMARINE_3 list the same states with submarine2_ and submarine3_ prefixes,
     * so the two models never share a key.
     */
    public static class SUBMARINE_2 {
        public static final int IDLE = PlatformService.hashStringKey("submarine2_idle");
        public static final int DIE = PlatformService.hashStringKey("submarine2_die");
        public static final int HURT = PlatformService.hashStringKey("submarine2_hurt");
        public static final int ENTER = PlatformService.hashStringKey("submarine2_enter");
        public static final int READY = PlatformService.hashStringKey("submarine2_ready");
        public static final int EXIT = PlatformService.hashStringKey("submarine2_exit");
        /**
         * ENTER_LOOP and SWIM_LOOP have no match in the helicopter group, which otherwise lists
         * the same kinds of states.
         */
        public static final int ENTER_LOOP = PlatformService.hashStringKey("submarine2_enterLoop");
        public static final int SWIM_LOOP = PlatformService.hashStringKey("submarine2_swimLoop");
    }

    public static class SUBMARINE_3 {
        public static final int IDLE = PlatformService.hashStringKey("submarine3_idle");
        public static final int DIE = PlatformService.hashStringKey("submarine3_die");
        public static final int HURT = PlatformService.hashStringKey("submarine3_hurt");
        public static final int ENTER = PlatformService.hashStringKey("submarine3_enter");
        public static final int READY = PlatformService.hashStringKey("submarine3_ready");
        public static final int EXIT = PlatformService.hashStringKey("submarine3_exit");
        public static final int ENTER_LOOP = PlatformService.hashStringKey("submarine3_enterLoop");
        public static final int SWIM_LOOP = PlatformService.hashStringKey("submarine3_swimLoop");
    }

    public static class TUTORIAL {
        public static final int PANEL = PlatformService.hashStringKey("panel");
    }

    /**
     * Equal to every other key hashed from idle, such as pauseAnimConstants.IDLE.
     */
    public static class gameOverAnimation {
        public static final int idle = PlatformService.hashStringKey("idle");
    }

    public static class pauseAnimConstants {
        public static final int ENTER = PlatformService.hashStringKey("enter");
        public static final int IDLE = PlatformService.hashStringKey("idle");
        public static final int EXIT = PlatformService.hashStringKey("exit");
        public static final int CLOSED_IDLE = PlatformService.hashStringKey("closedIdle");
        public static final int REOPEN = PlatformService.hashStringKey("reopen");
        public static final int RESUME = PlatformService.hashStringKey("resume");
        public static final int RESTART = PlatformService.hashStringKey("restart");
        public static final int COUNTDOWN = PlatformService.hashStringKey("countdown");
        /**
         * The toggle states come in _on and _off pairs, one key for each setting and value.
         */
        public static final int MUSIC_ON = PlatformService.hashStringKey("music_on");
        public static final int MUSIC_OFF = PlatformService.hashStringKey("music_off");
        public static final int SOUND_ON = PlatformService.hashStringKey("sound_on");
        public static final int SOUND_OFF = PlatformService.hashStringKey("sound_off");
        public static final int VIBRATION_ON = PlatformService.hashStringKey("vibration_on");
        public static final int VIBRATION_OFF = PlatformService.hashStringKey("vibration_off");

        /**
         * enterAnim, idleAnim and exitAnim hash the same strings as ENTER, IDLE and EXIT, so each
         * pair holds one value and either name can be used in a comparison.
         */
        public static final int enterAnim = PlatformService.hashStringKey("enter");
        /**
         * Hashed from its own string, so it never equals enterAnim or ENTER.
         */
        public static final int enterFromGameplayAnim = PlatformService.hashStringKey("enterFromGameplay");
        public static final int idleAnim = PlatformService.hashStringKey("idle");
        public static final int exitAnim = PlatformService.hashStringKey("exit");
        /**
         * button1Anim, button2Anim and customAnim have no upper-case names above.
         */
        public static final int button1Anim = PlatformService.hashStringKey("button1");
        public static final int button2Anim = PlatformService.hashStringKey("button2");
        public static final int customAnim = PlatformService.hashStringKey("custom");
    }
}
