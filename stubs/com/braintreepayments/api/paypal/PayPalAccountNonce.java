// Stand-in for a Braintree nonce (a payment service): only carries a nonce string; no payment is made.
package com.braintreepayments.api.paypal;

public class PayPalAccountNonce {
    private final String string;

    public PayPalAccountNonce(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
