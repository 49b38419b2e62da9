/*
 * Fetches a server-side ad description as JSON by POST, then prepares it for display either as an
 * image or text ad or as a web bundle stored locally. cache walks the "render" array: text and
 * image entries only record values, while the first webview entry saves the fetched HTML and its
 * listed files under a per-spot, per-config folder and returns at once. Without a webview entry,
 * cache then downloads the bitmap and reads the click URL, action flag and beacon URLs. show fires
 * the beacons on a background thread, and launchAd picks the activity by whether WebView.html
 * exists for configId, so cache must run first.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds the state of one cached ad: cache fills the public fields and show and
 * launchAd read them.
 */
public class ServersideAd extends Ad {

	public static void init(){
		Debug.log("serversidead init");
	}

	public Bitmap bitmap = null;
	/**
	 * For image entries this is the picture URL; for webview entries it is the URL whose POST
	 * response is saved as WebView.html.
	 */
	public String bitmapUrl = null;
	public String text = null;
	public String clickUrl = null;
	/**
	 * Set only on the non-webview path of cache, from the response's "beacon" array; each URL is
	 * POSTed once per show.
	 */
	public String[] beacons = null;
	public String spot;
	/**
	 * Each action entry overwrites this, so the last entry's "action" value decides it, true only
	 * for the exact string "1".
	 */
	public boolean actionEnabled =false;
	public boolean isLoaded=false;
	/**
	 * Names the subfolder under the spot folder that holds the webview bundle; launchAd rebuilds
	 * the WebView.html path from it.
	 */
	public String configId=null;
	/**
	 * Static and shared by all instances; launchAd tests this copy, not the instance bitmap, to
	 * decide whether the image activity can open.
	 */
	public static Bitmap cachedBitmap=null;

	private void log(String msg) {
		Debug.log("<SERVER_AD>" + msg);
	}

