/*
 * Shows one FAQ question and its HTML answer from intent extras, takes a like or dislike vote, and
 * sends the user on to a related screen. onCreate applies the theme, binds views in initViews,
 * then fills them in readIntentExtras, so views must exist before extras are read. The action
 * button passes the FAQ's screen tag to openTargetScreen, which turns it into a numeric code.
 * launchTargetActivity opens an activity for the codes it knows and hands the rest to
 * openFragmentScreen, which swaps a fragment into R.id.frame or opens an activity. Votes go out
 * through sendFeedback as a Volley POST tagged 562, and onResponse or onErrorResponse handles the
 * reply; the error dialog's retry resends the stored vote.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrara.R;
import com.evrara.fragments.AttendanceFragment;
import com.evrara.fragments.BlogFragment;
import com.evrara.fragments.ChangePasswordFragment;
import com.evrara.fragments.ChangeUsernameFragment;
import com.evrara.fragments.DemoListFragment;
import com.evrara.fragments.EventsFragment;
import com.evrara.fragments.HelpFragment;
import com.evrara.fragments.LeaderboardFragment;
import com.evrara.fragments.LeaveApplicationFragment;
import com.evrara.fragments.MyMenteesFragment;
import com.evrara.fragments.MyMentorsFragment;
import com.evrara.fragments.NotificationsFragment;
import com.evrara.fragments.OffersFragment;
import com.evrara.fragments.PaymentsFragment;
import com.evrara.fragments.ProfileEditFragment;
import com.evrara.fragments.ReferFragment;
import com.evrara.fragments.SettingsFragment;
import com.evrara.fragments.StudentsFragment;
import com.evrara.fragments.SubscriptionFragment;
import com.evrara.model.StatusResponse5;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ApiConstants.ApiConstants3;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.json.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class ConcernFAQDetailActivity extends AppCompatActivity
        implements View.OnClickListener, Response.Listener, Response.ErrorListener, DemoListFragment.DemoListFragmentListener
        , AttendanceFragment.OnTitleChangeListener, StudentsFragment.StudentsFragmentListener, ReferFragment.ReferFragmentListener, PaymentsFragment.OnTitleListener, ChangeUsernameFragment.OnChangeUsernameFragmentListener
        , ProfileEditFragment.OnTitleChangeListener, LeaderboardFragment.OnFragmentInteractionListener, NotificationsFragment.TitleListener, HelpFragment.TitleListener, ChangePasswordFragment.OnChangePasswordFragmentListener
        , SettingsFragment.TitleListener, LeaveApplicationFragment.OnFragmentInteractionListener, EventsFragment.TitleListener, MyMenteesFragment.OnMenteeTitleListener
        , MyMentorsFragment.OnMentorTitleListener, OffersFragment.OffersListener, SubscriptionFragment.SubscriptionListener {

    /**
     * Created in onCreate before initViews and readIntentExtras run. It supplies the user and
     * session ids for feedback and the target id read into userId, and it receives the ids and
     * flags stored just before a screen opens.
     */
    AppPreferences prefs;
    /**
     * txtArticleHelpFul shows the prompt and is replaced by the server message after a successful
     * vote; txtBtn is hidden when the FAQ has no screen tag.
     */
    private TextView txtArticleHelpFul, txtQuestion, txtAnswer, txtBtn;
    /**
     * Code chosen in openTargetScreen. A tag with no case leaves the previous value, which starts
     * at 0.
     */
    private int targetScreenId;
    /**
     * Screen tag from the intent that decides where txtBtn leads; when AppUtils.valueOrDash turns
     * it into "-", the button is hidden.
     */
    private String screen;
    /**
     * Concern type from the intent, passed on unchanged to RaiseConcernActivity.
     */
    private String concernType;
    /**
     * Last vote clicked, "1" for like and "0" for dislike, kept so retryFeedback can resend the
     * same value.
     */
    private String feedbackValue;
    private String questionId;
    /**
     * Read from prefs.getTargetId() at the end of readIntentExtras. A non-empty value switches
     * demos, student_list and attendance to their detail codes 21, 31 and 41, and it is stored in
     * prefs before those screens open.
     */
    private String userId;
    /**
     * Set to INVISIBLE after a successful vote, so the vote row can't be used again but still
     * keeps its space in the layout.
     */
    private LinearLayout llFeedback;

    /*this method shows alert dialog on error*/

    private void showAlertDialog(String msg,
                                 Activity activity, int requestType) {
        // The retry button hands the request code back so retryFeedback knows which call to
        // repeat; because the dialog is cancellable, the user can also dismiss it without
        // retrying.
        new AlertDialog.Builder(activity,
                AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) ->
                                retryFeedback(requestType, dialog, which)
                ).show();
    }

    /*this method maps the screen tag of the FAQ to a screen code and opens that screen*/
    private void openTargetScreen() {
        // Each known tag sets a code. For demos, student_list and attendance, the list code (2, 3,
        // 5) is replaced by a detail code when userId is non-empty. Example: tag "attendance" with
        // userId "17" gives 41, which launchTargetActivity opens as AttendanceMarkActivity after
        // storing "17" as the student id.
        switch (screen) {
            case "subjects":
                targetScreenId = 504;
                break;
            case "digital_id":
                targetScreenId = 508;
                break;
            case "deactivate":
                targetScreenId = 124;
                break;
            case "teaching_score":
                targetScreenId = 5001;
                break;
            case "leaderboard":
                targetScreenId = 75;
                break;
            case "refer_n_earn":
                targetScreenId = 10;
                break;
            case "mentee":
                targetScreenId = 62;
                break;
            case "mentor":
                targetScreenId = 61;
                break;
            case "offers":
                targetScreenId = 72;
                break;
            case "security_payment":
                targetScreenId = 83;
                break;
            case "change_password":
                targetScreenId = 121;
                break;
            case "profile_score":
                targetScreenId = 5002;
                break;
            case "qualification":
                targetScreenId = 506;
                break;
            case "demo_payments":
                targetScreenId = 81;
                break;
            case "address_details":
                targetScreenId = 503;
                break;
            case "reset_class":
                targetScreenId = 1011;
                break;
            case "event_payment":
                targetScreenId = 84;
                break;
            case "student_list":
                targetScreenId = 3;
                if (this.userId.length() > 0) {
                    targetScreenId = 31;
                }
                break;
            case "bank":
                targetScreenId = 509;
                break;
            case "blog":
                targetScreenId = 74;
                break;
            case "proficiency_test":
                targetScreenId = 5072;
                break;
            case "about":
                targetScreenId = 502;
                break;
            case "badge":
                targetScreenId = 600;
                break;
            case "demos":
                targetScreenId = 2;
                if (this.userId.length() > 0) {
                    targetScreenId = 21;
                }
                break;
            case "event":
                targetScreenId = 73;
                break;
            case "leave":
                targetScreenId = 103;
                break;
            case "reward_points":
                targetScreenId = 71;
                break;
            case "main_profile":
                targetScreenId = 500;
                break;
            case "subscription":
                targetScreenId = 123;
                break;
            case "track_concern":
                targetScreenId = 102;
                break;
            case "reward_history":
                targetScreenId = 612;
                break;
            case "queries":
                targetScreenId = 1;
                break;
            case "personal_details":
                targetScreenId = 501;
                break;
            case "raise_concern":
                targetScreenId = 101;
                break;
            case "documents":
                targetScreenId = 5073;
                break;
            case "earnpoints":
                targetScreenId = 611;
                break;
            case "orientation_dashboard":
                targetScreenId = 507;
                break;
            case "connect_payments":
                targetScreenId = 82;
                break;
            case "reward_tnc":
                targetScreenId = 711;
                break;
            case "change_username":
                targetScreenId = 122;
                break;
            case "attendance":
                targetScreenId = 5;
                if (this.userId.length() > 0) {
                    targetScreenId = 41;
                }
                break;
            case "add_attendance":
                targetScreenId = 1010;
                break;
            case "certificate":
                targetScreenId = 5074;
                break;
            case "availability":
                targetScreenId = 505;
                break;
            case "reward_order":
                targetScreenId = 712;
                break;
        }

        // A tag with no case leaves targetScreenId as it was. With the starting 0, no activity
        // case or fragment case matches, so no screen opens.
        launchTargetActivity(targetScreenId, this.userId);

    }

    /*this method calls feedback ws*/
    private void sendFeedback(String feedBack) {
        try {
            // The module and method keys choose the server action; the question id, the vote and
            // the logged-in user's ids go with them.
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants3.KEY_MODULE, "Concern");
            params.put(ApiConstants3.KEY_METHOD, "SaveFeedback");
            params.put("question_id", questionId);
            params.put("feedback", feedBack);
            params.put("user_id", prefs.getUserId());
            params.put("session_id", prefs.getSessionId());
            // the session id is kept out of the log
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("session_id");
            Log.e("callFeedbackWS", logParams.toString());

            // Offline, the request is never queued and only an alert is shown, so the vote is not
            // sent and llFeedback stays visible for another try.
            if (NetworkUtils.isConnected(this)) {
                // Uses POST against the base URL, with this
                // activity receiving both success and error, and tag 562 to route the reply.
                GsonRequest request = new GsonRequest<>(Request.Method.POST
                        , ApiConstants3.BASE_URL,
                        this, this, 562, StatusResponse5.class);

                // Caching is off, so a repeated vote reaches the server instead of getting a
                // stored reply.
                request.setShouldCache(false);
                request.setParams(params);
                // Volley adds timeout × multiplier on each retry. The first attempt waits 30000 ms
                // and the single retry waits 30000 + 30000 × 1.0 = 60000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        30000
                        , 1,
                        1.0F));
                // The progress shown here is hidden in onResponse(Object, int) or onErrorResponse(VolleyError, int). When there is no network it is
                // never shown, so nothing has to hide it.
                UiHelper.showProgress(this);
                // Adds the feedback request to the request queue
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert
                        (getResources()
                                        .getString(R.string.no_internet_available)
                                , this);
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource is only printed, and no request is made after it.
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            // Out-of-memory during the build is logged through ErrorLogger instead of crashing the
            // activity.
            ErrorLogger.log(this.toString(), e);
        }
    }

    private void retryFeedback(int reqCode, DialogInterface dialog, int which) {
        // Only code 562 resends, using feedbackValue, the last vote clicked. The dialog is
        // dismissed for any code.
        if (reqCode == 562) {
            sendFeedback(this.feedbackValue);
        }
        dialog.dismiss();
    }

    /**
     * Must run after setContentView. The four clickable views all go to onClick, which tells them
     * apart by id.
     */
    private void initViews() {
        txtArticleHelpFul = (TextView) findViewById(R.id.txt_article_helpful);
        llFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        txtQuestion = (TextView) findViewById(R.id.txt_question);
        txtAnswer = (TextView) findViewById(R.id.txt_answer);

        // LinkMovementMethod makes links inside the HTML answer tappable.
        txtAnswer.setMovementMethod(LinkMovementMethod.getInstance());

        txtBtn = (TextView) findViewById(R.id.txt_btn);
        TextView txtNotResolvedIssue =
                (TextView) findViewById(R.id.txt_not_resolved_issue);
        ImageView imvLIke = (ImageView) findViewById(R.id.imv_like);

        ImageView imvDislike = (ImageView) findViewById(R.id.imv_dislike);

        txtNotResolvedIssue.setOnClickListener(this);
        txtBtn.setOnClickListener(this);
        imvDislike.setOnClickListener(this);
        imvLIke.setOnClickListener(this);

        txtArticleHelpFul.setText(getResources().getString(R.string.article_helpful));
    }

    /*this method launch target activity*/
    private void launchTargetActivity(int targetScreenId, String userId) {
        // Codes with a case here open an activity directly, some after storing an id or a flag in
        // prefs for the target to read. Codes 501 to 506 open a profile step screen and finish
        // this activity, so back does not return here. Any other code goes to openFragmentScreen.
        Class targetClass;
        switch (targetScreenId) {
            case 21:
                // A null userId leaves the stored demo id as it was.
                if (userId != null) {
                    this.prefs.setDemoId(userId);
                }
                targetClass = DemoDetailActivity.class;
                break;
            case 31:
                if (userId != null) {
                    this.prefs.setStudentId(userId);
                }
                targetClass = NewStudentDetailActivity.class;
                break;
            case 41:
                if (userId != null) {
                    this.prefs.setStudentId(userId);
                }
                targetClass = AttendanceMarkActivity.class;
                break;
            case 600:
                targetClass = BadgesActivity.class;
                break;
            case 611:
                // Codes 611 and 711 both open WalletInformationActivity; the only difference is
                // the reward screen value stored first.
                this.prefs.setRewardScreen("enarn_points");
                targetClass = WalletInformationActivity.class;
                break;
            case 612:
                targetClass = RewardHistoryActivity.class;
                break;
            case 711:
                this.prefs.setRewardScreen("tnc");
                targetClass = WalletInformationActivity.class;
                break;
            case 712:
                targetClass = VoucherHistoryActivity.class;
                break;
            case 1010:
                targetClass = AddAttendanceActivity.class;
                break;
            case 1011:
                targetClass = ReallowClassActivity.class;
                break;
            case 5001:
                targetClass = TeachingScoreActivity.class;
                break;
            case 5002:
                targetClass = ProfileTrackerActivity.class;
                break;
            case 501:
                // Each step screen except 504 first stores an edit flag in prefs.
                this.prefs.setEditBasic(true);
                targetClass = StepBasicDetailsActivity.class;
                AppUtils.openActivity(this, targetClass);
                finish();
                return;
            case 502:
                this.prefs.setEditAbout(true);
                targetClass = StepAboutActivity.class;
                AppUtils.openActivity(this, targetClass);
                finish();
                return;
            case 503:
                this.prefs.setEditAddress(true);
                targetClass = StepResidenceDetailsActivity.class;
                AppUtils.openActivity(this, targetClass);
                finish();
                return;
            case 504:
                targetClass = StepSubjectSelectActivity.class;
                AppUtils.openActivity(this, targetClass);
                finish();
                return;
            case 505:
                this.prefs.setEditAvailability(true);
                targetClass = StepAvailabilityActivity.class;
                AppUtils.openActivity(this, targetClass);
                finish();
                return;
            case 506:
                this.prefs.setEditQualification(true);
                targetClass = StepQualificationActivity.class;
                AppUtils.openActivity(this, targetClass);
                finish();
                return;
            case 507:
                targetClass = OrientationActivity.class;
                break;
            case 508:
                targetClass = PhotoIdActivity.class;
                break;
            case 509:
                targetClass = BankDetailsActivity.class;
                break;
            case 5071:
                targetClass = OrientationRulesActivity.class;
                break;
            case 5072:
                targetClass = ProfTestListActivity.class;
                break;
            case 5073:
                this.prefs.setOrientationStatus(false);
                targetClass = OrientationProfileActivity.class;
                break;
            case 5074:
                targetClass = TutorCertificateActivity.class;
                break;
            default:
                // Codes with no activity case here, such as 75 for leaderboard, are handled as
                // fragment or activity screens in openFragmentScreen.
                openFragmentScreen(targetScreenId);
                return;
        }
        AppUtils.openActivity(this, targetClass);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Extra keys are string resources, so the caller must put its extras under the same
        // resource strings.
        questionId = intent.getStringExtra(getResources().getString(R.string.concern_question_id));
        String question = intent.getStringExtra(getResources().getString(R.string.concern_question));
        String answer = intent.getStringExtra(getResources().getString(R.string.concern_answer));
        screen = intent.getStringExtra(getResources().getString(R.string.concern_screen));
        String btnName = intent.getStringExtra(getResources().getString(R.string.concern_btn_name));

        concernType = intent.getStringExtra(getResources()
                .getString(R.string.concern_type));
        txtQuestion.setText(question);
        // API 24 and later use the overload with flags, where 0 is legacy mode; older versions
        // only have the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            txtAnswer.setText(Html.fromHtml(answer, 0));

        } else {
            txtAnswer.setText(Html.fromHtml(answer));
        }
        // A "-" screen tag means there is no target, so the button is hidden. Otherwise the label
        // is the uppercased button name, or view_detail when the name also gives "-". Example:
        // "view demos" becomes "VIEW DEMOS".
        if (AppUtils.valueOrDash(screen, false)
                .equals("-")) {
            txtBtn.setVisibility(View.GONE);
        } else {
            txtBtn.setVisibility(View.VISIBLE);
            btnName = AppUtils.valueOrDash(btnName
                    , false)
                    .equals("-") ?
                    getResources()
                            .getString(R.string.view_detail) : btnName.toUpperCase();
            txtBtn.setText(btnName);
        }
        // Read last, after the views are filled; openTargetScreen uses it when the button is
        // tapped.
        this.userId = prefs.getTargetId();

    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    // the existing fragments report their title through selectScreen
    @Override
    public void selectScreen(String title) {
        // Reports from the fragments go to the same action bar title as setActionBarTitle.
        setActionBarTitle(title);
    }

    @Override
    public void onResponse(Object response, int reqCode) {
        try {
            switch (reqCode) {
                // For tag 562, success shows the server message in place of the prompt and hides
                // the vote row. Failure only shows the message as a toast and leaves the row for
                // another vote.
                case 562:
                    if (response != null) {
                        StatusResponse5 responseDTO =
                                (StatusResponse5) response;
                        if (responseDTO.isSuccess()) {
                            txtArticleHelpFul.setText(responseDTO.getMessage());
                            llFeedback.setVisibility(View.INVISIBLE);
                        } else {
                            AppUtils.showToast(this
                                    , responseDTO.getMessage());
                        }
                    }

                    break;


            }
            // Progress is hidden for every request code, after the reply has been handled.
            UiHelper.hideProgress();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(Map headers, int reqCode) {

    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError, int reqCode) {
        // Nothing is shown once the activity is finishing, so no dialog is attached to a closing
        // window.
        if (!this.isFinishing()) {
            String message;
            // Checks go from most to least specific. In Volley, NoConnectionError is a subclass of
            // NetworkError, so it has to be tested first or it would get the general network
            // message.
            if (volleyError instanceof TimeoutError) {
                UiHelper.hideProgress();
                message = this.getResources()
                        .getString(R.string.timeout_error);
            } else if (volleyError instanceof NoConnectionError) {
                UiHelper.hideProgress();
                message = this.getResources()
                        .getString(R.string.no_connection);
            } else if (volleyError instanceof com.android.volley.AuthFailureError) {
                UiHelper.hideProgress();
                message = this.getResources()
                        .getString(R.string.auth_failure);
            } else if (volleyError instanceof ServerError) {
                UiHelper.hideProgress();
                message = this.getResources()
                        .getString(R.string.server_eror);
            } else {
                if (volleyError instanceof NetworkError) {
                    UiHelper.hideProgress();
                    message = this.getResources()
                            .getString(R.string.netowork_error);
                } else {
                    UiHelper.hideProgress();
                    message = this.getResources()
                            .getString(R.string.webservice_error);
                }
            }

            // The request code goes to the dialog so its retry button resends the same call.
            this.showAlertDialog(message, this, reqCode);
        }

    }

    @Override
    public void onClick(View v) {
        String feedBack;
        // Like sends "1" and dislike sends "0"; each is stored in feedbackValue first so a retry
        // repeats it.
        switch (v.getId()) {
            case R.id.imv_like:
                feedBack = "1";
                this.feedbackValue = feedBack;
                sendFeedback(feedBack);
                break;

            case R.id.imv_dislike:
                feedBack = "0";
                this.feedbackValue = feedBack;
                sendFeedback(feedBack);
                break;
            case R.id.txt_not_resolved_issue:
                // Sets concern type "3" in prefs and opens RaiseConcernActivity with the concern
                // type and question id. Code 101 in openFragmentScreen builds the same intent.
                prefs.setConcernType("3");
                Intent intent = new Intent(ConcernFAQDetailActivity.this, RaiseConcernActivity.class);
                intent.putExtra(getString(R.string.route_from), getString(R.string.connect_or_demo));
                intent.putExtra(getString(R.string.type_array), concernType);
                intent.putExtra(getString(R.string.question_id), questionId);
                startActivity(intent);
                break;
            case R.id.txt_btn:
                openTargetScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: prefs must exist for applyTheme and readIntentExtras, and initViews must
        // bind views before readIntentExtras writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern_faqdetail);
        prefs = new AppPreferences(this);
        AppUtils.applyTheme(prefs.getConcernTheme(), this);
        initViews();
        readIntentExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when the network is connected; otherwise it shows an alert. Each code picks either
     * a fragment, swapped into R.id.frame, or an activity class. Code 101 starts
     * RaiseConcernActivity itself, and a code with no case opens nothing.
     */
    public void openFragmentScreen(int screenId) {
        try {
            if (NetworkUtils.isConnected(this)) {

                Fragment currentFragment = null;
                Class targetClass = null;
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The current screen is set to concern before the switch, even for codes that
                // match no case.
                prefs.setCurrentScreen(getString(R.string.concern));
                switch (screenId) {
                    case 1:
                        targetClass = QueriesActivity.class;
                        break;
                    case 2:
                        currentFragment = new DemoListFragment();
                        break;
                    case 3:
                        currentFragment = new StudentsFragment();
                        break;
                    case 5:
                        currentFragment = new AttendanceFragment();
                        break;
                    case 10:
                        currentFragment = new ReferFragment();
                        break;
                    case 500:
                        currentFragment = new ProfileEditFragment();
                        break;
                    case 61:
                        currentFragment = new MyMentorsFragment();
                        break;
                    case 62:
                        currentFragment = new MyMenteesFragment();
                        break;
                    case 71:
                        targetClass = RewardActivity.class;
                        break;
                    case 72:
                        currentFragment = new OffersFragment();
                        break;
                    case 73:
                        currentFragment = new EventsFragment();
                        break;
                    case 74:
                        currentFragment = new BlogFragment();
                        break;
                    case 75:
                        currentFragment = new LeaderboardFragment();
                        break;
                    case 81:
                        targetClass = DemoPaymentActivity.class;
                        break;
                    case 82:
                        currentFragment = new PaymentsFragment();
                        break;
                    case 83:
                        targetClass = SecurityPaymentHistoryActivity.class;
                        break;
                    case 84:
                        targetClass = EventPaymentActivity.class;
                        break;
                    case 101:
                        Intent intent = new Intent(ConcernFAQDetailActivity.this, RaiseConcernActivity.class);
                        intent.putExtra(getString(R.string.route_from), getString(R.string.connect_or_demo));
                        intent.putExtra(getString(R.string.type_array), concernType);
                        intent.putExtra(getString(R.string.question_id), questionId);
                        startActivity(intent);
                        break;
                    case 102:
                        targetClass = ConcernActivity.class;
                        break;
                    case 103:
                        currentFragment = new LeaveApplicationFragment();
                        break;
                    case 121:
                        currentFragment = new ChangePasswordFragment();
                        break;
                    case 122:
                        currentFragment = new ChangeUsernameFragment();
                        break;
                    case 123:
                        currentFragment = new SubscriptionFragment();
                        break;
                    case 124:
                        targetClass = DeactivateAcountActivity.class;
                        break;
                }
                if (currentFragment != null)

                {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Rebuilds the options menu so it matches the fragment being shown.
                    supportInvalidateOptionsMenu();
                    transaction.replace(R.id.frame,
                            currentFragment);
                    // The back stack entry is named after the code as text, for example "75" for
                    // LeaderboardFragment, so back removes the fragment and shows the FAQ again.
                    transaction.addToBackStack("" + screenId);
                    transaction.commit();
                }
                if (targetClass != null)

                {
                    AppUtils.openActivity(this, targetClass);
                }
            } else {
                UiHelper.showAlert(this.getResources()
                                .getString(R.string.no_internet_available)
                        , this);
            }
        } catch (Exception e) {
            // Exceptions and out-of-memory errors are only printed, and the screen stays as it
            // was.
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }

    }
}
