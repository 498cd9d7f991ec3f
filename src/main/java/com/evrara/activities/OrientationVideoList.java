/*
 * Fetches the module list once, when the screen is created, and binds it to the list view; taps
 * are then looked up in that same list by position. A tapped module that is not open only shows a
 * toast. An open module has its fields written to the preferences before the play screen opens, so
 * the next screens read them from there rather than from intent extras. Network failures show an
 * alert, while errors in reading the reply are only logged.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.OrientationVideoAdapter;
import com.evrara.model.ModulesResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The orientation modules in order. Only an open module (module_status 1) can be tapped: its id,
 * video, description, note and completion are kept in the preferences for
 * OrientationVideoPlayActivity and the module test that follows it.
 */
public class OrientationVideoList extends AppCompatActivity implements AdapterView.OnItemClickListener, Response.Listener, Response.ErrorListener {

    private ListView videoList;
    /**
     * Starts empty and is replaced by the loaded modules; the adapter gets this same list, so a
     * row's position indexes the matching module in onItemClick.
     */
    private ArrayList<ModulesResponse.Module> modules = new ArrayList<>();
    private AppPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation_video_list);
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.videos), this);
        prefs = new AppPreferences(this);
        videoList = (ListView) findViewById(R.id.video_list);
        videoList.setOnItemClickListener(this);
        loadModules();
    }

    private void loadModules() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Orientation");
        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetModules");
        params.put(ApiConstants.Endpoints.CommonKeys.userIdKey, prefs.getUserId());
        // Checked before anything is built; offline, only an alert is shown and the list stays
        // empty.
        if (NetworkUtils.isConnected(this)) {
            GsonRequest<ModulesResponse> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this,
                    ApiConstants.Endpoints.RequestCodes.requestCode313, ModulesResponse.class);
            request.setShouldCache(false);
            request.setParams(params);
            // 30-second timeout with one retry.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Dismissed before the code check, so the loading view closes even for an unexpected
        // reply.
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313 && response != null) {
                // Copied into a new list; a null module list would throw here and be caught below,
                // leaving the earlier list and adapter as they were.
                modules = new ArrayList<>(((ModulesResponse) response).getModules());
                videoList.setAdapter(new OrientationVideoAdapter(this, modules));
            }
        } catch (Exception e) {
            // Reply errors are logged without any message to the user.
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ModulesResponse.Module module = modules.get(position);
        // Any status other than 1, for example 0 or 2, counts as locked and stores nothing.
        if (module.getModuleStatus() != 1) {
            AppUtils.showToast(this, getResources().getString(R.string.video_alert));
            return;
        }
        // All five values are written before the next screen opens, because it reads them in its
        // onCreate; setDesc gets the description and setDescription gets the note.
        prefs.setOrientationId(module.getId());
        prefs.setVideoId(module.getVideoLink());
        prefs.setDesc(module.getDescription());
        prefs.setDescription(module.getNote());
        prefs.setIsComplete(module.getIsCompleted());
        AppUtils.openActivity(this, OrientationVideoPlayActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
