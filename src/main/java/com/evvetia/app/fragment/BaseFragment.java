package com.evvetia.app.fragment;

import android.support.v4.app.Fragment;

/** The app's fragments and the interface through which their activity hears from them. */
public class BaseFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tag);
    }
}
