/*
 * Shows three tabs (0 profile, 1 drones, 2 flight log) over one content area, and show maps a tab
 * position to a new fragment placed there by the child fragment manager. On a first creation it
 * shows the profile, or selects the drones tab when the activity's intent carries openHangar.
 * After recreation the child manager has already restored the content. The matching tab is
 * selected before the listener is attached, so no new fragment replaces the restored one.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.drone.DroneListFragment;
import app.drone.FlightLogFragment;
import app.drone.PilotProfileFragment;

import com.google.android.material.tabs.TabLayout;
import com.ixtera.controller.R;

/**
 * The pilot's data as tabs: profile, drones and flight log, each shown by its own fragment.
 */
public class DataTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_tabs, container, false);
        TabLayout tabs = view.findViewById(R.id.dataTabs);
        // TabLayout selects the first tab it is given, so tab 0 is already selected here with no
        // listener attached yet.
        tabs.addTab(tabs.newTab().setText(R.string.data_tab_profile));
        tabs.addTab(tabs.newTab().setText(R.string.data_tab_drones));
        tabs.addTab(tabs.newTab().setText(R.string.data_tab_flight_log));
        if (savedInstanceState != null) {
            // Match the selected tab to the restored content before listening for selections.
            Fragment current = getChildFragmentManager().findFragmentById(R.id.dataTabContent);
            if (current instanceof DroneListFragment) {
                // Selecting here fires no listener, so the restored fragment stays. A restored
                // profile needs no call, as tab 0 is already selected.
                tabs.getTabAt(1).select();
            } else if (current instanceof FlightLogFragment) {
                tabs.getTabAt(2).select();
            }
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab swaps the content; a reselected tab keeps its fragment.
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            // "Go to hangar" (the flight screen's no-drone dialog) opens on the drones tab.
            if (requireActivity().getIntent().getBooleanExtra("openHangar", false)) {
                // Tab 0 is selected, so selecting tab 1 fires onTabSelected, which calls show(1).
                tabs.getTabAt(1).select();
            } else {
                // Tab 0 is already selected, so selecting it would only count as a reselection;
                // the content is shown directly.
                show(0);
            }
        }
        return view;
    }

    private void show(int tab) {
        Fragment fragment;
        if (tab == 1) {
            fragment = new DroneListFragment();
        } else if (tab == 2) {
            fragment = new FlightLogFragment();
        } else {
            fragment = new PilotProfileFragment();
        }
        // replace drops the previous tab's fragment, so each switch starts a fresh fragment. The
        // commit runs asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.dataTabContent, fragment).commit();
    }
}
