/*
 * Both showDialog forms build an array of DialogBoxButtonInfo and pass it to show. show uses the
 * game's dialog through ExtensionGDX.client when a client is set, and AndroidDialogbox otherwise.
 * In the code form, each button's Runnable calls the listener with the dialog id, button index and
 * payload. In the server form, each button's Runnable runs its JSON action through
 * PushMessageManager.doAction2. processDialogs sits in front of the server form and uses a stored
 * copy and the launch count to decide whether to show anything.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the services' dialogs: in the game's dialog view when the game is running, else as an
 * Android dialog. Dialogs can come from code (with a listener told which button was pressed) or
 * from the server (each button with a push action).
 */
public class DialogboxManager {

    /** Told which button of a dialog was pressed. */
    public interface DialogboxListener {
        void onDialogButton(int dialogId, int buttonIndex, Object payload);
    }

    public static void showDialog(final int dialogId, String title, String message, String[] buttons, final Object listener, final Object payload) {
        // A null button array gives an empty array, so the dialog gets no buttons.
        DialogBoxButtonInfo[] infos = new DialogBoxButtonInfo[buttons == null ? 0 : buttons.length];
        for (int i = 0; i < infos.length; i++) {
            // Copied into a final local so each Runnable captures its own index; the loop variable
            // itself cannot be captured.
            final int index = i;
            infos[i] = new DialogBoxButtonInfo(buttons[i], new Runnable() {
                @Override
                public void run() {
                    // If the listener is null or of another type, the button runs nothing.
                    if (listener instanceof DialogboxListener) ((DialogboxListener) listener).onDialogButton(dialogId, index, payload);
                }
            }, false);
        }
        show(title, message, infos);
    }

    /**
     * A dialog the server describes: {"title", "message", "buttons": [{"text", "action"}]}; a
     * button's action is run as a push message action.
     */
    public static void showDialog(JSONObject dialog) {
        String title = dialog.optString("title", "");
        String message = dialog.optString("message", "");
        JSONArray buttons = dialog.optJSONArray("buttons");
        int count = buttons == null ? 0 : buttons.length();
        // The array always has at least one slot, so a dialog without buttons still gets a single
        // "OK".
        DialogBoxButtonInfo[] infos = new DialogBoxButtonInfo[Math.max(1, count)];
        if (count == 0) infos[0] = new DialogBoxButtonInfo("OK");
        for (int i = 0; i < count; i++) {
            JSONObject button = buttons.optJSONObject(i);
            if (button == null) {
                // A plain string entry becomes a button with that text and no action.
                infos[i] = new DialogBoxButtonInfo(buttons.optString(i));
                continue;
            }
            final JSONObject action = button.optJSONObject("action");
            // A button without an "action" object gets a null Runnable.
            infos[i] = new DialogBoxButtonInfo(button.optString("text", "OK"), action == null ? null : new Runnable() {
                @Override
                public void run() {
                    PushMessageManager.doAction2(action, false);
                }
            }, false);
        }
        show(title, message, infos);
    }

    /**
     * The dialog of the server feedback: shown while its launch count lasts (each showing uses
     * one).
     */
    public static void processDialogs(JSONObject dialog) {
        JSONObject current = dialog;
        try {
            String stored = Utility.getStringPref("ri_server_dialog", null);
            if (stored != null) {
                JSONObject kept = new JSONObject(stored);
                // The stored copy replaces the incoming dialog only when both carry the same
                // signature; otherwise the incoming dialog is used as it is.
                if (kept.optString("signature").equals(dialog.optString("signature"))) current = kept;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When checkLaunchCount returns true, the method returns and nothing is shown.
        if (PushMessageManager.checkLaunchCount(current, "ri_server_dialog", true)) return;
        JSONObject content = current.optJSONObject("dialogbox");
        // The dialog content may be nested under "dialogbox" or be the object itself.
        showDialog(content != null ? content : current);
    }

    public static void show(String title, String message, DialogBoxButtonInfo[] buttons) {
        // Whenever a client is set, the game's view is used. For AndroidDialogbox the false is the
        // cancelable flag, so back or an outside touch does not close the dialog.
        if (ExtensionGDX.client != null) {
            ExtensionGDX.client.showDialog(title, message, false, buttons);
        } else {
            AndroidDialogbox.show(title, message, false, buttons);
        }
    }
}
