/*
 * Shows a battery card with two labelled levels, one for the phone and one for an accessory, read
 * once from a BatteryCheckPresentation. The constructor does all the work: it clamps both levels,
 * gets the VoiceModel from the hosting activity for the current locale, inflates the layout into
 * this view and fills four text views. The lifecycle overrides only log, apart from dropping one
 * text view reference on detach.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentation;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryView extends LinearLayout {
    private final Logger mLogger = LoggerFactory.getLogger(BatteryView.class);
    private VoiceModel mVoiceModel;
    private TextView mSmartPhoneNameTextView;
    private TextView mSmartPhoneTextView;
    private TextView mAccessaryNameTextView;
    private TextView mAccessaryTextView;

    public BatteryView(final Context context, final BatteryCheckPresentation presentation) {
        super(context, null);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);

        // A level at or below zero shows as 0, so -1 displays "0" while 85 displays "85"; the
        // getter is called twice, once for the test and once for the value.
        int smartLevel = 0;
        if (presentation.getSmartPhoneBatteryLevel() > 0) {
            smartLevel = presentation.getSmartPhoneBatteryLevel();
        }

        int accessaryLevel = 0;
        if (presentation.getAccessoryBatteryLevel() > 0) {
            accessaryLevel = presentation.getAccessoryBatteryLevel();
        }

        mLogger.debug("BatteryView");
        // The context must be a BaseActivity or this cast throws ClassCastException; its
        // VoiceModel supplies the locale used for both labels.
        mVoiceModel = (VoiceModel) ((BaseActivity) context).getModel(ModelType.VOICE);
        // Inflating with this view as root attaches the layout as children of this LinearLayout,
        // so the findViewById calls below search this view's own tree.
        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_battery, this);
        mSmartPhoneNameTextView = (TextView) findViewById(R.id.smart_phone_name);
        // Each label is resolved by ResourceUtil from the voice model's current locale, in string
        // form, together with a default resource string.
        mSmartPhoneNameTextView.setText(ResourceUtil.getLangTypeString(context, mVoiceModel.getCurrentLocale().toString(), context.getResources().getString(R.string.sagent_battery_smartphone)));
        mSmartPhoneTextView = (TextView) findViewById(R.id.smart_phone);
        mSmartPhoneTextView.setText(String.valueOf(smartLevel));
        mAccessaryNameTextView = (TextView) findViewById(R.id.accessory_name);
        mAccessaryNameTextView.setText(ResourceUtil.getLangTypeString(context, mVoiceModel.getCurrentLocale().toString(), context.getResources().getString(R.string.sagent_battery_xperiaear)));
        mAccessaryTextView = (TextView) findViewById(R.id.accessory_battery);
        mAccessaryTextView.setText(String.valueOf(accessaryLevel));

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        mSmartPhoneTextView = null;
        super.onDetachedFromWindow();
    }
}
