/*
 * Collects name, contact and identity-document details for each selected seat and stores them as
 * local booking rows. newInstance packs the seat count and seat list, and onCreate reads them
 * back. onCreateView builds one PassengerInfoInputView per seat, tagged by position, and prefills
 * the first one when a user is logged in. The continue button validates the passengers in order,
 * stops at the first bad field, and otherwise inserts one row per passenger, pairing passenger i
 * with seat i, then opens PaymentDashboardActivity. A seat-expiry countdown runs between onResume
 * and onPause and is replaced by onSeatStatusUpdated.
 */
package com.torlazo.gobus.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ui.ParseLoginBuilder;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.payment.PaymentDashboardActivity;
import com.torlazo.gobus.ui.widget.PassengerInfoInputView;
import com.torlazo.gobus.utils.PrefUserUtils;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.SeatExpireNoticeCountDownUtils;
import com.torlazo.gobus.utils.ValidatorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassengerInfoInputFragment extends Fragment implements View.OnClickListener {

    public static final String EXTRA_SEAT_COUNT = "seat_count";
    public static final String EXTRA_SEAT_LIST = "seat_list";
    /**
     * Each input view is tagged with this prefix plus its position, for example
     * "passenger_info_0". Views are found again by tag rather than kept in fields.
     */
    private static final String PREFIX_PASSENGER_INFO = "passenger_info_";
    private static final int REQUEST_LOGIN = 0;
    private static final String TAG=PassengerInfoInputFragment.class.getSimpleName();

    private LinearLayout mContainerLinearLayout;
    /**
     * Holds the positions used in the view tags, 0 to n-1 in display order. Position i is also the
     * index into mSelectedSeatList when rows are saved.
     */
    private ArrayList<Integer> mPassengerIds=new ArrayList<>();
    private int mPassengerCount=0;
    private TextView mLoginRegisterTextView;
    private Button mContinueButton;

    private int mSeatCount;
    private List<Seat> mSelectedSeatList;
    private SeatExpireNoticeCountDownUtils mCountDownUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count and the list are passed separately. pinBookingDetailInLocal calls get(i) for
        // each passenger, so the list needs at least mSeatCount entries.
        mSeatCount = getArguments().getInt(EXTRA_SEAT_COUNT);
        mSelectedSeatList=(List<Seat>) getArguments().getSerializable(EXTRA_SEAT_LIST);
    }

    public static PassengerInfoInputFragment newInstance(int count, List<Seat> selectedSeatList){
        PassengerInfoInputFragment fragment=new PassengerInfoInputFragment();
        Bundle args= new Bundle();
        args.putInt(EXTRA_SEAT_COUNT,count);
        // The list object itself must be Serializable, such as an ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable(EXTRA_SEAT_LIST, (Serializable) selectedSeatList);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_passenger_info_input, container, false);

        mContainerLinearLayout= (LinearLayout) rootView.findViewById(R.id.fragment_passenger_info_input_container_linearLayout);
        mLoginRegisterTextView= (TextView) rootView.findViewById(R.id.fragment_passenger_info_input_login_register_textview);
        mLoginRegisterTextView.setOnClickListener(this);
        mContinueButton= (Button) rootView.findViewById(R.id.fragment_passenger_info_input_continue_button);
        mContinueButton.setOnClickListener(this);

        //create ui as from the seat count
        generatePassengerInfoUi(mSeatCount);

        // Prefilling runs after the inputs are built, because setFirstUserInfo looks up the view
        // at position 0. This requires a seat count of at least one.
        if(PrefUtils.hasUserLoggedIn(getActivity())){
            mLoginRegisterTextView.setVisibility(View.INVISIBLE);
            setFirstUserInfo();
        }else{
            mLoginRegisterTextView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_passenger_info_input_login_register_textview:
                ParseLoginBuilder loginBuilder=new ParseLoginBuilder(getActivity());
                // The login result comes back in onActivityResult under REQUEST_LOGIN.
                startActivityForResult(loginBuilder.build(), REQUEST_LOGIN);
                break;
            case R.id.fragment_passenger_info_input_continue_button:
                saveBookingDetails();
        }
    }

    public void generatePassengerInfoUi(int seatCount) {
        // Clearing the views, the ids and the counter lets this run again for a new count without
        // leaving duplicate tags behind.
        mContainerLinearLayout.removeAllViews();
        mPassengerIds.clear();
        mPassengerCount = 0;
        for (int i = 0; i < seatCount; i++) {
            mPassengerIds.add(mPassengerCount);
            PassengerInfoInputView input = new PassengerInfoInputView(getActivity());
            input.setTag(PREFIX_PASSENGER_INFO + mPassengerCount);
            mPassengerCount++;
            // Only the first passenger is asked for contact details. This matches the validation
            // and the saved row, which read the contact only when i is 0.
            if (i == 0) input.setUseMobileNumber(true);
            else input.setUseMobileNumber(false);
            // mPassengerCount has already been incremented, so titles count from 1. For example,
            // i=0 gets tag "passenger_info_0" and title number 1.
            String passengerHeaderStr = String.format(getResources().getString(R.string.sub_title_passenger), mPassengerCount);
            input.setPassengerTitle(passengerHeaderStr);
            mContainerLinearLayout.addView(input);
        }
    }

    private void saveBookingDetails() {
        // Each passenger is checked in the order name, then contact (first passenger only), then
        // document. Every failure shows one toast, focuses the bad field and breaks out of the
        // loop, so later passengers are not checked.
        boolean inputOk=true;
        for(int i=0;i<mPassengerIds.size();i++) {
            PassengerInfoInputView input= (PassengerInfoInputView) mContainerLinearLayout.findViewWithTag(PREFIX_PASSENGER_INFO + String.valueOf(mPassengerIds.get(i)));
            String userName=input.getUserName().trim();
            String mobileNumber=input.getMobileNumber().trim();
            String emailAddress=input.getEmailAddress().trim();
            int documentType=input.getDocumentType();
            String documentNumber=input.getDocumentNumber().trim();
            //check user name
            if(TextUtils.isEmpty(userName)){
                doToast("Please Enter User Name for " + input.getPassengerTitle());
                input.getUserNameEditText().requestFocus();
                inputOk=false;
                break;
            }
            //Check mobile number
            if(i==0) {
                // The kind of contact depends on the document type. An NRC holder must give a
                // mobile number, and any other type must give an email address.
                if(input.getDocumentType()==PassengerInfoInputView.DOCUMENT_TYPE_NRC) {
                    if (TextUtils.isEmpty(mobileNumber)) {
                        doToast("Please enter mobile number to contact");
                        input.getMobileNumberEditText().requestFocus();
                        inputOk = false;
                        break;
                    }
                    if (!ValidatorUtils.isValidMobileNo(mobileNumber)) {
                        doToast("Mobile Number is invalid!");
                        input.getMobileNumberEditText().requestFocus();
                        inputOk = false;
                        break;
                    }
                }else{
                    if (TextUtils.isEmpty(emailAddress)) {
                        doToast("Please enter email address to contact");
                        input.getEmailAddressEditText().requestFocus();
                        inputOk = false;
                        break;
                    }
                    // The whole trimmed string must match the platform Patterns.EMAIL_ADDRESS
                    // pattern.
                    if(!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()){
                        doToast("Email address is invalid!");
                        input.getEmailAddressEditText().requestFocus();
                        inputOk = false;
                        break;
                    }
                }
            }
            // Check nrc or passport
            if(documentType==PassengerInfoInputView.DOCUMENT_TYPE_NRC){
                // Together with the existing note, this means the first passenger must always give
                // a valid NRC. A later passenger may leave it blank, but a filled-in value must
                // still pass isValidNrc.
                if(i!=0 && TextUtils.isEmpty(documentNumber)){
                    //NRC is optional for additional passengers
                }else {
                    if (TextUtils.isEmpty(documentNumber)) {
                        doToast("Please Enter NIRC Number for " + input.getPassengerTitle());
                        input.getDocumentNumberEditText().requestFocus();
                        inputOk = false;
                        break;
                    }
                    if (!ValidatorUtils.isValidNrc(documentNumber)) {
                        doToast("NIRC Number for " + input.getPassengerTitle() + " is invalid!");
                        input.getDocumentNumberEditText().selectAll();
                        input.getDocumentNumberEditText().requestFocus();
                        inputOk = false;
                        break;
                    }
                }
            }else{
                // A passport number is required and checked for every passenger, not just the
                // first.
                if (TextUtils.isEmpty(documentNumber)) {
                    doToast("Please Enter Passport Number for " + input.getPassengerTitle());
                    input.getDocumentNumberEditText().requestFocus();
                    inputOk = false;
                    break;
                }
                if (!ValidatorUtils.isValidPassportNo(documentNumber)) {
                    doToast("Passport Number for " + input.getPassengerTitle() + " is invalid!");
                    input.getDocumentNumberEditText().selectAll();
                    input.getDocumentNumberEditText().requestFocus();
                    inputOk = false;
                    break;
                }
            }
        }
        if(inputOk){
            pinBookingDetailInLocal(mPassengerIds);
        }
    }

    private void pinBookingDetailInLocal(ArrayList<Integer> ids) {
        for(int i=0;i<ids.size();i++) {
            // Values are read again from the views rather than reused from validation. The same
            // trimming is applied, so the stored values match what was checked.
            PassengerInfoInputView input= (PassengerInfoInputView) mContainerLinearLayout.findViewWithTag(PREFIX_PASSENGER_INFO + String.valueOf(ids.get(i)));
            String userName=input.getUserName().trim();
            int documentType=input.getDocumentType();
            String documentNumber=input.getDocumentNumber().trim();
            //Check DocType
            ContentValues cv=new ContentValues();
            // The row is linked to the seat at the same position as the passenger. The first
            // passenger gets the first selected seat, and so on.
            cv.put("TicketId",mSelectedSeatList.get(i).getSeatObjId());
            cv.put("passengerName",userName);
            if(documentType==PassengerInfoInputView.DOCUMENT_TYPE_NRC){
                cv.put("doctype","NRC");
            }else{
                cv.put("doctype","PASSPORT");
            }
            cv.put("passengerNrc",documentNumber);
            cv.put("dirty",1);
            cv.put("deleted",0);
            // Only the first row carries contact data: phoneNumber for an NRC holder, email
            // otherwise.
            if(i==0) {
                if (documentType == PassengerInfoInputView.DOCUMENT_TYPE_NRC) {
                    String mobileNumber=input.getMobileNumber().trim();
                    cv.put("phoneNumber", mobileNumber);
                } else {
                    String emailAddress=input.getEmailAddress().trim();
                    cv.put("email", emailAddress);
                }
            }
            // Rows are inserted one by one through the content provider. The payment screen opens
            // only after the loop has inserted every passenger.
            getActivity().getContentResolver().insert(GoBusProviderData.DummyBookingDetailProvider.CONTENT_URI, cv);
        }
        Intent intent=new Intent(getActivity(), PaymentDashboardActivity.class);
        startActivity(intent);
    }

    private void doToast(String toast){
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_LOGIN){
            if(resultCode== Activity.RESULT_OK){
                if(data!=null) {
                    // Login extras are stored in preferences first, and login state is then
                    // checked through PrefUtils rather than taken from the result code.
                    PrefUserUtils.putUserInfo(getActivity(), data.getExtras());
                    if(PrefUtils.hasUserLoggedIn(getActivity())){
                        mLoginRegisterTextView.setVisibility(View.INVISIBLE);
                        setFirstUserInfo(data);
                    }else {
                        mLoginRegisterTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Prefills the first passenger from login result extras. A "+959" prefix in the mobile number
     * is replaced by "09", so "+959123" becomes "09123".
     */
    private void setFirstUserInfo(Intent data) {
        Bundle extras=data.getExtras();
        String objectId=extras.getString("objectId");
        String userName=extras.getString("user_name");
        String email=extras.getString("email");
        String documentType=extras.getString("document_type");
        String nrcNumber=extras.getString("nrc");
        String passportNumber=extras.getString("passport");
        String mobileNumber=extras.getString("mobile_number");
        PassengerInfoInputView input= (PassengerInfoInputView) mContainerLinearLayout.findViewWithTag(PREFIX_PASSENGER_INFO + String.valueOf(mPassengerIds.get(0)));
        input.setUserName(userName);
        // The document type is compared with the name of PrefUserUtils.DocType.NRC, ignoring case.
        // Any other value is treated as a passport, and a missing value makes equalsIgnoreCase
        // throw.
        if(documentType.equalsIgnoreCase(PrefUserUtils.DocType.NRC.toString())){
            input.setDocumentType(PassengerInfoInputView.DOCUMENT_TYPE_NRC);
            input.setMobileNumber(mobileNumber.replace("+959","09"));
            input.setDocumentNumber(nrcNumber);
        }else{
            input.setDocumentType(PassengerInfoInputView.DOCUMENT_TYPE_PASSPORT);
            input.setEmailAddress(email);
            input.setDocumentNumber(passportNumber);
        }
    }

    /**
     * Prefills the first passenger from stored preferences, whose keys ("username", "doc_type",
     * "ph") differ from the login extras' keys.
     */
    private void setFirstUserInfo() {
        SharedPreferences prefs=getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE);
        String objectId= prefs.getString("objectId", null);
        String userName= prefs.getString("username", null);
        String email= prefs.getString("email", null);
        String documentType = prefs.getString("doc_type", null);
        String nrcNumber= prefs.getString("nrc", null);
        String mobileNumber= prefs.getString("ph", null);
        PassengerInfoInputView input= (PassengerInfoInputView) mContainerLinearLayout.findViewWithTag(PREFIX_PASSENGER_INFO + String.valueOf(mPassengerIds.get(0)));
        input.setUserName(userName);
        if(documentType.equalsIgnoreCase(PrefUserUtils.DocType.NRC.toString())){
            input.setDocumentType(PassengerInfoInputView.DOCUMENT_TYPE_NRC);
            input.setMobileNumber(mobileNumber.replace("+959","09"));
            input.setDocumentNumber(nrcNumber);
        }else{
            input.setDocumentType(PassengerInfoInputView.DOCUMENT_TYPE_PASSPORT);
            input.setEmailAddress(email);
            input.setDocumentNumber(nrcNumber);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Start CountDown
        ArrayList<String> seatIdList=new ArrayList<String>();
        for(int i=0;i<mSelectedSeatList.size();i++){
            Log.d(TAG,"SeatId : "+mSelectedSeatList.get(i).getSeatObjId());
            seatIdList.add(mSelectedSeatList.get(i).getSeatObjId());
        }
        // A fresh countdown over the selected seat ids starts on every resume, paired with the
        // stop in onPause.
        mCountDownUtils=new SeatExpireNoticeCountDownUtils(getActivity(),seatIdList);
        mCountDownUtils.startCountDown();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Stop CountDown
        mCountDownUtils.stopCountDown();
    }

    /**
     * Stops the current countdown and swaps in a new one, so only one runs.
     */
    public void onSeatStatusUpdated() {
        ArrayList<String> seatIdList=new ArrayList<String>();
        for(int i=0;i<mSelectedSeatList.size();i++){
            Log.d(TAG,"SeatId : "+mSelectedSeatList.get(i).getSeatObjId());
            seatIdList.add(mSelectedSeatList.get(i).getSeatObjId());
        }
        // Uses the countdown created in onResume, so calling this before the first onResume throws
        // NullPointerException.
        mCountDownUtils.stopCountDown();
        mCountDownUtils=new SeatExpireNoticeCountDownUtils(getActivity(),seatIdList);
        mCountDownUtils.startCountDown();
    }
}
