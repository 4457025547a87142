/*
 * Shows UAB Bank's two payment channels and handles taps on them. An over-the-counter tap reads
 * the current clock. On a weekday between 9:00 am and 2:00 pm it opens PaymentCommonActivity with
 * bank UAB and method OTC; at any other time it shows an unavailable dialog. An iBanking tap only
 * shows a toast. Each tap then sends one analytics event whose category names the channel. A
 * seat-expiry countdown is created in onResume, stopped in onPause and swapped in
 * onSeatStatusUpdated.
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torlazo.gobus.R;
import com.torlazo.gobus.manager.GoBusApplication;
import com.torlazo.gobus.ui.activity.payment.PaymentCommonActivity;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;
import com.torlazo.gobus.utils.Utils;

import java.util.Calendar;

public class PaymentDashboardUabFragment extends Fragment
    implements View.OnClickListener
{
    private SeatExpireNoticeCountDownUtils mCountDownUtils;
    private FrameLayout mUabOverTheCounterFrameLayout, mUabIBankingFrameLayout;

    //Google Analytics
    private Tracker mTracker;

    // Current time and day of week, used to check OTC opening hours
    private int hour, minute, weeken_day;
    private int amPmIndex;
    /**
     * Set to "am" or "pm" from amPmIndex on each over-the-counter tap and then checked by the
     * opening-hours test; it stays null until the first such tap.
     */
    String AM_PM;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this fragment for options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_payment_uab_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mUabOverTheCounterFrameLayout = (FrameLayout)view.findViewById(R.id.payment_methods_uab_over_the_counter);
        mUabIBankingFrameLayout = (FrameLayout)view.findViewById(R.id.payment_methods_uab_i_banking);

        mUabOverTheCounterFrameLayout.setOnClickListener(this);
        mUabIBankingFrameLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Starts empty and each case sets it; only the two tiles listen, so the analytics hit
        // below always gets one of the two channel names.
        String trackingEventValue = "";

        switch (v.getId())
        {
            case R.id.payment_methods_uab_over_the_counter:
                trackingEventValue = "UAB OTC";

                // Object of Calendar class and fetching current Hour, Minute and AM/PM.
                Calendar mcurrentTime = Calendar.getInstance();
                // Calendar.HOUR is the 12-hour value from 0 to 11, so 12:30 pm reads as hour 0 with PM.
                // These values are read at each click, so the hours are checked at the time of the tap.
                hour = mcurrentTime.get(Calendar.HOUR);
                minute = mcurrentTime.get(Calendar.MINUTE);
                weeken_day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
                // The second assignment overwrites the first, so weeken_day ends up as the day of week.
                weeken_day = mcurrentTime.get(Calendar.DAY_OF_WEEK);
                amPmIndex = mcurrentTime.get(Calendar.AM_PM);
                // Calendar.AM_PM yields Calendar.AM or Calendar.PM; this turns it into the string
                // the hours test matches against.
                if (amPmIndex == Calendar.AM)
                {
                    AM_PM = "am";
                }
                else
                {
                    AM_PM = "pm";
                }

                // Saturday and Sunday are rejected before the time is checked. In the next test &&
                // binds tighter than ||, so each clause is its own window: hour 0 or 1 pm covers
                // 12:00 to 1:59 pm, hour 2 pm with minute 0 admits only 2:00 pm itself, and hour 9
                // to 11 am covers 9:00 to 11:59 am. For example, 1:45 pm reads as hour 1, pm and
                // opens the payment screen. By contrast, 2:05 pm reads as hour 2, minute 5, and
                // 8:59 am reads as hour 8, am, so both get the dialog. matches with a plain "am"
                // or "pm" pattern acts as an exact string comparison.
                if (weeken_day == Calendar.SUNDAY || weeken_day == Calendar.SATURDAY)
                {
                    showOtcUnavailableDialog();
                }
                else if (hour < 2 && AM_PM.matches("pm") || hour == 2 && AM_PM.matches("pm") && minute == 0 || hour >= 9 && AM_PM.matches("am") || hour == 12 && AM_PM.matches("am"))
                {
                    Intent uabOverTheCounter = new Intent(getActivity(), PaymentCommonActivity.class)
                            .putExtra("bank", Constants.Bank.UAB)
                            .putExtra("payment_method", Constants.PaymentMethod.OTC);
                    startActivity(uabOverTheCounter);
                }
                else
                {
                    // Weekday taps outside the window get the same dialog as weekend taps.
                    showOtcUnavailableDialog();
                }
                break;

            case R.id.payment_methods_uab_i_banking:
                trackingEventValue = "UAB iBanking";

                // iBanking never reaches a payment screen; it only shows a toast, but it still
                // falls through to the analytics hit below.
                Utils.doToast(getActivity(), "Make Payment with Uab Bank - iBanking \n\n Under Development");
                break;
        }

        //Google Analytics
        GoBusApplication application = (GoBusApplication)getActivity().getApplication();
        // Runs after the switch, so every tap is tracked, including over-the-counter taps that
        // ended in the dialog rather than the payment screen.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("UAB DashBorad");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(trackingEventValue)
                .setAction(trackingEventValue + " button ")
                .build());
        mTracker.enableAdvertisingIdCollection(false);
    }

    private void showOtcUnavailableDialog()
    {
        // The OK button has a null listener, so tapping it just dismisses the dialog and changes
        // no state.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.otc_unavailable_message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A fresh countdown is created on each resume and paired with the stop in onPause.
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity());
        mCountDownUtils.startCountDown();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mCountDownUtils.stopCountDown();
    }

    public void onSeatStatusUpdated()
    {
        // Stops the current countdown before replacing it, so only the new one keeps running; this
        // needs onResume to have assigned the field first.
        mCountDownUtils.stopCountDown();
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity());
        mCountDownUtils.startCountDown();
    }
}
