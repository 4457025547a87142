/*
 * A compound form view that inflates one layout into itself and exposes a passenger's title, name,
 * mobile number, email, document number and document type through getters and setters. The
 * document-type radio group reports changes back to this view. On each change, the view clears the
 * document number and switches its hint between the NRC and passport strings. When mobile-number
 * mode is on, it also shows the mobile-number container for NRC or the email field for passport.
 * Callers turn that mode on with setUseMobileNumber. The raw EditTexts are also returned so
 * callers can work on the fields directly.
 */
package com.torlazo.gobus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torlazo.gobus.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PassengerInfoInputView extends LinearLayout
        implements RadioGroup.OnCheckedChangeListener {

    private TextView mPassengerTitleTextView;
    private EditText mUserNameEditText;
    private EditText mMobileNumberEditText;
    private EditText mEmailAddressEditText;
    private EditText mDocumentNumberEditText;
    private RadioGroup mDocTypeRadioGroup;
    private LinearLayout mMobileNumberContainerLinearLayout;
    /**
     * False by default; while false, radio changes only reset the document field and never change
     * the visibility of the mobile or email fields.
     */
    private boolean mUseMobileNumber;
    /**
     * Values returned by getDocumentType and accepted by setDocumentType; they are separate from
     * the radio button ids in the layout.
     */
    public static final int DOCUMENT_TYPE_NRC = 0;
    public static final int DOCUMENT_TYPE_PASSPORT = 1;

    public PassengerInfoInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public PassengerInfoInputView(Context context) {
        super(context);
        initializeViews(context);
    }

    public PassengerInfoInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * Shared by all three constructors. Inflating with this view as root attaches the layout's
     * views as children, so the findViewById calls search that inflated tree. The listener
     * registered last makes onCheckedChanged run on every selection change, including changes made
     * through setDocumentType.
     */
    private void initializeViews(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_passenger_info_input_view, this);
        mPassengerTitleTextView = (TextView) findViewById(R.id.passenger_title_header);
        mMobileNumberContainerLinearLayout = (LinearLayout) findViewById(R.id.mobileNumberContainer);
        mUserNameEditText = (EditText) findViewById(R.id.user_name);
        mMobileNumberEditText = (EditText) findViewById(R.id.mobile_number);
        mEmailAddressEditText = (EditText) findViewById(R.id.email_address);
        mDocumentNumberEditText = (EditText) findViewById(R.id.document_number);
        mDocTypeRadioGroup = (RadioGroup) findViewById(R.id.doc_type_radioGroup);
        mDocTypeRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Title
     */
    public String getPassengerTitle() {
        return mPassengerTitleTextView.getText().toString();
    }

    /**
     * UserName
     */
    public String getUserName() {
        return mUserNameEditText.getText().toString();
    }

    /**
     * Mobile number
     */
    public String getMobileNumber() {
        return mMobileNumberEditText.getText().toString();
    }

    /**
     * Email Address
     */
    public String getEmailAddress() {
        return mEmailAddressEditText.getText().toString();
    }

    /**
     * Document number
     */
    public String getDocumentNumber() {
        return mDocumentNumberEditText.getText().toString();
    }

    /**
     * Document type
     */
    @DocumentType
    public int getDocumentType() {
        // Any state other than the NRC button being checked reads as passport, including no button
        // checked (id -1).
        if (mDocTypeRadioGroup.getCheckedRadioButtonId() == R.id.doc_nrc_radioButton) {
            return DOCUMENT_TYPE_NRC;
        } else {
            return DOCUMENT_TYPE_PASSPORT;
        }
    }

    public void setPassengerTitle(String passengerTitle) {
        mPassengerTitleTextView.setText(passengerTitle);
    }

    public void setUserName(String userName) {
        mUserNameEditText.setText(userName);
    }

    public void setMobileNumber(String mobileNumber) {
        mMobileNumberEditText.setText(mobileNumber);
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddressEditText.setText(emailAddress);
    }

    public void setDocumentNumber(String documentNumber) {
        mDocumentNumberEditText.setText(documentNumber);
    }

    /**
     * Any value other than DOCUMENT_TYPE_NRC selects passport. When the selection actually
     * changes, check fires onCheckedChanged, which empties the document number, so set the number
     * after the type or it is wiped.
     */
    public void setDocumentType(@DocumentType int documentType) {
        if(documentType == DOCUMENT_TYPE_NRC) {
            mDocTypeRadioGroup.check(R.id.doc_nrc_radioButton);
        } else {
            mDocTypeRadioGroup.check(R.id.doc_passport_radioButton);
        }
    }

    /**
     * Only ever makes a field visible: with true it shows the mobile container when NRC is checked
     * and the email field otherwise, including when nothing is checked. With false it only stores
     * the flag and leaves visibility as it is. Later radio changes read the stored flag.
     */
    public void setUseMobileNumber(boolean useMobileNumber) {
        mUseMobileNumber = useMobileNumber;
        if(mUseMobileNumber) {
            int selectedDocTypeId = mDocTypeRadioGroup.getCheckedRadioButtonId();
            if(selectedDocTypeId == R.id.doc_nrc_radioButton) {
                mMobileNumberContainerLinearLayout.setVisibility(VISIBLE);
            } else {
                mEmailAddressEditText.setVisibility(VISIBLE);
            }
        }
    }

    public EditText getUserNameEditText() {
        return mUserNameEditText;
    }

    public EditText getMobileNumberEditText() {
        return mMobileNumberEditText;
    }

    public EditText getEmailAddressEditText() {
        return mEmailAddressEditText;
    }

    public EditText getDocumentNumberEditText() {
        return mDocumentNumberEditText;
    }

    public boolean isUseMobileNumber() {
        return mUseMobileNumber;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Both branches empty the document number before changing the hint, so a number typed for
        // one document type never carries over to the other.
        if (checkedId == R.id.doc_nrc_radioButton) {
            if(mUseMobileNumber) {
                mMobileNumberContainerLinearLayout.setVisibility(VISIBLE);
                mEmailAddressEditText.setVisibility(GONE);
            }
            mDocumentNumberEditText.setText("");
            mDocumentNumberEditText.setHint(R.string.hint_nirc);
        } else {
            if(mUseMobileNumber) {
                mMobileNumberContainerLinearLayout.setVisibility(GONE);
                mEmailAddressEditText.setVisibility(VISIBLE);
            }
            mDocumentNumberEditText.setText("");
            mDocumentNumberEditText.setHint(R.string.hint_passport);
        }
    }

    /**
     * Kept only in source and carrying no list of allowed values, so it marks the document-type
     * ints without checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DocumentType{}

}
