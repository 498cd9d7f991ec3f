package com.evrara.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.models.ContentListResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One content tab of ContentActivity: lists the chosen chapter's content of this tab's kind (the
 * chapter id is in the preferences) and opens an item's link on a tap.
 */
public abstract class ContentTabFragment extends Fragment implements Response.Listener, Response.ErrorListener {

    private static final String CONTENT_URL = "https://www.tutor-portal.example/TWS_2021/TutorContent.php";

    private ListView contentList;
    private TextView noContentText;
    AppPreferences session;

    /**
     * The content_type sent with the request.
     */
    protected abstract String getContentType();

    /**
     * The chosen chapter's name, for the host's title.
     */
    protected String getChapterName() {
        return new AppPreferences(getActivity()).getContentName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_list, container, false);
        contentList = (ListView) view.findViewById(R.id.content_list);
        noContentText = (TextView) view.findViewById(R.id.txt_no_content);
        session = new AppPreferences(getActivity());
        loadContent();
        return view;
    }

    private void loadContent() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "GetContent");
        params.put("content_type", getContentType());
        params.put("content_id", session.getContentId());
        params.put("user_id", session.getUserId());
        params.put("session_id", session.getSessionId());
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            GsonRequest<ContentListResponse> request = new GsonRequest<>(Request.Method.POST, CONTENT_URL, this, this, 562,
                    ContentListResponse.class);
            request.setShouldCache(false);
            request.setParams(params);
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            UiHelper.showProgress(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getString(R.string.no_internet_available), getActivity());
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        UiHelper.dismissProgress();
        if (response == null || !isAdded()) {
            return;
        }
        ContentListResponse content = (ContentListResponse) response;
        if (content.isError()) {
            AppUtils.showInfoAlert(getString(R.string.oops), content.getErrorMessage(), getActivity());
            return;
        }
        final ArrayList<ContentListResponse.ContentItem> items = content.getData();
        ArrayList<String> titles = new ArrayList<>();
        for (ContentListResponse.ContentItem item : items) {
            titles.add(item.getTitle());
        }
        noContentText.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
        contentList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        contentList.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getLink()))));
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissProgress();
        if (isAdded()) {
            UiHelper.showAlert(getString(R.string.webservice_error), getActivity());
        }
    }
}
