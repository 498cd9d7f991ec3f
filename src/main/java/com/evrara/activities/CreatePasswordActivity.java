/*
 * Asks for a mobile number, checks its format and hands it to OtpCreatePassActivity, logging a
 * custom analytics event when the screen opens. A click on the verify button is the only way
 * forward. That handler saves the number to AppPreferences and passes it as the "number" extra,
 * then finishes this screen.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText mobileInput;
    ImageView verifyButton;
    AppPreferences preferences;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnVerifyOtp) {
            String mobileNumber = mobileInput.getText().toString();
            // Accepts ten digits in 3-3-4 groups with optional hyphens and an optional leading
            // "1-". So "123-456-7890", "1234567890" and "1-123-456-7890" pass, while "12345" or
            // "(123)4567890" shows the toast.
            if ((!mobileNumber.matches("^(1\\-)?[0-9]{3}\\-?[0-9]{3}\\-?[0-9]{4}$"))) {
                Toast.makeText(CreatePasswordActivity.this, "Invalid Number.Please check the number you have entered!", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(CreatePasswordActivity.this, OtpCreatePassActivity.class);
                intent.putExtra("number", mobileInput.getText().toString());
                preferences.setMobile(mobileInput.getText().toString());
                startActivity(intent);
                // finish() removes this screen, so pressing back on the OTP step does not return
                // here.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_enter_password);
            preferences = new AppPreferences(this);
            mobileInput = (EditText) findViewById(R.id.edtMobileNumber);
            verifyButton = (ImageView) findViewById(R.id.btnVerifyOtp);
            verifyButton.setOnClickListener(this);
            // The event carries the user id and the current hour in the 12-hour "hh a" form, such
            // as "03 PM".
            Answers.getInstance().logCustom(new CustomEvent(getResources().getString(R.string.change_password))
                    .putCustomAttribute(getResources().getString(R.string.user_id), preferences.getUserId())
                    .putCustomAttribute(getResources().getString(R.string.time_attribute), String.valueOf(new SimpleDateFormat("hh a", Locale.US).format(Calendar.getInstance().getTime()))));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }
}
