// Stand-in for a Braintree nonce (a payment service): only carries a nonce string; no payment is made.
package com.braintreepayments.api.venmo;

public class VenmoAccountNonce {
    private final String string;

    public VenmoAccountNonce(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
