/*
 * Lets the user type a location, shows Google Places autocomplete suggestions limited to India,
 * and when one is picked fetches its details to save coordinates and open MapsActivity. The
 * adapter's Filter calls searchPlaces on a worker thread for each text change. searchPlaces fills
 * the static AppUtils.criteriaList, which onItemClick later indexes by row position to get the
 * place id and description. PlaceDetailsTask reads selectedPlaceId from the activity, downloads
 * the details in the background, then on the UI thread stores latitude, longitude and a zoom flag
 * in preferences before opening MapsActivity.
 */
package com.evrara.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.evrara.R;
import com.evrara.model.PlaceDetail;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachLocationOnMaps extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Sent as the key parameter in both the autocomplete and the details URLs.
     */
    private static final String GOOGLE_MAPS_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    private AutoCompleteTextView searchField;
    private String selectedDescription;
    private AppPreferences userSession;
    /**
     * Written by onItemClick just before PlaceDetailsTask runs; the task reads this field, not its
     * execute argument.
     */
    private String selectedPlaceId = "";
    private String latitude = "";
    private String longitude = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach_location_on_maps);
        AppUtils.setupToolbarWithBack("Search Location",this);
        Log.e("search","oncreate");
        userSession = new AppPreferences(this);
        searchField = (AutoCompleteTextView) findViewById(R.id.search);
        searchField.setAdapter(new PlaceSuggestionAdapter(this, R.layout.spinner_layout));
        searchField.setOnItemClickListener(this);

    }

    /**
     * Call a get request to get place suggestion from the google api.
     * Make its object to be passed to by the adapter. As well as its size.
     */
    public static ArrayList searchPlaces(String input) {
        HttpURLConnection connection = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The components parameter limits suggestions to India ("country:in").
            StringBuilder locationStringPlace = new StringBuilder(
                    "https://maps.googleapis.com/maps/api/place/autocomplete/json?key="
                            + GOOGLE_MAPS_KEY + "&components=country:in");

            // The typed text is URL-encoded, so "MG Road" is sent as "MG+Road".
            String tempLevel = "&input=" + URLEncoder.encode(input, "utf8");
            locationStringPlace.append(tempLevel);
            URL url = new URL(locationStringPlace.toString());
            connection = (HttpURLConnection) url.openConnection();
            // The whole body is read in 1024-char chunks with the platform default charset.
            InputStreamReader in = new InputStreamReader(
                    connection.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("MPChart", "Error processing Places API URL", e);
            // On a URL or connection failure the previous static list is returned unchanged, so
            // the old suggestions stay in place.
            return AppUtils.criteriaList;
        } catch (IOException e) {
            Log.e("MPChart", "Error connecting to Places API", e);
            return AppUtils.criteriaList;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Replace any earlier criteria with a new list
            AppUtils.criteriaList = new ArrayList(predsJsonArray.length());
            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++) {
                System.out
                        .println(predsJsonArray.getJSONObject(i).getString("description"));
                System.out
                        .println("============================================================");
                PlaceDetail placeDetail = new PlaceDetail();
                placeDetail.setDescription(predsJsonArray.getJSONObject(i).getString("description"));
                placeDetail.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                AppUtils.criteriaList.add(placeDetail);
            }
        } catch (JSONException e) {
            Log.e("MPChart", "Cannot process JSON results", e);
        }
        // Returns the shared static list itself, so the adapter's places and AppUtils.criteriaList
        // are one object until a newer search replaces the static list.
        return AppUtils.criteriaList;
    }
    /**
     * Adapter to display the list of place suggestion from the google api.
     */
    private class PlaceSuggestionAdapter extends ArrayAdapter implements Filterable {

        /**
         * Assigned on the UI thread in publishResults; getCount and getItem read it
         * when the dropdown is drawn.
         */
        private ArrayList<PlaceDetail> places;

        public PlaceSuggestionAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the description String rather than the PlaceDetail, so the dropdown row and
            // the text put into the field on selection are the description.
            return getPlaceDescription(arg0);
        }

        /**
         * A method to get the place description from the place object
         */
        public String getPlaceDescription(int idx) {
            return places.get(idx).getDescription();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence val) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint leaves count at 0, so publishResults invalidates the list.
                    if (val != null) {
                        // Retrieve the autocomplete results.
                        ArrayList<PlaceDetail> found = searchPlaces(val.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = found;
                        filterResults.count = found.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence arg0, FilterResults
                        filterResults) {
                    // A non-empty result refreshes the dropdown; an empty or missing result
                    // invalidates it, which hides the suggestions.
                    if (filterResults != null && filterResults.values != null) {
                        places = (ArrayList<PlaceDetail>) filterResults.values;
                    }
                    if (filterResults != null && filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }


    }

   public class PlaceDetailsTask extends AsyncTask<String, Void, String>
    {
        /**
         * Set on the background thread and read in onPostExecute on the UI thread; it stays null
         * when the body cannot be parsed as a JSON object.
         */
        JSONObject response;
        @Override
        protected String doInBackground(String... input) {

            String url;
            HttpURLConnection connection = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                StringBuilder locationPlaceID = new StringBuilder(
                        "https://maps.googleapis.com/maps/api/place/details/json");
                // The place id comes from the activity field; the strings passed to execute are
                // ignored.
                url = "?placeid=" + selectedPlaceId;
                locationPlaceID.append(url);
                locationPlaceID.append("&key=" + GOOGLE_MAPS_KEY);
                URL PlaceUrl = new URL(locationPlaceID.toString());
                connection = (HttpURLConnection) PlaceUrl.openConnection();
                InputStreamReader in = new InputStreamReader(
                        connection.getInputStream());
                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                Log.e("MPChart", "Places API URL", e);
            } catch (IOException e) {
                Log.e("MPChart", "Error to Places API", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            try {

                // After a failed download the builder is empty, so parsing throws JSONException,
                // response stays null and onPostExecute returns early.
                response = new JSONObject(jsonResults.toString());
            } catch (JSONException e) {
                Log.e("MPChart", "Cannot process JSON results", e);
            }
            // A fixed marker; the result is checked through the response field instead.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No details were loaded, e.g. when the request failed
            if (response == null) {
                return;
            }
            try {
                JSONObject jsonObj = response.getJSONObject("result");
                // fails when the result carries no address components
                jsonObj.getJSONArray("address_components");
                JSONObject geometry = jsonObj
                        .getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");
                // getString turns the numeric lat/lng into strings, and these are what preferences
                // store.
                latitude = location.getString("lat");
                longitude = location.getString("lng");
                userSession.setLattitude(latitude);
                userSession.setLongitude(longitude);
                // The zoom flag is saved with the coordinates before MapsActivity opens.
                userSession.setZoom(true);
                // Opens MapsActivity with clear-top, so screens stacked above an existing
                // MapsActivity are closed.
                AppUtils.openActivityClearTop(SeachLocationOnMaps.this, MapsActivity.class);

            } catch (JSONException e3) {
                Log.e("MPChart", "Cannot process JSON results", e3);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes the adapter's list by the clicked position; it matches the rows on screen.
        PlaceDetail selected = ((PlaceSuggestionAdapter) searchField.getAdapter()).places.get(position);
        selectedPlaceId = selected.getPlaceId();
        Log.e("description",selected.getDescription());
        selectedDescription = selected.getDescription();
        // The address is saved right away, before the details request, so it is stored even if the
        // coordinates never arrive.
        userSession.setTutorAddress(selectedDescription);
        PlaceDetailsTask placeDetailsTask = new PlaceDetailsTask();
        // The argument is ignored; the task reads selectedPlaceId set just above.
        placeDetailsTask.execute("");
    }
}
