/*
 * Main search screen: it hosts SearchFragment, sends an analytics screen view, and checks the
 * server for a newer app version, showing an update dialog when one exists. The version check
 * reads the newest AppVersion row and compares its versionName with the installed one, after
 * padding each dotted segment to a fixed width. It also counts unpaid bookings still inside their
 * payment window; the count is computed in onCreate before the menu is invalidated, so
 * onCreateOptionsMenu can draw it as a badge on the tickets item.
 */
package com.torlazo.gobus.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torlazo.gobus.R;
import com.torlazo.gobus.manager.GoBusApplication;
import com.torlazo.gobus.model.table_model.AppVersion;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.fragment.SearchFragment;
import com.torlazo.gobus.utils.BadgeUtils;
import com.torlazo.gobus.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/*
 * search form activity
 */
public class SearchActivity extends BaseActivity {
    /**
     * Intent extra read by getIsOpenDrawer; true asks for the navigation drawer to start open.
     */
    public static final String EXTRA_OPEN_DRAWER = "open_drawer";

    private static final String LOG_TAG = SearchActivity.class.getSimpleName();

    /**
     * Set by the version-check callback: true when the server version is newer, false when none is
     * found or it is not newer.
     */
    Boolean IsGreater = true;
    String curVersionName;
    private Tracker mTracker;
    /**
     * Holds the DownloadLinks value of the newest AppVersion once it is found to be newer; it
     * stays empty otherwise.
     */
    String strDownLink = "";

	/**
	 * Package id used to build the store link in openMarket.
	 */
	private static final String APP_PNAME = "com.torlazo.gobus";

