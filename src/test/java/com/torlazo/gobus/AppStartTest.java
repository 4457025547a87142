/*
 * Starts SearchActivity with EXTRA_OPEN_DRAWER through Robolectric's full setup, then checks the
 * search form. The departure spinner must hold seven cities, and a travel-date label must be
 * present. The toolbar must carry tickets and call-support items, and the drawer must be open at
 * the start edge. The test ends by printing a one-line summary of what it found.
 */
package com.torlazo.gobus;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlazo.gobus.model.pojo.CityForShow;
import com.torlazo.gobus.ui.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The README's start command: the launcher activity shows the search form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheSearchForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.EXTRA_OPEN_DRAWER, true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Polled rather than assumed present once setup returns.
        Wait.until("the search form", () -> activity.findViewById(R.id.txt_search_depart) != null);

        Spinner from = (Spinner) activity.findViewById(R.id.txt_search_depart);
        assertEquals(7, from.getAdapter().getCount());
        // The city names are only gathered for the printed summary; no assertion checks them.
        StringBuilder cities = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            cities.append(((CityForShow) from.getAdapter().getItem(i)).getNameInEnglish()).append(", ");
        }
        // Only the prefix is fixed, so whatever follows the label may vary.
        assertTrue(((TextView) activity.findViewById(R.id.txt_travel_date)).getText().toString()
                .startsWith("Travel Date"));
        Button search = (Button) activity.findViewById(R.id.btn_search_buses);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_tickets));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_call_support));

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Waits for the drawer requested through EXTRA_OPEN_DRAWER to report open at the start
        // edge.
        Wait.until("the drawer", () -> drawer.isDrawerOpen(Gravity.START));

        System.out.println("GoBus started: " + activity.getTitle() + " | From: " + cities
                + "| " + ((TextView) activity.findViewById(R.id.txt_travel_date)).getText()
                + " | [" + search.getText() + "] | menu: " + toolbar.getMenu().size() + " items | drawer open");
    }
}
