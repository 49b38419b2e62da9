/*
 * Downloads one file by splitting it into byte ranges, each fetched by a DownloadPart on its own
 * thread into a temp file. download() blocks the caller: every 50 ms it polls the parts' status
 * and stops on the first failure or cancel, or when this downloader is deactivated or all
 * downloads are stopped. Once every part is done, it waits briefly for the temp files, joins them
 * in order into the final file and deletes them. Progress dialogs are shown only for foreground
 * downloads, or for a background download later raised by setBackground. The static progressShown
 * flag lets only one such dialog show across all downloaders.
 */
package com.taltavik.ext_gamemanager;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Map;

public class FileDownloader
{
    /**
     * Smallest part size in bytes, 512000; download() lowers partCount so that no part is smaller.
     */
    public final long chunkSize = 500 * 1024;
    /**
     * Set by the constructor and lowered by download() for small files; the polling loops divide
     * by it.
     */
    public int partCount = 1;
    public ArrayList parts;
    /**
     * Sum of each part's progress divided by partCount, recomputed on every poll.
     */
    public int totalProgress;
    public Map params;
    public boolean postMethod;
    /**
     * Shared by all downloaders; while true, no other downloader opens a progress dialog.
     */
    public static boolean progressShown;
    /** Every download stops (the bundle manager was reset). */
    public static boolean stopped;
    /** Cleared to stop this download. */
    public boolean active = true;
    /** Thread priority of the part downloads; foreground downloads get a higher one. */
    public int priority = Thread.MIN_PRIORITY;
    /** Set once a background download raised to the foreground has shown its progress. */
    private boolean raised;

    public FileDownloader(int device)
    {
        partCount = (int) com.taltavik.gamemanager.Utility.clamp(1.0f, 10.0f, device);
        params = null;
    }

    public final void trackDownloadShown(String bundle, boolean silent, boolean baseToTop)
    {
        DictionaryKeyValue trackingMap = new DictionaryKeyValue();
        trackingMap.put("isForegroundToBackground", baseToTop);
        trackingMap.put("bundle", bundle);
        trackingMap.put("isBackground", silent);
        AnalyticsManager.logEvent("downloadShown", trackingMap, false);

    }

