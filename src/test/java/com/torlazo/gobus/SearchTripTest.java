/*
 * Robolectric tests that drive the search screen of the bus-booking app against the seeded Parse
 * backend and the app's content provider, from the launcher through the trip list into a trip's
 * details. launchSearch waits for the city table and the To spinner. The helpers then pick a date
 * in the picker dialog, choose cities by their Parse ids, tap Search and return the Intent the
 * screen started. That Intent is handed to SearchResultActivity, and openTrip carries a tapped row
 * on into TicketDetailsActivity. Every step that depends on a background load goes through
 * Wait.until. The paging test saves its own trips and deletes them in finally, and the server-time
 * test swaps the JVM-wide ProxySelector and puts it back in finally.
 */
package com.torlazo.gobus;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sun.net.httpserver.HttpServer;
import com.torlazo.gobus.model.pojo.CityForShow;
import com.torlazo.gobus.model.pojo.TripList;
import com.torlazo.gobus.model.table_model.Trip;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.SearchActivity;
import com.torlazo.gobus.ui.activity.SearchResultActivity;
import com.torlazo.gobus.ui.activity.TicketDetailsActivity;
import com.torlazo.gobus.ui.activity.TicketListActivity;
import com.torlazo.gobus.ui.activity.TransactionListActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: search for a trip, from the launcher to the list of trips and into a trip. */
@RunWith(RobolectricTestRunner.class)
public class SearchTripTest {
    /**
     * Parse object ids of three cities, matched against CityForShow.getId() in choose; the other
     * ids used below appear only as raw strings.
     */
    static final String YANGON = "Klsa0sQrMw", MANDALAY = "A471gH1HNh", MAWLAMYINE = "UnDPk4wP0n";

    @Test
    public void searchFromLauncherToTrips() throws Exception {
        // Each search below reuses this one form; choose and pickFirstDate change its state in
        // place.
        SearchActivity search = launchSearch();
        Calendar day = pickFirstDate(search);
        // The form shows the day as dd MMM yyyy, while the results Intent carries it as
        // dd-MM-yyyy, checked further down.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(day.getTime()), text(search, R.id.txt_travel_date));
        String date = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        // A draft booking row is inserted first so the count check after the search can prove that
        // starting a search empties the DummyBookingProvider table.
        ContentValues draft = new ContentValues();
        draft.put("totalPrice", "1");
        draft.put("status", "new");
        draft.put("pickupLocation", "x");
        draft.put("dirty", 1);
        draft.put("tripId", "x");
        resolver().insert(GoBusProviderData.DummyBookingProvider.CONTENT_URI, draft);

        // The FROMNAME and TONAME extras carry display names, while search itself checks the id
        // extras FROM and TO.
        Intent results = search(search, YANGON, MANDALAY);
        assertEquals(0, count(GoBusProviderData.DummyBookingProvider.CONTENT_URI));
        assertEquals("Yangon|Mandalay|" + date, results.getStringExtra("FROMNAME") + "|"
                + results.getStringExtra("TONAME") + "|" + results.getStringExtra("DATE"));
        // Yangon to Mandalay lists three trips in the order given; tapping row 0 must open the
        // details of Shwe Mandalar Express.
        openTrip(results, date, 0, "Shwe Mandalar Express",
                "Shwe Mandalar Express|07:00 AM - 04:00 PM|First Class (44)|11,500 ks",
                "JJ Express|08:00 PM - 05:00 AM|First Class (36)|18,500 ks",
                "Elite Express|09:00 PM - 06:00 AM|Business Class (25)|22,000 ks");

        // The reverse direction lists two trips, and row 1 is tapped, so the tapped index and the
        // opened company are checked independently of row 0.
        openTrip(search(search, MANDALAY, YANGON), date, 1, "High Class",
                "Boss Express|09:30 PM - 06:30 AM|Business Class (27)|17,500 ks",
                "High Class|08:30 PM - 05:30 AM|VIP Class (28)|19,000 ks");

        // Yangon to Mawlamyine has no trip that day, so the results screen shows its empty frame
        // and a toast instead of rows.
        Activity empty = Robolectric.buildActivity(SearchResultActivity.class, search(search, YANGON, MAWLAMYINE)).setup().get();
        Wait.until("the empty view", () -> empty.findViewById(R.id.empty_frame).getVisibility() == View.VISIBLE);
        assertEquals("There is no Trip for that day!", ShadowToast.getTextOfLatestToast());
        // The change-date button finishes the results screen, which returns the user to the search
        // form.
        empty.findViewById(R.id.no_trip_change_date).performClick();
        assertTrue(empty.isFinishing());
    }

