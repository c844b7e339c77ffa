package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.recipe.news.NewsModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.activities.NewsCategorySettingActivity;
import jp.co.draratro.agent.kizi.model.setting.NewsCategoryItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a fragment that sets up the category display order in news applications.
 * It supports drag&drop changing.
 */
public class NewsCategorySettingFragment extends BaseFragment {
    /**
     * Logger is per instance and created with the fragment.
     */
    private final Logger mLogger = LoggerFactory.getLogger(NewsCategorySettingFragment.class);
    private View mRootView;
    private NewsCategorySettingActivity mActivity;
    private UserSettingModel mUserSettingModel;
    private VoiceModel mVoiceModel;
    private NewsCategoryItem[] mNewsCategoryItems;
    private NewsCategoryListView mListView;
    /**
     * Row index currently being dragged, or -1 when no drag is active. The adapter hides the row
     * at this index, so the dragged item shows as a gap in the list.
     */
    int mDraggingPosition = -1;

    /**
     * On M and later this callback performs the setup. The Activity overload below returns early
     * there, so the setup does not run twice.
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        this.onAttachActivity(this.getActivity());
    }

    /**
     * Before M only this overload is called, so the setup happens here. On M and later
     * onAttach(Context) does it instead.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        int sdkVer = Build.VERSION.SDK_INT;
        if (sdkVer >= Build.VERSION_CODES.M) {
            return;
        }
        this.onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Throws ClassCastException if the host is any other activity. This fragment only works
        // inside NewsCategorySettingActivity.
        mActivity = NewsCategorySettingActivity.class.cast(activity);
        mUserSettingModel = (UserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
        mVoiceModel = (VoiceModel) mActivity.getModel(ModelType.VOICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sagent_news_category_setting_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLogger.debug("onViewCreated");
        // Relies on onAttachActivity having already set mUserSettingModel and mVoiceModel.
        List<String> newsCategoryNames = mUserSettingModel.getNewsCategoryList();
        // If news category list is empty or it does not match with current locale setting,
        // get default news category list.
        if (checkCategoryList(newsCategoryNames)) {
            newsCategoryNames = getDefaultCategoryList();
        }
        // The list view must get its items before setListView(), because the adapter reads
        // mNewsCategoryItems directly.
        convertTypeToNewsCategoryItem(newsCategoryNames);
        mListView = (NewsCategoryListView) mRootView.findViewById(R.id.category_list);
        setListView();
    }

    /**
     * Saves the current order on every pause, including mid-session. If no items were ever built,
     * nothing is written.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Set values on pause.
        ClientSettingController settingController = (ClientSettingController) mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
        if (mNewsCategoryItems != null) {
            settingController.setNewsCategoryOrder(convertTypeToNewsCategoryOrder());
        }
    }

    /**
     * Set the adapter to news category list view.
     * Set drag listener and sortable parameter.
     */
    public void setListView() {
        // The adapter holds no data of its own. getCount, getItem and getView all read
        // mNewsCategoryItems, so reordering that array reorders the list.
        mListView.setAdapter(new NewsCategoryListAdapter(mActivity));
        mListView.setDragListener(new NewsCategoryDragListener());
        mListView.setSortable(true);
    }

