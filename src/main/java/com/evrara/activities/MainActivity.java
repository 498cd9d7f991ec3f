/*
 * Hosts the tutor dashboard: creation wires the toolbar, the expandable drawer and two dashboard
 * layouts, then posts a dashboard request through Volley whose reply, in onResponse, fills both
 * layouts and the drawer header. Every request built here names this activity as both listeners,
 * so the dashboard, claim, wallet-claim and distance replies share one onResponse and one
 * onErrorResponse and are told apart by request code, with one retry dialog resending by that
 * code. Drawer taps, dashboard tiles, intent actions, deep-link paths and push flags are each
 * turned into an integer screen id that openScreenWithArgument or openFragmentOrActivity maps to a
 * fragment placed in R.id.frame or to an activity.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrara.R;
import com.evrara.adapters.DemoAcceptedAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.UnacceptedQueryAdapter;
import com.evrara.adapters.MenuExpandableAdapter;
import com.evrara.fragments.AttendanceFragment;
import com.evrara.fragments.BlogFragment;
import com.evrara.fragments.ChangePasswordFragment;
import com.evrara.fragments.ChangeUsernameFragment;
import com.evrara.fragments.DeactivateAccountFragment;
import com.evrara.fragments.DemoListFragment;
import com.evrara.fragments.EventsFragment;
import com.evrara.fragments.LeaderBoardFragment;
import com.evrara.fragments.LeaderboardFragment;
import com.evrara.fragments.LeaveApplicationFragment;
import com.evrara.fragments.MyMenteesFragment;
import com.evrara.fragments.MyMentorsFragment;
import com.evrara.fragments.OffersFragment;
import com.evrara.fragments.OtpFragment;
import com.evrara.fragments.OtpFragment2;
import com.evrara.fragments.PaymentsFragment;
import com.evrara.fragments.ProfileEditFragment;
import com.evrara.fragments.RaiseConcernFragment;
import com.evrara.fragments.ReferFragment;
import com.evrara.fragments.StudentsFragment;
import com.evrara.fragments.SubscriptionFragment;
import com.evrara.model.DashboardResponse;
import com.evrara.model.TravelStatus;
import com.evrara.model.WalletResponse;
import com.evrara.model.WalletResponse2;
import com.evrara.reciever.MyFirebaseMessagingService;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.hookedonplay.decoviewlib.DecoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the Volley response and error listener for each request it builds, as the click
 * listener for the dashboard tiles and the status label, and as the listener object for the
 * fragments named in the implements list.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        Response.ErrorListener, Response.Listener, ReferFragment.ReferFragmentListener,
        StudentsFragment.StudentsFragmentListener,
        SubscriptionFragment.SubscriptionListener,
        LeaderBoardFragment.LeaderBoardListener,
        RaiseConcernFragment.OnTitleChangeListener,
        AttendanceFragment.OnTitleChangeListener,
        ChangePasswordFragment.OnChangePasswordFragmentListener,
        ChangeUsernameFragment.OnChangeUsernameFragmentListener,
        DeactivateAccountFragment.TitleChangeListener,
        DemoListFragment.DemoListFragmentListener, EventsFragment.TitleListener,
        BlogFragment.TitleListener,
        LeaderboardFragment.OnFragmentInteractionListener, LeaveApplicationFragment.OnFragmentInteractionListener,
        MyMenteesFragment.OnMenteeTitleListener, MyMentorsFragment.OnMentorTitleListener,
        PaymentsFragment.OnTitleListener, OtpFragment.OnOtpListener, OtpFragment2.OtpListener,
        OffersFragment.OffersListener, ProfileEditFragment.OnTitleChangeListener {
    /**
     * Shared by all instances because it is static; showLogoutDialog and the claimQuery reply each
     * replace it with a new builder, and onDestroy sets it back to null so it no longer refers to
     * a destroyed activity's context.
     */
    private static AlertDialog.Builder alertBuilder = null;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; being static, the
     * value carries over to a new MainActivity instance, and handleDoubleBackExit compares against
     * it with a 2000 ms window.
     */
    private static long lastBackPressTime;
    /**
     * Public and static, so it can still hold the manager of an earlier instance. It is assigned
     * this activity's support fragment manager by onClick, openFragmentOrActivity and the
     * pending-advance demo tap; onBackPressed treats null as nothing to pop and goes straight to
     * the two-press exit check.
     */
    public static FragmentManager fragmentManager;
    /**
     * Drawer group position recorded by the last group click, starting at -1 for none. toggleGroup
     * and collapseOtherGroup collapse this group before recording a different one, so opening a
     * submenu closes the one opened before it.
     */
    private int selectedGroup = -1;
    /**
     * Runtime class name of this instance; used only to label the error logged when the drawer
     * submenus fail to build.
     */
    private final String className = this.getClass().getName();
    int notificationCount = 0;
    private LinearLayout queriesTabLayout;
    private LinearLayout attendanceTabLayout;
    private LinearLayout studentTabLayout;
    /**
     * Most recent dashboard reply. The query and demo row handlers read rows and the
     * pending-advance flag from it by list position, which is why onResponse assigns it before
     * attaching those row listeners.
     */
    private DashboardResponse dashboardData;
    private ListView topQueriesList;
    private ListView topDemosList;
    private DecoView genextDecoView;
    private DecoView teachingDecoView;
    private DecoView profileDecoView;
    private DecoView oldGenextDecoView;
    private DecoView oldTeachingDecoView;
    private DecoView oldProfileDecoView;
    private TextView noQueriesText;
    private TextView noDemosText;
    private TextView distanceText;
    private TextView queryPointText;
    private TextView pointBalanceText;
    private TextView newProfileScoreText;
    private TextView newTeachingScoreText;
    private TextView newGenextScoreText;
    private TextView oldGenextScoreText;
    private TextView oldTeachingScoreText;
    private TextView oldProfileScoreText;
    private TextView oldCircleScoreText;
    private TextView newCircleScoreText;
    private FloatingActionButton floatingButton;
    private ExpandableListView drawerList;
    protected DrawerLayout drawerLayout;
    ScrollView oldUserLayout;
    ScrollView newUserLayout;
    Toolbar toolbar;
    /**
     * Both adapters are created anew in onResponse from fresh item lists; demosAdapter also serves
     * onDemoItemClick, which takes the tapped demo's id from it by position.
     */
    UnacceptedQueryAdapter queriesAdapter;
    DemoAcceptedAdapter demosAdapter;
    /**
     * Replaced with new lists on each dashboard reply and filled with the reply's queries and
     * demos in the reply's order, so an adapter position matches the same index in dashboardData.
     */
    ArrayList<DashboardResponse.QueryItem> queryItems;
    ArrayList<DashboardResponse.DemoItem> demoItems;
    AppPreferences appPrefs;
    /**
     * Coordinates and query id of the query row last tapped. onQueryItemClick saves them before
     * showing the sheet so that onClaimDialogAction can resend the distance or claim request with
     * the same values after a failure.
     */
    private String tutorLatitude;
    private String tutorLongitude;
    private String queryLatitude;
    private String queryLongitude;
    private String claimId;
    /**
     * Captured in onCreateOptionsMenu. onResponse and onOptionsItemSelected swap the icon of its
     * first item inside try blocks, so a dashboard reply that arrives before the menu exists
     * throws there and just skips the icon update.
     */
    private Menu optionsMenu;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Scratch list that initDrawerSubMenus replaces for every title before storing it, so no two
     * map entries share one list. subMenuMap maps each group title to its child labels and
     * drawerMenuTitles fixes the group order; both feed MenuExpandableAdapter.
     */
    private List<String> subMenuItems;
    private HashMap<String, List<String>> subMenuMap;
    private List<String> drawerMenuTitles;
    /**
     * Argument for the screen a push message asks for, taken from its target id or the empty
     * string. The general-message path and one-segment deep links pass this field as it stands, so
     * they reuse whatever the last push set, or null when none has.
     */
    private String screenArgument;
    /**
     * Count text inside the reward wallet action view, found in onPrepareOptionsMenu and
     * overwritten with the wallet balance by each full dashboard reply.
     */
    private TextView alertCountText;
    /**
     * Tutor status name, category and details from the last dashboard reply that carried a
     * non-empty status name; openStatusBottomSheet shows all three.
     */
    private String statusText;
    private String statusSubText;
    private String statusDetails;
    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there covers an
     * onCreate that threw before registering it.
     */
    private BroadcastReceiver authFailedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs in one try, so an exception in any step is logged and the later steps of
        // this block are skipped, including registration of the auth-failure receiver.
        try {
            super.onCreate(savedInstanceState);
            Log.e(" on create called", "true");
            setContentView(R.layout.activity_main);//main dashboard
            appPrefs = new AppPreferences(this);
            AppUtils.setUserAttribute("Number", appPrefs.getUsername(), this);
            AppUtils.setUserAttribute("UserName", appPrefs.getUsername(), this);
            // Views must be looked up before fetchDashboard, because the reply writes straight
            // into them. After this, the greeting flag is reset when the stored greeting date is
            // not today's, which lets a dashboard reply show the greeting image again on a new
            // day.
            initToolbarAndDrawer();

            // check if welcome greeting is shown today
            if (!appPrefs.getGreetingDate().equals(AppUtils.getCurrentDate()))
                appPrefs.setGreetingOpen(false);

            // get tutor dashboard
            fetchDashboard();

            AppUtils.logUserAction(getResources().getString(R.string.dashboard), this);

            // The filter admits only the auth_failed_finish action, so the equals check inside is
            // a second guard; receiving that broadcast finishes this activity. The receiver is
            // kept in a field so onDestroy can unregister it.
            registerReceiver(authFailedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    assert action != null;
                    if (action.equals("auth_failed_finish"))
                        finish();
                }
            }, new IntentFilter("auth_failed_finish"));
        } catch (Exception e) {
            // Setup failures are logged through ErrorLogger with this activity's toString as the
            // tag; the intent action and deep-link steps below still run, each in its own try.
            ErrorLogger.log(toString(), e);
        }
        try {
            // A launching intent's action is read as a decimal screen id and opened with an empty
            // argument; for example an action of 65 falls to openFragmentOrActivity and shows
            // LeaderBoardFragment. A non-numeric action throws NumberFormatException, which this
            // catch prints and ignores.
            String action = getIntent().getAction();
            if (action != null) {
                openScreenWithArgument(Integer.parseInt(action), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Deep-link paths are acted on right away, before any dashboard reply, so they open
            // screens whatever test status the later reply carries.
            handleDeepLink();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        // Every inflated item is pinned to the toolbar rather than the overflow, so getItem(0)
        // stays a visible icon whose image the notification logic can swap.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alertBuilder = null;
        // Clears the static manager only when it belongs to this activity, so a newer MainActivity
        // that already replaced it keeps its own.
        if (fragmentManager == getSupportFragmentManager())
            fragmentManager = null;
        if (authFailedReceiver != null)
            unregisterReceiver(authFailedReceiver);
        AppUtils.runGarbageCollection();
        Log.e(" on destroy called", "true");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleDeepLink, which reads getIntent, sees the new link
        // instead of the one that first started this activity.
        setIntent(intent);
        try {
            handleDeepLink();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is treated as a back press, so drawer closing and fragment
        // popping follow the rules in onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        Class classToOpen;
        switch (item.getItemId()) {
            case R.id.reward_wallet:
                classToOpen = RewardActivity.class;
                AppUtils.openActivity(this, classToOpen);
                break;
            case R.id.notification:
                try {
                    // The first menu item counts as the notification entry only when its title
                    // reads Notification; opening the notification centre resets the filled icon
                    // that onResponse sets when a new notification id arrives.
                    if (optionsMenu.getItem(0).getTitle().equals("Notification")) {
                        optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.notification));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                classToOpen = NotificationCentreActivity.class;
                AppUtils.openActivity(this, classToOpen);
                break;
        }
        // Both handled items still fall through to the superclass result instead of returning true
        // themselves.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.runGarbageCollection();
        Log.e(" on pause called", "true");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Runs on every prepare pass, which supportInvalidateOptionsMenu triggers from
            // onBackPressed and from drawer navigation, so the wallet count and the notification
            // icon are refreshed each time.
            MenuItem alertItem = menu.findItem(R.id.reward_wallet);
            FrameLayout rootView = (FrameLayout) alertItem.getActionView();
            alertCountText = rootView.findViewById(R.id.view_alert_count_textview);
            // An empty stored balance leaves the count text as the layout defines it.
            if (!appPrefs.getWalletBalance().equals(""))
                alertCountText.setText(appPrefs.getWalletBalance());

            // Once notifications are marked viewed in preferences, the first item is reset to the
            // outline icon, provided its title reads Notification.
            if (appPrefs.isNotificationViewed() && (menu.getItem(0).getTitle().equals("Notification")))
                menu.getItem(0).setIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.notification));
            // A custom action view does not pass taps to onOptionsItemSelected, so its root gets
            // this listener, which opens RewardActivity with clear-top.
            rootView.setOnClickListener(view -> openRewardPage(view));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles only request code 1, and only when the first permission in the result was
        // denied; the dialog cannot be cancelled, so its single button, which opens this app's
        // settings page, is the way out.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                    setMessage(getResources().getString(R.string.grant_Permission)).
                    setTitle(R.string.enable_Required_Permission)
                    .setCancelable(false)
                    .setNeutralButton("GO TO SETTINGS", (dialog, which) ->
                            openAppSettings(dialog, which)).show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(" on restart called", "true");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(" on resume called", "true");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(" on start called", "true");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(" on stop called", "true");
    }

    public void openStatusBottomSheet(View view) {
        try {
            // Inflated fresh on each call, so the sheet always shows the status fields stored by
            // the last dashboard reply that carried a status name.
            View bottomSheetView = getLayoutInflater().inflate(R.layout.activity_tutor_status, null);
            TextView okTextView = bottomSheetView.findViewById(R.id.txt_done);
            TextView statusTextView = bottomSheetView.findViewById(R.id.txt_tutor_status_bottom);
            TextView subStatusTextView = bottomSheetView.findViewById(R.id.txt_substatus);
            TextView statusDetailsTextView = bottomSheetView.findViewById(R.id.txt_status_details);
            final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
            mBottomSheetDialog.setContentView(bottomSheetView);
            mBottomSheetDialog.setCancelable(true);
            // The dialog window fills the screen with bottom gravity; being cancelable, back also
            // closes it besides the done text.
            mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomSheetDialog.show();
            // Text is set after show; a status field that no reply has filled yet is null and
            // shows as empty text.
            statusTextView.setText(statusText);
            subStatusTextView.setText(statusSubText);
            statusDetailsTextView.setText(statusDetails);

            okTextView.setOnClickListener(view2 -> dismissDialog(mBottomSheetDialog, view2));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.log(toString(), error);
        }
    }

    /**
     * The view parameter only matches the click lambda's shape; the dialog is dismissed whichever
     * view was tapped.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens this app's system details page, addressed by its package name;
        // FLAG_ACTIVITY_NEW_TASK starts that page in its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 168);
    }

    private void openRewardPage(View view) {
        // Uses the application context with clear-top, whereas the menu item path in
        // onOptionsItemSelected opens the same activity through openActivity with this activity.
        AppUtils.openActivityClearTop(getApplicationContext(), RewardActivity.class);
    }

    private void animateStatusIn(View v) {
        // Plays a 500 ms slide-in from the left on the status label looked up by id rather than on
        // the view passed in.
        YoYo.with(Techniques.SlideInLeft)
                .duration(500)
                .playOn(findViewById(R.id.txt_tutor_status));
    }

    private void bindTxtStatusLayoutChange() {
        // The listener fires on every layout pass of the status label, not only the first, and
        // each dashboard reply with a status name adds another listener.
        txtTutorStatus.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            animateStatusIn(v);
        });
    }

    private void onDemoItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The demo id is stored before branching, so whichever destination opens finds it in
        // preferences.
        appPrefs.setDemoId(demosAdapter.getItem(position).getDemoId());
        // transfer control to DemoListFragment if tutor has demo with pending advance payment.Otherwise,call DemoDetailActivity
        if (dashboardData.isPendingAdvance()) {
            // With a demo advance pending, DemoListFragment replaces the frame without being added
            // to the back stack, so a later back press finds no entry of its own to pop; otherwise
            // the demo details activity opens.
            fragmentManager = this.getSupportFragmentManager();
            DemoListFragment demoListFragment = new DemoListFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame, demoListFragment);
            transaction.commit();
        } else {
            AppUtils.openActivity(this, DemoDetailActivity.class);
        }

    }

    TextView txtTutorStatus;

    private void initToolbarAndDrawer() {

        try {
            // The toolbar title starts as Dashboard; selectScreen replaces it later.
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Dashboard");
            drawerLayout = findViewById(R.id.drawer_layout);
            // The toggle gives the toolbar a drawer button; adding it as a drawer listener and
            // calling syncState makes that button match the drawer's open or closed state.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            // The map must exist before initDrawerSubMenus fills it and before the adapter below
            // reads it.
            subMenuMap = new HashMap<>();
            oldUserLayout = findViewById(R.id.old_user_layout);
            newUserLayout = findViewById(R.id.new_user_layout);
            oldUserLayout.fullScroll(ScrollView.FOCUS_UP);
            newUserLayout.fullScroll(ScrollView.FOCUS_UP);
            // The old layout is the one shown and the new one stays hidden, yet both get their
            // views looked up here and both are filled by each dashboard reply.
            newUserLayout.setVisibility(View.GONE);
            oldUserLayout.setVisibility(View.VISIBLE);
            initOldDashboardViews();
            initNewDashboardViews();
            // Titles must be built before submenus, since initDrawerSubMenus loops over
            // drawerMenuTitles to key the map.
            initDrawerMenuTitles();
            initDrawerSubMenus();
            drawerList = findViewById(R.id.laptop_list);
            // The adapter receives the title list and the title-to-children map; the group and
            // child positions reported by the click callbacks below index into these.
            MenuExpandableAdapter adapter = new MenuExpandableAdapter(this, drawerMenuTitles, subMenuMap);
            drawerList.setAdapter(adapter);

            // The footer is inflated against the list without attaching, then added as a footer,
            // and shows the version label followed by the app version.
            View footerView = LayoutInflater.from(MainActivity.this).inflate(R.layout.drawer_footer, drawerList, false);
            drawerList.addFooterView(footerView);
            ((TextView) footerView.findViewById(R.id.app_version)).setText(getResources().getString(R.string.app_version)+" "+AppUtils.getAppVersion(MainActivity.this));
            // Listview Group click listener
            drawerList.setOnGroupClickListener((parent, view, groupPosition, id) -> onDrawerGroupClick(parent, view, groupPosition, id));

            // Listview child click listener
            drawerList.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> onDrawerChildClick(parent, view, groupPosition, childPosition, id));
        } catch (Exception e) {
            // Any exception stops setup at that step, leaving the later views and listeners of
            // this method unset.
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /* views for new dashboard design */
    private void initNewDashboardViews() {
        // Lookups are scoped to newUserLayout because some ids, such as genext_score, also exist
        // in the old layout; scoping picks this layout's copy rather than the first match in the
        // activity.
        newProfileScoreText = newUserLayout.findViewById(R.id.new_profile_score);
        newTeachingScoreText = newUserLayout.findViewById(R.id.new_teaching_score);
        newGenextScoreText = newUserLayout.findViewById(R.id.genext_score);
        newCircleScoreText = newUserLayout.findViewById(R.id.new_circle_score);
        LinearLayout demoTab = newUserLayout.findViewById(R.id.demos_tab);
        attendanceTabLayout = newUserLayout.findViewById(R.id.attendance_tab);
        queriesTabLayout = newUserLayout.findViewById(R.id.queries_tab);
        studentTabLayout = newUserLayout.findViewById(R.id.student_tab);
        ImageView newProfileTracker = newUserLayout.findViewById(R.id.new_profile_tracker);
        ImageView newTeachingTrack = newUserLayout.findViewById(R.id.new_teaching_track);
        genextDecoView = newUserLayout.findViewById(R.id.genext_bar);
        teachingDecoView = newUserLayout.findViewById(R.id.teaching_bar);
        profileDecoView = newUserLayout.findViewById(R.id.profile_bar);
        // Unlike the other views here, the status label is searched from the activity root.
        txtTutorStatus=findViewById(R.id.txt_tutor_status);
        // The status label, the two tracker icons and every tile here share onClick, which tells
        // them apart by view id.
        txtTutorStatus.setOnClickListener(this);
        newProfileTracker.setOnClickListener(this);
        newTeachingTrack.setOnClickListener(this);

        demoTab.setOnClickListener(this);
        attendanceTabLayout.setOnClickListener(this);
        queriesTabLayout.setOnClickListener(this);
        studentTabLayout.setOnClickListener(this);
        demoTab.setClickable(true);
        queriesTabLayout.setClickable(true);
        studentTabLayout.setClickable(true);
        attendanceTabLayout.setClickable(true);


    }

    /**
     * The order added here fixes each group's position: home 0, queries 1, demo 2, students 3,
     * attendance 4, mentorship 5, rewards 6, payments 7, refer 8, contact us 9, settings 10,
     * logout 11. onDrawerGroupClick, onDrawerChildClick and openFragmentOrActivity switch on these
     * numbers, so inserting or reordering a title shifts every mapping.
     */
    private void initDrawerMenuTitles() {
        // initialize title array list
        drawerMenuTitles = new ArrayList<>();
        // populating titles to list


        drawerMenuTitles.add(getResources().getString(R.string.home));
        drawerMenuTitles.add(getResources().getString(R.string.queries));
        drawerMenuTitles.add(getResources().getString(R.string.demo));
        drawerMenuTitles.add(getResources().getString(R.string.students));
        drawerMenuTitles.add(getResources().getString(R.string.attendance));
        drawerMenuTitles.add(getResources().getString(R.string.mentorship));
        drawerMenuTitles.add(getResources().getString(R.string.reward_ofers_event));
        drawerMenuTitles.add(getResources().getString(R.string.payments));
        drawerMenuTitles.add(getResources().getString(R.string.refer_n_earn));
        drawerMenuTitles.add(getResources().getString(R.string.contact_us));
        drawerMenuTitles.add(getResources().getString(R.string.setting));
        drawerMenuTitles.add(getResources().getString(R.string.logout));
    }

    private void initDrawerSubMenus() {
        try {
            // Each group that has children takes its labels from a string array resource.
            String[] mentorshipMenu = getResources().getStringArray(R.array.mentorship_menu);
            String[] rewardsMenu = getResources().getStringArray(R.array.reward_ofers_event_menu);
            String[] paymentMenu = getResources().getStringArray(R.array.payment_menu);
            String[] settingsMenu = getResources().getStringArray(R.array.settings_menu);
            String[] contactUsMenu = getResources().getStringArray(R.array.contact_us_menu);

            // Titles are matched against the same string resources used to build them, so a group
            // gets its children by title, not by position; a title that matches none gets an empty
            // list, so every group has a map entry.
            for (String title : drawerMenuTitles) {
                if (title.equals(getResources().getString(R.string.mentorship)))
                    setSubMenuItems(mentorshipMenu);
                else if (title.equals(getResources().getString(R.string.reward_ofers_event)))
                    setSubMenuItems(rewardsMenu);
                else if (title.equals(getResources().getString(R.string.payments)))
                    setSubMenuItems(paymentMenu);
                else if (title.equals(getResources().getString(R.string.setting)))
                    setSubMenuItems(settingsMenu);
                else if (title.equals(getResources().getString(R.string.contact_us)))
                    setSubMenuItems(contactUsMenu);
                else
                    subMenuItems = new ArrayList<>();
                subMenuMap.put(title, subMenuItems);
            }
        } catch (Exception e) {
            ErrorLogger.log("Error in create collection method in " + className, e);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    private void setSubMenuItems(String[] items) {
        // A new list per call keeps map values independent, and copying out of Arrays.asList gives
        // a growable list rather than a fixed-size view of the resource array.
        subMenuItems = new ArrayList<>();
        subMenuItems.addAll(Arrays.asList(items));
    }

    /* views for old dashboard design */
    private void initOldDashboardViews() {
        // Scoped to oldUserLayout for the same reason as the new layout's lookups: genext_score
        // exists in both layouts.
        oldGenextScoreText = oldUserLayout.findViewById(R.id.genext_score);
        oldTeachingScoreText = oldUserLayout.findViewById(R.id.teaching_score);
        oldProfileScoreText = oldUserLayout.findViewById(R.id.profile_score);
        oldCircleScoreText = oldUserLayout.findViewById(R.id.old_circle_score);
        noQueriesText = oldUserLayout.findViewById(R.id.no_queries);
        noDemosText = oldUserLayout.findViewById(R.id.no_demos);
        queryPointText = oldUserLayout.findViewById(R.id.querypoint);
        pointBalanceText = oldUserLayout.findViewById(R.id.pointbalance);
        LinearLayout headerLayout = oldUserLayout.findViewById(R.id.header_img);
        headerLayout.setDrawingCacheEnabled(false);
        LinearLayout queriesTab = oldUserLayout.findViewById(R.id.queries);
        LinearLayout demosTab = oldUserLayout.findViewById(R.id.demos);
        LinearLayout attendanceTab = oldUserLayout.findViewById(R.id.attendance);
        LinearLayout studentsTab = oldUserLayout.findViewById(R.id.students);
        topQueriesList = oldUserLayout.findViewById(R.id.top_queries_list);
        topDemosList = oldUserLayout.findViewById(R.id.top_demos_list);
        headerLayout.setBackgroundResource(R.drawable.dashboard_header);
        ImageView profileTracker = oldUserLayout.findViewById(R.id.profile_tracker);
        ImageView teachingTracker = oldUserLayout.findViewById(R.id.teaching_tracker);
        oldGenextDecoView = oldUserLayout.findViewById(R.id.old_genext_bar);
        oldTeachingDecoView = oldUserLayout.findViewById(R.id.old_teaching_bar);
        oldProfileDecoView = oldUserLayout.findViewById(R.id.old_profile_bar);
        // The floating button is found from the activity root and starts with the grey badge
        // image; a reply with test status 1 swaps in the image picked by getTutorBadgeIcon.
        floatingButton = findViewById(R.id.fab);
        floatingButton.setImageResource(R.drawable.genext_tutorprenur_gray);
        profileTracker.setOnClickListener(this);
        teachingTracker.setOnClickListener(this);

        queriesTab.setOnClickListener(this);
        studentsTab.setOnClickListener(this);
        demosTab.setOnClickListener(this);
        attendanceTab.setOnClickListener(this);
        // The floating button opens BadgesActivity through onClick.
        floatingButton.setOnClickListener(this);

    }

    private void fetchDashboard() {
        try {
            // Request body: type NewDashboard, the device name and the stored tutor id.
            Map<String, String> setupParams = new HashMap<>();
            setupParams.put(ApiConstants.Endpoints.InfoDetails.typeKey, "NewDashboard");
            setupParams.put(ApiConstants.Endpoints.LoginParams.deviceNameKey, AppUtils.getDeviceName());
            setupParams.put(ApiConstants.Endpoints.InfoDetails.tutorIdKey, appPrefs.getUserId());

            Log.e("DashboardInfo", setupParams.toString());

            // Offline, only an alert is shown and no request goes out, so the views keep their
            // layout defaults until a later fetch succeeds.
            if (NetworkUtils.isNetworkAvailable(this)) {
                //Api call [requestcode,url,params,DashboardResponse model]
                GsonRequest browseCourseRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.InfoDetails.url, this,
                        this, ApiConstants.Endpoints.RequestCodes.dashboard, DashboardResponse.class);

                // The request carries this activity as both listeners and the dashboard request
                // code, which is how onResponse knows to treat the parsed object as a
                // DashboardResponse; caching is off so each call reaches the server.
                browseCourseRequest.setShouldCache(false);
                browseCourseRequest.setParams(setupParams);
                // Volley's policy starts at 30000 ms and, with backoff multiplier 1.0, doubles the
                // timeout after each of up to 3 retries: 30, 60, 120 and 240 seconds, so a silent
                // server can keep the loading indicator up for 450 seconds in total.
                browseCourseRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                // The loading indicator shown here is dismissed by onResponse or onErrorResponse.
                UiHelper.showLoading(this);
                //making request using Volley
                VolleySingleton.getInstance(this).addToRequestQueue(browseCourseRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    private void popFragmentIfNeeded() {
        // More than five entries clears the whole stack before the caller adds its fragment; for
        // example six entries drop to none and the new fragment then makes one. Callers set
        // fragmentManager before calling this.
        if (fragmentManager.getBackStackEntryCount() > 5) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void handleDoubleBackExit() {
        // A second press within 2000 ms of the last toast exits; otherwise the toast shows and the
        // time is recorded. For example presses at 10000 and 11500 ms exit, while presses at 10000
        // and 12500 ms show the toast twice.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            AppUtils.showToast(getBaseContext(), "Press once again to exit");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    public void hideFab() {
        // Hides the badge button; within this class only the profile-card path shows it again.
        floatingButton.hide();
    }

    public void showFab() {
        floatingButton.show();
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            hideFab();
            if (fragmentManager != null) {
                int stackSize = fragmentManager.getBackStackEntryCount();
                if (stackSize == 1) hideFab();
            }
            // An open drawer absorbs the press: it closes and nothing is popped. Both branches
            // invalidate the options menu so onPrepareOptionsMenu refreshes the wallet count and
            // notification icon.
            if (drawer.isDrawerOpen(Gravity.START)) {
                supportInvalidateOptionsMenu();
                drawer.closeDrawer(Gravity.START);
            } else {
                supportInvalidateOptionsMenu();
                // With the drawer closed, one back-stack entry is popped per press while any
                // remain; at zero entries, or when no navigation has set fragmentManager yet, the
                // press goes to the two-press exit check.
                if (fragmentManager != null) {
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack();
                    } else if (fragmentManager.getBackStackEntryCount() == 1) {

                        // pop fragments off stack
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        handleDoubleBackExit();
                    }
                }else{
                    handleDoubleBackExit();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

    }

    public void openFragmentOrActivity(int groupPosition) {
        try {
            // Screen ids follow the drawer: 0 to 11 are group positions, and a child becomes group
            // times ten plus child plus one, so settings child 2 becomes 103; 50 is the profile
            // editor opened from the drawer header. An id matching no case opens nothing, though
            // the drawer still closes.
            Class nextActivity = null;
            // Offline, nothing opens, activities included, and only an alert shows.
            if (NetworkUtils.isNetworkAvailable(this)) {
                drawerLayout.closeDrawer(Gravity.START);
                supportInvalidateOptionsMenu();
                Fragment fragment = null;
                fragmentManager = getSupportFragmentManager();
                switch (groupPosition) {
                    case 0:
                        // Home clears the fragment stack, starts a fresh MainActivity with
                        // clear-top and finishes this one, so the new instance fetches the
                        // dashboard again from onCreate.
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Intent i = new Intent(this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                        break;
                    case 1:
                        popFragmentIfNeeded();
                        nextActivity = QueriesActivity.class;
                        break;
                    case 2:
                        popFragmentIfNeeded();
                        fragment = new DemoListFragment();
                        break;
                    case 3:
                        popFragmentIfNeeded();
                        fragment = new StudentsFragment();
                        break;
                    case 4:
                        popFragmentIfNeeded();
                        fragment = new AttendanceFragment();
                        break;
                    // Groups with submenus do nothing here; onDrawerGroupClick expands them, and
                    // their children arrive as two- or three-digit ids.
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 5:

                        break;
                    case 8:
                        popFragmentIfNeeded();
                        fragment = new ReferFragment();
                        break;

                    case 11:
                        // Logout only asks for confirmation here; onLogoutConfirmed does the work.
                        showLogoutDialog("Confirm!", this);
                        break;
                    case 50:
                        popFragmentIfNeeded();
                        fragment = new ProfileEditFragment();
                        break;
                    case 51:
                        popFragmentIfNeeded();
                        fragment = new MyMentorsFragment();
                        break;
                    case 52:
                        popFragmentIfNeeded();
                        fragment = new MyMenteesFragment();
                        break;
                    case 61:
                        popFragmentIfNeeded();
                        nextActivity = RewardActivity.class;
                        break;
                    case 62:
                        popFragmentIfNeeded();
                        fragment = new OffersFragment();
                        break;
                    case 63:
                        popFragmentIfNeeded();
                        fragment = new EventsFragment();
                        break;
                    case 64:
                        popFragmentIfNeeded();
                        fragment = new BlogFragment();
                        break;
                    case 65:
                        popFragmentIfNeeded();
                        fragment = new LeaderBoardFragment();
                        break;
                    case 71:
                        popFragmentIfNeeded();
                        nextActivity = DemoPaymentActivity.class;
                        break;
                    case 72:
                        popFragmentIfNeeded();
                        fragment = new PaymentsFragment();
                        break;
                    case 73:
                        popFragmentIfNeeded();
                        nextActivity = SecurityPaymentHistoryActivity.class;
                        break;
                    case 91:
                        popFragmentIfNeeded();
                        fragment = new RaiseConcernFragment();
                        break;
                    case 92:
                        popFragmentIfNeeded();
                        nextActivity = ConcernActivity.class;
                        break;
                    case 93:
                        popFragmentIfNeeded();
                        fragment = new LeaveApplicationFragment();
                        break;
                    case 101:
                        popFragmentIfNeeded();
                        fragment = new ChangePasswordFragment();
                        break;
                    case 102:
                        popFragmentIfNeeded();
                        fragment = new ChangeUsernameFragment();
                        break;
                    case 103:
                        popFragmentIfNeeded();
                        fragment = new SubscriptionFragment();
                        break;
                    case 104:
                        popFragmentIfNeeded();
                        fragment = new DeactivateAccountFragment();
                        break;
                }

                // A fragment replaces R.id.frame and joins the back stack under its screen id as
                // text, such as 72, so onBackPressed can pop it.
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    drawerLayout.closeDrawer(Gravity.START);
                    supportInvalidateOptionsMenu();
                    fragmentTransaction.replace(R.id.frame, fragment);
                    fragmentTransaction.addToBackStack("" + groupPosition);
                    fragmentTransaction.commit();
                }
                // Activities open after any trimming done by popFragmentIfNeeded, so opening
                // QueriesActivity over a deep stack also empties that stack.
                if (nextActivity != null) {
                    AppUtils.openActivity(this, nextActivity);
                }
            } else
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The manager is set before the network check, so even an offline tap leaves it non-null
        // for onBackPressed.
        fragmentManager = getSupportFragmentManager();
        // Offline, every tap is blocked, including the status sheet, which sends no request.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Fragment fragment = null;
            Class nextActivity = null;
            // Ids from both layouts arrive here: queries_tab, student_tab, demos_tab and
            // attendance_tab come from the new layout, queries, students, demos and attendance
            // from the old one, and demo_layout gets its listener only when a demo advance is
            // pending.
            switch (view.getId()) {
                case R.id.queries_tab:
                    nextActivity = QueriesActivity.class;
                    queriesTabLayout.setDrawingCacheEnabled(false);
                    break;
                case R.id.students:
                    fragment = new StudentsFragment();
                    break;
                case R.id.student_tab:
                    studentTabLayout.setDrawingCacheEnabled(false);
                    fragment = new StudentsFragment();
                    break;
                case R.id.txt_tutor_status:
                    openStatusBottomSheet(view);
                    break;
                case R.id.fab:
                    nextActivity = BadgesActivity.class;
                    break;
                case R.id.demo_layout:
                case R.id.demos:
                    fragment = new DemoListFragment();
                    break;
                case R.id.demos_tab:
                    fragment = new DemoListFragment();
                    queriesTabLayout.setDrawingCacheEnabled(false);
                    break;
                case R.id.profile_tracker:
                case R.id.new_profile_tracker:
                    nextActivity = ProfileTrackerActivity.class;
                    break;
                case R.id.attendance:
                    fragment = new AttendanceFragment();
                    break;
                case R.id.attendance_tab:
                    fragment = new AttendanceFragment();
                    attendanceTabLayout.setDrawingCacheEnabled(false);
                    break;
                case R.id.teaching_tracker:
                case R.id.new_teaching_track:
                    nextActivity = TeachingScoreActivity.class;
                    break;
                case R.id.queries:
                    nextActivity = QueriesActivity.class;
                    break;

            }
            // Unlike the drawer path, no popFragmentIfNeeded trimming runs here; the back-stack
            // name is the tapped view's toString text.
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack("" + view);
                fragmentTransaction.commit();
            }
            if (nextActivity != null) {
                AppUtils.openActivity(this, nextActivity);

            }

        } else
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
    }

    @Override
    public void selectScreen(String title) {
        // Replaces the toolbar title that initToolbarAndDrawer set to Dashboard.
        getSupportActionBar().setTitle(title);
    }

    public void showLogoutDialog(String title, Context context) {
        // The builder stays in the static field until onDestroy. No dismisses, the neutral OK
        // button runs onLogoutConfirmed, and the dialog can also be cancelled with back.
        alertBuilder = new AlertDialog.Builder(context, 3);
        alertBuilder.setMessage("Are you sure you want to Logout ?").setTitle(title).setIcon(R.mipmap.app_icon).setCancelable(true).setNegativeButton(android.R.string.no, (dialog, which) -> onCancelDialog(dialog, which)).setNeutralButton(android.R.string.ok, (dialog, which) -> onLogoutConfirmed(dialog, which)).show();
    }

    private void onQueryItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline, only an alert shows. Online, the tapped row is read by position from
        // dashboardData, the same order onResponse copied into the adapter's list, and its id and
        // coordinates are kept for the retry dialog before the sheet opens.
        if (NetworkUtils.isNetworkAvailable(this)) {
            claimId = dashboardData.getQueries().get(position).getQueryId();
            queryLatitude = dashboardData.getQueries().get(position).getLatDest();
            queryLongitude = dashboardData.getQueries().get(position).getLongDest();
            tutorLatitude = dashboardData.getQueries().get(position).getLatSource();
            tutorLongitude = dashboardData.getQueries().get(position).getLongSource();
            showQueryBottomSheet(view,
                    dashboardData.getQueries().get(position).board,
                    dashboardData.getQueries().get(position).getQueryId(),
                    dashboardData.getQueries().get(position).getSubject(),
                    dashboardData.getQueries().get(position).getArea(),
                    dashboardData.getQueries().get(position).getClaim(),
                    dashboardData.getQueries().get(position).getClassLevel(),
                    dashboardData.getQueries().get(position).getLandmark(),
                    dashboardData.getQueries().get(position).getTimings(),
                    dashboardData.getQueries().get(position).getLatDest(),
                    dashboardData.getQueries().get(position).getLongDest(),
                    dashboardData.getQueries().get(position).getLatSource(),
                    dashboardData.getQueries().get(position).getLongSource());
        } else
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
    }

    public void showQueryBottomSheet(View view, String board, String id, String subject, String area, String claim, String classLevel,
                                     String landmark, String timings, String queryLati, String queryLong, String tutorLati, String tutorLong) {
        try {
            // The sheet is a bottom-gravity dialog as wide as the screen and as tall as its
            // content, inflated fresh per tap.
            View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
            TextView boardId = (TextView) bottomSheetView.findViewById(R.id.board_query_id);
            TextView subjects = (TextView) bottomSheetView.findViewById(R.id.subjects_query);
            TextView areaQuery = (TextView) bottomSheetView.findViewById(R.id.area_query);
            TextView applyQuery = (TextView) bottomSheetView.findViewById(R.id.apply_query);
            TextView boardClass = (TextView) bottomSheetView.findViewById(R.id.board_class);
            TextView location = bottomSheetView.findViewById(R.id.landmark);
            TextView timingTextView = bottomSheetView.findViewById(R.id.timings);
            // distanceText is pointed at this sheet's view, so the distance reply that follows
            // writes into the sheet that asked for it.
            distanceText = bottomSheetView.findViewById(R.id.distance);
            LinearLayout searchOnMap = bottomSheetView.findViewById(R.id.search_google);
            LinearLayout mapLayout = bottomSheetView.findViewById(R.id.map_layout);
            final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
            mBottomSheetDialog.setContentView(bottomSheetView);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomSheetDialog.show();
            // The header reads board, dash, query id, for example board B and id 123 give B - 123;
            // the subject is set selected so a long subject can marquee.
            boardId.setText(board + " - " + id);
            subjects.setText(subject);
            subjects.setSelected(true);
            areaQuery.setText(area);
            timingTextView.setText(getResources().getString(R.string.preferred_timings) + "  " + timings);
            // An empty landmark shows as a dash.
            location.setText(landmark.equalsIgnoreCase("") ? "-" : landmark);
            boardClass.setText(" Class - " + classLevel);
            // If any of the four coordinates is NA, the map row is hidden and no distance request
            // is sent; otherwise a distance request goes out and the map row opens directions with
            // the same four values.
            if (queryLati.equalsIgnoreCase("NA") || queryLong.equalsIgnoreCase("NA") || tutorLati.equalsIgnoreCase("NA") || tutorLong.equalsIgnoreCase("NA")) {
                mapLayout.setVisibility(View.GONE);
            } else {
                mapLayout.setVisibility(View.VISIBLE);
                fetchDistance(queryLati, queryLong, tutorLati, tutorLong);
                searchOnMap.setOnClickListener((v) -> openDistanceMap(queryLati, queryLong, tutorLati, tutorLong, v));
            }
            // Apply passes the row's claim flag, its id and this dialog, so onApplyClicked can
            // decide whether to claim and then close the sheet.
            applyQuery.setOnClickListener((v) -> onApplyClicked(claim, id, mBottomSheetDialog, v));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.log(toString(), error);
        }
    }

    private void onApplyClicked(String claim, String id, Dialog mBottomSheetDialog, View v) {
        // Only a claim value of 0 sends a claim request, under the claimQuery code without wallet
        // points; any other value just closes the sheet.
        if (claim.equalsIgnoreCase("0")) {
            submitClaimQuery(id, "0");
        }
        mBottomSheetDialog.dismiss();
    }


    private void openDistanceMap(String sourceLat, String sourceLong, String destlati, String destlong, View view) {
        // The four values go to AppUtils.openDirections in the order received.
        AppUtils.openDirections(sourceLat, sourceLong, destlati, destlong, this);
    }

    public void fetchDistance(String sourceLatitude, String sourceLongitude,
                              String destLatitude, String destLongitude) {
        try {

            Map<String, String> setupParams = new HashMap<>();
            // Body: type GetDistance plus the four coordinates, under the source and destination
            // keys in the order the arguments arrive.
            setupParams.put(ApiConstants.Endpoints.InfoDetails.typeKey, "GetDistance");
            setupParams.put(ApiConstants.Endpoints.InfoDetails.latSourceKey, sourceLatitude);
            setupParams.put(ApiConstants.Endpoints.InfoDetails.longSourceKey, sourceLongitude);
            setupParams.put(ApiConstants.Endpoints.InfoDetails.latDestKey, destLatitude);
            setupParams.put(ApiConstants.Endpoints.InfoDetails.longDestKey, destLongitude);
            Log.e("setupParams", setupParams.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest browseCourseRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.InfoDetails.url, this,
                        this, ApiConstants.Endpoints.RequestCodes.distance, TravelStatus.class);

                browseCourseRequest.setShouldCache(false);
                browseCourseRequest.setParams(setupParams);
                // One retry at most: a 30000 ms attempt then, with multiplier 1.0, a 60000 ms
                // attempt. The reply comes back under the distance code as a TravelStatus.
                browseCourseRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(browseCourseRequest);
            } else {
                // The offline message here is a literal, unlike the resource string used by the
                // other requests.
                UiHelper.showAlert("Connect your internet", this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.log(toString(), error);
        }
    }

    /**
     * Empty implementation; a map-shaped reply is dropped.
     */
    @Override
    public void onMapResponse(Map arg0, int requestCode) {

    }

    /**
     * Both static helpers only dismiss the dialog; the which argument matches the dialog listener
     * shape.
     */
    private static void onDismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        // Logs a Log Out event through Crashlytics Answers with the user id and the hour formatted
        // hh a, for example 03 PM.
        com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent("Log Out")
                .putCustomAttribute("UserID", appPrefs.getUserId())
                .putCustomAttribute("Time", String.valueOf(
                        new SimpleDateFormat("hh a", Locale.US).format(
                                Calendar.getInstance().getTime()))));
        // Preferences are cleared only after the event is built, since the event reads the user id
        // from them; login then opens in a new task with clear-top and this activity finishes.
        appPrefs.clear();
        Intent restartLaunchIntent = new Intent(this, LoginActivity.class);
        restartLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartLaunchIntent);
        finish();
    }

    @Override
    public void onResponse(Object response, int requestCode) {

        // Replies are routed by request code inside one try; an exception stops the current
        // branch, and the dismissLoading after the try still runs.
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.dashboard) {
                // A null dashboard reply only dismisses loading.
                if (response != null) {
                    dashboardData = (DashboardResponse) response;
                    // The greeting shows only when the reply carries a non-empty image URL and the
                    // greeting flag is false; showGreetingDialog then sets the flag and today's
                    // date, so later replies that day skip it.
                    if (dashboardData.getGreetingUrl() != null && !dashboardData.getGreetingUrl().equals("")) {
                        //show greeting dialog only if image url is available
                        if (!appPrefs.isGreetingOpen())
                            showGreetingDialog(dashboardData.getGreetingUrl());
                    }

                    notificationCount = dashboardData.getNotificationCount();
                    // Both lists are replaced rather than appended to, so the refresh after a
                    // claim does not duplicate rows.
                    queryItems = new ArrayList<>();
                    demoItems = new ArrayList<>();
                    // Test status 1 fills the dashboard; any other value sends the tutor to
                    // orientation and finishes this activity.
                    if (dashboardData.getTestStatus() == 1) {    //if tutor is active(orientation completed)
                        String status = dashboardData.getCurrentBadgeId();
                        // The badge id picks the floating button image, and the slide-in listener
                        // is bound after the image is set.
                        int image = getTutorBadgeIcon(status);
                        floatingButton.setImageResource(image);
                        bindFabLayoutChange();
                        // Default id 1 survives when a queries or query_detail push comes without
                        // an argument, which reopens QueriesActivity; with an argument such as 42
                        // the id becomes 11 and QueryDetailsActivity opens with query id 42
                        // stored.
                        int screenId = 1;
                        try {
                            // Push handling runs only while the messaging service's first flag is
                            // set; the flag is cleared after the screen opens, so later dashboard
                            // replies, such as the refresh after a claim, do not navigate again.
                            if (MyFirebaseMessagingService.isMoEngageMessage) {
                                // A missing target screen gives id 0, which openFragmentOrActivity
                                // treats as Home and so restarts the dashboard.
                                if (MyFirebaseMessagingService.targetScreen != null) {
                                    // With the other-app flag set, the target is a screen name
                                    // mapped in two steps, name to position and position to screen
                                    // id; without it, the target must already be a numeric id.
                                    if (MyFirebaseMessagingService.fromOtherApp) {
                                        String screenName = MyFirebaseMessagingService.targetScreen;
                                        // A missing target id becomes the empty string, so the
                                        // length checks below never meet null.
                                        screenArgument = MyFirebaseMessagingService.targetId != null ? MyFirebaseMessagingService.targetId : "";
                                        Log.e("screen id ", screenName + " " + screenArgument);
                                        // position of the named screen
                                        int screenPosition;
                                        // Unknown names get position -1, which the second switch
                                        // turns into screen id 0.
                                        switch (screenName) {
                                            case "queries":
                                                screenPosition = 0;
                                                break;
                                            case "query_detail":
                                                screenPosition = 1;
                                                break;
                                            case "demos":
                                                screenPosition = 2;
                                                break;
                                            case "demo_detail":
                                                screenPosition = 3;
                                                break;
                                            case "digital_id":
                                                screenPosition = 4;
                                                break;
                                            case "attendance_list":
                                                screenPosition = 5;
                                                break;
                                            case "mark_attendance":
                                                screenPosition = 6;
                                                break;
                                            case "student_list":
                                                screenPosition = 7;
                                                break;
                                            case "student_details":
                                                screenPosition = 8;
                                                break;
                                            case "leaderboard":
                                                screenPosition = 9;
                                                break;
                                            case "proficiency_test":
                                                screenPosition = 10;
                                                break;
                                            case "demo_payments":
                                                screenPosition = 11;
                                                break;
                                            case "connect_payments":
                                                screenPosition = 12;
                                                break;
                                            case "raise_concern":
                                                screenPosition = 13;
                                                break;
                                            case "concern_list":
                                                screenPosition = 14;
                                                break;
                                            case "concern_detail":
                                                screenPosition = 15;
                                                break;
                                            case "reward_points":
                                                screenPosition = 16;
                                                break;
                                            case "refer_n_earn":
                                                screenPosition = 17;
                                                break;
                                            case "documents":
                                                screenPosition = 18;
                                                break;
                                            case "blog":
                                                screenPosition = 19;
                                                break;
                                            case "change_password":
                                                screenPosition = 20;
                                                break;
                                            case "change_username":
                                                screenPosition = 21;
                                                break;
                                            case "subscription":
                                                screenPosition = 22;
                                                break;
                                            case "certificate":
                                                screenPosition = 23;
                                                break;
                                            case "orientation_dashboard":
                                                screenPosition = 24;
                                                break;
                                            case "orientation_video":
                                                screenPosition = 25;
                                                break;
                                            case "main_profile":
                                                screenPosition = 26;
                                                break;
                                            case "personal_details":
                                                screenPosition = 27;
                                                break;
                                            case "about":
                                                screenPosition = 28;
                                                break;
                                            case "address_details":
                                                screenPosition = 29;
                                                break;
                                            case "subjects":
                                                screenPosition = 30;
                                                break;
                                            case "availability":
                                                screenPosition = 31;
                                                break;
                                            case "qualification":
                                                screenPosition = 32;
                                                break;
                                            case "badge":
                                                screenPosition = 33;
                                                break;
                                            case "earnpoints":
                                                screenPosition = 34;
                                                break;
                                            default:
                                                screenPosition = -1;
                                                break;
                                        }
                                        // screen to open, detail screens only when an argument is given
                                        switch (screenPosition) {
                                            // Positions 0 and 1 change the id only when an
                                            // argument is present; the others set it outright or
                                            // choose between a detail id and its list id, for
                                            // example student_details with S9 gives 31 and without
                                            // an argument gives 3.
                                            case 0:
                                                if (screenArgument.length() > 0)
                                                    screenId = 11;
                                                break;
                                            case 1:
                                                if (screenArgument.length() > 0)
                                                    screenId = 11;
                                                break;
                                            case 2:
                                                screenId = 2;
                                                break;
                                            case 3:
                                                if (screenArgument.length() > 0)
                                                    screenId = 21;
                                                else
                                                    screenId = 2;
                                                break;
                                            case 4:
                                                screenId = 508;
                                                break;
                                            case 5:
                                                screenId = 4;
                                                break;
                                            case 6:
                                                if (screenArgument.length() > 0)
                                                    screenId = 41;
                                                else
                                                    screenId = 4;
                                                break;
                                            case 7:
                                                if (screenArgument.length() > 0)
                                                    screenId = 31;
                                                else
                                                    screenId = 3;
                                                break;
                                            case 8:
                                                if (screenArgument.length() > 0)
                                                    screenId = 31;
                                                else
                                                    screenId = 3;
                                                break;
                                            case 9:
                                                screenId = 65;
                                                break;
                                            case 10:
                                                screenId = 5072;
                                                break;
                                            case 11:
                                                screenId = 71;
                                                break;
                                            case 12:
                                                screenId = 72;
                                                break;
                                            case 13:
                                                screenId = 91;
                                                break;
                                            // For example concern_detail with argument 7 gives
                                            // 921, so ConcernDetailActivity opens with concern id
                                            // 7 stored; position 14 itself always lands on 92.
                                            case 15:
                                                if (screenArgument.length() > 0) {
                                                    screenId = 921;
                                                    break;
                                                }
                                                // without an argument the concern list opens
                                            case 14:
                                                screenId = 92;
                                                break;
                                            case 16:
                                                screenId = 61;
                                                break;
                                            case 17:
                                                screenId = 8;
                                                break;
                                            case 18:
                                                screenId = 5073;
                                                break;
                                            case 19:
                                                screenId = 64;
                                                break;
                                            case 20:
                                                screenId = 101;
                                                break;
                                            case 21:
                                                screenId = 102;
                                                break;
                                            case 22:
                                                screenId = 103;
                                                break;
                                            case 23:
                                                screenId = 5074;
                                                break;
                                            case 24:
                                                screenId = 507;
                                                break;
                                            case 25:
                                                screenId = 5071;
                                                break;
                                            case 26:
                                                screenId = 50;
                                                break;
                                            case 27:
                                                screenId = 501;
                                                break;
                                            case 28:
                                                screenId = 502;
                                                break;
                                            case 29:
                                                screenId = 503;
                                                break;
                                            case 30:
                                                screenId = 504;
                                                break;
                                            case 31:
                                                screenId = 505;
                                                break;
                                            case 32:
                                                screenId = 506;
                                                break;
                                            case 33:
                                                screenId = 60;
                                                break;
                                            case 34:
                                                screenId = 611;
                                                break;
                                            // Id 0 from here reaches Home in
                                            // openFragmentOrActivity, which restarts the
                                            // dashboard.
                                            default:
                                                screenId = 0;
                                                break;
                                        }
                                    } else {
                                        // When the screen is not named, the pushed value must
                                        // already be a numeric screen id. Integer.parseInt throws
                                        // on anything else, and the try around this block catches
                                        // that exception and clears the flag.
                                        screenId = Integer.parseInt(MyFirebaseMessagingService.targetScreen);
                                    }

                                } else {
                                    screenId = 0;
                                }
                                Log.e("group position := ", String.valueOf(screenId) + " moengage status := " + MyFirebaseMessagingService.isMoEngageMessage);
                                // The argument matters only for the detail ids 11, 21, 31, 41 and
                                // 921; other ids pass it along without using it.
                                openScreenWithArgument(screenId, screenArgument);
                                MyFirebaseMessagingService.isMoEngageMessage = false;
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric target id throws before the flag is cleared above, so
                            // clearing it here keeps later replies from hitting the same
                            // exception.
                            MyFirebaseMessagingService.isMoEngageMessage = false;
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        try {
                            // General pushes take the screen id from the intent extras under the
                            // key held in R.string.screen; a missing key reads as 0, which
                            // restarts the dashboard. The flag is cleared even when the intent has
                            // no extras.
                            if (MyFirebaseMessagingService.isGeneralMessage) {
                                Bundle notificationData = getIntent().getExtras();
                                if (notificationData != null) {
                                    int notificationAction = notificationData.getInt(getResources().getString(R.string.screen));
                                    openScreenWithArgument(notificationAction, screenArgument);
                                }
                                MyFirebaseMessagingService.isGeneralMessage = false;
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        try {
                            Intent intent = getIntent();
                            // A value extra of demo opens the demo list through drawer group 2;
                            // since the intent is unchanged, this repeats on each full dashboard
                            // reply while that intent is current.
                            String text = intent.getStringExtra("value");
                            if (text != null && !text.isEmpty()) {
                                if (text.equalsIgnoreCase("demo"))
                                    openFragmentOrActivity(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Intent intent = getIntent();
                            if (intent != null) {
                                // A value extra of attendance opens AttendanceFragment through
                                // drawer group 4, again on each full reply while that intent is
                                // current.
                                String text = intent.getStringExtra("value");
                                if (text != null && !text.isEmpty()) {
                                    if (text.equalsIgnoreCase("attendance"))
                                        openFragmentOrActivity(4);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The bell shows filled only when a stored notification id exists and
                            // differs from the reply's, and that new id is stored at once; for
                            // example stored 10 and reply 11 store 11 and fill the icon, and the
                            // next reply carrying 11 shows the outline. An empty stored id keeps
                            // the outline.
                            String newNotificationId = dashboardData.getRecentNotificationId();
                            if (optionsMenu.getItem(0).getTitle().equals("Notification")) {
                                if (!appPrefs.getRecentNotificationId().isEmpty()) {
                                    if (!appPrefs.getRecentNotificationId().equals(newNotificationId)) {
                                        appPrefs.setRecentNotificationId(newNotificationId);
                                        optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.notification_filled));
                                    } else {
                                        optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.notification));
                                    }
                                } else {
                                    optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.notification));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The status label appears only for a non-empty name. A reply whose tutor
                        // status object is null throws here, and the outer catch skips every later
                        // step of this reply.
                        statusText = dashboardData.getTutorStatus().getName();
                        if (statusText != null && !statusText.isEmpty()) {
                            txtTutorStatus.setVisibility(View.VISIBLE);
                            txtTutorStatus.setText(statusText != null ? statusText : "Status");
                            statusSubText = dashboardData.getTutorStatus().getCategoryName();
                            statusDetails = dashboardData.getTutorStatus().getDetails();
                            bindTxtStatusLayoutChange();
                        }
                        // The balance is stored so onPrepareOptionsMenu can put it back after the
                        // menu is rebuilt, and is also written straight into the current count
                        // text.
                        appPrefs.setWalletBalance(dashboardData.getWalletBalance());
                        appPrefs.setUnsubscribe(dashboardData.getUnsubscribe());
                        alertCountText.setText(dashboardData.getWalletBalance());

                        // new dashboard layout
                        newGenextScoreText.setText(dashboardData.getGenextScoreText());
                        // Both layouts receive the same score texts, though only the old one is
                        // visible.
                        newTeachingScoreText.setText(dashboardData.getTeachingScoreText());
                        newProfileScoreText.setText(dashboardData.getProfileScoreText());

                        // old dashboard layout
                        oldGenextScoreText.setText(dashboardData.getGenextScoreText());
                        oldTeachingScoreText.setText(dashboardData.getTeachingScoreText());
                        oldProfileScoreText.setText(dashboardData.getProfileScoreText());

                        // The drawer header shows name, email, logo and photo from the reply; the
                        // NavigationView listener is set here, so it is wired only after a full
                        // reply.
                        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                        navigationView.setNavigationItemSelectedListener(this);
                        // get Header view from navigation view
                        View hView = navigationView.getHeaderView(0);
                        // get all views in the header
                        TextView textView = hView.findViewById(R.id.profile_name);
                        TextView textView1 = hView.findViewById(R.id.tutor_email);
                        ImageView imageView = hView.findViewById(R.id.logo);
                        CircleImageView pic = hView.findViewById(R.id.pic);
                        //setting border to nav header profile pic
                        pic.setBorderColor(getResources().getColor(R.color.theme_blue));
                        pic.setBorderWidth(2);
                        //setting tutor name and email in navigation view
                        textView.setText(dashboardData.getProfileName());
                        textView1.setText(dashboardData.getUserEmail());
                        //setting tutor profile logo
                        if (dashboardData.getLogoUrl() != null && !dashboardData.getLogoUrl().equals("")) {//check if image url is available
                            // The logo loads only for a non-empty URL, and that URL is stored in
                            // preferences.
                            com.squareup.picasso.Picasso.with(this).load(dashboardData.getLogoUrl()).fit().into(imageView);
                            appPrefs.setLogoUrl(dashboardData.getLogoUrl());
                        }
                        // Tapping the header shows the badge button and opens the profile editor,
                        // screen id 50.
                        hView.setOnClickListener((v) -> onProfileCardClick(v));

                        //setting profile picture on nav header
                        if (dashboardData.getProfilePic() != null && !dashboardData.getProfilePic().equalsIgnoreCase("")) {
                            // An empty or missing photo URL leaves the header photo as the layout
                            // defines it.
                            com.squareup.picasso.Picasso.with(this).load(dashboardData.getProfilePic()).into(pic);
                        }

                        appPrefs.setTutorScore(dashboardData.getTutorScore());

                        // With queries, the placeholder hides, the list shows, and
                        // ListViewHeightUtils.setListViewHeight runs after the adapter is set,
                        // since the list sits inside the oldUserLayout ScrollView; with none, the
                        // reply's own message replaces the list.
                        if (dashboardData.getQueries().size() > 0) {
                            noQueriesText.setVisibility(View.GONE);
                            topQueriesList.setVisibility(View.VISIBLE);
                            queryItems.addAll(dashboardData.getQueries());
                            queriesAdapter = new UnacceptedQueryAdapter(MainActivity.this, queryItems);
                            topQueriesList.setAdapter(queriesAdapter);
                            topQueriesList.setScrollingCacheEnabled(false);
                            ListViewHeightUtils.setListViewHeight(topQueriesList);
                            UiHelper.dismissLoading();

                            queriesAdapter.notifyDataSetChanged();
                            // The row listener is attached after dashboardData is assigned, since
                            // onQueryItemClick reads rows from it.
                            topQueriesList.setOnItemClickListener((parent, view, position, id) -> onQueryItemClick(parent, view, position, id));
                        } else {
                            noQueriesText.setVisibility(View.VISIBLE);
                            topQueriesList.setVisibility(View.GONE);
                            noQueriesText.setText(dashboardData.getQueriesMsg());
                        }

                        // The pending-advance flag is saved and then takes precedence over the
                        // demo list: the demo area becomes tappable through onClick, opening
                        // DemoListFragment, and shows the payment-pending text while the demo list
                        // is left unfilled.
                        appPrefs.setPendingAdvance(dashboardData.isPendingAdvance);
                        if (dashboardData.isPendingAdvance()) { // check if demo payment is pending
                            findViewById(R.id.demo_layout).setOnClickListener(this);
                            noDemosText.setVisibility(View.VISIBLE);
                            noDemosText.setText(R.string.payment_pending);
                        } else if (dashboardData.getDemos().size() > 0) {
                            // With demos and no pending advance, the list is filled and rows open
                            // DemoDetailActivity through onDemoItemClick; with none, the reply's
                            // demo message shows.
                            noDemosText.setVisibility(View.GONE);
                            demoItems.addAll(dashboardData.getDemos());
                            demosAdapter = new DemoAcceptedAdapter(this, demoItems);
                            topDemosList.setAdapter(demosAdapter);
                            topDemosList.setScrollingCacheEnabled(false);
                            demosAdapter.notifyDataSetChanged();
                            UiHelper.dismissLoading();
                            ListViewHeightUtils.setListViewHeight(topDemosList);
                            topDemosList.setOnItemClickListener((parent, view, position, id) -> onDemoItemClick(parent, view, position, id));
                        } else {
                            noDemosText.setVisibility(View.VISIBLE);
                            noDemosText.setText(dashboardData.getDemosMsg());
                        }

                        // score charts
                        AppUtils.setupScoreChart(genextDecoView, dashboardData.getProfileScoreValue(), dashboardData.getTeachingScoreValue());
                        // Each layout gets the same three charts built from the teaching and
                        // profile score values; the numbers passed to setupColoredChart go to
                        // AppUtils unchanged.
                        AppUtils.setupColoredChart(teachingDecoView, 70.0F, dashboardData.getTeachingScoreValue(), 139, 195, 74);
                        AppUtils.setupColoredChart(profileDecoView, 30.0F, dashboardData.getProfileScoreValue(), 3, 169, 244);
                        AppUtils.setupScoreChart(oldGenextDecoView, dashboardData.getProfileScoreValue(), dashboardData.getTeachingScoreValue());
                        AppUtils.setupColoredChart(oldTeachingDecoView, 70.0F, dashboardData.getTeachingScoreValue(), 139, 195, 74);
                        AppUtils.setupColoredChart(oldProfileDecoView, 30.0F, dashboardData.getProfileScoreValue(), 3, 169, 244);

                        // Both centre texts show the genext score value converted to a string.
                        newCircleScoreText.setText(String.valueOf(dashboardData.getGenextScoreValue()));
                        oldCircleScoreText.setText(String.valueOf(dashboardData.getGenextScoreValue()));
                    } else {    //redirect to orientation if tutor hasn't completed orientation
                        // The orientation flag is cleared before OrientationActivity opens with
                        // clear-top, and this activity finishes.
                        appPrefs.setOrientationStatus(false);
                        AppUtils.openActivityClearTop(this, OrientationActivity.class);
                        finish();
                    }
                }
                UiHelper.dismissLoading();
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.claimQuery) {
                if (response != null) {
                    WalletResponse2 walletResponse = (WalletResponse2) response;
                    // Status true means the claim went through; the dashboard is fetched again to
                    // refresh the lists.
                    if (walletResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showInfoAlert("Congratulations!", getResources().getString(R.string.tutor_queries_apply_msg), this);
                        //refresh the dashboard
                        fetchDashboard();
                    } else if (walletResponse.getWalletBalanceAvailability().equals(true)) {//tutor has enough wallet points
                        Dialog alertDialog = new Dialog(this);
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                        alertBuilder = new AlertDialog.Builder(this);
                        // When status is not true but the wallet balance is reported available, a
                        // non-cancelable dialog asks first: the positive button labelled Cancel
                        // dismisses, and the negative button labelled OK resends the claim for the
                        // reply's query id with wallet flag 1.
                        alertBuilder.setMessage(walletResponse.getMsg()).setTitle("Apply with Wallet Points?").setIcon(R.drawable.nabu).setCancelable(false).setPositiveButton("Cancel", (di, i) -> onDismissDialog(di, i)).setNegativeButton("OK", (di, i) -> onClaimConfirm(walletResponse, di, i)).show();
                    } else {//show the response
                        // Otherwise the server message is shown as it stands.
                        AppUtils.showAlert(walletResponse.getMsg(), this);
                    }
                }
                UiHelper.dismissLoading();
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.claimWithWallet) {
                if (response != null) {
                    WalletResponse2 walletResponse = (WalletResponse2) response;
                    // Wallet claims report success with the server's own message and then refresh
                    // the dashboard.
                    if (walletResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showInfoAlert("Congratulations", walletResponse.getMsg(), this);
                        fetchDashboard();
                    } else {
                        AppUtils.showAlert(walletResponse.getMsg(), this);
                    }
                    UiHelper.dismissLoading();
                }
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.distance) {//get distance
                if (response != null) {
                    TravelStatus travelStatus = (TravelStatus) response;
                    // A false status leaves the distance text unchanged; with both fields present
                    // it reads distance then duration in brackets, for example 4 km and 10 min
                    // give 4 km(10 min), and a missing field shows three dots.
                    if (travelStatus.getStatus()) {
                        String distance = travelStatus.getDistance();
                        String duration = travelStatus.getTime();
                        if (distance != null && duration != null) {
                            distanceText.setText(distance + "(" + duration + ")");//set distance text in TextView
                        } else
                            distanceText.setText("...");
                    }
                }
                UiHelper.dismissLoading();
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.walletPoints) {//for setting points(wallet points)
                // Wallet point replies fill the query point and balance texts of the old layout.
                if (response != null) {
                    WalletResponse walletResponse = (WalletResponse) response;
                    queryPointText.setText(walletResponse.getQueryPoints());
                    pointBalanceText.setText(walletResponse.getBalance());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        // Runs after every branch, covering those that do not dismiss the loading indicator
        // themselves and those stopped by an exception.
        UiHelper.dismissLoading();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Loading is dismissed first; no dialog is shown once the activity is finishing, since its
        // window may already be going away.
        UiHelper.dismissLoading();
        if (!isFinishing()) {
            String message;
            // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it is
            // tested before the general network case; anything unmatched gets the web-service
            // message.
            if (error instanceof TimeoutError) {
                message = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                message = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                message = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                message = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                message = getResources().getString(R.string.netowork_error);
            } else {
                message = getResources().getString(R.string.webservice_error);
            }
            // The request code goes to the retry dialog so Retry can resend the same kind of
            // request.
            showRetryDialog(message, this, requestCode);
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Returning false leaves the tapped item unselected; drawer navigation goes through the
        // expandable list instead.
        return false;
    }

    private void showRetryDialog(String message, MainActivity mainActivity, int requestCode) {
        // A single neutral Retry button; the dialog is cancelable, and cancelling resends nothing.
        new AlertDialog.Builder(mainActivity, 3).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, (dialog, which) -> onClaimDialogAction(requestCode, dialog, which)).show();
    }

    private void onClaimDialogAction(int requestCode, DialogInterface dialog, int which) {
        // Retries rebuild requests from stored fields: both claim codes use claimId from the last
        // tapped query row, with wallet flag 0 or 1, and distance resends the coordinates in the
        // same order as the first call. The walletPoints code has no case, so Retry only closes
        // the dialog.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.dashboard) {
            fetchDashboard();
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.claimQuery) {
            submitClaimQuery(claimId, "0");
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.claimWithWallet) {
            submitClaimQuery(claimId, "1");
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.distance) {
            fetchDistance(queryLatitude, queryLongitude, tutorLatitude, tutorLongitude);
        }

        dialog.dismiss();
    }

    private void onClaimConfirm(WalletResponse2 walletResponse, DialogInterface dialogInterface, int i) {
        // Resends the claim for the query id carried in the wallet reply, now with wallet flag 1,
        // and closes the dialog.
        submitClaimQuery(walletResponse.getQueryId(), "1");
        dialogInterface.dismiss();
    }

    private void submitClaimQuery(String queryId, String useWallet) {
        try {
            int requestCode;
            // Wallet flag 0 uses the claimQuery code and any other value claimWithWallet, which
            // decides both the onResponse branch and the retry path.
            if (useWallet.equals("0")) {
                requestCode = ApiConstants.Endpoints.RequestCodes.claimQuery;
            } else {
                requestCode = ApiConstants.Endpoints.RequestCodes.claimWithWallet;
            }
            Map<String, String> setupParams = new HashMap<>();
            // Body: type ClaimQuery, the stored user id, the query id and the wallet flag, posted
            // to the tutor query URL.
            setupParams.put(ApiConstants.Endpoints.TutorQueryParams.typeKey, "ClaimQuery");
            setupParams.put(ApiConstants.Endpoints.TutorQueryParams.userIdKey, appPrefs.getUserId());
            setupParams.put(ApiConstants.Endpoints.TutorQueryParams.idKey, queryId);
            setupParams.put(ApiConstants.Endpoints.TutorQueryParams.useWalletKey, useWallet);

            Log.e("TutorProfileWSParams", setupParams.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest browseCourseRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.TutorQueryParams.url, this,
                        this, requestCode, WalletResponse2.class);

                browseCourseRequest.setShouldCache(false);
                browseCourseRequest.setParams(setupParams);
                // Same policy as the dashboard call: up to four attempts of 30, 60, 120 and 240
                // seconds.
                browseCourseRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                UiHelper.showLoading(this);
                //making request using Volley
                VolleySingleton.getInstance(this).addToRequestQueue(browseCourseRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    private void animateFabIn(View v) {
        // Plays a 500 ms slide-in from the left on the floating button looked up by id rather than
        // on the view passed in.
        YoYo.with(Techniques.SlideInLeft)
                .duration(500)
                .playOn(findViewById(R.id.fab));
    }

    private void bindFabLayoutChange() {
        // The listener fires on every layout pass of the button, and each dashboard reply with
        // test status 1 adds another.
        floatingButton.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            animateFabIn(v);
        });
    }

    private void onProfileCardClick(View v) {
        // Shows the badge button that back presses hide, then opens the profile editor as screen
        // id 50.
        showFab();
        openFragmentOrActivity(50);
    }

    private int getTutorBadgeIcon(String status) {
        int tutorImage;
        // Badge ids 1 to 5 pick a level image; any other string falls back to the grey image set
        // at startup. A null id makes the string switch throw NullPointerException, which the
        // outer catch in onResponse absorbs.
        switch (status) {
            case "1":
                tutorImage = R.drawable.genext_tutorprenenur;//level 1
                break;
            case "2":
                tutorImage = R.drawable.kids_love;//level 2
                break;
            case "3":
                tutorImage = R.drawable.make_learning_fun;//level 3
                break;
            case "4":
                tutorImage = R.drawable.genext_achiever;//level 4
                break;
            case "5":
                tutorImage = R.drawable.genext_family;//level 5
                break;
            default:
                tutorImage = R.drawable.genext_tutorprenur_gray;
                break;
        }
        return tutorImage;
    }

    private boolean onDrawerChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        int openPosition;
        // Child ids follow group times ten plus child plus one: payments child 1 becomes 72 and
        // opens PaymentsFragment, settings child 3 becomes 104. Unknown groups or children are
        // consumed without opening anything.
        switch (groupPosition) {
            case 5: // mentorship submenu
                switch (childPosition) {
                    case 0:
                        openPosition = 51;
                        break;
                    case 1:
                        openPosition = 52;
                        break;
                    default:
                        return true;
                }
                break;
            case 6: // reward submenu
                switch (childPosition) {
                    case 0:
                        openPosition = 61;
                        break;
                    case 1:
                        openPosition = 62;
                        break;
                    case 2:
                        openPosition = 63;
                        break;
                    case 3:
                        openPosition = 64;
                        break;
                    case 4:
                        openPosition = 65;
                        break;
                    default:
                        return true;
                }
                break;
            case 7: // payment submenu
                switch (childPosition) {
                    case 0:
                        openPosition = 71;
                        break;
                    case 1:
                        openPosition = 72;
                        break;
                    case 2:
                        openPosition = 73;
                        break;
                    default:
                        return true;
                }
                break;
            case 9:
                switch (childPosition) {
                    case 0:
                        openPosition = 91;
                        break;
                    case 1:
                        openPosition = 92;
                        break;
                    case 2:
                        openPosition = 93;
                        break;
                    default:
                        return true;
                }
                break;
            case 10:
                switch (childPosition) {
                    case 0:
                        openPosition = 101;
                        break;
                    case 1:
                        openPosition = 102;
                        break;
                    case 2:
                        openPosition = 103;
                        break;
                    case 3:
                        openPosition = 104;
                        break;
                    default:
                        return true;
                }
                break;
            default:
                return true;
        }
        openFragmentOrActivity(openPosition);
        // Returns true in every case, so the list does no child-click handling of its own.
        return true;
    }

    private boolean onDrawerGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Leaf groups 0 to 4 and 8 open their screen and then still pass through toggleGroup;
        // logout records itself as selected without toggling; groups with submenus only toggle;
        // any other position is consumed with no action.
        switch (groupPosition) {
            case 0:
                openFragmentOrActivity(0);
                break;
            case 1:
                openFragmentOrActivity(1);
                break;
            case 2:
                openFragmentOrActivity(2);
                break;
            case 3:
                openFragmentOrActivity(3);
                break;
            case 4:
                openFragmentOrActivity(4);
                break;
            case 8:
                openFragmentOrActivity(8);
                break;
            case 11:
                openFragmentOrActivity(11);
                collapseOtherGroup(groupPosition);
                return true;
            case 6:
            case 7:
            case 5:
            case 9:
            case 10:
                break;
            default:
                return true;
        }

        toggleGroup(groupPosition);
        // Returning true stops ExpandableListView's own expand or collapse, so toggleGroup alone
        // controls it.
        return true;
    }

    private void toggleGroup(int groupPosition) {
        // A different previous group is collapsed first, then the tapped one flips; for example
        // with mentorship (5) open, tapping payments (7) collapses 5 and expands 7, and a second
        // tap on 7 collapses it.
        if (groupPosition != selectedGroup) {
            drawerList.collapseGroup(selectedGroup);
        }
        selectedGroup = groupPosition;
        if (drawerList.isGroupExpanded(groupPosition)) {
            drawerList.collapseGroup(groupPosition);
        } else {
            drawerList.expandGroup(groupPosition, true);
        }
    }

    private void collapseOtherGroup(int groupPosition) {
        // Same bookkeeping as toggleGroup without flipping the tapped group.
        if (groupPosition != selectedGroup) {
            drawerList.collapseGroup(selectedGroup);
        }
        selectedGroup = groupPosition;
    }

    private void showGreetingDialog(String imageUrl) {
        Dialog alertDialog;
        // The dialog shows before the image arrives, as Picasso fills the view asynchronously. The
        // flag and today's date are saved right away, so onCreate resets the flag only on a later
        // day.
        alertDialog = new Dialog(this, R.style.cust_dialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_greeting);
        alertDialog.setCancelable(true);
        alertDialog.show();
        ImageView dialogImage = (ImageView) alertDialog.findViewById(R.id.iv_greeting);
        com.squareup.picasso.Picasso.with(this).load(imageUrl).into(dialogImage);
        appPrefs.setGreetingOpen(true);
        appPrefs.setGreetingDate(AppUtils.getCurrentDate());


    }

    private void handleDeepLink() {
        // Only the path of the intent data is used, and a path without a slash is ignored: /11/42
        // splits into an empty string, 11 and 42, opening QueryDetailsActivity with 42 stored; /65
        // splits into two parts and opens with screenArgument. Longer paths keep only the second
        // part, and a non-numeric id throws NumberFormatException, which the callers catch.
        Uri data = getIntent().getData();

        if (data != null) {
            String path = data.getPath();
            assert path != null;
            if (path.contains("/")) {
                String[] pathSegments = path.split("/");
                if (pathSegments.length == 3)
                    openScreenWithArgument(Integer.parseInt(pathSegments[1]), pathSegments[2]);
                else if (!pathSegments[1].isEmpty())
                    openScreenWithArgument(Integer.parseInt(pathSegments[1]), screenArgument);
            }
        }
    }

    private void openScreenWithArgument(int screenId, String data) {
        Class nextActivity = null;
        // Ids 11, 21, 31, 41 and 921 store the argument in preferences under the matching id
        // before their detail activity opens; a null argument skips the store, leaving the
        // previous id in place. For example 41 with S9 stores student id S9 and opens
        // AttendanceMarkActivity.
        switch (screenId) {
            case 11:
                if (data != null)
                    appPrefs.setQueryId(data);
                nextActivity = QueryDetailsActivity.class;
                break;
            case 21:
                if (data != null)
                    appPrefs.setDemoId(data);
                nextActivity = DemoDetailActivity.class;
                break;
            case 31:
                if (data != null)
                    appPrefs.setStudentId(data);
                nextActivity = NewStudentDetailActivity.class;
                break;
            case 41:
                if (data != null)
                    appPrefs.setStudentId(data);
                nextActivity = AttendanceMarkActivity.class;
                break;
            // The onboarding step screens 501–506 clear their step's edit flag, then finish
            // the dashboard instead of stacking on top of it. They return early, so the common
            // openActivity call below is not run a second time.
            case 501:
                appPrefs.setEditBasic(false);
                nextActivity = StepBasicDetailsActivity.class;
                AppUtils.openActivity(this, nextActivity);
                finish();
                return;
            case 502:
                appPrefs.setEditAbout(false);
                nextActivity = StepAboutActivity.class;
                AppUtils.openActivity(this, nextActivity);
                finish();
                return;
            case 503:
                appPrefs.setEditAddress(false);
                nextActivity = StepResidenceDetailsActivity.class;
                AppUtils.openActivity(this, nextActivity);
                finish();
                return;
            // Unlike its neighbours, 504 changes no preference before opening.
            case 504:
                nextActivity = StepSubjectSelectActivity.class;
                AppUtils.openActivity(this, nextActivity);
                finish();
                return;
            case 505:
                appPrefs.setEditAvailability(false);
                nextActivity = StepAvailabilityActivity.class;
                AppUtils.openActivity(this, nextActivity);
                finish();
                return;
            case 506:
                appPrefs.setEditQualification(false);
                nextActivity = StepQualificationActivity.class;
                AppUtils.openActivity(this, nextActivity);
                finish();
                return;
            // The orientation, photo id, test list, profile, certificate and badge ids only pick
            // an activity.
            case 507:
                nextActivity = OrientationActivity.class;
                break;
            case 508:
                nextActivity = PhotoIdActivity.class;
                break;
            case 5071:
                nextActivity = OrientationRulesActivity.class;
                break;
            case 5072:
                nextActivity = ProfTestListActivity.class;
                break;
            case 5073:
                nextActivity = OrientationProfileActivity.class;
                break;
            case 60:
                nextActivity = BadgesActivity.class;
                break;
            case 5074:
                nextActivity = TutorCertificateActivity.class;
                break;
            case 611:
                // Stores the reward screen value as it stands before opening
                // WalletInformationActivity.
                appPrefs.setRewardScreen("enarn_points");
                nextActivity = WalletInformationActivity.class;
                break;
            case 921:
                if (data != null)
                    appPrefs.setConcernId(data);
                nextActivity = ConcernDetailActivity.class;
                break;
            // Any other id goes to openFragmentOrActivity, for example 72 opens PaymentsFragment
            // and 0 restarts the dashboard; ids unknown there open nothing.
            default:
                openFragmentOrActivity(screenId);
                return;
        }
        // Reached only by the cases that break, each of which has set nextActivity.
        AppUtils.openActivity(this, nextActivity);

    }

}
