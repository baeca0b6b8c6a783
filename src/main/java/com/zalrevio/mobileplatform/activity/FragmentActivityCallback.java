package com.zalrevio.mobileplatform.activity;

/**
 * A fragment that drives its host's title bar through an {@link ActivityCallback}.
 */
public interface FragmentActivityCallback {

    void setActivityCallback(ActivityCallback callback);
}
