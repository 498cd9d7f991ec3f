/*
 * Shows a fee-structure image fetched from the server for the current user. onCreate creates prefs
 * and then calls initViews, which finds the image view and calls loadFees. loadFees posts the type
 * "Fees_Structure" and the user id under requestCode141, and onResponse loads the returned
 * CityInfo image URL into that view with Picasso. Every error produces one generic alert with no
 * retry.
 */
package com.evrara.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.CityInfo;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class FeeStructureActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {


    ImageView feesImage;
    AppPreferences prefs;

    private void initViews() {
        // The view is found before loadFees runs, because the response writes into feesImage.
        feesImage = findViewById(R.id.fees_img);
        loadFees();
    }

    public void loadFees() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CityInfo.typeKey, "Fees_Structure");
            params.put(ApiConstants.Endpoints.CityInfo.userIdKey, prefs.getUserId());
            Log.e("getcityParams", params.toString());
            // With no network only an alert is shown; nothing is queued and no loading indicator
            // appears.
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<CityInfo> feesRequest = new GsonRequest<>(com.android.volley.Request.Method.POST, ApiConstants.Endpoints.CityInfo.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode141, CityInfo.class);
                feesRequest.setShouldCache(false);
                feesRequest.setParams(params);
                // A 30 s first timeout and three retries. With multiplier 1 each retry doubles the
                // timeout, so the attempts wait 30, 60, 120 and 240 s.
                feesRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(feesRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // Every error type gets the same webservice_error message, with no retry button.
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), FeeStructureActivity.this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // The loading indicator is dismissed for any request code, before the code is checked.
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode141) {
                if (response == null)
                    return;
                CityInfo cityResponse = (CityInfo) response;
                // A null or empty image URL leaves feesImage unchanged.
                if (cityResponse.getImage() != null && !cityResponse.getImage().equalsIgnoreCase("")) {
                    Picasso.with(FeeStructureActivity.this).load(cityResponse.getImage()).into(feesImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    public void onMapResponse(Map map, int status) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is inside the try as well, so any exception during setup is logged
        // through ErrorLogger.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fee_structure);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.fee_structure), this);
            // prefs is created before initViews because loadFees reads the user id from it.
            prefs = new AppPreferences(this);
            initViews();
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button is handled as a back press.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
