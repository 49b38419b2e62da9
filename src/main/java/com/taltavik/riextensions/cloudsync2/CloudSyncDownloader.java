/*
 * Fetches a cloud-sync archive to the local file downloaded_cloud_sync.zip, and on a later check
 * restores the cloud backup from that file if it exists.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.FileDownloader;

public class CloudSyncDownloader {

    public static boolean downloadCloudSyncFile(JsonValue response) {
        FileDownloader fileDownloader = new FileDownloader(1);
        long startTime = System.currentTimeMillis();
        int fileSize = response.getInt("filesize");
        // The url and filesize come from the server's JSON response, and the result is written to
        // the fixed local zip name that hasDownloadedFile looks for.
        boolean downloaded = fileDownloader.download(null, response.getString("url"), Gdx.files.local("downloaded_cloud_sync.zip"), fileSize, true);
        CloudSyncUtils.log("downloaded: " + downloaded, CloudSyncDownloader.class);
        CloudSyncUtils.log("downloadFile time taken : " + (System.currentTimeMillis() - startTime), CloudSyncDownloader.class);
        return downloaded;
    }

    public static boolean hasDownloadedFile() {
        FileHandle file = Gdx.files.local("downloaded_cloud_sync.zip");
        // The file is not removed here, so every later call that finds it restores from it again.
        if (file.exists()) {
            CloudSyncUtils.restoreCloudBackup(file.file());
            return true;
        }
        return false;
    }
}
