/*
 * Serves as a base for fragments that supply a layout id and two setup hooks. onCreateView
 * inflates getLayout() and calls initView once, caching the root view. onViewCreated then calls
 * init.
 */
package com.alnerix.mStation.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host Activity for subclasses; it is set before onCreateView runs.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayout(), container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * get id resource layout file xml
     *
     * @return id layout
     */
    protected abstract int getLayout();

    /**
     * Init all componenst, objects, data
     */
    protected abstract void initView(View view);

    protected abstract void init();
}
