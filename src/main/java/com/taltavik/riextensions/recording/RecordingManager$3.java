package com.taltavik.riextensions.recording;

import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

public class RecordingManager$3 implements Runnable {
    public File file;

    @Override
    public void run() {
        // A null or missing file makes this a no-op.
        if (file != null && file.exists()) {
            if (Utility.zipFile(file.getPath(), file.getPath() + ".zip")) {
                // remove the uncompressed file, then upload the zip
                file.delete();

                // If the upload fails the zip stays in place. With the raw file already deleted,
                // uploadPendingRecordings will upload that zip on a later pass.
                if (Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", file.getPath() + ".zip")) {
                    // remove zip
                    File uploadedFile = new File(file.getPath() + ".zip");
                    if (uploadedFile.exists()) uploadedFile.delete();
                }
            }
        }
    }
}
