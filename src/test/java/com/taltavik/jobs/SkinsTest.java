/*
 * Runs the game through Player to check that a skin bought on the abilities tab is paid for,
 * equipped, kept across a restart and worn by the plane in gameplay. The coins and the
 * purchaseTutShown flag are stored before reopen, so the game starts with them; reopen returns the
 * tabbed view whose tab controller holds the abilities view first. After the restart the test
 * plays level 1 and reads the file path of the player skeleton's texture.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewAbilities;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The skins on the abilities tab: with 1000 coins the player steps to the "Red" skin, buys it,
 * equips it, finds it equipped after a restart, and flies it in the next level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SkinsTest {

    @Test
    public void skinIsBoughtEquippedAndKept() throws InterruptedException {
        Player player = new Player();
        player.install();
        // Stored before reopen so the game reads it at start, like the 1000 coins below.
        Storage.putString("purchaseTutShown", "true");
        PlayerWallet.addCurrency(1000, 1);
        TabbedViewBase tabs = player.reopen();

        player.tap(122, 1221); // abilities tab
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        assertEquals("default", abilities.selectedSkin.getSkinId());
        player.tap(610, 390); // the arrow to the next skin
        assertEquals("red", abilities.selectedSkin.getSkinId());
        player.tap(360, 490); // buy
        // One button buys and then equips; the 30 frames after each tap let its result settle
        // before it is checked.
        player.frames(30);
        assertTrue(abilities.selectedSkin.isUnlocked());
        // The red skin costs the full 1000 coins, so the balance is 0 after buying.
        assertEquals(0, PlayerWallet.getBalance(1));
        player.tap(360, 490); // equip
        player.frames(30);
        assertEquals("red", PlayerProfile.getEquippedSkinId());

        // tabs is replaced with the view the new start returns, and the abilities view is read
        // from it again.
        tabs = player.reopen();
        assertEquals("red", PlayerProfile.getEquippedSkinId());
        player.tap(122, 1221);
        abilities = (ViewAbilities) tabs.tabController.views.get(0);
        assertEquals("red", abilities.selectedSkin.getSkinId());
        assertTrue(abilities.selectedSkin.isSelected());
        player.tap(360, 1221); // home
        player.tap(370, 1152); // level 1
        // Gameplay counts as ready once the player manager exists and no screen is shown over the
        // level.
        player.until(() -> ViewGameplay.playerManager != null && ViewGameplay.currentScreen == null);
        // The plane of the level wears the red skin.
        TextureData plane = BitmapCacher.playerSkeleton.atlas.getTextures().first().getTextureData();
        // The first texture of the plane skeleton's atlas was loaded from a file, so its path
        // shows which skin's image the level used.
        assertEquals("Images/GameObjects/Player/Skin/red/skeleton.png", ((FileTextureData) plane).getFileHandle().path());
        player.host.close();
    }
}
