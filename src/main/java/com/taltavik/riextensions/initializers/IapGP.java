/*
 * Links the platform Iap hook to IAP.init; shutdown does nothing.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;

public class IapGP extends Iap {
    @Override
    public void initialize() {
        IAP.init();
    }

    @Override
    public void shutdown() {
    }
}
