/*
 * Static hub between the platform game loop and the extension services. init() builds the queue of
 * pending runnables and a single-thread executor, resets platform services and sounds, and queues
 * the bitmap setup that marks the extension started. Each frame onUpdate runs the queued
 * runnables, advances sound, updates the current view and ticks analytics. renderBatch draws the
 * view, promos, button scanner, a debug overlay and the cloud loading screen. Key and pointer
 * input goes to the current view. Everything shares static state, so init() must run before
 * postRunnable, and client must be set before the methods that forward to it.
 */
package com.taltavik.ext_gamemanager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GameFont;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.cloudsync2.ViewCloudSyncConflict;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * @brief This class is used to handle the extension on the client
 */
public class ExtensionGDX
{
    /**
     * Runs executeAsync tasks one at a time in submission order; replaced on each init().
     */
    public static ExecutorService executor;
    /**
     * Recorded on the first renderBatch call, so it is the thread that renders.
     */
    public static Thread mainThread;
    public static ExtensionGDX instance;
    /**
     * Set by onTouchDown and read again by onTouchUp, so a handled press also counts as a handled
     * release.
     */
    public static boolean touchHandled;
    public static GameView currentView;
    public static GameView pendingView;
    /**
     * Filled by postRunnable and drained at the start of the next onUpdate.
     */
    public static ArrayList pendingRunnables;
    public static long frameTime;
    public static boolean initialized;
	public static boolean started = false;
    public static GameClientInterface client;
    public static GameFont font;
	/**
	 * While this timer is active, update() does not release the screen hold again. It is
	 * reactivated after each release.
	 */
	public static Timer timer = new Timer(0.2f);
	public boolean enabled = true;
	public static void disposeView()
	{
		if(currentView != null)
		{
			currentView.deallocate();
		}
		currentView = null;
	}

	/**
	 * size() is read again on every pass, so runnables added while the loop runs also run in this
	 * frame. clear() then drops them all.
	 */
	public static void runPendingRunnables()
	{
		if(pendingRunnables != null && pendingRunnables.size() > 0)
		{
			for(int i = 0; i < pendingRunnables.size(); ++i)
			{
				((Runnable)pendingRunnables.get(i)).run();
			}
			pendingRunnables.clear();
		}
	}

    /**
     * @brief forwards a tracking event to the client
     * @param name
     * @param params
     */
    public static void reportEvent(String name, String params)
    {
        client.setTrackingData(name, params);
    }

    /**
     * @brief sets the client's offset
     * @param x is the x-offset
     * @param y is the y-offset
     */
    public static void setClientOffset(float x, float y)
    {
        client.setOffset(x, y);
    }

    /**
     * @brief will update ExtensionGDX
     */
    public static void update()
	{
	    // Once the timer reports it is done, it is switched off, which allows the next screen hold
	    // release below.
	    if(timer.update())
        {
            timer.deactivate();
        }
		if(currentView != null){
			currentView.update();
            if(ExtensionManager.isKeepScreenOn()&&!timer.isActive())
            {
                timer.activate();
                ExtensionManager.releaseScreenHold();
            }
        }
        if(ButtonScanner.enabled)ButtonScanner.tick();
	}

    public static void shutdown(){
        disposeDesktopStub();
    }

    /**
     * Returns the value it was given, so a caller can set and test in one expression.
     */
    public static boolean setStarted(boolean started)
	{
		ExtensionGDX.started = started;
        return started;
	}

    /**
     * The current view is disposed first. Only id 13 creates a new view, so showView(5, data)
     * leaves no view at all.
     */
    public static void showView(int view, DictionaryKeyValue data)
	{
		disposeView();
		if(view == 13)
		{
            currentView = new ViewCloudSyncConflict(data);
		}
    }

    public static Map getClientMap()
    {
        return client.getProperties();
    }

    /**
     * Returns the client's getWidth(), which the client interface describes as the design screen
     * height.
     */
    public static int getClientState()
    {
        return client.getWidth();
    }

