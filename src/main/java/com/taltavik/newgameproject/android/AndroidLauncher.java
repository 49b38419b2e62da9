/*
 * Sets up the game's Android activity and passes lifecycle callbacks on to the extension services.
 * onCreate prepares the services early, builds the game and a default client, starts libGDX, and
 * then moves the libGDX view under rootLayout. The game's start sequence later calls initServices,
 * which uses rootLayout and so only works after onCreate. Each lifecycle callback calls super
 * first and then the matching ExtensionManager method.
 */
package com.taltavik.newgameproject.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.RI_AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The Android entry point: brings up the services layer, creates the platform utilities and the
 * game, and hands the game to libGDX. The game's view sits in rootLayout, over which the services
 * layer and the loading spinner place their own views.
 */
public class AndroidLauncher extends RI_AndroidApplication {
    public static ProgressBar progressSpinner;
    public RelativeLayout rootLayout;
    public GameGDX game;
    public DictionaryKeyValue idsDict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initEarly runs right after super.onCreate, before the game or libGDX is set up.
        ExtensionManager.initEarly(this);

        game = new GameGDX(new PlatformUtilitiesAndroid(this));
        // The services read the game's client while they come up (initServices), before the game's start makes its own.
        ExtensionGDX.client = new ExtensionGameClientInterface();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        initialize(game, config);

        // initialize has put the game view in its own parent; it is removed from there so it can
        // be added to rootLayout, since an Android view can have only one parent.
        View gameView = graphics.getView();
        ((ViewGroup) gameView.getParent()).removeView(gameView);
        rootLayout = new RelativeLayout(this);
        rootLayout.addView(gameView);
        setContentView(rootLayout);
        // The spinner is created after the game view is added, so it is placed on top of it in
        // rootLayout.
        ProgressSpiner.createSpinner(rootLayout, this);
    }

    /** The player leaves the game: the services hear of it (analytics send what is waiting). */
    @Override
    protected void onPause() {
        super.onPause();
        ExtensionManager.onPause2(this);
    }

    /** The game comes to the foreground, or goes to the background (the services know which). */
    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ExtensionManager.onStop2();
    }

    /**
     * Called once from the game's start sequence (GameGDX.runInitStep, through the platform
     * utilities): starts the services and lets the game go on with its start.
     */
    public void initServices() {
        // A new dictionary is built on each call and handed to ExtensionManager.init along with
        // rootLayout, which onCreate must already have set.
        idsDict = new DictionaryKeyValue();
        idsDict.put("buildType", "release");
        // The app name comes from the application's label at run time.
        idsDict.put("appNameKey", getApplicationInfo().loadLabel(getPackageManager()).toString());
        idsDict.put("gameMusicKey", "music");
        idsDict.put("isChildDirected", "false");
        // SDK keys of the ad, attribution and analytics services (their local stand-ins take any key).
        idsDict.put("flurry_key", "local");
        idsDict.put("appsflyer_key", "local");
        idsDict.put("unity_key", "local");
        idsDict.put("admob_start", "local-start");
        idsDict.put("admob_middle", "local-middle");
        idsDict.put("admobVideo_unitID", "local-video");
        ExtensionManager.init(this, idsDict, rootLayout);
        ExtensionManager.initModules();
        // initStep changes only after the modules are initialized, so the start sequence moves on
        // only once the services are up.
        GameGDX.initStep = 3;
    }

    /** The files the game saved in its local storage. */
    public Array listSavedFiles() {
        Array<FileHandle> files = new Array<>();
        // Only the top level of local storage is listed; directories are skipped, not searched.
        for (FileHandle file : Gdx.files.local("").list()) {
            if (!file.isDirectory()) files.add(file);
        }
        return files;
    }
}
