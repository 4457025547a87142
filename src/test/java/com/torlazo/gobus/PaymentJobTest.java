/*
 * Runs each payment method end to end. A fresh fixture holds one seat for one NRC passenger, the
 * dashboard is built from the state it wrote, and the method's screens are clicked through. The
 * last screen is checked against the server booking and, for the offline methods, against the
 * local booking row too. Bank methods pass through a bank dashboard before the payment screen,
 * while the card and wallet go straight there. Each test holds new seats on the server, so the
 * seeded trips must keep enough unheld seats.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.database.Cursor;

import com.parse.ParseQuery;
import com.torlazo.gobus.model.table_model.Booking;
import com.torlazo.gobus.ui.activity.payment.PayAtMobileBankingActivity;
import com.torlazo.gobus.ui.activity.payment.PayAtOtcActivity;
import com.torlazo.gobus.ui.activity.payment.PayAtTmmActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentAgdDashboardActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentCbDashboardActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentDashboardActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.torlazo.gobus.PaymentFixture.open;
import static com.torlazo.gobus.PaymentFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each way to pay, from the payment dashboard to its last screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {

    /**
     * Built without intent extras; everything the dashboard shows comes from the preferences and
     * rows the fixture wrote.
     */
    private static Activity dashboard() {
        return Robolectric.buildActivity(PaymentDashboardActivity.class).setup().get();
    }

    /** On the payment screen: the unit price and total shown, then Confirm / Pay Now. */
    private static <T extends Activity> T confirm(Activity payment, String total) throws Exception {
        // With one seat the unit price line is the same for every method; only the total differs,
        // by currency.
        assertEquals("x 12,000 ks", text(payment, R.id.txt_payment_ticket_price));
        assertEquals(total, text(payment, R.id.txt_total_amount_payment));
        // open waits for the screen that Confirm starts, so the caller receives the method's last
        // screen.
        return open(payment, R.id.btn_confirm);
    }

    @Test
    public void cardPaymentIsTakenThroughTheGatewayWhichAnswersUnpaid() throws Exception {
        PaymentFixture state = new PaymentFixture("NRC");
        // At 1350 ks to the dollar, 12000 / 1350 = 8.888..., shown as 08.89$ with the dollar part
        // padded to two digits.
        PaymentProcessActivity done = confirm(open(dashboard(), R.id.payment_methods_credit_cards), "08.89$");
        String bookingId = state.assertBookedOnServer("Credit Card");
        assertEquals("Booking ID: " + bookingId, text(done, R.id.payment_process_booking_id));
        // The same amount in cents: 8.89 dollars is 889 cents.
        assertEquals("Amount: 889 US cents", text(done, R.id.payment_process_amount));
        // The booking exists on the server, but the gateway does not report it as paid.
        assertEquals("Not paid", text(done, R.id.payment_process_status));
    }

    @Test
    public void trueMoneyGetsTheAgentsReferenceAndSavesTheBookingLocally() throws Exception {
        PaymentFixture state = new PaymentFixture("NRC");
        PayAtTmmActivity done = confirm(open(dashboard(), R.id.payment_methods_true_money), "12,000 ks");
        String bookingId = state.assertBookedOnServer("True Money");
        // The reference is read from the screen and must then match both the server booking and
        // the local row.
        String ref = text(done, R.id.offline_payment_true_money_id);
        assertEquals(ref, ParseQuery.getQuery(Booking.class).get(bookingId).getTmmRefNo());
        assertEquals("12,000 ks", text(done, R.id.offline_payment_amount));
        // The booking was just made and the window is one hour, so the countdown reads 00:59:ss;
        // the seconds are not checked.
        assertTrue(text(done, R.id.offline_payment_expire_time).startsWith("Please pay within 00:59:"));
        Cursor row = state.localBooking(bookingId);
        assertEquals("True Money", row.getString(row.getColumnIndex("paymentType")));
        assertEquals(ref, row.getString(row.getColumnIndex("tmmRefId")));
    }

    @Test
    public void overTheCounterAtAgdShowsTheBanksInstructionsAndSavesTheBookingLocally() throws Exception {
        PaymentFixture state = new PaymentFixture("NRC");
        // The bank's own dashboard sits between the main dashboard and the payment screen.
        PaymentAgdDashboardActivity agd = open(dashboard(), R.id.payment_methods_agd_bank);
        PayAtOtcActivity done = confirm(open(agd, R.id.payment_methods_agd_over_the_counter), "12,000 ks");
        String bookingId = state.assertBookedOnServer("AGD-OTC");
        // The instruction is compared with the string resource itself, not with fixed text.
        assertEquals(done.getString(R.string.otc_payment_agd_new), text(done, R.id.txt_pay_at_otc_instruction));
        assertEquals(bookingId, text(done, R.id.txt_pay_at_otc_booking_id));
        assertEquals("12,000 ks", text(done, R.id.txt_pay_at_otc_total_ticket_prices));
        assertTrue(text(done, R.id.txt_pay_at_otc_time_duration).startsWith("Please pay within 00:59:"));
        Cursor row = state.localBooking(bookingId);
        assertEquals("AGD-OTC", row.getString(row.getColumnIndex("paymentType")));
        // The local row stays "new" until the payment is made at the counter.
        assertEquals("new", row.getString(row.getColumnIndex("paymentStatus")));
    }

    @Test
    public void mobileBankingAtCbShowsTheTransferDetailsAndSavesTheBookingLocally() throws Exception {
        PaymentFixture state = new PaymentFixture("NRC");
        PaymentCbDashboardActivity cb = open(dashboard(), R.id.payment_methods_cb_bank);
        PayAtMobileBankingActivity done = confirm(open(cb, R.id.payment_methods_cb_mobile_banking), "12,000 ks");
        String bookingId = state.assertBookedOnServer("CB-Mobile Banking");
        assertEquals(done.getString(R.string.mobile_banking_payment_cb), text(done, R.id.txt_pay_at_mobile_banking_instruction));
        assertEquals(bookingId, text(done, R.id.txt_mobile_banking_booking_id));
        assertEquals("12,000 ks", text(done, R.id.txt_pay_at_mobile_banking_amount_to_pay));
        // Passenger 1's phone number from the fixture, given because that passenger's document is
        // an NRC.
        assertEquals("09450001234", text(done, R.id.txt_pay_at_mobile_banking_mobile_number));
        // Mobile banking allows 45 minutes, so a fresh booking shows 00:44:ss.
        assertTrue(text(done, R.id.txt_pay_at_mobile_banking_time_duration).startsWith("Please transfer within 00:44:"));
        Cursor row = state.localBooking(bookingId);
        assertEquals("CB-Mobile Banking", row.getString(row.getColumnIndex("paymentType")));
        assertEquals("09450001234", row.getString(row.getColumnIndex("mobileNumber")));
    }
}
