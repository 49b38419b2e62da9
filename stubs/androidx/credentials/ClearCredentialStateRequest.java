// Stand-in for androidx Credential Manager's ClearCredentialStateRequest (sign-out).
package androidx.credentials;

public class ClearCredentialStateRequest {
}
