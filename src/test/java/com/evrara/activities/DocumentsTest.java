/*
 * Drives the bank details, document upload, profile tracker and teaching score screens under
 * Robolectric, and checks what they show, toast or alert, and what they write into the backend's
 * JSON state. Each test first stores a user id through signIn, then starts a screen with
 * Host.start and calls Host.settle before reading its views, so the screen's loading has finished.
 * The pick helper chains the whole upload path: tap the row, choose Gallery in the dialog, serve a
 * real JPEG through a registered content provider, and return it as the picked result.
 * OrientationTest also calls signIn and pick, so both are package-visible.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19-J22: bank details, identity documents, the profile meter and the teaching score. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
        // The upload steps in pick go through the storage read permission, and Robolectric reports
        // a permission as denied until the test grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void bankIsPickedIfscLookedUpAndDetailsSaved() throws Exception {
        signIn("1001");
        Activity bank = Host.start(new Intent(RuntimeEnvironment.getApplication(), BankDetailsActivity.class));
        // Lets the screen's start-up work finish before any view is clicked; later calls to
        // Host.settle play the same part after each action.
        Host.settle();
        bank.findViewById(R.id.txt_bank_name).performClick();
        // Host.next returns the screen started by the last click, here the bank list.
        Activity banks = Host.next();
        assertTrue(banks instanceof BankNameListActivity);
        // typing in the search before the list has come leaves the screen up
        ((android.widget.SearchView) banks.findViewById(R.id.search)).setQuery("S", false);
        Host.settle();
        ExpandableListView list = banks.findViewById(R.id.lvBankName);
        // groups and banks flat: A, AXIS, H, HDFC, S, STATE BANK OF INDIA
        list.performItemClick(null, 5, 5);
        bank = Host.next();
        // Picking a bank returns to a new bank details screen, filled with the bank's name and its
        // fixed IFSC part; the branch part is typed into ifsc_code later.
        assertEquals("STATE BANK OF INDIA", ((EditText) bank.findViewById(R.id.txt_bank_name)).getText().toString());
        assertEquals("SBIN", ((EditText) bank.findViewById(R.id.ifsc)).getText().toString());
        Host.settle();

        // an unknown branch code is refused, a known one shows its branch
        ((EditText) bank.findViewById(R.id.ifsc_code)).setText("0009999");
        // The branch lookup runs on settle, and OrientationTest.alertMessage reads the newest
        // alert while passing over any loading indicator.
        Host.settle();
        assertEquals("Please enter valid IFSC Code.", OrientationTest.alertMessage());
        ((EditText) bank.findViewById(R.id.ifsc_code)).setText("0001234");
        Host.settle();
        Dialog branch = ShadowDialog.getLatestDialog();
        // The branch label keeps its leading space and colon, so the expected text has to match
        // them exactly.
        assertEquals(" : MG ROAD", ((TextView) branch.findViewById(R.id.branch)).getText().toString());
        // Dismissed so this branch dialog is no longer the latest one when later steps look up
        // dialogs.
        branch.dismiss();

        // no account number yet
        ((EditText) bank.findViewById(R.id.account_name)).setText("Asha Verma");
        // The account number check gives its toast at once, so the toast is read with no settle.
        bank.findViewById(R.id.imgcontinue).performClick();
        assertEquals("Please Enter Your Account no.", ShadowToast.getTextOfLatestToast());

        // The PAN row is uploaded before the account number is typed; the success alert belongs to
        // the upload, not to the save.
        pick(bank, R.id.pan_card, 102);
        assertEquals("Uploaded Successfully", OrientationTest.alertMessage());

        ((EditText) bank.findViewById(R.id.acc_no)).setText("123456789012");
        bank.findViewById(R.id.imgcontinue).performClick();
        Host.settle();
        assertEquals("Bank details saved", ShadowToast.getTextOfLatestToast());
        // A successful save both shows the toast and closes the screen.
        assertTrue(bank.isFinishing());

        // A fresh screen for the same user reloads the saved details, which shows they reached the
        // backend and did not stay only on the first screen.
        Activity again = Host.start(new Intent(RuntimeEnvironment.getApplication(), BankDetailsActivity.class));
        Host.settle();
        assertEquals("123456789012", ((EditText) again.findViewById(R.id.acc_no)).getText().toString());
        assertEquals("0001234", ((EditText) again.findViewById(R.id.ifsc_code)).getText().toString());

        // a tutor with no bank yet picks "Other" (no IFSC part) and types the bank and its IFSC
        signIn("1002");
        Activity other = Host.start(new Intent(RuntimeEnvironment.getApplication(), BankDetailsActivity.class));
        Host.settle();
        other.findViewById(R.id.txt_bank_name).performClick();
        banks = Host.next();
        Host.settle();
        ((ExpandableListView) banks.findViewById(R.id.lvBankName)).performItemClick(null, 7, 7);
        other = Host.next();
        Host.settle();
        ((EditText) other.findViewById(R.id.bank_name)).setText("KARNATAKA BANK");
        ((EditText) other.findViewById(R.id.other_ifsc_code)).setText("KARB0000123");
        ((EditText) other.findViewById(R.id.account_name)).setText("Ravi Kumar");
        ((EditText) other.findViewById(R.id.acc_no)).setText("987654321012");
        other.findViewById(R.id.imgcontinue).performClick();
        Host.settle();
        assertEquals("Bank details saved", ShadowToast.getTextOfLatestToast());
        // Saved bank records are kept under orientation, then bank_details, keyed by the user id.
        JsonObject saved = backend.state().getAsJsonObject("orientation").getAsJsonObject("bank_details").getAsJsonObject("1002");
        assertEquals("KARB0000123", saved.get("ifsc_code").getAsString());
        // For the Other choice, the whole IFSC typed into other_ifsc_code is stored, and bank_id
        // holds the literal "other".
        assertEquals("other", saved.get("bank_id").getAsString());
    }

    @Test
    public void identityDocumentIsUploadedAndPhotoIdShown() throws Exception {
        signIn("1001");
        Activity documents = Host.start(new Intent(RuntimeEnvironment.getApplication(), DocUploadActivity.class));
        Host.settle();

        // the gallery closed without a picture
        documents.findViewById(R.id.pan_card).performClick();
        chooseGallery();
        // A cancelled gallery result with no data intent has to produce the failure toast rather
        // than an upload.
        shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Sorry! Unable to upload the file. Please try again.", ShadowToast.getTextOfLatestToast());

        // The second upload goes through the full pick path and ends in the same success alert as
        // the bank screen's upload.
        pick(documents, R.id.aadhar_upload, 101);
        assertEquals("Uploaded Successfully", OrientationTest.alertMessage());

        Activity photoId = Host.start(new Intent(RuntimeEnvironment.getApplication(), PhotoIdActivity.class));
        Host.settle();
        // The photo ID screen fills in the name and id of whichever user signIn stored.
        assertEquals("Asha Verma", ((TextView) photoId.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Tutor ID: 1001", ((TextView) photoId.findViewById(R.id.txt_tutor_id)).getText().toString());
    }

    @Test
    public void profileMeterListsSectionsAndOpensTheMissingOne() throws Exception {
        signIn("1001");
        Activity tracker = Host.start(new Intent(RuntimeEnvironment.getApplication(), ProfileTrackerActivity.class));
        Host.settle();
        ListView sections = tracker.findViewById(R.id.profile_progress);
        // The tracker lists ten sections for this user.
        assertEquals(10, sections.getAdapter().getCount());

        tracker.findViewById(R.id.info).performClick();
        Activity note = Host.next();
        assertTrue(note instanceof ProfileMeterNoteActivity);
        Host.settle();
        assertEquals("How the profile score is made", ((TextView) note.findViewById(R.id.note_title)).getText().toString());

        // a complete section is no link; the missing bank details open their screen
        sections.getAdapter().getView(1, null, sections).findViewById(R.id.layout).performClick();
        assertEquals(null, shadowOf(tracker).getNextStartedActivity());
        // Row 8 is the bank details section, still missing for this user, so its click opens
        // BankDetailsActivity.
        sections.getAdapter().getView(8, null, sections).findViewById(R.id.layout).performClick();
        assertTrue(Host.next() instanceof BankDetailsActivity);
    }

    @Test
    public void teachingScoreIsMadeFromTheTutorsFigures() throws Exception {
        signIn("1003");
        Activity score = Host.start(new Intent(RuntimeEnvironment.getApplication(), TeachingScoreActivity.class));
        Host.settle();
        ListView lines = score.findViewById(R.id.update_list);
        // Four figure lines plus a total line; position 4 is the total.
        assertEquals(5, lines.getAdapter().getCount());
        TextView total = lines.getAdapter().getView(4, null, lines).findViewById(R.id.score);
        // 2 demos taken, 3 students, 6 hours, rating 4
        assertEquals("42/100", total.getText().toString());

        score.findViewById(R.id.info).performClick();
        Activity note = Host.next();
        Host.settle();
        assertEquals("How the teaching score is made", ((TextView) note.findViewById(R.id.note_title)).getText().toString());
    }

    /**
     * Only the stored user id changes, so it affects screens started after the call, not screens
     * already open.
     */
    static void signIn(String userId) {
        new AppPreferences(RuntimeEnvironment.getApplication()).setUserId(userId);
    }

    /** The "Select File from" dialog's Gallery button. */
    private static void chooseGallery() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the button click posted to the main looper, so the gallery intent is
        // queued before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps an upload row, chooses the gallery in the screen's dialog and hands back a picture as
     * the gallery app would, then lets the upload run.
     */
    static void pick(Activity screen, int row, int requestCode) throws Exception {
        screen.findViewById(row).performClick();
        chooseGallery();
        // The gallery request the screen just started; the result has to be delivered against this
        // same intent.
        Intent pickIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // A new temp file for each pick, held in the static field that ProfileStepsTest.Gallery
        // serves.
        ProfileStepsTest.Gallery.file = File.createTempFile("document", ".jpg");
        // Writes a real 8x8 RGB JPEG, so the app reads image bytes that decode instead of an empty
        // file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", ProfileStepsTest.Gallery.file);
        // Registers the provider under the authority of Gallery.IMAGE, so content resolver reads
        // of that Uri reach the file written above.
        Robolectric.setupContentProvider(ProfileStepsTest.Gallery.class, ProfileStepsTest.Gallery.IMAGE.getAuthority());
        // Returns RESULT_OK with the image Uri as data, as the gallery app would.
        shadowOf(screen).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(ProfileStepsTest.Gallery.IMAGE));
        // Lets the upload the result started run to its end, so callers can check the alert it
        // shows.
        Host.settle();
    }
}
