// Stand-in for Google ID's GoogleIdTokenParsingException: the credential data holds no Google ID.
package com.google.android.libraries.identity.googleid;

public class GoogleIdTokenParsingException extends Exception {
    GoogleIdTokenParsingException(String message) {
        super(message);
    }
}
