package com.taltavik.riextensions.recording;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses:
 * <p>
 * Utility.fetchUrlContent()
 * Utility.uploadFile()
 */
public class RecordingManager {
    // singleton instance
    public static RecordingManager instance;
    // config parameters and their default values
    public int minimumLaunchCount = -1;
    /**
     * With both launch counts left at -1, isRecordingAllowed passes only when launchCount is
     * exactly -1, so a config has to set both bounds to allow recording.
     */
    public int maximumLaunchCount = -1;
    public int delay = -1; // -1 indicates no delay, milliseconds
    /**
     * Compared against System.currentTimeMillis(), so this is epoch milliseconds; any past instant
     * disables recording.
     */
    public long expireOnTime = -1; // -1 indicates no expiry date, milliseconds
    public String[] levelIds = null;
    public String lastLevelPlayed = null;
    // listener
    public RecordingListener listener;
    // config stored as json
    public JSONObject config;
    //the recording data based on the config file
    public DictionaryKeyValue recordingData = null;

    /**
     * Returns a singleton instance of the RecordingManager class
     *
     * @return RecordingManager singleton instance
     */
    /** Sends the recording data to the recording config endpoint (off the calling thread). */
    public static void uploadRecordingConfig(final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The data string is passed as the upload argument to the config endpoint. The
                // result is ignored, so a failure is not retried.
                Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_config.php", data);
            }
        }).start();
    }

    /** Zips a recording and uploads it (off the calling thread). */
    public static void uploadRecording(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or missing file makes this a no-op.
                if (file != null && file.exists()) {
                    if (Utility.zipFile(file.getPath(), file.getPath() + ".zip")) {
                        // remove the uncompressed file, then upload the zip
                        file.delete();

                        // If the upload fails the zip stays in place. With the raw file already
                        // deleted, uploadPendingRecordings will upload that zip on a later pass.
                        if (Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", file.getPath() + ".zip")) {
                            // remove zip
                            File uploadedFile = new File(file.getPath() + ".zip");
                            if (uploadedFile.exists()) uploadedFile.delete();
                        }
                    }
                }
            }
        }).start();
    }

    public static RecordingManager getInstance() {
        if (instance == null)
            instance = new RecordingManager();

        return instance;
    }

    /**
     * Uploads the recordings stored locally
     */
    public static void uploadPendingRecordings() {
        // reset the singleton instance
        instance = null;

        // The scan runs on its own thread so zipping and uploading never block the caller; this
        // method returns before any upload finishes.
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File recordingsFolder = new File(("gameplay_recordings"));
                        // Any exception inside the scan ends the whole pass silently, and the
                        // files not yet reached wait for the next call.
                        if (recordingsFolder.exists() && recordingsFolder.isDirectory()) {
                            // loop through files
                            for (File file : recordingsFolder.listFiles()) {
                                // Zips left over from an earlier pass are uploaded as they are and
                                // deleted only on reported success, so a failed upload is tried
                                // again on the next call.
                                if (file.getPath().endsWith(".zip")) {
                                    // upload the zipped file
                                    if (Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", file.getPath())) {
                                        // remove zip
                                        File uploadedFile = new File(file.getPath());
                                        if (uploadedFile.exists()) uploadedFile.delete();
                                    }
                                } else {
                                    // if zip with same name exists, just remove it and do not upload
                                    if (new File(file.getPath() + ".zip").exists()) {
                                        // A raw file with a same-named zip beside it counts as
                                        // already compressed, so it is dropped to avoid sending
                                        // its data twice.
                                        file.delete();
                                    } else {
                                        // compress it
                                        if (Utility.zipFile(file.getPath(), file.getPath() + ".zip")) {
                                            // remove the uncompressed file, then upload the zip
                                            file.delete();

                                            // The raw file is already gone here, so if this upload
                                            // fails the zip stays and the ".zip" branch picks it
                                            // up next time.
                                            if (Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", file.getPath() + ".zip")) {
                                                // remove zip
                                                File uploadedFile = new File(file.getPath() + ".zip");
                                                if (uploadedFile.exists()) uploadedFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            t.start();
        } catch (Exception e) {
        }
    }

    /**
     * Verifies if recording is allowed based on the Recording Configuration.
     *
     * @return true or false depending on if the recording is allowed
     */
    public boolean isRecordingAllowed() {
        // Both bounds are inclusive: minimum 2 and maximum 5 allow launches 2 through 5. An
        // expireOnTime of -1 skips the date check.
        if (ExtensionManager.launchCount >= minimumLaunchCount && ExtensionManager.launchCount <= maximumLaunchCount &&
                (expireOnTime == -1 || expireOnTime > System.currentTimeMillis())) {
            return true;
        }

        return false;
    }

    /**
     * Fetches the configuration from the server, and applies it.
     *
     * @param config can be null (in which case it is fetched from the server), a non null value
     *               is parsed directly.
     */
    public void loadConfig(String config) {
        try {
            // Cleared before parsing so keys from an earlier config do not carry over. If the
            // fetch returns null, this.config keeps the previously parsed object and that one is
            // applied again.
            recordingData = new DictionaryKeyValue();

            //load data from the API, if no data is supplied
            if (config == null)
                config = Utility.fetchUrlContent("https://recordings.example/DynamicConfiguration/GameplayRecording/record_config.php");

            // if we have got a data now, follow the flow
            if (config != null)
                this.config = new JSONObject(config);

            // apply it,
            applyConfig();


            //check if listener has been specified or not and delay parameter is set or not
            notifyListener();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies nessecary parameters so that recording can start based on the recording configuration.
     * <p>
     * Launch Parameters
     * ---> Min/max number of launches
     * ---> Delay
     * ---> Expire on specific date time
     */
    public final void applyConfig() {
        // Without a parsed config every field keeps its current value, which starts as -1 or null.
        if (config == null)
            return;

        //min_launch_count:
        if (config.has("minimum_launch_count")) {
            try {
                // Each key is read in its own try block, so a malformed value leaves only that
                // field unchanged and the other keys still apply.
                minimumLaunchCount = config.getInt("minimum_launch_count");
            } catch (Exception ignored) {
            }
        }

        //max_launch_count:
        if (config.has("maximum_launch_count")) {
            try {
                maximumLaunchCount = config.getInt("maximum_launch_count");
            } catch (Exception ignored) {
            }
        }

        //delay:
        if (config.has("delay")) {
            try {
                delay = config.getInt("delay");
            } catch (Exception ignored) {
            }
        }

        //expire_on_time
        if (config.has("expire_on_time")) {
            try {
                expireOnTime = config.getLong("expire_on_time");
            } catch (Exception ignored) {
            }
        }

        //config.wifi_enabled: read but not used
        if (config.has("wifi_enabled")) {
            try {
                // The value is only read; the result is discarded and changes nothing.
                config.getBoolean("wifi_enabled");
            } catch (Exception ignored) {
            }
        }

        //record ids: read but not used
        if (config.has("record_ids")) {
            try {
                JSONArray data = config.getJSONArray("record_ids");
                // Every case just breaks, so record_ids has no effect on any field or on
                // recordingData.
                for (int i = 0; i < data.length(); i++) {
                    String value = data.getString(i);
                    if (value != null) {
                        switch (value) {
                            case "scale":
                                break;
                            case "bounds":
                                break;
                            case "position":
                                break;
                            case "input":
                                break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        //level ids
        if (config.has("level_ids")) {
            try {
                //store in DKV
                JSONArray data = config.getJSONArray("level_ids");

                // If reading any entry throws, levelIds stays partly filled and is not added to
                // recordingData.
                levelIds = new String[data.length()];

                //get values
                for (int i = 0; i < data.length(); i++) {
                    String value = data.getString(i);
                    if (value != null)
                        levelIds[i] = value.trim();
                }

                //add in data if we get values
                if (levelIds != null && levelIds.length > 0)
                    recordingData.put("level_ids", levelIds);

            } catch (Exception ignored) {
            }
        }

        //last_level_played
        if (config.has("last_level_played")) {
            try {
                // An empty string is still stored in the field but is left out of recordingData.
                lastLevelPlayed = config.getString("last_level_played");

                //add in data if we get values
                if (lastLevelPlayed != null && !lastLevelPlayed.isEmpty())
                    recordingData.put("last_level_played", lastLevelPlayed);

            } catch (Exception ignored) {
            }
        }

        //"record_full_game"
        if (config.has("record_full_game")) {
            try {
                // A value that is not a boolean throws, and the key is skipped.
                recordingData.put("record_full_game", config.getBoolean("record_full_game"));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Notifies the listener about our detected data, after the configured delay if one is set.
     */
    public final void notifyListener() {
        // wait for a listener to be set
        int maxRetries = 2;
        // Waits at most two 1-second sleeps, about 2 s, on the calling thread. If no listener is
        // set by then, the notification is dropped.
        while (listener == null && maxRetries > 0) {
            maxRetries--;
            Utility.sleep(1000);
        }

        if (isRecordingAllowed() && listener != null) {
            // Blocks the calling thread for delay ms. An interrupt cuts the wait short, but the
            // listener is still notified.
            if (delay != -1) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //notifying
            listener.onRecordingAllowed(recordingData);
        }
    }
}
