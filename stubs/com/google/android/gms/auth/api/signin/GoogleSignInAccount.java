// Stand-in for Google Sign-In's account type; the Play Games stand-ins take it as the local player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
