// Stand-in for androidx Credential Manager: the only credential on this device is the Google ID of
// one local player, handed out at once; clearing the credential state always succeeds.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public final class CredentialManager {
    private static final String LOCAL_PLAYER_ID = "local-player";

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Ignores the request and its options and never calls onError, unlike Credential Manager,
        // which can fail with a GetCredentialException.
        Credential credential = new GoogleIdTokenCredential.Builder().setId(LOCAL_PLAYER_ID).build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
