// Stand-in for the card payment gateway (a billing service, not rebuilt): it answers unpaid;
// only a test's own call may set it to paid.
package com.example.cardgateway;

public final class CardGateway {
    private static volatile boolean sPaid = false;

    private CardGateway() {
    }

    /** Charges the booking; returns whether it was paid. */
    public static boolean charge(String bookingId, String amount, String method) {
        return sPaid;
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }
}
