/*
 * Receives HDMI plug broadcasts and forwards each change to ExtensionGDX.client as onHdmiPlugged
 * or onHdmiUnplugged, printing any exception the callback throws.
 */
package com.taltavik.riextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.ext_gamemanager.ExtensionGDX;

public class HdmiListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if ("android.intent.action.HDMI_PLUGGED".equals(intent.getAction())) {
            // A broadcast without the state extra counts as unplugged.
            boolean isHdmiPlugged = intent.getBooleanExtra("state", false);
            if (!isHdmiPlugged) {
                try {
                    ExtensionGDX.client.onHdmiUnplugged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ExtensionGDX.client.onHdmiPlugged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
