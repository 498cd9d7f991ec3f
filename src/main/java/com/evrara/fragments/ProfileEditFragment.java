/*
 * Displays the tutor's profile summary and opens the matching edit screen when a section is
 * tapped. Each onResume posts a profile request through the shared Volley queue. The reply comes
 * back to onResponse tagged with requestCode313, which fills in the name, email, gender, birth
 * date and picture, and keeps userType, userId and bankData for onClick to use later. Failures go
 * to onErrorResponse, which picks a message by error type and shows a dialog whose Retry button
 * calls fetchProfile again. onAttach requires the host to implement OnTitleChangeListener, and
 * onResponse relies on onViewCreated having bound the views first.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.crashlytics.android.Crashlytics;
import com.evrara.R;
import com.evrara.activities.BankDetailsActivity;
import com.evrara.activities.EditStepAreaActivity;
import com.evrara.activities.EditStepExpectedFeesActivity;
import com.evrara.activities.MainActivity;
import com.evrara.activities.OrientationActivity;
import com.evrara.activities.PhotoIdActivity;
import com.evrara.activities.StepAboutActivity;
import com.evrara.activities.StepAvailabilityActivity;
import com.evrara.activities.StepBasicDetailsActivity;
import com.evrara.activities.StepQualificationActivity;
import com.evrara.activities.StepResidenceDetailsActivity;
import com.evrara.activities.StepSubjectSelectActivity;
import com.evrara.model.ProfileResponse2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the tutor's profile sections and opens the matching edit screens.
 * Activities that contain this fragment must implement the
 * {@link ProfileEditFragment.OnTitleChangeListener} interface.
 */
