/*
 * Wraps a Facebook Audience Network native ad for the shared NativeAd interface. loadAd starts the
 * SDK load and blocks the calling thread until a listener callback clears the loading flag, then
 * reports success from loadFailed. On success, prepareAssets hands this object to
 * PromoAnimationManager on a new thread and inflates the ad's views into adContainer. placeAd and
 * detachView later add adContainer to, or remove it from, the app's root RelativeLayout. Clicks on
 * the ad route back to AdManager.onReturnFromNativeAd, and loading and loadFailed are plain fields
 * shared between the SDK callbacks and the waiting thread.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FacebookNativeAd extends NativeAd {

    public NativeAdLayout nativeAdLayout;
    /**
     * Set true at the start of loadAd and cleared by markLoadFailed or markLoadSucceeded; loadAd
     * spins until it is false.
     */
    public boolean loading;
    public boolean loadFailed;
    public RelativeLayout adContainer;
    public LinearLayout adView;
    public boolean shown;

    public com.facebook.ads.NativeAd nativeAd;

    /**
     * Screen width and height are read once when the object is built; setPosition2 reapplies this
     * size to adContainer while the ad layout inside it is moved.
     */
    public final RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    /**
     * Lets the anonymous Runnable in prepareAssets put this instance into the data map under
     * "AdClass".
     */
    public final FacebookNativeAd self = this;

    public static void log(String message)
    {
        Debug.log("<<FbNativeAd>> "+message);
    }

    public static void init()
    {
        log("Facebook Native ad init");
    }

    @Override
    public void cancelLoad() {
        // Cancelling only marks the load failed, which also ends the wait loop in loadAd if it is
        // running; the SDK ad object is left as it is.
        markLoadFailed();
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void markShown(String spotName) {
        // The spot name is ignored; only the shown flag changes, and nothing in this class resets
        // it.
        shown = true;
    }

    public void notifyLoaded(DictionaryKeyValue data)
    {
        log("FacebookNativeAd Loaded");
        PromoAnimationManager.onNativeAdReady(data);
    }

    /**
     * Both this and markLoadSucceeded end the wait in loadAd by clearing loading; they differ only
     * in loadFailed, which becomes loadAd's result.
     */
    public final void markLoadFailed()
    {
        loading=false;
        loadFailed=true;
    }

    public final void markLoadSucceeded()
    {
        loading=false;
        loadFailed=false;
    }
    public void notifyReturned()
    {
        log("FacebookNativeAd Returned");
        AdManager.onReturnFromNativeAd();
    }

    public void setPosition2(float x,float y)
    {
        // nativeAdLayout must already be non-null here; only adContainer is checked.
        nativeAdLayout.setX(x);
        nativeAdLayout.setY(y);
        if(adContainer!=null) adContainer.setLayoutParams(adLayoutParams);
    }

    @Override
    public boolean loadAd(String spotName,String placementId) throws JSONException {
        // loading is set before the SDK call so the wait loop below cannot fall through before a
        // callback runs; spotName goes into the inherited field and placementId goes to the SDK.
        loading = true;
        this.spotName= spotName;

        this.nativeAd = new com.facebook.ads.NativeAd((Context) ExtensionManager.activityContext,placementId);

        NativeAdListener listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                markLoadFailed();
                log("Facebook NativeAd failed to load error : "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log("Facebook NativeAd loaded");
                // prepareAssets runs before markLoadSucceeded, so the views are inflated before
                // loadAd can return true.
                prepareAssets();
                markLoadSucceeded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click on the registered views is treated as the user leaving for the ad, so
                // the return handler is notified.
                notifyReturned();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        this.nativeAd.loadAd(
                this.nativeAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
        while(loading) Utility.sleep(500);
        return !loadFailed;
    }

    @Override
    public void placeAd(float x, float y, float width, float height) {
        log("<< Native Ad >> Showing ad for facebook");

        // The constructor takes width then height.
        RelativeLayout.LayoutParams res = new RelativeLayout.LayoutParams((int) width, (int) height);
        // Before a successful load nativeAdLayout is null and the call does nothing.
        if(nativeAdLayout!=null)
        {
            nativeAdLayout.setLayoutParams(res);
            adContainer.removeAllViews();
            adContainer.addView(nativeAdLayout);

            // Acts as a toggle: a container that is not showing is attached to the root layout and
            // positioned, and one that is showing is removed from the root.
            if(!adContainer.isShown())
            {
                ((RelativeLayout) ExtensionManager.appObject).addView(adContainer);
                // x and y are passed to setPosition2 as the coordinates of nativeAdLayout.
                setPosition2(x,y);
                PromoAdView promoAdView = PromoAdView.instance;
            }
            else ((RelativeLayout) ExtensionManager.appObject).removeView(adContainer);
        }
    }

    @Override
    public void detachView() {
        Utility.runOnUiThread2(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Both references are checked when the Runnable runs, so a detach before
                        // any placement does nothing.
                        if(adContainer !=null && ExtensionManager.appObject!=null)
                        {
                            adContainer.removeAllViews();
                            ((RelativeLayout) ExtensionManager.appObject).removeView(adContainer);
                        }
                    }
                }
        );
    }

    @Override
    public void setPosition(float x, float y) {
        // x and y are used as the layout width and height, truncated to int: (300.7, 250.2) gives
        // a 300 by 250 layout.
        RelativeLayout.LayoutParams res = new RelativeLayout.LayoutParams((int)x, (int)y);
        if(nativeAdLayout!=null) nativeAdLayout.setLayoutParams(res);
    }

    public final void inflateAdView(com.facebook.ads.NativeAd nativeAd) {
        LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activityContext);
        adContainer = new RelativeLayout((Context) ExtensionManager.activityContext);
        // Inflated with no parent, so the container's own root layout params are not applied;
        // setPosition2 sets them after placeAd adds it to the root.
        adContainer = (RelativeLayout) inflater.inflate(R.layout.fb_native_ad_container, null);
        nativeAdLayout = adContainer.findViewById(R.id.fb_native_ad_layout);
        // Passing nativeAdLayout as root with attachToRoot false builds the unit's layout params
        // for that parent before it is added on the next line.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_unit, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        MediaView nativeAdIcon = adView.findViewById(R.id.fb_native_ad_icon);
        TextView adNativeTitle = adView.findViewById(R.id.fb_native_ad_title);
        Button adNativeLearnMoreButtonFacebook = adView.findViewById(R.id.fb_native_ad_call_to_action);

        adNativeLearnMoreButtonFacebook.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        adNativeLearnMoreButtonFacebook.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        adNativeTitle.setText(nativeAd.getAdvertiserName());

        MediaView adNativeImage = adView.findViewById(R.id.fb_native_ad_media);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.fb_ad_choices_container);
        // The options view is bound to this ad and layout; index 0 puts it first in the cleared
        // choices container.
        AdOptionsView adOptionsView = new AdOptionsView((Context) ExtensionManager.activityContext, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        List<View> vs= new ArrayList<>();
        vs.add(nativeAdIcon);
        vs.add(adNativeImage);
        vs.add(adNativeLearnMoreButtonFacebook);
        // vs is the clickable list: the icon, the media view and the button; the title is not in
        // it.
        nativeAd.registerViewForInteraction(

                nativeAdLayout,
                adNativeImage,
                nativeAdIcon,
                vs
        );
    }

    public final void prepareAssets()
    {
        try{
            // The ready notification runs on its own thread, so it can reach PromoAnimationManager
            // before or after inflateAdView below finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DictionaryKeyValue data = new DictionaryKeyValue();
                    data.put("AdClass",self);
                    notifyLoaded(data);
                }
            }).start();
        }catch (Exception e)
        {
            // Only a failure to create or start the thread lands here; exceptions inside the
            // Runnable are not caught by this block.
            log("error loading assets ");
            markLoadFailed();
        }

        // Inflation runs on the caller's thread after the notification thread has been started.
        inflateAdView(nativeAd);
    }
}
