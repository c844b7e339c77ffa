/*
 * Base activity that installs a toolbar as the support action bar and can hide its title and up
 * arrow until a shared element transition ends, then restores them and slides the content view up
 * from the bottom of the screen. On Lollipop and later, onCreate sets fade enter and exit
 * transitions on the window. Subclasses call setUpActionBar after setting a layout that holds the
 * toolbar, and supply the title, color and transition name through the abstract getters.
 */
package com.velnenor.hdl.uicomponents.activity;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.View;
import android.view.Window;

import com.velnenor.hdl.uicomponents.R;

import java.util.List;

/**
 * Activity that sets up an activity with the actionbar documented in the
 * HDL UX Guide.
 */
public abstract class ActionbarTransitionActivity extends AppCompatActivity {

    /**
     * Milliseconds the content slide-in and fade-in take.
     */
    private static final int ANIMATION_DURATION = 500;
    private static final int ALPHA_TRANSPARENT = 0;
    private static final int ALPHA_VISIBLE = 1;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window only accepts a feature request before its content is set, so this runs
            // ahead of super.onCreate and any setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            Fade fade = new Fade();
            // Excluding the system bar backgrounds keeps them from fading along with the content.
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            fade.excludeTarget(android.R.id.navigationBarBackground, true);

            getWindow().setEnterTransition(fade);
            getWindow().setExitTransition(fade);
        }

        // Call super after CONTENT_TRANSITIONS feature request
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the actionbar. The content in the actionbar can be set to be immediately visible
     * or cleared and added later, together with a slide-in of the content, when the shared
     * element transition ends.
     *
     * @param animateContent True if the actionbar content is set immediately, false if it is
     *                            added after the shared element transition.
     */
    protected void setUpActionBar(boolean animateContent) {
        addActionBar();
        // True shows the title and up arrow at once; false defers them to the end of the shared
        // element transition.
        if (animateContent) {
            addActionBarContent();
        } else {
            setUpAnimation();
        }
    }

    private void addActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(actionBar);
        // getColor takes a color resource id, so getActionBarColor must return a resource id, not
        // a color value.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(getActionBarColor())));
    }

    private void addActionBarContent() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getActionBarTitle());
    }

    private void clearActionBarContent() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(null);
    }

    private void setUpAnimation() {
        clearActionBarContent();

        Toolbar actionbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // The toolbar gets this transition name, so the launching activity must give its own
        // shared view the same name.
        ViewCompat.setTransitionName(actionbar, getString(getTransitionStringResId()));

        // Below Lollipop there is no shared element transition, so the content is restored and
        // slid in at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames,
                                               List<View> sharedElements,
                                               List<View> sharedElementSnapshots) {
                    addActionBarContent();
                    slideInContent();
                }
            });
        } else {
            addActionBarContent();
            slideInContent();
        }
    }

    private void slideInContent() {
        View content = findViewById(R.id.content);
        // Layouts without a view with this id skip the slide.
        if (content != null) {
            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);

            // The content starts one screen height down; on a display 1920 pixels tall it moves up
            // 1920 pixels while going from transparent to opaque.
            content.setTranslationY(screenSize.y);
            content.setAlpha(ALPHA_TRANSPARENT);
            content.animate()
                    .translationY(0)
                    .alpha(ALPHA_VISIBLE)
                    .setDuration(ANIMATION_DURATION)
                    .start();
        }
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, the default handling pops one; otherwise the activity
        // finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    protected abstract String getActionBarTitle();

    protected abstract int getActionBarColor();

    protected abstract int getTransitionStringResId();
}
