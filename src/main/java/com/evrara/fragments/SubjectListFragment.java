/*
 * Shows the subject groups of one section in an expandable list and ticks the subjects the tutor
 * has already chosen. Two requests are chained. onCreate posts GetSectionSubjects
 * (requestCode140), and its reply starts SelectedSubjects (requestCode296). The first reply builds
 * subjectGroups and the adapter. The second reads both to set checked states, so it depends on the
 * first. Failed requests open a dialog whose retry reruns the request that matches the failing
 * code.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.ExpandableListViewHeightUtils;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.SubjectExpandableAdapter;
import com.evrara.model.SectionList;
import com.evrara.model.SectionList.Section;
import com.evrara.model.SubjectsResponse;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.ApiConstants.Endpoints.TutorBoard;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectListFragment extends Fragment implements Response.Listener, Response.ErrorListener {

    MoEHelper moeHelper;
    /**
     * Static, so these lists are shared by every instance and outlive any one fragment.
     */
    public static List<String> subjectNames = new ArrayList<>();
    public static List<String> subjectIds = new ArrayList<>();
    private OnSubjectListFragmentListener listener;
    private ArrayList<Section> subjectGroups;
    private ExpandableListView subjectList;
    /**
     * Filled from the second reply's subject ids; each entry is compared with item ids in
     * onResponse.
     */
    public String[] selectedIds;
    private String param1;
    /**
     * Taken from the "param2" argument in onCreate, and reused by the retry dialog to reload the
     * same section.
     */
    private String sectionId;

    SubjectExpandableAdapter adapter;
    AppPreferences session;


    /**
     * param2 becomes sectionId once onCreate reads the arguments.
     */
    public static SubjectListFragment newInstance(String param1, String param2) {
        SubjectListFragment fragment = new SubjectListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests the subject groups for one section. The reply comes back through onResponse(Object, int)
     * tagged with requestCode140. When there is no network, only an alert is shown and nothing is
     * queued.
     */
    private void loadSubjects(String section_id) {
        // The section id is sent under boardKey.
        Map<String, String> params = new HashMap<>();
        params.put(TutorBoard.typeKey, "GetSectionSubjects");
        params.put(TutorBoard.boardKey, section_id);

        Log.e("getProfileSubjectParams", params.toString());

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            GsonRequest<SectionList> getSubjectGrpRequest = new GsonRequest<>(Request.Method.POST, TutorBoard.url, this, this, RequestCodes.requestCode140, SectionList.class);
            getSubjectGrpRequest.setShouldCache(false);
            getSubjectGrpRequest.setParams(params);
            // 30000 ms per attempt with up to 3 retries and a fixed timeout, so up to 4 attempts.
            getSubjectGrpRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
            UiHelper.showLoading(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(getSubjectGrpRequest);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
        }
    }

    /**
     * The code selects what to rerun: requestCode140 reloads the current section and
     * requestCode296 reloads the selections; any other code only closes the dialog.
     */
    private void showErrorDialog(String errorMessage, Context con, int code) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(con, 3);
        alertDialog.setMessage(errorMessage).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (code == RequestCodes.requestCode140) {
                            loadSubjects(sectionId);
                        } else if (code == RequestCodes.requestCode296) {
                            loadSelectedSubjects();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Asks for the tutor's selected subjects by session user id; the reply comes back tagged
     * requestCode296. Only Resources.NotFoundException and OutOfMemoryError are caught here, so
     * other exceptions reach the caller.
     */
    public void loadSelectedSubjects() {

        try {
            Map<String, String> params = new HashMap<>();
            params.put(TutorBoard.tutorIdKey, session.getUserId());
            params.put(TutorBoard.typeKey, "SelectedSubjects");

            Log.e("Params", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                GsonRequest<SubjectsResponse> getSubListRequest = new GsonRequest<>(Request.Method.POST, TutorBoard.url, this, this, RequestCodes.requestCode296, SubjectsResponse.class);
                getSubListRequest.setShouldCache(false);
                getSubListRequest.setParams(params);
                getSubListRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(getSubListRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError e, int errorCode) {
        // Skipped while detached, since the message lookups need resources from an attached
        // fragment.
        if (getActivity() != null && isAdded()) {
            if (e instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), errorCode);
            } else if (e instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), errorCode);
            } else if (e instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), errorCode);
            } else if (e instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), errorCode);
            } else if (e instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), errorCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), errorCode);
            }
        }
    }

    @Override
    public void onResponse(Object obj, int responseCode) {
        try {
            if (responseCode == RequestCodes.requestCode140) {
                if (obj != null) {

                    // The second request is queued before the adapter is built; its reply, handled
                    // further down in this method, reads subjectGroups and adapter, which are
                    // built in the lines that follow.
                    loadSelectedSubjects();
                    final SectionList subjectRes = (SectionList) obj;
                    if (subjectRes.getSections() != null) {
                        // Replaced on each reply, so a reload drops the groups from the previous
                        // one.
                        subjectGroups = new ArrayList<>();
                        for (int i = 0; i < subjectRes.getSections().size(); i++) {

                            Section subjectData = subjectRes.getSections().get(i);
                            subjectGroups.add(subjectData);
                        }
                        // sectionId goes to the adapter along with the groups; the adapter's
                        // checked-state lists are what the second reply updates.
                        adapter = new SubjectExpandableAdapter(getActivity(), subjectGroups,sectionId);
                        // subjectList is set in onViewCreated; if it is still null here, the
                        // exception lands in the catch below, which shows the error dialog.
                        subjectList.setAdapter(adapter);
                        subjectList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                                // Recomputes the height for the clicked group; returning false
                                // lets the list still expand or collapse that group itself.
                                ExpandableListViewHeightUtils.setExpandableListViewHeight(expandableListView, i);
                                return false;
                            }
                        });
                        // Recomputes the list's height once the adapter is set.
                        ListViewHeightUtils.setListViewHeight(subjectList);
                        UiHelper.dismissLoading();

                    }
                }
            } else if (responseCode == RequestCodes.requestCode296) {
                if (obj != null) {
                    SubjectsResponse subListRes = (SubjectsResponse) obj;

                    // status is compared as the string "true", so a missing status throws. The
                    // catch below dismisses the loader and shows an error.
                    if (subListRes.getStatus().equals("true")) {

                        // The array is replaced by the one returned from getSubjectId(); its
                        // length is read first, so a null id array throws into the catch below.
                        selectedIds = new String[subListRes.getSubjectId().length];
                        selectedIds = subListRes.getSubjectId();
                        List<Section.SectionItem> items = new ArrayList<>();
                        // Tick every subject the tutor has already selected
                        for (int i = 0; i < subjectGroups.size(); i++) {
                            for (int j = 0; j < subjectGroups.get(i).getItems().size(); j++) {
                                for (int k = 0; k < selectedIds.length; k++) {


                                    // Each item id is checked against every selected id. For
                                    // example, selectedIds {"12","40"} and group 0 items
                                    // {"12","13"} tick only state [0][0].
                                    if (selectedIds[k].equals(subjectGroups.get(i).getItems().get(j).getItemId())) {
                                        // Positions i and j index the adapter's checked states, so
                                        // they rely on the adapter holding the same groups, in the
                                        // same order, as subjectGroups.
                                        adapter.getCheckedStates().get(i).set(j, true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Unknown codes return here without closing the loader.
                return;
            }
            // Reached for both known codes, including a requestCode140 reply whose sections are
            // null.
            UiHelper.dismissLoading();

        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                // Retry uses the response code, so a failure while parsing either reply reruns
                // that same request.
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), responseCode);
            }
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map response, int responseCode) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSubjectListFragmentListener) {
            listener = (OnSubjectListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            session = new AppPreferences(getActivity());
            moeHelper = new MoEHelper(getActivity());
            MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
            if (getArguments() != null) {
                param1 = getArguments().getString("param1");
                sectionId = getArguments().getString("param2");
                // The first request is sent only when arguments exist; without them nothing loads
                // and sectionId stays null.
                loadSubjects(sectionId);
            }
        } catch (Exception e) {
            // Any exception from setup is logged through ErrorLogger with the activity's string as
            // the tag.
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subj_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, unlike the two fragments that reset the title here.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        moeHelper.onFragmentStart(
                getActivity(), "Subject List Fragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        moeHelper.onFragmentStop(
                getActivity(), "Subject List Fragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subjectList = (ExpandableListView) view.findViewById(R.id.subj);
        // Replaces the MoEHelper made in onCreate, so onStart and onStop use the newer one.
        moeHelper = new MoEHelper(getActivity());
    }

    /**
     * Has no methods, yet onAttach still requires the host to implement it.
     */
    public interface OnSubjectListFragmentListener {
    }
}
