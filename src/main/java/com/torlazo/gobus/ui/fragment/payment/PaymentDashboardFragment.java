/*
 * Shows the payment-method picker and sends each tapped tile to the screen that handles it. The
 * credit card, MPU and TrueMoney tiles open PaymentCommonActivity with a "bank" extra of NONE and
 * a "payment_method" extra naming the method. The AGD, CB and UAB tiles open that bank's own
 * dashboard activity instead. Only the credit card and MPU taps send an analytics event. A
 * seat-expiry countdown runs while the fragment is resumed: onResume builds it, onPause stops it
 * and onSeatStatusUpdated replaces it.
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torlazo.gobus.R;
import com.torlazo.gobus.manager.GoBusApplication;
import com.torlazo.gobus.ui.activity.payment.PaymentAgdDashboardActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentCbDashboardActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentCommonActivity;
import com.torlazo.gobus.ui.activity.payment.PaymentUabDashboardActivity;
import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;

public class PaymentDashboardFragment extends Fragment
        implements View.OnClickListener
{
    /**
     * Assigned only in onResume and onSeatStatusUpdated, so it is null until the first resume;
     * onPause and onSeatStatusUpdated dereference it and so rely on onResume having run first.
     */
    private SeatExpireNoticeCountDownUtils mCountDownUtils;

    /**
     * The six clickable tiles, one per payment method, all wired to this fragment's single onClick
     * handler.
     */
    private FrameLayout mCreditCardsFrameLayout, mMpuCardsFrameLayout, mAgdBankFrameLayout,
            mCbBankFrameLayout, mUabBankFrameLayout, mTrueMoneyFrameLayout;


    /**
     * Reassigned to the application's default tracker on each tap that sends an analytics hit,
     * rather than fetched once at creation.
     */
    private Tracker mTracker;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_payment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // These ids must exist in fragment_payment_dashboard; findViewById returns null for a
        // missing id, and the setOnClickListener calls below would then throw.
        mCreditCardsFrameLayout = (FrameLayout) view.findViewById(R.id.payment_methods_credit_cards);
        mMpuCardsFrameLayout = (FrameLayout) view.findViewById(R.id.payment_methods_mpu_cards);
        mAgdBankFrameLayout = (FrameLayout) view.findViewById(R.id.payment_methods_agd_bank);
        mCbBankFrameLayout = (FrameLayout) view.findViewById(R.id.payment_methods_cb_bank);
        mUabBankFrameLayout = (FrameLayout) view.findViewById(R.id.payment_methods_uab_bank);
        mTrueMoneyFrameLayout = (FrameLayout) view.findViewById(R.id.payment_methods_true_money);

        mCreditCardsFrameLayout.setOnClickListener(this);
        mMpuCardsFrameLayout.setOnClickListener(this);
        mAgdBankFrameLayout.setOnClickListener(this);
        mCbBankFrameLayout.setOnClickListener(this);
        mUabBankFrameLayout.setOnClickListener(this);
        mTrueMoneyFrameLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the tapped view's id; only the six tiles registered this listener, so each
        // tap lands in exactly one case.
        switch (v.getId())
        {
            // Credit cards carry no bank, so bank is NONE and the VISA_MASTER method alone tells
            // this tap apart from the MPU and TrueMoney taps, which open the same activity.
            case R.id.payment_methods_credit_cards:
                Intent creditCardsPayment = new Intent(getActivity(), PaymentCommonActivity.class)
                        .putExtra("bank", Constants.Bank.NONE)
                        .putExtra("payment_method", Constants.PaymentMethod.VISA_MASTER);
                startActivity(creditCardsPayment);

                //Google Analytics
                GoBusApplication creditCardsApplication = (GoBusApplication)getActivity().getApplication();
                // The hosting activity's Application is cast to GoBusApplication, so this code
                // throws ClassCastException in an app whose Application is a different class.
                mTracker = creditCardsApplication.getDefaultTracker();
                mTracker.setScreenName("PaymentDashboardFragment");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Credit Cards Payment")
                        .setAction("VISA MASTER Button ")
                        .build());
                mTracker.enableAdvertisingIdCollection(false);


                break;

            case R.id.payment_methods_mpu_cards:
                Intent mpuPayment = new Intent(getActivity(), PaymentCommonActivity.class)
                        .putExtra("bank", Constants.Bank.NONE)
                        .putExtra("payment_method", Constants.PaymentMethod.MPU);
                startActivity(mpuPayment);

                //Google Analytics
                GoBusApplication mpuPaymentApplication = (GoBusApplication)getActivity().getApplication();
                mTracker = mpuPaymentApplication.getDefaultTracker();
                mTracker.setScreenName("PaymentDashboardFragment");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("MPU Payment")
                        .setAction("MPU Button ")
                        .build());
                mTracker.enableAdvertisingIdCollection(false);

                break;

            // The three bank tiles open bank-specific dashboards with no extras, so the choice of
            // channel is left to the next screen.
            case R.id.payment_methods_cb_bank:
                Intent cbDashboard = new Intent(getActivity(), PaymentCbDashboardActivity.class);
                startActivity(cbDashboard);
                break;

            case R.id.payment_methods_uab_bank:
                Intent uabDashboard = new Intent(getActivity(), PaymentUabDashboardActivity.class);
                startActivity(uabDashboard);
                break;

            case R.id.payment_methods_agd_bank:
                Intent agdDashboard = new Intent(getActivity(), PaymentAgdDashboardActivity.class);
                startActivity(agdDashboard);
                break;

            // Takes the same PaymentCommonActivity route as the card tiles with method TMM, but
            // unlike them it sends no analytics event.
            case R.id.payment_methods_true_money:
                Intent trueMoneyPayment = new Intent(getActivity(), PaymentCommonActivity.class)
                        .putExtra("bank", Constants.Bank.NONE)
                        .putExtra("payment_method", Constants.PaymentMethod.TMM);
                startActivity(trueMoneyPayment);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new countdown is built on every resume and tied to the current activity; onPause
        // stopped the previous one, so this fragment keeps only one countdown running at a time.
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity());
        mCountDownUtils.startCountDown();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mCountDownUtils.stopCountDown();
    }

    /**
     * Stops the previous countdown and starts a new one in its place.
     */
    public void onSeatStatusUpdated()
    {
        // Stopping first matters: starting a new countdown without stopping the old one would
        // leave both running.
        mCountDownUtils.stopCountDown();
        mCountDownUtils = new SeatExpireNoticeCountDownUtils(getActivity());
        mCountDownUtils.startCountDown();
    }

}
