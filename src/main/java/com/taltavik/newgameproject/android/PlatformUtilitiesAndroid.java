/*
 * Implements the engine's PlatformUtilities interface for Android by casting the static context to
 * Activity, AndroidLauncher or AndroidApplicationBase, so the context given to the constructor
 * must be the launcher activity. UI work such as dialogs, the spinner and the store page is posted
 * to the UI thread, and dialog input returns to the game through GameGDX.instance.dispatchMessage.
 * getAchievementId returns audio durations. In debug mode it reads them from the asset itself;
 * otherwise it uses a CSV-backed map that onPause fills. Many methods catch and print exceptions
 * and return a fallback value.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
    /**
     * Static, so it holds the context of the most recently constructed instance for all instances.
     */
    public static Context appContext;
    public ExecutorService executor;
    public Future pendingFuture;
    public View view;

    public PlatformUtilitiesAndroid(Context context) {
        appContext = context;
        // Reads total RAM once in the constructor; getDeviceScale returns this value, in GiB.
        memoryGb =readTotalMemoryGb();
    }

    @Override
    public void onCreate() {
        // Starts a fresh launcher task, finishes every activity in the affinity and exits the
        // process, so nothing after this call runs.
        restartApp();
    }

    @Override
    public void onPause() {
        try {
            // Does nothing in debug mode; initServices still runs. A context that is not an
            // AndroidLauncher throws ClassCastException, which is caught here.
            loadAudioDurations(appContext);
            ((AndroidLauncher) appContext).initServices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The outer runnable already runs on the UI thread, and runOnUiThread runs its argument at
        // once when called from that thread, so the inner call opens the app's store page
        // immediately.
        try {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utility.openStoreUrl("market://details?id=" + appContext.getApplicationContext().getPackageName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float memoryGb;
    @Override
    public float getDeviceScale() {
        // getTotalRamGb returns this same cached value.
        return memoryGb;
    }

    @Override
    public float getTotalRamGb() {
        return memoryGb;
    }

    @Override
    public void onDestroy() {

        try {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Hides and detaches the spinner; setScreenSize re-adds it later because
                        // its parent is then null.
                        AndroidLauncher.progressSpinner.setVisibility(View.INVISIBLE);
                        ((AndroidLauncher) appContext).rootLayout.removeView(AndroidLauncher.progressSpinner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void storeValue(Object input, String id) {
        Debug.log("sendInputToProcess currently not supported on Android");
    }


    @Override
    public boolean sendMail(String info, ArrayList attachments, boolean overwriteAttachments) {

        // Uses the extracted bundle folder in local storage when it exists, otherwise the internal
        // asset path, and appends every png file below it to attachments. It returns false
        // whatever it finds.
        if (Gdx.files.local("assets_bundles_extracted/" + info).exists())
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + info), attachments);
        else
            collectPngFiles(Gdx.files.internal(info), attachments);
        return false;
    }

    @Override
    public void listFiles(String folder, ArrayList files, boolean recursive) {
        // It gathers only png files, and always walks subfolders because collectPngFiles recurses.
        sendMail(folder, files, recursive);
    }

    /**
     * The runnables posted to the activity's application and not yet run on the GL thread.
     */
    @Override
    public Array<Runnable> getRunnables() {
        return ((AndroidApplicationBase) appContext).getRunnables();
    }

    @Override
    public String getAppName() {
        try {
            // labelRes is 0 when the label is a literal string rather than a resource;
            // getString(0) then throws, and the catch returns an empty string.
            int i = appContext.getApplicationInfo().labelRes;
            return appContext.getString(i);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getDeviceId() {
        // Build.MODEL is the same on every device of one model.
        return Build.MODEL;
    }

    @Override
    public void clearCache() {
        // Opens an email send intent whose subject combines the app name with the version code
        // from getPlatformName. If no app can handle it, startActivity throws and the exception is
        // printed.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        try {
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getAppName() + " v" + getPlatformName() + " Android Feedback");
            appContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPlatformName() {
        try {
            // Returned as a decimal string, or "-1" when the package lookup fails.
            int code = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
            return "" + code;
        } catch (Exception e) {
            return "-1";
        }
    }

    @Override
    public Object getStoredValue(String info) {
        Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void releaseObject(Object obj) {
        // Stores the view that hideKeyboard invalidates; an object that is not a View throws
        // ClassCastException here, uncaught.
        view = (View) obj;
    }

    @Override
    public Array listSavedFiles() {
        try {
            return ((AndroidLauncher) appContext).listSavedFiles();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String inputText = "";
    public boolean inputConfirmed;

    @Override
    public void notifyUser(int messageId, String message) {
        // Reset before the dialog opens, so a caller polling inputConfirmed sees false until Ok is
        // pressed.
        inputConfirmed = false;
        inputText = null;

        try {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle("");
                    builder.setMessage(message);

                    // Set an EditText view and restrict length to 8 characters
                    final EditText input = new EditText(appContext);
                    input.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(8)
                    });
                    builder.setView(input);

                    // Untitled popup, not closable by clicking outside of it
                    builder.setCancelable(false);

                    // Message call for when the positive button is pressed
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            inputText = input.getText().toString();
                            inputConfirmed = true;
                            // Empty or whitespace-only input is dispatched as null; anything else
                            // is dispatched as typed, up to the 8-character limit.
                            if (inputText != null && inputText.trim().equals("")) {
                                GameGDX.instance.dispatchMessage(messageId, null);
                            } else {
                                GameGDX.instance.dispatchMessage(messageId, inputText);
                            }
                        }
                    });

                    // Showing a dialog for a finishing activity fails with a bad window token, so
                    // it is skipped.
                    if (!((Activity) appContext).isFinishing()) builder.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideKeyboard() {
        // Acts on every second call: the first call leaves the counter at 1, the second resets it
        // to 0 and submits.
        frameCounter++;
        if(frameCounter==2){
            frameCounter=0;
            // Check if there is an already submitted task running
            if (pendingFuture != null && !pendingFuture.isDone() && !pendingFuture.isCancelled())return;

            try {
                // If executor is null, submit throws, the catch clears pendingFuture, and the next
                // cycle tries again.
                pendingFuture = executor.submit(() -> {
                    // postInvalidate may be called from any thread and schedules a redraw on the
                    // UI thread. A null view makes the task throw, and the Future holds that
                    // exception.
                    PlatformUtilitiesAndroid.this.view.postInvalidate();
                });
            } catch (Exception e) {
                pendingFuture = null;
            }
        }
    }

    public int frameCounter = 0;
    public Vector3 vector = new Vector3();

    @Override
    public void showKeyboard() {
    }

    @Override
    public boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network yields false, as does any exception.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setScreenSize(final int width, final int height) {
        try {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Positions the spinner only while it is hidden. Game coordinates are scaled
                    // to screen pixels and then offset by half the spinner size to center it. With
                    // gameWidth 1280, a 2560-pixel screen and width 640, the result is
                    // 640*2560/1280 = 1280 minus half the spinner width. Multiplying before the
                    // integer division keeps precision. Before its first layout the spinner's size
                    // reads 0, so the first placement is not centered.
                    if (!AndroidLauncher.progressSpinner.isShown()) {
                        try {
                            ProgressSpiner.layoutParams.leftMargin =  width * Utility.getScreenWidth() / GameManager.gameWidth - AndroidLauncher.progressSpinner.getWidth() / 2;
                            ProgressSpiner.layoutParams.topMargin = height * Utility.getScreenHeight() / GameManager.gameHeight - AndroidLauncher.progressSpinner.getHeight() / 2;
                            AndroidLauncher.progressSpinner.setVisibility(View.VISIBLE);
                            // Adding a view that already has a parent throws
                            // IllegalStateException, so it is added only when detached.
                            if (AndroidLauncher.progressSpinner.getParent() == null) {
                                ((AndroidLauncher)appContext).rootLayout.addView(AndroidLauncher.progressSpinner, ProgressSpiner.layoutParams);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getAchievementId(String achievementSoundConstant) {
        try {
            if (com.taltavik.debug.Debug.debugMode) {
                // Debug path. A leading slash is stripped, ".ogg" is appended when there is no
                // dot, and backslashes become slashes, so "/sfx/hit" becomes "sfx/hit.ogg".
                if (achievementSoundConstant.startsWith("/"))achievementSoundConstant = achievementSoundConstant.substring(1);

                if(!achievementSoundConstant.contains("."))
                    achievementSoundConstant += ".ogg";
                achievementSoundConstant = achievementSoundConstant.replace("\\","/");
                Debug.log("Loading sound length: " + achievementSoundConstant);
                // openFd works only for assets stored uncompressed in the package; a compressed
                // one throws and the method returns -1.
                AssetFileDescriptor assetFileDescriptor = appContext.getAssets().openFd(achievementSoundConstant);
                long start = assetFileDescriptor.getStartOffset();
                long end = assetFileDescriptor.getLength();

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(assetFileDescriptor.getFileDescriptor(), start, end);
                // The metadata duration is in milliseconds.
                return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }else {
                // Release path. The key is normalized to forward slashes with no leading or
                // trailing slash, so it must match the CSV's first column exactly.
                String key = achievementSoundConstant.replace('\\', '/');
                if (key.startsWith("/")) {
                    key = key.substring(1);
                }
                if (key.endsWith("/")) {
                    key = key.substring(0, key.length() - 1);
                }
                // If the lookup returns null, unboxing it to int throws, and the catch returns -1.
                return (Integer) audioDurations.get(key);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, unreadable metadata or a missing key, gives
            // -1.
            return -1;
        }
    }

    public DictionaryKeyValue audioDurations = new DictionaryKeyValue(); //stores audio file paths as key and their durations as value

    public void collectPngFiles(FileHandle directory, ArrayList attachments) {
        FileHandle[] list = directory.list();
        // Recurses into subfolders. The extension test uses contains, so "png" and also "apng"
        // both match.
        for (FileHandle item : list)
        {
            if (item.isDirectory())
                collectPngFiles(item, attachments);
            else if ((item.extension()).contains("png"))
            {
                attachments.add(item);
            }
        }
    }

    public float bytesToGb(long bytes) {
        // Divides by 1024 three times, so 4294967296 bytes gives 4.0.
        return bytes / 1024.0f / 1024.0f / 1024.0f;
    }

    public final float readTotalMemoryGb() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is the memory the kernel can use, so it reads slightly below the device's
        // advertised RAM.
        return bytesToGb(memoryInfo.totalMem);
    }

    public final void loadAudioDurations(Context context) {
        // Debug mode reads durations straight from the audio files, so the CSV is not loaded.
        if (com.taltavik.debug.Debug.debugMode) return;

        try {
            InputStream inputStream = context.getAssets().open("audioDurationMapping.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                if(line.trim().equals("")) continue;
                // Each line is "path;millis", for example "sfx/hit.ogg;350". A line with no ';' or
                // a non-numeric duration throws, which stops reading but keeps the entries already
                // added.
                String[] split = line.split(";");
                audioDurations.put(split[0], Integer.parseInt(split[1]));
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void restartApp() {
        Intent restartIntent = new Intent(appContext, AndroidLauncher.class);
        // The new activity is started before the current ones are finished, so the relaunch
        // survives finishAffinity and the process exit.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        appContext.startActivity(restartIntent);

        ((Activity)appContext).finishAffinity();
        Runtime.getRuntime().exit(0);
    }
}
