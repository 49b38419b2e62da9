/*
 * Implemented by whoever starts a payment; PaymentManager calls it with the result, on the game
 * thread for store payments.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told how a payment ended: 101 paid, 103 already owned in the store, any other code not paid.
 */
public interface PaymentManagerListener {

    void onPaymentEvent(PaymentInformation paymentInformation, int message);
}
