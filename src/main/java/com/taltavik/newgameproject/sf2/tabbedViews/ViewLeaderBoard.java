/*
 * Shows a scrollable leaderboard tab with one Spine-animated panel per level, filled from scores
 * fetched from a server. Construction calls loadScores, which either starts a background thread
 * (run, then fetchScores) or reparses the cached static rawResponse through refreshScores.
 * refreshScores moves parseScores onto the GL thread; parseScores rebuilds the static scoreData
 * and unlockedLevels and pushes each level's first entry into its panel. onFinish clamps the
 * scroll, finds the visible run of panels and picks the challenge panel; enter repositions panels
 * and handles a return from a challenge or the challenge tutorial. A touch is recorded in onKeyUp,
 * dragged in onKeyDown and released in onPointerMove, where a short drag becomes a tap on the
 * visible panels.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.NetworkResponseListener;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Implements Runnable so that startFetchThread can run fetchScores on a new thread with new
 * Thread(this). The static helpers below take the view as an argument; the inner panels, the
 * posted Runnable and the network listener use them to reach this view's fields.
 */
public class ViewLeaderBoard extends GameView implements Runnable {

    /**
     * One panel per entry of LevelInfo.levelList, where index is the position in that list.
     * panelState holds the animation id that is looping, and draw uses it to choose which texts to
     * render. Tapping the challenge box only starts the challengeClick animation; the challenge
     * itself is launched from animationStateCompleteOfSkeleton once that animation completes.
     */
    public class LeaderBoardPanel implements AnimationEventListener {
        public String playerName = "No Leader yet";
        public int score = 0;
        public int index;
        /**
         * Found by name in the constructor; draw places each text at the bone's world position and
         * uses its X scale as the text scale.
         */
        public Bone name1Bone, name2Bone, score1Bone, score2Bone, levelBone, missionBone, challengeBone;

        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        /**
         * baseX and baseY become the skeleton position in updateChallenge; baseY also moves with
         * every scrollBy.
         */
        public float baseX, baseY;
        /**
         * Running sum of every scrollBy since the last resetScroll, kept so that resetScroll can
         * undo exactly that amount.
         */
        public float scrollDelta = 0;
        public int rank;

        /**
         * Hashed animation names. They are compared with panelState in draw and with the animation
         * index passed to animationStateCompleteOfSkeleton.
         */
        public final int normalPanelId = PlatformService.hashStringKey("normalPanel");
        public final int goldenPanelId = PlatformService.hashStringKey("goldenPanel");
        public final int goldenEntryPanelId = PlatformService.hashStringKey("goldenPanel_entry");


        public final int panelId = PlatformService.hashStringKey("panel");
        public final int challengeClickId = PlatformService.hashStringKey("challengeClick");
        /**
         * Stays 0 only until the constructor sets it to panelId. The set* methods below replace it
         * with a golden or normal id.
         */
        public int panelState = 0;

        public LeaderBoardPanel(int index, float x, float y) {
            this.index = index;
            // Every panel is built from the same SkeletonResources object, which belongs to the
            // enclosing view.
            skeleton = new SpineSkeleton(this, getSkeletonResources(ViewLeaderBoard.this));
            collision = new CollisionSpine(skeleton.skeleton);
            panelState = panelId;
            skeleton.setAnimationLooped(panelId, true);
            baseX = x;
            baseY = y;
            name1Bone = skeleton.skeleton.findBone("name1");
            name2Bone = skeleton.skeleton.findBone("name2");
            score1Bone = skeleton.skeleton.findBone("score1");
            score2Bone = skeleton.skeleton.findBone("score2");
            levelBone = skeleton.skeleton.findBone("level");
            missionBone = skeleton.skeleton.findBone("mission");
            challengeBone = skeleton.skeleton.findBone("challenge");
        }

        public static int getScore(LeaderBoardPanel panel) {
            return panel.score;
        }

        /**
         * Rank 1 loops the golden panel and any other rank loops the normal one. A panel that is
         * never given data keeps panelId, and draw then renders only its mission label.
         */
        public void setScoreData(String playerName, int score, int rank) {
            this.playerName = playerName;
            this.score = score;
            this.rank = rank;
            if (rank == 1) {
                panelState = goldenPanelId;
            } else {
                panelState = normalPanelId;
            }
            skeleton.setAnimationLooped(panelState, true);
        }

        /**
         * Differs from setScoreData only for rank 1. The golden entry animation plays once, not
         * looped, and its completion callback switches panelState to the looping golden panel.
         */
        public void setScoreDataAnimated(String playerName, int score, int rank) {
            this.playerName = playerName;
            this.score = score;
            this.rank = rank;

            if (rank == 1) {
                panelState = goldenEntryPanelId;
                skeleton.setAnimationLooped(panelState, false);
            } else {
                panelState = normalPanelId;
                skeleton.setAnimationLooped(panelState, true);
            }
        }


