/*
 * Shows the settings screen body under a toolbar: it inflates the setting layout, sets the toolbar
 * title from a string resource, and adds a back arrow.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;

/**
 * The fragment that shows the setting screen with a toolbar
 * whose back button finishes the activity.
 */
public class SettingPlaceholderFragment extends Fragment {
    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sagent_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);

        // The title goes into a TextView inside the toolbar layout, not through the toolbar's own
        // title.
        TextView title = (TextView)mToolbar.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.sagent_setting_title_from_k));

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole host activity rather than popping only this fragment.
                getActivity().finish();
            }
        });

    }

}
