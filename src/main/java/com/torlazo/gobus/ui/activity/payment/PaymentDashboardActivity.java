/*
 * Shows the payment dashboard screen. onCreate records an analytics screen view and sets the
 * toolbar as the action bar with an up arrow. On first creation it also adds a
 * PaymentDashboardFragment to the container. The options menu offers a support-call item, and the
 * up arrow closes the activity. Seat-expiry callbacks from SeatExpireNoticeCountDownUtils are
 * passed on to whichever fragment is in the container.
 */
package com.torlazo.gobus.ui.activity.payment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torlazo.gobus.R;
import com.torlazo.gobus.manager.GoBusApplication;
import com.torlazo.gobus.ui.fragment.payment.PaymentDashboardFragment;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;
import com.torlazo.gobus.utils.Utils;

    public class PaymentDashboardActivity extends AppCompatActivity implements SeatExpireNoticeCountDownUtils.Callback{
        private SharedPreferences.Editor mEditorTicketInfo;
        private SharedPreferences.Editor mEditorTripInfo;
        private SharedPreferences mSharedPreferencesTikcetInfo;
    private SharedPreferences mSharedPreferencesTripInfo;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // The cast throws ClassCastException unless the running application object is a
        // GoBusApplication.
        GoBusApplication application = (GoBusApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("PaymentDashboardActivity");
        // The screen name is also sent with the hit as custom dimension 1.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1,"PaymentDashboardActivity")
                .build());
        mTracker.enableAdvertisingIdCollection(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation: after recreation the fragment manager restores the dashboard
        // fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PaymentDashboardFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_call_center, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_call_support) {
            Utils.callSupportCenter(this);
        }else if (id == android.R.id.home) {
            // Up closes this activity and returns to whatever is below it, instead of using
            // parent-activity navigation.
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSeatStatusUpdated() {
        // findFragmentById returns null before the fragment is attached, so the forward is skipped
        // then.
        PaymentDashboardFragment fragment = (PaymentDashboardFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (fragment!=null) {
            fragment.onSeatStatusUpdated();
        }
    }

    }
