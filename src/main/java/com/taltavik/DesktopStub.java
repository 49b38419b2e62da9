/*
 * init builds the stub from GameGDX.instance and assigns instance only after all three fields are
 * set; it needs GameGDX.instance and its platform to be set. dispose clears it again.
 */
package com.taltavik;

import com.taltavik.platform.GameGDX;

/**
 * On desktop runs there is no Android package to ask, so the app's identity (name, package and
 * version the services layer reports) is taken from the game once, when the extensions start.
 */
public class DesktopStub {

    public static DesktopStub instance;

    public String appName;
    public String packageName;
    public String versionCode;

    public static void init() {
        DesktopStub stub = new DesktopStub();
        stub.appName = GameGDX.instance.getAppName();
        // versionCode holds the game's version name.
        stub.versionCode = GameGDX.instance.getVersionName();
        // The desktop launcher's own package names the desktop build.
        stub.packageName = GameGDX.instance.platform.getClass().getPackage().getName();
        instance = stub;
    }

    public static void dispose() {
        instance = null;
    }
}
