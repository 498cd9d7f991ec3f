/*
 * Shows subjects as groups and their chapters as children, and each chapter row offers one action
 * chosen by its marked status: open the chapter's content, mark it complete, or mark it started.
 * The mark actions post the chapter id and task through Volley, with this adapter as both success
 * and error listener. A successful reply shows a confirmation dialog and asks the hosting activity
 * to reload its chapters. A loading indicator is shown before each request and dismissed by
 * whichever callback handles the reply.
 */
package com.evrara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;

import com.evrara.R;
import com.evrara.activities.ContentDashboardActivity;
import com.evrara.activities.ContentSubSubjActivity;
import com.evrara.model.SimpleResponse;
import com.evrara.model.ChapterList.SubjectTree;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.ApiConstants.Endpoints.CommonKeys;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectExpandableAdapter2 extends BaseExpandableListAdapter implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {

    private Context context;
    private ArrayList<SubjectTree> subjects;


    public SubjectExpandableAdapter2(Context context, ArrayList<SubjectTree> subjects) {
        this.context = context;
        this.subjects = subjects;
        // Preferences supply the row id sent with every request and take the chapter id before the
        // content screen opens.
        helper = new AppPreferences(this.context);
    }
///----------------------NET Params------------------
    AppPreferences helper;

    /**
     * Builds the form parameters for a status change; the child rows pass "MarkComplete" or
     * "MarkStart" as the task. When offline, only an alert is shown and no request is queued.
     */
    private void sendChapterStatus(String chapterId, String task) {
        Map<String, String> params = new HashMap<>();

        params.put(CommonKeys.taskKey, task);
        params.put(CommonKeys.optionKey, "Content");
        params.put(CommonKeys.chapterIdKey, chapterId);
        params.put(CommonKeys.typeKey, "chapter");
        params.put(CommonKeys.connectIdKey, helper.getRowIdOrNull());
        Log.e("params ", params.toString());
        if (NetworkUtils.isOnline(context)) {
            GsonRequest<SimpleResponse> getCityInfoRequest = new GsonRequest<>(Request.Method.POST, CommonKeys.url,
                    this, this, ApiConstants.Endpoints.RequestCodes.requestCode143, SimpleResponse.class);
            // Caching is off so every status change reaches the server.
            getCityInfoRequest.setShouldCache(false);
            getCityInfoRequest.setParams(params);
            // 30-second initial timeout with up to 3 retries; under Volley's default policy a
            // multiplier of 1.0 doubles the timeout on each retry, giving 30, 60, 120 and 240
            // seconds.
            getCityInfoRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
            // The indicator stays up until onResponse or onErrorResponse dismisses it.
            UiHelper.showLoading(context);
            VolleySingleton.getInstance(context).addToRequestQueue(getCityInfoRequest);
        } else {
            UiHelper.showAlert(context.getResources().getString(R.string.no_internet_available), this.context);
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error, int requestCode) {
        // Errors only clear the loader; no message is shown.
        UiHelper.dismissLoading();
    }

    @Override
    public void onMapResponse(Map headers, int requestCode) {

    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Only replies tagged with this adapter's request code are handled, and only they
            // dismiss the loader in this method.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode143) {
                if (response != null) {
                    SimpleResponse cityInfoResponse = (SimpleResponse) response;
                    // Success is the text "true" compared ignoring case, so "TRUE" also counts.
                    if (cityInfoResponse.getStatus().equalsIgnoreCase("true")) {
                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setMessage(cityInfoResponse.getMessage())
                                .setTitle("Great!")
                                .setIcon(R.drawable.nabu)
                                .setCancelable(true)
                                .setNeutralButton(R.string.yes_remember, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        ((ContentSubSubjActivity) context).fetchChapters();
                    }
                }
                // Dismissed whether or not the reply reported success.
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
        }
    }


    @Override
    public int getGroupCount() {
        return subjects.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return  subjects.get(groupPosition).getChild().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the chapter list, not the subject.
        return subjects.get(groupPosition).getChild();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // The child object is the chapter's name, which getChildView casts to String.
        return subjects.get(groupPosition).getChild().get(childPosition).getName();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // if it's Group View then inflate group layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_sub_subj, null);
        }

        ImageView image;
        TextView text;
        image = (ImageView) convertView.findViewById(R.id.imgPlus);

        text = (TextView) convertView.findViewById(R.id.parent_subject);
        text.setText(subjects.get(groupPosition).getName());

        // The arrow is hidden but keeps its space when a subject has no chapters.
        if (getChildrenCount(groupPosition) == 0) {
            image.setVisibility(View.INVISIBLE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(isExpanded ? R.mipmap.up_arrow : R.mipmap.down_arrow);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String child = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_child_subj, null);
        }

        final TextView child_subject;
        LinearLayout btmDown,btmComplete,btmStart;

        child_subject = (TextView) convertView.findViewById(R.id.child_subject);
//DOWN COMPLETE START BUTTON
        btmComplete = (LinearLayout) convertView.findViewById(R.id.complete_btn);
        btmDown = (LinearLayout) convertView.findViewById(R.id.imgDown_btn);
        btmStart = (LinearLayout) convertView.findViewById(R.id.start_btn);
        child_subject.setText(subjects.get(groupPosition).getChild().get(childPosition).getName());
        // The status picks the one visible button, compared ignoring case: "completed" shows the
        // open button, "stop" the complete button, and "start" the start button.
        if (subjects.get(groupPosition).getChild().get(childPosition).getMarkedStatus().equalsIgnoreCase("completed")) {
            btmComplete.setVisibility(View.GONE);
            btmStart.setVisibility(View.GONE);
            btmDown.setVisibility(View.VISIBLE);
            // Listeners are set anew on every bind, so a recycled row acts on the chapter it shows
            // now.
            btmDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(context, ContentDashboardActivity.class);
                    // The chapter id goes into preferences rather than into the intent.
                    helper.setChapterId(subjects.get(groupPosition).getChild().get(childPosition).getId());
                    // CLEAR_TOP closes activities above an existing dashboard instance, and
                    // NO_HISTORY keeps the dashboard off the back stack once the user leaves it.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(i);
                }
            });
        } else if (subjects.get(groupPosition).getChild().get(childPosition).getMarkedStatus().equalsIgnoreCase("stop")) {
            btmDown.setVisibility(View.GONE);
            btmStart.setVisibility(View.GONE);
            btmComplete.setVisibility(View.VISIBLE);
            btmComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stopped chapter is sent as MarkComplete.
                    sendChapterStatus(subjects.get(groupPosition).getChild().get(childPosition).getId(),"MarkComplete");
                }
            });
        } else if (subjects.get(groupPosition).getChild().get(childPosition).getMarkedStatus().equalsIgnoreCase("start")) {
            btmDown.setVisibility(View.GONE);
            btmComplete.setVisibility(View.GONE);
            btmStart.setVisibility(View.VISIBLE);
            btmStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chapter with status "start" is sent as MarkStart.
                    sendChapterStatus(subjects.get(groupPosition).getChild().get(childPosition).getId(),"MarkStart");
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
