/*
 * Stand-in for the Unity engine's UnityPlayerActivity, not the engine: it only makes a
 * UnityPlayer for itself and shows it, so that the project's activity can run without Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's also forwards lifecycle calls to its player; this doesn't.
        setContentView(new UnityPlayer(this));
    }
}
