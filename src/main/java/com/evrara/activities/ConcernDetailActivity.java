/*
 * Displays one concern's details, all taken from string extras of the starting intent; nothing is
 * fetched or stored. Each field shows "-" when its extra is empty, the date is reformatted with
 * AppUtils.formatDateDmy, and the status is upper-cased.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

public class ConcernDetailActivity extends AppCompatActivity {

    AppPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern_detail);
        sessionManager = new AppPreferences(ConcernDetailActivity.this);
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.concern), ConcernDetailActivity.this);

        populateDetails();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);


    }

    /**
     * Back, including the toolbar arrow routed through onOptionsItemSelected, simply finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void populateDetails() {
        TextView id = (TextView) findViewById(R.id.concern_id);
        TextView date = (TextView) findViewById(R.id.concern_date);
        TextView type = (TextView) findViewById(R.id.type);
        TextView category = (TextView) findViewById(R.id.category);
        TextView description = (TextView) findViewById(R.id.description);
        TextView comment = (TextView) findViewById(R.id.comment);
        TextView status = (TextView) findViewById(R.id.status);

        // All seven extras must be present, since isEmpty is called on each value. An empty string
        // is the only case that maps to "-".
        Intent intent = getIntent();
        id.setText(intent.getStringExtra("concenId").isEmpty() ? "-":intent.getStringExtra("concenId"));
        // Only a non-empty date is passed to formatDateDmy, so the formatter never receives an
        // empty string.
        date.setText(intent.getStringExtra("date").isEmpty() ? "-" : AppUtils.formatDateDmy(intent.getStringExtra("date")));
        type.setText(intent.getStringExtra("type").isEmpty() ? "-":intent.getStringExtra("type"));
        category.setText(intent.getStringExtra("concernType").isEmpty() ? "-":intent.getStringExtra("concernType"));
        description.setText(intent.getStringExtra("concernDetail").isEmpty() ? "-":intent.getStringExtra("concernDetail"));
        comment.setText(intent.getStringExtra("comment").isEmpty() ? "-" : intent.getStringExtra("comment"));
        // Upper-casing happens after the empty check; for example, "open" is shown as "OPEN".
        status.setText(intent.getStringExtra("status").isEmpty() ? "-":intent.getStringExtra("status").toUpperCase());

    }
}
