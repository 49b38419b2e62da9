/*
 * Plain holder pairing a place title with the exception caught there.
 */
package com.taltavik.platform;

/**
 * One failure queued in PlatformService.errorReports: a title naming where it happened and the
 * exception itself.
 */
public class ErrorReport {

    public String title;
    public Exception exception;
}
