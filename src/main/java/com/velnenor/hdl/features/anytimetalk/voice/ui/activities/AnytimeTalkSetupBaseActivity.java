package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.ViewUtil;

/**
 * Base class for AAT setup item Activity
 */
public abstract class AnytimeTalkSetupBaseActivity extends Activity {

    /**
     * Unused in the shown code. It is a Class object rather than a String tag.
     */
    private static final Class<AnytimeTalkSetupBaseActivity> LOG_TAG = AnytimeTalkSetupBaseActivity.class;

    /**
     * Intent extra keys shared by the goto* launchers below and the activities that read them.
     * Launcher and reader must use the same constant.
     */
    public static final String KEY_SHOW_PAGE_NUMBER = "key_show_page_number";
    public static final String KEY_GOOGLE_ACCOUNT = "key_google_account";
    public static final String KEY_GROUP_ID = "key_group_id";
    public static final String KEY_IS_INVITED = "key_is_invited";
    public static final String KEY_URI = "key_uri";
    public static final String KEY_NEED_TO_JOIN = "key_need_to_join";

    protected AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    protected AnytimeTalkRequestController mAnytimeTalkRequestController;

    /**
     * onCreate method
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Status and navigation bar colouring is only available from Lollipop.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, or the window does not draw the bar
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.anytime_talk_primary_color));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.anytime_talk_primary_color));
        }

        // Both controllers are looked up by feature name and cast to the expected type.
        // getAppString, getAppDrawable and the other resolvers dereference
        // mAnytimeTalkVoiceController, so they may only run after this point.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature
                .get("hdl_feature_anytime_talk_voice", this);
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature
                .get("hostapp_feature_anytime_talk_voice", this);
    }

    /**
     * onResume method
     */
    @Override
    protected void onResume() {
        // Drawables and text are refreshed on every resume, not only at creation. Subclasses set
        // their text in updateAllText so it is reapplied each time the screen returns.
        super.onResume();
        updateDrawables();
        updateAllText();
    }

    /**
     * Updates all displayed text.
     */
    protected abstract void updateAllText();

    /**
     * No-op by default. Subclasses override it to load images through the voice controller.
     */
    protected void updateDrawables() {}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Displays error toast.
     */
    public void showErrorToast() {
        // The message is resolved through the controller, like all other visible text.
        showToast(getAppString(R.string.strings_att_initial_setup_current_att_unavailable_toast_txt),
                Toast.LENGTH_LONG);
    }

