// Stand-in for androidx Credential Manager's GetCredentialException (never raised by the stand-in).
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
}
