/*
 * All three fields are volatile, so a write on one thread is seen by the other without locking.
 * The class has no methods and sets nothing itself.
 */
package com.taltavik.riextensions.admanager;

/**
 * Shared between a download thread and the thread waiting for it: the ad being loaded, whether
 * the load finished and whether the waiter gave up on it.
 */
public class Wrapp {
    public volatile Ad ad;
    public volatile boolean completed;
    public volatile boolean timedOut;
}