    /**
     * Returns the client's getFontSize(), the design screen width; renderBatch uses it as the
     * right edge for debug text.
     */
    public static int getClientVersion()
    {
        return client.getFontSize();
    }

    public static Thread getMainThread()
    {
        return mainThread;
    }

    public static int getClientFlag()
    {
        return client.getHeight();
    }

    public static void drawBatch(PolygonSpriteBatch batch)
    {
        if(batch == null)
        {
            return;
        }
        // 770 and 771 are the GL constants for source alpha and one minus source alpha, which give
        // standard alpha blending.
        batch.setBlendFunction(770, 771);
        renderBatch(batch);
    }

	/**
	 * Queued runnables run first, so work posted from other threads or by init() is done before
	 * the view updates in the same frame.
	 */
	public static void onUpdate(long delta)
	{
		frameTime = delta;
		runPendingRunnables();
		Sound.advancePlayCounter();
		update();
		RIAnalyticsAgent.update();

        RIAnalyticsAgentRoomDBClient.update();
	}

	public static boolean isCloudSyncViewShowing()
    {
        // 13 is the id that showView turns into the cloud sync conflict view.
        return currentView != null && currentView.viewId == 13;
    }

    public static void init()
	{
		instance = new ExtensionGDX();
		// A new list drops any runnables still queued from an earlier init().
		pendingRunnables = new ArrayList();

		if(executor != null)
		{
			// shutdownNow interrupts a running task and discards queued ones, so tasks from an
			// earlier init() stop before the new executor takes over.
			executor.shutdownNow();
			executor = null;
		}
		executor = Executors.newSingleThreadExecutor();
		PlatformService.reset();
		SoundManager.initMaps();
		Sound.initSoundTimes();
		if(PlatformService.isDesktop())
		{
			DesktopStub.init();
		}
		ButtonScanner.initScreenRect();
		// Bitmap setup waits for the first onUpdate. started becomes true even when
		// Bitmap.initialize throws.
		postRunnable(new Runnable()
		{
			public boolean ready;

			{
				ready = true;
			}

			@Override
			public void run()
			{
				try
				{
					Bitmap.initialize();
				} catch(Exception e)
				{
					e.printStackTrace();
				}
				setStarted(true);
			}

		});
	}

