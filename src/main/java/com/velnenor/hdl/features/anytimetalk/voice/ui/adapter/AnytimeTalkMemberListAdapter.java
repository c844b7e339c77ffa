/*
 * Feeds a ListView with Anytime Talk member rows in one of two layouts fixed by ListType at
 * construction. SIMPLE rows show only a name, in bold for the user's own row, and are not
 * clickable. EDITABLE rows add a host suffix, a talking indicator, an error icon and, in edit
 * mode, a selection checkbox. setItem keeps at most one row per user id: it replaces a match,
 * otherwise reuses an invalid placeholder row, otherwise appends. Talking-status changes go to
 * AnytimeTalkMemberListManager, and then every row is rebound. Which checkboxes are enabled
 * depends on whether the user's own row belongs to the owner.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkMemberListManager;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItem;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkUserItemProvider;

/**
 * This is the Adapter to show member list of Anytime Talk.
 */
public class AnytimeTalkMemberListAdapter extends ArrayAdapter<AnytimeTalkMemberListAdapter.ListItem> {
    private static final Class<AnytimeTalkMemberListAdapter> TAG = AnytimeTalkMemberListAdapter.class;
    public static final int MAX_MEMBER_COUNT = 5;
    /**
     * Guests are everyone except one member, so this is 4 while MAX_MEMBER_COUNT is 5.
     */
    public static final int MAX_GUEST_COUNT = MAX_MEMBER_COUNT - 1;
    private final ListType mListType;
    /**
     * Read only while binding EDITABLE rows, and setEditMode does not notify, so a change shows
     * once the rows are next bound.
     */
    private boolean mIsEditMode;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private AnytimeTalkMemberListManager mAnytimeTalkMemberListManager;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    public final String SPACE = " ";
    private LayoutInflater mLayoutInflater;

    /**
     * Stored in the row view's tag so that a recycled row reuses its talking icon instead of
     * looking it up again.
     */
    private class AnytimeTalkMemberListViewHolder {
        private ImageView mTalkingIcon;

        public AnytimeTalkMemberListViewHolder(View view) {
            // The icon may be missing from the inflated layout, in which case mTalkingIcon stays
            // null and no drawable is set.
            mTalkingIcon = (ImageView) view.findViewById(R.id.talking_icon);
            if (mTalkingIcon != null) {
                mTalkingIcon.setImageDrawable(
                        mAnytimeTalkVoiceController.getDrawable(getContext().getString(R.string.anytime_talk_settings_status_anim)));
            }
        }
    }

    /**
     * Data set.
     */
    public static class ListItem {
        /**
         * mIsValid false marks a placeholder row, which findFreeItem can hand to setItem for
         * reuse.
         */
        public boolean mIsValid = false;
        public boolean mIsMyself = false;
        public String mDisplayName = "";
        public UserInfo mUserInfo = null;
        public boolean mIsSelectable = false;
        public boolean mIsSelected = false;
        /**
         * Non-null for an invited person who has no UserInfo, so such rows are matched by neither
         * find nor isValidCheckBox's id test.
         */
        public String mInvitedId = null; // This means user not registered yet.

        /**
         * A null userInfo returns early and leaves a placeholder with every field at its default;
         * otherwise a null display name becomes "" so that later length and concatenation calls
         * work.
         */
        public ListItem(UserInfo userInfo) {
            if (userInfo == null) {
                mIsValid = false;
                return;
            }
            mIsValid = true;
            mIsMyself = false;
            mUserInfo = userInfo;
            mDisplayName = mUserInfo.getDisplayName();
            if (mDisplayName == null) {
                mDisplayName = "";
            }
        }
    }

    public enum ListType {
        SIMPLE,
        EDITABLE
    }

    /**
     * Constructor.
     * @param context Application context.
     * @param listType List type.
     */
    public AnytimeTalkMemberListAdapter(Context context, ListType listType) {
        // The layout id given to the base class is not what rows use, because getView inflates
        // getLayoutResource() itself.
        super(context, R.layout.list_item_anytime_talk_member);
        mListType = listType;
        mLayoutInflater = LayoutInflater.from(context);
        // The controller, looked up by feature key, supplies the drawables and translated strings
        // used while binding.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        mAnytimeTalkMemberListManager = new AnytimeTalkMemberListManager(context);
    }

