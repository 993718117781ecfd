package com.alvinor.blockpuzzle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class SlashActivityFragment extends Fragment {

    public SlashActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the splash layout. attachToRoot is false because the fragment manager adds the view
     * to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