public class ProfileEditFragment extends Fragment implements View.OnClickListener, com.android.volley.Response.ErrorListener,
        com.android.volley.Response.Listener {
    // fragment argument keys
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private View rootView;
    private TextView nameText, emailText, dobText, genderText;
    private CircleImageView profileImage;
    private OnTitleChangeListener listener;

    private ImageView nameIcon, addressIcon, subjectIcon, availabilityIcon, qualificationIcon,
            areasIcon, cashIcon, calendarIcon, bankIcon;

    /**
     * Both stay 0 until the first profile response arrives. A tap before then opens the area
     * editor and passes 0 as the bank extra.
     */
    private int bankData = 0, userType;

    /**
     * Filled from the response's getIsOtherText and used only as the alert text in the areas case;
     * the session's own user id comes from sessionManager instead.
     */
    private String userId ="";

    /**
     * Created in onCreate. It supplies the tutor id for the request and the analytics event, and
     * it stores the edit flags that onClick sets.
     */
    AppPreferences sessionManager;


    public ProfileEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called at all; that method then clears the menu.
        setHasOptionsMenu(true);
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        sessionManager = new AppPreferences(getActivity());

        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }

        // Logs a custom event with the session user id and the hour of day in the default locale;
        // for example, 2:45 in the afternoon becomes "02 PM".
        com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent("Profile Edit")
                .putCustomAttribute("UserID", sessionManager.getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the host activity added, so this screen shows an empty options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        io.fabric.sdk.android.Fabric.with(getActivity(), new Crashlytics());
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        // onAttach runs before onCreateView and either sets listener or throws, so in normal flow
        // the title is always reported here.
        if (listener != null) {
            listener.selectScreen("Profile Edit");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hands the title back to the host when the fragment leaves; listener is never cleared, so
        // it still refers to the activity set in onAttach.
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.runGarbageCollection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from any edit screen reloads the summary with the
        // saved changes.
        fetchProfile();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any failure here, such as a missing view or a host that is not MainActivity, is only
        // printed; every step after the failing one is skipped.
        try {
            super.onViewCreated(view, savedInstanceState);
            LinearLayout about = (LinearLayout) view.findViewById(R.id.about_edit);
            LinearLayout address = (LinearLayout) view.findViewById(R.id.address_edit);
            LinearLayout availability = (LinearLayout) view.findViewById(R.id.availability_edit);
            LinearLayout qualification = (LinearLayout) view.findViewById(R.id.qualification_edit);
            LinearLayout subject = (LinearLayout) view.findViewById(R.id.subject_edit);
            LinearLayout areas = (LinearLayout) view.findViewById(R.id.areas_edit);
            LinearLayout fees = (LinearLayout) view.findViewById(R.id.fees_edit);
            LinearLayout bank = (LinearLayout) view.findViewById(R.id.bank_edit);
            LinearLayout getOrient = (LinearLayout) view.findViewById(R.id.orientation);
            LinearLayout digitalId = (LinearLayout) view.findViewById(R.id.digital_id);
            nameText = (TextView) view.findViewById(R.id.profile_name);
            emailText = (TextView) view.findViewById(R.id.profile_email);
            dobText = (TextView) view.findViewById(R.id.profile_dob);
            genderText = (TextView) view.findViewById(R.id.profile_gender);
            ImageView threeDotImageView = (ImageView) view.findViewById(R.id.edit_step1);
            profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
            LinearLayout stepHeader = (LinearLayout) view.findViewById(R.id.step1_header);
            LinearLayout genderEdit = (LinearLayout) view.findViewById(R.id.gender_edit);
            LinearLayout dateEdit = (LinearLayout) view.findViewById(R.id.date_edit);

            nameIcon = (ImageView) view.findViewById(R.id.name_img);
            addressIcon = (ImageView) view.findViewById(R.id.address_img);
            availabilityIcon = (ImageView) view.findViewById(R.id.availability_img);
            qualificationIcon = (ImageView) view.findViewById(R.id.qualification_img);
            areasIcon = (ImageView) view.findViewById(R.id.areas_img);
            cashIcon = (ImageView) view.findViewById(R.id.cash_img);
            calendarIcon = (ImageView) view.findViewById(R.id.calender_img);
            bankIcon = (ImageView) view.findViewById(R.id.bank_img);
            subjectIcon = (ImageView) view.findViewById(R.id.subj_img);

            // All of these containers share one handler, and onClick tells them apart by view id.
            stepHeader.setOnClickListener(this);
            genderEdit.setOnClickListener(this);
            dateEdit.setOnClickListener(this);
            about.setOnClickListener(this);
            address.setOnClickListener(this);
            availability.setOnClickListener(this);
            qualification.setOnClickListener(this);
            subject.setOnClickListener(this);
            areas.setOnClickListener(this);
            fees.setOnClickListener(this);
            bank.setOnClickListener(this);
            getOrient.setOnClickListener(this);
            digitalId.setOnClickListener(this);

            ((MainActivity)getActivity()).showFab();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchProfile() {
        Map<String, String> params = new HashMap<>();
        // The request body carries the info type "Profile" and the tutor id taken from the
        // session.
        params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "Profile");
        params.put(ApiConstants.Endpoints.InfoDetails.tutorIdKey, sessionManager.getUserId());

        Log.e("params", params.toString());

        // When offline, only an alert is shown; no request is queued and no loading indicator
        // appears.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The result comes back through onResponse and onErrorResponse
            // tagged with requestCode313.
            GsonRequest<ProfileResponse2> profileBoardReq = new GsonRequest<ProfileResponse2>(Request.Method.POST, ApiConstants.Endpoints.TutorBoard.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode313, ProfileResponse2.class);
            // Caching is off, so each resume reaches the server rather than reusing an earlier
            // reply.
            profileBoardReq.setShouldCache(false);
            profileBoardReq.setParams(params);
            int socketTimeout = 30000;// 30 seconds
            // With a 30 s initial timeout, 3 retries and a multiplier of 1.0, Volley doubles the
            // timeout on each retry: 30, 60, 120 and then 240 s, which comes to about 450 s in the
            // worst case before onErrorResponse runs.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0f);
            profileBoardReq.setRetryPolicy(policy);
            // The indicator is shown before the request is queued; the response and error paths
            // dismiss it.
            UiHelper.showLoading(getActivity());
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(profileBoardReq);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
        }
    }

    private void showErrorDialog(String message, Context context, final int requestCode) {

        // The dialog is cancelable, so pressing back or tapping outside closes it without
        // retrying.
        new AlertDialog.Builder(context, 3)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Only the profile request code triggers a new fetch; for any other code
                        // the button just closes the dialog.
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
                            fetchProfile();
                        }

                        dialog.dismiss();
                    }
                }).show();
    }

    private void logUserDetails() {
        // Reads back from the text views, so it gives current values only when called after they
        // have been set, as onResponse does.
        Crashlytics.setUserEmail(emailText.getText().toString());
        Crashlytics.setUserName(nameText.getText().toString());
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Skips all handling once the fragment has left its activity, because getResources and
        // getContext need it attached.
        if (getActivity() != null && isAdded()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), requestCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Responses with any other request code are ignored, and the loading indicator is left as
        // it is.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
            try {
                // A null response sets nothing but still dismisses the indicator below.
                if (response != null) {

                    ProfileResponse2 data = (ProfileResponse2) response;

                    profileImage.setBorderColor(getResources().getColor(R.color.theme_blue));
                    profileImage.setBorderWidth(2);

                    // Kept for onClick: a value of 1 makes the areas tap show userId as an alert
                    // instead of opening the editor.
                    userType = data.getIsOtherCity();

                    userId = data.getIsOtherText();

                    nameText.setText(data.getName());
                    emailText.setText(data.getEmail());
                    logUserDetails();

                    // Passed unchanged to BankDetailsActivity as the "bank_data" extra.
                    bankData = data.getBankEdit();

                    // A missing gender is shown as empty text.
                    String gender = data.getGender() == null ? "" : data.getGender().toUpperCase(Locale.ENGLISH);
                    genderText.setText(gender);
                    genderText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    dobText.setText(AppUtils.formatDateDmy(data.getDob()));
                    // The picture is replaced only when the URL is neither null nor empty;
                    // otherwise the image keeps whatever it already shows.
                    if (data.getProfilePic() != null && !data.getProfilePic().equalsIgnoreCase("")) {
                        com.squareup.picasso.Picasso.with(getActivity()).load(data.getProfilePic()).into(profileImage);
                    }

                    // The section icons are loaded again on every response, not only once.
                    AppUtils.loadImage(getContext(), nameIcon, R.mipmap.me);
                    AppUtils.loadImage(getContext(), addressIcon, R.mipmap.address);
                    AppUtils.loadImage(getContext(), availabilityIcon, R.mipmap.availability);
                    AppUtils.loadImage(getContext(), qualificationIcon, R.mipmap.qualification);
                    AppUtils.loadImage(getContext(), areasIcon, R.mipmap.area);
                    AppUtils.loadImage(getContext(), cashIcon, R.mipmap.cash);
                    AppUtils.loadImage(getContext(), calendarIcon, R.mipmap.calender);
                    AppUtils.loadImage(getContext(), bankIcon, R.mipmap.bank);
                    AppUtils.loadImage(getContext(), subjectIcon, R.mipmap.subject);

                    // Sends the same formatted date and upper-cased gender that are shown on
                    // screen as user attributes.
                    AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_BDAY", AppUtils.formatDateDmy(data.getDob()), getActivity());
                    AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_GENDER", gender, getActivity());
                    AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", data.getEmail(), getActivity());
                    AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_FIRST_NAME", data.getName(), getActivity());
                }

                UiHelper.dismissLoading();
            } catch (Exception e) {
                e.printStackTrace();
                UiHelper.dismissLoading();
                if (getActivity() != null && isAdded()) {
                    showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                // dismissLoading is skipped on this path.
                ErrorLogger.logError(getActivity().toString(), e);
            }
        }
    }

    @Override
    public void onMapResponse(Map params, int requestCode) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so the fragment cannot be attached
        // to such a host.
        if (context instanceof OnTitleChangeListener) {
            listener = (OnTitleChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Used only by the bank case, which needs an extra; the other cases open their screen
        // through AppUtils.openActivity.
        Intent intent;
        switch (view.getId()) {
            case R.id.about_edit:
                // Each edit case sets its matching flag in preferences before it opens the screen.
                sessionManager.setEditAbout(true);
                AppUtils.openActivity(getActivity(), StepAboutActivity.class);
                break;
            case R.id.address_edit:
                sessionManager.setEditAddress(true);
                AppUtils.openActivity(getActivity(), StepResidenceDetailsActivity.class);
                break;
            case R.id.availability_edit:
                sessionManager.setEditAvailability(true);
                AppUtils.openActivity(getActivity(), StepAvailabilityActivity.class);
                break;
            case R.id.qualification_edit:
                sessionManager.setEditQualification(true);
                AppUtils.openActivity(getActivity(), StepQualificationActivity.class);
                break;
            case R.id.subject_edit:
                sessionManager.setEditSubject(true);
                AppUtils.openActivity(getActivity(), StepSubjectSelectActivity.class);
                break;
            case R.id.areas_edit:


                // userType comes from the last response; before any response it is 0, so the
                // editor opens.
                if(userType==1){
                    AppUtils.showAlert(userId, getActivity());
                }
                else {
                    AppUtils.openActivity(getActivity(), EditStepAreaActivity.class);
                }

                break;
            // The fees and photo id screens open without setting any preference flag.
            case R.id.fees_edit:
                AppUtils.openActivity(getActivity(), EditStepExpectedFeesActivity.class);
                break;
            case R.id.bank_edit:
                intent = new Intent(getActivity(), BankDetailsActivity.class);
                intent.putExtra("bank_data", bankData);
                startActivity(intent);
                break;
            case R.id.orientation:
                // The orientation case sets the orientation status flag rather than an edit flag.
                sessionManager.setOrientationStatus(true);
                AppUtils.openActivity(getActivity(), OrientationActivity.class);
                break;
            case R.id.digital_id:
                AppUtils.openActivity(getActivity(), PhotoIdActivity.class);
                break;
            // Tapping the birth date, the gender or the name header all lead to the same basic
            // details editor.
            case R.id.date_edit:
            case R.id.gender_edit:
            case R.id.step1_header:
                sessionManager.setEditBasic(true);
                AppUtils.openActivity(getActivity(), StepBasicDetailsActivity.class);
                break;
        }
    }

    /**
     * The host implements this to receive the screen title: "Profile Edit" when the view is
     * created and "Dashboard" on detach.
     */
    public interface OnTitleChangeListener {
        void selectScreen(String fragTitle);
    }
}
