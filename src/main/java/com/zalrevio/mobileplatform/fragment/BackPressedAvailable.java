package com.zalrevio.mobileplatform.fragment;

/**
 * A fragment that handles the back key itself.
 */
public interface BackPressedAvailable {

    /**
     * @return true when the fragment has consumed the back key
     */
    boolean onBackPressed();
}
