package com.velnenor.hdl.uicomponents.firstpage;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

import java.util.List;

/**
 * This is the template for the Activity used to inform host application clients on host device status and issue actions on client device.
 * 
 */
public abstract class FirstPageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<FirstPageItem>>, ScrollFeedbackRecyclerView.FeedbackCallback {

    /**
     * Intent extra. When true on a fresh launch (no saved state), the mask view stays visible
     * until its first layout, and then handleStartFirstPageWithAnimation runs.
     */
    public static final String EXTRA_REQUEST_SHOWING_ANIMATION = "extraRequestShowingAnimation";
    
    /**
     * Both initLoader in onCreate and restartLoader in onStart use this id, so they refer to the
     * same loader.
     */
    protected static final int FIRST_PAGE_LOADER = 1;
    /**
     * Inclusive bounds for a battery level shown as text. A value outside 0..100 shows the
     * unknown-status string instead.
     */
    private static final int MIN_BATTERY_REMAINING_LV = 0;
    private static final int MAX_BATTERY_REMAINING_LV = 100;

    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private View mMaskView;
    private FloatingActionButton mFloatingActionButton;
    private FloatingActionButton mFloatingActionButtonRipple;
    private ImageView mHeaderImage;
    private ImageView mConnectionStateImage;
    private TextView mConnectionStateText;
    private ImageView mBatteryLevelImage;
    private TextView mBatteryLevelText;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FirstPageAdapter mAdapter;
    /**
     * Changes only on a transition, so the state list animator is replaced once per collapse or
     * expand rather than on every offset callback.
     */
    private boolean mIsCollapsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_page);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(getHeaderTitleResId());
        setSupportActionBar(mToolbar);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when fully expanded and reaches -getTotalScrollRange() when
                // collapsed. For example, with a range of 200, an offset of -200 counts as
                // collapsed.
                if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    if (!mIsCollapsed) {
                        mIsCollapsed = true;
                        // StateListAnimator and view elevation exist only from API 21, so older
                        // versions skip the elevation change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            int elevationResource = R.dimen.toolbar_elevation;
                            appBarLayout.setStateListAnimator(createStateListAnimator(appBarLayout, getResources().getDimensionPixelSize(elevationResource)));
                        }
                    }
                } else {
                    if (mIsCollapsed) {
                        mIsCollapsed = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Elevation 0 while not collapsed, so the app bar casts no shadow.
                            appBarLayout.setStateListAnimator(createStateListAnimator(appBarLayout, 0));
                        }
                    }
                }
            }
        });

        mMaskView = findViewById(R.id.mask_view);

        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        mFloatingActionButton.setImageResource(getFloatingActionButtonIconResId());
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subclass receives the mask view so it can animate it behind the button.
                handleFloatingActionButtonClicked(mFloatingActionButton, mMaskView);
            }
        });

        mFloatingActionButtonRipple = (FloatingActionButton) findViewById(R.id.floating_action_button_ripple);
        // Show animation at first activity launch. We need to check savedInstanceState in case the activity is re-created e.g. after screen rotation.

        boolean animateFirstPageLaunch = getIntent() != null && getIntent().getBooleanExtra(EXTRA_REQUEST_SHOWING_ANIMATION, false) && savedInstanceState == null;
        if (animateFirstPageLaunch) {
            // The listener removes itself on its first call, so the launch animation runs once,
            // after view sizes are known.
            mMaskView.getViewTreeObserver().addOnGlobalLayoutListener(mMaskViewOnGlobalLayoutListener);
        } else {
            // onCreate runs on the UI thread, so runOnUiThread hides the mask right away.
            hideMaskView();
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.activity_main_list);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);

        // The FAB animation waits for the list's first layout and runs only once.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(mRecyclerViewOnGlobalLayoutListener);

        mAdapter = new FirstPageAdapter(this, getViewHolderFactories());
        mRecyclerView.setAdapter(mAdapter);

        // Use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mHeaderImage = (ImageView) findViewById(R.id.activity_header_bg_image);

        mConnectionStateImage = (ImageView) findViewById(R.id.connected_image);
        mConnectionStateText = (TextView) findViewById(R.id.connected_text);

        mBatteryLevelImage = (ImageView) findViewById(R.id.battery_battery_status_image);
        mBatteryLevelText = (TextView) findViewById(R.id.battery_battery_status_text);

        // After recreation, initLoader reuses an existing loader with this id instead of creating
        // a new one.
        getLoaderManager().initLoader(FIRST_PAGE_LOADER, null, this);

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Restarting on every start replaces the loader, so the list is reloaded each time the
        // activity becomes visible.
        getLoaderManager().restartLoader(FIRST_PAGE_LOADER, null, this);
    }

    @Override
    public void onLoadFinished(Loader<List<FirstPageItem>> loader, List<FirstPageItem> data) {
        // The loader's list is handed over by reference and not copied.
        mAdapter.setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<FirstPageItem>> loader) {
        // Drops the adapter's reference to items the loader is releasing.
        mAdapter.clearItems();
    }

    /**
     * This method inflates the menu. Note that if clients will modify this menu
     * then they will have to handle the click events by overriding {@link AppCompatActivity#onOptionsItemSelected} method.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    };

    /**
     * Show or hide the FAB on the first page.
     * @param isVisible true to show the button, false to hide it.
     */
    protected void setActionButtonVisibility(final boolean isVisible) {
        // These setters post to the UI thread so they can be called from any thread. On the UI
        // thread, the Runnable runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    mFloatingActionButton.show();
                } else {
                    mFloatingActionButton.hide();
                }
                // Keep the ripple button in sync with the FAB
                setRippleButtonVisibility(isVisible);
            }
        });
    }

    protected void setRippleButtonVisibility(final boolean isVisible) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isVisible) {
                    mFloatingActionButtonRipple.show();
                } else {
                    mFloatingActionButtonRipple.hide();
                }
            }
        });
    }

    /**
     * Called when the host device connection state changed.
     */
    protected void onConnectionStateChanged() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mConnectionStateImage.setImageResource(getConnectionStateImageResId());
                mConnectionStateText.setText(getConnectionStateTextResId());
            }
        });
    }

    /**
     * Called when the host device battery level changed.<br>
     * The battery level presented on the host application usually same with host device battery level.
     */
    protected void onBatteryStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read once, so the image level and the text use the same value.
                int batteryLevel = getBatteryLevel();
                mBatteryLevelImage.setImageResource(getBatteryLevelImageResId());
                // The level selects the drawable state, for example within a level-list image.
                mBatteryLevelImage.setImageLevel(batteryLevel);

                // For example, 0 and 100 show text, while -1 or 101 show the unknown-status
                // string.
                if (batteryLevel >= MIN_BATTERY_REMAINING_LV && batteryLevel <= MAX_BATTERY_REMAINING_LV) {
                    mBatteryLevelText.setVisibility(View.VISIBLE);
                    mBatteryLevelText.setText(getBatteryLevelText(batteryLevel));
                } else {
                    // If the level value was unknown.
                    mBatteryLevelText.setText(R.string.host_strings_unknown_battery_status_txt);
                }
            }
        });
    }

    /**
     * Called when the header image has changed.
     */
    protected void onHeaderChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHeaderImage.setImageResource(getHeaderImageResId());
            }
        });
    }

    /**
     * Hide the {@link #mMaskView}.
     */
    protected void hideMaskView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Show the {@link #mMaskView}.
     */
    protected void showMaskView() {
        runOnUiThread(new Runnable () {
            @Override
            public void run() {
                mMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * @return A map where the key is the view type used by {@link FirstPageAdapter} to recycle view,
     * the value is a factory used to build {@link RecyclerView.ViewHolder}.
     */
    protected abstract SparseArray<ViewHolderFactory> getViewHolderFactories();

    /**
     * @return resource id of the image displayed in the header.
     */
    protected abstract int getHeaderImageResId();

    /**
     * @return Resource id of the image representing the connection state of the host device.
     */
    protected abstract int getConnectionStateImageResId();

    /**
     * @return Resource id of the string representing the connection state of the host device.
     */
    protected abstract int getConnectionStateTextResId();

    /**
     * @return Resource id of the image representing the battery state of the host device.
     */
    protected abstract int getBatteryLevelImageResId();

    /**
     * @return Battery remaining.
     */
    protected abstract int getBatteryLevel();

    /**
     * @return String representing the battery state of the host device.
     */
    protected abstract String getBatteryLevelText(int batteryRemainingLv);

    /**
     * @return resource id of the title displayed in the toolbar.
     */
    protected abstract int getHeaderTitleResId();

    /**
     * Called when the identify button is clicked.
     * 
     * @param fab The identify button view.
     * @param maskView The view to display behind the identify button.
     */
    protected abstract void handleFloatingActionButtonClicked(View fab, View maskView);

    /**
     * Override this function to handle animation for the floating action button after it has been inflated.
     * 
     * @param fab The identify button view.
     * @param fabRipple The ripple animation of the identify button.
     */
    protected abstract void handleStartFloatingActionButtonAnimation(View fab, View fabRipple);

    /**
     * Override this function to handle animation of the first page.
     * 
     * @param fab The identify button view.
     * @param maskView The view to display behind the identify button.
     */
    protected abstract void handleStartFirstPageWithAnimation(final View fab, final View maskView);

    /**
     * @return the resource id of the icon to display in the floating action button (FAB).
     */
    protected abstract int getFloatingActionButtonIconResId();

    /**
     * Callback when the maskview has been laid out.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mMaskViewOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed before starting, so later layouts do not run the launch animation again.
            mMaskView.getViewTreeObserver().removeOnGlobalLayoutListener(mMaskViewOnGlobalLayoutListener);
            handleStartFirstPageWithAnimation(mFloatingActionButton, mMaskView);
        }
    };

    /**
     * Callback when the recycler view has been laid out.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mRecyclerViewOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(mRecyclerViewOnGlobalLayoutListener);
            handleStartFloatingActionButtonAnimation(mFloatingActionButton, mFloatingActionButtonRipple);
        }
    };

    @Override
    public boolean isAppBarCollapsed() {
        // ScrollFeedbackRecyclerView reads this to decide whether to expand the app bar when the
        // list returns to its top.
        return mIsCollapsed;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mAppBarLayout.setExpanded(expanded);
    }

    /**
     * States are matched in the order added, and the first match wins. The
     * collapsible-but-not-collapsed case must stay ahead of the plain enabled entry. Called only
     * on API 21 and higher.
     */
    private StateListAnimator createStateListAnimator(final View control, float appBarElevation) {
        int elevationAnimationDurationResource = R.integer.app_bar_elevation_anim_duration;

        // Both animated states share this duration. The empty-state fallback switches instantly
        // (duration 0).
        final int duration = control.getResources().getInteger(elevationAnimationDurationResource);
        final StateListAnimator appBarAnimator = new StateListAnimator();
        // No elevation while the app bar is collapsible but not collapsed.
        appBarAnimator.addState(new int[] { android.R.attr.state_enabled,
                                R.attr.state_collapsible,
                                -R.attr.state_collapsed },
                ObjectAnimator.ofFloat(control, "elevation", 0).setDuration(duration));
        // Otherwise, when enabled, animate to the given elevation.
        appBarAnimator.addState(new int[] { android.R.attr.state_enabled },
                ObjectAnimator.ofFloat(control, "elevation", appBarElevation).setDuration(duration));
        // No elevation in any other state.
        appBarAnimator.addState(new int[0],
                ObjectAnimator.ofFloat(control, "elevation", 0).setDuration(0));
        return appBarAnimator;
    }
}
