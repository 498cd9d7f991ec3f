/*
 * Reports a profile photo upload result on the activity in se. For each object in arr it loads any
 * non-empty photo URL into the profile image. A status of "true" then marks the session as having
 * a picture and shows success, and anything else shows failure.
 */
package com.evrara.activities;

import com.squareup.picasso.Picasso;
import com.evrara.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StepBasicDetailsActivity$1 implements Runnable
{
	JSONArray arr;
	StepBasicDetailsActivity se;
	

	  @Override
	  public void run() {
	       
		  for (int i = 0; i < arr.length(); i++) {
				try {
					
					JSONObject json_data = arr.getJSONObject(i);
					String strstatus = json_data.getString("status");
					String logo = json_data.getString("photo");
					
					if(!logo.equalsIgnoreCase("")){

						Picasso.with(se)
								.load(logo).into(se.profileImage);

					}
				if (strstatus.equalsIgnoreCase("true")) {

						se.session.setPic(true);
						AppUtils.showAlert("Upload Success", se);
						se.progressDialog.dismiss();
						
					} else {
						se.progressDialog.dismiss();
						AppUtils.showAlert("Upload Failed", se);
					}
					
				} catch (JSONException e) {
					se.progressDialog.dismiss();
					e.printStackTrace();
				}
			}
	  } 
}
