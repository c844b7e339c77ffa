/*
 * Shows a placeholder screen with a toolbar menu and pads the placeholder view below the status
 * bar. onCreateView inflates the layout. onViewCreated then inflates the menu, hides its debug
 * entry, maps menu clicks to activity launches, and registers a one-shot layout listener that
 * applies the top padding once the view is laid out.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceCommandsActivity;
import jp.co.draratro.agent.kizi.activities.AboutInfoActivity;
import jp.co.draratro.agent.kizi.activities.SettingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentPlaceholderFragment extends Fragment {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentPlaceholderFragment.class);
    /** URL address for open accuweather HP. */
    private static final String PAGE_ADDRESS_ACCUWEATHER = "http://accuweather.com/";

    private Toolbar mToolbar;
    private View placeholderView;

    /**
     * Kept as a field so the listener can remove itself after its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sagent_placeholder, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The menu must be inflated before removeDebugMenu can find the debug item.
        mToolbar.inflateMenu(R.menu.sagent_menu);
        removeDebugMenu();
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.menu_item_howto) {
                    startActivity(new Intent(getActivity(), SAgentVoiceCommandsActivity.class));
                } else if (id == R.id.menu_item_setting) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // The extra's value is this fragment's fully qualified class name.
                    intent.putExtra("jp.co.draratro.agent.kizi.activities.EXTRA_SAGENT_SETTING_START", SAgentPlaceholderFragment.class.getName());
                    startActivity(intent);
                } else if (id == R.id.menu_item_about) {
                    startActivity(new Intent(getActivity(), AboutInfoActivity.class));
                } else if (id == R.id.menu_item_accuweather) {
                    // Uses an implicit ACTION_VIEW intent, so whichever app handles web addresses
                    // opens the page.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                               Uri.parse(PAGE_ADDRESS_ACCUWEATHER));
                    startActivity(intent);
                } else if (id == R.id.menu_item_debug_setting) {
                    startActivity(new Intent(getActivity(), DebugSettingActivity.class));
                }

                // Returns true for every item, including ids not matched above, marking each click
                // as handled.
                return true;
            }
        });
        placeholderView = view.findViewById(R.id.placeholder_view);
        // Padding is set in a global layout callback, after the views are laid out, and the
        // listener then removes itself, so the padding is applied once.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                placeholderView.setPadding(0, SAgentHistoryFragment.getStatusBarHeight(getActivity()), 0, 0);
                placeholderView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        };
        placeholderView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * The first item with the debug id is both hidden and disabled; if the menu has no such item,
     * nothing changes.
     */
    private void removeDebugMenu() {
        // Hide and disable the debug setting menu item
        for (int i = 0; i < mToolbar.getMenu().size(); i++) {

            int menuId = mToolbar.getMenu().getItem(i).getItemId();
            if (menuId == R.id.menu_item_debug_setting) {

                mToolbar.getMenu().getItem(i).setVisible(false);
                mToolbar.getMenu().getItem(i).setEnabled(false);
                break;
            }
        }

    }
}
