// Stand-in for Facebook Login's LoginResult: the permissions the login granted.
package com.facebook.login;

import java.util.Set;

/**
 * It has no getters, unlike the Facebook SDK's LoginResult.
 */
public class LoginResult {
    private final Set<String> recentlyGrantedPermissions;

    LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }
}