        /**
         * Example: scrollBy(30) then scrollBy(-10) leaves baseY 20 higher and scrollDelta at 20,
         * so a later resetScroll subtracts 20 and restores the start position.
         */
        public void scrollBy(float y) {
            baseY += y;
            scrollDelta += y;
        }

        public void resetScroll() {
            baseY -= scrollDelta;
            scrollDelta = 0;
        }

        public float getY() {
            return baseY;
        }

        /**
         * The challenge attachment is shown only when the unlocked level id is at least this
         * panel's index; handleTouch applies the same limit before starting a challenge. The
         * skeleton is then moved to baseX plus getScaledScale() and to baseY, and the skeleton is
         * updated before the collision so that hit tests use the pose that was just set.
         */
        public void updateChallenge() {
            if (LevelInfo.getUnlockedLevelId() >= index) {
                skeleton.skeleton.setAttachment("challenge", "challenge");
            } else {
                skeleton.skeleton.setAttachment("challenge", null);
            }

            skeleton.skeleton.setPosition(getScaledScale() + baseX, baseY);
            skeleton.update();
            collision.update();
        }


        /**
         * For each ability button on the tabbed view that carries an ability, the method resets
         * its purchase, offers and activates it, and stores its key in LevelInfo info slot i + 1.
         * Slot 0 is not written here. Nothing happens when the tabbed view is null, for example
         * after deallocate.
         */
        private void applyAbilities() {
            if (getTabbedView(ViewLeaderBoard.this) != null) {
                for (int i = 0; i < getTabbedView(ViewLeaderBoard.this).abilityButtons.length; i++) {
                    AbilityInfo ability = getTabbedView(ViewLeaderBoard.this).abilityButtons[i].abilityInfo;
                    if (ability != null) {
                        ability.resetPurchase();
                        AbilityManager.offer(ability.abilityKey);
                        AbilityManager.activate(ability.abilityKey);

                        LevelInfo.setInfoValue(i + 1, ability.abilityKey);
                    }
                }
            }
        }

        /**
         * Animation events are not used by the panels.
         */
        @Override
        public void animationEventOfSkeleton(int animationIndex, float time, String event) {

        }

        /**
         * The order matters here. The current level must be set before onChallengeClicked, because
         * trackChallengeClick reads LevelInfo.getCurrentLevel() for its analytics event. After the
         * launch steps the panel goes back to looping its own state animation.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animationIndex) {
            if (animationIndex == challengeClickId) {
                LevelInfo.setCurrentLevel((Level) LevelInfo.levelList.get(index));

                applyAbilities();
                ScreenLoading.setChallenge("" + playerName, index);
                onChallengeClicked(ViewLeaderBoard.this);
                Game.vibrate(500);
                skeleton.setAnimationLooped(panelState, true);
            } else if (animationIndex == goldenEntryPanelId) {
                panelState = goldenPanelId;
                skeleton.setAnimationLooped(panelState, true);
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int anim, int trackIndex) {

        }

        /**
         * While the tutorial runs, only the panel at the view's challengeIndex reacts to touches.
         */
        public void handleTouch(int x, int y) {
            if (TutorialManager.getInstance().isRunning() && index != getChallengeIndex(ViewLeaderBoard.this)) {
                return;
            }
            if ((collision.getAttachmentNameAt(x, y).equals("challengeBox"))) {
                // The check on the current animation keeps a second tap from restarting
                // challengeClick while it plays. Levels above the unlocked id ignore taps,
                // matching the attachment that updateChallenge hides.
                if (skeleton.animationIndex != challengeClickId && index <= LevelInfo.getUnlockedLevelId()) {
                    skeleton.setAnimation(challengeClickId, 1);
                    TabbedViewBase.clearOverlay();
                    TutorialManager.getInstance().setBone(null, TutorialManager.TUTORIAL_DOWN);
                    TutorialManager.getInstance().markChallengeShown();
                }
            }
        }


        /**
         * The skeleton must already have been positioned by updateChallenge, because each text is
         * placed at its bone's world coordinates.
         */
        public void draw(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);

            // Golden states show the local player's name from PlayerDataManager, not the
            // playerName field, next to the panel score.
            if (panelState == goldenPanelId || panelState == goldenEntryPanelId) {
                getFontAlt(ViewLeaderBoard.this).drawScaledTinted(spriteBatch, "" + PlayerDataManager.getPlayerName(), name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX(), 255,255,62,255);

                getFontAlt(ViewLeaderBoard.this).drawScaledTinted(spriteBatch, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX(), 255,232,101,255);
            } else if (panelState == normalPanelId) {
                // The normal state shows the stored leader and their score, then "You" with the
                // local top score for this level on the second row.
                getFontAlt(ViewLeaderBoard.this).drawScaled(spriteBatch, "" + playerName, name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getScaleX());
                getFontAlt(ViewLeaderBoard.this).drawScaledTinted(spriteBatch, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getScaleX(),255,242,133,255);

                getFont(ViewLeaderBoard.this).drawScaled(spriteBatch, "You", name2Bone.getWorldX(), name2Bone.getWorldY(), name2Bone.getScaleX());
                getFont(ViewLeaderBoard.this).drawScaled(spriteBatch, "" + PlayerDataManager.getLevelTopScore(index), score2Bone.getWorldX(), score2Bone.getWorldY(), score2Bone.getScaleX());
            }

