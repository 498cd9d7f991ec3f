/*
 * Recharges a mobile and a DTH account with reward points and checks how many points are taken.
 * openRecharge goes from the rewards screen to the wallet's recharge pages and returns the view of
 * the wanted page. It also puts the rewards and wallet screens into the caller's two-slot array
 * for later use. rewardsAgain and balance start a fresh rewards screen to read the balance after a
 * recharge. Both tests start from the 1500 points the wallet holds after the backend is reset.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.fragments.CreditFragment;
import com.evrara.fragments.DthRechargeFragment;
import com.evrara.fragments.MobileRechargeFragment;
import com.evrara.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J65 mobile recharge and J66 DTH recharge paid with reward points: against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Before
    public void startBackend() throws Exception {
        Host.backend();
    }

    /** Rewards home, then its recharge tile; returns the recharge page of the given fragment class. */
    private static View openRecharge(Activity[] screens, Class<? extends Fragment> page) throws Exception {
        // screens is filled for the caller: slot 0 gets the rewards screen and slot 1 the wallet,
        // used later to reopen rewards and to switch tabs.
        Activity rewards = RewardsTest.openRewards();
        rewards.findViewById(R.id.recharge).performClick();
        AppCompatActivity wallet = (AppCompatActivity) Host.next();
        assertTrue(wallet instanceof WalletActivity);
        Host.settle();
        screens[0] = rewards;
        screens[1] = wallet;
        // Returns the view of the first fragment of the requested class, which exists once the
        // settle above has run; if none matches, the test fails naming the class.
        for (Fragment fragment : wallet.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static Activity rewardsAgain(Activity rewards) throws Exception {
        // A new rewards screen is started so the balance is loaded again after the recharge,
        // instead of reusing the old one.
        Activity again = Host.start(new Intent(rewards, RewardActivity.class));
        Host.settle();
        return again;
    }

    private static String balance(Activity rewards) throws Exception {
        return ((TextView) rewardsAgain(rewards).findViewById(R.id.wallet_balance)).getText().toString();
    }

    @Test
    public void aMobileIsRechargedWithPoints() throws Exception {
        Activity[] screens = new Activity[2];
        View page = openRecharge(screens, MobileRechargeFragment.class);
        Spinner operators = page.findViewById(R.id.spn_operator);
        assertEquals(3, operators.getAdapter().getCount());
        EditText number = page.findViewById(R.id.mobile);
        EditText amount = page.findViewById(R.id.amount_mob);

        // A five-digit number is refused by toast before any request is sent.
        number.setText("98765");
        amount.setText("199");
        page.findViewById(R.id.recharge).performClick();
        assertEquals("Please enter a valid Mobile Number", ShadowToast.getTextOfLatestToast());

        // more than the 1500 points held: the stand-in refuses
        number.setText("9876543212");
        amount.setText("2000");
        page.findViewById(R.id.recharge).performClick();
        Host.settle();
        assertEquals("Insufficient wallet balance: the recharge needs 2000 points and you have 1500.", Host.latestAlert());

        amount.setText("199");
        page.findViewById(R.id.recharge).performClick();
        Host.settle();
        assertEquals("Congratulations!! \nYour Recharge of amount Rs.199 is Successful \n Transaction ID : TXN880001", Host.latestAlert());
        // Worked: 1500 − 199 = 1301 points left after the recharge.
        assertEquals("1301", balance(screens[0]));
    }

    @Test
    public void dthIsRechargedWithPoints() throws Exception {
        Activity[] screens = new Activity[2];
        View page = openRecharge(screens, DthRechargeFragment.class);
        ((ViewPager) screens[1].findViewById(R.id.wallet_pager)).setCurrentItem(1);
        Host.settle();
        Spinner operators = page.findViewById(R.id.operator_dth);
        assertEquals(3, operators.getAdapter().getCount());
        operators.setSelection(1);
        Host.settle();
        EditText subscriber = page.findViewById(R.id.sub_id);
        EditText amount = page.findViewById(R.id.amount_dth);

        // An amount is set but no subscriber id, so the toast names the missing id.
        amount.setText("300");
        page.findViewById(R.id.recharge_dth).performClick();
        assertEquals("Please enter your Subsriber ID", ShadowToast.getTextOfLatestToast());

        subscriber.setText("3012345678");
        page.findViewById(R.id.recharge_dth).performClick();
        Host.settle();
        // The DTH success text differs from the mobile one in its "Your Transaction ID" wording.
        assertEquals("Congratulations!! \nYour Recharge of amount Rs.300 is Successful \nYour Transaction ID : TXN880001", Host.latestAlert());
        Activity again = rewardsAgain(screens[0]);
        // Worked: 1500 − 300 = 1200 points left.
        assertEquals("1200", ((TextView) again.findViewById(R.id.wallet_balance)).getText().toString());

        // the spent points stand first in the history, with the operator chosen
        again.findViewById(R.id.wallet_balance).performClick();
        AppCompatActivity history = (AppCompatActivity) Host.next();
        Host.settle();
        boolean shown = false;
        for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreditFragment) {
                shown = true;
                RecyclerView debit = fragment.getView().findViewById(R.id.credit_recyclerView);
                // Creates and binds row 0 by hand through the adapter to read the newest entry;
                // the shown flag makes sure a CreditFragment was found at all.
                RecyclerView.ViewHolder row = debit.getAdapter().createViewHolder(debit, 0);
                debit.getAdapter().onBindViewHolder(row, 0);
                assertEquals("DTH recharge 3012345678 (Dish TV)", ((TextView) row.itemView.findViewById(R.id.category)).getText().toString());
                assertEquals("300", ((TextView) row.itemView.findViewById(R.id.cost)).getText().toString());
            }
        }
        assertTrue(shown);
    }
}
