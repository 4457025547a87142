/*
 * Shows a MaterialDialog holding a MaterialCalendarView for picking a date. The dialog starts on
 * the Date stored under EXTRA_DATE by newInstance, and no day earlier than two days after today
 * can be chosen. Tapping a day stores it back in the arguments, reports it to the target
 * fragment's onActivityResult with RESULT_OK and the date under EXTRA_DATE, and closes the dialog.
 */
package com.torlazo.gobus.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.torlazo.gobus.R;

import java.util.Calendar;
import java.util.Date;

public class MaterialDatePickerFragment extends DialogFragment {

    public static final String EXTRA_DATE="com.torlazo.gobus.date";
    private MaterialDialog mMaterialDialog;
    private Date mDate;
    public static MaterialDatePickerFragment newInstance(Date date){
        Bundle args=new Bundle();
        args.putSerializable(EXTRA_DATE,date);
        MaterialDatePickerFragment datePickerFragment=new MaterialDatePickerFragment();
        datePickerFragment.setArguments(args);
        return datePickerFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The date is read from the arguments each time the dialog is created. Because
        // onDateSelected writes the pick back there, a recreated dialog starts on the last chosen
        // day.
        mDate=(Date)getArguments().getSerializable(EXTRA_DATE);
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        // earliest selectable date is two days from today
        int day=calendar.get(Calendar.DAY_OF_MONTH)+2;
        // Calendar is lenient by default, so an overflowing day rolls into the next month. For
        // example, 30 June plus 2 gives day 32 of June, which becomes 2 July.
        calendar.set(Calendar.DAY_OF_MONTH,day);
        View v= getActivity().getLayoutInflater().inflate(R.layout.dialog_material_date, null);
        MaterialCalendarView datePicker= (MaterialCalendarView) v.findViewById(R.id.calendarView);
        datePicker.setSelectedDate(mDate);
        datePicker.state().edit().setMinimumDate(calendar.getTime()).commit();
        datePicker.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean selected) {
                mDate =calendarDay.getDate();
                getArguments().putSerializable(EXTRA_DATE,mDate);
                sendResult(Activity.RESULT_OK);
                // mMaterialDialog is assigned below, before the dialog is shown, so it is set by
                // the time any date can be tapped.
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog=new MaterialDialog.Builder(getActivity())
                .customView(v,false)
                .contentColorRes(R.color.primary_text_disabled_material_light)
                .build();
        return mMaterialDialog;
    }

    private void sendResult(int resultCode){
        // With no target fragment set through setTargetFragment, the picked date is not delivered
        // to any fragment.
        if (getTargetFragment() == null){
            return;
        }
        Intent i= new Intent();
        i.putExtra(EXTRA_DATE,mDate);
        getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode,i);
    }
}