            // Mission labels are 1-based, so the panel at index 0 reads "MISSION 1".
            Game.textFont.drawScaledTinted(spriteBatch, "MISSION " + (index + 1), missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getScaleX(),223,234,244,255);
        }
    }

    /**
     * loading, loadFailed and showPanels are always set together. paintUI checks loading first,
     * then loadFailed, and only then showPanels.
     */
    public boolean showPanels;
    public boolean loading;
    public boolean loadFailed;
    /**
     * Maps the server level id (panel index + 1) to a LeaderBoardInfo. Because it is static it
     * outlives a view, and loadScores reuses it instead of fetching again when it is not empty.
     */
    public static DictionaryKeyValue scoreData;
    public ArrayList panels;
    public boolean ready;
    /**
     * Filled from the second section of the response. parseScores reads it by panel index and
     * passes the value as the panel's rank. The constructor replaces it with a new list, while
     * parseScores only ever appends to it.
     */
    public static ArrayList unlockedLevels ;

    /**
     * When true, loadScores fetches from the server even if scoreData already holds data.
     */
    public static boolean skipLoad;

    public GameFont font, fontAlt;

    /**
     * -999 means that no pointer is being tracked; onKeyUp only starts tracking while it has that
     * value.
     */
    public int touchPointer = -999;
    /**
     * Set while the tracked pointer is dragging, cleared when it is released.
     */
    public boolean initialized;

    /**
     * Scroll amount applied to the visible panels by each clampScroll call. onKeyDown eases it
     * toward the latest drag movement, and clampScroll eases it back toward zero.
     */
    public float scrollOffset = 0;
    /**
     * Lerp factor that clampScroll uses to ease scrollOffset back toward zero after it has been
     * applied.
     */
    public float scrollFriction = 0.1f;

    public SkeletonResources skeletonResources;
    /**
     * dragDistance adds up the absolute scroll offsets since the press. When it is above 10, the
     * release is treated as a scroll and does not reach handleTouch.
     */
    public int lastTouchY, dragDistance;
    public TabbedViewBase tabbedView;
    /**
     * Y of the first panel, which is 18% of screenHeight plus cameraOffset. The scroll clamps use
     * it as the limit that the top panel may not pass.
     */
    public float panelStartY;
    /**
     * Both stay -1 until onFinish finds a run of panels with positive scores. firstVisible is then
     * always 0, and every drawing, touch and scroll loop uses the range from firstVisible to
     * lastVisible inclusive.
     */
    public int firstVisible = -1, lastVisible = -1;
    /**
     * First visible panel, other than a rank-1 panel, whose level is unlocked. onFinish sets it
     * once and nothing here resets it.
     */
    public int challengeIndex = -1;
    public Bitmap background;



    public boolean active;
    public String submitScores;
    /**
     * Static, so that the first-open skip in trackOpen happens once per process and not once per
     * view.
     */
    public static boolean firstOpenDone;

    public ViewLeaderBoard(TabbedViewBase tabbedView) {
        this.tabbedView = tabbedView;
        skeletonResources = new SkeletonResources("Images/GUI/TabbedView/leaderboard/", 0.9f);
        panels = new ArrayList();
        unlockedLevels = new ArrayList();
        panelStartY = GameManager.screenHeight * 0.18f + GameManager.cameraOffset;
        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
            // Panels are spaced 250 units apart, starting at panelStartY; for example, the panel
            // at index 3 sits at panelStartY + 750. Each one is centred at half of designWidth,
            // offset by getScaledScale().
            panels.add(new LeaderBoardPanel(i, getScaledScale() + GameManager.designWidth / 2.0f, (float) panelStartY + (i * 250)));
        }


        // Created only when absent, so scores parsed by an earlier view stay cached for
        // loadScores.
        if (scoreData == null) {
            scoreData = new DictionaryKeyValue();
        }

        background = new Bitmap("Images/GUI/TabbedView/bg1.png");

        // Runs before the fonts are assigned; this is possible because loading only sets flags,
        // starts a thread or posts parsing work.
        loadScores();
        try {
            // Both fonts refer to the same Game.smallFont object.
            font = fontAlt = Game.smallFont;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void trackOpen() {
        // the first opening is not reported
        if(!firstOpenDone)
        {
            firstOpenDone = true;
            return;
        }
        // Failures are caught and printed, so a logging error cannot break enter, which calls this
        // method last.
        try
        {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object> data = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object>();
            // Both the level id (made 1-based here) and the active ability count are sent. The
            // balance of wallet 1 is sent as a string.
            data.put("unlockedLevel", LevelInfo.getUnlockedLevelId()+1);
            data.put("unlockedUpgrades", AbilityManager.countActive());
            data.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("leaderboardClicked", data, false);
            DebugScreenDisplay.addDebugText("leaderboardClicked|"+LevelInfo.getUnlockedLevelId()+"|"+AbilityManager.countActive()+"|"+PlayerWallet.getBalance(1)+"|", 8000);

        }catch (Exception e){e.printStackTrace();}
    }

    public static void onFlagChanged(boolean flag) {

    }

    /**
     * Reads panels at lastVisible, so callers must make sure lastVisible is valid; both callers
     * check lastVisible > 0 first.
     */
    private float getMaxScrollY() {
        // With fewer than five visible panels, the limit is the last panel's own bottom edge.
        // Otherwise it is 0.9 of screenHeight.
        if (lastVisible < 5) {
            return (((LeaderBoardPanel) panels.get(lastVisible)).baseY + ((LeaderBoardPanel) panels.get(lastVisible)).collision.getHeight() / 2.0f);
        } else {
            return GameManager.screenHeight * 0.9f;
        }
    }

    /**
     * Last response body from the server. It is static, so a new view can parse it again through
     * loadScores without fetching.
     */
    public static String rawResponse = "";

    /**
     * These static setters return the value they store. They are called from the anonymous
     * listener and Runnable classes.
     */
    public static boolean setLoading(ViewLeaderBoard viewLeaderBoard, boolean value) {
        viewLeaderBoard.loading = value;
        return value;
    }

    public static String setRawResponse(String value) {
        rawResponse = value;
        return value;
    }

    public static void parseScoresOnGlThread(ViewLeaderBoard viewLeaderBoard) {
        viewLeaderBoard.parseScores();
    }

    public static boolean setLoadFailed(ViewLeaderBoard viewLeaderBoard, boolean value) {
        viewLeaderBoard.loadFailed = value;
        return value;
    }

    public static boolean setShowPanels(ViewLeaderBoard viewLeaderBoard, boolean value) {
        viewLeaderBoard.showPanels = value;
        return value;
    }

    public static void onScoresReceived(ViewLeaderBoard viewLeaderBoard) {
        viewLeaderBoard.refreshScores();
    }

    public static SkeletonResources getSkeletonResources(ViewLeaderBoard viewLeaderBoard) {
        return viewLeaderBoard.skeletonResources;
    }


    /**
     * id is the 0-based panel index, which is why the key is id + 1. The method returns null when
     * there is no data; a missing key makes the cast value null, and the exception from
     * dereferencing it is caught.
     */
    public static ArrayList getLevelScores(int id) {
        try {
            if (scoreData != null) {
                return ((LeaderBoardInfo) scoreData.get(id + 1)).scores;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private float getStartY() {
        return panelStartY;
    }

    public static GameFont getFont(ViewLeaderBoard viewLeaderBoard) {
        return viewLeaderBoard.font;
    }

    public static TabbedViewBase getTabbedView(ViewLeaderBoard viewLeaderBoard) {
        return viewLeaderBoard.tabbedView;
    }


    /**
     * Example: for a response "Ann|a|2|500|Bob|b|2|400-1|3" the tokens are [Ann, a, 2, 500, Bob,
     * b, 2, 400], so level 2 gets both entries and the values 1 and 3 are appended to
     * unlockedLevels. Panel 1 then receives the first stored entry with rank
     * unlockedLevels.get(1).
     */
    public final void parseScores() {
        // The response holds two sections split on the last "-": scores before, ranks after, so
        // names may contain "-". If there is no "-", the substring call throws, and the caller
        // turns that into the load-failed state.
        int sectionSplit = rawResponse.lastIndexOf('-');
        String parseString = rawResponse.substring(0, sectionSplit); //for scores
        String parseString2 = rawResponse.substring(sectionSplit + 1); //for ranks
        String[] tokens = parseString.split("\\|");

        // Clears the lists but keeps each LeaderBoardInfo, so a repeated parse does not add
        // entries on top of old ones.
        if (scoreData != null) {
            Object[] keys = scoreData.getAllKeys();
            for (int m = 0; m < keys.length; m++) {
                ((LeaderBoardInfo) scoreData.get((Integer) keys[m])).scores.clear();
            }
        }

        // four fields per entry, the third being the level id and the fourth the score
        for (int i = 0; i < tokens.length; i += 4) {
            String playerName = tokens[i];
            // Despite its name, version holds the server level id that is used as the scoreData
            // key. A token count that is not a multiple of four, or a field that is not numeric,
            // throws; refreshScores turns that into the load-failed state. An empty score section
            // splits into one empty token and fails the same way.
            int version = Integer.parseInt(tokens[i + 2]);
            String extraData = tokens[i + 1];
            int score = Integer.parseInt(tokens[i + 3]);
            LeaderBoardInfo info = (LeaderBoardInfo) scoreData.get(version);
            if (info != null) {
                LeaderBoardInfoScore score_ = new LeaderBoardInfoScore(extraData, playerName, score);
                info.addScore(score_);
            } else {
                info = new LeaderBoardInfo(version);
                LeaderBoardInfoScore score_ = new LeaderBoardInfoScore(extraData, playerName, score);
                info.addScore(score_);
                scoreData.put(version, info);
            }
        }

        // Each value is appended, not set, so indexes match panel indexes only when the list was
        // empty before this parse.
        tokens = parseString2.split("\\|");
        for (int i = 0; i < tokens.length; i++) {
            unlockedLevels.add(Integer.valueOf(tokens[i]));
        }

        Object[] keys = scoreData.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            // Converts the 1-based server level id back to a panel index. Keys outside the range
            // of panels, or a missing entry in unlockedLevels, throw and so fail the whole parse.
            int paneId = (Integer) keys[i] - 1;
            LeaderBoardInfo info = (LeaderBoardInfo) scoreData.get((Integer) keys[i]);

              ((LeaderBoardPanel) panels.get(paneId)).setScoreData(((LeaderBoardInfoScore) info.scores.get(0)).name,
                    ((LeaderBoardInfoScore) info.scores.get(0)).score, (int) unlockedLevels.get(paneId));
        }
    }

    /**
     * Parsing changes skeleton animations, so it must run on the GL thread. Called from another
     * thread, for example the network callback, the work is posted with Gdx.app.postRunnable; on
     * the GL thread it runs at once. In both paths a parse exception clears loading and showPanels
     * and sets loadFailed.
     */
    public final void refreshScores() {
        if (GameGDX.glThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseScoresOnGlThread(ViewLeaderBoard.this);
                    } catch (Exception e) {
                        setLoading(ViewLeaderBoard.this,false);
                        setShowPanels(ViewLeaderBoard.this,false);
                        setLoadFailed(ViewLeaderBoard.this,true);
                        return;
                    }

                }
            });

        } else {
            try {
                parseScores();
            } catch (Exception e) {
                setLoading(this,false);
                setShowPanels(this,false);
                setLoadFailed(this,true);
            }

        }
        Debug.log("");
    }

    @Override
    public void onResume() {

    }


    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onEventFired(int eventId, String eventParam) {
    }


    @Override
    public void onCommandArgs(int command, int subCommand, String[] args) {

    }

    /**
     * clampScroll runs first, using the visible range found in the previous call.
     */
    @Override
    public void onFinish() {
        clampScroll();
        int i = 0;
        // Counts consecutive panels from index 0 whose score is positive and stops at the first
        // zero. For example, scores [500, 300, 0, 700] give lastVisible 1, so the fourth panel is
        // neither drawn nor touchable.
        for (i = 0; i < panels.size(); i++) {
            int score = LeaderBoardPanel.getScore((LeaderBoardPanel) panels.get(i));
            if (score <= 0) {
                break;
            }
            lastVisible = i;
        }

        if (lastVisible >= 0) {
            firstVisible = 0;
        }

        // Each visible panel is repositioned and updated here. challengeIndex takes the first
        // panel, other than a rank-1 panel, whose level (looked up by panel index) has an unlock
        // index at or below the unlocked level id.
        if (firstVisible > -1 && lastVisible > -1) {
            for (i = firstVisible; i <= lastVisible; i++) {
                ((LeaderBoardPanel) panels.get(i)).updateChallenge();
                if (((LeaderBoardPanel) panels.get(i)).rank != 1) {
                    if (challengeIndex == -1) {
                        Level level = LevelInfo.findLevelById(i);
                        if (level == null)
                            continue;
                        if (level.getUnlockIndex() <= LevelInfo.getUnlockedLevelId()) {
                            challengeIndex = i;
                        }
                    }
                }
            }
        }
    }

    /**
     * ready is set before the branches below, because the tutorial branch clears it again to
     * silence trackChallengeClick.
     */
    @Override
    public void enter() {
        super.enter();
        ready = true;
        loadUuid();

        // The baseY values are overwritten just below, so this loop's lasting effect is to zero
        // each panel's scrollDelta.
        for(int i = 0; i < panels.size(); i++)
        {
            ((LeaderBoardPanel) panels.get(i)).resetScroll();
        }

        // Recomputed from the current screenHeight and cameraOffset, then the panels are laid out
        // again 250 apart from the top.
        panelStartY= GameManager.screenHeight * 0.18f + GameManager.cameraOffset;
        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
            ((LeaderBoardPanel) panels.get(i)).baseY= (float) panelStartY + (i * 250);
        }


        // Coming back from a challenge. If the local top score now beats the panel's score, the
        // panel plays the golden entry with rank 1 and the tabbed view's startup timer runs for 2.
        // Either way, the panel is scrolled toward the screen centre.
        if (ScreenLoading.getChallengeIndex() > -1) {
            int lastBeaten = ScreenLoading.getChallengeIndex();

            int index = ScreenLoading.getChallengeIndex();
            int currentScore = LeaderBoardPanel.getScore((LeaderBoardPanel) panels.get(index));
            if (PlayerDataManager.getLevelTopScore(index) > currentScore) {
                ((LeaderBoardPanel)panels.get(index)).setScoreDataAnimated(PlayerDataManager.getPlayerName(), PlayerDataManager.getLevelTopScore(index), 1);
                tabbedView.startupTimer.setDuration(2f);
                tabbedView.startupTimer.startSafely();
            }

            scrollToPanel(lastBeaten);
        } else {
            // Without a challenge return, the tutorial points at the challenge bone once and
            // scrolls to the top. Later visits instead put the local top score on any panel it
            // beats, as rank 1 without animation. Both steps need a challenge panel, so when
            // challengeIndex is -1 the server values are left as they are.
            if (firstVisible > -1 && lastVisible > -1) {
                if (challengeIndex > -1) {
                    if (!TutorialManager.getInstance().isChallengeTutShown()) {
                        Bone challengeBone = ((LeaderBoardPanel) panels.get(challengeIndex)).challengeBone;
                        TabbedViewBase.setOverlayActive();
                        TutorialManager.getInstance().setBone(challengeBone, TutorialManager.TUTORIAL_DOWN);
                        scrollToPanel(0);
                        // A false ready value makes trackChallengeClick skip the analytics event
                        // for the tutorial's challenge.
                        ready = false;
                    } else {
                        for (int i = 0; i < panels.size(); i++) {
                            int currentScore = LeaderBoardPanel.getScore((LeaderBoardPanel) panels.get(i));
                            if (PlayerDataManager.getLevelTopScore(i) > currentScore) {
                                ((LeaderBoardPanel) panels.get(i)).setScoreData(PlayerDataManager.getPlayerName(), PlayerDataManager.getLevelTopScore(i), 1);
                            }
                        }
                    }
                }
            }
        }
        Debug.log("");
        active = true;


        // Runs after active is set, and skips the very first opening, as recorded in
        // firstOpenDone.
        trackOpen();
    }

    @Override
    public void exit() {
        super.exit();
        active = false;
    }

    /**
     * After this call panels and tabbedView are null, so any later touch, paint or onFinish call
     * on this view would throw.
     */
    @Override
    public void deallocate() {
        panels.clear();
        panels = null;
        tabbedView = null;
    }

    /**
     * Called from the panel's completion callback after LevelInfo.setCurrentLevel, so the level id
     * sent is the challenged level.
     */
    public final void trackChallengeClick() {
        if (!ready)
            return;
        try
        {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object> data = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object>();
            data.put("level", ""+LevelInfo.getCurrentLevel().getId());
            AnalyticsManager.logEvent("challengeClicked", data, false);
            DebugScreenDisplay.addDebugText("challengeClicked|"+LevelInfo.getCurrentLevel().getId(), 8000);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds one "levelId|score;" entry per level with a positive local top score, using 1-based
     * ids; for example, scores [1200, 0, 800] give "1|1200;3|800;". The result is also kept in
     * submitScores and is empty when no level has a score.
     */
    public String buildSubmitData() {
        int count = LevelInfo.levelList.size();
        submitScores = "";
        for (int i = 0; i < count; i++) {
            int score = PlayerDataManager.getLevelTopScore(i);
            if (score > 0) {
                String entry = (i + 1) + "|" + score;
                submitScores += entry + ";";
            }
        }
        return submitScores;

    }

    /**
     * On platforms other than desktop the argument is ignored and the query string comes from the
     * platform post parameters. On desktop the argument is followed by a fixed appVersion of 150,
     * the client app name and a fixed device id. fetchScores puts the result in front of its own
     * objectData.
     */
    public final String buildUrlSuffix(String urlSuffix) {
        String objectData;
        if (Gdx.app.getType() != Application.ApplicationType.Desktop)
            objectData = com.taltavik.riextensions.utilities.Utility.buildQueryString(com.taltavik.riextensions.utilities.Utility.getPostParams());
        else {
            objectData = urlSuffix + "&appVersion=" + 150;
            objectData += "&appName=" + ExtensionGDX.client.getAppName();
            objectData += "&deviceUID=" + "desktopID";
        }

        return objectData;
    }

    public static void onChallengeClicked(ViewLeaderBoard viewLeaderBoard) {
        viewLeaderBoard.trackChallengeClick();
    }

    public static int getChallengeIndex(ViewLeaderBoard viewLeaderBoard) {
        return viewLeaderBoard.challengeIndex;
    }

    /**
     * Handles the drag of the tracked pointer: scrollOffset eases halfway toward the movement
     * since the last event. An offset above 100 returns early, so it adds nothing to dragDistance
     * and does not set initialized. The method does nothing while the tutorial runs or while the
     * view is not active.
     */
    @Override
    public void onKeyDown(int button, int x, int y) {
        if(TutorialManager.getInstance().isRunning())
            return;
        if (active) {
            if (touchPointer == button) {
                scrollOffset = Utility.lerp(scrollOffset, (float) (y - lastTouchY), 0.5f);
                lastTouchY = y;
                if (scrollOffset > 100)
                    return;
                dragDistance += (int) Math.abs(scrollOffset);
                initialized = true;
            }
        }
    }

    /**
     * Starts tracking a touch by recording the pointer, its y and a zero drag distance. A second
     * pointer is ignored while one is already tracked.
     */
    @Override
    public void onKeyUp(int button, int x, int y) {
        if (touchPointer != -999) {
            return;
        }
        touchPointer = button;
        lastTouchY = y;
        dragDistance = 0;
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    /**
     * Ends the tracked touch. A drag longer than 10 returns before the scroll reset, so the
     * remaining scrollOffset carries on and clampScroll eases it out. A short drag, or any other
     * pointer, is passed to every visible panel as a tap.
     */
    @Override
    public void onPointerMove(int button, int x, int y) {

        if (touchPointer == button) {
            initialized = false;
            touchPointer = -999;
            // a long drag is a scroll, not a tap
            if (dragDistance > 10)
                return;
        }
        if (firstVisible > -1 && lastVisible > -1) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                ((LeaderBoardPanel) (panels.get(i))).handleTouch(x, y);

            }
        }
        scrollOffset = 0;
    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onBack() {

    }

    public static GameFont getFontAlt(ViewLeaderBoard viewLeaderBoard) {
        return viewLeaderBoard.fontAlt;
    }

    @Override
    public void onUpdate() {


    }

    /**
     * Needs at least two visible panels (lastVisible > 0) to move anything. Example: top panel at
     * 180, start 200 and offset 30 give 210 > 200, so the offset drops to 20 and the top panel
     * stops at exactly 200. When lastVisible is below 5, any negative offset is cancelled fully,
     * because the limit is the bottom edge itself.
     */
    public final void clampScroll() {
        if (firstVisible > -1 && lastVisible > 0) {
            LeaderBoardPanel top = ((LeaderBoardPanel) panels.get(firstVisible));
            LeaderBoardPanel bottom = ((LeaderBoardPanel) panels.get(lastVisible));

            if (scrollOffset > 0 && top.getY() + scrollOffset > getStartY()) {
                scrollOffset -= Math.abs(top.getY() + scrollOffset - getStartY());
            } else if (scrollOffset < 0 && bottom.getY() + bottom.collision.getHeight() / 2.0f + scrollOffset < getMaxScrollY()) {
                scrollOffset += Math.abs((bottom.getY() + bottom.collision.getHeight() / 2.0f + scrollOffset) - getMaxScrollY());
            }

            for (int i = firstVisible; i <= lastVisible; i++) {
                ((LeaderBoardPanel) panels.get(i)).scrollBy(scrollOffset);
            }

        }

        // Friction is applied even when no panel moved, so the offset always decays toward zero.
        scrollOffset = Utility.lerp(scrollOffset, 0, scrollFriction);
    }

    /**
     * i must be a valid panel index. The same clamps as in clampScroll keep the top panel from
     * passing panelStartY, and with fewer than two visible panels nothing moves.
     */
    public final void scrollToPanel(int i) {
        // The scroll amount is the distance between the panel and the vertical centre (half of
        // screenHeight). It is positive when the panel sits above the centre, so the panel moves
        // toward the centre.
        float scroll = Utility.magnitudeDifference(((LeaderBoardPanel) panels.get(i)).getY(), GameManager.screenHeight / 2.0f);

        scroll = (((LeaderBoardPanel) panels.get(i)).getY() < GameManager.screenHeight / 2.0f ? 1 : -1) * scroll;

        if (firstVisible > -1 && lastVisible > 0) {
            LeaderBoardPanel top = ((LeaderBoardPanel) panels.get(firstVisible));
            LeaderBoardPanel bottom = ((LeaderBoardPanel) panels.get(lastVisible));

            if (scroll > 0 && top.getY() + scroll > getStartY()) {
                scroll -= Math.abs(top.getY() + scroll - getStartY());
            } else if (scroll < 0 && bottom.getY() + bottom.collision.getHeight() / 2.0f + scroll < getMaxScrollY()) {
                scroll += Math.abs((bottom.getY() + bottom.collision.getHeight() / 2.0f + scroll) - getMaxScrollY());
            }

            for (int j = firstVisible; j <= lastVisible; j++) {
                ((LeaderBoardPanel) panels.get(j)).scrollBy(scroll);
            }
        }
    }

    /**
     * Fetches when the cache is empty or skipLoad is set. Otherwise the cached rawResponse is
     * parsed again and the panels are shown at once; skipLoad is not reset here.
     */
    public final void loadScores() {
        if (scoreData.size() == 0 || skipLoad) {
            scoreData.clear();
            startLoading();
        } else {
            showPanels = true;
            loading = false;
            loadFailed = false;
            refreshScores();
        }
    }

    public final void startLoading() {
        loadFailed = false;
        loading = true;
        showPanels = false;
        startFetchThread();
    }

    /**
     * Reuses the UUID stored under "UUID". Only when none is stored does it ask GameManager to
     * generate one.
     */
    public final void loadUuid() {
        if (Storage.getString("UUID", null) != null) {
            GameManager.uuid = Storage.getString("UUID", "");
        } else {
            GameManager.generateUuid();
        }
    }

    /**
     * Each call starts a new thread whose run method calls fetchScores, keeping the blocking
     * network work off the GL thread.
     */
    public final void startFetchThread() {
        loadFailed = false;
        showPanels = false;
        loading = true;
        new Thread(this).start();
    }

    @Override
    public void run() {
        fetchScores();
    }

    @Override
    public void paintUI(PolygonSpriteBatch g) {
        // Background centred horizontally and drawn from the top at cameraOffset.
        Bitmap.drawBitmapRotated(g, background, getScaledScale() + GameManager.designWidth / 2.0f - background.getWidth() / 2.0f, GameManager.cameraOffset, background.getWidth() / 2.0f, 0, 0, 1, 1);
        // "Could not load scores" also appears after a successful load when no panel has a
        // positive score, because both visible indexes then stay -1.
        if (loading) {
            Game.textFont.drawString("Loading", g, GameManager.designWidth / 2.0f - (Game.textFont.stringWidth("Loading")) / 2.0f+getScaledScale(), GameManager.screenHeight / 2 - (Game.textFont.getHeight()) / 2);
        } else if (loadFailed || (firstVisible == -1 && lastVisible == -1)) {
            Game.textFont.drawString("Could not load scores", g, GameManager.designWidth / 2.0f - (Game.textFont.stringWidth("Could not load scores")) / 2.0f+getScaledScale(), GameManager.screenHeight / 2);
            Game.textFont.drawString("Please Try Again later..", g, GameManager.designWidth / 2.0f - (Game.textFont.stringWidth("Please Try Again later..")) / 2.0f+getScaledScale(), GameManager.screenHeight / 2+Game.textFont.lineSpacing);
        } else {
            if (showPanels) {
                if (firstVisible > -1 && lastVisible > -1) {
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        ((LeaderBoardPanel) panels.get(i)).draw(g);
                    }
                }
            }
        }
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch g) {

    }

    /**
     * The post body holds, in order, the UUID, fname, the platform suffix, packageName,
     * responseEntriesCount = 3, levelEntriesCount and, only when there are local scores,
     * submitScore. Values are concatenated as they are.
     */
    public final void fetchScores() {
        String playerName = PlayerDataManager.getPlayerName();
        String postData = "&UUID=" + GameManager.uuid;
        postData += "&fname=" + playerName;

        Debug.log("postData: " + postData);
        String objectData =
                "&packageName=" + com.taltavik.riextensions.utilities.Utility.getPackageName2() +
                        "&responseEntriesCount=" + 3 +
                        "&levelEntriesCount=" + LevelInfo.levelList.size();

        // Holds either "&submitScore=" followed by the entries from buildSubmitData, or an empty
        // string when there is nothing to submit.
        String encryptedObjectData = buildSubmitData();
        if (!encryptedObjectData.equals("")) {
            encryptedObjectData = "&submitScore=" + encryptedObjectData;
        } else {
            encryptedObjectData = "";
        }

        objectData = buildUrlSuffix(objectData) + objectData;
        String appendData = "";
        if (!encryptedObjectData.equals("")) {
            appendData += objectData + encryptedObjectData;
        } else {
            appendData += objectData;
        }
        postData += appendData;


        String postURL = "https://scores.example/Leaderboards/skyforcetwo.php";
        NetworkResponseListener nrl = new NetworkResponseListener() {
            @Override
            public void onResponse(String response) {
                Debug.log("response:" + response);
                try {
                    // A non-null body is stored and marked for display before parsing starts, and
                    // refreshScores handles whichever thread the callback arrives on. A null body,
                    // or an exception while handling it, switches to the failed state.
                    if (response != null) {
                        setRawResponse(response);
                        setLoadFailed(ViewLeaderBoard.this,false);
                        setShowPanels(ViewLeaderBoard.this,true);
                        setLoading(ViewLeaderBoard.this,false);

                        onScoresReceived(ViewLeaderBoard.this);

                        return;
                    }

                    setLoadFailed(ViewLeaderBoard.this,true);
                    setLoading(ViewLeaderBoard.this,false);
                    setShowPanels(ViewLeaderBoard.this,false);

                } catch (Exception e) {
                    setLoadFailed(ViewLeaderBoard.this,true);
                    setLoading(ViewLeaderBoard.this,false);
                    setShowPanels(ViewLeaderBoard.this,false);
                }


            }

        };

        // The callback may run on another thread, which is why the listener reaches parsing only
        // through refreshScores.
        PlatformService.sendRequestToServer(postURL, postData, nrl);


    }

}
