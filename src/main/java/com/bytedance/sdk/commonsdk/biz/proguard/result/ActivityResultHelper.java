/*
 * Gives an Activity a single result-dispatching fragment and forwards launches to it. The
 * constructor finds the fragment by its tag or adds a new one. startForResult then registers the
 * listener on that fragment and starts the activity.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.result;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

public class ActivityResultHelper {
    private ActivityResultFragment dispatcher;

    public ActivityResultHelper(Activity activity) {
        dispatcher = getDispatcher(activity);
    }

    private ActivityResultFragment findDispatcher(FragmentManager fragmentManager) {
        return (ActivityResultFragment) fragmentManager.
                findFragmentByTag(ActivityResultFragment.TAG);
    }

    private ActivityResultFragment getDispatcher(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ActivityResultFragment dispatcher = findDispatcher(fragmentManager);
        // The fragment is added only when none is found under the tag, so repeated helpers on one
        // activity share one fragment and its listener map.
        if (dispatcher == null) {
            dispatcher = new ActivityResultFragment();
            fragmentManager.beginTransaction()
                    .add(dispatcher, ActivityResultFragment.TAG)
                    .commitAllowingStateLoss();
            // Running the transaction now attaches the fragment at once. A helper made right
            // afterwards finds it by tag instead of adding a duplicate, and launches go to an
            // attached fragment.
            fragmentManager.executePendingTransactions();
        }
        return dispatcher;
    }

    public void startForResult(Intent intent, ActivityResultListener listener) {
        dispatcher.launch(intent, listener);
    }
}
