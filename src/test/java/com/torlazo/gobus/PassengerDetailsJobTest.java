/*
 * Drives PassengerInfoInputActivity as the seat screen would start it and reads what it writes.
 * intent() seeds the seat hold time, a draft booking row and a list of Seat objects. The tests
 * then fill the per-passenger forms found by tag, press continue, and compare the booking-detail
 * rows and the next started activity. Separate tests walk the validation toasts in order, check
 * ValidatorUtils directly, sign in and sign up through ParseLoginActivity, and check the seat-hold
 * expiry dialog.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.PassengerInfoInputActivity;
import com.torlazo.gobus.ui.activity.SearchActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentDashboardActivity;
import com.torlazo.gobus.ui.widget.PassengerInfoInputView;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.ValidatorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Passenger details and signing in, from the seat screen's hand-off to the payment dashboard. */
@RunWith(RobolectricTestRunner.class)
public class PassengerDetailsJobTest {

    /**
     * The first passenger keeps the default NRC document and gives a mobile number; the second
     * switches to a passport and gives no contact. Rows come back sorted by TicketId, each as
     * TicketId|name|doctype|document|phone|email, so missing phone and email values show as the
     * text null.
     */
    @Test
    public void twoPassengersContinueToThePaymentDashboard() {
        PassengerInfoInputActivity activity = start(2);
        PassengerInfoInputView first = form(activity, 0);
        PassengerInfoInputView second = form(activity, 1);
        assertEquals("Passenger 1", first.getPassengerTitle());
        assertEquals("Passenger 2", second.getPassengerTitle());
        first.getUserNameEditText().setText("Aung Aung");
        first.getMobileNumberEditText().setText("09450001234");
        first.getDocumentNumberEditText().setText("12/MaYaKa(N)123456");
        second.getUserNameEditText().setText("Jane Doe");
        second.findViewById(R.id.doc_passport_radioButton).performClick();
        second.getDocumentNumberEditText().setText("MA123456");
        activity.findViewById(R.id.fragment_passenger_info_input_continue_button).performClick();

        assertEquals("[seat-1|Aung Aung|NRC|12/MaYaKa(N)123456|09450001234|null, "
                + "seat-2|Jane Doe|PASSPORT|MA123456|null|null]", rows().toString());
        // The continue click must start PaymentDashboardActivity, and building that activity from
        // the same intent must put a fragment in R.id.container.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentDashboardActivity.class.getName(), next.getComponent().getClassName());
        PaymentDashboardActivity dashboard = Robolectric.buildActivity(PaymentDashboardActivity.class, next).setup().get();
        assertNotNull(dashboard.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Presses continue after each change and expects the next problem in a fixed order: the first
     * passenger's name, contact and document, then later passengers. The first form offers mobile
     * with an NRC and email with a passport, while the second shows neither. Later passengers may
     * leave the document empty, as passengers 2 and 3 finally do, but a non-empty bad one is
     * refused.
     */
    @Test
    public void continueRefusesTheFirstBadFieldAndTheFirstPassengerContactFollowsTheDocument() {
        PassengerInfoInputActivity activity = start(3);
        PassengerInfoInputView first = form(activity, 0);
        PassengerInfoInputView second = form(activity, 1);
        PassengerInfoInputView third = form(activity, 2);
        View mobile = first.findViewById(R.id.mobileNumberContainer);
        assertEquals(View.VISIBLE, mobile.getVisibility());
        assertEquals(View.GONE, first.getEmailAddressEditText().getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.mobileNumberContainer).getVisibility());
        assertEquals(View.GONE, second.getEmailAddressEditText().getVisibility());

        refused(activity, "Please Enter User Name for Passenger 1");
        first.getUserNameEditText().setText("Aung Aung");
        refused(activity, "Please enter mobile number to contact");
        // The +959 form is refused; the pattern wants a leading 09.
        first.getMobileNumberEditText().setText("+959450001234");
        refused(activity, "Mobile Number is invalid!");
        first.getMobileNumberEditText().setText("09450001234");
        // Lacks the bracketed letters before the six digits.
        first.getDocumentNumberEditText().setText("12/MaYaKa123456");
        refused(activity, "NIRC Number for Passenger 1 is invalid!");

        first.findViewById(R.id.doc_passport_radioButton).performClick();
        // Choosing passport swaps the mobile field for the email field and clears the document
        // number.
        assertEquals(View.GONE, mobile.getVisibility());
        assertEquals(View.VISIBLE, first.getEmailAddressEditText().getVisibility());
        assertEquals("", first.getDocumentNumber());
        refused(activity, "Please enter email address to contact");
        first.getEmailAddressEditText().setText("jane@example");
        refused(activity, "Email address is invalid!");
        first.getEmailAddressEditText().setText("jane@example.com");
        // Digits alone fail the passport pattern, which needs one or two leading letters.
        first.getDocumentNumberEditText().setText("123456");
        refused(activity, "Passport Number for Passenger 1 is invalid!");
        first.getDocumentNumberEditText().setText("MA123456");
        refused(activity, "Please Enter User Name for Passenger 2");
        second.getUserNameEditText().setText("Mya Mya");
        third.getUserNameEditText().setText("Hla Hla");
        // State 99 is outside 1 to 14.
        third.getDocumentNumberEditText().setText("99/MaYaKa(N)123456");
        refused(activity, "NIRC Number for Passenger 3 is invalid!");
        third.getDocumentNumberEditText().setText("");

        activity.findViewById(R.id.fragment_passenger_info_input_continue_button).performClick();
        // The first passenger's phone is null because the passport form asks for email instead;
        // the others have an empty document and no contact.
        assertEquals("[seat-1|Aung Aung|PASSPORT|MA123456|null|jane@example.com, seat-2|Mya Mya|NRC||null|null, "
                + "seat-3|Hla Hla|NRC||null|null]", rows().toString());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Pins ValidatorUtils to its patterns. A mobile number is 09 plus 7 to 9 digits, so 095123456
     * (7) and 09450001234 (9) pass while 094500012345 (10) does not. An NRC state runs from 1 to
     * 14 and needs the bracketed type and six digits. A passport number is one or two letters and
     * then 6 to 8 digits.
     */
    @Test
    public void validatorsAcceptWhatTheFormsProduceAndRefuseTheRest() {
        for (String ok : new String[]{"09450001234", "0945000123", "095123456"}) {
            assertTrue(ok, ValidatorUtils.isValidMobileNo(ok));
        }
        for (String bad : new String[]{"+959450001234", "9450001234", "0812345678", "09123", "094500012345", "09-4500012"}) {
            assertFalse(bad, ValidatorUtils.isValidMobileNo(bad));
        }
        for (String ok : new String[]{"12/MaYaKa(N)123456", "1/AhGaYa(N)654321", "14/PaTaNa(E)000001"}) {
            assertTrue(ok, ValidatorUtils.isValidNrc(ok));
        }
        for (String bad : new String[]{"12/MaYaKa(N)12345", "12MaYaKa(N)123456", "15/MaYaKa(N)123456", "12/MaYaKaN123456", ""}) {
            assertFalse(bad, ValidatorUtils.isValidNrc(bad));
        }
        for (String ok : new String[]{"MA123456", "M1234567", "ab12345678"}) {
            assertTrue(ok, ValidatorUtils.isValidPassportNo(ok));
        }
        for (String bad : new String[]{"123456", "MA12", "MAB123456", "MA 123456"}) {
            assertFalse(bad, ValidatorUtils.isValidPassportNo(bad));
        }
    }

    /**
     * A wrong password leaves the login screen open after the server's refusal toast; the right
     * one finishes it with RESULT_OK, which is handed back. The login link then hides, and the
     * first form, also on a fresh two-seat screen, carries the account's name, document type 0,
     * NRC and mobile. After logging out, a passport sign-up gives document type 1, an empty mobile
     * and the entered email, with the same values saved on the server.
     */
    @Test
    public void signInOrSignUpFillsTheFirstForm() throws Exception {
        PassengerInfoInputActivity activity = start(1);
        TextView loginLink = (TextView) activity.findViewById(R.id.fragment_passenger_info_input_login_register_textview);
        assertEquals(View.VISIBLE, loginLink.getVisibility());
        ParseLoginActivity login = openLogin(activity);
        field(login, "Username").setText("testuser");
        field(login, "Password").setText("wrong-password");
        click(login, "Log in");
        Wait.until("the server's refusal", () -> "Invalid username/password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        field(login, "Password").setText("password123");
        click(login, "Log in");
        returnResult(activity, login);

        assertEquals(View.INVISIBLE, loginLink.getVisibility());
        assertFirstForm(activity, "testuser", 0, "12/MaYaKa(N)123456", "09450001234");
        assertFirstForm(start(2), "testuser", 0, "12/MaYaKa(N)123456", "09450001234");

        PrefUtils.markUserLoggedOut(activity);
        activity = start(1);
        // A time-based name keeps each run's sign-up from colliding with an account made by an
        // earlier run.
        String name = "passengers" + System.currentTimeMillis();
        login = openLogin(activity);
        field(login, "Username").setText(name);
        field(login, "Password").setText("secret1");
        field(login, "Email").setText(name + "@bus-service.example");
        ((CheckBox) find(login, "Passport")).setChecked(true);
        field(login, "NRC or passport").setText("MB7654321");
        click(login, "Sign up");
        returnResult(activity, login);
        assertFirstForm(activity, name, 1, "MB7654321", "");
        assertEquals(name + "@bus-service.example", form(activity, 0).getEmailAddress());
        ParseUser saved = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
        assertEquals(name + "|PASSPORT|MB7654321", saved.getUsername() + "|" + saved.getString("document_type")
                + "|" + saved.getString("passport"));
    }

    private static PassengerInfoInputActivity start(int seats) {
        return Robolectric.buildActivity(PassengerInfoInputActivity.class, intent(seats)).setup().get();
    }

    /**
     * Seeds a hold timestamp of now, a draft booking with totalPrice 11500 per seat (23000 for
     * two), and seats numbered from 2. Seat i is built as (i + 1, "A" + (i + 1), ALLOCATED,
     * "seat-" + i), and its last value becomes the TicketId of that passenger's detail row.
     */
    private static Intent intent(int seats) {
        Context app = RuntimeEnvironment.getApplication();
        // What TicketDetailsFragment leaves behind: the hold time, the draft booking row, the seat list.
        PrefUtils.setSeatLastUpdateTime(app, System.currentTimeMillis());
        ContentValues booking = new ContentValues();
        booking.put("totalPrice", 11500 * seats);
        booking.put("status", "new");
        booking.put("pickupLocation", "Aung Mingalar");
        booking.put("dirty", 1);
        booking.put("tripId", "passengers-trip");
        app.getContentResolver().insert(GoBusProviderData.DummyBookingProvider.CONTENT_URI, booking);
        List<Seat> seatList = new ArrayList<>();
        for (int i = 1; i <= seats; i++) {
            seatList.add(new Seat(i + 1, "A" + (i + 1), Seat.SeatInfo.ALLOCATED, "seat-" + i));
        }
        return new Intent(app, PassengerInfoInputActivity.class)
                .putExtra("seat_count", seats)
                .putExtra("seat_list", (Serializable) seatList);
    }

    /**
     * Moving the hold time 660000 ms, eleven minutes, back makes the screen show the expiry notice
     * within two simulated seconds. The positive button's two failures give two toasts yet only
     * one new notice. After two more simulated minutes there is one more toast, one SearchActivity
     * start, and nothing further queued.
     */
    @Test
    public void holdExpiryNoticeAfterFailedRenewalsComesOnceAndNoGoesBackOnce() {
        Intent intent = intent(2);
        // The seats have been held for longer than the hold's ten minutes.
        PrefUtils.setSeatLastUpdateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 660000);
        PassengerInfoInputActivity screen =
                Robolectric.buildActivity(PassengerInfoInputActivity.class, intent).setup().get();
        // Advancing the main looper's clock runs delayed tasks without real waiting.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(2, TimeUnit.SECONDS);
        List<Dialog> first = notices(screen);
        assertEquals(1, first.size());

        // Renewing both seats fails: each failure restarts the countdown, and one notice follows.
        ((AlertDialog) first.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until("both renewals to fail", () -> ShadowToast.shownToastCount() == 2);
        looper.idleFor(2, TimeUnit.SECONDS);
        List<Dialog> last = notices(screen);
        assertEquals(1, last.size());

        // No: back to the search, once.
        ((AlertDialog) last.get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        looper.idleFor(2, TimeUnit.MINUTES);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes what it returns, so null here means no second start was
        // queued.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * getShownDialogs keeps dialogs shown earlier too, so only those still showing with the expiry
     * message count.
     */
    private static List<Dialog> notices(Activity activity) {
        List<Dialog> notices = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null
                    && message.getText().toString().equals(activity.getString(R.string.seat_time_out_message))) {
                notices.add(dialog);
            }
        }
        return notices;
    }

    /**
     * Forms are tagged passenger_info_0, passenger_info_1 and so on, while their titles count from
     * Passenger 1.
     */
    private static PassengerInfoInputView form(Activity activity, int index) {
        return (PassengerInfoInputView) activity.findViewById(R.id.fragment_passenger_info_input_container_linearLayout)
                .findViewWithTag("passenger_info_" + index);
    }

    /**
     * A refused continue must show exactly this toast as the latest, write no detail rows and
     * start no activity.
     */
    private static void refused(Activity activity, String toast) {
        activity.findViewById(R.id.fragment_passenger_info_input_continue_button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, null, null, null, "TicketId");
        // getString returns null for a NULL column and StringBuilder.append writes it as null,
        // which is why expected rows contain the text null.
        for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String column : new String[]{"TicketId", "passengerName", "doctype", "passengerNrc", "phoneNumber", "email"}) {
                row.append(row.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndexOrThrow(column)));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    private static ParseLoginActivity openLogin(PassengerInfoInputActivity activity) {
        activity.findViewById(R.id.fragment_passenger_info_input_login_register_textview).performClick();
        // Peeking leaves the request queued, so returnResult can take it later and deliver the
        // login result to this activity.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ParseLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ParseLoginActivity.class, intent).setup().get();
    }

    private static void returnResult(PassengerInfoInputActivity activity, ParseLoginActivity login) {
        Wait.until("the login screen to finish", login::isFinishing);
        ShadowActivity shadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers the login screen's code and data to the passenger screen as the answer to the
        // queued request.
        shadowOf(activity).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void assertFirstForm(Activity activity, String name, int docType, String docNumber, String mobile) {
        PassengerInfoInputView first = form(activity, 0);
        assertEquals(name, first.getUserName());
        assertEquals(docType, first.getDocumentType());
        assertEquals(docNumber, first.getDocumentNumber());
        assertEquals(mobile, first.getMobileNumber());
    }

    /**
     * Searches only the direct children of the login screen's root layout and returns the first
     * whose text, or hint for an EditText, starts with the label. Every child is expected to be a
     * TextView, and no match fails the test with an AssertionError.
     */
    private static View find(Activity activity, String label) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView view = (TextView) layout.getChildAt(i);
            String text = view instanceof EditText ? String.valueOf(view.getHint()) : view.getText().toString();
            if (text.startsWith(label)) {
                return view;
            }
        }
        throw new AssertionError("no " + label + " on the login screen");
    }

    private static EditText field(Activity activity, String hint) {
        return (EditText) find(activity, hint);
    }

    private static void click(Activity activity, String label) {
        find(activity, label).performClick();
    }
}
