// Stand-in for androidx Credential Manager's CredentialOption: one kind of credential asked for.
package androidx.credentials;

public abstract class CredentialOption {
}
