// Stand-in for Google ID's GoogleIdTokenCredential: the player's Google ID, carried in the
// credential's data bundle.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";

    private final String id;

    GoogleIdTokenCredential(String id) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, bundleOf(id));
        this.id = id;
    }

    private static Bundle bundleOf(String id) {
        Bundle data = new Bundle();
        data.putString(BUNDLE_KEY_ID, id);
        return data;
    }

    /**
     * Reads only the ID key; a null bundle or one without it throws. The library's credential also
     * carries an ID token, which this stub has no field for.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) throws GoogleIdTokenParsingException {
        String id = data == null ? null : data.getString(BUNDLE_KEY_ID);
        if (id == null) throw new GoogleIdTokenParsingException("No Google ID in the credential data");
        return new GoogleIdTokenCredential(id);
    }

    public String getId() {
        return id;
    }

    public static final class Builder {
        private String id;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public GoogleIdTokenCredential build() {
            return new GoogleIdTokenCredential(id);
        }
    }
}
