/*
 * Tests the first-page screen through a small FirstPageActivity subclass on a connected rig. The
 * subclass uses a low-battery loader and a firmware-card loader, with a view-holder factory keyed
 * by each card's view type. The tests change the state of the battery and firmware features.
 * cardTags lays out the RecyclerView and reports each child's tag or view type, and waitFor
 * repeats that check until the expected cards appear or disappear. A last test clicks the toolbar
 * switch of the battery-care settings screen and reads the stored preference and the title.
 */
package com.velnenor.hdl.uicomponents;

import static com.velnenor.hdl.HeadsetRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.hdl.HeadsetRig;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.ui.LowBatteryItem;
import com.velnenor.hdl.features.battery.ui.LowBatteryItemLoader;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.ui.FotaButtonCard;
import com.velnenor.hdl.features.fota.ui.FotaCardLoader;
import com.velnenor.hdl.features.fota.ui.FotaProgressCard;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageActivity;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageLoader;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.BatteryCareSettingsActivity;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.content.Xer10FotaImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The first-page template with its battery and firmware cards, and the toolbar-switch settings base.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {

    /**
     * One number keys both the low-battery loader and its view-holder factory, so a card of this
     * type finds the factory that inflates it.
     */
    private static final int LOW_BATTERY_VIEW_TYPE = 7;

    /**
     * Each test builds a new rig, and tearDown closes it.
     */
    private final HeadsetRig mRig = new HeadsetRig();

    @After
    public void tearDown() {
        mRig.close();
    }

    /** A host screen in short: the low-battery and firmware cards, battery text in the header. */
    public static class CardsActivity extends FirstPageActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // A theme only affects views inflated after it is set, so it comes before
            // super.onCreate.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Loader<List<FirstPageItem>> onCreateLoader(int id, Bundle args) {
            // The test expects the low-battery card ahead of the firmware card, the same order
            // these loaders are listed in.
            List<FirstPageItemLoader> loaders = Arrays.asList(
                    new LowBatteryItemLoader<>(LOW_BATTERY_VIEW_TYPE, R.drawable.battery_level,
                            R.string.uc_toolbar_switch_on, R.string.host_strings_unknown_battery_status_txt),
                    new FotaCardLoader<>());
            return new FirstPageLoader(this, new Handler(Looper.getMainLooper()), loaders);
        }

        @Override
        protected SparseArray<ViewHolderFactory> getViewHolderFactories() {
            // The low-battery card is keyed by LOW_BATTERY_VIEW_TYPE and the two firmware cards by
            // their view ids, which cardTags reports for cards without a tag.
            SparseArray<ViewHolderFactory> factories = new SparseArray<>();
            factories.put(LOW_BATTERY_VIEW_TYPE, new LowBatteryItem.LowBatteryItemViewHolderFactory());
            factories.put(com.velnenor.hdl.features.fota.R.id.firmware_update_button_card,
                    new FotaButtonCard.FotaButtonCardItemViewHolderFactory());
            factories.put(com.velnenor.hdl.features.fota.R.id.firmware_update_progress_card,
                    new FotaProgressCard.FotaProgressCardItemViewHolderFactory());
            return factories;
        }

        /**
         * Makes the protected onBatteryStateChanged callable from the test, so the header is
         * redrawn after the level changes.
         */
        void showBattery() {
            onBatteryStateChanged();
        }

        /**
         * The header, connection and icon hooks reuse one drawable and one string; only the title
         * and the battery text are checked.
         */
        @Override
        protected int getHeaderImageResId() {
            return R.drawable.battery_level;
        }

        @Override
        protected int getConnectionStateImageResId() {
            return R.drawable.battery_level;
        }

        @Override
        protected int getConnectionStateTextResId() {
            return R.string.uc_toolbar_switch_on;
        }

        @Override
        protected int getBatteryLevelImageResId() {
            return R.drawable.battery_level;
        }

        @Override
        protected int getBatteryLevel() {
            // Reads the level from the battery feature on each call, so a level set with
            // updateBatteryLevel shows up when showBattery next runs.
            return Feature.<BatteryController>get(BatteryController.FEATURE_NAME, this).getBatteryLevel();
        }

        @Override
        protected String getBatteryLevelText(int level) {
            return getString(R.string.host_strings_battery_remaining_txt, level);
        }

        @Override
        protected int getHeaderTitleResId() {
            return R.string.app_name;
        }

        /**
         * The floating-button and animation hooks do nothing, so no animation runs during these
         * tests.
         */
        @Override
        protected void handleFloatingActionButtonClicked(View fab, View maskView) {
        }

        @Override
        protected void handleStartFloatingActionButtonAnimation(View fab, View fabRipple) {
        }

        @Override
        protected void handleStartFirstPageWithAnimation(View fab, View maskView) {
        }

        @Override
        protected int getFloatingActionButtonIconResId() {
            return R.drawable.battery_level;
        }
    }

    /** The firmware card alone, so no other card reloads the page. */
    public static class FirmwareCardActivity extends CardsActivity {
        @Override
        public Loader<List<FirstPageItem>> onCreateLoader(int id, Bundle args) {
            // With this as the only loader, a list of size 1 can only be the firmware card.
            return new FirstPageLoader(this, new Handler(Looper.getMainLooper()),
                    Collections.<FirstPageItemLoader>singletonList(new FotaCardLoader<>()));
        }
    }

    /**
     * A RecyclerView creates children only during measure and layout, so the list is forced to
     * exactly 1080 by 1920 on every call. Only the children that fit in that area are counted.
     */
    private static List<Object> cardTags(CardsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.activity_main_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // For example, the low-battery card carries the tag string LowBatteryItem, while the
            // firmware button card has no tag and reports its view type,
            // firmware_update_button_card.
            tags.add(card.getTag() != null ? card.getTag()
                    : list.getChildViewHolder(card).getItemViewType());
        }
        return tags;
    }

    @Test
    public void cardsFollowBatteryAndFirmwareState() throws Exception {
        BatteryController battery = Feature.get(BatteryController.FEATURE_NAME, mRig.app);
        FotaController fota = Feature.get(FotaController.FEATURE_NAME, mRig.app);
        mRig.connect();
        // setup() creates, starts and resumes the activity, so the toolbar, header and list exist
        // for the checks that follow.
        CardsActivity activity = Robolectric.buildActivity(CardsActivity.class).setup().get();

        assertEquals(mRig.app.getString(R.string.app_name),
                ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle());
        battery.updateBatteryLevel(40);
        // The level is set on the feature before showBattery, which reads it back through
        // getBatteryLevel into the header text.
        activity.showBattery();
        assertEquals(mRig.app.getString(R.string.host_strings_battery_remaining_txt, 40),
                ((TextView) activity.findViewById(R.id.battery_battery_status_text)).getText().toString());
        // With the battery not low and no pending firmware, the list should settle with no cards.
        waitFor(() -> cardTags(activity).isEmpty());

        battery.setLowBattery(true);
        // One pending image of the FOTA_IMAGE_TYPE type gives the firmware loader a button card to
        // show.
        fota.setPendingFotaUpdates(Arrays.asList(fota.getFotaImage(Xer10FotaImage.FOTA_IMAGE_TYPE)), true);
        // cardTags is run afresh on each check, so this waits until both cards are laid out.
        waitFor(() -> cardTags(activity).size() == 2);
        assertEquals(Arrays.asList("LowBatteryItem",
                com.velnenor.hdl.features.fota.R.id.firmware_update_button_card), cardTags(activity));

        // no low-battery card while charging
        battery.setCharging(true);
        waitFor(() -> cardTags(activity).size() == 1);
        assertEquals(com.velnenor.hdl.features.fota.R.id.firmware_update_button_card,
                cardTags(activity).get(0));
    }

    @Test
    public void firmwareCardFollowsInteractionsAfterDisconnect() {
        FotaController fota = Feature.get(FotaController.FEATURE_NAME, mRig.app);
        // The returned controller is kept so the test can reach the accessory it last opened.
        AccessoryController<Command> controller = mRig.connect();
        CardsActivity activity = Robolectric.buildActivity(FirmwareCardActivity.class).setup().get();
        fota.setPendingFotaUpdates(Arrays.asList(fota.getFotaImage(Xer10FotaImage.FOTA_IMAGE_TYPE)), true);
        waitFor(() -> cardTags(activity).size() == 1);

        // The accessory is closed directly and a command interaction then starts. The card must
        // stay but its button must become disabled.
        controller.getLastAccessory().close();
        fota.startCommandInteraction(60000, false);
        waitFor(() -> cardTags(activity).size() == 1
                && !((Button) activity.findViewById(com.velnenor.hdl.features.fota.R.id.fota_card_button)).isEnabled());
    }

    @Test
    public void toolbarSwitchIsPersisted() {
        BatteryCareSettingsActivity activity =
                Robolectric.buildActivity(BatteryCareSettingsActivity.class).setup().get();
        Toolbar switchBar = activity.findViewById(R.id.toolbar_switch);
        String key = activity.getString(R.string.pref_key_caring_charge_mode);
        assertEquals(activity.getString(R.string.uc_toolbar_switch_off), switchBar.getTitle());

        // One click should flip the switch. Idling runs the posted work before the preference and
        // title are read.
        switchBar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A default of false makes this pass only if the click stored true under the key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false));
        assertEquals(activity.getString(R.string.uc_toolbar_switch_on), switchBar.getTitle());
        assertNotNull(activity.findViewById(R.id.switch_id_battery_care));
    }
}
