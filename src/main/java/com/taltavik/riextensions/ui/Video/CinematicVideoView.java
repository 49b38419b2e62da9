/*
 * Plays a raw video resource in one of two ways. Full-screen mode starts a separate activity on
 * the UI thread and passes it the video name and button flag as intent extras. Overlay mode builds
 * a layout from a resource, adds it to the app's root RelativeLayout, and starts the video only
 * after an animation ends. The overlay is removed when the video completes or when the close
 * button is tapped. Overlay state lives in static fields shared by play and isPlaying, so the
 * overlay path has to run on the UI thread.
 */
package com.taltavik.riextensions.ui.Video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Utility;

public class CinematicVideoView {

    /**
     * Replaced on each overlay play; the close and completion handlers read this field when they
     * fire, so they remove the most recently created overlay.
     */
    public static RelativeLayout overlayLayout;
    public static VideoView videoView;
    public static Animation fadeInAnimation, fadeOutAnimation;

    /**
     * Reports only on the overlay player; full-screen playback uses the activity's own VideoView
     * and is not reflected here. Returns false before any overlay has been created.
     */
    public static boolean isPlaying() {
        if (videoView != null)
            return videoView.isPlaying();
        return false;
    }

    /**
     * Plays the given raw video resource.
     *
     * @param videoName:  name of video file you wan to play
     * @param showButton: true of false depending on if we want to show close button
     * @param fullScreen: whether video is to be played in full screen or a small dialogue view.
     */
    public static void play(final String videoName, final boolean showButton, final boolean fullScreen) {

        if (fullScreen) {
            // Extra keys must match the ones CinematicFullVideoView.onCreate reads.
            final Intent intent = new Intent((Activity) ExtensionManager.activityContext, CinematicFullVideoView.class);
            intent.putExtra("videoName", videoName);
            intent.putExtra("showButton", showButton);

            ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Activity) ExtensionManager.activityContext).startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {


            // Both animations load the same resource. The first runs on the overlay, and the end
            // of the second triggers playback.
            fadeInAnimation = AnimationUtils.loadAnimation((Context) ExtensionManager.activityContext,
                    R.anim.b);
            fadeOutAnimation = AnimationUtils.loadAnimation((Context) ExtensionManager.activityContext,
                    R.anim.b);

            LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activityContext);
            overlayLayout = new RelativeLayout((Context) ExtensionManager.activityContext);
            // The overlay is passed as parent so the layout params resolve, but attachToRoot is
            // false and the view is added explicitly on the next step.
            View child = inflater.inflate(R.layout.d, overlayLayout, false);

            overlayLayout.addView(child);
            overlayLayout.startAnimation(fadeInAnimation);

            ((RelativeLayout) ExtensionManager.appObject).addView(overlayLayout);


            videoView = (VideoView) child.findViewById(R.id.j);
            Button closeButton = (Button) child.findViewById(R.id.E);

            if (showButton) {
                // The font asset is loaded only when the button is shown.
                Typeface typeface = Typeface.createFromAsset(((Context) ExtensionManager.activityContext).getAssets(), "donotdelete/dialog_font.ttf");
                closeButton.setTypeface(typeface);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RelativeLayout) ExtensionManager.appObject).removeView(overlayLayout);
                    }
                });
            } else {
                // INVISIBLE hides the button but keeps its space in the layout.
                closeButton.setVisibility(View.INVISIBLE);
            }

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    ((RelativeLayout) ExtensionManager.appObject).removeView(overlayLayout);
                }
            });

            // getIdentifier returns 0 when no raw resource has this name; the URI is then built
            // with 0 and the video cannot be opened.
            int videoId = child.getResources().getIdentifier(videoName, "raw", Utility.getPackageName2());

            Uri videoUri = Uri.parse("android.resource://" + Utility.getPackageName2() + "/" + videoId);

            videoView.setMediaController(null);
            videoView.setVideoURI(videoUri);
            videoView.setZOrderMediaOverlay(true);

            // Playback is deferred to onAnimationEnd, so the video starts only after this
            // animation completes.
            videoView.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    videoView.start();
                }
            });
        }
    }

    /**
     * Full-screen player; its video name and button flag come only from the intent extras set in
     * play.
     */
    public static class CinematicFullVideoView extends Activity {
        public VideoView videoView;
        public Button closeButton;
        public String videoName;
        public Boolean showButton;
        public Typeface typeface;

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Resumes playback each time the activity returns to the foreground, as well as right
            // after onCreate.
            videoView.start();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.e);
            // If the intent has no extras, the lookup throws and finish is requested.
            try {
                videoName = getIntent().getExtras().getString("videoName");
                showButton = getIntent().getExtras().getBoolean("showButton");
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

            videoView = (VideoView) findViewById(R.id.h);
            closeButton = (Button) findViewById(R.id.C);

            // showButton is a Boolean and is unboxed here.
            if (showButton) {
                typeface = Typeface.createFromAsset(getAssets(), "donotdelete/dialog_font.ttf");
                closeButton.setTypeface(typeface);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    finish();
                }
            });

            // Uses the activity's own package name, whereas the overlay path uses
            // Utility.getPackageName2.
            int videoId = getResources().getIdentifier(videoName, "raw", getPackageName());

            Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + videoId);

            videoView.setMediaController(null);
            videoView.setVideoURI(videoUri);
            videoView.requestFocus();
            videoView.start();
        }

    }

}
