// Stand-in for androidx Credential Manager's ClearCredentialException (never raised by the stand-in).
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
}
