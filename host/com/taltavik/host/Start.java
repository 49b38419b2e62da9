/*
 * Reads the run's options from system properties, then steps frame by frame. On each frame a
 * listed relaunch comes first, then that frame's presses and releases go to Host.touch. Host.frame
 * then draws, and status builds a one-line report from the game's static state. A line is printed
 * only when the report changes, or on every 120th frame, so long stretches with nothing new stay
 * short in the output.
 */
package com.taltavik.host;

import android.view.MotionEvent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard.LeaderBoardPanel;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.servers.GameServers;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches AndroidLauncher under Robolectric on a 720x1280 portrait device and plays
 * the device's part (Host): frames, taps (-Dtaps=frame:x:y,... in surface pixels) and, on
 * request, the player closing the game and opening it again (-Drelaunch=frame,...). It prints
 * what is on screen (view, screen, a dialog) and what the player sees. The game's servers are the
 * stand-in in stubs/ (GameServers), started first. Run through the README's start command
 * (-Dframes=N); it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        // 600 frames unless -Dframes is set; Integer.getInteger also falls back to 600 when the
        // value is not a number.
        int frames = Integer.getInteger("frames", 600);
        // An absent property parses to an empty list here and on the next line.
        List<int[]> taps = parseTaps(System.getProperty("taps", ""));
        List<Integer> relaunches = parseFrames(System.getProperty("relaunch", ""));
        // The servers start before the launch, so they are up when the game makes its first
        // requests.
        GameServers.start();
        Host host = new Host();
        host.launch();
        // The last printed report; empty so that the first frame always prints.
        String last = "";
        for (int frame = 1; frame <= frames; frame++) {
            // The relaunch comes before the frame's taps, so a tap on the same frame reaches the
            // reopened game.
            if (relaunches.contains(frame)) {
                System.out.println("[frame " + frame + "] the player closes the game and opens it again");
                host.relaunch();
                // Forces the first report after a relaunch to print even if it matches the one
                // before.
                last = "";
            }
            // Every tap is checked on every frame, so two taps listed for the same frame are both
            // sent.
            for (int[] tap : taps) {
                if (tap[0] == frame) {
                    host.touch(MotionEvent.ACTION_DOWN, tap[1], tap[2]);
                    System.out.println("[frame " + frame + "] tap " + tap[1] + "," + tap[2]);
                }
                // The release comes two frames after the press, at the same point: 30:360:640
                // presses before frame 30 draws and releases before frame 32 draws. A tap listed
                // in the last frame or the one before it is never released.
                if (tap[0] + 2 == frame) host.touch(MotionEvent.ACTION_UP, tap[1], tap[2]);
            }
            host.frame();
            String now = status(host);
            // Printed when the report changes, and also on frames 120, 240 and so on even when
            // nothing changed.
            if (!now.equals(last) || frame % 120 == 0) {
                System.out.println("[frame " + frame + "] " + now);
                last = now;
            }
        }
    }

    /**
     * Entries are frame:x:y. An entry without exactly three parts is skipped, such as the single
     * empty entry of an empty string. A part that is not a number throws NumberFormatException and
     * stops the run.
     */
    static List<int[]> parseTaps(String s) {
        List<int[]> out = new ArrayList<>();
        for (String t : s.split(",")) {
            String[] p = t.trim().split(":");
            if (p.length == 3) out.add(new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])});
        }
        return out;
    }

    /**
     * Blank entries are skipped, so an empty property gives no relaunches; a repeated frame still
     * relaunches once, because run only asks contains.
     */
    static List<Integer> parseFrames(String s) {
        List<Integer> out = new ArrayList<>();
        for (String t : s.split(",")) {
            if (!t.trim().isEmpty()) out.add(Integer.parseInt(t.trim()));
        }
        return out;
    }

    /**
     * The view and screen on show, what lies over them (the game's own dialogs, the tab of the
     * tabbed view, an Android dialog with its buttons' places) and the state a player sees.
     */
    static String status(Host host) {
        StringBuilder sb = new StringBuilder();
        GameView view = GameManager.currentView;
        // The view is named by class and viewId, or - when none is current.
        sb.append("view=").append(view == null ? "-" : view.getClass().getSimpleName() + "(" + view.viewId + ")");
        // Gameplay's screen is read from the static ViewGameplay.currentScreen instead of from
        // getActiveScreen.
        Screen screen = view instanceof ViewGameplay ? ViewGameplay.currentScreen : view == null ? null : view.getActiveScreen();
        sb.append(" screen=").append(screen == null ? "-" : screen.getClass().getSimpleName());
        if (view != null) {
            // Every sub-view is listed by class after over=; only DialogBoxView entries add their
            // first title line and their buttons.
            for (int i = 0; i < view.subViews.size(); i++) {
                Object sub = view.subViews.get(i);
                sb.append(i == 0 ? " over=" : ",").append(sub.getClass().getSimpleName());
                if (!(sub instanceof DialogBoxView)) continue;
                DialogBoxView box = (DialogBoxView) sub;
                if (box.titleBox != null && box.titleBox.textLines.length > 0) {
                    sb.append(" \"").append(box.titleBox.textLines[0].text.trim()).append('"');
                }
                for (DialogBoxButton button : box.buttons == null ? new DialogBoxButton[0] : box.buttons) {
                    // Button centres are truncated to int, so 359.8 prints as 359.
                    sb.append(" [").append(button.label).append(" at ").append((int) button.guiObject.getCenterX()).append(',').append((int) button.guiObject.getCenterY()).append(']');
                }
            }
        }
        // A tabbed view reports the tab at the static index TabbedViewBase.currentTab in its
        // tabController's views.
        if (view instanceof TabbedViewBase && ((TabbedViewBase) view).tabController != null) {
            GameView tab = (GameView) ((TabbedViewBase) view).tabController.views.get(TabbedViewBase.currentTab);
            sb.append(" tab=").append(tab.getClass().getSimpleName());
            // ViewLevelSelectDynamic keeps its overlay in a static, read here in place of
            // getActiveScreen; with neither, no tabScreen part is printed.
            Screen tabScreen = tab instanceof ViewLevelSelectDynamic ? ViewLevelSelectDynamic.overlayScreen : tab.getActiveScreen();
            if (tabScreen != null) sb.append(" tabScreen=").append(tabScreen.getClass().getSimpleName());
            if (tab instanceof ViewLeaderBoard) {
                for (int i = 0; i < ((ViewLeaderBoard) tab).panels.size(); i++) {
                    LeaderBoardPanel panel = (LeaderBoardPanel) ((ViewLeaderBoard) tab).panels.get(i);
                    // Only panels with a score above 0 are shown; the mission number is index plus
                    // one, so index 0 prints as mission 1.
                    if (panel.score > 0) sb.append(" [mission ").append(panel.index + 1).append(": ").append(panel.playerName).append(' ').append(panel.score).append(", rank ").append(panel.rank).append(']');
                }
            }
        }
        // The servers' pack offers drawn over the view (none under a dialog): the popup's place, or its sticker's.
        for (int i = 0; view != null && view.subViews.size() == 0 && i < DynamicConfigClient.activeClients.size(); i++) {
            DynamicIAPClient client = DynamicConfigClient.activeClients.get(i);
            DynamicIAPProduct product = client.product;
            // Offers in any other state, and minimized ones without a guiObject, add nothing.
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                sb.append(" offer=").append(product.id).append(" [showing at ").append((int) product.posX).append(',').append((int) product.posY).append(']');
            } else if (product.state == DynamicIAPProduct.State.MINIMIZED && client.guiObject != null) {
                sb.append(" offer=").append(product.id).append(" [minimized at ").append((int) client.guiObject.getCenterX()).append(',').append((int) client.guiObject.getCenterY()).append(']');
            }
        }
        // The Android dialog part follows the game's own overlays; a null from describeDialog
        // leaves out dialog= entirely.
        String dialog = host.describeDialog();
        if (dialog != null) sb.append(" dialog=").append(dialog);
        if (view instanceof ViewGameplay) {
            // Levels print from 1 (index plus one), or as - when no level is set.
            sb.append(" level=").append(LevelInfo.getCurrentLevel() == null ? "-" : LevelInfo.getCurrentLevel().index + 1);
            Player player = ViewGameplay.playerManager == null ? null : ViewGameplay.playerManager.getPlayer();
            // The HUD's score: kills, coins and health.
            sb.append(" score=").append(player == null ? "-" : ScoreManager.calculateFinalScore()).append(" coins=").append(ScoreManager.coinsEarned);
            // HP values are truncated to int, so 87.6 of 100 prints as 87/100.
            sb.append(" health=").append(player == null ? "-" : (int) player.currentHP + "/" + (int) player.maxHP);
        }
        // The wallet is printed on every view, in gameplay or not.
        sb.append(" wallet=").append(PlayerWallet.getBalance(1));
        return sb.toString();
    }
}