    /**
     * Displays notification on toast
     * @param message
     *          a text displaying on toast
     * @param showLength
     *          the duration to display toast.
     */
    public void showToast(final String message, final int showLength) {
        // May be called from any thread. The toast is posted to the UI thread, and the activity is
        // captured for use inside the Runnable.
        final AnytimeTalkSetupBaseActivity activity  = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, showLength).show();
            }
        });
    }

    /**
     * Enable Anytime talk settings.
     */
    protected void enableAnytimeTalk() {
        // Marks sign-in, enabled, setup and first-setup state all as done in one step.
        AnytimeTalkSettings settings = new AnytimeTalkSettings(this);
        settings.setAnytimeTalkGoogleSignInState(true);
        settings.setAnytimeTalkEnabled(true);
        settings.setAnytimeTalkSetupState(true);
        settings.setAnytimeTalkFirstSetupState(true);
    }

    /**
     * Opens the first page.
     *
     * @param context AndroidContext
     */
    public static void gotoLandingView(Context context) {
        // Static, so the controller is looked up from the given context instead of an instance
        // field.
        AnytimeTalkVoiceController anytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        anytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.FIRST_PAGE);
    }

    /**
     * Opens AnytimeTalkSetupFinishActivity.
     *
     * @param context AndroidContext
     */
    public static void gotoSetupFinishActivity(Context context) {
        Intent intent = new Intent(context, AnytimeTalkSetupFinishActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context. Launchers below
        // that omit the flag need an Activity context, or startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Opens AnytimeTalkLongPressTutorialActivity.
     *
     * @param context AndroidContext
     * @param showPageNumber whether to show the page number
     */
    public static void gotoLongPressTutorialActivity(Context context, boolean showPageNumber) {
        Intent intent = new Intent(context, AnytimeTalkLongPressTutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkOoBeVoiceStampActivity.
     *
     * @param context AndroidContext
     * @param showPageNumber whether to show the page number
     */
    public static void gotoVoiceStampActivity(Context context, boolean showPageNumber) {
        Intent intent = new Intent(context, AnytimeTalkOoBeVoiceStampActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkSettingsActivity.
     *
     * @param context AndroidContext
     */
    public static void gotoAnytimeTalkSettingsActivity(Context context) {
        Intent intent = new Intent(context, AnytimeTalkSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkGroupCreateJoinActivity.
     *
     * @param context AndroidContext
     * @param showPageNumber whether to show the page number
     * @param googleAccount google account name
     */
    public static void gotoCreateJoinActivity(Context context, boolean showPageNumber, String googleAccount) {
        Intent intent = new Intent(context, AnytimeTalkGroupCreateJoinActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, googleAccount);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkCreateGroupActivity.
     *
     * @param context   AndroidContext
     * @param showPageNumber whether to show the page number
     * @param googleAccount google account name
     * @param groupId id of an existing group, or null to create a new one
     */
    public static void gotoCreateGroup(Context context,
                                boolean showPageNumber, String googleAccount, String groupId) {
        Intent intent = new Intent(context, AnytimeTalkCreateGroupActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, googleAccount);
        intent.putExtra(KEY_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkInviteByAppsActivity.
     *
     * @param context   AndroidContext
     * @param groupId   groupId
     */
    public static void gotoInviteByAppsActivity(Context context,
                                                       String groupId) {
        Intent intent = new Intent(context, AnytimeTalkInviteByAppsActivity.class);
        intent.putExtra(KEY_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkJoinGroupActivity.
     *
     * @param context   AndroidContext
     * @param showPageNumber whether to show the page number
     * @param googleAccount google account name
     * @param tempGroupId tempGroupId
     */
    public static void gotoJoinGroup(Context context,
                                boolean showPageNumber, String googleAccount, String tempGroupId) {
        Intent intent = new Intent(context, AnytimeTalkJoinGroupActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, googleAccount);
        intent.putExtra(KEY_GROUP_ID, tempGroupId);
        // KEY_IS_INVITED is false here and true in the Uri overload. The receiver uses it to
        // decide whether KEY_GROUP_ID or KEY_URI holds the target.
        intent.putExtra(KEY_IS_INVITED, false);
        context.startActivity(intent);
    }
    /**
     * Opens AnytimeTalkJoinGroupActivity.
     *
     * @param context   AndroidContext
     * @param showPageNumber whether to show the page number
     * @param googleAccount google account name
     * @param uri invitation uri
     */
    public static void gotoJoinGroup(Context context,
                                boolean showPageNumber, String googleAccount, Uri uri) {
        Intent intent = new Intent(context, AnytimeTalkJoinGroupActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, googleAccount);
        intent.putExtra(KEY_URI, uri);
        intent.putExtra(KEY_IS_INVITED, true);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkQrCodeScanActivity.
     *
     * @param context   a context you use now
     * @param showPageNumber whether to show the page number
     * @param googleAccount google account name
     */
    public static void gotoQrCodeScanActivity(Context context,
                                              boolean showPageNumber, String googleAccount) {
        Intent intent = new Intent(context, AnytimeTalkQrCodeScanActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, googleAccount);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkGoogleSignInActivity.
     *
     * @param context AndroidContext
     * @param showPageNumber whether to show the page number
     * @param isInvited whether inviting
     */
    public static void gotoGoogleSignIn(Context context, boolean showPageNumber,
                                        boolean isInvited) {
        Intent intent = new Intent(context, AnytimeTalkGoogleSignInActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, showPageNumber);
        intent.putExtra(KEY_IS_INVITED, isInvited);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens AnytimeTalkReceiveInvitationActivity.
     *
     * @param context AndroidContext
     * @param needToJoin whether join
     */
    public static void gotoReceiveInvitationActivity(Context context, boolean needToJoin) {
        Intent intent = new Intent(context, AnytimeTalkReceiveInvitationActivity.class);
        intent.putExtra(KEY_NEED_TO_JOIN, needToJoin);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP finishes any activities above an existing instance in the task instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Resize main text size.
     *
     * @param view text view to resize
     * @param maxHeight maximum text height in pixels
     */
    protected void resizeCardText(TextView view, int maxHeight) {
        // Available text width is the display width minus card and text margins on both sides. For
        // example, 1080 - 2 * (16 + 24) = 1000 px.
        int cardMargin = ViewUtil.dimenPx(this, R.dimen.anytime_talk_setup_card_margin_side);
        int textMargin = ViewUtil.dimenPx(this, R.dimen.anytime_talk_setup_text_margin_side);
        ViewUtil.resizeTextViewFont(view,
                ViewUtil.getDisplayWidthPx(this) - 2 * (cardMargin + textMargin), maxHeight);
    }

    /**
     * @param id string resource id
     * @return specified String object
     */
    protected String getAppString(int id) {
        // The resource string is only a lookup key. The displayed text comes from the controller,
        // not from this app's resources.
        String key = getString(id);
        return mAnytimeTalkVoiceController.getString(key);
    }

    /**
     * @param id string resource id
     * @param formatArgs The format arguments that will be used for substitution.
     * @return specified String object
     */
    protected String getAppString(int id, Object... formatArgs) {
        String key = getString(id);
        return mAnytimeTalkVoiceController.getString(key, formatArgs);
    }

    /**
     * @param id string resource id
     * @return specified CharSequence object which may be styled
     */
    protected CharSequence getAppText(int id) {
        String key = getString(id);
        return mAnytimeTalkVoiceController.getText(key);
    }

    protected Drawable getAppDrawable(int id) {
        String key = getString(id);
        return mAnytimeTalkVoiceController.getDrawable(key);
    }

    /**
     * @param view ImageView object to replace image
     * @param id string resource id
     */
    protected void setImageDrawable(ImageView view, int id) {
        // A null view is ignored, so layouts that lack the view can still call this.
        if (view != null) {
            String key = getString(id);
            view.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(key));
        }
    }

    protected void setProgressDrawable(ProgressBar view, int id) {
        if (view != null) {
            String key = getString(id);
            view.setProgressDrawable(mAnytimeTalkVoiceController.getDrawable(key));
        }
    }
}
