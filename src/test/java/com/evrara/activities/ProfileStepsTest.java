/*
 * Drives each tutor profile screen under Robolectric, one test per step. Each test writes a step
 * value onto the seeded account before logging in, so the login lands on that step's screen. It
 * fills the form, checks the rejection for a missing field, then taps continue and reads the saved
 * values and the advanced step back through ProfileOperations. The backend field is set again
 * before every test, and the stored and storedStep helpers read the profile record and the account
 * record for the fixed user id and mobile. pickImage serves both image-upload steps and hands its
 * file to the in-test Gallery provider through a static field.
 */
package com.evrara.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.adapters.SubjectExpandableAdapter;
import com.evrara.backend.Backend;
import com.evrara.backend.ProfileOperations;
import com.evrara.host.Host;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J09-J16, the eight profile steps: each saved step moves the tutor's stored step on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStepsTest {
    /**
     * Mobile of the seeded tutor. logInAtStep logs in with it, and both logInAtStep and storedStep
     * find the account record by it.
     */
    private static final String MOBILE = "9876543210";
    /**
     * Profile records are keyed by this user id rather than by the mobile, so stored reads saved
     * profile values under it.
     */
    private static final String USER_ID = "1001";
    private Backend backend;

    /**
     * Runs before each test, so every test reads and writes the backend that Host.backend()
     * returns at that point.
     */
    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
    }

    /** Logs in the seed's tutor in the profile steps, stored at the given step. */
    private Activity logInAtStep(String step) throws InterruptedException {
        // The step must be written before logging in, because the screen the login returns is
        // asserted to match it. For example, "Step3" is expected to open
        // StepResidenceDetailsActivity.
        ProfileOperations.account(backend, MOBILE).addProperty("step", step);
        return Host.logIn(MOBILE, "tutor@123");
    }

    /**
     * Reads one saved profile field for USER_ID as a string. A value that was never saved makes
     * the test fail here rather than compare.
     */
    private String stored(String key) {
        return ProfileOperations.storedProfile(backend, USER_ID, key).getAsString();
    }

    /**
     * Reads the same step property that logInAtStep writes, so each test can check that saving
     * moved it on.
     */
    private String storedStep() {
        return ProfileOperations.account(backend, MOBILE).get("step").getAsString();
    }

    /** The gallery's media provider with one picked image: its type, and its file's path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * The picked result points at this URI. pickImage registers the provider under the same
         * authority, so queries on it reach this class.
         */
        static final Uri IMAGE = Uri.parse("content://com.evrara.test.gallery/images/1");
        /**
         * Static because Robolectric builds the provider instance itself. pickImage sets it before
         * registering the provider, and query reads it on every call.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Reports a JPEG type for every URI, whatever its path.
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row holding only the DATA column, the file's absolute
            // path. Projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update do nothing and return null or zero; the screens under test
            // only read from this provider.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taps the screen's image view, which asks for the storage permission; the user allows it (the
     * answer comes back as the platform's permission screen returns it), taps again, chooses
     * "Gallery" and picks the image file of the given name.
     */
    private void pickImage(Activity screen, int imageView, String name) throws Exception {
        // First tap: with no storage permission granted yet, the screen is expected to start a
        // permission request, which the next lines assert.
        screen.findViewById(imageView).performClick();
        Intent request = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Granting in the shadow application makes later permission checks pass, so the second tap
        // goes past the request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The answer carries the asked names from the request plus a one-entry grant array
        // matching the single asked permission.
        Intent answer = new Intent(request).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                new int[] {PackageManager.PERMISSION_GRANTED});
        // dispatchActivityResult is not public, so it is called by reflection. The
        // "@android:requestPermissions:" who-string routes the answer to the activity's permission
        // callback, using the request code of the last request the shadow recorded.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, Shadows.shadowOf(screen).getLastRequestedPermission().requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer),
                ReflectionHelpers.ClassParameter.from(String.class, "permission granted"));
        screen.findViewById(imageView).performClick();
        // The dialog's negative button is the Gallery choice. Idling the main looper lets the pick
        // intent it fires get started before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, chooser.getAction());
        // Writes a real 8 by 8 JPEG under the given name in a fresh temp directory. The upload
        // then has bytes to send, which are later compared with what the server returns.
        Gallery.file = new File(Files.createTempDirectory("gallery").toFile(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", Gallery.file);
        // Registered only after the file exists, so the provider's query has a path to return.
        Robolectric.setupContentProvider(Gallery.class, Gallery.IMAGE.getAuthority());
        // Delivers the pick result for the chooser intent with the gallery URI as its data, which
        // is what starts the upload.
        Shadows.shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Gallery.IMAGE));
        Host.settle();
    }

    @Test
    public void step1BasicDetailsAndPhoto() throws Exception {
        Activity step = logInAtStep("Step1");
        assertTrue(step instanceof StepBasicDetailsActivity);
        ((EditText) step.findViewById(R.id.name)).setText("Asha Verma");
        ((EditText) step.findViewById(R.id.email_id)).setText("asha.verma@example.com");
        ((TextView) step.findViewById(R.id.dob)).setText("12-04-1995");
        // Name, email and date of birth are filled but no gender is chosen, so the gender toast is
        // the expected rejection.
        step.findViewById(R.id.imgcontinue).performClick();
        assertEquals("Please select your Gender", ShadowToast.getTextOfLatestToast());

        pickImage(step, R.id.profile_image, "asha.jpg");
        assertEquals("Upload Success", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored picture URL ends in the user id and the picked file's name.
        assertEquals("https://www.learning-portal.example/uploads/1001/asha.jpg", stored("profile_pic"));
        // Downloads the stored URL and compares it byte for byte with the temp file that pickImage
        // wrote.
        assertArrayEquals(Files.readAllBytes(Gallery.file.toPath()), new URL(stored("profile_pic")).openStream().readAllBytes());
        Host.settle();
        // the uploaded picture is shown back as Picasso loaded it from its URL
        assertEquals("PicassoDrawable", ((ImageView) step.findViewById(R.id.profile_image)).getDrawable().getClass().getSimpleName());

        // Choosing a gender completes the form. The confirmation dialog's negative button is the
        // one that saves and moves on.
        step.findViewById(R.id.imgFemale).performClick();
        step.findViewById(R.id.imgcontinue).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.next() instanceof StepAboutActivity);
        // email, gender and date of birth are kept on the tutor record
        assertEquals("asha.verma@example.com", ProfileOperations.account(backend, MOBILE).get("email").getAsString());
        // The date entered as day-month-year is kept as year-month-day: 12-04-1995 becomes
        // 1995-04-12.
        assertEquals("1995-04-12", ProfileOperations.account(backend, MOBILE).get("dob").getAsString());
        assertEquals("female", ProfileOperations.account(backend, MOBILE).get("gender").getAsString());
        assertEquals("Step2", storedStep());
        // read back by the profile meter: the photo's section is complete
        Activity tracker = Host.start(new Intent(step, ProfileTrackerActivity.class));
        Host.settle();
        ListView sections = tracker.findViewById(R.id.profile_progress);
        // Row 0 of the profile meter is the section the photo completes; its complete mark must be
        // visible once the picture is stored.
        assertEquals(View.VISIBLE, sections.getAdapter().getView(0, null, sections).findViewById(R.id.complete).getVisibility());
    }

    @Test
    public void step2About() throws Exception {
        Activity step = logInAtStep("Step2");
        assertTrue(step instanceof StepAboutActivity);
        // Settling first lets the screen's spinners fill before any selection is made.
        Host.settle();
        ((EditText) step.findViewById(R.id.about_us)).setText("I teach mathematics to school students.");
        // Only the about text is filled and no occupation is chosen, so continue shows the
        // occupation toast.
        step.findViewById(R.id.imgcontinue).performClick();
        assertEquals("Please select your occupation", ShadowToast.getTextOfLatestToast());

        ((Spinner) step.findViewById(R.id.current_occupation)).setSelection(2);
        ((Spinner) step.findViewById(R.id.transporation)).setSelection(1);
        Host.settle();
        // "no experience" switched on and off again: the years shown are what is saved
        step.findViewById(R.id.tutoring_toggle_switch).performClick();
        step.findViewById(R.id.tutoring_toggle_switch).performClick();
        step.findViewById(R.id.imgcontinue).performClick();
        assertTrue(Host.next() instanceof StepResidenceDetailsActivity);
        assertEquals("I teach mathematics to school students.", stored("about"));
        // Saved values need not equal spinner positions: occupation position 2 is saved as "2",
        // but transport position 1 is also saved as "2".
        assertEquals("2", stored("occupation"));
        assertEquals("2", stored("transportation"));
        assertEquals("1 - 2", stored("exp_year"));
        assertEquals("Step3", storedStep());
    }

    @Test
    public void step3ResidenceAddress() throws Exception {
        Activity step = logInAtStep("Step3");
        assertTrue(step instanceof StepResidenceDetailsActivity);
        Host.settle();
        // Continue with nothing chosen is rejected first with the area-and-city toast.
        step.findViewById(R.id.imgcontinue).performClick();
        assertEquals("Please Select your area and city", ShadowToast.getTextOfLatestToast());

        ((Spinner) step.findViewById(R.id.city)).setSelection(1);
        // Choosing a city refills the area spinner. The settle is needed before its two entries
        // can be counted.
        Host.settle();
        Spinner area = step.findViewById(R.id.area);
        assertEquals(2, area.getAdapter().getCount());
        area.setSelection(1);
        Host.settle();
        ((EditText) step.findViewById(R.id.flat_no)).setText("B-12");
        ((EditText) step.findViewById(R.id.building_name)).setText("Sai Residency");
        ((EditText) step.findViewById(R.id.landmark)).setText("Near the park");
        ((EditText) step.findViewById(R.id.zip_code)).setText("411007");
        TextView pin = step.findViewById(R.id.pin_location);
        // Every address field is filled but no location is set, so the error lands on the pin
        // field itself rather than in a toast.
        step.findViewById(R.id.imgcontinue).performClick();
        assertEquals("Please Enter your location", pin.getError().toString());

        // The first tap asks for the location permission, which the user grants; the next starts the
        // location updates, and once the device has a fix a tap opens the map.
        pin.performClick();
        // Idling after the first tap lets the permission request go out. Granting it in the shadow
        // application then lets the second tap start location updates.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pin.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the screen's registered location listeners. The
        // following idle runs their callbacks before the third tap opens the map.
        Shadows.shadowOf((LocationManager) step.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        pin.performClick();
        Activity map = Host.next();
        assertTrue(map instanceof MapsActivity);
        map.findViewById(R.id.dragg_result).performClick();
        Activity search = Host.next();
        assertTrue(search instanceof SeachLocationOnMaps);
        AutoCompleteTextView field = search.findViewById(R.id.search);
        field.requestFocus();
        // Typing "aundh" is expected to yield exactly one suggestion once settled. showDropDown
        // opens the popup, whose list view is read from the shadow application.
        field.setText("aundh");
        Host.settle();
        field.showDropDown();
        ListView suggestions = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("Aundh, Pune, Maharashtra, India", suggestions.getAdapter().getItem(0));
        // Clicking the suggestion opens a second map showing the chosen place.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        Activity pinned = Host.next();
        assertTrue(pinned instanceof MapsActivity);
        // Opened with clear-top: the search and the first map close.
        search.finish();
        map.finish();
        pinned.findViewById(R.id.btn_done).performClick();
        // Resuming the step screen by hand plays the return from the map, after which the pin
        // field shows the chosen address.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(step);
        assertEquals("Aundh, Pune, Maharashtra, India", pin.getText().toString());

        step.findViewById(R.id.imgcontinue).performClick();
        assertTrue(Host.next() instanceof StepSubjectSelectActivity);
        assertEquals("1", stored("city_id"));
        assertEquals("12", stored("area"));
        assertEquals("B-12", stored("flat"));
        assertEquals("Aundh, Pune, Maharashtra, India", stored("address"));
        // The saved coordinates belong to the chosen place (18.559, 73.8076), not to the simulated
        // device fix (18.52, 73.85).
        assertEquals("18.559", stored("latitude"));
        assertEquals("73.8076", stored("longitude"));
        assertEquals("Step4", storedStep());
    }

    @Test
    public void step4SubjectsPerBoard() throws Exception {
        // selectionCache is static, so it is cleared first; otherwise picks left by another test
        // in the same JVM would carry into this one.
        SubjectExpandableAdapter.selectionCache.clear();
        Activity step = logInAtStep("Step4");
        assertTrue(step instanceof StepSubjectSelectActivity);
        Host.settle();
        step.findViewById(R.id.imgcontinue).performClick();
        // With no subject ticked, continue is refused with this toast.
        assertEquals("Select Subjects", ShadowToast.getTextOfLatestToast());

        ExpandableListView subjects = step.findViewById(R.id.subj);
        android.widget.ExpandableListAdapter adapter = subjects.getExpandableListAdapter();
        // Child 0 of group 1 is expected to be the Science checkbox. getChildView builds that row
        // directly, so it can be clicked without expanding the list.
        CheckBox science = (CheckBox) adapter.getChildView(1, 0, false, null, subjects).findViewById(R.id.txtSubSubjName);
        assertEquals("Science", science.getText().toString());
        science.performClick();
        step.findViewById(R.id.imgcontinue).performClick();
        assertTrue(Host.next() instanceof StepAvailabilityActivity);
        // Subjects are saved as a JSON array, compared here through its string form; ticking
        // Science alone stores one id.
        assertEquals("[\"103\"]", ProfileOperations.storedProfile(backend, USER_ID, "subjects").toString());
        assertEquals("Step5", storedStep());
    }

    @Test
    public void step5PreferredLocation() throws Exception {
        Activity step = logInAtStep("Step5");
        assertTrue(step instanceof StepPreferredLocationActivity);
        // No tutoring place is chosen yet, so continue is refused.
        step.findViewById(R.id.imgcontinue).performClick();
        assertEquals("Please Select Tutoring Location Preferences", ShadowToast.getTextOfLatestToast());

        ((RadioButton) step.findViewById(R.id.both)).setChecked(true);
        step.findViewById(R.id.imgcontinue).performClick();
        assertTrue(Host.next() instanceof StepAvailabilityActivity);
        // The "both" option is saved as "3".
        assertEquals("3", stored("teach_in"));
        assertEquals("Step6", storedStep());
    }

    @Test
    public void step6Availability() throws Exception {
        Activity step = logInAtStep("Step6");
        assertTrue(step instanceof StepAvailabilityActivity);
        // This screen's continue button has its own id, btn_continue, unlike the imgcontinue used
        // by the other steps.
        step.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please select at least one time slot", ShadowToast.getTextOfLatestToast());

        // Time slots are checkbox children of this layout; children 1 and 2 are ticked.
        LinearLayout slots = step.findViewById(R.id.slot_list);
        ((CheckBox) slots.getChildAt(1)).setChecked(true);
        ((CheckBox) slots.getChildAt(2)).setChecked(true);
        step.findViewById(R.id.btn_continue).performClick();
        assertTrue(Host.next() instanceof StepExpectedFeesActivity);
        // The ticked slots' labels are joined in layout order with a comma and no space.
        assertEquals("Morning (9 AM - 12 PM),Afternoon (12 PM - 4 PM)", stored("availability"));
        assertEquals("Step7", storedStep());
    }

    @Test
    public void step7ExpectedFeesAndFeeStructure() throws Exception {
        Activity step = logInAtStep("Step7");
        assertTrue(step instanceof StepExpectedFeesActivity);
        Host.settle();
        // The fee-structure link opens its own screen. The test checks that it shows an image,
        // then finishes it to return to the fees step.
        step.findViewById(R.id.check_fee).performClick();
        Activity structure = Host.next();
        assertTrue(structure instanceof FeeStructureActivity);
        Host.settle();
        assertNotNull(((ImageView) structure.findViewById(R.id.fees_img)).getDrawable());
        structure.finish();

        ((Spinner) step.findViewById(R.id.min_fees)).setSelection(1);
        Host.settle();
        Spinner max = step.findViewById(R.id.max_fees);
        assertEquals(2, max.getAdapter().getCount());
        max.setSelection(1);
        Host.settle();
        step.findViewById(R.id.imgcontinue).performClick();
        assertTrue(Host.next() instanceof StepQualificationActivity);
        // Minimum position 1 is saved as "2" and maximum position 1 as "4".
        assertEquals("2", stored("hour_min"));
        assertEquals("4", stored("hour_max"));
        assertEquals("Step8", storedStep());
    }

    @Test
    public void step8QualificationAndCertificate() throws Exception {
        Activity step = logInAtStep("Step8");
        assertTrue(step instanceof StepQualificationActivity);
        Host.settle();
        // Continue before any degree is chosen is refused with the qualification toast.
        step.findViewById(R.id.imgcontinue).performClick();
        assertEquals("Please select your Qualification", ShadowToast.getTextOfLatestToast());

        ((Spinner) step.findViewById(R.id.degree)).setSelection(2);
        Host.settle();
        ((EditText) step.findViewById(R.id.specialization)).setText("Physics");
        ((EditText) step.findViewById(R.id.university)).setText("Pune University");
        ((EditText) step.findViewById(R.id.qualification_year)).setText("2018");
        pickImage(step, R.id.qual_certificate, "degree.jpg");
        // The certificate upload confirms with "Uploaded Successfully", a different message from
        // the photo step's "Upload Success".
        assertEquals("Uploaded Successfully", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The certificate is stored as a document under the "EQ" key; only its file-name ending is
        // checked.
        assertTrue(ProfileOperations.storedDocument(backend, USER_ID, "EQ").getAsString().endsWith("degree.jpg"));
        step.findViewById(R.id.imgcontinue).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        // The last step starts MainActivity. It is read from the shadow application's started
        // intents rather than through Host.next.
        Intent main = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", stored("degree"));
        assertEquals("21", stored("course"));
        assertEquals("Pune University", stored("university_name"));
        // Finishing the last step sets the stored step to "Dashboard" instead of a further step
        // number.
        assertEquals("Dashboard", storedStep());
    }
}
