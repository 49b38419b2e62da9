/*
 * Downloads one inclusive byte range of a URL into its own local file through the asset bundle
 * manager's HTTP client. If the file already exists, the part resumes: the range start moves past
 * the bytes already saved and new bytes are appended. download() returns once the request is sent.
 * The listener callbacks later write the body and set status and progress. Other threads read
 * those two plain fields to follow the part.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * One byte range of a larger file, fetched into its own temp file; status is read from other
 * threads (1 running, 2 done, 3 failed, 4 cancelled).
 */
class DownloadPart
{
    /**
     * Stays 0 until download() runs.
     */
    public int status;
    public String url;
    public FileHandle file;
    /**
     * Inclusive byte offsets into the remote file; start moves forward when a partial file is
     * resumed.
     */
    public long start;
    public long end;
    /**
     * Percentage of the range read so far, 0 to 100.
     */
    public int progress;
    public boolean usePost;
    public Map params;
    /**
     * True when the part file already held bytes, so the body is appended instead of overwriting
     * it.
     */
    public boolean resuming = false;

    public DownloadPart(String url, FileHandle file, long start, long end)
    {
        this.url = url;
        this.file = file;
        this.start = start;
        this.end = end;
    }

    public void download()
    {
        if(!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] DownloadPart->download:" + url + ", byte_range="+ start +"-"+ end);
        // Both flags are reset so that calling download() again starts from the file's current
        // state.
        status = 1;
        resuming = false;
        try {
            if (file.exists()) {
                if(!ExtensionGDX.isDebug()) System.out.println("[[ABM-E][CLD] DownloadPart file detected: resuming..." + file.length());
                // For example, with start 0, end 511999 and 100000 bytes already saved, the
                // request asks for 100000-511999. If the saved length passes end, the part counts
                // as done without any request.
                start += file.length();
                resuming = true;
                if (start > end) {
                    progress = 100;
                    status = 2;
                    return;
                }
            }

            Net.HttpRequest request = new Net.HttpRequest(usePost ? "POST" : "GET");
            request.setHeader("Range", "Bytes=" + start + "-" + end);
            request.setUrl(url);
            request.setTimeOut(30000);
            // The parameter map is sent as an encoded request body with either method.
            if (params != null) request.setContent(HttpParametersUtils.convertHttpParameters(params));
            // Makes sure the shared net client exists before it is used below.
            AssetsBundleManager.ensureNetClient();

            AssetsBundleManager.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    InputStream inputStream = null;
                    OutputStream outStream = null;
                    try {

                        int code = httpResponse.getStatus().getStatusCode();
                        // A 200 response carries the whole file rather than the range, so it is
                        // written only when the range is the whole file.
                        if (code == 206 || (code == 200 && start == 0 && String.valueOf(end + 1).equals(httpResponse.getHeader("Content-Length")))) {
                            // Progress is totalDownloaded as a whole percentage of this value. For
                            // example, 256000 bytes read of a 511999 span gives 50.
                            long contentLength = end - start;
                            inputStream = httpResponse.getResultAsStream();
                            // write(true) appends to the resumed file, and write(false) overwrites
                            // it.
                            outStream = file.write(resuming);

                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            long totalDownloaded = 0;
                            while ((bytesRead = inputStream.read(buffer, 0, 1024)) != -1) {
                                outStream.write(buffer, 0, bytesRead);
                                totalDownloaded += bytesRead;
                                progress = (int)(((double)totalDownloaded / (double)contentLength) * 100.0);
                            }

                            inputStream.close();
                            outStream.close();
                            status = 2;
                            if(!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] bytes read " + totalDownloaded);
                        }
                        else {
                            if(!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Response Failed exception " + url);
                            status = 3;
                        }
                    }
                    catch(Throwable t){
                        if (! ExtensionGDX.isDebug())
                            System.out.println("ABM-E][CLD] Response Failed exception " + url);
                        t.printStackTrace();
                        status = 3;
                    }
                    finally{
                        try {
                            if (inputStream != null) inputStream.close();
                            if (outStream != null) outStream.close();
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                        // Any path that did not reach status 2 ends as failed, including an
                        // exception thrown while closing.
                        if (status != 2) status = 3;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    if(! ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Response Failed Failed " + url);
                    t.printStackTrace();
                    status = 3;
                }

                @Override
                public void cancelled() {
                    if(! ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Request cancelled " + url);
                    status = 4;
                }

            });
        } catch (Exception e) {
            // Only errors raised while building or sending the request land here; response errors
            // go through the listener.
            e.printStackTrace();
        }
    }
}
