/*
 * Tests for a trip's details screen, its seat-map thumbnail, SeatSelectorActivity and the services
 * that release held seats, against seeded trips and Parse Cloud functions that hold seats per
 * device id. openDetails starts TicketDetailsActivity through a controller kept in a field.
 * openPicker pauses and stops that controller and starts the picker from the Intent the details
 * screen launched, and returnResult restarts it, delivers the picker's result and resumes it, so
 * these calls must run in that order. Every screen and service is given IMEI as its device id, and
 * releaseHolds frees any seat still held by IMEI or OTHER after each test. Started services are
 * only recorded, so runService builds and runs the chosen one by hand.
 */
package com.torlazo.gobus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.service.ClearSelectedSeatService;
import com.torlazo.gobus.service.UnCheckSeatService;
import com.torlazo.gobus.ui.activity.PassengerInfoInputActivity;
import com.torlazo.gobus.ui.activity.SearchActivity;
import com.torlazo.gobus.ui.activity.SeatSelectorActivity;
import com.torlazo.gobus.ui.activity.TicketDetailsActivity;
import com.torlazo.gobus.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: a trip's details, its seat map, picking and holding seats, on to the passenger form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp", shadows = SeatsJobTest.ParcelingContextImpl.class)
public class SeatsJobTest {
    /** startService hands the system a copy of the Intent, as the binder call does on a device. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ParcelingContextImpl extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // The Intent goes through a Parcel and back, so extras that cannot be parcelled fail
            // here and the service receives a copy rather than the caller's object.
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            // The read position is rewound to the start before the copy is read back.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return super.startService(copy);
        }
    }

    /**
     * Two device ids: IMEI is the one the screens run as, OTHER plays a second device that takes
     * seats through checkSeat.
     */
    static final String IMEI = "seats-test-imei-1", OTHER = "seats-test-imei-2";

    Application app;
    /**
     * Shared by openDetails, openPicker and returnResult, which drive the details screen's
     * lifecycle around the picker.
     */
    ActivityController<TicketDetailsActivity> controller;
    /**
     * Kept because receiveResult must be given the Intent that requested the result.
     */
    Intent pickerIntent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted so the screens may read the device id that imei() sets on the TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void releaseHolds() throws Exception {
        // Each seat still held by either test device is released with its own holder's id, so one
        // test's holds cannot leak into the next.
        for (ParseObject seat : ParseQuery.getQuery("Ticket_Seat").whereContainedIn("HoldBy", Arrays.asList(IMEI, OTHER)).find()) {
            uncheck(seat.getObjectId(), seat.getString("HoldBy"));
        }
    }

