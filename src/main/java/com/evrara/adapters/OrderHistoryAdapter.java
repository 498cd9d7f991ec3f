/*
 * Lists voucher orders in a ListView and lets the user resend a completed order. getView reuses
 * rows through OrderViewHolder tags, fills in the text fields, and sets the status colour and
 * which sections show according to the status. A resend tap records the row's order id in the
 * orderId field and posts a "resend" request through Volley, with this adapter as both the success
 * and the error listener. On success a dialog opens whose OK asks the hosting
 * VoucherHistoryActivity to reload. On error a retry dialog resends the order id that was last
 * recorded.
 */
package com.evrara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.evrara.activities.VoucherHistoryActivity;
import com.evrara.model.OrdersResponse;
import com.evrara.model.SuccessResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderHistoryAdapter extends ArrayAdapter<OrdersResponse.Order> implements Response.ErrorListener, Response.Listener {

	private Context context;
	private List<OrdersResponse.Order> orders;
	/**
	 * This one holder field is shared by getView and resetVisibility, and resetVisibility acts on
	 * whichever row getView set last. So resetVisibility may only be called inside getView, after
	 * holder is assigned.
	 */
	private OrderViewHolder holder;
	/**
	 * Holds the id from the most recent resend tap. The retry dialog sends this id again, not the
	 * id of whichever row is on screen.
	 */
	private String orderId;

	AppPreferences session;


	public OrderHistoryAdapter(Context context, List<OrdersResponse.Order> items) {
		super(context, 0, items);
		this.context = context;
		this.orders = new ArrayList<>();
		this.orders = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			session = new AppPreferences(context);
			if (convertView == null) {
				// The row is inflated without a parent, so its root's XML layout_* attributes are
				// dropped.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_order_history, null);
				holder = new OrderViewHolder();
				holder.cardNameText = (TextView) convertView.findViewById(R.id.card_name);
				holder.orderIdText = (TextView) convertView.findViewById(R.id.order_id);
				holder.expiryDateText = (TextView) convertView.findViewById(R.id.expiry_date);
				holder.resendText = (TextView) convertView.findViewById(R.id.resend);
				holder.amountText = (TextView) convertView.findViewById(R.id.amount);
				holder.statusText = (TextView) convertView.findViewById(R.id.status);
				holder.requestDateText = (TextView) convertView.findViewById(R.id.request_date);
				holder.requestIdText = (TextView) convertView.findViewById(R.id.request_id);
				holder.failureReasonText = (TextView) convertView.findViewById(R.id.failure_reason);
				holder.reasonLayout = (LinearLayout) convertView.findViewById(R.id.ll_reason);
				holder.expiryLayout = (LinearLayout) convertView.findViewById(R.id.ll_expiry_date);
				holder.orderIdLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_id);
				Log.e("pos", position + "");
				convertView.setTag(holder);
			} else {
				holder = (OrderViewHolder) convertView.getTag();
			}
			// A local copy of this row's id; each click captures its own row's id below.
			String orderId = orders.get(position).getOrderId();
			String status = orders.get(position).getStatus();
			holder.requestIdText.setText(orders.get(position).getRequestId());
			holder.requestDateText.setText(orders.get(position).getDateCreated());
			// The amount is shown after the rupees string resource, with no formatting of its own.
			holder.amountText.setText(getContext().getResources().getString(R.string.rupees) + orders.get(position).getAmount());
			holder.statusText.setText(orders.get(position).getStatus());
			holder.cardNameText.setText(orders.get(position).getCardName());
			// Empty or null strings show as "-".
			holder.orderIdText.setText(TextUtils.isEmpty(orders.get(position).getOrderId()) ? "-" : orders.get(position).getOrderId());
			// formatDateDmy runs only on non-empty dates; an empty or null date shows "-".
			holder.expiryDateText.setText(TextUtils.isEmpty(orders.get(position).getExpiryDate()) ? "-" : AppUtils.formatDateDmy(orders.get(position).getExpiryDate()));
			holder.failureReasonText.setText(TextUtils.isEmpty(orders.get(position).getFailureReason()) ? "-" : orders.get(position).getFailureReason());

			// A null status throws at this point. The catch below prints it, and the row is
			// returned with only the fields set so far. Rows are recycled, so every branch sets
			// all four toggled sections. For "Completed" they are set directly: resend, expiry and
			// order id are shown and the reason is hidden. Every other status first hides resend,
			// expiry and order id through resetVisibility.
			if (status.equalsIgnoreCase("Completed")) {
				holder.statusText.setTextColor(context.getResources().getColor(R.color.green_text));
				holder.reasonLayout.setVisibility(View.GONE);
				holder.resendText.setVisibility(View.VISIBLE);
				holder.expiryLayout.setVisibility(View.VISIBLE);
				holder.orderIdLayout.setVisibility(View.VISIBLE);
			} else if (status.equalsIgnoreCase("Request Raised")) {
				resetVisibility();
				holder.reasonLayout.setVisibility(View.GONE);
				holder.statusText.setTextColor(context.getResources().getColor(R.color.theme_blue));
			} else {
				// Any status other than the two above counts as a failure: red text, with the
				// failure reason shown.
				resetVisibility();
				holder.reasonLayout.setVisibility(View.VISIBLE);
				holder.statusText.setTextColor(context.getResources().getColor(R.color.Red));
			}

			// the resend button sends the order of its own row
			final String rowOrderId = orderId;
			// Setting the listener on every bind replaces the one a recycled row had, so a tap
			// never sends the earlier row's order.
			holder.resendText.setOnClickListener(v -> onResendClicked(rowOrderId));
			// Selecting these TextViews is what starts a marquee on any whose layout sets marquee
			// ellipsizing.
			holder.cardNameText.setSelected(true);
			holder.orderIdText.setSelected(true);
			holder.expiryDateText.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void resetVisibility() {
		holder.resendText.setVisibility(View.GONE);
		holder.expiryLayout.setVisibility(View.GONE);
		holder.orderIdLayout.setVisibility(View.GONE);
	}


	/**
	 * The cast requires the adapter's context to be a VoucherHistoryActivity; any other host
	 * throws a ClassCastException here.
	 */
	private void handleDialogOk(DialogInterface dialog, int which) {
		((VoucherHistoryActivity) context).loadHistory();
		dialog.dismiss();
	}

	private void onResendClicked(String rowOrderId) {
		// The id is stored before sending so that a failed request can be retried from the error
		// dialog.
		orderId = rowOrderId;
		resendVoucher(rowOrderId);
	}

	private void resendVoucher(String orderId) {
		Map<String, String> requestParams = new HashMap<>();
		requestParams.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "resend");
		requestParams.put(ApiConstants.Endpoints.RedeemOrder.orderIdKey, orderId);
		Log.e("TutorProfileWSParams", requestParams.toString());
		if (NetworkUtils.isNetworkAvailable(context)) {
			// The request code is what routes both callbacks back to the resend handling, and the
			// reply is parsed as a SuccessResponse.
			GsonRequest<SuccessResponse> tutorProfileRequest = new GsonRequest<SuccessResponse>(Request.Method.POST, ApiConstants.Endpoints.RedeemOrder.url,
					this, this, ApiConstants.Endpoints.RequestCodes.requestCode309, SuccessResponse.class);
			tutorProfileRequest.setShouldCache(false);
			tutorProfileRequest.setParams(requestParams);
			// Volley's DefaultRetryPolicy adds timeout × multiplier after each failed try. With
			// 30000 ms, 3 retries and a multiplier of 1.0, the four tries wait 30 s, 60 s, 120 s
			// and 240 s.
			tutorProfileRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
			// The loading indicator opens before the request is queued, and both onResponse and
			// onErrorResponse dismiss it.
			UiHelper.showLoading(context);
			VolleySingleton.getInstance(context).addToRequestQueue(tutorProfileRequest);
		} else {
			// When there is no network, nothing is queued and no loading indicator is shown.
			UiHelper.showAlert("Connect your internet", context);
		}
	}

	private void showRetryDialog(String error, Context context, final int requestCode){

		new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(error)
				.setTitle("Alert !")
				.setIcon(R.drawable.nabu)
				.setCancelable(true)
				.setNeutralButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only request code 309 is retried, using the orderId field. For
								// any other code the button just closes the dialog.
								if(requestCode == ApiConstants.Endpoints.RequestCodes.requestCode309)
									resendVoucher(orderId);
								dialog.dismiss();
							}
						}).show();


	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		UiHelper.dismissLoading();
		// The generic message is kept unless a case below matches. In Volley NoConnectionError is
		// a subclass of NetworkError, so it must be tested before NetworkError or it would get the
		// general network message.
		String errorMessage = context.getResources().getString(R.string.webservice_error);
		if (error instanceof TimeoutError)   errorMessage = context.getResources().getString(R.string.timeout_error);
		else if (error instanceof NoConnectionError) errorMessage = context.getResources().getString(R.string.no_connection);
		else if (error instanceof AuthFailureError) errorMessage = context.getResources().getString(R.string.auth_failure);
		else if (error instanceof ServerError) errorMessage = context.getResources().getString(R.string.server_eror);
		else if (error instanceof NetworkError) errorMessage = context.getResources().getString(R.string.netowork_error);

		// getContext() returns the context given to the ArrayAdapter's constructor.
		showRetryDialog(errorMessage,getContext(),requestCode);
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		UiHelper.dismissLoading();
		try {
			if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode309) {
				if (response != null) {
					// If getSuccess() returns null, the call throws and the catch below swallows
					// it. A false value is only logged, with no message to the user.
					if (((SuccessResponse) response).getSuccess().equals(true))
						showMessageDialog("Thank You for redeeming your reward. \n Your transaction is successfull. Kindly check your Email for Voucher code and other terms & conditions!", context);
					else
						Log.e("success", "false");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Map-shaped responses are ignored.
	 */
	@Override
	public void onMapResponse(Map response, int requestCode) {
	}

	/**
	 * The OK button goes through handleDialogOk, so closing this dialog reloads the order history.
	 */
	public void showMessageDialog(String message, Context context) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setIcon(R.drawable.nabu)
				.setTitle("Genext Students")
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok,
						(dialog, which) -> handleDialogOk(dialog, which))
				.show();
	}


	static class OrderViewHolder {
		TextView cardNameText, orderIdText, expiryDateText, amountText, resendText, statusText, requestIdText, requestDateText, failureReasonText;
		LinearLayout reasonLayout, expiryLayout, orderIdLayout;
	}
}
