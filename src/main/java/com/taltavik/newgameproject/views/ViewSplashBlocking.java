/*
 * Shows a splash image and, in onFinish, waits 180 frames and then for a remote config callback
 * before loading game and level data once on a background thread. The render thread polls
 * loadFinished, which that thread sets last, and then switches view once. A first release-build
 * launch sets the first level current and opens view 500; otherwise repeat launches run
 * Game.handleRepeatLaunch and view 505 opens. loadStarted and transitionStarted limit each step to
 * one run; deallocate stops music unless it is kept, frees the image and resets GameView statics.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class ViewSplashBlocking extends GameView implements RemoteConfigListener, AnimationEventListener {


    public ViewSplashBlocking() {
        // A named view; the loot crate builders and the splash image load during construction.
        super("ViewSplashBlocking");
        CommonLootCrateBuilder.load();
        RareLootCrateBuilder.load();
        loadStarted = false;
        // Construction time in milliseconds.
        createdAt = System.currentTimeMillis();
        // Registers this view so onRemoteConfigChanged can set remoteConfigReady, which onFinish
        // waits for.
        RemoteConfigManager.setListener(this);

        splashImage = new Bitmap("Images/GUI/SplashScreen/splashScreen.png");
        transitionStarted = false;
        GameManager.camera.setZoom(1.0f);
    }

    public final long createdAt;
    public boolean loadStarted;
    public Bitmap splashImage;
    public int fadeAlpha = 255;
    public boolean disposed = false;
    public boolean transitionStarted;

    @Override
    public void onPointerDown(int i, int i1) {

    }

    @Override
    public void onPointerUp(int i, int i1) {

    }

    @Override
    public void onTap(int i, int i1) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onPause() {

    }

    /**
     * initFrames counts the first 8 calls; waitFrames counts to 180 before loading may begin.
     */
    public int initFrames;
    public int waitFrames;

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {
        // A large rectangle and the centred image share fadeAlpha, so they fade together.
        Bitmap.drawRectInt(polygonSpriteBatch, -500, -500, 5000,10000, 255, 255, 255, fadeAlpha);
        Bitmap.drawBitmapInt(polygonSpriteBatch, splashImage, GameManager.designWidth/2 - splashImage.getWidth()/2, GameManager.screenHeight/2 - splashImage.getHeight()/2, 255, 255, 255,fadeAlpha);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public boolean loadFinished;
    public Thread loaderThread;

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int i, int i1, int i2) {
    }

    @Override
    public void onKeyUp(int i, int i1, int i2) {

    }

    @Override
    public void onPointerMove(int i, int i1, int i2) {

    }

    @Override
    public void onFinish() {
        // Counts to 8 and returns early on the call that reaches 8: calls 1 to 7 fall through, and
        // from call 9 on this block is skipped. Example: call 8 does not advance waitFrames, so
        // waitFrames reaches 180 on call 181 and loading can begin from call 182.
        if(initFrames<8){
            initFrames++;
            if(initFrames == 8){
                return;
            }
        }
        if (waitFrames < 180) {
            waitFrames++;
        } else {
            // After the wait, every call returns here until the remote config callback has
            // arrived.
            if(!remoteConfigReady){
                return;
            }
            // The thread starts once; later calls only poll loadFinished.
            if(!loadStarted) {
                loadStarted = true;

                // Level data is loaded off the render thread
                loaderThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Game.loadData();
                        AssetsBundleManager.preloadOfflineBundles();
                        try {
                            // A missing or non-numeric totalLevels is caught and logged, and
                            // loadLevelInfo still runs.
                            LevelInfo.buildLevelList(Integer.parseInt(Game.getConfigValue("totalLevels")), true);
                        } catch (Exception e) {
                            System.out.println("JSON LOAD EXCEPTION");
                        }
                        JSONLevelInfoReader.loadLevelInfo(true);
                        // Set only after every load step, so the transition below waits for all of
                        // them.
                        loadFinished = true;
                    }
                });

                loaderThread.start();
            }

            // Checked on every call until the loader finishes; transitionStarted then prevents a
            // second view change.
            if(!transitionStarted && loadFinished) {
                transitionStarted = true;
                // Only the first launch of a release build goes straight to the first level in
                // view 500.
                if (GameManager.launchCount == 1 && Game.isReleaseBuild) {
                    LevelInfo.setCurrentLevel((Level) LevelInfo.levelList.get(0));
                    Game.changeView(500);
                } else {
                    if(GameManager.launchCount > 1)
                        Game.handleRepeatLaunch();
                    Game.changeView(505);
                }
            }
        }
    }

    @Override
    public void onEventFired(int i, String s) {

    }

    @Override
    public void onCommandArgs(int i, int i1, String[] strings) {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
        // Animation event 10 calls MusicManager.resetMusic(1) and then starts the fade in.
        if(i == 10){
            MusicManager.resetMusic(1);
            MusicManager.startFadeIn();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    public boolean remoteConfigReady;

    @Override
    public void onRemoteConfigChanged(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        // Forwards the state to Game's listener before setting the flag that onFinish waits on.
        Game.remoteConfigListener.onRemoteConfigChanged(remoteConfigState);
        remoteConfigReady = true;
    }

    @Override
    public void deallocate() {
        // Music is stopped unless PlayerProfile.keepMusicPlaying is set.
        if(!PlayerProfile.keepMusicPlaying)
            MusicManager.fadeOutAndStop();
        clearSubViews();

        // GameView.resetStatics and disposeAll(true) run after the image is freed.
        GameView.resetStatics();
        ListsToDisposeLists.disposeAll(true);
    }

    @Override
    public void clearSubViews() {
        // disposed blocks re-entry during disposal and is cleared afterwards, so a later call
        // frees again.
        if(disposed)
            return;

        disposed = true;
        if(splashImage != null)
            splashImage.dispose();
        splashImage = null;

        disposed = false;
    }
}
