/*
 * Starts CustomActivity as a launcher would, then acts as the Unity side does and prints what it
 * sees instead of asserting. It prints the system UI flags after the focus delay, the keyboard
 * overlay's field before and after Done, the static Text result and each log line under the Unity
 * tag.
 */
package com.netease.hellobeastie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts CustomActivity as Android starts a launcher activity, then does what Unity's scripts do:
 * opens the keyboard overlay, types and presses Done. Run: mvn -B test -Dtest=CustomActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class CustomActivityExample {

    @Test
    public void run() {
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // Regaining focus schedules the bars to be hidden again after a delay, not at once.
        activity.onWindowFocusChanged(true);
        // The main looper only runs delayed work when its clock is moved, so 300 ms is needed for
        // the scheduled hide to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("system UI flags: 0x"
                + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));

        // OnKeyboard is static and reaches the running activity itself, adding the overlay whose
        // field has id et and holds the given text.
        CustomActivity.OnKeyboard("Beastie", 0);
        CustomEditText field = activity.findViewById(R.id.et);
        System.out.println("overlay shown: " + (field != null) + ", holding \"" + field.getText() + "\"");
        field.setText("Hello Beastie");
        // Done sends the field's text on, stores it in CustomActivity.Text and removes the
        // overlay, which the next lines print.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        System.out.println("overlay shown after Done: " + (activity.findViewById(R.id.et) != null));
        System.out.println("CustomActivity.Text: " + CustomActivity.Text);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("log Unity: " + item.msg);
        }
    }
}
