/*
 * Shows the user's reward wallet balance and sends taps on voucher, recharge, history and terms to
 * other screens, depending on a redemption status fetched from the server. onResume calls
 * fetchWalletStatus each time the screen becomes visible. The wallet response fills redeemStaus,
 * canRedeem and redeemMessage and sets the balance text, and onClick reads those fields to pick a
 * target screen or to show the refusal dialog. That dialog can raise a concern through
 * callRaiseConcernWS, whose text carries the redeemingPara set just before. Failed requests show a
 * retry dialog that re-runs the call matching the request code.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.model.StatusResponse3;
import com.evrara.model.WalletResponse;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ConfirmDialog;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.Resettable;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class RewardActivity extends AppCompatActivity implements
		View.OnClickListener, Response.ErrorListener, Response.Listener, Resettable {

	/**
	 * Filled with the balance from each wallet response; tapping it opens RewardHistoryActivity.
	 */
	private TextView walletBalanceTv;
	private AppPreferences appPreferences;
	/**
	 * Starts empty and only ever holds the trimmed server status "block" or "unblock". While it is
	 * empty, voucher and recharge taps match neither branch and do nothing.
	 */
	String redeemStaus = "";
	/**
	 * Copied from the wallet response and read only in the "unblock" branches of onClick.
	 */
	private Boolean canRedeem;
	/**
	 * Server text used as the body of the refusal dialog shown by showAlertDialog.
	 */
	private String redeemMessage;
	/**
	 * Set to "(Voucher)" or "(Recharge)" just before the refusal dialog opens, so a concern raised
	 * from that dialog names the option that was refused. It keeps its last value between dialogs.
	 */
	private String redeemingPara = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_reward);
		AppUtils.setupToolbarTitle(getResources().getString(R.string.reward_points), this);
		// Created before any click or the onResume fetch can read builder, user id or
		// reward-screen values.
		appPreferences = new AppPreferences(this);
		initViews();
		AppUtils.logUserAction(getResources().getString(R.string.reward_points), this);
	}

	/**
	 * Initialize the views
	 */
	private void initViews() {
		walletBalanceTv = (TextView) findViewById(R.id.wallet_balance);

		LinearLayout recharge_ll = (LinearLayout) findViewById(R.id.recharge);
		LinearLayout voucher_ll = (LinearLayout) findViewById(R.id.voucher);

		TextView history = (TextView) findViewById(R.id.earn_points_rules);
		history.setOnClickListener(this);
		voucher_ll.setOnClickListener(this);
		recharge_ll.setOnClickListener(this);

		TextView tnC = (TextView) findViewById(R.id.tnc);
		tnC.setOnClickListener(this);
		walletBalanceTv.setOnClickListener(this);
		// The HTML makes the label underlined; "&amp;" renders as a plain "&".
		tnC.setText(Html.fromHtml("<p><u>Terms &amp; Conditions</u></p>"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.reward_history_menu, menu);
		// Every item from the inflated menu is shown in the action bar when there is room, not
		// only the ones the menu file marks.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_reward_history:
			AppUtils.openActivity(RewardActivity.this, RewardHistoryActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Stays null for unmatched ids, so the final check opens nothing.
		Class targetClass = null;
		switch (v.getId()) {

		case R.id.earn_points_rules:
			// Rules and terms both open WalletInformationActivity; the stored reward-screen value
			// ("enarn_points" or "tnc") is the only difference between the two taps.
			appPreferences.setRewardScreen("enarn_points");
			targetClass = WalletInformationActivity.class;
			break;
		case R.id.voucher:
			// The comparison ignores case, so a stored "block" also matches "BLOCK".
			if (redeemStaus.equalsIgnoreCase("block")) {
				targetClass = BlockRedeemActivity.class;
			} else if (redeemStaus.equalsIgnoreCase("unblock")) {
				if(canRedeem){
					targetClass = ProductListActivity.class;
				}
				else{
					redeemingPara="(Voucher)";
					showAlertDialog("Oops!!!",redeemMessage);
					return;
				}
			}
			break;
		case R.id.recharge:
			if (redeemStaus.equalsIgnoreCase("block")) {
				// Unlike the voucher branch, the blocked recharge case starts BlockRedeemActivity
				// with a plain Intent and returns before the shared openActivity call.
				startActivity(new Intent(RewardActivity.this,
						BlockRedeemActivity.class));
				return;
			} else if (redeemStaus.equalsIgnoreCase("unblock")) {
				if(canRedeem){
					targetClass = WalletActivity.class;
				}
				else{
					redeemingPara="(Recharge)";
					showAlertDialog("Oops!!!",redeemMessage);
					// Returning skips the shared open step, because targetClass is still null
					// here.
					return;
				}
			}
			break;
		case R.id.wallet_balance:
			targetClass = RewardHistoryActivity.class;
			break;
		case R.id.tnc:
			appPreferences.setRewardScreen("tnc");
			targetClass = WalletInformationActivity.class;
			break;

		default:
			break;
		}
		if (targetClass != null)
			AppUtils.openActivity(RewardActivity.this, targetClass);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {

		String message = "";

		// In Volley NoConnectionError is a subclass of NetworkError, so it must be tested first;
		// otherwise users with no connection would get the generic network message. Each branch
		// dismisses the loading indicator before choosing its message.
		if (error instanceof TimeoutError) {
			UiHelper.dismissLoading();
			message = getResources().getString(R.string.timeout_error);
		} else if (error instanceof NoConnectionError) {
			UiHelper.dismissLoading();
			message = getResources().getString(R.string.no_connection);
		} else if (error instanceof AuthFailureError) {
			UiHelper.dismissLoading();
			message = getResources().getString(R.string.auth_failure);
		} else if (error instanceof ServerError) {
			UiHelper.dismissLoading();
			message = getResources().getString(R.string.server_eror);
		} else if (error instanceof NetworkError) {
			UiHelper.dismissLoading();
			message = getResources().getString(R.string.netowork_error);
		} else {
			UiHelper.dismissLoading();
			message = getResources().getString(R.string.webservice_error);
		}

		// The request code travels into the dialog so Retry re-runs the same call: wallet fetch or
		// concern.
		showRetryDialog(message, RewardActivity.this, requestCode);
	}

	@Override
	public void onResponse(Object response, int requestCode) {

		// Dismissed before the casts below, so the indicator closes even if handling throws.
		UiHelper.dismissLoading();

		try {

			if (requestCode == Endpoints.RequestCodes.requestCode310) {
				WalletResponse walletResponse = (WalletResponse) response;
				// The auth flag is compared with equals, so true or false each pick a branch.
				if (walletResponse.getAuthStatus().equals(true)) {
					canRedeem = walletResponse.getRedemptionAllowed();
					redeemMessage = walletResponse.getRedemptionMessage();
					walletBalanceTv.setText(walletResponse.getBalance());

					// The status is matched ignoring case but stored trimmed. Any other value
					// leaves redeemStaus at its previous value, including empty on first load.
					// Only the "block" case saves the block text to preferences.
					if (walletResponse.getStatus().equalsIgnoreCase("block") ) {
						redeemStaus = walletResponse.getStatus().trim();
						appPreferences.setEventText(walletResponse.getBlockText().trim());
					} else if (walletResponse.getStatus().equalsIgnoreCase("unblock")) {
						redeemStaus = walletResponse.getStatus().trim();
					}
				} else if (walletResponse.getAuthStatus().equals(false)) {

					// This activity is passed both as context and as the Resettable, so the
					// confirm dialog has onReset available to clear the session.
					new ConfirmDialog(this, "OK", walletResponse.getMessage()
							.toString(), this);
				}
			} else if (requestCode == Endpoints.RequestCodes.requestCode101) {

				// Only the concern branch checks for a null response; a null wallet response would
				// throw and be caught below.
				if (response != null) {
					StatusResponse3 statusResponse = (StatusResponse3) response;
					// On success a non-cancelable alert leads to MainActivity; on failure the
					// server message is shown in a plain alert.
					if (statusResponse.getStatus().equals(true)) {
						AppUtils.showAlertNonCancelableAndOpen(
								"Concern Raised",
								"Our team will reach you in next working 48 hours.",
								this, MainActivity.class);

					} else {
						AppUtils.showInfoAlert("Alert!", statusResponse.getMessage(),
								this);

					}
				}
				UiHelper.dismissLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			ErrorLogger.logError(toString(), e);
		}

	}

	@Override
	public void onMapResponse(Map data, int requestCode) {

	}

	@Override
	public void onReset() {
		// Clears all stored preferences first. Then CLEAR_TOP with NEW_TASK starts LoginActivity,
		// and finish removes this screen so Back cannot return to it.
		appPreferences.clear();
		Intent i = new Intent(RewardActivity.this, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Call the webservice to fetch the wallet status
	 */
	public void fetchWalletStatus() {
		try {

			Map<String, String> params = new HashMap<String, String>();
			// Builds the form parameters: a fixed service value of "banner" plus the builder and
			// user id from preferences.
			params.put(Endpoints.RedeemOrder.serviceKey, "banner");
			params.put(Endpoints.RedeemOrder.builderKey, appPreferences.getBuilder());
			params.put(Endpoints.RedeemOrder.userIdKey, appPreferences.getUserId());

			Log.e("categoryParams", params.toString());

			if (NetworkUtils.isNetworkAvailable(RewardActivity.this)) {

				GsonRequest<WalletResponse> gsonRequestDistance = new GsonRequest<WalletResponse>(
						Request.Method.POST, Endpoints.RedeemOrder.url, this, this,
						Endpoints.RequestCodes.requestCode310,
						WalletResponse.class);
				gsonRequestDistance.setShouldCache(false);
				gsonRequestDistance.setParams(params);
				int MY_SOCKET_TIMEOUT_MS = 30000;
				// In Volley's DefaultRetryPolicy each retry adds timeout times multiplier, so with
				// 1.0 the four attempts wait about 30, 60, 120 and 240 seconds.
				gsonRequestDistance
						.setRetryPolicy(new DefaultRetryPolicy(
								MY_SOCKET_TIMEOUT_MS,
								3,
								1.0F));
				// Shown just before queuing; both response callbacks dismiss it.
				UiHelper.showLoading(this);
				VolleySingleton.getInstance(this).addToRequestQueue(
						gsonRequestDistance);
			} else {
				// Without a network no request is queued and no loading indicator is shown, only
				// an alert.
				UiHelper.showAlert(
						getResources().getString(R.string.no_internet_available)
								.toString(), RewardActivity.this);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ErrorLogger.logError(toString(), e);
		}
	}

	/*
	 * Raises a concern using a volley request
	 * and receives the response as
	 * a status response
	 */
	private void callRaiseConcernWS()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(Endpoints.CommonKeys.taskKey, "RaiseConcern");
		params.put(Endpoints.CommonKeys.optionKey, "Concern");
		// The concern text is a string resource followed by redeemingPara, e.g. the message plus
		// "(Recharge)".
		params.put(Endpoints.CommonKeys.concernKey,getResources().getString(R.string.redumption_raise_concern_msg)+redeemingPara);
		params.put(Endpoints.CommonKeys.typeKey, "3");
		params.put(Endpoints.CommonKeys.typeIdKey, appPreferences.getUserId());
		params.put(Endpoints.CommonKeys.reasonKey, "37");
		Log.e("callRaiseConcernWS", params.toString());
		// Same queueing pattern as fetchWalletStatus, but sent only once, and with the concern
		// request code so the response and retry paths can tell the two calls apart.
		if (NetworkUtils.isNetworkAvailable(this)) {
			GsonRequest<StatusResponse3> gsonRequest = new GsonRequest<StatusResponse3>(
					Request.Method.POST, Endpoints.CommonKeys.url,
					this, this, Endpoints.RequestCodes.requestCode101,StatusResponse3.class);

			gsonRequest.setShouldCache(false);
			gsonRequest.setParams(params);
			int MY_SOCKET_TIMEOUT_MS = 30000;
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
					MY_SOCKET_TIMEOUT_MS,
					0,
					1.0F));
			UiHelper.showLoading(this);
			VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);

		} else {
			UiHelper.showAlert(
					getResources().getString(R.string.internet_alert),
					this);
		}
	}

	private void showRetryDialog(String message, Context context,final int requestCode) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

		// set the dialog components - text, image and button
		alertDialogBuilder.setMessage(message)
				.setTitle("Alert !")
				.setIcon(R.drawable.nabu)
				.setCancelable(true)
				.setNeutralButton(R.string.retry, (dialog,which) ->{
					// Request codes other than the two known ones only dismiss the dialog.
					if (requestCode == Endpoints.RequestCodes.requestCode310) {
						fetchWalletStatus();
					} else if (requestCode == Endpoints.RequestCodes.requestCode101){
						callRaiseConcernWS();
					}
					dialog.dismiss();

				});

		alertDialogBuilder.show();

	}

	private void showAlertDialog(String title,String message){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		// set the dialog components - text, image and button
		alertDialogBuilder.setMessage(message)
				.setTitle(title)
				.setIcon(R.drawable.nabu)
				.setCancelable(true)
				.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
				.setNeutralButton(R.string.raise_concern_small, (dialog,which) -> {
									// Raises a concern tagged with the redeemingPara set by the
									// onClick branch that opened this dialog.
									callRaiseConcernWS();
								});

		alertDialogBuilder.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first show and whenever the user comes back to this screen, so balance and
		// redemption status are reloaded each time.
		fetchWalletStatus();
	}

}
