// Stand-in for Google UMP's ConsentInformation: whether a privacy options entry point is required.
package com.google.android.ump;

public interface ConsentInformation {
    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    enum PrivacyOptionsRequirementStatus {
        /**
         * The real enum also has REQUIRED and UNKNOWN.
         */
        NOT_REQUIRED
    }
}
