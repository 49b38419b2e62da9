/*
 * Builds a native ad from the app's own ad server. loadAd posts the device parameters with a
 * network name and reads the title, call to action, image and link URLs and optional beacon lists
 * from the "nativeAd" object. It then starts a background download of the icon and image files
 * that ends in PromoAnimationManager.onNativeAdReady, while it loads bitmaps and inflates the view
 * on its own thread. Clicks on the image or either button open the landing URL, fire the click
 * beacons once per instance and notify AdManager; the ad-choice image and text open adChoiceLink
 * instead.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSideNativeAd extends NativeAd {
    public RelativeLayout adView;
    public Button ctaButton;
    public RelativeLayout container ;
    /**
     * Static and reassigned on every downloadAssets run, so after any download it names the file
     * from the latest run, shared by all instances.
     */
    public static File imageFile;
    public static File iconFile;
    /**
     * Stays empty unless the server reply has both adChoiceIcon and adChoiceLink.
     */
    public String adChoiceLink = "";
    /**
     * Null until a reply carries the array; a missing array leaves the previous value in place,
     * because the parse methods return early on null.
     */
    public String[] impressionBeacons = null;
    public String[] clickBeacons = null;
    /**
     * Guards fireClickBeacons so the beacon list is hit at most once per instance, however many
     * views are tapped.
     */
    public boolean clicked=false;

    public ServerSideNativeAd()
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    }

    public static void log(String message)
    {
        Debug.log("<<ServerSideNativeAd>> "+message);
    }

    public static void init()
    {
        log("ServerSide Native ad init");
    }

    @Override
    public void cancelLoad() {

    }

    @Override
    public boolean isShown() {
        // Reported as shown regardless of state; markShown below records nothing.
        return  true;
    }

    @Override
    public void markShown(String spotName) {

    }

    public final void fireClickBeacons() {

        // With no click beacons the call returns before clicked is set, so beacons parsed later
        // would still fire on the next click.
        if(clickBeacons==null)
        {
            return;
        }
        if(!clicked)
        {
            clicked = true;
            log("Hit click beacon");
            log("Click Beacons length = "+clickBeacons.length);

            // Each URL goes to Utility.hitUrl in array order, on the thread that handled the
            // click.
            for (String url:clickBeacons) {
                log("Hitting beacon : "+url);
                Utility.hitUrl(url);
            }
        }
    }

    public final void parseClickBeacons(JSONArray array) throws JSONException
    {
        if(array==null)
            return;
        // A new array replaces the old one, so beacons from an earlier load are dropped; an empty
        // JSON array gives a zero-length array, which still sets clicked but hits nothing.
        clickBeacons=new String[array.length()];
        for (int i = 0;i<clickBeacons.length;i++)
        {
            clickBeacons[i]=array.getString(i);
        }
    }

    public final void parseImpressionBeacons(JSONArray array) throws JSONException
    {
        if(array==null)
            return;
        // Same copying as parseClickBeacons, into impressionBeacons.
        impressionBeacons=new String[array.length()];
        for (int i = 0;i<impressionBeacons.length;i++)
        {
            impressionBeacons[i]=array.getString(i);
        }
    }

    public void notifyLoaded(DictionaryKeyValue data)
    {
        Debug.log("called native ad listener by serverside");
        PromoAnimationManager.onNativeAdReady(data);
    }

    public void notifyReturned()
    {
        log("calling on return from native ads Serverside ");
        log("on Return from native ads called by ServerSide");
        AdManager.onReturnFromNativeAd();
    }

    public final void buildView(String title, String ctaText, final String landingUrl, Bitmap imageBitmap, Bitmap adChoiseBitmap)
    {
        LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activityContext);

        container = new RelativeLayout((Context) ExtensionManager.activityContext);


        // container is the view that detachView removes from the app's root layout; adView is the
        // slot inside it that receives the unit layout.
        container = (RelativeLayout) inflater.inflate(R.layout.server_native_ad_container, null);
        adView = container.findViewById(R.id.server_native_ad_layout);
        RelativeLayout nativeAdselfllayout ;
        nativeAdselfllayout = (RelativeLayout) inflater.inflate(R.layout.server_native_ad_unit, adView, false);
        adView.addView(nativeAdselfllayout);

        ctaButton = new Button((Context) ExtensionManager.activityContext);
        // The call-to-action button comes from its own layout with a red background, and it is not
        // added to any parent here, unlike nativeAdButton from the unit layout.
        ctaButton = (Button) Button.inflate((Context) ExtensionManager.activityContext, R.layout.server_native_ad_cta_button, null);
        ctaButton.setBackground(new ColorDrawable(Color.RED));
        ctaButton.setText(ctaText);

        //Linking layout items
        TextView nativeAdTitle = nativeAdselfllayout.findViewById(R.id.server_native_ad_title);
        ImageView nativeAdImage = nativeAdselfllayout.findViewById(R.id.server_native_ad_image);
        Button nativeAdButton = nativeAdselfllayout.findViewById(R.id.server_native_ad_button);

        //AdChoice image
        ImageView adChoiceImage;
        //AdChoice Text
        TextView adChoiceText = nativeAdselfllayout.findViewById(R.id.server_native_ad_choice_text);

        adChoiceImage = nativeAdselfllayout.findViewById(R.id.server_native_ad_choice_image);

        // The landing URL is captured by the three ad-click listeners, while the ad-choice
        // listeners read the adChoiceLink field at click time.
        bindClickListeners(landingUrl, nativeAdImage, nativeAdButton, adChoiceImage,adChoiceText, ctaButton);

        nativeAdTitle.setText(title);
        nativeAdImage.setImageBitmap(imageBitmap);
        // A missing ad-choice bitmap leaves whatever the unit layout defines for that image.
        if (adChoiseBitmap != null) {
            adChoiceImage.setImageBitmap(adChoiseBitmap);
        }
        nativeAdButton.setText(ctaText);

        //Custom Fonts to view
        Typeface   FONT = Typeface.createFromAsset(((Context) ExtensionManager.activityContext).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");

        // The font is loaded from assets on each buildView call and shared by the title, both
        // buttons and the ad-choice text; a missing asset makes createFromAsset throw.
        nativeAdTitle.setTypeface(FONT);
        nativeAdButton.setTypeface(FONT);
        adChoiceText.setTypeface(FONT);
        ctaButton.setTypeface(FONT);
    }


    public final void bindClickListeners(final String landingUrl, ImageView nativeAdImage, Button nativeAdButton, ImageView adChoiceImage, TextView adChoiceText, Button ctaButton)
    {
        // All three ad-click listeners do the same steps in the same order: open the landing URL,
        // fire the click beacons, then notify the return handler.
        nativeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openStoreUrl(landingUrl);
                fireClickBeacons();
                notifyReturned();
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openStoreUrl(landingUrl);
                fireClickBeacons();
                notifyReturned();
            }
        });

        nativeAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openStoreUrl(landingUrl);
                fireClickBeacons();
                notifyReturned();
            }
        });

        //AdChoice Clicked
        adChoiceImage.setClickable(true);
        // Ad-choice taps open adChoiceLink, which is empty when the reply lacked the ad-choice
        // fields; they fire no beacons and do not notify AdManager.
        adChoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.log("ad icon Clicked !!!! ");
                Utility.openStoreUrl(adChoiceLink);
            }
        });
        adChoiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.log("ad Text Clicked !!!! ");
                Utility.openStoreUrl(adChoiceLink);
            }
        });

    }

    @Override
    public boolean loadAd(String spotName, String networkName) throws JSONException
    {
        // spotName is not sent; only the device parameters plus networkName reach the server.
        DictionaryKeyValue data = Utility.buildPostParams(false);
        data.put("networkName",networkName);

        String urlNew = "https://api.example/adManager/serverside/nativeAd/nativeAd.php";
        String response = Utility.requestServerString(urlNew,Utility.buildQueryString(data),"POST");

        // A null reply fails the load; a reply without a nativeAd object or any of the five
        // required strings throws JSONException to the caller instead.
        if(response==null)
            return  false;

        JSONObject rootJsonObject = new JSONObject(response).getJSONObject("nativeAd");

        String iconUrl = rootJsonObject.getString("iconUrl");
        String imageUrl = rootJsonObject.getString("imageUrl");
        String title = rootJsonObject.getString("title");
        String ctaText = rootJsonObject.getString("callToAction");
        String landingUrl = rootJsonObject.getString("actionUrl");
        // Empty means no ad-choice icon; it is replaced only when both ad-choice keys exist.
        String adChoiceImageUrl ="";

        if(rootJsonObject.has("adChoiceIcon") && rootJsonObject.has("adChoiceLink"))
        {
            adChoiceImageUrl = rootJsonObject.getString("adChoiceIcon");
            adChoiceLink = rootJsonObject.getString("adChoiceLink");
        }
        //parse click and impression beacons
        JSONArray impressionBeaconArray = null;
        JSONArray clickBeaconArray = null;

        // Errors while reading the beacon arrays, such as a key holding a non-array value, are
        // logged and leave the failing array null, so loading continues.
        try
        {
            if(rootJsonObject.has("impressionBeacons"))
                impressionBeaconArray = rootJsonObject.getJSONArray("impressionBeacons");

            if(rootJsonObject.has("clickBeacons"))
                clickBeaconArray = rootJsonObject.getJSONArray("clickBeacons");

        }
        catch (Exception e)
        {
            e.printStackTrace();
            log("Response does not contains Beacon array !!!");
        }

        parseImpressionBeacons(impressionBeaconArray);
        parseClickBeacons(clickBeaconArray);

        //download assets, make the view layout and hand it to the ad manager
        downloadAssets(iconUrl, imageUrl, title, ctaText, this);

        // Bitmaps for the view come from Utility.loadBitmap on this thread, separately from the
        // files downloadAssets writes, so the ready notification may arrive before buildView has
        // run.
        Bitmap imageBitmap = Utility.loadBitmap(imageUrl);
        Bitmap adChoiseBitmap = null;
        if(adChoiceImageUrl!=null)
        {
            adChoiseBitmap = Utility.loadBitmap(adChoiceImageUrl);
        }
        buildView(title, ctaText, landingUrl, imageBitmap, adChoiseBitmap);

        // Returns true once the view is built, without waiting for the asset downloads to finish.
        return  true;
    }

    @Override
    public void placeAd(float x, float y, float width, float height)  {
    }

    @Override
    public void detachView()
    {
        Utility.runOnUiThread2(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // container and the root object are checked when the Runnable runs, so
                        // detaching before buildView does nothing.
                        if(container !=null && ExtensionManager.appObject!=null)
                        {
                            container.removeAllViews();
                            ((RelativeLayout) ExtensionManager.appObject).removeView(container);
                        }
                    }
                }
        );
    }

    @Override
    public void setPosition(float x, float y) {

    }

    public final void downloadAssets(final String iconUrl,final String imageUrl,final String headline,final String callToAction,final NativeAd nativeAdInstance )
    {
        // data is filled on the download thread and handed to notifyLoaded after both downloads
        // are attempted; it holds "icon", "image" and "AdClass".
        final DictionaryKeyValue data = new DictionaryKeyValue();

        Thread td = new Thread(
                new Runnable() {
                    @Override
                    public void run() {


                        // Both files use fixed names, icon.png and image.png, under the folder
                        // that PromoAnimationManager.getStoragePath returns for "serverNativeAd".
                        iconFile = new File(PromoAnimationManager.getStoragePath("serverNativeAd")+"/icon.png");
                        Utility.downloadFile(iconUrl,PromoAnimationManager.getStoragePath("serverNativeAd")+"/icon.png");
                        // The File is added whatever the download's outcome, since the result of
                        // downloadFile is not checked.
                        data.put("icon",iconFile);


                        imageFile = new File(PromoAnimationManager.getStoragePath("serverNativeAd")+"/image.png");
                        Utility.downloadFile(imageUrl,PromoAnimationManager.getStoragePath("serverNativeAd")+"/image.png");
                        data.put("image",imageFile);


                        data.put("AdClass",nativeAdInstance);

                        // notifyLoaded runs on this download thread, not on the thread that called
                        // loadAd.
                        notifyLoaded(data);

                    }
                });

        // The thread is started and not joined, so loadAd carries on at once.
        td.start();

    }
}