    @Test
    public void pickTwoSeatsAndContinueToPassengerForm() throws Exception {
        ParseObject trip = lastTrip("JJ Express");
        List<ParseObject> free = freeSeats(trip);
        TicketDetailsActivity details = openDetails(trip);
        // The free-seat count comes from the server, so the shown count must match the seats with
        // status new.
        assertEquals("JJ Express|First Class (36)|08:00 PM - 05:00 AM|18,500 ks|" + free.size() + " Seats available",
                text(details, R.id.txt_detail_bus_company) + "|" + text(details, R.id.txt_detail_bus_class) + "|"
                        + text(details, R.id.txt_detail_trip_time) + "|" + text(details, R.id.txt_detail_price) + "|"
                        + text(details, R.id.txt_detail_total_seats));
        // First Class (36) draws a 12 by 4 thumbnail, 48 cells.
        assertGrid(details, 12, 4, 48);

        SeatSelectorActivity picker = openPicker(details);
        TextView available = (TextView) picker.findViewById(R.id.txt_available_seat);
        // Beyond the text, the label must be the only child of its parent and sit at a
        // non-negative x in the window.
        int[] at = new int[2];
        available.getLocationInWindow(at);
        assertEquals(free.size() + " Seats available|1|true", available.getText() + "|"
                + ((ViewGroup) available.getParent()).getChildCount() + "|" + (at[0] >= 0));
        // The two lowest free seats by serial number are taken.
        String a = free.get(0).getString("SeatNumber"), b = free.get(1).getString("SeatNumber");
        tap(picker, a);
        tap(picker, b);
        // After the taps both seats are held on the server by this device.
        for (int i = 0; i < 2; i++) {
            ParseObject held = seat(free.get(i).getObjectId());
            assertEquals("hold " + IMEI, held.getString("Status") + " " + held.getString("HoldBy"));
        }
        picker.findViewById(R.id.btn_done_select_seat).performClick();
        returnResult(details, picker);
        // The total is two seats at 18,500 ks, 37,000 ks.
        assertEquals(a + ", " + b + "|37,000 ks", text(details, R.id.txt_selected_seat_no) + "|" + text(details, R.id.txt_selected_seat_total_price));

        // Continue without a pickup point is refused with a toast.
        details.findViewById(R.id.btn_continue_ticket_details).performClick();
        assertEquals("Please choose pickup point.", ShadowToast.getTextOfLatestToast());
        // Row 1 is a pickup with both place and time.
        choosePickup(details, 1, "Sule Pagoda Road Office|07:30 PM");
        details.findViewById(R.id.btn_continue_ticket_details).performClick();
        // The passenger form is started asynchronously, so the test waits until an Intent is
        // queued.
        Wait.until("the passenger form", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(PassengerInfoInputActivity.class.getName(), next.getComponent().getClassName());
        List<Seat> seats = (List<Seat>) next.getSerializableExtra("seat_list");
        assertEquals(2, next.getIntExtra("seat_count", 0));
        assertEquals(free.get(0).getObjectId() + " " + free.get(1).getObjectId(), seats.get(0).getSeatObjId() + " " + seats.get(1).getSeatObjId());
        // The last draft row stores the trip id, the chosen pickup place and the total as a
        // decimal string.
        try (Cursor draft = app.getContentResolver().query(GoBusProviderData.DummyBookingProvider.CONTENT_URI, null, null, null, null)) {
            assertTrue(draft.moveToLast());
            assertEquals(trip.getObjectId() + "|Sule Pagoda Road Office|37000.0", draft.getString(draft.getColumnIndex("tripId")) + "|"
                    + draft.getString(draft.getColumnIndex("pickupLocation")) + "|" + draft.getString(draft.getColumnIndex("totalPrice")));
        }
        Activity passengers = Robolectric.buildActivity(PassengerInfoInputActivity.class, next).setup().get();
        // The passenger form builds one input block per chosen seat.
        assertEquals(2, ((ViewGroup) passengers.findViewById(R.id.fragment_passenger_info_input_container_linearLayout)).getChildCount());
    }

    /** Elite Express "Business Class (25)": a seat another device took, the six-seat limit, a release, Up. */
    @Test
    public void seatPickerRules() throws Exception {
        ParseObject trip = lastTrip("Elite Express");
        List<ParseObject> free = freeSeats(trip);
        TicketDetailsActivity details = openDetails(trip);
        // Business Class (25) draws a 9 by 4 thumbnail, 36 cells.
        assertGrid(details, 9, 4, 36);
        SeatSelectorActivity picker = openPicker(details);

        // OTHER holds the first free seat through the cloud before this device taps it, so the tap
        // meets a seat just taken.
        assertTrue(checkSeat(free.get(0).getObjectId(), OTHER));
        tap(picker, free.get(0).getString("SeatNumber"));
        assertEquals(app.getString(R.string.seat_just_taken_message), ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the hold with OTHER.
        assertEquals(OTHER, seat(free.get(0).getObjectId()).getString("HoldBy"));

        // Six seats, free seats 1 to 6, reach the per-person limit.
        for (int i = 1; i <= 6; i++) {
            tap(picker, free.get(i).getString("SeatNumber"));
        }
        // A seventh tap is refused and the seat stays new on the server.
        tap(picker, free.get(7).getString("SeatNumber"));
        assertEquals("Sorry, One person can buy only 6 Seats", ShadowToast.getTextOfLatestToast());
        assertEquals("new", seat(free.get(7).getObjectId()).getString("Status"));

        // Tapping seat 6 again deselects it, and UnCheckSeatService frees it on the server.
        tap(picker, free.get(6).getString("SeatNumber"));
        runService(UnCheckSeatService.class);
        Wait.until("the seat released", () -> "new".equals(seat(free.get(6).getObjectId()).getString("Status")));

        // Up returns the picker's result like Done; five seats remain, 5 times 22,000 ks is
        // 110,000 ks.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        returnResult(details, picker);
        assertEquals("110,000 ks", text(details, R.id.txt_selected_seat_total_price));
        assertEquals(5, text(details, R.id.txt_selected_seat_no).split(", ").length);
    }

    /** A seat lost to another device before Continue, and Up with seats chosen: both release the seats. */
    @Test
    public void refusedSeatOnContinueAndDiscardReleaseTheSeats() throws Exception {
        ParseObject trip = lastTrip("JJ Express");
        List<ParseObject> free = freeSeats(trip);
        TicketDetailsActivity details = openDetails(trip);
        pick(details, free.get(0), free.get(1));
        ParseObject lost = seat(free.get(0).getObjectId());
        // The hold time is moved 20 minutes back so that OTHER's checkSeat on this seat succeeds,
        // as asserted next.
        lost.put("HoldAt", new Date(System.currentTimeMillis() - 20 * 60000));
        lost.save();
        assertTrue(checkSeat(lost.getObjectId(), OTHER));

        // Row 0 is a pickup point with no time, so the shown text ends with an empty time after
        // the bar.
        choosePickup(details, 0, "Aung Mingalar Highway Bus Station|");
        details.findViewById(R.id.btn_continue_ticket_details).performClick();
        Wait.until("the conflict dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        // The conflict message is the plural resource for one lost seat, filled with that seat's
        // number.
        assertEquals(app.getResources().getQuantityString(R.plurals.seat_conflict_message, 1, lost.getString("SeatNumber")),
                message(conflict));
        // Accepting the conflict clears the whole selection on the screen: no seat numbers and a
        // zero total.
        click(conflict, DialogInterface.BUTTON_POSITIVE);
        assertEquals("-|0 ks", text(details, R.id.txt_selected_seat_no) + "|" + text(details, R.id.txt_selected_seat_total_price));
        // ClearSelectedSeatService frees the seat this device still held, while the lost seat
        // stays with OTHER.
        runService(ClearSelectedSeatService.class);
        Wait.until("the other seat released", () -> "new".equals(seat(free.get(1).getObjectId()).getString("Status")));
        assertEquals(OTHER, seat(lost.getObjectId()).getString("HoldBy"));
        // No passenger form was started.
        assertNull(shadowOf(details).getNextStartedActivity());

        pick(details, free.get(2));
        // Up with a seat chosen asks to discard the selection; accepting finishes the screen and
        // the clear service frees the seat.
        shadowOf(details).clickMenuItem(android.R.id.home);
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.cancel_selection_message), message(discard));
        click(discard, DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        runService(ClearSelectedSeatService.class);
        Wait.until("the seat released", () -> "new".equals(seat(free.get(2).getObjectId()).getString("Status")));
    }

    /** Elite Express "Executive Class (40)" and "Economy Class (42)" on a trip made for this test. */
    @Test
    public void eliteLayoutsFitTheirGrid() throws Exception {
        // Builds a throwaway class and trip copied from Elite Express's latest trip, so the
        // thumbnail layout can be checked for class names not seeded.
        ParseObject seeded = lastTrip("Elite Express");
        ParseObject busClass = ParseObject.create("BusClass");
        busClass.put("BusClassName", "Executive Class (40)");
        busClass.put("CompanyId", seeded.getParseObject("BusCompanyId"));
        busClass.save();
        ParseObject trip = ParseObject.create("Trip");
        // Every field of the seeded trip is copied, then the date and class are overridden.
        for (String key : seeded.keySet()) {
            trip.put(key, seeded.get(key));
        }
        trip.put("DepatureDate", "01-01-2031");
        trip.put("BusClassId", busClass);
        trip.save();
        // A single new seat gives the seat map data to draw.
        ParseObject seat = ParseObject.create("Ticket_Seat");
        seat.put("TripId", trip);
        seat.put("SeatSerialNo", 1);
        seat.put("SeatNumber", "A1");
        seat.put("Status", "new");
        seat.save();
        try {
            // Executive Class (40) draws 10 by 5, 50 cells; after renaming the class to Economy
            // Class (42) the same trip draws 11 by 5, 55 cells.
            assertGrid(openDetails(trip), 10, 5, 50);
            busClass.put("BusClassName", "Economy Class (42)");
            busClass.save();
            assertGrid(openDetails(trip), 11, 5, 55);
        } finally {
            // Deleted in reverse order of creation, after the seat that points at the trip and the
            // trip that points at the class.
            seat.delete();
            trip.delete();
            busClass.delete();
        }
    }

    /** Ten minutes after the last hold the user is asked to keep the seats: yes holds them again, no leaves. */
    @Test
    public void seatHoldCountdown() throws Exception {
        ParseObject trip = lastTrip("Elite Express");
        ParseObject free = freeSeats(trip).get(0);
        TicketDetailsActivity details = openDetails(trip);
        pick(details, free);
        Date heldAt = seat(free.getObjectId()).getDate("HoldAt");

        // Nine minutes after the pick no keep-seats dialog has appeared; one more minute brings
        // it.
        idle(Duration.ofMinutes(9));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        idle(Duration.ofMinutes(1));
        AlertDialog keep = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.seat_time_out_message), message(keep));
        // The time before the click lets the test tell a renewed hold from the one set at pick
        // time.
        long before = System.currentTimeMillis();
        click(keep, DialogInterface.BUTTON_POSITIVE);
        // The stored seat update time moving past the click time marks the renewal as done.
        Wait.until("the hold renewed", () -> PrefUtils.getSeatLastUpdateTime(app) >= before);
        ParseObject renewed = seat(free.getObjectId());
        assertEquals("hold " + IMEI, renewed.getString("Status") + " " + renewed.getString("HoldBy"));
        // The server's hold time is later than the original one.
        assertTrue(renewed.getDate("HoldAt").after(heldAt));

        // Ten minutes after the renewal a new dialog is shown.
        idle(Duration.ofMinutes(10));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != keep && again.isShowing());
        // Declining shows a toast, returns to the search screen and finishes this screen.
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.seat_time_out_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(SearchActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
        // A further 61 seconds start nothing more, so no later timer fires after leaving.
        idle(Duration.ofSeconds(61));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the dialog's standard message view.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets work the button's handler posts run before the caller checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves Robolectric's main-looper clock forward, running the delayed tasks due in that span,
     * such as the hold countdown.
     */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Checks columns, rows and cell count together, e.g. 12x4 48, that loading has finished, and
     * that every visible cell was laid out with a non-zero width.
     */
    static void assertGrid(Activity details, int columns, int rows, int cells) {
        GridLayout thumbnail = (GridLayout) details.findViewById(R.id.gl_seat_thumbnail);
        assertEquals(columns + "x" + rows + " " + cells, thumbnail.getColumnCount() + "x" + thumbnail.getRowCount() + " " + thumbnail.getChildCount());
        assertEquals(View.GONE, details.findViewById(R.id.loading_progress_container).getVisibility());
        for (int i = 0; i < cells; i++) {
            View cell = thumbnail.getChildAt(i);
            assertTrue("cell " + i + " shows", cell.getVisibility() != View.VISIBLE || cell.getWidth() > 0);
        }
    }

    /**
     * Returns the company's trip with the latest dd-MM-yyyy departure date; on equal dates the
     * first one found is kept, and null comes back when the company has no trips.
     */
    static ParseObject lastTrip(String company) throws Exception {
        ParseObject busCompany = ParseQuery.getQuery("BusCompany").whereEqualTo("Name", company).getFirst();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        ParseObject last = null;
        for (ParseObject trip : ParseQuery.getQuery("Trip").whereEqualTo("BusCompanyId", busCompany).find()) {
            if (last == null || format.parse(trip.getString("DepatureDate")).after(format.parse(last.getString("DepatureDate")))) {
                last = trip;
            }
        }
        return last;
    }

    /**
     * Seats of the trip with status new, lowest serial number first, so index 0 is the first free
     * seat.
     */
    static List<ParseObject> freeSeats(ParseObject trip) throws Exception {
        return ParseQuery.getQuery("Ticket_Seat").whereEqualTo("TripId", trip).whereEqualTo("Status", "new")
                .orderByAscending("SeatSerialNo").find();
    }

    static ParseObject seat(String id) throws Exception {
        return ParseQuery.getQuery("Ticket_Seat").get(id);
    }

    /**
     * Runs the checkSeat cloud function for that device and returns its Boolean, which is true
     * when the hold was taken.
     */
    static boolean checkSeat(String seatId, String imei) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("objectId", seatId);
        params.put("imei", imei);
        return ParseCloud.<Boolean>callFunction("checkSeat", params);
    }

