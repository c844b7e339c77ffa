/*
 * Flattens a list of section headers and a parallel list of row lists into one ListView sequence,
 * where each section adds a header entry followed by its rows. Positions resolve through an index
 * path list built once in the constructor, in which row -1 marks a header. Headers cannot be
 * clicked. Rows are bound through view holders that are reused via the convertView tag. Section 1
 * gets special treatment: its checkboxes are hidden and its first row is relabelled as "select
 * other app" with an add icon. The enable flag decides how row checkboxes are tinted or greyed,
 * and measure mode skips binding icons and check states.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationAdapter extends BaseAdapter {
    /**
     * Row value that marks a header entry in the index path list, since real rows start at 0.
     */
    private static final int INDEX_PATH_ROW_HEADER = -1;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<VoiceNotificationSectionHeaderData> mSectionList;
    private final List<List<VoiceNotificationSectionRowData>> mRowList;
    /**
     * Built only once, so the section and row lists must not change in size afterwards, or
     * getCount and the lookups go out of step.
     */
    private final List<VoiceNotificationIndexPath> indexPathList;
    private boolean mMeasureMode;
    /**
     * Changed through setmIsEnable; it only affects rows bound after the change, so the list must
     * be redrawn to show it.
     */
    private boolean mIsEnable;

    private final SAgentVoiceNotificationActivity mActivity;
    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationAdapter.class);
    /**
     * Typed null root, so layouts are inflated with no parent and are not attached.
     */
    private final ViewGroup nullParent = null;

    /**
     * rowData needs an entry for every section in sectionTexts, since getIndexPathList reads
     * rowData.get(section) for each one. The context must be a SAgentVoiceNotificationActivity or
     * the cast throws.
     */
    public VoiceNotificationAdapter(@NonNull Context context,
                                    @NonNull List<VoiceNotificationSectionHeaderData> sectionTexts,
                                    @NonNull List<List<VoiceNotificationSectionRowData>> rowData,
                                    boolean isEnable) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSectionList = sectionTexts;
        mRowList = rowData;
        indexPathList = getIndexPathList(sectionTexts, rowData);
        mIsEnable = isEnable;

        mActivity = SAgentVoiceNotificationActivity.class.cast(context);
    }

    public void setmIsEnable(boolean isEnable) {
        this.mIsEnable = isEnable;
    }

    @Override
    public int getCount() {
        return indexPathList.size();
    }

    @Override
    public Object getItem(int position) {
        VoiceNotificationIndexPath indexPath = indexPathList.get(position);
        // Example: with row sizes [2,1], position 3 maps to (1,-1) and returns header 1, and
        // position 4 maps to (1,0) and returns row 0 of section 1.
        return this.isHeader(indexPath) ? mSectionList.get(indexPath.section) : mRowList.get(indexPath.section).get(indexPath.row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLogger.debug("getView is called.");

        VoiceNotificationIndexPath indexPath = indexPathList.get(position);
        return this.isHeader(indexPath) ? viewForHeaderInSection(convertView, indexPath.section) : cellForRowAtIndexPath(convertView, indexPath);
    }

    @Override
    public boolean isEnabled(int position) {
        mLogger.debug("getView is called.");

        VoiceNotificationIndexPath indexPath = indexPathList.get(position);
        // Headers are not selectable; rows fall back to BaseAdapter's default.
        if(isHeader(indexPath)) {
            return false;
        }

        return super.isEnabled(position);
    }

    private View viewForHeaderInSection(View convertView, int section) {

        ListHeaderViewHolder holder = null;
        View view = convertView;
        // getViewTypeCount is not overridden, so the ListView may hand back a recycled row view
        // here; any view without a header holder tag is thrown away and re-inflated.
        if (view != null) {
            Object tag = view.getTag();
            if (ListHeaderViewHolder.class.isInstance(tag)) {
                holder = ListHeaderViewHolder.class.cast(tag);
            } else {
                view = null;
            }
        }
        if (view == null) {
            view = mInflater.inflate(R.layout.sagent_voicenotification_list_header, nullParent);
            holder = new ListHeaderViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.app_list_title);
            view.setTag(holder);
        }

        VoiceNotificationSectionHeaderData header = mSectionList.get(section);
        holder.titleText.setText(header.title);

        return view;
    }

    private View cellForRowAtIndexPath(View cellView, VoiceNotificationIndexPath indexPath) {
        mLogger.debug("cellForRowAtIndexPath is called.");

        ListRowViewHolder holder = null;
        View view = cellView;
        // Same recycling check as for headers, but it keeps only views tagged with a row holder.
        if (view != null) {
            Object tag = view.getTag();
            if (ListRowViewHolder.class.isInstance(tag)) {
                holder = ListRowViewHolder.class.cast(tag);
            } else {
                view = null;
            }
        }
        if (view == null) {
            view = mInflater.inflate(R.layout.sagent_voicenotification_list_row, nullParent);

            holder = new ListRowViewHolder();
            holder.titleText = (TextView)view.findViewById(R.id.sagent_voicenotification_appNameText);
            holder.appImage = (ImageView)view.findViewById(R.id.sagent_voicenotification_appImageView);
            holder.checkBox = (CheckBox)view.findViewById(R.id.sagent_voicenotification_checkBox);
            // Captures the top layout's original background once at inflation. It is restored on
            // every bind, because the special row and last rows replace it with a transparent one
            // that a recycled view would otherwise keep.
            holder.background = view.findViewById(R.id.sagent_voicenotification_list_topLayout).getBackground();

            view.setTag(holder);
        }

        VoiceNotificationSectionRowData rowData = mRowList.get(indexPath.section).get(indexPath.row);
        view.findViewById(R.id.sagent_voicenotification_list_topLayout).setBackground(holder.background);
        // The tag is cleared on every bind and set only on the special first row of section 1, so
        // a recycled view never carries it onto another row.
        holder.titleText.setTag(null);

        // update title
        holder.titleText.setText(rowData.getAppName());

        // In measure mode only the text is bound, which skips the PackageManager icon lookup.
        if (!mMeasureMode) {
            holder.appImage.setImageDrawable(getVoiceNotificationAppIcon(rowData.getAppPackage()));
            holder.checkBox.setChecked(rowData.isAppChecked());
        }

        // The first row of section 1, position (1,0), is overwritten after normal binding: its
        // label, icon and tag become the "select other app" entry and its background becomes
        // transparent.
        if(indexPath.section == 1 && indexPath.row == 0) {
            holder.titleText.setText(mActivity.getResources().getString(R.string.sagent_setting_menu_selectotherapp));
            holder.appImage.setImageResource(R.drawable.sagent_ic_add_black_48dp);
            holder.titleText.setTag(mActivity.getResources().getString(R.string.sagent_setting_menu_selectotherapp));
            RelativeLayout container = (RelativeLayout)view.findViewById(R.id.sagent_voicenotification_list_topLayout);
            container.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

        // Before Lollipop the button drawable is wrapped and tinted: grey when disabled, accent
        // when checked, grey otherwise. From Lollipop on, a disabled-colour SRC_IN filter is
        // applied only when the adapter is disabled, and it is cleared otherwise.
        Drawable drawable = CompoundButtonCompat.getButtonDrawable(holder.checkBox);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                if (!mIsEnable) {
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.radio_button_secondary_color));
                } else if (rowData.isAppChecked()) {
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.sagent_local_accent_color_light));
                } else {
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.radio_button_secondary_color));
                }
                holder.checkBox.setButtonDrawable(drawable);
            }
        } else {
            if (drawable != null) {
                if (!mIsEnable) {
                    drawable.setColorFilter(ContextCompat.getColor(mContext, R.color.radio_button_disabled_color), PorterDuff.Mode.SRC_IN);
                } else {
                    drawable.clearColorFilter();
                }
            }
        }

        // Section 1 rows never show a checkbox; every other section shows it again, which matters
        // for recycled views.
        if(indexPath.section == 1) {
            holder.checkBox.setVisibility(View.GONE);
        }else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        //セクション内の最後のアプリリストかどうかのチェック
        if(indexPath.row + 1 == mRowList.get(indexPath.section).size()) {
            RelativeLayout container = (RelativeLayout)view.findViewById(R.id.sagent_voicenotification_list_topLayout);
            container.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

        return view;
    }

    /**
     * Example: two sections with row sizes [2,1] give (0,-1),(0,0),(0,1),(1,-1),(1,0), so getCount
     * is 5.
     */
    private List<VoiceNotificationIndexPath> getIndexPathList(List<VoiceNotificationSectionHeaderData> sectionTexts, List<List<VoiceNotificationSectionRowData>> rowData) {
        List<VoiceNotificationIndexPath> result = new ArrayList<>();
        for (int section = 0; section < sectionTexts.size(); ++section) {
            VoiceNotificationIndexPath header = new VoiceNotificationIndexPath();
            header.section = section;
            header.row = INDEX_PATH_ROW_HEADER;
            result.add(header);
            List<VoiceNotificationSectionRowData> rows = rowData.get(section);
            for (int row = 0; row < rows.size(); ++row) {
                VoiceNotificationIndexPath indexPath = new VoiceNotificationIndexPath();
                indexPath.section = section;
                indexPath.row = row;
                result.add(indexPath);
            }
        }
        return result;
    }

    private boolean isHeader(VoiceNotificationIndexPath indexPath) {
        return INDEX_PATH_ROW_HEADER == indexPath.row;
    }

    /**
     * Returns null when the package cannot be resolved or the lookup throws;
     * setImageDrawable(null) then clears the image.
     */
    private Drawable getVoiceNotificationAppIcon(String packageName){

        Drawable appIcon = null;
        if(mActivity != null){
            PackageManager pm = mActivity.getPackageManager();
            if(pm != null){
                try{
                    appIcon = pm.getApplicationIcon(packageName);
                } catch(Exception e){
                    // Do nothing if return null.
                }
            }
        }
        return appIcon;
    }

    /**
     * While set, getView skips icon and check-state binding.
     */
    protected void setMeasureMode(boolean measureMode) {
        mMeasureMode = measureMode;
    }

    /*package*/
    static class ListHeaderViewHolder {
        TextView titleText;
    }

    /*package*/
    static class ListRowViewHolder {
        TextView titleText;
        CheckBox checkBox;
        ImageView appImage;
        Drawable background;
    }
}
