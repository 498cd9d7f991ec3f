/*
 * Tests drive the rewards screens as a logged-in tutor would. Each test gets a backend from
 * Host.backend, most reach the wallet through openRewards, and from there they tap views and
 * follow each started screen with Host.next, checking texts, list counts and alerts. forgetStarted
 * and startedNothing work as a pair on the application's queue of started-activity intents:
 * draining the queue first makes a later empty check refer only to the tap in between.
 * tapAlertButton answers the latest alert, which in the voucher tests is how the next screen
 * opens.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.fragments.CreditFragment;
import com.evrara.fragments.CreditHistoryFragment;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** J60 rewards home, J61 points history, J62 rules and terms, J63 gift voucher, J64 voucher orders: against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Before
    public void startBackend() throws Exception {
        // The returned Backend is ignored because no test in this class reads or changes backend
        // data directly.
        Host.backend();
    }

    /** The active tutor logs in and taps the wallet in the dashboard's toolbar. */
    static Activity openRewards() throws Exception {
        // This account lands on MainActivity, whose toolbar holds the wallet item, and the assert
        // fails at once if the login leads anywhere else.
        Activity main = Host.logIn("9876543212", "tutor@123");
        assertTrue(main instanceof MainActivity);
        // The shadow fires the activity's menu-item handler directly, so no toolbar has to be
        // drawn or found.
        Shadows.shadowOf(main).clickMenuItem(R.id.reward_wallet);
        Activity rewards = Host.next();
        assertTrue(rewards instanceof RewardActivity);
        // The wallet is settled before it is returned, so callers can read the balance right away.
        Host.settle();
        return rewards;
    }

    static void tapAlertButton() {
        // Only the newest dialog is used, so this must follow the alert it is meant to answer. If
        // there is no dialog or no neutral button, this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    /** Forgets screens started earlier and not followed (seen once after the login), so startedNothing sees only the last tap's. */
    static void forgetStarted() {
        // getNextStartedActivity removes each intent it returns, so the loop ends with an empty
        // queue. Leftover intents are printed, not asserted, so they never fail a test.
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("left behind: " + started.getComponent());
        }
    }

    static boolean startedNothing() {
        // This is true only when no intent was queued since the last drain. When it is false, it
        // has also used up one queued intent.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
    }

    @Test
    public void rewardsShowTheBalanceAndOpenVouchersForAnActiveTutor() throws Exception {
        Activity rewards = openRewards();
        assertEquals("1500", ((TextView) rewards.findViewById(R.id.wallet_balance)).getText().toString());
        rewards.findViewById(R.id.voucher).performClick();
        assertTrue(Host.next() instanceof ProductListActivity);
    }

    @Test
    public void aTutorInOrientationIsRefusedTheRedemption() throws Exception {
        // Instead of logging in, the user id and builder are written to preferences and the wallet
        // is started by intent, so it loads this second account's data.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUserId("1002");
        prefs.setBuilder("B1002");
        Activity rewards = Host.start(new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class));
        Host.settle();
        // Anything the wallet started while loading is dropped here, so the check after the
        // recharge tap judges only that tap.
        forgetStarted();
        assertEquals("600", ((TextView) rewards.findViewById(R.id.wallet_balance)).getText().toString());
        rewards.findViewById(R.id.recharge).performClick();
        // The refusal is shown as an alert, and the next line checks that the tap started no
        // screen.
        assertEquals("Points can be redeemed once your orientation is complete.", Host.latestAlert());
        assertTrue(startedNothing());
    }

    @Test
    public void historyListsEarnedAndSpentPoints() throws Exception {
        Activity rewards = openRewards();
        rewards.findViewById(R.id.wallet_balance).performClick();
        AppCompatActivity history = (AppCompatActivity) Host.next();
        assertTrue(history instanceof RewardHistoryActivity);
        Host.settle();
        // Both start as null. If either fragment class is absent, the count checks below throw
        // NullPointerException.
        RecyclerView credit = null, debit = null;
        for (Fragment page : history.getSupportFragmentManager().getFragments()) {
            // Both pages use the same list id, so only the fragment class tells them apart. A page
            // without a view would throw here.
            RecyclerView list = page.getView().findViewById(R.id.credit_recyclerView);
            if (page instanceof CreditHistoryFragment) {
                credit = list;
            } else if (page instanceof CreditFragment) {
                debit = list;
            }
        }
        assertEquals(3, credit.getAdapter().getItemCount());
        assertEquals(1, debit.getAdapter().getItemCount());
        // Row 0 is created and bound through the adapter itself, so its texts can be read whether
        // or not the list has laid out any children.
        RecyclerView.ViewHolder row = debit.getAdapter().createViewHolder(debit, 0);
        debit.getAdapter().onBindViewHolder(row, 0);
        assertEquals("Mobile recharge 9876543212", ((TextView) row.itemView.findViewById(R.id.category)).getText().toString());
        assertEquals("15-06-2019", ((TextView) row.itemView.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void rulesAndTermsAreShown() throws Exception {
        Activity rewards = openRewards();
        rewards.findViewById(R.id.earn_points_rules).performClick();
        Activity rules = Host.next();
        assertTrue(rules instanceof WalletInformationActivity);
        Host.settle();
        assertEquals("How to earn reward points", ((TextView) rules.findViewById(R.id.note_title)).getText().toString());
        // Both information screens are read through the same note_title and info_list ids, and
        // each shows three entries.
        assertEquals(3, ((ListView) rules.findViewById(R.id.info_list)).getAdapter().getCount());

        rewards.findViewById(R.id.tnc).performClick();
        Activity terms = Host.next();
        Host.settle();
        assertEquals("Reward points: terms and conditions", ((TextView) terms.findViewById(R.id.note_title)).getText().toString());
        assertEquals(3, ((ListView) terms.findViewById(R.id.info_list)).getAdapter().getCount());

        // the deactivation screen's info menu stores "deactivation" before it opens the same screen
        new AppPreferences(rewards).setRewardScreen("deactivation");
        // The same activity, started again after the stored reward screen changes, shows a
        // different title, so the title depends on that stored value.
        Activity deactivation = Host.start(new Intent(rewards, WalletInformationActivity.class));
        Host.settle();
        assertEquals("Before you deactivate", ((TextView) deactivation.findViewById(R.id.note_title)).getText().toString());
    }

    @Test
    public void pointsBuyAGiftVoucherThatTheBalanceCovers() throws Exception {
        Activity rewards = openRewards();
        rewards.findViewById(R.id.voucher).performClick();
        Activity list = Host.next();
        Host.settle();
        ListView products = list.findViewById(R.id.product_list);
        // Two products are listed. The first is picked with a null view, which is enough for the
        // list's item-click handling used here.
        assertEquals(2, products.getAdapter().getCount());
        products.performItemClick(null, 0, 0);
        Activity details = Host.next();
        assertTrue(details instanceof ProductDetailsActivity);
        Host.settle();
        assertEquals("Shopping Gift Card", ((TextView) details.findViewById(R.id.product_name)).getText().toString());
        Spinner range = details.findViewById(R.id.range);
        Spinner quantity = details.findViewById(R.id.quantity);
        // There are five price choices. Index 4 is the last one, which the purchase message below
        // shows as Rs.500.
        assertEquals(5, range.getAdapter().getCount());

        // 10 x Rs.500 is more than the 1500 points held
        range.setSelection(4);
        // Quantity index 9 means 10 units, because the index is one less than the count. 10 x 500
        // = 5000 is more than the 1500 points held.
        quantity.setSelection(9);
        Host.settle();
        // Anything left in the queue is drained so that startedNothing below reflects only the
        // refused purchase.
        forgetStarted();
        details.findViewById(R.id.buy).performClick();
        Host.settle();
        assertEquals("You don't have sufficient balance in your wallet", Host.latestAlert());
        assertTrue(startedNothing());

        // Index 1 means 2 units: 2 x 500 = 1000 points redeemed, and 1500 - 1000 leaves 500.
        quantity.setSelection(1);
        Host.settle();
        details.findViewById(R.id.buy).performClick();
        Host.settle();
        assertEquals("Order ORD5003: 2 x Shopping Gift Card of Rs.500. 1000 points redeemed, 500 left."
                + " The voucher code is sent to meera.iyer@mail.example.", Host.latestAlert());
        // The alert's neutral button leads on to the voucher order list.
        tapAlertButton();
        Activity orders = Host.next();
        assertTrue(orders instanceof VoucherHistoryActivity);
        Host.settle();
        ListView orderList = orders.findViewById(R.id.order_history_list);
        // Three orders are listed: the two seen in the order-list test, plus the new purchase at
        // position 0.
        assertEquals(3, orderList.getAdapter().getCount());
        View newest = orderList.getAdapter().getView(0, null, orderList);
        assertEquals("ORD5003", ((TextView) newest.findViewById(R.id.order_id)).getText().toString());
        assertEquals("Completed", ((TextView) newest.findViewById(R.id.status)).getText().toString());

        // the wallet now holds what is left
        Activity wallet = Host.start(new Intent(orders, RewardActivity.class));
        Host.settle();
        assertEquals("500", ((TextView) wallet.findViewById(R.id.wallet_balance)).getText().toString());
    }

    @Test
    public void voucherOrdersListAndACompletedOneIsSentAgain() throws Exception {
        Activity rewards = openRewards();
        rewards.findViewById(R.id.voucher).performClick();
        Activity list = Host.next();
        // The product list's menu holds the order history item.
        Shadows.shadowOf(list).clickMenuItem(R.id.order_history);
        Activity orders = Host.next();
        assertTrue(orders instanceof VoucherHistoryActivity);
        Host.settle();
        ListView orderList = orders.findViewById(R.id.order_history_list);
        assertEquals(2, orderList.getAdapter().getCount());

        // a failed order shows why and offers no resend
        View failed = orderList.getAdapter().getView(0, null, orderList);
        assertEquals("Voucher stock ran out; the points were returned", ((TextView) failed.findViewById(R.id.failure_reason)).getText().toString());
        assertEquals(View.GONE, failed.findViewById(R.id.resend).getVisibility());

        View completed = orderList.getAdapter().getView(1, null, orderList);
        assertEquals("ORD5001", ((TextView) completed.findViewById(R.id.order_id)).getText().toString());
        assertEquals("20-12-2019", ((TextView) completed.findViewById(R.id.expiry_date)).getText().toString());
        completed.findViewById(R.id.resend).performClick();
        Host.settle();
        // Only the start of the thank-you text is checked.
        assertTrue(Host.latestAlert().startsWith("Thank You for redeeming your reward."));
        tapAlertButton();
        Host.settle();
        // Resending keeps the count at 2, so a resend creates no new order.
        assertEquals(2, orderList.getAdapter().getCount());
    }
}
