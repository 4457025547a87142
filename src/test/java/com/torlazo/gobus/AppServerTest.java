/*
 * Checks against the server that starting the app fills the local city table with the server's
 * City objects, and that the getSeatsOfTrip cloud function answers for a known trip. Both sides
 * are reduced to maps from object id to "English name/Myanmar name" and compared whole, so a
 * missing, extra or renamed city fails.
 */
package com.torlazo.gobus;

import android.database.Cursor;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torlazo.gobus.provider.GoBusProviderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The app's start joins it to the server: the local city table and a cloud function. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    @Test
    public void appStartFillsCityTableAndCloudAnswers() throws Exception {
        Map<String, String> server = new HashMap<>();
        for (ParseObject city : ParseQuery.getQuery("City").find()) {
            server.put(city.getObjectId(), city.getString("CityName") + "/" + city.getString("MyanmarName"));
        }
        Map<String, String> local = new HashMap<>();
        Wait.until("the city table", () -> {
            // Cleared on each poll so only the latest read of the provider counts; the check
            // passes once any row is present.
            local.clear();
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(GoBusProviderData.CityProvider.CONTETN_URI, null, null, null, null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                local.put(c.getString(c.getColumnIndex("parseId")),
                        c.getString(c.getColumnIndex("name")) + "/" + c.getString(c.getColumnIndex("city_mm_name")));
            }
            c.close();
            return !local.isEmpty();
        });
        assertEquals(7, server.size());
        assertEquals(server, local);

        // Price is matched as the string "21000"; the trip found must have 27 seats, each pointing
        // back to it through TripId.
        ParseObject trip = ParseQuery.getQuery("Trip").whereEqualTo("Price", "21000").getFirst();
        List<ParseObject> seats = ParseCloud.callFunction("getSeatsOfTrip",
                Collections.singletonMap("TripId", trip.getObjectId()));
        assertEquals(27, seats.size());
        for (ParseObject seat : seats) {
            assertEquals(trip.getObjectId(), seat.getParseObject("TripId").getObjectId());
        }
    }
}