    /** A device whose locale writes its own digits still searches with the trips' dd-MM-yyyy date. */
    @Test
    @Config(qualifiers = "my-rMM")
    public void searchDateInWesternDigitsOnAnyLocale() {
        // The my-rMM qualifier switches the device to a locale that formats its own digits.
        SearchActivity search = launchSearch();
        Calendar day = pickFirstDate(search);
        // Locale.US pins the expected string to ASCII digits, so the DATE extra must match it
        // whatever the default locale would produce.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime()),
                search(search, YANGON, MANDALAY).getStringExtra("DATE"));
    }

    @Test
    public void toCitiesFollowEachDeparture() {
        SearchActivity search = launchSearch();
        // Each row pairs a departure city id with the sorted, space-joined ids the To spinner must
        // offer after choosing it; no row lists its own departure city, and Mawlamyine offers only
        // Yangon.
        String[][] destinations = {
                {YANGON, "A471gH1HNh EGDFFZrIM7 SALoWVomP0 UnDPk4wP0n YtBv5w5Pyd cbdrg59f2z"},
                {MANDALAY, "EGDFFZrIM7 Klsa0sQrMw YtBv5w5Pyd"},
                {"EGDFFZrIM7", "A471gH1HNh Klsa0sQrMw YtBv5w5Pyd cbdrg59f2z"},
                {"cbdrg59f2z", "EGDFFZrIM7 Klsa0sQrMw SALoWVomP0 YtBv5w5Pyd"},
                {"YtBv5w5Pyd", "A471gH1HNh EGDFFZrIM7 Klsa0sQrMw cbdrg59f2z"},
                {"SALoWVomP0", "Klsa0sQrMw cbdrg59f2z"},
                {MAWLAMYINE, "Klsa0sQrMw"}};
        for (String[] from : destinations) {
            choose(search, R.id.txt_search_depart, from[0]);
            List<String> ids = cityIds(spinner(search, R.id.txt_search_to));
            // Sorting makes the check independent of the order the spinner's adapter returns.
            Collections.sort(ids);
            // The departure id is the assertion message, so a failure names the city whose
            // destinations differ.
            assertEquals(from[0], from[1], String.join(" ", ids));
        }
    }

    @Test
    public void searchRefusesSameCityAndMissingDate() {
        SearchActivity search = launchSearch();
        // Mawlamyine's only destination is Yangon, so after this choice the To spinner holds
        // Yangon.
        choose(search, R.id.txt_search_depart, MAWLAMYINE);
        // A city table that offers Yangon no destination keeps the To choice of the last departure.
        resolver().delete(GoBusProviderData.CityProvider.CONTETN_URI, "parseId != ?", new String[]{YANGON});
        // With no other city left, the To spinner keeps Yangon, so From and To are now the same
        // city.
        choose(search, R.id.txt_search_depart, YANGON);
        assertEquals("Yangon", ((CityForShow) spinner(search, R.id.txt_search_to).getSelectedItem()).getNameInEnglish());
        search.findViewById(R.id.btn_search_buses).performClick();
        // The same-city check fires before the date check, because no date has been picked yet in
        // this test.
        assertEquals("Please choose Correct Trip Direction!", ShadowToast.getTextOfLatestToast());

        // Back on Mawlamyine the direction is valid again, with To still on Yangon, so the
        // remaining refusal is about the missing date.
        choose(search, R.id.txt_search_depart, MAWLAMYINE);
        search.findViewById(R.id.btn_search_buses).performClick();
        assertEquals("Please choose Correct Trip Date!", ShadowToast.getTextOfLatestToast());
        // Neither refused tap may start the results screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void travelDateFollowsServerTime() throws Exception {
        SearchActivity search = launchSearch();
        // A one-element array lets the server handler lambda read whatever answer the loop sets
        // for the current round.
        String[] answer = new String[1];
        // Port 0 lets the operating system choose a free port; time.getAddress() then reports the
        // real one to the proxy selector.
        HttpServer time = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler answers every request on this path with the current answer as a UTF-8 body
        // and status 200.
        time.createContext("/check/payment/time", exchange -> {
            byte[] body = answer[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        time.start();
        // The JVM default selector is saved so the finally block can restore it for later tests.
        ProxySelector proxies = ProxySelector.getDefault();
        // The time endpoint's host is routed to this test's own server, every other host goes direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("bus-service.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, time.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Each pair holds a server time and the picker's expected minimum; in these cases the
            // minimum is the next day, or the day after once the server time reaches 16:00,
            // keeping the time of day, e.g. 2030-01-31T16:00:00 gives 02-02-2030 16:00.
            String[][] minimumDays = {{"2030-01-31T15:59:00", "01-02-2030 15:59"},
                    {"2030-01-31T16:00:00", "02-02-2030 16:00"}, {"2030-01-31T12:30:00", "01-02-2030 12:30"}};
            for (String[] minimum : minimumDays) {
                answer[0] = "{\"status\":100,\"serverTime\":\"" + minimum[0] + "\"}";
                DatePickerDialog picker = openPicker(search);
                assertEquals(minimum[1], new SimpleDateFormat("dd-MM-yyyy HH:mm").format(picker.getMinDate().getTime()));
                picker.dismiss();
                // Waiting for the fragment to go makes the next openPicker find a freshly opened
                // picker, not the dismissed one.
                Wait.until("the picker to close", () -> picker(search) == null);
            }
            // A status other than 100 makes the screen report a server error instead of opening
            // the picker.
            answer[0] = "{\"status\":101}";
            search.findViewById(R.id.txt_travel_date).performClick();
            Wait.until("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Sorry, internal server error!\nPlease try again later.", ShadowToast.getTextOfLatestToast());

            // With the server stopped the request cannot connect, which the screen reports with a
            // different toast.
            time.stop(0);
            search.findViewById(R.id.txt_travel_date).performClick();
            // A toast is already showing from the previous step, so the wait checks the new text's
            // prefix rather than just its presence.
            Wait.until("the error toast", () -> ShadowToast.getTextOfLatestToast().startsWith("Sorry, cann't"));
            assertEquals("Sorry, cann't connect to Server.\nPlease try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            ProxySelector.setDefault(proxies);
            time.stop(0);
        }
        // With no active network the screen refuses before any request: it shows a toast, opens no
        // picker and keeps the placeholder text.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.findViewById(R.id.txt_travel_date).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection!"));
        assertNull(picker(search));
        assertEquals("Travel Date", text(search, R.id.txt_travel_date));
    }

    @Test
    public void updatePromptWhenServerVersionIsNewer() {
        Context app = RuntimeEnvironment.getApplication();
        // The installed version name is lowered before launch so the server's version counts as
        // newer and the prompt appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SearchActivity search = launchSearch();
        Wait.until("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The server's AppVersion does not force the upgrade: the prompt can be put off.
        assertTrue(shadowOf(prompt).isCancelable());
        // The negative action is the put-off button, labelled with the remind_later string.
        assertEquals(search.getString(R.string.remind_later), prompt.getActionButton(DialogAction.NEGATIVE).getText().toString());

        // isGreater compares dot-separated parts as numbers: 10 beats 9 in the second part, 2
        // beats 1 before the lengths matter, and equal versions are not greater.
        assertTrue(search.isGreater("1.10", "1.9"));
        assertTrue(search.isGreater("2.0", "1.9.9"));
        assertFalse(search.isGreater("1.0", "1.0"));
        assertFalse(search.isGreater("1.9", "1.10"));
    }

    @Test
    public void searchScreenBadgeSupportAndDrawer() {
        // Five bookings that differ in status, payment type and age, of which the tickets badge
        // must count exactly two.
        long now = System.currentTimeMillis();
        addBooking("new", "True Money", now - 50 * 60000);
        addBooking("new", "KBZ-Mobile Banking", now - 50 * 60000);
        addBooking("new", "KBZ-Mobile Banking", now - 30 * 60000);
        addBooking("new", "AGD-OTC", now - 61 * 60000);
        addBooking("paid", "AGD-OTC", now - 60000);
        SearchActivity search = launchSearch();
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar_actionbar);
        Wait.until("the menu", () -> toolbar.getMenu().findItem(R.id.action_tickets) != null);
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.action_tickets).getIcon();
        // The badge drawable's count is read from its private mCount field by reflection.
        assertEquals("2", ReflectionHelpers.getField(icon.findDrawableByLayerId(R.id.ic_badge), "mCount"));

        shadowOf(search).clickMenuItem(R.id.action_call_support);
        Intent dial = shadowOf(search).getNextStartedActivity();
        // The support item starts a dial Intent rather than calling directly.
        assertEquals(Intent.ACTION_DIAL + " tel:09555000101", dial.getAction() + " " + dial.getData());
        shadowOf(search).clickMenuItem(R.id.action_tickets);
        assertEquals(TicketListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        ListView drawer = (ListView) search.findViewById(R.id.navdrawer);
        // Drawer position 1 opens the ticket list and position 2 the transaction list.
        drawer.performItemClick(null, 1, 1);
        assertEquals(TicketListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 2, 2);
        assertEquals(TransactionListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Inserts a booking row whose every text column holds a value built from type, date and
     * status, so each row is distinct and non-null; only booking_date, paymentStatus and
     * paymentType carry meaning for the badge test.
     */
    private static void addBooking(String status, String type, long bookingDate) {
        ContentValues booking = new ContentValues();
        for (String column : new String[]{"bookingId", "tripId", "ticketId", "fromCity", "toCity", "busCompanyName",
                "busClassName", "totalSeatName", "depatureDate", "depatureTime", "pick_up_point", "pick_up_time",
                "arrivalDate", "arrivalTime", "userName", "userNRC", "totalPrice", "fromPicketPoint", "toPicketpoint",
                "busCompanyId"}) {
            booking.put(column, type + bookingDate + status);
        }
        // The booking time is stored as epoch milliseconds, which the tests set relative to now.
        booking.put("booking_date", bookingDate);
        booking.put("paymentStatus", status);
        booking.put("paymentType", type);
        resolver().insert(GoBusProviderData.BookingProvider.CONTENT_URI, booking);
    }

    @Test
    public void resultsComeFiveAtATimeSortedByPrice() throws Exception {
        SearchActivity search = launchSearch();
        // The date is picked through the form so the new trips fall on the day the search will ask
        // for.
        String date = new SimpleDateFormat("dd-MM-yyyy").format(pickFirstDate(search).getTime());
        // Six trips on a route nothing else runs; the server orders the String prices "10000" < .. < "9000".
        List<Trip> trips = new ArrayList<>();
        // Six trips are one more than the five-row page the test expects, so a second page must
        // load.
        for (String price : new String[]{"9000", "10000", "12000", "14000", "16000", "18000"}) {
            Trip trip = new Trip();
            trip.put("DepatureDate", date);
            trip.put("DepatureTime", "10:00 AM");
            trip.put("ArrivalTime", "04:00 PM");
            trip.put("Price", price);
            trip.put("Status", true);
            // Locations, class and company are looked up by name on the server, so the new trips
            // point at seeded rows.
            trip.put("DepartLocaionId", location("Kywe Se Kan Highway Bus Station"));
            trip.put("ArrivalLocationId", location("Myoma Bus Station"));
            trip.put("BusClassId", ParseQuery.getQuery("BusClass").whereEqualTo("BusClassName", "Special One (40)").getFirst());
            trip.put("BusCompanyId", ParseQuery.getQuery("BusCompany").whereEqualTo("Name", "GoBus Express").getFirst());
            trips.add(trip);
        }
        // The trips go to the server in one batch, and the finally block deletes them again even
        // when an assertion fails.
        ParseObject.saveAll(trips);
        try {
            // Mandalay to EGDFFZrIM7 is the route the comment above describes as served only by
            // these trips.
            Activity list = Robolectric.buildActivity(SearchResultActivity.class, search(search, MANDALAY, "EGDFFZrIM7")).setup().get();
            ListView listView = (ListView) list.findViewById(R.id.fragment_trip_listview);
            Wait.until("the first page", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > 1);
            // The first page shows five trips plus a loading row as a footer.
            assertEquals(5 + 1, listView.getAdapter().getCount());
            // Scrolled to the loading row, the list stays there while the next page comes in.
            listView.setSelection(5);
            Wait.until("the loading row shown", () -> listView.getLastVisiblePosition() == 5);
            int first = listView.getFirstVisiblePosition();
            assertTrue(first > 0);
            // The footer is removed once every page has loaded.
            Wait.until("all pages", () -> listView.getFooterViewsCount() == 0);
            // The first visible row is unchanged after the second page arrives, so the list did
            // not jump back to the top.
            assertEquals(first, listView.getFirstVisiblePosition());
            StringBuilder prices = new StringBuilder();
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                prices.append(text(listView.getAdapter().getView(i, null, listView), R.id.txt_job_list_tripPrice)).append("|");
            }
            // The screen shows the prices in ascending numeric order with thousands separators and
            // a ks suffix, not in the server's string order.
            assertEquals("9,000 ks|10,000 ks|12,000 ks|14,000 ks|16,000 ks|18,000 ks|", prices.toString());
            // These trips have no seat rows: a tap tells so and opens nothing.
            listView.performItemClick(null, 0, 0);
            assertEquals("There is no Seats on that trip", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            ParseObject.deleteAll(trips);
        }
    }

    /**
     * Fetches the first Location whose LocationName matches, so the name must exist on the server.
     */
    private static ParseObject location(String name) throws Exception {
        return ParseQuery.getQuery("Location").whereEqualTo("LocationName", name).getFirst();
    }

    /** Shows the trips of the results Intent, checks them against the server and opens row `tap`. */
    private static void openTrip(Intent results, String date, int tap, String company, String... rows) throws Exception {
        // The footer check waits until every page has loaded, so the row count is the full list.
        Activity list = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.fragment_trip_listview);
        Wait.until("all trips", () -> listView.getAdapter() != null && listView.getFooterViewsCount() == 0);
        // The adapter's count must equal the expected rows exactly, so an extra or missing trip
        // fails here.
        assertEquals(rows.length, listView.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            String shown = text(row, R.id.txt_job_list_companyName) + "|" + text(row, R.id.txt_job_list_tripTime)
                    + "|" + text(row, R.id.txt_job_list_busClass) + "|" + text(row, R.id.txt_job_list_tripPrice);
            assertEquals(rows[i], shown);
            // Each row must offer at least one seat; the pattern rejects 0 and leading zeros.
            assertTrue(text(row, R.id.txt_job_list_seats).matches("[1-9]\\d* Seats Available"));
            // Each row's trip is fetched from the server by its object id to prove it departs on
            // the searched date.
            ParseObject trip = ParseQuery.getQuery("Trip").get(((TripList) listView.getAdapter().getItem(i)).getmTripObjID());
            assertEquals(date, trip.getString("DepatureDate"));
        }
        listView.performItemClick(null, tap, tap);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(TicketDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details Intent carries the tapped row's trip id under TripID.
        assertEquals(((TripList) listView.getAdapter().getItem(tap)).getmTripObjID(), details.getStringExtra("TripID"));
        Activity trip = Robolectric.buildActivity(TicketDetailsActivity.class, details).setup().get();
        // The details screen fills its seat count once the trip loads, and only then is the
        // company checked.
        Wait.until("the trip's seats", () -> text(trip, R.id.txt_detail_total_seats).matches("[1-9]\\d* Seats available"));
        assertEquals(company, text(trip, R.id.txt_detail_bus_company));
    }

    static SearchActivity launchSearch() {
        // The city table holds seven rows once seeded, and the form needs them before it can fill
        // its spinners.
        Wait.until("the city table", () -> count(GoBusProviderData.CityProvider.CONTETN_URI) == 7);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The To spinner gets its adapter only after a departure city is set, so callers can
        // choose cities once this returns.
        Wait.until("the To spinner", () -> spinner(activity, R.id.txt_search_to).getAdapter() != null);
        return activity;
    }

    /** Taps the date field and picks the first day the picker allows. */
    static Calendar pickFirstDate(Activity activity) {
        DatePickerDialog picker = openPicker(activity);
        // The returned Calendar is the picker's own minimum date, and the form's displayed date is
        // compared against it.
        Calendar min = picker.getMinDate();
        picker.onDayOfMonthSelected(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DATE));
        // Tapping the picker's OK button commits the selected day to the form.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        return min;
    }

    static DatePickerDialog openPicker(Activity activity) {
        activity.findViewById(R.id.txt_travel_date).performClick();
        // The fragment is waited on until its view exists, since pickFirstDate reaches into that
        // view.
        Wait.until("the date picker", () -> picker(activity) != null && picker(activity).getView() != null);
        return picker(activity);
    }

    static DatePickerDialog picker(Activity activity) {
        // Returns null when no picker fragment is attached, which the tests use to detect that the
        // dialog closed.
        return (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("depart_date");
    }

    /** Chooses the cities on the search form, taps Search and returns the Intent it started. */
    static Intent search(Activity activity, String from, String to) {
        choose(activity, R.id.txt_search_depart, from);
        choose(activity, R.id.txt_search_to, to);
        activity.findViewById(R.id.btn_search_buses).performClick();
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each search
        // returns only the Intent its own tap started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The FROM and TO extras must carry exactly the ids chosen on the spinners.
        assertEquals(from + ">" + to, intent.getStringExtra("FROM") + ">" + intent.getStringExtra("TO"));
        return intent;
    }

    /**
     * Selects the spinner item whose city id matches; when no item matches, the selection stays as
     * it was.
     */
    static void choose(Activity activity, int spinnerId, String cityId) {
        Spinner spinner = spinner(activity, spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((CityForShow) spinner.getAdapter().getItem(i)).getId().equals(cityId)) {
                spinner.setSelection(i);
            }
        }
        // Running the main looper for 100 ms lets the selection listener do its work, such as
        // refilling the To spinner after a departure change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Collects the ids of all spinner items in adapter order.
     */
    static List<String> cityIds(Spinner spinner) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            ids.add(((CityForShow) spinner.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    static Spinner spinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Counts all rows behind the URI and closes the cursor before returning.
     */
    static int count(android.net.Uri uri) {
        Cursor cursor = resolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
