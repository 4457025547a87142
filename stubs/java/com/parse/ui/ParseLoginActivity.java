/*
 * Builds a plain form in code, with no layout resource. Log-in and sign-up both end in onAuthDone,
 * so whichever button succeeds, the caller gets the same RESULT_OK extras, and a failure only
 * shows a toast and keeps the screen open.
 */
package com.parse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Stand-in for ParseUI's login screen, which no registry serves: username and password fields
 * built in code, to log in or sign up a ParseUser; sign-up also takes the profile the passenger form
 * fills from (email, mobile number, NRC or passport number). On success it returns RESULT_OK with the
 * user's profile as extras (objectId, user_name, email, document_type, nrc, passport, mobile_number);
 * on failure it shows the server's message.
 */
public class ParseLoginActivity extends Activity {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private EditText mEmailEditText;
    private EditText mMobileEditText;
    private EditText mDocumentNumberEditText;
    private CheckBox mPassportCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        mUsernameEditText = new EditText(this);
        mUsernameEditText.setHint("Username");
        mUsernameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(mUsernameEditText);

        mPasswordEditText = new EditText(this);
        mPasswordEditText.setHint("Password");
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(mPasswordEditText);

        Button loginButton = new Button(this);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser.logInInBackground(getUsername(), getPassword(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        onAuthDone(user, e);
                    }
                });
            }
        });
        layout.addView(loginButton);

        mEmailEditText = addField(layout, "Email (sign up)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mMobileEditText = addField(layout, "Mobile number (sign up)", InputType.TYPE_CLASS_PHONE);
        mPassportCheckBox = new CheckBox(this);
        mPassportCheckBox.setText("Passport instead of NRC (sign up)");
        layout.addView(mPassportCheckBox);
        mDocumentNumberEditText = addField(layout, "NRC or passport number (sign up)", InputType.TYPE_CLASS_TEXT);

        Button signUpButton = new Button(this);
        signUpButton.setText("Sign up");
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ParseUser user = new ParseUser();
                user.setUsername(getUsername());
                user.setPassword(getPassword());
                String email = mEmailEditText.getText().toString().trim();
                if (!email.isEmpty()) {
                    user.setEmail(email);
                }
                boolean passport = mPassportCheckBox.isChecked();
                user.put("document_type", passport ? "PASSPORT" : "NRC");
                user.put(passport ? "passport" : "nrc", mDocumentNumberEditText.getText().toString().trim());
                user.put("mobile_number", mMobileEditText.getText().toString().trim());
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        onAuthDone(user, e);
                    }
                });
            }
        });
        layout.addView(signUpButton);

        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private String getUsername() {
        return mUsernameEditText.getText().toString().trim();
    }

    private String getPassword() {
        return mPasswordEditText.getText().toString();
    }

    private void onAuthDone(ParseUser user, ParseException e) {
        if (e != null || user == null) {
            Toast.makeText(this, e != null ? e.getMessage() : "Login failed", Toast.LENGTH_LONG).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("objectId", user.getObjectId());
        data.putExtra("user_name", user.getUsername());
        data.putExtra("email", user.getEmail());
        data.putExtra("document_type", user.getString("document_type"));
        data.putExtra("nrc", user.getString("nrc"));
        data.putExtra("passport", user.getString("passport"));
        data.putExtra("mobile_number", user.getString("mobile_number"));
        setResult(RESULT_OK, data);
        finish();
    }
}
