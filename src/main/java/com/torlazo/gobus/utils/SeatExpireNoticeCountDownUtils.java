/*
 * Warns the user that their held seats are about to lapse and, on request, renews the hold on the
 * server. A countdown is built from the seat update time stored in preferences and ends ten
 * minutes after that time. It then opens a notice dialog that cannot be dismissed by back press,
 * and that dialog runs its own one-minute timer. Answering yes marks each ticket as "hold" again
 * through Parse and stores a new update time. Answering no, or letting the minute run out, sends
 * the user back to the search screen and finishes the host activity.
 */
package com.torlazo.gobus.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.table_model.Ticket_Seat;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SeatExpireNoticeCountDownUtils {
    private static final String LOG_TAG = SeatExpireNoticeCountDownUtils.class.getSimpleName();
    private Activity mContext;
    private Callback mCallback;
    /**
     * Chooses where renewal takes ticket ids from: true means the list given to the second
     * constructor, false means the booking detail provider.
     */
    private boolean mSpecial;
    private ArrayList<String> mSeatIds;
    private SeatExpireNoticeCountDownTimer mCountDownTimer;
    /**
     * mCount and mFirst are shared by all save callbacks of one renewal and reset when it starts;
     * mCount counts successful saves, and mFirst lets only the first success write the new update
     * time.
     */
    private int mCount;
    private boolean mFirst;

    private static final int DIALOG_LONG_TIME = 1; //Min
    private static final int LONG_TIME = 10; //Min

    public SeatExpireNoticeCountDownUtils(Activity context) {
        mContext = context;
        // The host activity must implement Callback, or this cast throws ClassCastException at
        // construction.
        mCallback = (Callback) context;
        long interval = getInterval();
        long startTime = getStartTime();
        // -1 means no update time is stored; then no timer is made, so startCountDown and
        // stopCountDown do nothing.
        if (startTime != -1) {

            mCountDownTimer = new SeatExpireNoticeCountDownTimer(mContext, startTime, interval);

        }
        mSpecial = false;
    }

    /**
     * Same as the other constructor, but renewal later uses the given seat ids instead of provider
     * rows; the list reference is kept, not its contents.
     */
    public SeatExpireNoticeCountDownUtils(Activity context, ArrayList<String> seatIds) {
        mContext = context;
        mCallback = (Callback) context;
        long interval = getInterval();
        long startTime = getStartTime();
        if (startTime != -1) {

            mCountDownTimer = new SeatExpireNoticeCountDownTimer(mContext, startTime, interval);

        }
        mSpecial = true;
        mSeatIds = seatIds;
    }

    public void startCountDown() {
        if (mCountDownTimer != null) {
            // The duration was fixed when this object was built, so the countdown runs that many
            // milliseconds from this call.
            mCountDownTimer.start();
        }
    }

    /**
     * Also closes an open expiry notice and stops its timer; the host's next countdown, made on
     * resume, shows the notice again.
     */
    public void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.stopExpireNoticeDialog();
        }
    }

    /**
     * Returns the milliseconds left until ten minutes after the stored update time, or -1 when
     * none is stored; an end already passed gives 1000 so the notice appears after a second.
     * Example: update time T and now T plus 4.5 minutes gives an end of T plus 10 minutes and a
     * result of 330000.
     */
    public long getStartTime() {
        long seatStartSelectedTime = PrefUtils.getSeatLastUpdateTime(mContext);
        long differentTime = -1;
        if (seatStartSelectedTime != -1) {
            Calendar calendar = Calendar.getInstance();
            Date d = new Date(seatStartSelectedTime);
            calendar.setTime(d);
            calendar.add(Calendar.MINUTE, LONG_TIME);
            long currentTime = System.currentTimeMillis();
            long endTime = calendar.getTimeInMillis();
            if (currentTime > endTime) {
                differentTime = 1000; //1 Sec
            } else {
                differentTime = endTime - currentTime;
            }
        }
        return differentTime;
    }

    /**
     * Adds one minute to the time now and subtracts a second, slightly later reading of the clock,
     * so the result is 60000 minus the few milliseconds between the two reads.
     */
    public long getDialogStartTime() {
        Calendar calendar = Calendar.getInstance();
        Date d = new Date();
        calendar.setTime(d);
        calendar.add(Calendar.MINUTE, DIALOG_LONG_TIME);
        long currentTime = System.currentTimeMillis();
        long endTime = calendar.getTimeInMillis();
        long differentTime;
        if (currentTime > endTime) {
            differentTime = 1000; //1 Sec
        } else {
            differentTime = endTime - currentTime;
        }
        return differentTime;
    }

    /**
     * Both timers tick every second, though neither onTick does anything.
     */
    public long getInterval() {
        return 1000; //1 Second
    }

    /**
     * Main countdown to the end of the hold; when it finishes it opens the expiry notice and owns
     * that dialog and its answer timer.
     */
    private class SeatExpireNoticeCountDownTimer extends CountDownTimer {

        private final String LOG_TAG = SeatExpireNoticeCountDownTimer.class.getSimpleName();
        private Context mContext;
        private DialogTimer mDialogTimer;
        private AlertDialog mDialog;

        public SeatExpireNoticeCountDownTimer(Context context, long startTime, long interval) {
            super(startTime, interval);
            mContext = context;
        }

        @Override
        public void onFinish() {
            showExpireNoticeDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * The answer timer starts before the dialog is shown, and each button cancels it first so
         * it cannot also cancel the selection after the user has chosen.
         */
        private void showExpireNoticeDialog() {
            long interval = getInterval();
            long startTime = getDialogStartTime();
            mDialogTimer = new DialogTimer(startTime, interval);
            mDialogTimer.start();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Back press and outside taps cannot close the notice, so it needs an answer, the
            // timer or stopExpireNoticeDialog to end.
            builder.setCancelable(false);
            mDialog = builder.setMessage(mContext.getString(R.string.seat_time_out_message))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogTimer.cancel();
                            // Renews from the id source picked by the constructor.
                            if (mSpecial) {
                                increaseHoldingTimeFromIntentData(mSeatIds);
                            } else {
                                increaseHoldingTimeFromDBData();
                            }

                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mDialogTimer.cancel();
                            cancelSeatSelection();
                        }
                    }).show();

        }

        /**
         * Does nothing when the notice was never shown, because mDialogTimer stays null until
         * showExpireNoticeDialog sets it.
         */
        private void stopExpireNoticeDialog() {
            if (mDialogTimer != null) {
                mDialogTimer.cancel();
                mDialog.dismiss();
            }
        }

        //Split Time From Seconds
        public String timeCalculate(double time) {
            String daysT = "";
            String restT = "";
            // time is in seconds and rounded each time it is used; each field subtracts the larger
            // units already taken. Example: 90061.4 rounds to 90061, giving 1 day, 1 hour, 1
            // minute and 1 second, so the result is "1 day 01:01:01".
            long days = Math.round(time) / 86400;
            long hours = (Math.round(time) / 3600 - (24 * days));
            long minutes = ((Math.round((time)) / 60) - (24 * 60 * days) - (60 * hours));
            long seconds = Math.round(time) % 60;

            // No day prefix for zero days, "day" for one and "days" above one.
            if (days == 1) {
                daysT = String.format("%d day ", days);
            }
            if (days > 1) {
                daysT = String.format("%d days ", days);
            }

            restT = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            return daysT + restT;
        }
    }

    /**
     * Shows the time-out toast, opens SearchActivity as the root of a new task, clearing the
     * existing back stack, and finishes the host.
     */
    private void cancelSeatSelection() {
        Toast.makeText(mContext, mContext.getString(R.string.seat_time_out_toast), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        mContext.finish();
    }

    /**
     * Answer window for the notice: if it finishes before a button is pressed, the selection is
     * cancelled.
     */
    private class DialogTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public DialogTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Log.d(LOG_TAG, "Start Count Down ...");
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            cancelSeatSelection();
        }
    }

    /**
     * Marks every ticket in the booking detail provider as "hold" again on the server. The callbacks
     * compare against the ticket count, read before the cursor is closed.
     */
    private void increaseHoldingTimeFromDBData() {
        Uri bookingDetailUri = GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI;
        final Cursor cursor = mContext.getContentResolver().query(bookingDetailUri, null, null, null, null);
        // The cursor loop only starts the queries; their results arrive later in the callbacks,
        // which share these counters.
        mCount = 0;
        mFirst = true;
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        dialog.show();
        if (cursor != null && cursor.moveToFirst()) {
            final int ticketCount = cursor.getCount();
            do {
                String ticket_id = cursor.getString(cursor.getColumnIndexOrThrow("TicketId"));
                Log.d(LOG_TAG, "ticket id : " + ticket_id);
                ParseQuery<Ticket_Seat> query = ParseQuery.getQuery(Ticket_Seat.class);
                // Each id is fetched and then saved in the background; the progress dialog closes
                // and the host is told when the success count reaches ticketCount, or on a failed
                // fetch or save.
                query.getInBackground(ticket_id, new GetCallback<Ticket_Seat>() {
                    @Override
                    public void done(Ticket_Seat ticket_seat, ParseException e) {
                        if (e == null) {
                            ticket_seat.setTicketStatus("hold");
                            ticket_seat.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // The first success restarts the stored hold time, which
                                        // getStartTime reads when the host next builds a
                                        // countdown.
                                        if (mFirst) {
                                            //increase holding time pref
                                            PrefUtils.setSeatLastUpdateTime(mContext, System.currentTimeMillis());
                                            mFirst = false;
                                        }
                                        mCount++;
                                        // Example: with three tickets, the third successful save,
                                        // in whatever order the saves finish, dismisses the
                                        // dialog.
                                        if (mCount == ticketCount) {
                                            //finish and load
                                            dialog.dismiss();
                                            mCallback.onSeatStatusUpdated();
                                        }
                                    } else {
                                        dialog.dismiss();
                                        mCallback.onSeatStatusUpdated();
                                        Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            //things go wrong
                            Log.e(LOG_TAG, e.getMessage());
                            dialog.dismiss();
                            mCallback.onSeatStatusUpdated();
                            Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } while (cursor.moveToNext());
        }
        // The callbacks use only values read before this point, so the cursor can be closed while
        // the queries still run.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Same renewal as increaseHoldingTimeFromDBData but over the given seat ids; it completes when
     * the success count equals the list size.
     */
    private void increaseHoldingTimeFromIntentData(final ArrayList<String> seatidlist) {
        mCount = 0;
        mFirst = true;
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        dialog.show();
        for (int i = 0; i < seatidlist.size(); i++) {
            Log.e(LOG_TAG, " id : " + seatidlist.get(i));
            Log.d(LOG_TAG, " seat id : " + seatidlist.get(i));
            ParseQuery<Ticket_Seat> query = ParseQuery.getQuery(Ticket_Seat.class);
            query.getInBackground(seatidlist.get(i), new GetCallback<Ticket_Seat>() {
                @Override
                public void done(final Ticket_Seat ticket_seat, ParseException e) {
                    if (e == null) {

                        ticket_seat.setTicketStatus("hold");
                        ticket_seat.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.d(LOG_TAG, "Increase Holding time success");
                                    if (mFirst) {
                                        //increase holding time pref
                                        PrefUtils.setSeatLastUpdateTime(mContext, System.currentTimeMillis());
                                        mFirst = false;
                                    }
                                    mCount++;
                                    if (mCount == seatidlist.size()) {
                                        //finish and load
                                        dialog.dismiss();
                                        mCallback.onSeatStatusUpdated();
                                    }
                                } else {

                                    Log.e(LOG_TAG, "SAVE ERROR : " + e.getMessage());
                                    dialog.dismiss();
                                    mCallback.onSeatStatusUpdated();
                                    Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {
                        //things go wrong
                        Log.e(LOG_TAG, e.getMessage());
                        dialog.dismiss();
                        mCallback.onSeatStatusUpdated();
                        Toast.makeText(mContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host activity; onSeatStatusUpdated is called after all saves succeed and
     * also after a failed fetch or save.
     */
    public interface Callback {
        void onSeatStatusUpdated();
    }
}
