package com.netease.unisdk.dctool;

/**
 * Implemented by callers to receive two result strings and return a flag.
 */
public interface HTTPCallback {
	boolean processResult(String apr, String content);
}
