/*
 * Detects Home and Recent Apps presses by listening for the system broadcast sent when system
 * dialogs close, then reads its "reason" extra to tell the two apart. Each match is recorded in
 * the static pressedReason and passed to the listener. setListener must be called before
 * startWatching, because it is what creates the receiver. Registering and unregistering run as
 * tasks on a single-thread executor, so they happen off the caller's thread and in the order they
 * were requested.
 */
package com.taltavik.newgameproject.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeWatcher {

    public OnHomePressedListener listener;
    public InnerRecevier receiver;
    public IntentFilter filter;
    /**
     * Static, so every instance shares it; reset to empty each time watching starts.
     */
    public static String pressedReason = "";
    public Context context ;
    public class InnerRecevier extends BroadcastReceiver{
        public final String reasonExtraKey = "reason";
        public final String recentAppsReason = "recentapps";
        public final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(reasonExtraKey);
                // A broadcast without a reason extra, or one that arrives while no listener is
                // set, is dropped. Reasons other than the two below are also ignored.
                if(reason != null && listener != null){
                    if(reason.equals(homeKeyReason)){
                        pressedReason = "HomePressed";
                        listener.onHomePressed();
                    }
                    else if(reason.equals(recentAppsReason)){
                        pressedReason = "recentAppPressed";
                        listener.onRecentAppsPressed();
                    }
                }
            }
        }
    }

    public void setListener(OnHomePressedListener listener){
        this.listener = listener;
        // start and stop do nothing until this call, because both check that the receiver exists.
        this.receiver = new InnerRecevier();
    }

    public HomeWatcher(Context context){
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * One worker thread, so a stop submitted after a start always runs after it.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public void startWatching(){
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if(receiver != null){
                    pressedReason = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(receiver, filter);
                    }
                }
            }
        });
    }

    public void stopWatching(){
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered, for example stop without start; it is printed and dropped here.
                try {
                    if(receiver != null){
                        context.unregisterReceiver(receiver);
                    }
                } catch (Throwable t){
                    t.printStackTrace();
                }
            }
        });
    }
}
