package com.taltavik.riextensions.recording;

import com.taltavik.riextensions.utilities.Utility;

public class RecordingManager$2 implements Runnable {
    public String data;

    @Override
    public void run() {
        // The data string is passed as the upload argument to the config endpoint. The result is
        // ignored, so a failure is not retried.
        Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_config.php", data);
    }
}
