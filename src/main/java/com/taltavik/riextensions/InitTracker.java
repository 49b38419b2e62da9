/*
 * Records per-module initialization timing in static maps keyed by module name and sends one
 * analytics event summarizing it. reset must run first: it creates the maps and starts the overall
 * clock, and until then onModuleStart and onModuleComplete fail into their catch blocks. A module
 * is timed from onModuleStart to onModuleComplete, which stores its duration, status and finishing
 * thread. sendInitAnalytics then reports totals plus each module that was slow or did not succeed.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class InitTracker {

    // moduleName : InitStatus
    public static HashMap statusByModule;

    // moduleName : InitTime
    public static HashMap startTimeByModule;


    // moduleName : Duration
    public static HashMap durationByModule;

    // moduleName : ThreadName
    public static HashMap threadNameByModule;

    // moduleName : sequence no
    public static HashMap sequenceByModule;


    public static long initStartTimeMs;

    /**
     * Pre-incremented, so the first module seen gets sequence 1.
     */
    public static int sequenceCounter;

    public static void log(String data) {
        android.util.Log.d("initTracker",data);
    }

    public static int postParamReqCount;

    public static long postParamReqTimeTotal;

    public static long postParamEncTimeTotal;

    public static void sendInitAnalytics() {
        try {
            long initEndTimeMs = System.currentTimeMillis();

            DictionaryKeyValue<String, Object> value = new DictionaryKeyValue<>();

            // Measured from the last reset: 12340 ms gives 12.3.
            float init_time_sec = Utility.roundToDecimals((initEndTimeMs - initStartTimeMs) / 1000f, 1);



            value.put("isInternetConnected", Utility.isNetworkConnected());
            value.put("initTimeInSec", init_time_sec);
            // Totals are kept in ms and sent as seconds to one decimal, so 2340 ms becomes 2.3.
            value.put("postParamReqTime", Utility.roundToDecimals((postParamReqTimeTotal / 1000.0f),1));
            value.put("postParamEncTime", Utility.roundToDecimals((postParamEncTimeTotal / 1000.0f),1));
            value.put("postParamReqCount", postParamReqCount);

            for (String moduleName : (Set<String>) durationByModule.keySet()) {
                double duration = (float) durationByModule.get(moduleName);
                // Durations are stored as Float. A rounded 0.1 widens to slightly more than the
                // double 0.1, so it is reported as well.
                if (duration > 0.1 || statusByModule.get(moduleName) != InitTracker.status.success) {
                    // report slow or unsuccessful module
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("seq", sequenceByModule.get(moduleName));
                    jsonObject.put("tname", threadNameByModule.get(moduleName));
                    // The enum constant's name is sent, such as failed or pending.
                    jsonObject.put("status", "" + statusByModule.get(moduleName));
                    jsonObject.put("tsec", durationByModule.get(moduleName));

                    // Each reported module adds its own key to the event, with its details as a
                    // JSON string.
                    value.put(moduleName, jsonObject.toString());
                }
            }
            AnalyticsManager.logEvent("ri_ext_initialized", value, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public enum status {
        success, failed, disabled, pending
    }

    public static void reset() {
        postParamReqCount = 0;

        postParamEncTimeTotal = 0;

        postParamReqTimeTotal = 0;



        initStartTimeMs = System.currentTimeMillis();

        startTimeByModule = new HashMap<>();

        durationByModule = new HashMap<>();

        statusByModule = new HashMap<>();

        threadNameByModule = new HashMap<>();

        sequenceByModule = new HashMap<>();

        sequenceCounter = 0;
    }

    public static void onModuleComplete(String moduleName, status initStatus) {
        try {
            InitTracker.log("initTracker onModuleComplete: " + moduleName);

            // Dots become underscores in both start and complete, so one module maps to the same
            // key in each.
            moduleName = moduleName.replace(".","_");

            // Throws if onModuleStart was not called for this name since the last reset; the catch
            // then leaves the module unrecorded.
            long startTimeMs = (long) startTimeByModule.get(moduleName);

            long endTimeMs = System.currentTimeMillis();

            float timeTakenSec = Utility.roundToDecimals((endTimeMs - startTimeMs) / 1000f, 1);

            InitTracker.log("onModuleInitSuccessful  " + moduleName + " time : " + timeTakenSec + " status: " + initStatus + " tname " + Thread.currentThread().getName());


            // Keeps the sequence number from the start call if one exists.
            if (!sequenceByModule.containsKey(moduleName)) {
                int seq = ++sequenceCounter;
                sequenceByModule.put(moduleName, seq);
            }


            // A second completion for the same module overwrites its duration, status and thread
            // name.
            durationByModule.put(moduleName, timeTakenSec);
            statusByModule.put(moduleName, initStatus);
            threadNameByModule.put(moduleName, Thread.currentThread().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onModuleStart(String moduleName) {
        try {
            moduleName = moduleName.replace(".","_");

            long startTimeMs = System.currentTimeMillis();

            InitTracker.log("onModuleInitStarted  " + moduleName + " time : " + startTimeMs + " tid " + Thread.currentThread().getId());

            // keep the first sequence number of a module
            if (!sequenceByModule.containsKey(moduleName)) {
                int seq = ++sequenceCounter;
                sequenceByModule.put(moduleName, seq);
            }


            // A repeated start moves the module's start time forward.
            startTimeByModule.put(moduleName, startTimeMs);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Amounts are in ms; only the request total also counts calls.
     */
    public static void addPostParamEncTime(long postParamEncTime) {
        postParamEncTimeTotal += postParamEncTime;
    }

    public static void addPostParamReqTime(long postParamReqTime) {
        postParamReqTimeTotal += postParamReqTime;
        postParamReqCount++;
    }
}
