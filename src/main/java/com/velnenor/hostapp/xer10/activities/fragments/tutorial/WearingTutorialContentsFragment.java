/*
 * Shows one wearing-guide page, with an image and a description. Both resource IDs are read from
 * the fragment arguments under KEY_WEARING_IMAGE and KEY_WEARING_DESCRIPTION, as filled in by
 * WearingGuideItem.getFragment.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

/**
 * Fragment for prompting to fit into a user's ear.
 *
 */
public class WearingTutorialContentsFragment extends Fragment {
    public static final String KEY_WEARING_IMAGE = "key_wearing_image";
    public static final String KEY_WEARING_DESCRIPTION = "key_wearing_description";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frag_wearing_tutorial, container, false);
        // Arguments are required. Without them getArguments returns null and the getInt below
        // throws NullPointerException.
        Bundle args = getArguments();

        ImageView imageView = (ImageView) layout.findViewById(R.id.image_view);
        imageView.setImageResource(args.getInt(KEY_WEARING_IMAGE));

        TextView descriptionText = (TextView) layout.findViewById(R.id.description_text);
        // setText(int) treats the value as a string resource ID and not as text.
        descriptionText.setText(args.getInt(KEY_WEARING_DESCRIPTION));

        return layout;
    }

}
