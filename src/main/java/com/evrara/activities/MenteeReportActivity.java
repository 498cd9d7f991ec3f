/*
 * Shows one mentee's report from data passed in the launching intent: name, area, joining date,
 * optional photo and a grid of report entries. onCreate binds the views, fills them from the
 * extras and logs a screen event with the user id and hour. The toolbar's call item opens the
 * dialer with the mentee's number when one was passed.
 */
package com.evrara.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.adapters.MentorReportAdapter;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MenteeReportActivity extends AppCompatActivity {

    private de.hdodenhof.circleimageview.CircleImageView menteeImage;
    private TextView menteeNameView, menteeAreaView, dateOfJoiningView;
    private GridView reportInfoGrid;
    /**
     * Kept from the intent so onOptionsItemSelected can dial it later.
     */
    private String mobileNo;

    /**
     * Must run after bindViews, because it writes into the views that bindViews looks up.
     */
    private void populateFromIntent() {
        Intent intent = getIntent();
        menteeImage.setBorderColor(getResources().getColor(R.color.theme_blue));
        menteeImage.setBorderWidth(2);
        String menteeName = intent.getStringExtra("mentee_name");
        String menteeArea = intent.getStringExtra("mentee_area");
        String menteeJoin = intent.getStringExtra("mentee_dof");
        mobileNo = intent.getStringExtra("mobile_no");

        menteeNameView.setText(menteeName);
        menteeAreaView.setText(menteeArea);
        // The joining date string is reformatted by AppUtils.formatDateDmy before it is shown.
        dateOfJoiningView.setText(AppUtils.formatDateDmy(menteeJoin));
        String image_url = intent.getStringExtra("mentee_image");
        // A null or empty URL skips the image load, so the image view keeps its layout image.
        if (image_url != null && !image_url.equalsIgnoreCase(""))
            Picasso.with(this).load(image_url).into(menteeImage);
        // The parcelable list is passed to the adapter as it arrives, without checking it first.
        ArrayList reportList = intent.getParcelableArrayListExtra("Report_list");
        MentorReportAdapter reportAdapter = new MentorReportAdapter(this, reportList);
        reportInfoGrid.setAdapter(reportAdapter);
    }

    private void bindViews() {
        menteeImage = (CircleImageView) findViewById(R.id.mentee_image);
        menteeNameView = (TextView) findViewById(R.id.mentee_name);
        menteeAreaView = (TextView) findViewById(R.id.mentee_area);
        dateOfJoiningView = (TextView) findViewById(R.id.date_of_joining);
        reportInfoGrid = (GridView) findViewById(R.id.report_info_grid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mentee_report);
            AppPreferences sessionStore = new AppPreferences(this);
            AppUtils.setupToolbarTitle(getString(R.string.mentee_report), this);
            bindViews();
            populateFromIntent();
            // The event name, attribute keys and time attribute ("hh a" in US locale, for example
            // "03 PM") come from string resources.
            Answers.getInstance().logCustom(new CustomEvent(getString(R.string.mentee_report))
                    .putCustomAttribute(getResources().getString(R.string.user_id), sessionStore.getUserId())
                    .putCustomAttribute(getResources().getString(R.string.time_attribute), String.valueOf(new SimpleDateFormat("hh a", Locale.US).format(Calendar.getInstance()
                            .getTime()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mentee_report_menu, menu);
        // Every inflated item is set to show as an action when there is room.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.call_mentee) {
            // ACTION_DIAL only fills in the dialer, so no call permission is needed; with no
            // number the tap does nothing.
            if (mobileNo != null && !mobileNo.equalsIgnoreCase("")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mobileNo));
                startActivity(intent);
            }

        }
        // The call branch falls through to the superclass, which returns its own result for the
        // item.
        return super.onOptionsItemSelected(item);
    }
}
