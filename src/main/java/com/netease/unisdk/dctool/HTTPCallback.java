package com.netease.unisdk.dctool;

/**
 * Implemented by callers to receive a queued request's result with the item's transParam, and return a flag.
 */
public interface HTTPCallback {
	boolean processResult(String result, String transParam);
}
