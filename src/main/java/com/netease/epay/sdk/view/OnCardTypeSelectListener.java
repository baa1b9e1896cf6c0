/*
 * Callback for a chosen card type; the example casts card to BankCard.
 */
package com.netease.epay.sdk.view;

public interface OnCardTypeSelectListener {
    void onCardTypeSelected(int index, Object card);
}
