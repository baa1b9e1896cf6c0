/*
 * Builds a BankCardTypeView inside a Robolectric activity and checks its child views. The test
 * shows how a card list becomes rows set between two title views, and how the check mark and the
 * selection listener follow the first index and later taps. The helpers card, name and checked
 * build a BankCard from a name and read a row's bank-name text and check-mark visibility. A second
 * setCardList call then shows that the children are rebuilt, not added to.
 */
package com.netease.epay.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.R;
import com.netease.epay.sdk.model.BankCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankCardTypeViewTest {

    /**
     * Only name is set, because the assertions compare each row's tv_bank_name text with it.
     */
    private static BankCard card(String name) {
        BankCard card = new BankCard();
        card.name = name;
        return card;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_bank_name)).getText().toString();
    }

    /**
     * Returns the visibility constant of the row's check image, so VISIBLE marks the chosen row
     * and GONE marks the others.
     */
    private static int checked(View row) {
        return row.findViewById(R.id.iv_item_cards_checked).getVisibility();
    }

    @Test
    public void rowsSitBetweenTheTitlesAndTheCheckFollowsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BankCardTypeView view = new BankCardTypeView(activity);
        List<Object[]> selected = new ArrayList<>();
        // Each call is stored as an index and card pair, so the test can count calls and check
        // what each one passed.
        view.setOnItemSelectedListener((index, card) -> selected.add(new Object[] {index, card}));
        BankCard debit = card("储蓄卡");
        BankCard credit = card("信用卡");
        BankCard prepaid = card("预付卡");

        // Four entries with a null at position 1 give three rows, so the null is skipped. The rows
        // sit at children 2 to 4, with titles at 0 and 5, for 7 children. Index 1 checks credit,
        // the second non-null card, and the listener fires once during this call with index 1.
        view.setCardList(activity, Arrays.asList(debit, null, credit, prepaid), 1);
        assertEquals(7, view.getChildCount());
        assertEquals("卡类型", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals("储蓄卡", name(view.getChildAt(2)));
        assertEquals("信用卡", name(view.getChildAt(3)));
        assertEquals("预付卡", name(view.getChildAt(4)));
        assertEquals("卡片所属银行或卡组织", ((TextView) view.getChildAt(5)).getText().toString());
        assertEquals(View.GONE, checked(view.getChildAt(2)));
        assertEquals(View.VISIBLE, checked(view.getChildAt(3)));
        assertEquals(1, selected.size());
        assertEquals(1, selected.get(0)[0]);
        assertSame(credit, selected.get(0)[1]);

        // A tap on a row moves the check to it and reports its index among the rows, here 2 with
        // prepaid.
        view.getChildAt(4).performClick();
        assertEquals(View.GONE, checked(view.getChildAt(3)));
        assertEquals(View.VISIBLE, checked(view.getChildAt(4)));
        assertEquals(2, selected.get(1)[0]);
        assertSame(prepaid, selected.get(1)[1]);

        // Tapping the row that is already checked does not call the listener again, so the list
        // still holds two entries.
        view.getChildAt(4).performClick();
        assertEquals(2, selected.size());

        // One card now gives 5 children, so the earlier rows were removed first. Index 0 checks
        // the only row.
        view.setCardList(activity, Arrays.asList(card("对公卡")), 0);
        assertEquals(5, view.getChildCount());
        assertEquals("对公卡", name(view.getChildAt(2)));
        assertEquals(View.VISIBLE, checked(view.getChildAt(2)));
    }
}
