/*
 * Decides and records the player's data consent. isConsentResolved fills resolvedConsent lazily,
 * first from storage and then by assuming consent where none is required, and copies any known
 * value into ExtensionManager's consent and device-id flags. setUserConsent and setUserAge write
 * the choice through to storage, analytics and the ads provider. resolvedConsent is a cache shared
 * by these methods, so reset must run before a fresh read from storage is wanted.
 */
package com.taltavik.riextensions.privacy;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The player's data consent: where it is required (EU/EEA, UK, Switzerland, or an unknown
 * country), the choice is kept in storage; elsewhere consent is assumed. Setting it passes it to
 * the ad networks and analytics.
 */
public class GDPR {

    /**
     * The value is saved as the text "true" or "false" and read back with Boolean.parseBoolean, so
     * any other stored text counts as a refusal.
     */
    public static final String CONSENT_KEY = "ri_gdpr_user_consent";
    public static final String AGE_KEY = "ri_gdpr_user_age";
    public static final int AGE_OF_CONSENT = 16;

    public static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    /**
     * Null means not yet known; once set it is kept for the process, so storage is read only until
     * a value is found or reset is called.
     */
    public static Boolean resolvedConsent;

    /** Forgets what was read in an earlier session; storage keeps the choice. */
    public static void reset() {
        resolvedConsent = null;
    }

    public static boolean isGdprCountry(String country) {
        // The input is trimmed and upper-cased before the lookup, so " gb" matches "GB"; null
        // gives false.
        return country != null && GDPR_COUNTRIES.contains(country.trim().toUpperCase(Locale.ENGLISH));
    }

    /**
     * Whether the consent is known: chosen by the player before, or not required here (then it
     * is given). ExtensionManager.userConsent holds it afterwards.
     */
    public static boolean isConsentResolved() {
        if (resolvedConsent == null) {
            // A stored choice wins over the country rule, so a player who refused stays false even
            // where consent is not required.
            String stored = Storage.read(CONSENT_KEY, null);
            if (stored != null) {
                resolvedConsent = Boolean.parseBoolean(stored);
            } else if (!Utility.isConsentRequired()) {
                // Reached only when nothing is stored and consent is not required; otherwise
                // resolvedConsent stays null and the method returns false, leaving the caller to
                // ask the player.
                resolvedConsent = true;
            }
        }
        // Copied on every call, so the flags hold the cached value even when it was read on an
        // earlier call.
        if (resolvedConsent != null) {
            ExtensionManager.userConsent = resolvedConsent;
            ExtensionManager.deviceIdCollectionAllowed = resolvedConsent;
        }
        return resolvedConsent != null;
    }

    public static void setUserConsent(boolean consent) {
        resolvedConsent = consent;
        ExtensionManager.userConsent = consent;
        ExtensionManager.deviceIdCollectionAllowed = consent;
        // Saved in the "true"/"false" form that isConsentResolved parses back.
        Storage.save(CONSENT_KEY, "" + consent);
        AnalyticsManager.setConsentGiven(consent);
        // When no ads provider is set up yet, only storage and analytics learn of the choice.
        if (ExtensionManager.adsProvider != null) ExtensionManager.adsProvider.setGdprConsent(consent);
    }

    /** The age the player gave; below the age of consent no consent is taken. */
    public static void setUserAge(int age, boolean consent) {
        Storage.save(AGE_KEY, "" + age);
        // Example: age 15 with consent true saves "15" and records false; age 16 with consent true
        // records true. The age is saved even when the consent ends up false.
        setUserConsent(consent && age >= AGE_OF_CONSENT);
    }
}
