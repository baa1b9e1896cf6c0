/*
 * Stand-in for the Unity engine's UnityPlayer, not the engine: an empty view that records the
 * activity showing it, and a UnitySendMessage that logs what the engine would deliver.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        // Unity's constructor also starts the engine; this stub only records the activity.
        super(activity);
        currentActivity = activity;
    }

    /** Where the engine would call method on gameObject with message, this logs the three. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