    /**
     * Check whether current news category setting is invalid for the current locale.
     * It is invalid if it is empty, its size differs from the default list,
     * or it contains a name that is not in the default list.
     *
     * @return true if the default value should be used.
     */
    private boolean checkCategoryList(List<String> newsCategoryNames) {
        // A stored list also counts as invalid after a locale change whenever its names differ
        // from the new default names.
        boolean res = false;
        List<String> defaultList = getDefaultCategoryList();
        if (newsCategoryNames.isEmpty() || (defaultList.size() != newsCategoryNames.size())) {
            res = true;
        }
        for (String name: newsCategoryNames) {
            if (defaultList.indexOf(name) == -1) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Get current languages default news category names.
     *
     * @return current languages default news category names.
     */
    private List<String> getDefaultCategoryList() {
        return ((NewsModel) mActivity.getModel(ModelType.NEWS)).getCategoryNameList(mVoiceModel.getCurrentLocale());
    }

    /**
     * Convert from List<String> to NewsCategoryItem
     *
     * @param newsCategoryNames News category names list to convert.
     */
    private void convertTypeToNewsCategoryItem(List<String> newsCategoryNames) {
        // A null or empty list leaves mNewsCategoryItems untouched. If it is still null, the list
        // shows no rows and onPause saves nothing.
        if (newsCategoryNames != null && !newsCategoryNames.isEmpty()) {
            // An existing array is reused, so it is only sized on the first call.
            if (mNewsCategoryItems == null) {
                mNewsCategoryItems = new NewsCategoryItem[newsCategoryNames.size()];
            }
            int cnt = 0;
            for (String name : newsCategoryNames) {
                // The index is evaluated before ++cnt, so ids are 1-based. For example, ["a","b"]
                // gives items ("1","a") and ("2","b").
                mNewsCategoryItems[cnt] = new NewsCategoryItem(String.valueOf(++cnt), name);
            }
        }
    }

    /**
     * Convert from NewsCategoryItem to List<String>
     *
     * @return The list of converted order.
     */
    private List<String> convertTypeToNewsCategoryOrder() {
        // Returns null when no items exist. Otherwise it returns the names in the current display
        // order, which is what gets stored.
        List<String> order = null;
        if (mNewsCategoryItems != null) {
            order = new ArrayList<>();
            for (int i = 0; i < mNewsCategoryItems.length; i++) {
                order.add(mNewsCategoryItems[i].getName());
            }
        }
        return order;
    }

    /**
     * Convert resource string from indexed resource string.
     *
     * @param name indexed category name string to convert.
     */
    private String convertResourceToNewsCategoryName(String name) {
        // The two resource arrays are parallel: entry i of the name list maps to entry i of the id
        // list. A name that is not found yields "", and the row then shows no label.
        String[] nameList = this.getResources().getStringArray(R.array.sagent_news_category_list_name);
        for (int i = 0; i < nameList.length; i++) {
            if (nameList[i].equals(name)) {
                return this.getResources().getStringArray(R.array.sagent_news_category_name_id)[i];
            }
        }
        return "";
    }

    /**
     * Keeps mNewsCategoryItems and mDraggingPosition in step with the drag, so the list redraws
     * after each move.
     */
    class NewsCategoryDragListener extends NewsCategoryListView.SimpleDragListener {
        /**
         * Dragging start action.
         *
         * @param dragIndex The position of drag item.
         * @return The position of drag item.
         */
        @Override
        public int onStartDrag(int dragIndex) {
            mDraggingPosition = dragIndex;
            mListView.invalidateViews();
            return dragIndex;
        }

        /**
         * To move the drag item while dragging, the drag item is inserted at the drop item position.
         * The drag item shifts the array position as swipe is repeated.
         *
         * @param dragIndex The position of drag item.
         * @param dropIndex The position of drop item.
         * @return The new position of drag item.
         */
        @Override
        public int onDuringDrag(int dragIndex, int dropIndex) {
            // A negative index or an unchanged position is ignored and reported back unchanged.
            if (dragIndex < 0 || dropIndex < 0 || dragIndex == dropIndex) {
                return dragIndex;
            }

            if (mNewsCategoryItems == null) {
                return dragIndex;
            }

            // Replace mNewsCategoryItems element.
            if (dragIndex < dropIndex) {
                NewsCategoryItem tmp = mNewsCategoryItems[dragIndex];
                for (int i = dragIndex; i < dropIndex; i++) {
                    mNewsCategoryItems[i] = mNewsCategoryItems[i + 1];
                }
                mNewsCategoryItems[dropIndex] = tmp;
            } else if (dragIndex > dropIndex) {
                NewsCategoryItem tmp = mNewsCategoryItems[dragIndex];
                for (int i = dragIndex; i > dropIndex; i--) {
                    mNewsCategoryItems[i] = mNewsCategoryItems[i - 1];
                }
                mNewsCategoryItems[dropIndex] = tmp;
            }

            // Set the dragging position to the drop position.
            mDraggingPosition = dropIndex;

            // Update the list.
            mListView.invalidateViews();

            // The next call's dragIndex is this value, so repeated moves continue from the item's
            // new position.
            return dropIndex;
        }

        /**
         * Drag end action.
         *
         * @param initialIndex Drag position when dragging start.
         * @param finalIndex Dragging position when dragging end.
         * @return the result of the super class.
         */
        @Override
        public boolean onStopDrag(int initialIndex, int finalIndex) {
            // Clearing the position makes every row visible again.
            mDraggingPosition = -1;
            mListView.invalidateViews();
            return super.onStopDrag(initialIndex, finalIndex);
        }
    }

    private class NewsCategoryListAdapter extends ArrayAdapter<NewsCategoryItem> {
        private final LayoutInflater mInflater;

        public NewsCategoryListAdapter(Context context) {
            super(context, R.layout.sagent_news_category_setting_list_item);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (mNewsCategoryItems != null) {
                return mNewsCategoryItems.length;
            } else {
                return 0;
            }
        }

        @Override
        public NewsCategoryItem getItem(int position) {
            if (mNewsCategoryItems != null) {
                return mNewsCategoryItems[position];
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are not stable across reorders.
            return position;
        }

        /**
         * View of every line has been drawn according to the list.
         * The handler of all-view events will be implemented here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sagent_news_category_setting_list_item, parent, false);
            }
            TextView c_no = (TextView) convertView.findViewById(R.id.c_no);
            // The number comes from the position, not the item id, so rows renumber 1..n after
            // each move.
            c_no.setText(String.valueOf(position + 1));

            TextView c_name = (TextView) convertView.findViewById(R.id.c_name);
            if (mNewsCategoryItems != null) {
                c_name.setText(convertResourceToNewsCategoryName(mNewsCategoryItems[position].getName()));
            }

            ImageView dragIcon = (ImageView) convertView.findViewById(R.id.drag_icon);
            // Returning false lets the touch continue to the list. The flag only records that the
            // touch began on the drag icon.
            dragIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mListView.setDragIconTouched(true);
                    }
                    return false;
                }
            });

            // Must be reset on every bind, because recycled views keep the visibility they had
            // before.
            convertView.setVisibility(mDraggingPosition == position ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }
}
