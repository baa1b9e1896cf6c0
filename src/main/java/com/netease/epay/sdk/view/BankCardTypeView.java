/*
 * Vertical list of selectable card rows between two grey headers. The constructor adds four fixed
 * children: header, divider, header, divider. setCardList inserts one row per non-null card
 * between the first divider and the second header, tagging each row with its card and its row
 * index. CardItemClickListener shares selectedIndex and checkViews with this view; it moves the
 * check mark through updateSelection and reports the choice to the OnCardTypeSelectListener.
 */
package com.netease.epay.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.epay.sdk.R;
import com.netease.epay.sdk.model.BankCard;
import com.netease.epay.sdk.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardTypeView extends LinearLayout{
    /**
     * A layout resource id serves as the tag key because View.setTag(int, Object) rejects keys
     * that are not application resource ids.
     */
    static final int indexTagKey = R.layout.epaysdk_item_bank_card;
    OnCardTypeSelectListener cardTypeListener;

    private View.OnClickListener itemClickListener = new CardItemClickListener(this);

    private final LinearLayout.LayoutParams itemLayoutParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Holds each row's check-mark view in row order, so entry i matches the index tag on row i.
     */
    private List<View> checkViews = new ArrayList<View>(5);
    int selectedIndex = 0;

    public BankCardTypeView(Context context) {
        this(context, null);
    }

    public BankCardTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.VERTICAL);
        TextView cardTypeTitle = createTitleView("卡类型", context);

        TextView bankTitle = createTitleView("卡片所属银行或卡组织", context);

        this.addView(cardTypeTitle, itemLayoutParams);

        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        this.addView(createDivider(context), dividerLayoutParams);

        this.addView(bankTitle, itemLayoutParams);
        this.addView(createDivider(context), dividerLayoutParams);
    }

    private View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundResource(R.color.divier_color);
        return divider;
    }

    private TextView createTitleView(String text, Context context) {
        TextView titleView = new TextView(context);
        int padding = DisplayUtils.dpToPx(context, 15);
        titleView.setPadding(padding, padding,padding,padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setTextColor(Color.parseColor("#999999"));
        titleView.setBackgroundResource(R.color.common_bg);
        titleView.setText(text);
        return titleView;
    }

    /**
     * An old selectedIndex beyond the current rows, left from a longer list, has no mark to hide;
     * the new mark is shown all the same.
     */
    void updateSelection(int newIdx) {
        try {
            if (selectedIndex < checkViews.size()) {
                checkViews.get(selectedIndex).setVisibility(View.GONE);
            }
            checkViews.get(newIdx).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void setCardList(Context context, List<BankCard> cards, int defaultBankIndex) {
        // 清除银行所在往下的view
        int count = getChildCount();
        // Only the card rows are removed. With n rows the child count is n + 4, so n views go from
        // index 2 and the four fixed children stay. Example: 3 rows give 7 children, and views 2
        // to 4 are removed.
        if (count > 4) {
            count = count - 4;
            removeViews(2, count);
        }
        checkViews.clear();

        // i counts only non-null cards, so it serves as both the insert offset and the index
        // compared with defaultBankIndex. For [A, null, B] with default 1, B gets the mark.
        int i = 0;
        for (BankCard card : cards) {
            if (card == null)
                continue;


            View paymentView = inflate(context, R.layout.epaysdk_item_choose_bank, null);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) paymentView.findViewById(R.id.v_divier).getLayoutParams();
            lp.leftMargin = 0;//分割线左对齐

            View checkedView = paymentView.findViewById(R.id.iv_item_cards_checked);

            if (i != defaultBankIndex) {
                checkedView.setVisibility(GONE);
            } else {
                checkedView.setVisibility(View.VISIBLE);
                // The default row is reported only if the listener was set before this call. If
                // defaultBankIndex matches no row, no mark shows and selectedIndex keeps its old
                // value.
                if (cardTypeListener != null) {
                    cardTypeListener.onCardTypeSelected(defaultBankIndex, card);
                }
                selectedIndex = defaultBankIndex;
            }
            checkViews.add(checkedView);

            // 处理paymenet的类型
            ((TextView) paymentView.findViewById(R.id.tv_bank_name)).setText(card.name);
            // Offset 2 places the first row after the first header and divider; each later row
            // lands after the previous one, above the second header.
            this.addView(paymentView, i + 2, itemLayoutParams);
            paymentView.setClickable(true);
            paymentView.setTag(card);
            paymentView.setTag(indexTagKey, i);
            paymentView.setOnClickListener(itemClickListener);
            i++;
        }
    }

    public void setOnItemSelectedListener(OnCardTypeSelectListener listener) {
        cardTypeListener = listener;
    }

}
