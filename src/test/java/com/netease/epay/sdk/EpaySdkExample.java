/*
 * Drives the wallet screens in a Robolectric FragmentActivity and prints what happens: two
 * password checks, the fingerprint prompt's open button, then a card type list. It counts
 * ResultEvents from the EventBus and waits for background responses by sleeping and idling the
 * main looper, printing outcomes instead of asserting them.
 */
package com.netease.epay.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.event.ResultEvent;
import com.netease.epay.sdk.model.BankCard;
import com.netease.epay.sdk.ui.fragment.CheckPwdBaseFragment;
import com.netease.epay.sdk.ui.fragment.FingerprintFragment;
import com.netease.epay.sdk.view.BankCardTypeView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/**
 * An app showing the wallet screens in its FragmentActivity and listening for their results.
 * Run with the wallet server's stand-in: stubs/run mvn -B test -Dtest=EpaySdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class EpaySdkExample {
    /**
     * Incremented in onEvent on the main looper and read by the settle conditions.
     */
    private volatile int events;

    /**
     * EventBus calls this onEvent(ResultEvent) method on the registered object for each posted
     * ResultEvent.
     */
    public void onEvent(ResultEvent event) {
        events++;
        System.out.println("app got ResultEvent(type " + event.type + ", code " + event.code + ")");
    }

    /** Lets the screens' requests come back and be handed over on the main thread, until done. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds; it returns even if done never holds, and
        // nothing fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs the queued main-thread tasks, which is where BaseRequest delivers responses and
            // where events get posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void checkPassword(FragmentActivity activity, String password) throws InterruptedException {
        int before = events;
        // bizType 1 leads to a quick payment with order-42 once the password passes.
        DialogFragment frag = CheckPwdBaseFragment.newInstance("shortPwd", "order-42", 1);
        frag.show(activity.getSupportFragmentManager(), "pwd");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) frag.getDialog().findViewById(R.id.et_pwd)).setText(password);
        // The six digits set above start the short-password check; this waits for a new event, as
        // for the right password, or for the message dialog, as for a wrong one.
        settle(() -> events > before || activity.getSupportFragmentManager().findFragmentByTag("twoButtonMsg") != null);
        System.out.println("password " + password + ": screen still shown " + frag.isAdded()
                + ", message dialog " + (activity.getSupportFragmentManager().findFragmentByTag("twoButtonMsg") != null));
        // Closes both screens so the next check starts with neither one showing.
        frag.dismissAllowingStateLoss();
        DialogFragment message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("twoButtonMsg");
        if (message != null) {
            message.dismissAllowingStateLoss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBus.getDefault().register(this);

        checkPassword(activity, "654321");
        checkPassword(activity, "123456");

        FingerprintFragment fingerprint = new FingerprintFragment();
        fingerprint.show(activity.getSupportFragmentManager(), "fingerprint");
        shadowOf(Looper.getMainLooper()).idle();
        fingerprint.getDialog().findViewById(R.id.btn_open).performClick();
        // The wrong password posts nothing and the right one posts a pay event, so a count above 1
        // means the fingerprint result has arrived.
        settle(() -> events > 1);
        // Prints the latest toast, which the open response shows.
        System.out.println("fingerprint prompt toast: " + ShadowToast.getTextOfLatestToast());

        BankCardTypeView cardTypes = new BankCardTypeView(activity);
        cardTypes.setOnItemSelectedListener((index, card) ->
                System.out.println("card type chosen: " + index + " " + ((BankCard) card).name));
        BankCard debit = new BankCard();
        debit.name = "储蓄卡";
        BankCard credit = new BankCard();
        credit.name = "信用卡";
        cardTypes.setCardList(activity, Arrays.asList(debit, credit), 0);
        // Clicks whatever child sits at index 3 of the view's rows; the listener prints the index
        // and card it reports.
        cardTypes.getChildAt(3).performClick();
        for (int i = 0; i < cardTypes.getChildCount(); i++) {
            View row = cardTypes.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_bank_name);
            // A row counts as checked when it has a name and its check mark is visible; rows
            // without a bank name print their own text if they are TextViews, else divider.
            boolean checked = name != null && row.findViewById(R.id.iv_item_cards_checked).getVisibility() == View.VISIBLE;
            System.out.println("card list row " + i + ": " + (name != null ? name.getText() + (checked ? " (checked)" : "")
                    : row instanceof TextView ? ((TextView) row).getText() : "divider"));
        }
        // Unregisters so this object gets no later events.
        EventBus.getDefault().unregister(this);
    }
}
