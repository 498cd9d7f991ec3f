/*
 * Cycles a single visible image through four views on each tap: screen, screen2, screen3, screen4
 * and then back to screen. onCreate registers the activity as click listener on all four views and
 * makes the first one visible. onClick hides the tapped image and shows the next one.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.evrara.R;

public class TestingActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView  screenOne,screenTwo,screenThree,screenFour;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_testing);
            screenOne = (ImageView) findViewById(R.id.screen);
            screenTwo = (ImageView) findViewById(R.id.screen2);
            screenThree = (ImageView) findViewById(R.id.screen3);
            screenFour = (ImageView) findViewById(R.id.screen4);

            // Only the first image is made visible here; the other three start in whatever state
            // the layout gives them.
            screenOne.setVisibility(View.VISIBLE);

            screenOne.setOnClickListener(this);
            screenTwo.setOnClickListener(this);
            screenThree.setOnClickListener(this);
            screenFour.setOnClickListener(this);

        } catch (Exception e) {
            // An exception during setup is printed, and the activity keeps whatever views and
            // listeners were set before it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case sets all four visibilities, so exactly one image shows after a tap whatever
        // the previous state; e.g. tapping screen4 shows screen again. A view id matching no case
        // changes nothing.
        switch (v.getId()){
            case R.id.screen:
                screenOne.setVisibility(View.GONE);
                screenTwo.setVisibility(View.VISIBLE);
                screenThree.setVisibility(View.GONE);
                screenFour.setVisibility(View.GONE);
                break;
            case R.id.screen2:
                screenOne.setVisibility(View.GONE);
                screenTwo.setVisibility(View.GONE);
                screenThree.setVisibility(View.VISIBLE);
                screenFour.setVisibility(View.GONE);
                break;
            case R.id.screen3:
                screenOne.setVisibility(View.GONE);
                screenTwo.setVisibility(View.GONE);
                screenThree.setVisibility(View.GONE);
                screenFour.setVisibility(View.VISIBLE);
                break;
            case R.id.screen4:
                screenOne.setVisibility(View.VISIBLE);
                screenTwo.setVisibility(View.GONE);
                screenThree.setVisibility(View.GONE);
                screenFour.setVisibility(View.GONE);
                break;
        }
    }
}
