/*
 * Click handler for card rows. It reads the row's index tag, ignores rows without an Integer tag,
 * and acts only when that index differs from the current selection.
 */
package com.netease.epay.sdk.view;

import android.view.View;

class CardItemClickListener implements View.OnClickListener {
    final BankCardTypeView cardView;

    CardItemClickListener(BankCardTypeView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        if(v.getTag(BankCardTypeView.indexTagKey) == null || !(v.getTag(BankCardTypeView.indexTagKey) instanceof Integer)){
            return;
        }

        int newIdx = (Integer)v.getTag(BankCardTypeView.indexTagKey);
        if(cardView.selectedIndex != newIdx){
            // updateSelection runs before selectedIndex changes, because it hides the mark at the
            // old index.
            cardView.updateSelection(newIdx);
            cardView.selectedIndex = newIdx;
            if(cardView.cardTypeListener != null){
                cardView.cardTypeListener.onCardTypeSelected(newIdx, v.getTag());
            }
        }
    }
}