    public boolean download(String bundle, String url, FileHandle finalFile, long length, boolean silent)
    {
        try {
            // Fewer parts when each part would be smaller than a chunk
            if ((length / partCount) < chunkSize) {
                partCount = (int) (length / chunkSize);
                if (partCount == 0) partCount = 1;
            }
            long partSize = length / partCount;
            this.parts = new ArrayList();
            for (int i = 0; i < partCount; i++) {
                DownloadPart part = null;
                // i is widened to long before multiplying. With 1100001 bytes in 2 parts, the
                // parts are 0-549999 and 550000-1100000, and the last part takes the bytes left
                // over by the division.
                long start = i * partSize;
                long end;
                if (i == partCount - 1) {
                    end = length - 1;
                } else {
                    end = start + partSize - 1;
                }
                // The temp name is the final path plus ".tmp" and the part index. A temp file left
                // over from an earlier try makes that part resume.
                part = new DownloadPart(url, Gdx.files.local(finalFile.path() + ".tmp" + i), start, end);
                part.usePost = postMethod;
                part.params = params;
                this.parts.add(part);
            }
            // The dialog opens before any part thread starts, while every part is still at 0%.
            startProgress(bundle, silent, this.parts, length);
            for(int i = 0; i < partCount;i++) {
                final DownloadPart part = (DownloadPart) this.parts.get(i);
                Thread partThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            part.download();
                        } catch(Exception e) {
                            e.printStackTrace();
                            // An exception escaping download() marks the part failed, which aborts
                            // the whole download at the next poll.
                            part.status = 3;
                        }
                    }
                });
                // Keeps the priority inside the range Thread accepts.
                partThread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                partThread.start();
            }
            while (true) {
                if (!active || stopped) {
                    hideProgress(silent);
                    // Returns without deleting the temp files, so a later call resumes from them.
                    return false;
                }
                totalProgress = 0;
                boolean completed = true;
                for(int i = 0; i < partCount;i++) {
                    DownloadPart part = (DownloadPart) this.parts.get(i);
                    // Each part's share is divided before summing. For example, 3 parts at 50% add
                    // 16 each, giving 48.
                    totalProgress += part.progress / partCount;
                    if (part.status == 4 || part.status == 3) {
                        hideProgress(silent);
                        return false;
                    }
                    if (part.status != 2)
                    {
                        completed = false;
                    }
                }
                if (completed) break;
                PlatformService.sleep(50);
            }
            // Waits at most about 2 seconds in 16 ms steps for every temp file to exist, then
            // joins the files even if one is missing.
            long timeWaited=0, maxDelay = 2000;
            while (true) {
                boolean ready = true;
                for(int i = 0; i < partCount;i++) {
                    DownloadPart part = (DownloadPart) this.parts.get(i);
                    if (!part.file.exists()) {
                        ready = false;
                    }
                }
                if (ready) break;
                if(timeWaited > maxDelay)
                {
                    break;
                }
                timeWaited += 16;
                PlatformService.sleep(16);
            }
            for(int i = 0; i < partCount;i++) {
                DownloadPart part = (DownloadPart) this.parts.get(i);
                if(i == 0)
                {
                    // The first part overwrites the final file and each later part is appended, so
                    // the part order gives the byte order.
                    finalFile.write(part.file.read(), false);
                }
                else
                {
                    finalFile.write(part.file.read(), true);
                }
                // Each temp file is deleted once it has been copied, so a finished download leaves
                // none behind.
                part.file.delete();
            }
            hideProgress(silent);
            if (!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] File successfully downloaded: " + url);
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The running download() sees the change at its next 50 ms poll and returns false.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A background download the player now waits for is raised to the foreground: it gets the
     * foreground priority and shows its progress.
     */
    public void setBackground(String bundle, boolean background) {
        if (!background) {
            // The priority only affects part threads started after this call. Passing true changes
            // nothing.
            priority = 3;
            showProgress(bundle, false);
        }
    }

    /**
     * Background downloads that were never raised showed no dialog, so there is nothing to hide.
     */
    public void hideProgress(boolean background)
    {
        // Clears the shared flag so that another downloader can show its dialog. The Android
        // dialog is hidden on the UI thread.
        if(background && !raised) return;
        raised = false;
        FileDownloader.progressShown = false;
        if(!PlatformService.isDesktop())
        {
            if(PlatformService.isAndroid())
            {
                if (! ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Hiding progress bar");
                Utility.runOnUIThread(new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.hide();
                    }
                }));
            }
        }
    }

    public void showProgress(String bundle, boolean background)
    {
        if (background) return;
        // Skipped when the download is background, has no parts yet, another dialog is showing, or
        // the file is nearly done.
        if(parts==null||parts.size()==0) return;
        if (FileDownloader.progressShown)  return;
        int totalProgress = 0;
        for(int i = 0; i < partCount;i++) {
            DownloadPart part = (DownloadPart) this.parts.get(i);
            totalProgress += part.progress / partCount;
        }

        if(totalProgress>=99)
            return;

        trackDownloadShown(bundle, background, true);
        progressShown = true;
        // Marks this download as raised, so hideProgress hides its dialog even though it runs
        // silently.
        raised = true;
        try {
            if(PlatformService.isDesktop())
            {
                // On desktop, this thread only polls the average each second until it reaches 99
                // or a part fails or is cancelled.
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        try
                        {
                            while(true)
                            {
                                int totalProgress = 0;
                                boolean abort = false;
                                for(int i = 0; i < partCount; i++)
                                {
                                    DownloadPart part = (DownloadPart) parts.get(i);
                                    totalProgress += part.progress;
                                    if(part.status == 4 || part.status == 3) {
                                        abort = true;
                                    }
                                }
                                // Here the average is taken after summing. For example, 3 parts at
                                // 50% give 150 / 3 = 50.
                                totalProgress /= partCount;
                                if(totalProgress >= 99) break;
                                if(abort) break;
                                PlatformService.sleep(1000);
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else if (PlatformService.isAndroid())
            {
                // The Android dialog opens first. The thread then sends it the average once a
                // second on the UI thread, until 99% or the first failed or cancelled part.
                AndroidProgressDialogBox.show();
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        try
                        {
                            while(true)
                            {
                                int totalProgress = 0;
                                boolean abort = false;
                                for(int i = 0; i < partCount; i++)
                                {
                                    DownloadPart part = (DownloadPart) parts.get(i);
                                    totalProgress += part.progress;
                                    if(part.status == 4 || part.status == 3) abort = true;
                                }
                                totalProgress /= partCount;
                                final int tp = totalProgress;
                                Utility.runOnUIThread(new Runnable() { @Override public void run() { AndroidProgressDialogBox.getInstance().setProgress(tp); } });
                                Debug.log("Setting progress of AAndroid progress dialog " + totalProgress);
                                if(totalProgress >= 99) break;
                                if(abort) break;
                                PlatformService.sleep(1000);
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same display as showProgress, but used by download() before the parts start. It does not set
     * raised, and it is tracked with the raised flag false.
     */
    public final void startProgress(String bundle, boolean background, ArrayList parts, long length)
    {
        if (background) return;
        if (FileDownloader.progressShown)  return;
        int totalProgress = 0;
        for(int i = 0; i < partCount;i++) {
            DownloadPart part = (DownloadPart) parts.get(i);
            totalProgress += part.progress / partCount;
        }
        if(totalProgress>=99)
            return;
        trackDownloadShown(bundle, background, false);
        progressShown = true;
        try {
            if(PlatformService.isDesktop())
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        try
                        {
                            while(true)
                            {
                                int totalProgress = 0;
                                boolean abort = false;
                                for(int i = 0; i < partCount; i++)
                                {
                                    DownloadPart part = (DownloadPart) parts.get(i);
                                    totalProgress += part.progress;
                                    if(part.status == 4 || part.status == 3) abort = true;
                                }
                                totalProgress /= partCount;
                                if(totalProgress >= 99) break;
                                if(abort) break;
                                PlatformService.sleep(1000);
                            }

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else if (PlatformService.isAndroid())
            {
                AndroidProgressDialogBox.show();
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        try
                        {
                            while(true)
                            {
                                int totalProgress = 0;
                                boolean abort = false;
                                for(int i = 0; i < partCount; i++)
                                {
                                    DownloadPart part = (DownloadPart) parts.get(i);
                                    totalProgress += part.progress;
                                    if(part.status == 4 || part.status == 3) abort = true;
                                }
                                totalProgress /= partCount;

                                final int tp = totalProgress;
                                Utility.runOnUIThread(new Runnable() { @Override public void run() { AndroidProgressDialogBox.getInstance().setProgress(tp); } });
                                if(!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Setting progress of AAndroid progress dialog " + totalProgress);
                                if(totalProgress >= 99) break;
                                if(abort) break;
                                PlatformService.sleep(1000);
                            }

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }
}
