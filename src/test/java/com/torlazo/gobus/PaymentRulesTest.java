/*
 * Checks the rules that the payment screens rest on: passport processing fees, failure toasts,
 * promotion codes, dollar amounts, the over-the-counter opening hours and the time left to pay.
 * Three tests build a PaymentFixture and drive the screens with its open and text helpers. The
 * hours test uses at to shift the JVM default time zone so that the clock reads a chosen weekday
 * and time, and restores the zone afterwards. The time-left test writes only the booking
 * preferences and builds the final screens directly. The promotion test gives back the use it
 * consumes, so repeated runs see the same count.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torlazo.gobus.model.table_model.PromotionCode;
import com.torlazo.gobus.service.DecreasePromoService;
import com.torlazo.gobus.ui.activity.payment.PayAtMobileBankingActivity;
import com.torlazo.gobus.ui.activity.payment.PayAtOtcActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentCommonActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentDashboardActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentProcessActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentUabDashboardActivity;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.torlazo.gobus.PaymentFixture.open;
import static com.torlazo.gobus.PaymentFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ways to pay rest on: fees, discounts, dollar amounts, the UAB counter hours, the time left to pay. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Test
    public void processingFeeIsChargedForEachPassportPassengerStillBooked() throws Exception {
        // Two held seats, for one passport passenger and one NRC passenger, so the tickets cost 2
        // × 12000 = 24000 ks.
        PaymentFixture state = new PaymentFixture("PASSPORT", "NRC");
        // A third passport row, marked deleted, for a seat that was never held; it must add no fee
        // and no booking detail.
        state.addPassenger("released-seat", "Passenger 3", "PASSPORT", 1);
        Activity dashboard = Robolectric.buildActivity(PaymentDashboardActivity.class).setup().get();

        // 24000 ks and one 500 ks fee at 1350 ks to the dollar.
        Activity card = open(dashboard, R.id.payment_methods_credit_cards);
        // 24000 / 1350 = 17.777... gives 17.78$, and 500 / 1350 = 0.370... gives 00.37$; these sum
        // to 18.15$.
        assertEquals("17.78$", text(card, R.id.payment_total_tickets_price));
        assertEquals("00.37$", text(card, R.id.payment_processing_fees));
        assertEquals("18.15$", text(card, R.id.txt_total_amount_payment));

        // The same dashboard is clicked again; each click starts a new screen.
        Activity mpu = open(dashboard, R.id.payment_methods_mpu_cards);
        assertEquals("24,000 ks", text(mpu, R.id.payment_total_tickets_price));
        // With a passport passenger, the fee row also shows when paying in kyat.
        assertEquals(View.VISIBLE, mpu.findViewById(R.id.payment_processing_fees).getVisibility());
        assertEquals("500 ks", text(mpu, R.id.payment_processing_fees));
        assertEquals("24,500 ks", text(mpu, R.id.txt_total_amount_payment));

        // The released seat's row is dropped, and the booking still completes.
        PaymentProcessActivity done = open(mpu, R.id.btn_confirm);
        // This screen prints the amount as a decimal number, so 24500 becomes 24500.0.
        assertEquals("Amount: 24500.0 ks", text(done, R.id.payment_process_amount));
        assertEquals("Not paid", text(done, R.id.payment_process_status));
        // Two details, one per held seat, show that the deleted row was left out.
        state.assertBookedOnServer("MPU");
    }

    @Test
    public void aFailedLookupOrSeatUpdateIsToldAndTheScreenIsNotLeftBlocked() throws Exception {
        PaymentFixture state = new PaymentFixture("NRC");
        Activity dashboard = Robolectric.buildActivity(PaymentDashboardActivity.class).setup().get();

        // The trip is gone from the server: its price never comes.
        String tripId = state.context.getSharedPreferences("ticketinfo", 0).getString("trip_id", null);
        state.context.getSharedPreferences("ticketinfo", 0).edit().putString("trip_id", "noSuchTrip").commit();
        dashboard.findViewById(R.id.payment_methods_mpu_cards).performClick();
        // Built directly instead of with open, whose wait for the loading view to hide is replaced
        // here by the wait for the lookup's toast.
        Robolectric.buildActivity(PaymentCommonActivity.class, PaymentFixture.nextStarted(dashboard)).setup();
        Wait.until("the lookup's toast", () -> "Sorry, Something went wrong!!! Please try again later.".equals(ShadowToast.getTextOfLatestToast()));

        // A passenger's seat is not on the server: the booking cannot mark it booked.
        state.context.getSharedPreferences("ticketinfo", 0).edit().putString("trip_id", tripId).commit();
        state.addPassenger("noSuchSeat", "Passenger 2", "NRC", 0);
        Activity mpu = open(dashboard, R.id.payment_methods_mpu_cards);
        mpu.findViewById(R.id.btn_confirm).performClick();
        Wait.until("the seat's toast", () -> "Sorry, something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, opened while booking, must be closed after the failure, so the screen
        // stays usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void applyCode(Activity payment, String code) {
        // The options menu's gift item opens the promotion dialog, which becomes the latest
        // dialog.
        shadowOf(payment).clickMenuItem(R.id.action_gift);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promotional_code_editText)).setText(code);
        // The positive button sends the code to the server; the answer comes back as a toast or as
        // a shown discount.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int gobus10Count() throws ParseException {
        // getFirst throws ParseException when no such code exists.
        return ParseQuery.getQuery(PromotionCode.class).whereEqualTo("code", "GOBUS10").getFirst().getCount();
    }

    @Test
    public void promotionCodesAreCheckedOnTheServerAndAUsedOneIsCountedDown() throws Exception {
        PaymentFixture state = new PaymentFixture("NRC");
        Activity cb = open(Robolectric.buildActivity(PaymentDashboardActivity.class).setup().get(), R.id.payment_methods_cb_bank);
        Activity payment = open(cb, R.id.payment_methods_cb_over_the_counter);

        applyCode(payment, "USEDUP20");
        Wait.until("the used-up toast", () -> "Sorry! Your promotion code is expired.".equals(ShadowToast.getTextOfLatestToast()));
        applyCode(payment, "NO-SUCH-CODE");
        Wait.until("the unknown toast", () -> "Sorry! Your promotion code is invalid.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither rejected code changes the total.
        assertEquals("12,000 ks", text(payment, R.id.txt_total_amount_payment));

        // Read before the code is used, so the check is relative to whatever count the server
        // holds now.
        int count = gobus10Count();
        applyCode(payment, "GOBUS10");
        Wait.until("the discount", () -> payment.findViewById(R.id.payment_discount).getVisibility() == View.VISIBLE);
        assertEquals("Discount (10%)", text(payment, R.id.payment_discount_label));
        // 10% of 12000 is 1200, leaving 12000 − 1200 = 10800.
        assertEquals("- 1200 ks", text(payment, R.id.payment_discount));
        assertEquals("10,800 ks", text(payment, R.id.txt_total_amount_payment));

        PayAtOtcActivity done = open(payment, R.id.btn_confirm);
        // The discounted total carries over to the counter screen.
        assertEquals("10,800 ks", text(done, R.id.txt_pay_at_otc_total_ticket_prices));
        state.assertBookedOnServer("CB-OTC");
        Intent decrease;
        // Robolectric records started services in order, and each call removes the one it returns;
        // other services are skipped until the decrease service appears.
        do {
            decrease = shadowOf(payment).getNextStartedService();
        } while (!decrease.getComponent().getClassName().equals(DecreasePromoService.class.getName()));
        // Robolectric does not run a started service by itself, so its intent is handled here.
        Robolectric.buildIntentService(DecreasePromoService.class, decrease).handleIntent();
        // Exactly one use is counted down from the earlier count.
        Wait.until("GOBUS10 counted down", () -> gobus10Count() == count - 1);

        // Give the use back, so that GOBUS10 keeps its count for the next run.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/PromotionCode/"
                + decrease.getStringExtra("extra_promo_code_id")).openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("X-Parse-Application-Id", "gobus");
        put.setRequestProperty("X-Parse-Master-Key", "gobus-master-key");
        put.setRequestProperty("Content-Type", "application/json");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("{\"count\":{\"__op\":\"Increment\",\"amount\":1}}".getBytes("UTF-8"));
        }
        // 200 confirms that the increment was applied.
        assertEquals(200, put.getResponseCode());
    }

    /** Moves the default time zone so that the clock now reads this weekday and time of day. */
    private static void at(int dayOfWeek, int hourOfDay, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The real current instant, taken before the calendar fields are moved.
        long now = utc.getTimeInMillis();
        // The weekday is set within the calendar's current week, so the target may lie before or
        // after now.
        utc.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        utc.set(Calendar.HOUR_OF_DAY, hourOfDay);
        utc.set(Calendar.MINUTE, minute);
        utc.set(Calendar.SECOND, 0);
        utc.set(Calendar.MILLISECOND, 0);
        // The offset is target minus now, so the local clock reads the target. For example, now
        // Tuesday 10:00 UTC and target Wednesday 13:59 give +27 h 59 min. Offsets stay within a
        // week, well inside int range.
        TimeZone.setDefault(new SimpleTimeZone((int) (utc.getTimeInMillis() - now), "test"));
    }

    /** Clicks over the counter on the UAB dashboard at this weekday and time: true if it opened. */
    private static boolean uabCounterOpens(AppCompatActivity uab, int dayOfWeek, int hourOfDay, int minute) {
        at(dayOfWeek, hourOfDay, minute);
        // Kept so that a refused tap can be shown to open a new dialog rather than one left from
        // before.
        Dialog before = ShadowDialog.getLatestDialog();
        uab.findViewById(R.id.payment_methods_uab_over_the_counter).performClick();
        // Popping the intent here keeps the next tap's check from seeing this one.
        Intent next = shadowOf(uab).getNextStartedActivity();
        if (next != null) {
            assertEquals(PaymentCommonActivity.class.getName(), next.getComponent().getClassName());
            // An accepted tap opens the common payment screen, with the bank and the
            // over-the-counter method passed as extras.
            assertEquals(Constants.Bank.UAB, next.getSerializableExtra("bank"));
            assertEquals(Constants.PaymentMethod.OTC, next.getSerializableExtra("payment_method"));
            return true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A refused tap must show a new, open dialog with the unavailable message.
        assertTrue(dialog != before && dialog.isShowing());
        assertEquals(uab.getString(R.string.otc_unavailable_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that the next call starts with no open dialog.
        dialog.dismiss();
        return false;
    }

    @Test
    public void uabOverTheCounterOpensOnlyOnWeekdaysFromNineToTwo() throws Exception {
        // setDefault changes the zone for the whole JVM, so the original is restored in finally,
        // even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // The dashboard is opened a minute before two; the hours are those of each tap.
            at(Calendar.WEDNESDAY, 13, 59);
            Activity dashboard = Robolectric.buildActivity(PaymentDashboardActivity.class).setup().get();
            PaymentUabDashboardActivity uab = open(dashboard, R.id.payment_methods_uab_bank);

            // Both ends are inclusive: 9:00 and 14:00 open, while 8:59 and 14:01 are refused.
            // Saturday and Sunday are refused at the hour tried.
            assertTrue(uabCounterOpens(uab, Calendar.WEDNESDAY, 9, 0));
            assertTrue(uabCounterOpens(uab, Calendar.MONDAY, 12, 30));
            assertTrue(uabCounterOpens(uab, Calendar.FRIDAY, 14, 0));
            assertFalse(uabCounterOpens(uab, Calendar.WEDNESDAY, 8, 59));
            assertFalse(uabCounterOpens(uab, Calendar.WEDNESDAY, 14, 1));
            assertFalse(uabCounterOpens(uab, Calendar.SATURDAY, 10, 0));
            assertFalse(uabCounterOpens(uab, Calendar.SUNDAY, 10, 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void renewedSeatsLeaveNoEarlierHoldCountdownRunning() {
        // Marks the seats as just updated before the dashboard is set up.
        PrefUtils.setSeatLastUpdateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        ActivityController<PaymentDashboardActivity> dashboard = Robolectric.buildActivity(PaymentDashboardActivity.class).setup();
        // The seats are renewed while the hold's countdown runs, then the screen is left: no expiry notice follows.
        dashboard.get().onSeatStatusUpdated();
        dashboard.pause();
        // Runs every main-looper task due in the next 11 minutes; afterwards no dialog may have
        // been shown.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.MINUTES);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static TextView payAt(Class<? extends Activity> screen, Constants.Bank bank, long bookedMinutesAgo, int timeView) {
        Context context = RuntimeEnvironment.getApplication();
        // Only the price and booking data are written; these screens need neither a fixture nor a
        // server booking.
        context.getSharedPreferences("ticketinfo", 0).edit().putString("ticket_prices", "12000").commit();
        // A distinct booking id per call. booking_date lies bookedMinutesAgo in the past, so 20
        // gives now − 1,200,000 ms.
        context.getSharedPreferences("TripInfo", 0).edit().putString("booking_id", "expiry-" + bookedMinutesAgo)
                .putLong("booking_date", System.currentTimeMillis() - bookedMinutesAgo * 60000).commit();
        // The bank extra stands in for what the bank dashboards pass along.
        Activity activity = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("bank", bank)).setup().get();
        return (TextView) activity.findViewById(timeView);
    }

    @Test
    public void timeLeftToPayCountsFromTheBookingTime() {
        // Over the counter: one hour from the booking.
        TextView otc = payAt(PayAtOtcActivity.class, Constants.Bank.UAB, 20, R.id.txt_pay_at_otc_time_duration);
        // 60 − 20 = 40 minutes are left, shown as 00:39:ss once any seconds have passed; the shown
        // text doubles as the failure message.
        assertTrue(otc.getText().toString(), otc.getText().toString().startsWith("Please pay within 00:39:"));
        // 61 minutes ago is already past the hour, so the screen must switch to the expired text.
        TextView late = payAt(PayAtOtcActivity.class, Constants.Bank.UAB, 61, R.id.txt_pay_at_otc_time_duration);
        Wait.until("expired", () -> late.getText().toString().equals("Time's up! Your Ticket is expired."));
        // Mobile banking: 45 minutes.
        TextView mb = payAt(PayAtMobileBankingActivity.class, Constants.Bank.CB, 50, R.id.txt_pay_at_mobile_banking_time_duration);
        Wait.until("expired", () -> mb.getText().toString().equals("Time's up! Your Ticket is expired."));
    }
}
