/*
 * Pairs a receipt check's status with the grant decision; the constructor stores both as given and
 * does not check that they agree.
 */
package com.taltavik.riextensions.iap;

/**
 * What a receipt check said about a purchase: its status (VALID, INVALID, or UNVERIFIED when no
 * check could be made) and whether the purchase may be granted.
 */
public class IAPVerificationResponse {
    public static final String VALID = "valid";
    public static final String INVALID = "invalid";
    public static final String UNVERIFIED = "unverified";

    public final String status;
    public final boolean verified;

    public IAPVerificationResponse(String status, boolean verified) {
        this.status = status;
        this.verified = verified;
    }
}
