/*
 * Fragment that shows one tutorial image as a centre-cropped ImageView filling its container.
 * newInstance stores the drawable id in the fragment arguments, which onCreateView reads back.
 */
package com.melnoren.android.UI.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TutorialContentFragment extends Fragment {
    static final String RES_ID = "res";

    int resId;

    public static TutorialContentFragment newInstance(int resId) {
        Bundle b = new Bundle();
        b.putInt(RES_ID, resId);
        TutorialContentFragment tcf = new TutorialContentFragment();
        tcf.setArguments(b);
        return tcf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only a positive id is taken; a missing or zero argument leaves resId at 0, so the view
        // stays without an image.
        if (getArguments() != null && getArguments().getInt(RES_ID) > 0) {
            resId = getArguments().getInt(RES_ID);
        }
        if (resId > 0) {
            iv.setImageResource(resId);
        }
        return iv;
    }
}
