/*
 * Shows a splash image and counts frames in onFinish. After timeoutFrames, or after
 * skipAfterFrames when Game.splashSkippable is set, it loads game and level data on the calling
 * thread, then switches view. A first release-build launch opens the first level in view 500;
 * otherwise repeat launches run Game.handleRepeatLaunch and view 505 opens. loadDone and
 * transitionStarted limit each step to a single run, and deallocate stops music unless it is kept
 * and frees the image.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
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

public class ViewSplash extends GameView implements RemoteConfigListener, AnimationEventListener {


    public int fadeAlpha = 255;
    public boolean disposed = false;

    public static void resetStatics(){
    }

    public Bitmap splashImage;

    public ViewSplash() {
        super();
        viewId = 516;
        // Loot crate builders and the splash image load during construction, before the first
        // frame.
        CommonLootCrateBuilder.load();
        RareLootCrateBuilder.load();
        loadDone = false;
        splashImage = new Bitmap("Images/GUI/SplashScreen/splashScreen.png");
        transitionStarted = false;
        GameManager.camera.setZoom(1.0f);
        // Registers this view for remote config updates.
        RemoteConfigManager.setListener(this);

        // Desktop raises the static timeout to 2000 frames; because it is static, it stays raised
        // for later instances.
        if(Gdx.app.getType() == Application.ApplicationType.Desktop)
            timeoutFrames = 2000;
    }

    public boolean transitionStarted;

    @Override
    public void onBack() {
    }

    public boolean loadDone;
    public long frameCount;

    @Override
    public void onPointerDown(int i, int i1) {

    }

    @Override
    public void onPointerUp(int i, int i1) {

    }

    @Override
    public void onTap(int i, int i1) {
    }

    /**
     * Frame count after which the splash ends regardless of Game.splashSkippable.
     */
    public static int timeoutFrames = 900;

    /**
     * Frame count after which a skippable splash ends.
     */
    public static int skipAfterFrames = 120;

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {
        // The rectangle is drawn before the image, so the image lies on top.
        Bitmap.drawRectInt(polygonSpriteBatch, -50, -50,200,600, 225, 225, 225, 225);
        // Centres the image; designWidth serves as the horizontal extent and screenHeight as the
        // vertical one here.
        Bitmap.drawBitmapInt(polygonSpriteBatch, splashImage, GameManager.designWidth/2 - splashImage.getWidth()/2, GameManager.screenHeight/2 - splashImage.getHeight()/2, 255, 255, 255,fadeAlpha);

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {
    }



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
    public void onPause() {

    }

    @Override
    public void onFinish() {
        // Counts calls; both thresholds are compared with this count. Example: with the defaults,
        // a skippable splash ends on call 121 and any other on call 901.
        frameCount++;

        if(frameCount > timeoutFrames || (frameCount > skipAfterFrames && Game.splashSkippable)){
            if(!loadDone) {
                Game.loadData();
                AssetsBundleManager.preloadOfflineBundles();
                try {
                    // A missing or non-numeric totalLevels is caught and logged, and loadLevelInfo
                    // still runs.
                    LevelInfo.buildLevelList(Integer.parseInt(Game.getConfigValue("totalLevels")), true);
                } catch (Exception e) {
                    System.out.println("JSON LOAD EXCEPTION");
                }
                JSONLevelInfoReader.loadLevelInfo(true);
                loadDone = true;
            }
            if(!transitionStarted) {
                transitionStarted = true;
                // Only the first launch of a release build goes straight to the first level; a
                // launchCount above 1 also runs handleRepeatLaunch before view 505.
                if (GameManager.launchCount == 1 && Game.isReleaseBuild) {
                    LevelInfo.selectLevelById(((Level) LevelInfo.levelList.get(0)).getId());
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
    public void onCommand(String s) {

    }

    @Override
    public void onMessage(String s) {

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
        // Forwards the state to Game's listener first, then sets the readiness flag.
        Game.remoteConfigListener.onRemoteConfigChanged(remoteConfigState);
        remoteConfigReady = true;
    }

    @Override
    public void deallocate() {
        // Music keeps playing across the change only when PlayerProfile.keepMusicPlaying is set.
        if(!PlayerProfile.keepMusicPlaying)
            MusicManager.fadeOutAndStop();
        clearSubViews();

        resetStatics();
        // disposeAll(true) runs after the image is freed and the statics are reset.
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
