/*
 * Callback interface delivering a single string result to its caller.
 */
package com.sy277.sdk.callback;

public interface StringCallback {
    void onResult(String result);
}
