/*
 * Plain holder of a card's display name; callers set the public field directly.
 */
package com.netease.epay.sdk.model;

/**
 * A bank card as the card-type list shows it.
 */
public class BankCard {
    public String name;
}
