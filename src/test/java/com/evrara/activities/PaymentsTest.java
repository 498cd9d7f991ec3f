/*
 * Robolectric tests log in as one tutor, open an entry from the main screen's drawer and check the
 * rows shown on the demo payment, student payment and security deposit screens. Each test waits
 * with Host.settle after a navigation or click before it reads lists or dialogs. The deposit test
 * chains several steps: the terms dialog, the empty-reason toast, the confirmation alert, and then
 * a relaunch of the history screen, which must now show a different dialog button. openTerms is
 * the shared way to reach that dialog.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.row;
import static com.evrara.host.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrara.R;
import com.evrara.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J57 demo payments, J58 student payments, J59 security deposit and refund: the active tutor, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Runs before each test method, so every test calls Host.backend before it logs in.
     */
    @Before
    public void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void demoPayments() throws Exception {
        Activity main = Host.logIn("9876543212", "tutor@123");
        ConcernsTest.openDrawerItem(main, 7, 0);
        // The demo entry starts a new activity, so Host.next is used here, whereas the student
        // entry below stays on main.
        Activity payments = Host.next();
        assertTrue(payments instanceof DemoPaymentActivity);
        Host.settle();
        View row = row(payments.findViewById(R.id.paymentDetailsList), 0);
        assertEquals("Demo ID: 7002", text(row, R.id.demo_id));
        assertEquals("UPI", text(row, R.id.mode));
        assertEquals("Rs.500", text(row, R.id.amount));
        // The leading space is part of the expected displayed date.
        assertEquals(" 13-05-2024", text(row, R.id.date_created));
    }

    @Test
    public void studentPaymentsAndAPaymentsDetails() throws Exception {
        Activity main = Host.logIn("9876543212", "tutor@123");
        // With a second index of 1 no activity is taken from Host.next; the connects list is
        // looked up in main itself.
        ConcernsTest.openDrawerItem(main, 7, 1);
        Host.settle();
        ListView connects = main.findViewById(R.id.paymentStudent);
        // the students area's connects of the tutor
        assertEquals(3, connects.getAdapter().getCount());
        assertEquals("Rohan Mehta", text(row(connects, 0), R.id.name));
        assertEquals("CBSE - Class 8", text(row(connects, 0), R.id.board_class_subj));
        // Clicking position 0 opens the details of the first connect, the student checked just
        // above.
        connects.performItemClick(row(connects, 0), 0, 0);
        Activity details = Host.next();
        assertTrue(details instanceof PaymentDetailsActivity);
        Host.settle();
        ListView payments = details.findViewById(R.id.paymentDetailsList);
        assertEquals(2, payments.getAdapter().getCount());
        View row = row(payments, 0);
        assertEquals("2024-04-01", text(row, R.id.from_date));
        assertEquals("2024-04-30", text(row, R.id.to_date));
        assertEquals("PAY-70101", text(row, R.id.ref_id));
        assertEquals("Rs.3000", text(row, R.id.amount));
        // The date here has a two-digit year, unlike the four digits on the demo payment row.
        assertEquals(" 02-05-24", text(row, R.id.date_created));
    }

    @Test
    public void securityDepositAndRefundRequest() throws Exception {
        Activity main = Host.logIn("9876543212", "tutor@123");
        ConcernsTest.openDrawerItem(main, 7, 2);
        Activity history = Host.next();
        assertTrue(history instanceof SecurityPaymentHistoryActivity);
        Host.settle();
        View row = row(history.findViewById(R.id.paymentDetailsList), 0);
        assertEquals("Bill ID: SD-3001", text(row, R.id.bill_id));
        assertEquals("Paytm", text(row, R.id.medium));
        assertEquals("Rs.1000", text(row, R.id.amount));

        // While no refund has been asked for, the terms dialog's button reads DEACTIVATE.
        Dialog terms = openTerms(history);
        assertEquals("DEACTIVATE", text(terms.getWindow().getDecorView(), R.id.btn));
        terms.findViewById(R.id.btn).performClick();
        Host.settle();
        history.findViewById(R.id.yes).performClick();
        // No reason given: the screen asks for one and sends nothing.
        history.findViewById(R.id.btn_deactivate).performClick();
        // The toast text is compared exactly, so any wording change in the screen breaks this
        // check.
        assertEquals("Please describe the reason of deactivation", ShadowToast.getTextOfLatestToast());
        ((EditText) history.findViewById(R.id.reason)).setText("I am moving to another city.");
        history.findViewById(R.id.btn_deactivate).performClick();
        Host.settle();
        // The alert raised after the second click is taken as the latest one, and its neutral
        // button leads back to MainActivity.
        AlertDialog raised = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deactivation Concern Raised", Shadows.shadowOf(raised).getTitle().toString());
        raised.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Host.next() instanceof MainActivity);

        // The refund is asked for: the deposit's terms no longer offer it.
        history = Host.start(history.getIntent());
        Host.settle();
        // After relaunching from the same intent, the same button now reads Cancel instead of
        // DEACTIVATE.
        assertEquals("Cancel", text(openTerms(history).getWindow().getDecorView(), R.id.btn));
    }

    private static Dialog openTerms(Activity history) throws InterruptedException {
        // Clicking the refresh menu item is what opens the terms dialog.
        Shadows.shadowOf(history).clickMenuItem(R.id.refresh);
        Host.settle();
        // The most recently shown dialog is returned, so no other dialog may appear between the
        // click and this call.
        return ShadowDialog.getLatestDialog();
    }
}
