/*
 * Checks CustomActivity's immersive mode and its keyboard overlay. Launch and a delayed focus
 * callback hide the system bars, and losing focus cancels that hide. The static OnKeyboard entry
 * point opens a field whose text goes to Unity only on Done. Each test launches a fresh activity
 * and clears the static Text and the shadow log, because both outlive the activity, and the
 * helpers read the decor view, the overlay field and the Unity log lines.
 */
package com.netease.hellobeastie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    /**
     * The full set of system UI flags the activity sets to hide the status and navigation bars,
     * compared as one exact value.
     */
    private static final int HIDDEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private CustomActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // Text and the log are static and shared by all tests, so each test starts them empty.
        // tapOutsideTheFieldClosesWithoutSending relies on Text being empty.
        CustomActivity.Text = "";
        ShadowLog.clear();
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    private CustomEditText field() {
        return activity.findViewById(R.id.et);
    }

    /**
     * True when any Unity log line records the OnValueChange message with exactly this text, which
     * is how the tests see what reached Unity.
     */
    private boolean unityGot(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("UnitySendMessage(AndroidKeyboard, OnValueChange, " + text + ")")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchHidesBarsAndFocusHidesThemAgainAfterTheDelay() {
        assertEquals(HIDDEN, decor().getSystemUiVisibility());
        // Only the adjust bits of softInputMode are compared, because the mode also holds state
        // bits.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

        decor().setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // At 299 ms the flags are still 0, and one more millisecond makes 300 ms, when the hide
        // runs. This pins the delay to exactly 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(0, decor().getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(HIDDEN, decor().getSystemUiVisibility());
    }

    @Test
    public void focusLostBeforeTheDelayCancelsTheHide() {
        decor().setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // Losing focus before the 300 ms are over removes the pending hide, so even a full second
        // later the flags stay 0.
        activity.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, decor().getSystemUiVisibility());
    }

    @Test
    public void keyboardOverlaySendsTheTextToUnityOnDone() {
        CustomActivity.OnKeyboard("hello", 0);
        CustomEditText field = field();
        assertNotNull(field);
        assertEquals("hello", field.getText().toString());
        assertTrue(field.hasFocus());
        // The first Unity log line records the open call with its text and its mode, 0 here.
        assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.contains("OnKeyboard(hello,0)"));

        field.setText("typed");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(unityGot("typed"));
        assertEquals("typed", CustomActivity.Text);
        assertNull(field());
        // Closing the overlay on Done hides the bars again.
        assertEquals(HIDDEN, decor().getSystemUiVisibility());
    }

    @Test
    public void secondOpenReplacesTheFirstOverlay() {
        CustomActivity.OnKeyboard("first", 0);
        // Opening again while an overlay is showing leaves a single field holding the newer text,
        // and Done sends only that.
        CustomActivity.OnKeyboard("second", 0);
        assertEquals("second", field().getText().toString());

        field().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(unityGot("second"));
        assertNull(field());
    }

    @Test
    public void passwordFieldIsMaskedAndNotLogged() {
        // Mode 1 opens a password field: password input type, masked display, and the text
        // replaced by *** in the log.
        CustomActivity.OnKeyboard("secret", 1);
        CustomEditText field = field();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            assertFalse(item.msg.contains("secret"));
        }
        assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.contains("OnKeyboard(***,1)"));
    }

    @Test
    public void tapOutsideTheFieldClosesWithoutSending() {
        CustomActivity.OnKeyboard("draft", 0);
        // A tap on the layout outside the field removes the overlay without sending its text, so
        // Text stays empty.
        activity.findViewById(R.id.mainlayout).performClick();
        assertNull(field());
        assertFalse(unityGot("draft"));
        assertEquals("", CustomActivity.Text);
    }
}
