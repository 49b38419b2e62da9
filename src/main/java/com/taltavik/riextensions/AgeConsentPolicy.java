/*
 * Shows a full-screen age picker over the app's root layout and records the user's age range as
 * consent. createInstance keeps one shared object. show builds the dialog on the UI thread, wires
 * the picker to that object's onValueChange, and calls toggleDialog to attach it. Choosing any row
 * other than "--" enables the confirm button, whose click turns the range into a number, hands it
 * to GDPR.setUserAge and removes the dialog. isConsentRecorded and getUserAge read the stored
 * preferences, so callers can skip the dialog once an age or consent is on record.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.privacy.GDPR;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.utilities.Utility;

public class AgeConsentPolicy  implements NumberPicker.OnValueChangeListener{

    /**
     * Set only by the confirm click, after the age has been passed on and the dialog removed.
     */
    public boolean consentGiven = false;
    public boolean dismissed = false;
    /**
     * Upper bound of the chosen range, for example 12 for "9 - 12" and 18 for "18+".
     */
    public int selectedAgeValue;

    /**
     * Label of the last non-"--" row picked. It stays null until the picker first moves to such a
     * row, which is also when the confirm button becomes clickable.
     */
    public String selectedAge;

    public RelativeLayout dialogLayout;
    public RelativeLayout containerLayout;
    public TextView titleView;
    public NumberPicker agePicker;
    public Button confirmButton;

    /**
     * Sized from the screen when the instance is constructed, and reused each time the dialog is
     * attached.
     */
    public final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    public String[] ageOptions;
    public Typeface dialogFont;
    public static AgeConsentPolicy instance;

    /**
     * Lazily creates the single shared instance. show registers that instance as the picker
     * listener, so callers should use this rather than constructing their own object.
     */
    public static AgeConsentPolicy createInstance(){
        if(instance==null)
            instance = new AgeConsentPolicy();
        return instance;
    }
    /**
     * Returns null until createInstance has run.
     */
    public static AgeConsentPolicy getInstance(){
        return instance;
    }

    /**
     * Parses the stored "userAge" preference, which defaults to "0". A value that is not an
     * integer is printed and 0 is returned, so 0 means no usable age is on record.
     */
    public int getUserAge(){
        try {
            return Integer.parseInt(Utility.getStringPref("userAge", "0"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * True if consent was given in this session, a non-"0" age is stored, or the "userAgeConsent"
     * preference holds anything other than "NA" (all compared case-insensitively).
     */
    public boolean isConsentRecorded() {
        return (consentGiven || !Utility.getStringPref("userAge", "0").equalsIgnoreCase("0") || !Utility.getStringPref("userAgeConsent", "NA").equalsIgnoreCase("NA"));
    }

    /**
     * Font and labels are prepared on the calling thread. Any exception here, such as a missing
     * font asset, is printed and no dialog is built.
     */
    public void show(final boolean b) {
        try {
            dialogFont = Typeface.createFromAsset(((Context) ExtensionManager.activityContext).getAssets(), "donotdelete/dialog_font.ttf");
            // Index 0 is the "--" placeholder, which keeps the confirm button disabled. The other
            // labels are parsed by the click handler.
            ageOptions = new String[6];
            ageOptions[0] = "--";
            ageOptions[1] = "1 - 5";
            ageOptions[2] = "6 - 8";
            ageOptions[3] = "9 - 12";
            ageOptions[4] = "13 - 17";
            ageOptions[5] = "18+";
            // Views are inflated and attached on the UI thread. An exception inside is printed and
            // leaves the dialog unattached.
            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater from = LayoutInflater.from((Context) ExtensionManager.activityContext);
                        dialogLayout = (RelativeLayout) from.inflate(R.layout.age_popup,null);
                        containerLayout = dialogLayout.findViewById(R.id.age_container);
                        titleView = dialogLayout.findViewById(R.id.age_title);
                        agePicker = dialogLayout.findViewById(R.id.age_picker);
                        confirmButton = dialogLayout.findViewById(R.id.age_confirm_button);
                        agePicker.setDisplayedValues(ageOptions);
                        // Picker values are indices into ageOptions, 0 to 5, and the wheel wraps
                        // around at both ends.
                        agePicker.setMinValue(0);
                        agePicker.setMaxValue(ageOptions.length-1);
                        agePicker.setWrapSelectorWheel(true);
                        agePicker.setOnValueChangedListener(AgeConsentPolicy.getInstance());
                        // Stays disabled until onValueChange sees a real range selected.
                        confirmButton.setEnabled(false);
                        confirmButton.setClickable(false);
                        if (dialogFont != null) {
                            titleView.setTypeface(dialogFont);
                        }
                        // With a D-pad, pressing center on the picker moves focus to the confirm
                        // button. Returning false still lets the picker handle the key as usual.
                        agePicker.setOnKeyListener(new View.OnKeyListener() {
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_DPAD_CENTER:
                                            agePicker.clearFocus();
                                            confirmButton.requestFocus();
                                            confirmButton.setFocusableInTouchMode(true);
                                            confirmButton.setFocusable(true);
                                            break;
                                    }
                                }
                                return false;
                            }
                        });

                        agePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                if (b){
                                    view.setBackgroundResource(R.drawable.picker_focused);
                                }else {
                                    view.setBackgroundResource(R.drawable.picker_background);
                                }
                            }
                        });
                        // D-pad up on the button sends focus back to the picker, the reverse of
                        // the picker's center key.
                        confirmButton.setOnKeyListener(new View.OnKeyListener() {
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_DPAD_UP:
                                            confirmButton.clearFocus();
                                            agePicker.requestFocus();
                                            agePicker.setFocusable(true);
                                            agePicker.setFocusableInTouchMode(true);
                                            break;
                                    }
                                }
                                return false;
                            }
                        });
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Range labels keep the number after the dash, so "13 - 17"
                                    // becomes 17. If the label is empty or "--", the previous
                                    // selectedAgeValue is passed on unchanged.
                                    if (!selectedAge.equalsIgnoreCase("") && !selectedAge.equalsIgnoreCase("--")) {
                                        if (selectedAge.equalsIgnoreCase("18+"))
                                            selectedAgeValue = 18;
                                        else
                                            selectedAgeValue = Integer.parseInt(selectedAge.substring(selectedAge.indexOf("-") + 1).trim());
                                    }
                                    // If parsing or this call throws, the exception is printed,
                                    // the dialog stays attached and consentGiven stays false.
                                    GDPR.setUserAge( selectedAgeValue, true);
                                    ((RelativeLayout) ExtensionManager.appObject).removeView(dialogLayout);
                                    consentGiven = true;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });
                        toggleDialog();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only raises the flag; the dialog view is not removed here.
     */
    public  void dismiss() {
        dismissed = true;
    }

    /**
     * Attaches the dialog when it is not on screen and detaches it otherwise. The view is added
     * only when the inflated layout had the age_container view, though the full-screen params are
     * set either way.
     */
    public final void toggleDialog() {
        new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
        if (!dialogLayout.isShown()) {
            if (containerLayout != null) {
                ((RelativeLayout) ExtensionManager.appObject).addView(dialogLayout);
            }
            dialogLayout.setLayoutParams(layoutParams);
            return;
        }
        ((RelativeLayout) ExtensionManager.appObject).removeView(dialogLayout);
    }
    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        // i1 is the new index. An index outside ageOptions, or a call before show has filled it,
        // is ignored.
        if(ageOptions!=null && i1<ageOptions.length){
            if(ageOptions[i1].equalsIgnoreCase("--")){
                if (confirmButton!=null){
                    confirmButton.setEnabled(false);
                    confirmButton.setClickable(false);
                }
            }else{
                if (confirmButton!=null){
                    confirmButton.setEnabled(true);
                    confirmButton.setClickable(true);
                    // The label is stored only when the button exists, so the click handler sees
                    // the row that enabled it.
                    selectedAge = ageOptions[i1];
                }
            }
        }
    }
}