    /**
     * Get list item's height.
     * @param listView List view
     * @param numOfItems Number of items
     * @return List height
     */
    public int getWrapHeight(ListView listView, int numOfItems) {
        // Measures one freshly inflated row with unconstrained specs and multiplies by the count,
        // so all rows are assumed equally tall; for example, a 72 px row and 3 items give 216, and
        // 0 items give 0.
        View view = mLayoutInflater.inflate(getLayoutResource(), listView, false);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int height = view.getMeasuredHeight() * numOfItems;

        return height;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        AnytimeTalkMemberListViewHolder holder = null;
        // Only a new row is inflated and tagged; a recycled row already carries its holder.
        if (convertView == null) {
            HostAppLog.d(TAG, "convertView is null");
            convertView = mLayoutInflater.inflate(getLayoutResource(), parent, false);
            holder = new AnytimeTalkMemberListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnytimeTalkMemberListViewHolder) convertView.getTag();
        }
        // Any type other than SIMPLE binds as EDITABLE, matching the layout chosen in
        // getLayoutResource.
        switch (mListType) {
            case SIMPLE:
                setupSimpleView(position, convertView);
                break;
            case EDITABLE:
            default:
                setupEditableView(position, convertView, holder);
                break;
        }
        return convertView;
    }

    /**
     * Update my talking status and refresh the list.
     * @param talkState Talking status
     */
    public void updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState talkState) {
        mAnytimeTalkMemberListManager.updateMyTalkingStatus(talkState);
        
        // The items are copied out before clear() empties the backing list, and the same objects
        // are then re-added so that every row is rebound with the manager's new state.
        ListItem[] items = getAllItems();
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Update user talking status and refresh the list.
     * @param talkState Talking status
     * @param userInfo User info
     */
    public void updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState talkState, UserInfo userInfo) {
        mAnytimeTalkMemberListManager.updateUserTalkingStatus(talkState, userInfo);
        
        ListItem[] items = getAllItems();
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Set on check changed listener.
     * @param onCheckedChangeListener Listener
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Attached to each checkbox during binding; the checkbox tag holds the row position, so
        // the listener can tell which row changed.
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Set whether is edit mode.
     * @param isEditMode Whether is edit mode
     */
    public void setEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
    }

    /**
     * Setup simple list.
     * @param position List item position.
     * @param convertView View
     */
    private void setupSimpleView(int position, View convertView) {
        HostAppLog.d(TAG, "setupSimpleView");
        // Returns without binding when there is no item to show.
        if (getCount() == 0) {
            return;
        }

        ListItem item = getItem(position);
        if (item == null) {
            return;
        }

        TextView nameTextView = (TextView) convertView.findViewById(R.id.member_name);
        nameTextView.setText(item.mDisplayName);
        if (item.mIsMyself) {
            nameTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            nameTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    /**
     * setup editable list.
     * @param position List item position.
     * @param convertView View
     */
    private void setupEditableView(int position, View convertView, AnytimeTalkMemberListViewHolder holder) {
        HostAppLog.d(TAG, "setupEditableView");
        if (getCount() == 0) {
            HostAppLog.d(TAG, "setupEditableView getCount() == 0");
            return;
        }

        ListItem item = getItem(position);
        if (item == null) {
            HostAppLog.d(TAG, "setupEditableView ListItem is null");
            return;
        }

        TextView nameTextView = (TextView) convertView.findViewById(R.id.user_name);
        String displayName = item.mDisplayName;
        // Only an owner row gets the suffix, for example the name, a space and the host label;
        // rows without UserInfo show the bare name.
        if (item.mUserInfo != null) {
            if (item.mUserInfo.isOwner()) {
                String host_title_txt = getContext().getString(R.string.strings_att_person_status_host_txt);
                displayName = displayName + SPACE + mAnytimeTalkVoiceController.getString(host_title_txt);
            }
        }
        nameTextView.setText(displayName);
        if (item.mIsMyself) {
            // The bold span covers only the first mDisplayName.length() characters, so a host
            // suffix stays in normal weight.
            Spannable myself_txt = Spannable.Factory.getInstance().newSpannable(nameTextView.getText());
            myself_txt.setSpan(new StyleSpan(Typeface.BOLD), 0, item.mDisplayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameTextView.setText(myself_txt);
        }

        // Talking state comes from the provider's item for this user; when there is none, the icon
        // is hidden. INVISIBLE keeps the icon's space so the row does not shift.
        AnytimeTalkUserItem userItem = AnytimeTalkUserItemProvider.getTargetUserItem(item.mUserInfo);
        if (userItem != null) {
            if (userItem.isTalking()) {
                holder.mTalkingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mTalkingIcon.setVisibility(View.INVISIBLE);
            }
            mAnytimeTalkMemberListManager.setTalkingStatusAnimation(userItem, holder.mTalkingIcon);
        } else {
            holder.mTalkingIcon.setVisibility(View.INVISIBLE);
        }

        // Talk error icon.
        ImageView errorIconView = (ImageView) convertView.findViewById(R.id.talk_error_icon);
        // The error icon receives its drawable but is set INVISIBLE on every bind in this method.
        errorIconView.setImageDrawable(
                mAnytimeTalkVoiceController.getDrawable(getContext().getString(R.string.icon_talk_settings_status_error)));
        errorIconView.setVisibility(View.INVISIBLE);

        // Reset on every bind, so selectability always reflects the current edit mode and
        // ownership.
        item.mIsSelectable = false;

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.select_user);
        checkBox.setTag(position);
        // Three cases: a registered member in edit mode gets a visible checkbox that
        // isValidCheckBox decides to enable; an invited person without UserInfo is selectable only
        // when the own row is the owner's; every other row has its checkbox removed with GONE.
        if (mIsEditMode && item.mUserInfo != null) {
            checkBox.setVisibility(View.VISIBLE);
            if (isValidCheckBox(item)) {
                item.mIsSelectable = true;
                checkBox.setEnabled(true);
                checkBox.setChecked(item.mIsSelected);
            } else {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            }
        } else if (mIsEditMode && amIOwner() && item.mInvitedId != null) {
            checkBox.setVisibility(View.VISIBLE);
            item.mIsSelectable = true;
            checkBox.setEnabled(true);
            checkBox.setChecked(item.mIsSelected);
        } else {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }

        // A null listener leaves whatever listener the recycled checkbox already had.
        if (mOnCheckedChangeListener != null) {
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isEnabled(int position) {
        // Makes every SIMPLE row non-clickable; all EDITABLE rows stay enabled.
        return mListType != ListType.SIMPLE;
    }

    /**
     * Finds an item in the list (based on UserInfo key) and returns its index.
     * @param item Item to find.
     * @return The item index or -1 if not found
     */
    public int find(ListItem item) {
        // Matching is by UserInfo id, so items without UserInfo, such as placeholders and invites,
        // always give -1.
        if (item.mUserInfo == null) {
            return -1;
        }

        int totalCount = getCount();
        String itemId = item.mUserInfo.getId();
        for (int i = 0; i < totalCount; i++) {
            ListItem listItem = getItem(i);
            if (listItem != null && listItem.mUserInfo != null && listItem.mUserInfo.getId().equals(itemId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds the index of a "free" list item suitable to store items.
     * @return The index, or -1 if no item was found.
     */
    public int findFreeItem() {
        // Returns the first placeholder, the one closest to the top of the list.
        int totalCount = getCount();
        for (int i = 0; i < totalCount; i++) {
            ListItem item = getItem(i);
            if (item != null && !item.mIsValid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Store a given item (possibly replacing existing item).
     * @param item Item to store.
     */
    public void setItem(ListItem item) {
        // The order matters: update an existing user, then fill a placeholder, and only then grow
        // the list, so a user is never added twice.
        int i = find(item);
        if (i >= 0) {
            replaceItem(i, item);
        } else {
            // Item not found. Try to replace a "free" item:
            int j = findFreeItem();
            if (j >= 0) {
                replaceItem(j, item);
            } else {
                // No "free" item found, add at end
                add(item);
            }
        }
    }

    /**
     * Replace an item in the list with the given item.
     * @param i Index of item to replace
     * @param item New item
     */
    public void replaceItem(int i, ListItem item) {
        // The current item is removed by object and the new one is inserted at the same index, so
        // the row keeps its position.
        ListItem curr = getItem(i);
        if (curr != null) {
            remove(curr);
        }
        insert(item, i);
    }

    /**
     * Gets the layout resource matching the current view type.
     * @return Layout resource ID.
     */
    public int getLayoutResource() {
        // getView and getWrapHeight both use this, which keeps measured and displayed rows on the
        // same layout.
        int resource;
        switch (mListType) {
            case SIMPLE:
                resource = R.layout.list_item_anytime_talk_member;
                break;
            case EDITABLE:
            default:
                resource = R.layout.list_item_anytime_talk_settings_member;
                break;
        }
        return resource;
    }

    private ListItem[] getAllItems() {
        ListItem[] items = new ListItem[getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getItem(i);
        }
        return items;
    }

    /**
     * Scans the whole list for the own row with an owner flag, and returns false when there is no
     * own row; it runs for each bound row.
     */
    private boolean amIOwner() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ListItem listItem = getItem(i);
            if (listItem != null && listItem.mIsMyself && listItem.mUserInfo != null && listItem.mUserInfo.isOwner()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An owner may select any member with a non-empty id, or one with an invite id; anyone else
     * may select only their own non-owner row. For example, a guest sees an enabled checkbox on
     * their own row and a disabled one on other rows.
     */
    private boolean isValidCheckBox(ListItem item) {
        if (amIOwner()) { // I'm owner
            // Only called from a branch that has already checked that mUserInfo is non-null.
            if (!item.mUserInfo.getId().isEmpty()) {
                // User info is exist.
                return true;
            } else {
                if (item.mInvitedId != null) {
                    // Unregistered member.
                    return true;
                }
            }
        }
        // "guest" can remove self.
        return (item.mUserInfo != null
                && !item.mUserInfo.isOwner()
                && item.mIsMyself);
    }
}
