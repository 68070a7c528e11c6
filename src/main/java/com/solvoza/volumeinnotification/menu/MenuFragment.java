/*
 * Drives the navigation drawer. The inflated NavigationView reports item taps here, and each tap
 * either swaps a page fragment into the main content container, opens the store or the help
 * walkthrough, starts the unlock dialog activity, or finishes the activity. The drawer is then
 * closed. The drawer background turns white only when the stored dark-theme preference is false.
 */
package com.solvoza.volumeinnotification.menu;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solvoza.volumeinnotification.AboutAppFragment;
import com.solvoza.volumeinnotification.HomeFragment;
import com.solvoza.volumeinnotification.IntentHelper;
import com.solvoza.volumeinnotification.MainActivity;
import com.solvoza.volumeinnotification.MyApplication;
import com.solvoza.volumeinnotification.R;
import com.solvoza.volumeinnotification.SettingsFragment;
import com.solvoza.volumeinnotification.UnlockDialogActivity;
import com.solvoza.volumeinnotification.introlib.IntroActivity;

public class MenuFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tags the fragment with its class name and fades it in. It is not added to the back stack, so
     * each choice replaces the previous page instead of stacking on it.
     */
    public void replaceFragment(Fragment fragment) {

        FragmentTransaction ft = getActivity()
                .getFragmentManager().beginTransaction().replace(R.id.content_main, fragment,
                        fragment.getClass().getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        NavigationView vNavigation = view.findViewById(R.id.vNavigation);
        vNavigation.setNavigationItemSelectedListener(this);
        // The default of true treats a missing key as the dark theme.
        if (!MyApplication.defaultPreferences.getBoolean("isDarkTheme", true)) {
            vNavigation.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Fragment fragment = null;
        // Created on every selection, but used only by the home item, which receives an empty
        // arguments bundle.
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();


        switch (item.getItemId()) {

            case R.id.menu_home:
                homeFragment.setArguments(args);
                replaceFragment(homeFragment);
                break;

            case R.id.menu_setting:
                fragment = new SettingsFragment();
                replaceFragment(fragment);
                break;

            case R.id.menu_about:
                fragment = new AboutAppFragment();
                replaceFragment(fragment);
                break;

            case R.id.menu_rateus:
                IntentHelper.openMarketPage(getActivity());
                break;

            case R.id.menu_moreapps:
                IntentHelper.openAppFamily(getActivity());
                break;

            case R.id.menu_help:

                // Help opens the walkthrough as a separate activity rather than as a fragment in
                // the content container.
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                startActivity(intent);
                break;

            case R.id.menu_removeads:
                Intent unlockIntent = new Intent(getActivity(), UnlockDialogActivity.class);
                getActivity().startActivity(unlockIntent);
                break;

            case R.id.menu_exit:

                getActivity().finish();
                break;
        }

        // Runs after every item, including exit, where finish() has already been called.
        MainActivity.closeDrawer();

        // Returning true marks the item as handled, so NavigationView shows it as selected.
        return true;

    }
}