	/**
	 * Root folder in the app's private files dir; cache and launchAd build root/spot/configId
	 * beneath it.
	 */
	public static String getLocalPath(){
		return (((Context)ExtensionManager.activityContext).getFilesDir().getPath()+"/serverAdLocal");
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before the prefix test, and the added
	 * separator makes a sibling such as "top-other" fail against base "top"; e.g. "top/../x"
	 * resolves beside "top" and returns false, and the base folder itself also returns false.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	/**
	 * Returns true only after onCacheSucceeded; every failure path sets a failure reason, and any
	 * exception, including a missing JSON key, ends in the final catch with false.
	 */
	@Override
	public boolean cache(String spot, String size) {
		Debug.log("cache serversidead ad");
		this.spot = spot;
		try {
			onCacheStarted();
			// These POST parameters are reused for the webview HTML request further down.
			DictionaryKeyValue<String, Object> extraParams = Utility.buildPostParams(true);
			extraParams.put("adLocation",spot);
			extraParams.put("isWebviewSupport",true);
			String url = "https://www.adserver.example/adManager/serverside/ad.php?gaID=0";  
			String responseString = Utility.requestServerString(url, Utility.buildQueryString(extraParams), "POST");
			// Responses under 10 characters, such as an empty string, are rejected before JSON
			// parsing.
			if (responseString == null || responseString.length() < 10) {
				setFailureReason("responseString:" + responseString);
				return false;
			}

			JSONObject rootObject = new JSONObject(responseString);
			JSONArray render = rootObject.getJSONArray("render");
			// A later text or image entry overwrites an earlier one of the same type, but a
			// webview entry ends the method.
			for (int i = 0; i < render.length(); i++) {
				JSONObject jo = render.getJSONObject(i);
				String type = jo.getString("type");
				
				
				switch(type) {
				case "text":
					text = jo.getString("text");
					Debug.log("-----serverSideAd text = "+text);
					break;
				case "image":
					bitmapUrl = jo.getString("url");
					
					Debug.log("-----serverSideAd bitmapUrl = "+bitmapUrl);
					break;
				case "webview": {
					bitmapUrl = jo.getString("url");
					log("WebView URL : " + url);

					JSONArray files = jo.getJSONArray("files");

					// Fetched before any folder checks; a null result only means WebView.html is
					// not written.
					String fileContent = Utility.requestServerString(bitmapUrl, Utility.buildQueryString(extraParams), "POST");

					Writer writer = null;
					
					configId = jo.getString("config_id");

					// delete all old folders with config_id different than new config id
					String mainLocalFilePath = getLocalPath()+"/"+spot+"/";

					File f = new File(mainLocalFilePath);
					// Rejects a config_id such as "../other" that would resolve outside the spot
					// folder, before anything is deleted or written.
					if (!isInsideFolder(f, new File(mainLocalFilePath + configId))) {
						setFailureReason("invalidConfigId:" + configId);
						return false;
					}
					// listFiles gives null when the spot folder does not exist yet. Every
					// subfolder whose name differs from configId, ignoring case, is removed
					// recursively, while plain files are left in place.
					File[] files1 = f.listFiles();
					if (files1 != null) {
						for (File child : files1) {
							if (child.isDirectory()) {
								if (configId.equalsIgnoreCase(child.getName())) {
									continue;
								} else {
									Utility.deleteRecursive(child);
								}
							}
						}
					}

					String localFilePath = getLocalPath()+"/"+spot+"/"+configId+"/"+"WebView.html";
					File file = new File(localFilePath);

					// An existing WebView.html is kept, so content for a config_id already on disk
					// is not rewritten.
					if(file.exists() == false) {
						File parent = file.getParentFile();//This will create all parents as well
						if(parent != null) {
							parent.mkdirs();
						}
						if(fileContent != null) {
							writer = null;

							BufferedWriter bw = null;
							try
							{
								writer = new FileWriter(file);
								bw = new BufferedWriter(writer);
								bw.write(fileContent);
								// Closing flushes the buffered text into the file; without it the
								// page could stay partly written.
								bw.close();
							} catch (Exception e) {
								try {
									// Removing the partial file lets a later cache call write the
									// page again instead of keeping a truncated one.
									file.delete();
									if(writer!=null)
										writer.close();
									if(bw!=null)
										bw.close();
									setFailureReason("writerFailed");
									return false;
								} catch (Exception e1) {
									setFailureReason("writerFailedException");
									e.printStackTrace();
									return false;
								}
							}
						}
					}


					for (int j=0;j<files.length();j++) {

						String urlToDownload= files.get(j).toString();
						String fileNameLocal = urlToDownload.substring(urlToDownload.lastIndexOf('/') + 1);

						String localFile = getLocalPath()+"/"+spot+"/"+configId+"/"+fileNameLocal;

						log("File To download : " + fileNameLocal + " : " + localFile);
						File fileToCheck = new File(localFile);
						// Rejects names such as ".." that would leave the config folder.
						if (!isInsideFolder(new File(getLocalPath()+"/"+spot+"/"+configId), fileToCheck)) {
							log("Invalid file name " + fileNameLocal);
							setFailureReason("Invalid file name " + fileNameLocal);
							return false;
						}
						if(fileToCheck.exists() == false) {
							boolean success ;
							// Entries beginning with "assets/" are copied with copyAssetToFile
							// instead of being downloaded.
							if(urlToDownload.startsWith("assets/")){
								success = Utility.copyAssetToFile(urlToDownload,localFile);
								if(success == false) {
									log("Failed to copy file " + urlToDownload);
									setFailureReason("Failed to copy file" + urlToDownload);
									return false;
								}
							}else{
								success = Utility.downloadFile(urlToDownload, localFile);
								if(success == false) {
									log("Failed to download file " + urlToDownload);
									setFailureReason("Failed to download file " + urlToDownload);
									return false;
								}

							}

						} else {
							log("File already in memory, No need to download");
						}
					}

					// a webview ad is complete once its files are in place
					onCacheSucceeded();
					return true;
				}
				default:
					break;
				}

			}

			// Reached only when the render array held no webview entry.
			bitmap = Utility.downloadBitmap(bitmapUrl);
			// launchAd checks this static copy.
			cachedBitmap=bitmap;

			// A text entry alone is enough; otherwise both the image URL and its downloaded bitmap
			// are needed.
			if((bitmapUrl == null || bitmap == null) && text == null) {
				setFailureReason("URL:"+ url+" bitmap:"+bitmap+" text:"+text);
				return false;
			}

			//check if action is url

			JSONArray actionArray = rootObject.getJSONArray("action");

			// clickUrl comes from the last entry of type "url".
			for (int i = 0; i < actionArray.length(); i++) {
				JSONObject jo = actionArray.getJSONObject(i);
				String type = jo.getString("type");
				if(type.equals("url")) {
					clickUrl = jo.getString("url");
					Debug.log("----clickUrl in cacheAd = "+clickUrl);
				}
				if(jo.getString("action")!=null){
					actionEnabled = jo.getString("action").equals("1")?true:false;

				}

			}

			// A blank or whitespace-only click URL fails the cache.
			if(clickUrl == null || clickUrl.trim().equals("")) {
				setFailureReason("clickUrl:"+ clickUrl);
				return false;
			}

			// The "beacon" key is required; if it is absent, getJSONArray throws and the outer
			// catch returns false.
			JSONArray beaconUrlArray =rootObject.getJSONArray("beacon");
			beacons = new String[beaconUrlArray.length()];
			for (int i = 0; i < beacons.length; i++) {
				beacons[i] = beaconUrlArray.getString(i);
			}

			onCacheSucceeded();
			return true;

		} catch (Exception e) {
			setFailureReason("clickUrl:"+ e.getMessage());
			Debug.log("<<Exception Invalid response for House AD-----!!!!!!");
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void cancel() {}

	@Override
	public boolean isReady() {
		//We are ready by now as cache takes care of it
		return true;
	}

	/**
	 * Beacons are sent before the activity starts and are not awaited. The spot argument, not the
	 * field, builds the file path.
	 */
	@Override
	public void show(final String spot) {

		fireBeacons();
		launchAd(spot);
	}

	/**
	 * One new thread POSTs the beacons in order and ignores the responses; an exception stops the
	 * remaining beacons.
	 */
	public final void fireBeacons() {
		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < beacons.length; i++) {
						//Fire the confirmation and not worry about the response.
						Utility.requestServerString(beacons[i], null, "POST");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Opens ServerSideAdWebViewActivity when WebView.html exists for configId; otherwise it opens
	 * ServerSideAdActivity if a bitmap was cached, and if neither is available it resets
	 * AdManager's show state instead.
	 */
	public final void launchAd(String spot) {
		String localFilePath = getLocalPath()+"/"+spot+"/"+configId+"/"+"WebView.html";
		File file = new File(localFilePath);
		if(file.exists()==false){
			if(cachedBitmap!=null){
				Intent intent = new Intent((Activity) ExtensionManager.activityContext, ServerSideAdActivity.class);
				intent.putExtra("url", localFilePath);
				intent.putExtra("timer", 99999);
				intent.putExtra("clickUrl", clickUrl);
				intent.putExtra("beacons", beacons);
				intent.putExtra("spot", spot);
				intent.putExtra("cacheTimeInSeconds",getCacheTimeInSec());
				log("launchServerSideAdActivity() : "+localFilePath);
				((Activity) ExtensionManager.activityContext).startActivity(intent);
			}else
				AdManager.resetShowState();
		}else{
			Intent intent = new Intent((Activity) ExtensionManager.activityContext, ServerSideAdWebViewActivity.class);
			intent.putExtra("url", localFilePath);
			intent.putExtra("timer", 99999);

			log("launchServerSideAdActivity() : "+localFilePath);
			((Activity) ExtensionManager.activityContext).startActivity(intent);
		}
	}
}
