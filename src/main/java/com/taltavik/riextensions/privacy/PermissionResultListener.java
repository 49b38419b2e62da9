/*
 * Callback with the request code, the permissions asked and each one's grant result, matched by
 * index.
 */
package com.taltavik.riextensions.privacy;

/**
 * Told the result of a runtime permission request (ExtensionManager.permissionListener).
 */
public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