    /**
     * Filled in onCreate and read by onCreateOptionsMenu to draw the badge.
     */
    private int mTicketCount;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bus);
        getActionBarToolbar();

        GoBusApplication application = (GoBusApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("SearchActivity");
        // Custom dimension 1 carries the same screen name as the tracker's screen.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, "SearchActivity")
                .build());
        mTracker.enableAdvertisingIdCollection(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        try {
            // The installed versionName must be read before checkPareAppVersion, because the
            // callback compares against it; if the package lookup throws, the version check is
            // skipped.
            curVersionName = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
            checkPareAppVersion();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only on first creation; after recreation, the fragment manager restores the existing
        // SearchFragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SearchFragment()).commit();
		}

		// Zero animation resources turn off the transition into this screen.
		overridePendingTransition(0, 0);
        mTicketCount = getActiveUnpaidTicketCount();
        // Rebuilds the menu so onCreateOptionsMenu runs again with the fresh mTicketCount.
        supportInvalidateOptionsMenu();

    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_SEARCH;
    }

    @Override
    protected boolean getIsOpenDrawer() {
        // Returns true only when an intent exists and carries EXTRA_OPEN_DRAWER set to true;
        // otherwise the drawer starts closed.
        boolean isOpen = false;
        Intent intent = getIntent();
        if (intent != null) {
            boolean openDrawer = intent.getBooleanExtra(EXTRA_OPEN_DRAWER, false);
            if (openDrawer) {
                isOpen = true;
            }
        }
        return isOpen;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void checkPareAppVersion() {

        ParseQuery<AppVersion> query = ParseQuery.getQuery("AppVersion");
        // Descending createdAt makes getFirstInBackground return the most recently created
        // AppVersion row.
        query.orderByDescending("createdAt");
        query.getFirstInBackground(new GetCallback<AppVersion>() {
            @Override
            public void done(AppVersion appVersion, ParseException e) {
                // A null object means the query produced no AppVersion, which is treated as "not
                // newer".
                if (appVersion == null) {
                    IsGreater = false;
                } else {
                    // null check
                    if (appVersion.getString("versionName") != null) {
                    /*
                    Check the server app version is greater than device version
                    if yes, server version is greater than device version
                      */
                        if (isGreater(appVersion.getString("versionName"), curVersionName)) {

                            IsGreater = true;
                            strDownLink = appVersion.getString("DownloadLinks");

                            // The forceUpgrade flag picks which dialog variant versionDownDialog
                            // shows.
                            versionDownDialog(appVersion.getString("versionName"), strDownLink, appVersion.getBoolean("forceUpgrade"), appVersion.getString("secondaryDownloadLink"));
                        } else {
                            IsGreater = false;
                        }
                    }
                }
            }
		});
	}

    /**
     * Returns true only when the padded server string sorts strictly after the device one; equal
     * versions give false. Example: "1.10" vs "1.9" becomes "   1  10" vs "   1   9", and at the
     * seventh character '1' is greater than a space, so the result is true.
     */
    public boolean isGreater(String server, String device) {

        String s1 = normalisedVersion(server);
        String s2 = normalisedVersion(device);
        int cmp = s1.compareTo(s2);

        if (cmp >= 0) {
            if (cmp > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    public String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    /**
     * Splits on sep taken literally, so "." is not a regex wildcard, then right-aligns each part
     * to maxWidth characters. For example, "2.3" becomes "   2   3". Parts longer than maxWidth
     * are not cut, so they break the alignment.
     */
    public String normalisedVersion(String version, String sep, int maxWidth) {
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));

        }
        return sb.toString();
    }

    private void versionDownDialog(String versionName, String downloadlink, boolean forceUpgrade, final String secondaryDownloadLink) {

        String updateText = getResources().getString(R.string.update_available);
        if (forceUpgrade) {
            // The forced variant cannot be cancelled and has only the Update button; with
            // autoDismiss off, it stays on screen after the store opens.
            new MaterialDialog.Builder(this)
                    .autoDismiss(false)
                    .cancelable(false)
                    .content(updateText)
                    .positiveText(R.string.update)
                    .positiveColorRes(R.color.theme_primary)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            openMarket(secondaryDownloadLink);
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .autoDismiss(false)
                    .cancelable(true)
                    .content(updateText)
                    .positiveText(R.string.update)
                    .negativeText(R.string.remind_later)
                    .positiveColorRes(R.color.theme_primary)
                    .negativeColorRes(R.color.primary_text_disabled_material_light)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Both buttons of the optional dialog record the
                            // pref_is_shown_update_dialog preference before acting.
                            setUpdateDialogShown();
                            openMarket(secondaryDownloadLink);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            setUpdateDialogShown();
                            // autoDismiss is off, so Remind later must dismiss the dialog itself.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void openMarket(String secondaryDownloadLink) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ APP_PNAME));
		// resolveActivity returns null when no installed app handles the market scheme; the
		// browser then opens secondaryDownloadLink instead.
		if (marketIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(marketIntent);
		} else {
			// Using browser
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(secondaryDownloadLink));
			startActivity(browserIntent);
		}

    }

    private void setUpdateDialogShown() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getResources().getString(R.string.pref_is_shown_update_dialog), true);
        // commit writes the preference synchronously before returning.
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_tickets);
        // The tickets item's icon must be a LayerDrawable, which BadgeUtils uses to draw
        // mTicketCount on it.
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        BadgeUtils.setBadgeCount(this, icon, mTicketCount);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Handled items return true; any other item goes to the superclass.
        switch (id) {
            case R.id.action_call_support:
                Utils.callSupportCenter(this);
                break;
            case R.id.action_tickets:
                Intent intent = new Intent(this, TicketListActivity.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Counts "new" bookings whose payment window is still open, measured from booking_date.
     * Over-the-counter types get 1 hour and all others get 45 minutes. Example: a mobile-banking
     * booking made at 10:00 is counted at 10:30 but not at 10:50, while an over-the-counter one
     * lasts until 11:00.
     */
    private int getActiveUnpaidTicketCount() {
        int generalOfflineHour = 1;
        int mobileBankingOfflineMinutes = 45;
        int count = 0;
        String selection = "paymentStatus" + " = ?";
        String[] selectionArgs = {"new"};
        Cursor cursor = getContentResolver().query(
                GoBusProviderData.BookingProvider.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                "_id" + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long mBookingDate = cursor.getLong(
                        cursor.getColumnIndex("booking_date"));
                Date bookingDate = new Date(mBookingDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(bookingDate);
                calendar.add(Calendar.HOUR_OF_DAY, generalOfflineHour);
                Date offlineExpiryDate = calendar.getTime();

                // The calendar is reset to the booking time so the 45 minutes are not added on top
                // of the hour.
                calendar.setTime(bookingDate);
                calendar.add(Calendar.MINUTE, mobileBankingOfflineMinutes);
                Date mobileBankingExpiryDate = calendar.getTime();

                Date expiryDate;
                String paymentType = cursor.getString(cursor.getColumnIndex("paymentType"));
                // Rows with no paymentType are never counted.
                if (paymentType != null) {
                    // Over-the-counter payments get the longer offline expiry
                    if (paymentType.equals("AGD-OTC")
                            || paymentType.equals("CB-OTC")
                            || paymentType.equals("UAB-OTC")
                            || paymentType.equals("True Money")) {
                        expiryDate = offlineExpiryDate;
                    } else {
                        expiryDate = mobileBankingExpiryDate;
                    }

                    if (new Date().before(expiryDate)) {
                        count++;
                    }
                }

            } while (cursor.moveToNext());
        }
        // Closed after the loop, including when the query matched no rows.
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }
}
