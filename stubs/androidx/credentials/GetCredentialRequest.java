// Stand-in for androidx Credential Manager's GetCredentialRequest.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;
    private final boolean preferImmediatelyAvailableCredentials;

    GetCredentialRequest(List<CredentialOption> credentialOptions, boolean preferImmediatelyAvailableCredentials) {
        this.credentialOptions = credentialOptions;
        this.preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredentials;
    }

    public static final class Builder {
        private final List<CredentialOption> options = new ArrayList<>();
        private boolean preferImmediatelyAvailable;

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        public Builder setPreferImmediatelyAvailableCredentials(boolean prefer) {
            preferImmediatelyAvailable = prefer;
            return this;
        }

        public GetCredentialRequest build() {
            // An empty option list is accepted here, whereas the androidx build throws
            // IllegalArgumentException for it.
            return new GetCredentialRequest(new ArrayList<>(options), preferImmediatelyAvailable);
        }
    }
}
