/*
 * Gathers the game's static platform services in one class: HTTP requests, a registry of hashed
 * string ids, date arithmetic on yyyy_MM_dd strings, random numbers, dialogs, vibration and
 * queries about the running platform. getStringFromServer and the POST branch of
 * sendRequestToServer share the static requestDone and serverResponse fields. Each clears them,
 * sends through Gdx.net, then polls every 200 ms until a listener callback sets requestDone, so it
 * blocks the calling thread and returns whatever serverResponse then holds. postRequest instead
 * waits on its own latch and keeps its result local. Loading the class starts a thread that drains
 * errorReports every 100 ms, and most other methods read GameGDX.instance, so that must be set
 * before they are called.
 */
package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.DialogueBoxWidImage;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.NetworkResponseListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlatformService {
    /**
     * Set false when a blocking request starts and true by whichever callback ends it. The waiting
     * loops here, BitmapLoadTask and ServerStringResponseHandler all write it.
     */
    public static boolean requestDone;
    /**
     * Body of the last request answered with status 200. Requests clear it before sending, so
     * after any other outcome it reads null.
     */
    public static String serverResponse;
    /**
     * Written by BitmapLoadTask: the loaded bitmap, or null when loading failed.
     */
    public static Bitmap serverBitmap;
    public static boolean dialogShown;
    /**
     * Maps each hash made by hashStringKey back to its string. When two strings give the same
     * hash, the later one replaces the earlier.
     */
    public static DictionaryKeyValue errorCodes = new DictionaryKeyValue();
    /**
     * Gate held by sendRequestToServer for the length of one request, so its callers take turns.
     */
    public static boolean requestInProgress = false;
    /**
     * Queue of ErrorReport objects, read and emptied by the thread started below.
     */
    public static ArrayList errorReports = new ArrayList();
    // Background thread that collects queued error reports into a request string and clears the queue
    static {
        try {
            // Runs for the life of the process and checks the queue every 100 ms.
            new Thread() {
                public void run() {
                    while (true) {
                        try {
                            if (errorReports.size() > 0) {
                                String data = "";
                                // Needs GameGDX.instance. While that is null the exception is
                                // caught below, the queue is left untouched, and the same reports
                                // are tried again on the next pass.
                                data += "name=" + GameGDX.instance.getGameName();
                                data += "&platform=android";
                                data += "&version=" + GameGDX.instance.getVersionName();
                                data += "&device=" + getDeviceId();
                                data += "&";
                                // Numbers only the reports that have an exception, so the keys
                                // stay consecutive. If entry 0 has no exception, entry 1 is
                                // written as title0, exception0 and so on.
                                int i1 = 0;
                                for (int i = 0; i < errorReports.size(); i++) {
                                    ErrorReport r = (ErrorReport) errorReports.get(i);
                                    if (r != null && r.exception != null) {
                                        data += "title" + i1 + "=" + r.title;
                                        data += "&exception" + i1 + "=" + r.exception;
                                        data += "&stacktrace" + i1 + "=" + formatReport(r);
                                        data += "&innerexception" + i1 + "=" + r.exception.getLocalizedMessage();
                                        data += "&data" + i1 + "=&";
                                        i1++;
                                    }
                                }

                                errorReports.clear();
                            }
                        } catch (Exception e) {
                            // Any failure is printed and the loop carries on, so one bad pass
                            // never ends the thread.
                            Debug.printError("ReportError Thread", e);
                        }
                        sleepThread(100);
                    }
                }
            }.start();
        } catch (Exception e) {
            Debug.printError("ReportErrorStart", e);
        }
    }

    /**
     * Folds the hashCode of each one-character substring, which equals that char's value, into a
     * running hash that starts at 17 and is multiplied by 31 at each step. For "ab": 17*31+97 =
     * 624, then 624*31+98 = 19442. The result is also recorded in errorCodes so it can be turned
     * back into the string.
     */
    public static int hashStringKey(String s) {
        int hash = 17;
        for (int i = 0; i < s.length(); i++) {
            int m = s.substring(i, i + 1).hashCode();
            hash = hash * 31 + m;
        }
        if (hash < 0) {
            hash = -hash;
        }
        errorCodes.put(hash, s);
        return hash;
    }

    /**
     * Only hashes already registered by hashStringKey during this run can be turned back into
     * their string.
     */
    public static String getHashedString(int key) {
        return ((String) errorCodes.get(key));
    }

    public static String formatReport(ErrorReport r) {

        return getStackTraceOfReport(r);
    }

    /**
     * Turns a yyyy_MM_dd string into its numbers split at the underscores, for example year, month
     * 1 to 12 and day. A part that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int[] splitDateParts(String date) {
        String[] parts = Utility.splitByRegex(date, "_");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    public static boolean isYesterday(String dateTime) {
        int[] today = splitDateParts(getTodayDate());
        Calendar cal = Calendar.getInstance();
        // Calendar months count from 0, hence the minus one. Moving back one day also crosses
        // month and year ends, so the first of a month becomes the last day of the month before.
        cal.set(today[0], today[1] - 1, today[2]);

        cal.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        String yesterday = sdf.format(cal.getTime());


        // Plain string comparison, so dateTime has to use exactly the yyyy_MM_dd form, with
        // zero-padded month and day, to match.
        if (dateTime.equals(yesterday)) {
            return true;
        } else {
            return false;
        }

    }

    public static String getStringFromServer(final String url, final NetworkResponseListener listener) {
        try {
            // Both shared fields are cleared before sending so an earlier result is never mistaken
            // for this one.
            requestDone = false;
            serverResponse = null;
            Net.HttpRequest httpGet = new Net.HttpRequest("GET");
            httpGet.setUrl(url);
            Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {

                        status = httpResponse.getStatus().getStatusCode();

                        // On any other status serverResponse keeps the null set above, so the
                        // listener and the caller both get null.
                        if (status == 200) {
                            setServerResponse(httpResponse.getResultAsString());

                            setRequestDone(true);
                            if (listener != null) {
                                listener.onResponse(getServerResponse());
                            }
                        } else {
                            setRequestDone(true);
                            if (listener != null) {
                                listener.onResponse(getServerResponse());
                            }

                        }
                    } catch (Exception ex) {
                        Debug.printError("PlatformService->GetStringFromServerIN:" + status, ex);
                        logException("PlatformService->GetStringFromServerIN:" + status, ex);
                        setServerResponse(null);
                        setRequestDone(true);

                        if (listener != null) {
                            listener.onResponse(getServerResponse());
                        }

                    }
                }

                @Override
                public void failed(Throwable t) {
                    setRequestDone(true);
                    if (listener != null) {
                        listener.onResponse(getServerResponse());
                    }
                }

                @Override
                public void cancelled() {
                    setRequestDone(true);
                    if (listener != null) {
                        listener.onResponse(getServerResponse());
                    }
                }
            });
            // Blocks the calling thread until one of the three callbacks, or the catch below, sets
            // requestDone.
            while (!requestDone) {
                sleepThread(200);
            }
        } catch (Exception e) {
            Debug.printError("PlatformService->GetStringFromServer", e);
            logException("PlatformService->GetStringFromServer", e);
            // Marking the request done here keeps a failed send from leaving the flag false for
            // the next waiter.
            requestDone = true;
        }
        Debug.print("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    /**
     * A null postParameters makes this a GET through getStringFromServer; anything else is sent as
     * the body of a POST. Either way the response text comes back on status 200, otherwise null,
     * and the listener, if given, gets the same value.
     */
    public static String sendRequestToServer(final String serviceName, final String postParameters, final NetworkResponseListener listener) {
        // Waits while another call of this method holds the gate. getStringFromServer itself does
        // not check it.
        while (requestInProgress) {
            sleepThread(200);
        }
        requestInProgress = true;

        Debug.print("Connecting server: " + serviceName, (short) 64);
        Debug.print("postParameters : " + postParameters, (short) 64);
        if (postParameters == null) {
            Debug.print("Doing HTTP_GET............", (short) 64);
            String response = getStringFromServer(serviceName, listener);
            // The gate is released before returning on the GET path too, or every later call would
            // wait forever.
            requestInProgress = false;
            Debug.print("Server response: " + response, (short) 64);
            return response;
        } else {

            try {
                requestDone = false;
                serverResponse = null;
                Net.HttpRequest httpPost = new Net.HttpRequest("POST");
                httpPost.setUrl(serviceName);
                httpPost.setContent(postParameters);
                Gdx.net.sendHttpRequest(httpPost, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
						int status=-1;
						try {
							status = httpResponse.getStatus().getStatusCode();
                        
						
                        if (status == 200) {
                            setServerResponse(httpResponse.getResultAsString());

                            setRequestDone(true);
                            if (listener != null) {
                                listener.onResponse(getServerResponse());
                            }

                        } else {

                            // A new Exception is passed only to carry a stack trace, since there
                            // is no thrown one to report.
                            Debug.printError("PlatformService->Invalid Status code:" + status, new Exception());
                            logException("PlatformService->Invalid Status code:" + status, new Exception());

                            setServerResponse(null);
                            setRequestDone(true);
                            if (listener != null) {
                                listener.onResponse(getServerResponse());
                            }

                        }
						} catch (Exception ex) {

                            Debug.printError("PlatformService->GetStringFromServerPostIN:" + status, ex);
                            logException("PlatformService->GetStringFromServerPostIN:" + status, ex);

                            setServerResponse(null);
                            setRequestDone(true);
                            if (listener != null) {
                                listener.onResponse(getServerResponse());
                            }

                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        setRequestDone(true);
                        if (listener != null) {
                            listener.onResponse(getServerResponse());
                        }
                    }

                    @Override
                    public void cancelled() {
                        setRequestDone(true);
                        if (listener != null) {
                            listener.onResponse(getServerResponse());
                        }
                    }
                });
                // Same 200 ms poll as the GET path; the callbacks above end it in each of their
                // branches.
                while (!requestDone) {
                    sleepThread(200);
                }
            } catch (Exception e) {
                Debug.printError("PlatformService->GetStringFromServerPost", e);
                logException("PlatformService->GetStringFromServerPost", e);
                requestDone = true;
            }

            // Released only after the wait, so the next caller cannot clear serverResponse while
            // this one still reads it.
            requestInProgress = false;
            Debug.print("Server response: " + serverResponse, (short) 64);
            return serverResponse;
        }

    }

    /**
     * Posts the content to the url and waits for the answer: the response text on status 200,
     * otherwise null. The request gives up after timeoutMillis.
     */
    public static String postRequest(String url, String content, int timeoutMillis) {
        final String[] response = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        try {
            Net.HttpRequest request = new Net.HttpRequest("POST");
            request.setUrl(url);
            request.setContent(content);
            request.setTimeOut(timeoutMillis);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    if (httpResponse.getStatus().getStatusCode() == 200) {
                        response[0] = httpResponse.getResultAsString();
                    }
                    done.countDown();
                }

                @Override
                public void failed(Throwable t) {
                    Debug.printError("PlatformService->postRequest", t);
                    done.countDown();
                }

                @Override
                public void cancelled() {
                    done.countDown();
                }
            });
            // Returns once any callback counts down; the request's timeout makes failed fire if no
            // answer comes. If this thread is interrupted, the catch logs it and whatever
            // response[0] holds so far, possibly null, is returned.
            done.await();
        } catch (Exception e) {
            Debug.printError("PlatformService->postRequest", e);
        }
        return response[0];
    }

    public static void openUrl(String url) {
        try {
            Gdx.net.openURI(url);
        } catch (Exception ex) {
            Debug.printError("platformService->openURL", ex);
            logException("platformService->openURL", ex);
        }
    }

    public static void printMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        Debug.print("***** Heap utilization statistics [MB] *****", (short) 1);
        // 1048576 bytes is 1024 * 1024, one megabyte. The integer division drops fractions, so 1.9
        // MB prints as 1.
        long mb = 1048576;
        Debug.print("Total Memory: " + runtime.totalMemory() / mb, (short) 1);
        Debug.print("Free Memory: " + runtime.freeMemory() / mb, (short) 1);
        Debug.print("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / mb, (short) 1);
        Debug.print("Max Memory: " + runtime.maxMemory() / mb, (short) 1);
    }

    public static void sleepThread(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception ex) {
            Debug.printError("platformservice->sleepthread", ex);
        }
    }

    /**
     * Puts each frame on its own line ending in a newline; an empty array gives "".
     */
    public static String stackTraceToString(StackTraceElement[] e)  {
        String s = "";
        for (int i = 0; i < e.length; i++) {
            s += e[i] + "\n";
        }
        return s;
    }

    public static String getStackTraceOfReport(ErrorReport report)  {
        return stackTraceToString(report.exception.getStackTrace());
    }

    /**
     * Starts the loading thread, which keeps the game updating while a view loads.
     */
    public static void startGame()  {
        GameGDX.instance.startLoadingThread();
    }

    public static void flushProfile()  {
        Storage.flushAndClear();
    }

    /**
     * True when this launch is one where the rating prompt may be offered.
     */
    public static boolean isGameReady()  {
        return GameGDX.instance.shouldShowRating();
    }

    /**
     * uniqueIdCounter is left alone too, so ids from getUniqueId keep rising across resets.
     */
    public static void reset()  {
        // errorCodes is kept: it names the keys hashed once into static ids (hashStringKey).
        requestDone = false;
        serverResponse = null;
        serverBitmap = null;
        dialogShown = false;
        requestInProgress = false;
    }

    public static void logException(String title, Exception ex)  {
    }

    public static void logThrowable(String title, Throwable ex)  {
    }

    public static void showDialogWithButton(String title, String content, String button)  {
        // A one-button dialog of type 2, with no button tags.
        showDialogView(2, title, content, new String[]{button}, null);
    }

    public static void showAlert(int code, String title, String content)  {
        new DialogBoxView(code, title, content, new String[]{"Ok"}, null, null).showIfNotShown();
    }

    public static void showSimpleAlert(String title, String content)  {
        new DialogBoxView(2, title, content, new String[]{"Ok"}, null, null).showIfNotShown();
    }

    public static DialogBoxView showDialog(int type, String title, String content, String button) {
        return showDialogView(type, title, content, new String[]{button}, null);
    }

    public static void showDialogNoExtra(int type, String title, String content, String[] buttons) {
        showDialogView(type, title, content, buttons, null);
    }

    public static DialogBoxView showDialogView(int type, String title, String content, String[] buttons, String[] buttonTags) {
        DialogBoxView dialog = new DialogBoxView(type, title, content, buttons, buttonTags, null);
        dialog.showIfNotShown();
        return dialog;
    }

    public static DialogBoxView showDialogViewWithChecks(int type, String title, String content, String[] buttons, String[] buttonTags, boolean[] checks) {
        DialogBoxView dialog = new DialogBoxView(type, title, content, buttons, buttonTags, checks);
        dialog.showIfNotShown();
        return dialog;
    }

    public static void showDialogAndStart(int type, String title, String content, String[] buttons, String[] buttonTags) {
        DialogBoxView dialog = new DialogBoxView(type, title, content, buttons, buttonTags, null);
        // The only helper here that adds a close button before showing the dialog.
        dialog.createCloseButton();
        dialog.showIfNotShown();
    }

    public static void showDialogButtons(int style, String title, String message, boolean visit, DialogBoxButtonInfo[] buttons)  {
        new DialogBoxView(style, title, message, buttons, visit).showIfNotShown();
    }

    public static String getServerResponse() {
        return serverResponse;
    }

    public static String setServerResponse(String serverResponse) {
        PlatformService.serverResponse = serverResponse;
        return serverResponse;
    }

    public static boolean setRequestDone(boolean requestDone) {
        PlatformService.requestDone = requestDone;
        return requestDone;
    }

    public static Bitmap setServerBitmap(Bitmap serverBitmap) {
        PlatformService.serverBitmap = serverBitmap;
        return serverBitmap;
    }

    public static void onStart()  {
    }

    public static void onStop()  {
    }

    public static void trackEvent(int category, String title)  {
        // The category number travels as its decimal string under the key "category".
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("category", "" + category);
        AnalyticsManager.logEvent(title, params, false);
    }

    public static void showBlankBox()  {
        System.out.println("CONSENT SHOW BLANK BOX");
        // One shared blank view, shown through the same showIfNotShown call the dialogs use.
        BlankGUIView.getInstance().showIfNotShown();
    }

    public static void dismissBlankBox()  {
        System.out.println("CONSENT dismissBlankBox");
        // With no current view there is nothing to remove it from, so nothing happens.
        if (GameManager.currentView != null) {
            GameManager.currentView.removeSubView(BlankGUIView.getInstance());
        }
    }

    /**
     * Formats the current local date with zero-padded month and day, the form splitDateParts and
     * the other date helpers expect.
     */
    public static String getTodayDate()  {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        return (simpleDateFormat.format(calendar.getTime()));
    }

    public static String getAdjustedDate()  {
        int[] today = splitDateParts(getTodayDate());
        Calendar cal = Calendar.getInstance();
        cal.set(today[0], today[1], today[2] + 1);
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(cal.getTime());
    }

    public static String getYesterdayDate()  {
        int[] today = splitDateParts(getTodayDate());
        Calendar cal = Calendar.getInstance();
        // Same computation as isYesterday, returning the date instead of comparing it.
        cal.set(today[0], today[1] - 1, today[2]);
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(cal.getTime());

    }

    /**
     * Whole days are counted; an unparseable input gives 0, the same as equal dates.
     */
    public static long daysBetween(String from, String to)  {
        DateFormat df = new SimpleDateFormat("yyyy_MM_dd");
        Date fromDate;
        Date toDate;
        long diff;
        try {
            fromDate = df.parse(from);
            toDate = df.parse(to);
            diff = toDate.getTime() - fromDate.getTime();
            // Math.round absorbs daylight-saving shifts, so a 23- or 25-hour gap between two dates
            // still counts as 1 day. The result is negative when to is before from.
            return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long hoursBetween(String from, String to)  {
        DateFormat df = new SimpleDateFormat("yyyy_MM_dd");
        Date fromDate;
        Date toDate;
        long diff;
        try {
            fromDate = df.parse(from);
            toDate = df.parse(to);
            diff = toDate.getTime() - fromDate.getTime();
            // Truncates toward zero. Since both inputs are whole dates the result is normally a
            // multiple of 24, and an unparseable input gives 0.
            return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getDayOfWeek()  {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // Date.getDay counts from 0 for Sunday to 6 for Saturday.
        return date.getDay();
    }

    public static String getDeviceId()  {
        return (GameGDX.instance.platform.getDeviceId());
    }

    /**
     * Ends the loading thread; the next startGame starts a new one.
     */
    public static void clearPendingState()  {
        GameGDX.instance.loadingThread = null;
        GameGDX.instance.loadingActive = false;
    }

    public static void setDeviceValue(final int id, final int value)  {
        GameGDX.instance.platform.setScreenSize(id, value);
    }

    public static void initGesture()  {
        // Replaces any earlier handler; clearGesture sets it back to null.
        GameGDX.instance.gestureHandler = new MyGesture();
    }

    public static void showDialogueWithImage(int style, String title, String content, String[] buttons, String[] tags, Bitmap b)  {
        new DialogueBoxWidImage(style, content, title, buttons, tags, null, b).showIfNotShown();
    }

    public static void vibrate(final int milliSec)  {
        final int finalMilliSec = milliSec;
        try {
            // Does nothing while the player has vibration turned off, and a failure is only
            // printed, never thrown.
            if (PlayerProfile.vibrationEnabled) {
                {
                    Gdx.input.vibrate(finalMilliSec);
                }
            }
        } catch (Exception ex) {
            Debug.print("exception in PlatformService.vibrate:" + ex, (short) 2);
        }

    }

    public static void vibrateGamePad(float p1, float p2, int milliSec)  {
        // Always asks for the high-frequency motor; vibrateGamePadWithDuration lets the caller
        // choose.
        vibrateGamePadWithDuration(p1, p2, milliSec, true);
    }

    public static void vibrateGamePadWithDuration(float p1, float p2, int milliSec, boolean highFreq)  {
        try {

            GameGDX.vibrationQueue.queueVibration(p1, p2, milliSec, highFreq);
        } catch (Exception ex) {
            Debug.print("exception in PlatformService.vibrateGamePad:" + ex, (short) 2);
        }

    }

    public static boolean isSupported()  {
        return true;
    }

    public static void resumeGame() {
        GameGDX.instance.resume();
    }

    public static void resetDeviceInfo()  {
        GameGDX.instance.platform.clearCache();
    }

    public static boolean isIOS()  {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDesktop()  {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAndroid()  {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            return true;
        } else {
            return false;
        }
    }


    public static int randomInt()  {
        return GameGDX.instance.random.nextInt();
    }

    public static int randomIntBelow(int limit)  {
        // limit must be positive, otherwise Random.nextInt throws IllegalArgumentException. The
        // result lies from 0 to limit minus 1.
        return GameGDX.instance.random.nextInt(limit);
    }

    public static int randomIntBetween(int start, int end)  {
        // end is exclusive. With start 3 and end 7: nextInt(4) gives 0 to 3, and adding 3 gives 3
        // to 6. end must be greater than start.
        return GameGDX.instance.random.nextInt(end - start) + start;
    }

    public static float randomFloat(float limit)  {
        // From 0 up to but not including limit.
        return (float) (GameGDX.instance.random.nextDouble() * limit);
    }

    public static float randomFloatBetween(float start, float end)  {
        // From start up to but not including end.
        return (float) (start + (GameGDX.instance.random.nextDouble() * (end - start)));
    }

    public static boolean randomBoolean()  {
        return GameGDX.instance.random.nextBoolean();
    }


    public static String randomNumberString(int limit)  {
        String rI = "";
        // Three draws joined as text, so with limit 100 the draws 7, 42 and 99 give "74299", from
        // 3 to 6 digits long.
        for (int i = 0; i < 3; i++) {
            rI = rI + PlatformService.randomIntBelow(limit);
        }
        return rI;
    }

    public static String hashWithSalt(String param)  {
        // The random suffix makes two calls with the same param almost always give different
        // values, and each result is registered in errorCodes.
        return hashStringKey(param + PlatformService.randomNumberString(100)) + "";
    }

    public static boolean isConnected()  {
        return GameGDX.instance.connectivity.isConnected();
    }

    public static int getMaxTextureSize()  {
        // The buffer has room for 16 ints because glGetIntegerv may write more than one value;
        // only the first is read.
        IntBuffer maxTextureSize = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(3379, maxTextureSize); // GL_MAX_TEXTURE_SIZE
        return maxTextureSize.get();
    }

    public static boolean isDefaultScale()  {
        // Same test as isScaleAtMost(1).
        return GameGDX.instance.platform.getDeviceScale() <= 1;
    }

    public static boolean isScaleAtMost(float val)  {
        return GameGDX.instance.platform.getDeviceScale() <= val;
    }

    public static long getTimeMillis()  {
        // getCurrentTimeMillis and currentTimeMillis return the same wall-clock time.
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis()  {
        return System.currentTimeMillis();
    }

    public static void clearGesture()  {
        GameGDX.instance.gestureHandler = null;
    }

    public static long currentTimeMillis() {
        return getCurrentTimeMillis();
    }

    public static void sleep(int time) {
        sleepThread(time);
    }

    /** The id of an animation or event name, the same hash the skeletons use. */
    public static int getAnimationId(String name) {
        // Ids are not reduced or bounded: two different names can share an id, and the later name
        // is then the one idToString returns.
        return hashStringKey(name);
    }

    public static int stringToId(String s) {
        return hashStringKey(s);
    }

    public static String idToString(int id) {
        return getHashedString(id);
    }

    public static String getStringFromHash(int id) {
        return getHashedString(id);
    }

    /** The name of a game-defined spot, whose id is the hash of its name, or null. */
    public static String getCustomSpotName(int spot) {
        return getHashedString(spot);
    }

    public static int randomInt(int limit) {
        return randomIntBelow(limit);
    }

    public static int randomIndex(int limit) {
        return randomIntBelow(limit);
    }

    public static int getRandom(int limit) {
        return randomIntBelow(limit);
    }

    public static int getRandomNumber(int start, int end) {
        return randomIntBetween(start, end);
    }

    public static int randomRange(int start, int end) {
        return randomIntBetween(start, end);
    }

    /**
     * Starts at 0, so the first id handed out is 1.
     */
    public static int uniqueIdCounter;

    /** A number no earlier call returned, for naming objects made at run time. */
    public static int getUniqueId() {
        return ++uniqueIdCounter;
    }

    public static void hideKeypad() {
        GameGDX.instance.platform.hideKeyboard();
    }

    /** Asks the player for a line of text; it comes back to the views as user input under id. */
    public static void requestTextInput(int id, String title) {
        GameGDX.instance.notifyPlatform(id, title);
    }

    public static void showMessage(String title, String content) {
        showSimpleAlert(title, content);
    }

    /** The game has been set up (its first frames ran through GameGDX.initGame). */
    public static boolean isReady() {
        return GameGDX.initialized;
    }

    /**
     * True when the services run without the libGDX game around them (a native Android host).
     */
    public static boolean isNativePlatform() {
        return Gdx.app == null;
    }

    /**
     * True where the game's thread must never wait for the services (the browser).
     */
    public static boolean isAsyncPlatform() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.WebGL;
    }

    /** Desktop runs keep no cloud saves. */
    public static boolean shouldSkipCloudUpload() {
        return isDesktop();
    }

    /** Gameplay begins: vibrations left over from the menus stop. */
    public static void onGameplayStart() {
        GameGDX.vibrationQueue.resetAll();
    }
}
