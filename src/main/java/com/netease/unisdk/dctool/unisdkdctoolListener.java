/*
 * Single callback method; each call carries one uploadID string.
 */
package com.netease.unisdk.dctool;

/**
 * Handed to unisdkdctool.ntInitConfigOfdctool; receives the upload server's answer to a report.
 */
public interface unisdkdctoolListener {
	void onUploadID(String uploadID);
}
