/*
 * Swaps a fragment into frame_container, keyed by its class name, and reuses an existing
 * back-stack entry when there is one.
 */
package com.alnerix.mStation.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.alnerix.mStation.R;

public class ReplaceFragmentBase {

    public static void replaceFragment(Activity mActivity, Fragment fragment, boolean defaultAnimation) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = mActivity.getFragmentManager();
        // With flag 0, popBackStackImmediate pops back to the newest entry with this name, leaving
        // it on top, and returns true if one was found. In that case no transaction is made and
        // the passed fragment goes unused.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            // When defaultAnimation is false, slide_up/slide_down are used for enter, exit,
            // pop-enter and pop-exit.
            if (!defaultAnimation)
                ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down,
                        R.anim.slide_up, R.anim.slide_down);
            ft.replace(R.id.frame_container, fragment, backStateName);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

    }
}