    /**
     * Runs the uncheckSeat cloud function, which takes the seat id as SeatId.
     */
    static void uncheck(String seatId, String imei) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("SeatId", seatId);
        params.put("imei", imei);
        ParseCloud.callFunction("uncheckSeat", params);
    }

    /**
     * Sets IMEI as the device id on the TelephonyManager reached through this context.
     */
    static void imei(Context context) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    /** Starts the screen with the Intent SearchResultFragment sends for a trip. */
    TicketDetailsActivity openDetails(ParseObject trip) {
        // The stored update time is reset to -1 so the countdown test's wait cannot pass on a
        // value left by an earlier screen.
        PrefUtils.setSeatLastUpdateTime(app, -1L);
        // The extras match what the results screen sends; the title is a fixed string.
        Intent intent = new Intent(app, TicketDetailsActivity.class)
                .putExtra("TripID", trip.getObjectId())
                .putExtra("FromID", trip.getParseObject("DepartLocaionId").getObjectId())
                .putExtra("DATE", trip.getString("DepatureDate"))
                .putExtra("TITLE", "Yangon - Mandalay");
        controller = Robolectric.buildActivity(TicketDetailsActivity.class, intent).setup();
        TicketDetailsActivity details = controller.get();
        // The device id is set once the activity exists, before the seat map is used.
        imei(details);
        GridLayout thumbnail = (GridLayout) details.findViewById(R.id.gl_seat_thumbnail);
        // The thumbnail gets cells only after the trip's seats load.
        Wait.until("the seat map", () -> thumbnail.getChildCount() > 0);
        return details;
    }

    SeatSelectorActivity openPicker(TicketDetailsActivity details) {
        details.findViewById(R.id.gl_seat_thumbnail).performClick();
        // The details screen is paused and stopped, as when the picker covers it.
        controller.pause().stop();
        // The picker's Intent is taken from the queue and kept for returnResult.
        pickerIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(SeatSelectorActivity.class.getName(), pickerIntent.getComponent().getClassName());
        SeatSelectorActivity picker = Robolectric.buildActivity(SeatSelectorActivity.class, pickerIntent).setup().get();
        imei(picker);
        return picker;
    }

    /** Hands the finished picker's result back to the details screen, as the system does on return. */
    void returnResult(TicketDetailsActivity details, SeatSelectorActivity picker) {
        // The picker must have finished through Done or Up before its result is handed back.
        assertTrue(picker.isFinishing());
        // The result arrives between restart and resume, the order in which the system delivers
        // onActivityResult.
        controller.restart();
        shadowOf(details).receiveResult(pickerIntent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
    }

    /**
     * Runs the whole round trip: open the picker, tap each seat, press Done and return the result.
     */
    void pick(TicketDetailsActivity details, ParseObject... seats) {
        SeatSelectorActivity picker = openPicker(details);
        for (ParseObject seat : seats) {
            tap(picker, seat.getString("SeatNumber"));
        }
        picker.findViewById(R.id.btn_done_select_seat).performClick();
        returnResult(details, picker);
    }

    static void choosePickup(Activity details, int position, String shown) {
        ListView pickups = (ListView) details.findViewById(R.id.pickup_point_list_view);
        // The list is expected to show exactly two pickup points.
        Wait.until("the pickup points", () -> pickups.getChildCount() == 2);
        View row = pickups.getChildAt(position);
        assertEquals(shown, ((TextView) row.findViewById(R.id.list_item_pickup_place_textview)).getText() + "|"
                + ((TextView) row.findViewById(R.id.list_item_pickup_time_textview)).getText());
        // The tapped row's view is passed, so the screen's click listener gets the actual row.
        pickups.performItemClick(row, position, position);
    }

    /**
     * Taps the visible cell whose text is the seat number, then waits until the latest dialog is
     * no longer showing, i.e. the tap has been answered; no matching cell throws an
     * AssertionError.
     */
    static void tap(Activity picker, String seatNo) {
        ViewGroup grid = (ViewGroup) picker.findViewById(R.id.gv_seat_selector);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.txt_seat_grid_item);
            if (cell != null && cell.isShown() && seatNo.equals(cell.getText().toString())) {
                // checkedPerformClick clicks only if the view is in a state that could really be
                // clicked, so a hidden or disabled cell fails the test.
                shadowOf(cell).checkedPerformClick();
                Wait.until("seat " + seatNo + " answered", () -> !ShadowDialog.getLatestDialog().isShowing());
                return;
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    /** Runs the last started service of that class as the system would. */
    <T extends Service> void runService(Class<T> service) {
        // All recorded service Intents are drained, and the last one for this class is kept.
        Intent intent, found = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        assertTrue(service.getSimpleName() + " started", found != null);
        // The service is built and created by Robolectric, given the device id, and run with start
        // id 1.
        T running = Robolectric.buildService(service, found).create().get();
        imei(running);
        running.onStartCommand(found, 0, 1);
    }
}
