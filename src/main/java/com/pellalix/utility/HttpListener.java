package com.pellalix.utility;

/**
 * Implemented by the game; the response is null when every attempt failed.
 */
public interface HttpListener {
    void onResponse(String response);

    /**
     * Distinct from onResponse(null), which means every attempt failed.
     */
    void onCancelled();
}
