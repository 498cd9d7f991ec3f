/*
 * Shows the signed-in user's stored username in a locked text field. When the verify button is
 * tapped, the code checks that text against a phone-number pattern. On a match it saves the text
 * as the session mobile and swaps OtpFragment2 into R.id.frame. The host must implement
 * OnChangePasswordFragmentListener. onCreateView sets the screen title through it, and onDetach
 * sets it back to "Dashboard". onCreate must build the session before onViewCreated and onClick
 * read it.
 */
package com.evrara.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {


    private EditText numberField;
    private ImageView verifyButton;
    private String param1;
    private String param2;
    /**
     * Host activity, cast in onAttach and called from onCreateView and onDetach; it is never
     * cleared, so onDetach can still reach it.
     */
    private OnChangePasswordFragmentListener listener;
    private View rootView;
    /**
     * Built in onCreate and read in onViewCreated and onClick, so neither may run before onCreate.
     */
    private AppPreferences session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the interface throws at once, so listener is non-null from
        // here on.
        if (context instanceof OnChangePasswordFragmentListener) {
            listener = (OnChangePasswordFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the verify button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.btnVerifyOtp) {
            // Optional "1-" prefix, then 3, 3 and 4 digits with optional hyphens between the
            // groups. For example, "555-123-4567", "5551234567" and "1-555-1234567" match, while
            // "555 123 4567" fails on the spaces.
            String data = "^(1\\-)?[0-9]{3}\\-?[0-9]{3}\\-?[0-9]{4}$";
            Pattern pattern = Pattern.compile(data);
            if (pattern.matcher(numberField.getText().toString()).matches()) {
                // The matched text is saved as the session mobile before OtpFragment2 replaces
                // this screen.
                session.setMobile(numberField.getText().toString());
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment mFragment = new OtpFragment2();
                // fm.beginTransaction(), ft.replace() and ft.commit() open, replace and commit a transaction on R.id.frame,
                // with no back stack entry.
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame, mFragment);
                ft.commit();
            } else
                Toast.makeText(getActivity(), "Invalid Number.Please check the number you have entered!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new AppPreferences(getActivity());
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the menu so no action items show on this screen; this only runs because
        // onViewCreated calls setHasOptionsMenu(true).
        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_enter_password, container, false);
        if (listener != null) {
            listener.selectScreen(getResources().getString(R.string.change_password));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view reference is dropped here, so nothing holds the destroyed layout.
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Menu callbacks start only from here, which is after the view exists.
            setHasOptionsMenu(true);
            numberField = (EditText) view.findViewById(R.id.edtMobileNumber);
            // The field is filled from the stored username and then disabled, so onClick tests the
            // stored value rather than user input.
            numberField.setText(session.getUsername());
            numberField.setEnabled(false);
            verifyButton = (ImageView) view.findViewById(R.id.btnVerifyOtp);
            verifyButton.setOnClickListener(this);
            // "hh a" gives a 12-hour hour plus an AM/PM marker, for example "03 PM".
            Answers.getInstance().logCustom(new CustomEvent("Change Password").putCustomAttribute("UserID", session.getUserId())
                    .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));
            ((MainActivity) getActivity()).showFab();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public interface OnChangePasswordFragmentListener {
        public void selectScreen(String choice);
    }
}
