/*
 * Loads five course badges for the signed-in tutor in a single Volley request and shows each one
 * in colour or grey depending on its active flag. onResponse pairs the returned courses in order
 * with the five image views. bindBadge then fades each badge in, picks its drawable, and stores
 * its name, message and parsed quality list in per-badge fields. One badge is expanded and its
 * details shown. Tapping a badge later reads those stored fields, so clicks show data only after a
 * response has been bound. Screen opens are logged as a custom analytics event.
 */
package com.evrara.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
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
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.QualityAdapter;
import com.evrara.model.ActiveCourses;
import com.evrara.model.TextHolder;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BadgesActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
	AppPreferences prefs;
	ImageView badge1,badge2,badge3,badge4,badge5;
	TextView badgeName,unlockInfo;
	/**
	 * Per-badge caches filled by storeBadge and read by onClick; they stay null until the first
	 * successful response.
	 */
	private String badge1Name,badge2Name,badge3Name,badge4Name,badge5Name,badge1Info,badge2Info,badge3Info,badge4Info,badge5Info ;
	private List<TextHolder> badge1Items,badge2Items,badge3Items,badge4Items,badge5Items;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badges);
		AppUtils.setupToolbarWithBack(getResources().getString(R.string.badge_tittle),this);

		prefs=new AppPreferences(this);
		findViews();
		loadBadges();

		// The event is named after the badge title string and records the user id and the hour of
		// opening, formatted "hh a", for example "03 PM".
		Answers.getInstance().logCustom(new CustomEvent(getResources().getString(R.string.badge_tittle))
				.putCustomAttribute(getResources().getString(R.string.user_id),prefs.getUserId())
				.putCustomAttribute(getResources().getString(R.string.time_attribute),String.valueOf(new SimpleDateFormat("hh a", Locale.US).format(Calendar.getInstance().getTime()))));

	}



	/**
	 * Ids "1" to "5" each map to a colour drawable when the course is active and a grey one
	 * otherwise. Any other id returns null, which leaves the image view with no background; a null
	 * id would throw in the switch.
	 */
	private Drawable badgeDrawable(String id, boolean colorBadge){
		switch (id){
			case "1":
				return colorBadge ? getResources().getDrawable(R.drawable.genext_tutorprenenur) : getResources().getDrawable(R.drawable.genext_tutorprenur_gray);
			case "2":
				return colorBadge ? getResources().getDrawable(R.drawable.kids_love) : getResources().getDrawable(R.drawable.kids_love_gray);
			case "3":
				return colorBadge ? getResources().getDrawable(R.drawable.make_learning_fun) : getResources().getDrawable(R.drawable.make_learning_fun_gray);
			case "4":
				return colorBadge ? getResources().getDrawable(R.drawable.genext_achiever) : getResources().getDrawable(R.drawable.genext_achiever_gray);
			case "5":
				return colorBadge ? getResources().getDrawable(R.drawable.genext_family) : getResources().getDrawable(R.drawable.genext_family_gray);
		}
		return null;
	}

	/**
	 * Only the badges request, requestCode123, is resent; the dialog is dismissed in every case.
	 */
	private void  onRetry(int requestCode, DialogInterface dialog, int whichButton){
		if (requestCode == Endpoints.RequestCodes.requestCode123) {
			loadBadges();
		}
		dialog.dismiss();
	}

	private List<TextHolder> parseItems(String itemsNames) {
		List<TextHolder> items = new ArrayList<>();
		try {
			// Splits on commas and trims the spaces around them, so "Patient , Creative,Fun" gives
			// three items. An empty string gives one empty item, and a null string throws; the
			// catch then prints the error and an empty list is returned.
			List<String> names = Arrays.asList(itemsNames.split("\\s*,\\s*"));
			for (int i = 0; i < names.size(); i++) {
				items.add(new TextHolder(names.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Each of the five badges uses this activity as its click handler, and onClick tells them
	 * apart by view id.
	 */
	private void findViews() {
		try {
			badge1=(ImageView)findViewById(R.id.iv_badge1);
			badge2=(ImageView)findViewById(R.id.iv_badge2);
			badge3=(ImageView)findViewById(R.id.iv_badge3);
			badge4=(ImageView)findViewById(R.id.iv_badge4);
			badge5=(ImageView)findViewById(R.id.iv_badge5);
			badgeName=(TextView)findViewById(R.id.badge_name);
			unlockInfo=(TextView)findViewById(R.id.unlock_info);
			recyclerView =(RecyclerView)findViewById(R.id.recyclerView);

			badge1.setOnClickListener(this);
			badge2.setOnClickListener(this);
			badge3.setOnClickListener(this);
			badge4.setOnClickListener(this);
			badge5.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void growBadge(ImageView badge) {
		// The scaleX and scaleY animators start together and both run for 1 s, so the badge grows
		// evenly from 45% to full size.
		ObjectAnimator scaleDown = ObjectAnimator.ofFloat(badge, "scaleX", 0.45f, 1f);
		scaleDown.setDuration(1000);
		scaleDown.start();
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(badge, "scaleY", 0.45f, 1f);
		scaleDownY.setDuration(1000);
		scaleDownY.start();
	}

	private void shrinkBadge(ImageView badge) {
		// A shrunk badge ends at 80% scale, so the expanded badge stays visibly larger than the
		// other four.
		ObjectAnimator scaleDown = ObjectAnimator.ofFloat(badge, "scaleX", 1f, 0.8f);
		scaleDown.setDuration(1000);
		scaleDown.start();
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(badge, "scaleY", 1f, 0.8f);
		scaleDownY.setDuration(1000);
		scaleDownY.start();
	}

	private void fadeIn(ImageView badge, float alpha)
	{
		// Always starts from fully transparent, so calling it again on a visible badge makes it
		// blink before fading back in.
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(badge, View.ALPHA, 0.0f, alpha);
		fadeIn.setDuration(1000);
		fadeIn.start();
	}

	/**
	 * onResponse passes the course's recent flag as doAnimation and the response-wide status as
	 * isRecent. With status true every recent course is expanded; with status false only course
	 * "1" is. Every other badge is shrunk.
	 */
	private void bindBadge(ImageView imageView, ActiveCourses.Course course, boolean doAnimation, boolean isRecent) {

		fadeIn(imageView, 1f);
		imageView.setBackgroundDrawable(badgeDrawable(course.getId(), course.isActive()));
		String info=course.isActive()?course.getActiveMsg():course.getInactiveMsg();
		// Caches this course's data before any display, so a later tap on the badge can show it
		// without another request.
		storeBadge(course.getId(), course.getQuality(),course.getName(),info);

		// With the status flag set the recent badge is expanded, otherwise the first one
		if (isRecent ? doAnimation : course.getId().equals("1")) {
			growBadge(imageView);
			badgeName.setText(course.getName());
			unlockInfo.setText(info);
			// The quality string is parsed again here rather than reused from the list storeBadge
			// just built.
			showBadgeItems(parseItems(course.getQuality()));
		} else {
			shrinkBadge(imageView);
		}
	}

	/**
	 * Ids outside "1" to "5" are ignored, leaving that slot's cached fields unchanged.
	 */
	private void storeBadge(String id, String qualities, String name, String msg) {
		switch (id){
			case "1":
				badge1Items = parseItems(qualities);
				badge1Name = name;
				badge1Info = msg;
				break;
			case "2":
				badge2Items = parseItems(qualities);
				badge2Name = name;
				badge2Info = msg;
				break;
			case "3":
				badge3Items = parseItems(qualities);
				badge3Name = name;
				badge3Info = msg;
				break;
			case "4":
				badge4Items = parseItems(qualities);
				badge4Name = name;
				badge4Info = msg;
				break;
			case "5":
				badge5Items = parseItems(qualities);
				badge5Name = name;
				badge5Info = msg;
				break;
		}
	}

	private void showBadgeItems(List<TextHolder> items) {
		// A new adapter is set on each call, so the slide-from-bottom layout animation plays again
		// for every list shown.
		QualityAdapter qualityAdapter = new QualityAdapter(items, this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_slide_from_bottom);
		recyclerView.setLayoutAnimation(controller);
		recyclerView.setAdapter(qualityAdapter);
		recyclerView.scheduleLayoutAnimation();
		qualityAdapter.notifyDataSetChanged();
	}

	/**
	 * The tutor id comes from prefs; the reply arrives in onResponse or onErrorResponse under
	 * requestCode123.
	 */
	private void loadBadges() {
		try {
			Map<String, String> params = new HashMap<>();
			params.put(Endpoints.CommonKeys.tutorIdKey, prefs.getUserId());
			params.put(Endpoints.CommonKeys.optionKey, "Badges");
			params.put(Endpoints.CommonKeys.taskKey, "GetDetails");
			Log.e("callRaisedConcernWS", params.toString());
			if (NetworkUtils.isNetworkAvailable(this)) {
				// The endpoint URL and request code come from the shared constants rather than
				// being written out as in other screens.
				GsonRequest<ActiveCourses> request=new GsonRequest<>(Request.Method.POST, Endpoints.CommonKeys.url,this,this,Endpoints.RequestCodes.requestCode123, ActiveCourses.class);
				request.setShouldCache(false);
				request.setParams(params);
				request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
				UiHelper.showLoading(this);
				VolleySingleton.getInstance(this).addToRequestQueue(request);
			} else {
				UiHelper.showAlert("Connect your internet", this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showRetryDialog(String message,Activity activity,int requestCode){
		new AlertDialog.Builder(activity,3)
				.setMessage(message)
				.setTitle("Alert !")
				.setIcon(R.drawable.nabu)
				.setCancelable(true)
				.setNeutralButton(R.string.retry, (dialog, whichButton) -> onRetry(requestCode,dialog,whichButton))
				.show();

	}
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		UiHelper.dismissLoading();
		// Skips the dialog if the activity is already finishing, since showing a dialog on a
		// window that is closing throws in Android.
		if (!isFinishing()) {
			String message;
			if (error instanceof TimeoutError) {
				message=getResources().getString(R.string.timeout_error);
			} else if (error instanceof NoConnectionError) {
				message=getResources().getString(R.string.no_connection);
			} else if (error instanceof AuthFailureError) {
				message=getResources().getString(R.string.auth_failure);
			} else if (error instanceof ServerError) {
				message=getResources().getString(R.string.server_eror);
			} else if (error instanceof NetworkError) {
				message=getResources().getString(R.string.netowork_error);
			} else {
				message=getResources().getString(R.string.webservice_error);
			}
			showRetryDialog(message,this,requestCode);
		}
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		try {
			if (requestCode == Endpoints.RequestCodes.requestCode123 && response != null) {
				ActiveCourses activeCourses=(ActiveCourses)response;
				// An empty course list leaves all five badges unbound, but the loader is still
				// dismissed below.
				if (!activeCourses.getCourses().isEmpty()) {
					ArrayList<ActiveCourses.Course> courseArrayList=new ArrayList<>(activeCourses.getCourses());
					ImageView[] badges={badge1,badge2,badge3,badge4,badge5};
					// Expects at least five courses, paired with badges by position. With fewer,
					// get throws, and the catch prints the error and dismisses the loader, so
					// later badges stay unbound.
					for (int index=0;index<badges.length;index++) {
						bindBadge(badges[index],courseArrayList.get(index),courseArrayList.get(index).isRecent(),activeCourses.isStatus());
					}
				}
				// The loader is dismissed only after binding, so it stays up while the badges
				// animate in.
				UiHelper.dismissLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
			UiHelper.dismissLoading();
		}
	}

	@Override
	public void onMapResponse(Map headers, int requestCode) {

	}

	@Override
	public void onClick(View v) {
		// Each case shows the tapped badge's cached name, message and qualities, then grows it and
		// shrinks the other four.
		switch (v.getId()){
			case R.id.iv_badge1:
				badgeName.setText(badge1Name);
				unlockInfo.setText(badge1Info);
				showBadgeItems(badge1Items);
				growBadge(badge1);
				shrinkBadge(badge2);
				shrinkBadge(badge3);
				shrinkBadge(badge4);
				shrinkBadge(badge5);
				break;
			case R.id.iv_badge2:
				badgeName.setText(badge2Name);
				unlockInfo.setText(badge2Info);
				showBadgeItems(badge2Items);
				growBadge(badge2);
				shrinkBadge(badge1);
				shrinkBadge(badge3);
				shrinkBadge(badge4);
				shrinkBadge(badge5);
				break;
			case R.id.iv_badge3:
				badgeName.setText(badge3Name);
				unlockInfo.setText(badge3Info);
				showBadgeItems(badge3Items);
				growBadge(badge3);
				shrinkBadge(badge2);
				shrinkBadge(badge1);
				shrinkBadge(badge4);
				shrinkBadge(badge5);
				break;
			case R.id.iv_badge4:
				badgeName.setText(badge4Name);
				unlockInfo.setText(badge4Info);
				showBadgeItems(badge4Items);
				growBadge(badge4);
				shrinkBadge(badge2);
				shrinkBadge(badge3);
				shrinkBadge(badge1);
				shrinkBadge(badge5);
				break;
			case R.id.iv_badge5:
				badgeName.setText(badge5Name);
				unlockInfo.setText(badge5Info);
				showBadgeItems(badge5Items);
				growBadge(badge5);
				shrinkBadge(badge2);
				shrinkBadge(badge3);
				shrinkBadge(badge1);
				shrinkBadge(badge4);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
