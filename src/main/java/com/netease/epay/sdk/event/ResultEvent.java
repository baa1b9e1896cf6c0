/*
 * Carries a finished SDK flow's outcome to the app as an immutable pair: QuickPayHandler and
 * FingerprintFragment.endPrompt build one and post it on the default EventBus, where each
 * registered object's onEvent(ResultEvent) receives it.
 */
package com.netease.epay.sdk.event;

/**
 * What the SDK posts on the EventBus for the app: what ended (type) and how (code). Type 3 is a
 * password check passed for another purpose, with code 101 or 102 by bizType.
 */
public class ResultEvent {
    /** The quick payment after a password check: CODE_SUCCESS or CODE_FAIL. */
    public static final int TYPE_PAY = 1;
    /** The fingerprint-pay prompt: CODE_SUCCESS when it opened fingerprint payment, else CODE_FAIL. */
    public static final int TYPE_FINGERPRINT = 2;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;

    public final int type;
    public final int code;

    public ResultEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }
}
