package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the game gets back from the store: the billing stand-in is never paid unless a test says so. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void connect() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activityContext = activity;
        // The services alone, with no game to show their dialogs (a game run earlier in this JVM
        // leaves its client behind).
        ExtensionGDX.client = null;
        IAP.init();
        IapImpl.getRetryThread().join(10000);
    }

    @After
    public void disconnect() {
        ShadowLooper.idleMainLooper();
        // The stand-in store is static: what a test bought is used up again.
        IapImpl impl = IapImpl.getInstance();
        impl.queryExistingPurchases();
        for (Object sku : ((com.taltavik.riextensions.utilities.collections.DictionaryKeyValue) impl.purchaseCache).keys()) {
            impl.consumePurchase(impl.getPurchaseFor((String) sku));
        }
        impl.endConnection();
        IapImpl.clearInstance();
        IapImpl.setRetryThread(null);
        IapUtil.setPurchasePending(false);
        IAP.pendingInfos.clear();
        AndroidDialogbox.isShowing = false;
        ExtensionManager.activityContext = null;
        Utility.extensionPrefs = null;
    }

    @Test
    public void unpaidPurchaseGrantsNothing() {
        IAPPurchaseResponse response = IAP.purchase("coins_500", true, true);
        assertEquals(102, response.responseCode);
        assertNull(response.purchase);
        assertNull(IapImpl.getInstance().getPurchaseFor("coins_500"));
        IAPProduct[] products = IAP.getProducts(new String[]{"coins_500"});
        assertNull("the store holds no purchase of it", products[0].purchase);

        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the player is told", dialog);
        assertEquals("Purchase cancelled.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void storePricesWithADecimalCommaKeepTheirCents() {
        // The price a payment is logged with, and the one the shop shows, read from the store's text.
        assertEquals(0.99, Utility.parsePrice("0,99 €"), 0.0001);
        assertEquals(1299.0, Utility.parsePrice("$1,299.00"), 0.0001);
        assertEquals("1299.99", InformationCenter.extractPriceText("1.299,99 €"));
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndGrantedOnce() {
        BillingClient.addTestPurchase("remove_ads");
        IapImpl impl = IapImpl.getInstance();
        impl.queryExistingPurchases();
        impl.queryExistingPurchases();

        IAPPurchase owned = impl.getPurchaseFor("remove_ads");
        assertNotNull(owned);
        assertEquals(1, owned.purchaseState);
        assertTrue(((Purchase) owned.billingPurchase).isAcknowledged());
        assertEquals(1, impl.purchaseCache.size());

        IAPPurchaseResponse response = IAP.purchase("remove_ads", true, false);
        assertEquals(101, response.responseCode);
        assertNotNull(response.purchase);
        assertEquals("remove_ads", response.purchase.productId);

        // Used up, the purchase is gone from the store: buying again is unpaid.
        IAP.consume(response.purchase);
        assertNull(impl.getPurchaseFor("remove_ads"));
        IAPPurchaseResponse again = IAP.purchase("remove_ads", true, false);
        assertEquals(102, again.responseCode);
        assertNull(again.purchase);
    }
}
