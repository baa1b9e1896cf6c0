/*
 * One-method callback; implementers do their work in onAction, which takes and returns nothing.
 */
package com.netease.epay.sdk.util;

public interface ActionCallback {
    void onAction();
}
