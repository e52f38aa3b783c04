/*
 * Two outcomes: onFailure receives an IOException for transport errors or a RuntimeException
 * holding the body for statuses 400 to 599.
 */
package com.torvenor.hrsdk.utils;

import okhttp3.Request;

/**
 * Result of one Common.request, delivered on the main thread.
 */
public interface HRCallback {

    void onFailure(Request request, Exception e);

    void onResponse(String response);
}
