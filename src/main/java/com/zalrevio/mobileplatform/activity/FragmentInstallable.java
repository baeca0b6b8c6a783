package com.zalrevio.mobileplatform.activity;

import androidx.fragment.app.Fragment;

/**
 * An activity that hands its title-bar callback to the fragments it shows.
 */
public interface FragmentInstallable {

    void onInstallFragment(Fragment fragment);

    void onUninstallFragment(Fragment fragment);
}
