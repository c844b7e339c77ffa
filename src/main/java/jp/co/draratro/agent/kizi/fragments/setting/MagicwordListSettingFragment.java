/*
 * Shows each stored magic word entry as a row with the app's label, icon and words inside the
 * content holder, or a placeholder layout when there are none. The host is a
 * MagicwordSettingActivity. The list is built in onViewCreated from the host's MagicwordSetting,
 * and calling setAppListView again rebuilds it after clearing the holder. Tapping a row starts
 * MagicwordEditActivity through the host, passing the row position.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.kizi.activities.MagicwordEditActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;
import jp.co.draratro.agent.kizi.utils.MagicwordSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagicwordListSettingFragment extends BaseFragment {

    private final Logger mLogger = LoggerFactory.getLogger(MagicwordListSettingFragment.class);

    private MagicwordSettingActivity mActivity = null;
    /**
     * Copied from the host in onViewCreated; while it is null, setAppListView does nothing.
     */
    private MagicwordSetting mMagicwordSetting = null;

    private View mRootView;
    /**
     * Container that setAppListView empties and refills on each call.
     */
    private LinearLayout mContentHolder;

    public MagicwordListSettingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    /**
     * Below M this override performs the cast; from M on it returns after super and leaves the
     * cast to onAttach(Context).
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        } else {
            onAttachActivity(activity);
        }
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        mActivity = MagicwordSettingActivity.class.cast(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView =  inflater.inflate(R.layout.sagent_magicword_list_setting_fragment, container, false);
        mContentHolder = (LinearLayout) mRootView.findViewById(R.id.content_holder);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here, once the view exists, because setAppListView needs both the setting and
        // mContentHolder.
        mMagicwordSetting = mActivity.getMagicwordSetting();
        setAppListView();
    }

    public void setAppListView() {
        if (mMagicwordSetting != null) {
            // Rows come from cleanMagicwordList, not the raw list. The row position handed to the
            // editor indexes this list, but the edit fragment looks it up in getMagicwordList, so
            // the two lists must stay aligned.
            List<MagicwordItem> mDataList = mMagicwordSetting.cleanMagicwordList();
            mContentHolder.removeAllViews();
            if(mDataList.size() > 0) {
                mActivity.getLayoutInflater().inflate(R.layout.sagent_magicword_list_setting_list, mContentHolder);
                // Found through mRootView because the list layout was just inflated under
                // mContentHolder.
                ListView listView = (ListView) mRootView.findViewById(R.id.app_list);
                listView.setAdapter(new MagicwordListAdapter(mActivity, mDataList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(mActivity.getApplicationContext(),MagicwordEditActivity.class);
                        intent.putExtra("jp.co.draratro.agent.convoy.activities.EXTRA_MAGICWORD_SELECTED_POSITION", position);
                        // Started from the activity rather than the fragment, so the activity's
                        // onActivityResult receives the REQUEST_MAGICWORD_EDIT result.
                        mActivity.startActivityForResult(intent, MagicwordSettingActivity.REQUEST_MAGICWORD_EDIT);
                    }
                });
            } else {
                mActivity.getLayoutInflater().inflate(R.layout.sagent_magicword_list_setting_nothing, mContentHolder);
            }
        }
    }

    private class MagicwordListAdapter extends ArrayAdapter<MagicwordItem> {
        private final LayoutInflater mInflater;

        public MagicwordListAdapter(Context context, List<MagicwordItem> magicwords) {
            super(context, R.layout.sagent_magicword_list_setting_item);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addAll(magicwords);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on every call but is kept only for newly inflated rows;
            // recycled rows replace it with the holder stored in their tag.
            MagicwordListSettingFragment.ViewHolder holder = new MagicwordListSettingFragment.ViewHolder();
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.sagent_magicword_list_setting_item, parent, false);
                holder.magicwords = (TextView) convertView.findViewById(R.id.words);
                holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (MagicwordListSettingFragment.ViewHolder) convertView.getTag();
            }

            MagicwordItem item = getItem(position);
            // Words are joined with " / ", so [hello, open] becomes "hello / open"; an empty word
            // list gives an empty label.
            String words = "";
            for(int i=0; i<item.getMagicwords().size(); i++) {
                if (!words.equals("")) {
                    words += " / ";
                }
                words += item.getMagicwords().get(i);
            }
            holder.magicwords.setText(words);

            holder.appName.setText(mMagicwordSetting.getAppLabel(item));
            holder.imageIcon.setImageDrawable(mMagicwordSetting.getAppIcon(item));

            return convertView;
        }
    }

    /**
     * Caches the three child views of a row, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        TextView magicwords;
        TextView appName;
        ImageView imageIcon;
    }
}
