/*
 * Test helper wrapping one Host, where each game step is a host.frame() call, so every wait is a
 * loop of frames checking a condition. install launches the game and accepts consent. playLevel
 * waits through level loading. reopen relaunches and waits for a fresh tabbed home. tap sends down
 * and up with frames in between, so the game handles them as separate events. Each test makes its
 * own Player and closes its host at the end.
 */
package com.taltavik.jobs;

import android.view.MotionEvent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.host.Host;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewGameplay;

import java.util.function.BooleanSupplier;

/**
 * A player at the device that the start's Host stands in for: frames go by, taps land (down, and
 * up two frames later, as the start does), the game is closed and opened again.
 */
class Player {
    /**
     * Every launch, relaunch, frame, touch and close of this player goes through this one Host.
     */
    final Host host = new Host();

    /** A fresh install: the game starts and the player accepts the consent dialog. */
    void install() {
        host.launch();
        frames(20);
        tap(564, 277);
        frames(40);
    }

    /** The push message of the servers' stand-in on a first launch: its dialog opens and the player taps OK. */
    void closeMessage() {
        // Waits until a DialogBoxView is the first subview of the current view before tapping its
        // OK position.
        until(() -> GameManager.currentView != null && GameManager.currentView.subViews.size() > 0 && GameManager.currentView.subViews.get(0) instanceof DialogBoxView);
        tap(360, 698);
    }

    /** The player closes the game and opens it again, and waits for the tabbed home to load. */
    TabbedViewBase reopen() throws InterruptedException {
        // The old view is kept so the relaunched home can be told apart from the one already on
        // screen.
        Object before = GameManager.currentView;
        host.relaunch();
        // It also waits for the tab controller and for no active screen, so callers can read the
        // tabs at once.
        until(() -> GameManager.currentView instanceof TabbedViewBase && GameManager.currentView != before
                && ((TabbedViewBase) GameManager.currentView).tabController != null && TabbedViewBase.activeScreen == null);
        // until stops quietly on timeout, so the outcome is checked again here.
        if (!(GameManager.currentView instanceof TabbedViewBase) || GameManager.currentView == before) throw new AssertionError("no tabbed view: " + GameManager.currentView);
        frames(40);
        return (TabbedViewBase) GameManager.currentView;
    }

    /** After install: waits while level 1 loads (its loading screen comes and goes) until it plays. */
    void playLevel() {
        // Loading is awaited in two steps: first the gameplay view with its loading screen, then
        // that screen gone with a player manager set.
        until(() -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.currentScreen instanceof ScreenLoading);
        until(() -> ViewGameplay.playerManager != null && ViewGameplay.currentScreen == null);
    }

    /**
     * Frames go by until done holds, or both 1500 frames and a minute have passed: loading, server
     * answers and downloads run on their own threads, which a slower machine gives fewer frames to
     * finish in.
     */
    void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        // Stepping stops as soon as done holds; otherwise it stops only once both 1500 frames and
        // the minute have run out. A machine that does 1500 frames in ten seconds keeps stepping
        // to the minute, and one that takes two minutes keeps stepping to 1500.
        for (int i = 0; !done.getAsBoolean() && (i < 1500 || System.currentTimeMillis() < end); i++) host.frame();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) host.frame();
    }

    void tap(int x, int y) {
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        // Two frames between down and up, and 40 after the up, let the game handle each event and
        // react before the next call.
        frames(2);
        host.touch(MotionEvent.ACTION_UP, x, y);
        frames(40);
    }
}
