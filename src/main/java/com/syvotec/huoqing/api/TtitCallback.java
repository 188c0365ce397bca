/*
 * Two-way callback: onSuccess gets the result string, onFailure the exception.
 */
package com.syvotec.huoqing.api;

public interface TtitCallback {
    void onSuccess(String result);
    void onFailure(Exception e);
}