    public static void disposeDesktopStub() {
        if(PlatformService.isDesktop())
        {
            try {
                DesktopStub.dispose();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears only the started flag and the views; the executor and the queued runnables are kept.
     */
    public static void reset()
    {
        started = false;
        currentView = null;
        pendingView = null;
    }

	public static boolean isStarted()
	{
		return started;
	}

	public static boolean isDebug()
    {
        return ExtensionManager.isTestDevice;
    }

    public static boolean onKeyPressed(int keyCode)
    {
        return onViewKeyDown(keyCode);
    }

    public static boolean onKeyReleased(int keyCode)
    {
        return onViewKeyUp(keyCode);
    }

    public static boolean onPointerPressed(int pointerId, int x, int y)
    {
        return onTouchDown(pointerId, x, y);
    }

    public static boolean onPointerReleased(int pointerId, int x, int y)
    {
        return onTouchUp(pointerId, x, y);
    }

    /**
     * Preferences of desktop runs, kept in the game's storage.
     */
    public static String getPref(String key, String defaultValue)
    {
        return Storage.getString(key, defaultValue);
    }

    public static void savePref(String key, String value)
    {
        Storage.putString(key, value);
    }

    public static void removePref(String key)
    {
        Storage.remove(key);
    }

    public static boolean isPaused()
    {
        return GameGDX.instance != null && GameGDX.instance.paused;
    }

    public static boolean onViewKeyDown(int i)
	{
		if(currentView != null)
		{
		    return currentView.keyPressed(i);
		}
        return false;
    }

    public static boolean onViewKeyUp(int i)
	{
        if(currentView != null)
		{
            return currentView.keyReleased(i);
		}
        return false;
    }

    public static void renderBatch(PolygonSpriteBatch batch)
	{
		if(mainThread == null)
		{
			mainThread = Thread.currentThread();
		}
		if(currentView != null)
		{
            currentView.paint(batch);
		}

		if(PromoAnimationManager.instance != null)
			PromoAnimationManager.instance.refreshPromo(); //promo

		if(ButtonScanner.enabled)ButtonScanner.render(batch);
		// The overlay is drawn only while the client is not loaded. Lines sit at y = 0, then 0.6,
		// 1.2 and 1.8 font heights, because each step is the font height times 1.2 times the 0.5
		// scale.
		if(client != null && !client.isLoaded())
        {
            try
            {
                // A failure to draw the summary line is ignored so that the rest of the frame
                // still draws.
                Bitmap.drawTextRightAligned(batch, ExtensionManager.buildServerFeedbackSummary(), getClientVersion(), 0, 0.5f);
            } catch(Exception e)
            {
            }
            if(Bitmap.font != null)
            {
                try
                {
                    Bitmap.drawTextRightAligned(batch, "Consent=" + ExtensionManager.userConsent, getClientVersion(), Bitmap.font.getHeight() * 1.2f * 0.5f, .5f);
                    Bitmap.drawTextRightAlignedColored(batch, "RemoteConfig=" + RemoteConfigManager.getState(), getClientVersion(), Bitmap.font.getHeight() * 1.2f * 0.5f * 2, .5f, 255, 0, 0, 255);
                    Bitmap.drawTextRightAlignedColored(batch, "CloudPrimaryKey=" + CloudSyncManager.userPk, getClientVersion(), Bitmap.font.getHeight() * 1.2f * 0.5f * 3, .5f, 255, 0, 0, 255);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
           }
            DebugScreenDisplay.getInstance().paint(batch);
        }
        if(RealUserLoadingGUI.isShowing())        //cloud
           RealUserLoadingGUI.paint(batch);   //cloud
    }

    public static void onResume()
	{
    }
	public static boolean onTouchDown(int i, float f, float f1) {
		touchHandled = false;
		// When the cloud loading screen takes the press, the view never sees it and touchHandled
		// stays false.
		if(RealUserLoadingGUI.isShowing()&&RealUserLoadingGUI.pointerPressed(f, f1)){

		}
		else{
			if(!touchHandled && currentView != null)
			{
				touchHandled = currentView.pointerPressed(i, f, f1);
			}
		}

        return touchHandled;
    }

    public static boolean onTouchUp(int i, float f, float f1) {
        boolean handled = false;
        if(currentView != null)
		{
            // The view gets the release before the promo check, so it still sees a release that
            // then closes the promo.
            handled = currentView.pointerReleased(i, f, f1);
		}

        // Needs client to be set. A release inside the promo button while the promo web view shows
        // closes it and always counts as handled.
        if(!client.isAdsDisabled()){      //promo
            if(PromoAnimationManager.instance != null && PromoAdView.instance != null && PromoAdView.instance.state == PromoAdView.State.SHOWING) {
                if (PromoAnimationManager.instance.promoButton != null && PromoAnimationManager.instance.promoButton.contains(f, f1)) {
                    PromoAnimationManager.closeActiveWebView();
                    return true;
                }
            }
        }

		return handled || touchHandled;
    }

    public static void postRunnable(Runnable runnable)
	{
		// pendingRunnables exists only after init().
		pendingRunnables.add(runnable);
	}

	public static void executeAsync(Runnable runnable)
	{
		try
		{
			// A rejected or failed submit is printed, and the task is dropped.
			executor.execute(runnable);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String getClientString(String key, String def)
	{
		return client.getStringValue(key, def);

	}

	public static void trackEvent(String event)
	{
		ExtensionGDX.client.logEvent(event);
	}
}
