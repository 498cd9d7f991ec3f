/*
 * Shows a students screen split into two tabs, new students and closed students, backed by a
 * ViewPager whose pages come from TabPagerAdapter2 on the child fragment manager. Tabs and pager
 * are kept in step both ways: swiping updates the selected tab, and tapping a tab moves the pager.
 * The host must implement StudentsFragmentListener and be a MainActivity, because the fragment
 * changes the screen label and the floating action button when the view is created and when it
 * detaches.
 */
package com.evrara.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrara.R;
import com.evrara.adapters.TabPagerAdapter2;
import com.evrara.activities.MainActivity;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StudentsFragment extends Fragment
{
    private String param1;
    private String param2;
    private View rootView;
    /**
     * Set in onAttach. It receives My Students when the view is built and Dashboard on detach.
     */
    private StudentsFragmentListener listener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppPreferences session;
    private MoEHelper moEHelper;

    public StudentsFragment()
    {
        // Required empty public constructor
    }

    // Moves the pager to whichever tab gets selected
    private TabLayout.OnTabSelectedListener createTabListener(final ViewPager viewPager)
    {
        return new TabLayout.OnTabSelectedListener()
        {

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        };
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof StudentsFragmentListener) {
            this.listener = (StudentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu run, and that method clears the menu while this screen is
        // shown.
        setHasOptionsMenu(true);
        session = new AppPreferences(getActivity());
        moEHelper = new MoEHelper(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);
        if (getArguments() != null) {
            this.param1 = getArguments().getString("param1");
            this.param2 = getArguments().getString("param2");
        }

        // Logs a Students visit with the user id and a 12-hour time from the "hh a" pattern, such
        // as 09 AM.
        com.crashlytics.android.answers.Answers.getInstance()
                .logCustom(new com.crashlytics.android.answers.CustomEvent("Students")
                        .putCustomAttribute("UserID", session.getUserId())
                        .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_student, container, false);
        StudentsFragmentListener studentsFragmentListener = listener;
        if (studentsFragmentListener != null) {
            studentsFragmentListener.selectScreen("My Students");
        }
        return rootView;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        rootView = null;
    }

    public void onDetach()
    {
        super.onDetach();
        ((MainActivity) getActivity()).hideFab();
        // hideFab is called on the host just before this line, so the button shown in
        // onViewCreated is hidden again when the fragment leaves.
        listener.selectScreen("Dashboard");

    }

    public void onStart()
    {
        super.onStart();
        // Start and stop both use the host's toString as the screen name, so the two calls report
        // the same name.
        moEHelper.onFragmentStart(getActivity(), getActivity().toString());
    }

    public void onStop()
    {
        super.onStop();
        moEHelper.onFragmentStop(getActivity(), getActivity().toString());
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try {
            super.onViewCreated(view, savedInstanceState);
            tabLayout = (TabLayout) view.findViewById(R.id.student_tabLayout);
            viewPager = (ViewPager) view.findViewById(R.id.student_pager);
            // Both tabs must exist before the adapter is built, because the adapter receives
            // getTabCount, here 2.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.new_student)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.closed_student)));
            // Moves the tab indicator in step when the user swipes between pages.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            TabPagerAdapter2 tabPagerAdapter = new TabPagerAdapter2(getChildFragmentManager(),
                    tabLayout.getTabCount());
            viewPager.setAdapter(tabPagerAdapter);
            tabPagerAdapter.notifyDataSetChanged();
            // Completes the two-way link: tapping a tab moves the pager to the same position.
            tabLayout.setOnTabSelectedListener(createTabListener(viewPager));
            ((MainActivity) getActivity()).showFab();
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; any other exception propagates to the
            // caller.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(getActivity().toString(), e);
        }
    }

    /**
     * Implemented by the host activity to receive the label of the screen now showing.
     */
    public interface StudentsFragmentListener
    {
        void selectScreen(String str);
    }
}
