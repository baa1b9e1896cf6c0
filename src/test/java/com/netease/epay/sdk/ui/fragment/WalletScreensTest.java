/*
 * Each test shows one wallet screen in a fresh Robolectric FragmentActivity, drives it through its
 * views, and waits for the server's reply by sleeping and idling the main looper. Outcomes are
 * checked through the ResultEvents collected from the EventBus, the twoButtonMsg dialog in the
 * fragment manager, the latest toast, any ProgressDialog still showing, and whether the screen is
 * still added.
 */
package com.netease.epay.sdk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.netease.epay.sdk.R;
import com.netease.epay.sdk.event.ResultEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** The wallet's password check and fingerprint-pay prompt, shown in an app's FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {
    /**
     * A copy-on-write list, so the test can read and clear it while events may still be added.
     */
    private final List<ResultEvent> events = new CopyOnWriteArrayList<>();
    private FragmentActivity activity;

    public void onEvent(ResultEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // A new activity per test, set up through resume, so each test starts with an empty
        // fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registered before any screen is shown, so no result is missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test's instance from collecting events posted in the next test.
        EventBus.getDefault().unregister(this);
    }

    /** Runs the main looper until done holds: responses come back from another thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds, before the assertion below fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs posted main-thread work, where BaseRequest hands over responses.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends DialogFragment> T show(T fragment) {
        fragment.show(activity.getSupportFragmentManager(), "screen");
        // Idling runs the show transaction, so getDialog and its views exist when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static EditText field(DialogFragment fragment) {
        // et_pwd is the password field in both password layouts.
        return fragment.getDialog().findViewById(R.id.et_pwd);
    }

    private static void assertLoadingEnded() {
        // Fails if any ProgressDialog shown during the test is still on screen, meaning the
        // loading was not ended.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    private ResultEvent lastEvent() throws InterruptedException {
        // Waits for at least one event, then returns the newest.
        await(() -> !events.isEmpty());
        return events.get(events.size() - 1);
    }

    @Test
    public void rightShortPasswordPaysWithTheQuickPayId() throws Exception {
        // A unique id per run, so the matching line in the file read below can only come from this
        // payment.
        String quickPayId = "qp-" + System.nanoTime();
        CheckPwdBaseFragment frag = show(CheckPwdBaseFragment.newInstance("shortPwd", quickPayId, 1));
        // Six digits set at once start the check without any button.
        field(frag).setText("123456");
        ResultEvent paid = lastEvent();
        assertEquals(ResultEvent.TYPE_PAY, paid.type);
        assertEquals(ResultEvent.CODE_SUCCESS, paid.code);
        // The screen closes after a successful payment.
        assertFalse(frag.isAdded());
        assertLoadingEnded();
        // The test expects a line of paid followed by the id in this file under target.
        assertTrue(Files.readAllLines(Path.of("target/stub-payments.txt")).contains("paid " + quickPayId));
    }

    @Test
    public void bizTypesTwoAndThreePostTheirResults() throws Exception {
        // Runs the same flow for both bizTypes, clearing events so each lastEvent belongs to its
        // own pass.
        for (int bizType : new int[] {2, 3}) {
            events.clear();
            CheckPwdBaseFragment frag = show(CheckPwdBaseFragment.newInstance("pwd", "qp", bizType));
            field(frag).setText("123456");
            // The full-password screen checks only on confirm, unlike the six-digit one.
            frag.getDialog().findViewById(R.id.btn_confirm).performClick();
            ResultEvent event = lastEvent();
            assertEquals(3, event.type);
            assertEquals(bizType == 2 ? 101 : 102, event.code);
            // Each bizType's screen closes after its event.
            assertFalse(frag.isAdded());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsTheField() throws Exception {
        CheckPwdBaseFragment frag = show(CheckPwdBaseFragment.newInstance("shortPwd", "qp", 1));
        field(frag).setText("654321");
        // A rejected password shows the message dialog instead of posting an event.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("twoButtonMsg") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("twoButtonMsg");
        // The dialog's arguments carry the server's code and message unchanged.
        assertEquals("060007", dialog.getArguments().getString(TwoButtonDialog.CODE));
        assertEquals("支付密码错误，请重新输入", dialog.getArguments().getString(TwoButtonDialog.MESSAGE));
        // onValidateFailed emptied the field.
        assertEquals("", field(frag).getText().toString());
        // The password screen stays open for another try.
        assertTrue(frag.isAdded());
        assertLoadingEnded();
        // A wrong password posts no ResultEvent.
        assertTrue(events.isEmpty());
    }

    @Test
    public void lockedPasswordCodeAlsoGetsTheTwoButtonDialog() {
        CheckPwdBaseFragment frag = show(CheckPwdBaseFragment.newInstance("pwd", "qp", 1));
        // Feeds a response body straight to the listener, with no request, to check that code
        // 060006 also leads to the two-button dialog.
        new ValidatePwdListener(frag).response("{\"code\":\"060006\",\"message\":\"密码已锁定\"}");
        // Lets the dialog's show transaction run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("twoButtonMsg");
        assertEquals("密码已锁定", dialog.getArguments().getString(TwoButtonDialog.MESSAGE));
    }

    @Test
    public void emptyPasswordToastsTheServersMessage() throws Exception {
        CheckPwdBaseFragment frag = show(CheckPwdBaseFragment.newInstance("pwd", "qp", 1));
        // Confirm with nothing typed still sends the check; the server's reply comes back as a
        // toast.
        frag.getDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        // The empty-password reply opens no two-button dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("twoButtonMsg"));
        assertLoadingEnded();
    }

    @Test
    public void closeControlDismissesAndUnknownPayTypeGivesNull() {
        CheckPwdBaseFragment frag = show(CheckPwdBaseFragment.newInstance("shortPwd", "qp", 1));
        frag.getDialog().findViewById(R.id.iv_frag_close_c).performClick();
        // The dismissal is a fragment transaction, so the looper must run before isAdded turns
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frag.isAdded());
        // newInstance returns null for a pay type it does not know.
        assertNull(CheckPwdBaseFragment.newInstance("face", "qp", 1));
    }

    @Test
    public void fingerprintOpensOnceThenEndsUnopened() throws Exception {
        FingerprintFragment first = show(new FingerprintFragment());
        first.getDialog().findViewById(R.id.btn_open).performClick();
        // The open request's answer ends the prompt with CODE_SUCCESS and a toast.
        ResultEvent opened = lastEvent();
        assertEquals(ResultEvent.TYPE_FINGERPRINT, opened.type);
        assertEquals(ResultEvent.CODE_SUCCESS, opened.code);
        assertEquals("指纹支付已开启", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isAdded());

        // The server keeps its state between the two prompts: a second open is refused with a
        // different toast and reported as not opened.
        events.clear();
        FingerprintFragment again = show(new FingerprintFragment());
        again.getDialog().findViewById(R.id.btn_open).performClick();
        assertEquals(ResultEvent.CODE_FAIL, lastEvent().code);
        assertEquals("指纹支付已开启，无需重复开启", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isAdded());
    }

    @Test
    public void fingerprintCloseOrBackEndsUnopened() throws Exception {
        FingerprintFragment closed = show(new FingerprintFragment());
        closed.getDialog().findViewById(R.id.iv_frag_close_c).performClick();
        // The close control posts CODE_FAIL without any request.
        assertEquals(ResultEvent.CODE_FAIL, lastEvent().code);
        // Runs the pending dismissal before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(closed.isAdded());

        events.clear();
        FingerprintFragment backed = show(new FingerprintFragment());
        // Back cancels the dialog, which reaches onCancel and, through the cancel callback, a
        // CODE_FAIL event.
        backed.getDialog().onBackPressed();
        ResultEvent event = lastEvent();
        assertEquals(ResultEvent.TYPE_FINGERPRINT, event.type);
        assertEquals(ResultEvent.CODE_FAIL, event.code);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backed.isAdded());
    }
}
