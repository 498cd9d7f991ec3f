package com.evrara.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.evrara.R;

/**
 * Notifications entry of the help centre. No screen opens it yet; it only names itself to its host.
 */
public class NotificationsFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TitleListener) {
            ((TitleListener) context).setActionBarTitle(context.getString(R.string.notification_centre));
        }
    }

    public interface TitleListener {
        void setActionBarTitle(String title);
    }
}
