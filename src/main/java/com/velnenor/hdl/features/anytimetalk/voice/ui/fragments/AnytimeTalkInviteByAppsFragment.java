/*
 * Shows a list of fixed guest slots for one group and lets the user send an invitation link from
 * any open slot. The group id comes from the launching Intent. Each refresh asks the controller
 * for the invited ids and the joined users and maps both to guest ids, which sets each slot to
 * OPEN, INVITED or JOINED. Refreshes run when the activity is created, on resume and on connection
 * events, which arrive only between onStart and onStop. Tapping an OPEN slot passes the group id,
 * the slot's guest number and the link validity to the hosting activity's app chooser.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;

import java.util.List;

public class AnytimeTalkInviteByAppsFragment extends AnytimeTalkListFragmentBase {
    private static final Class<AnytimeTalkInviteByAppsFragment> LOG_TAG = AnytimeTalkInviteByAppsFragment.class;
    /**
     * 3*24*60*60*1000 is 259,200,000 ms. It is computed in int arithmetic, stays inside int range
     * and is then widened to long. It is passed as the link validity when an open slot is tapped.
     */
    public static final long URL_VALIDITY_TERM_MS = 3 * 24 * 60 * 60 * 1000; // 3 days
    /**
     * Sets how many slots the adapter allocates, once. They are numbered 1 to 4.
     */
    private static final int GUEST_SIZE_MAX = 4;
    /**
     * Read from the Intent in onActivityCreated. While it is null, updateGuestItemsAndSummary does
     * nothing.
     */
    private String mGroupId;
    private InviteGuestsAdapter mAdapter;
    private TextView mFooterTextView;
    private ImageView mHeaderImageView;
    private TextView mHeaderTextView;

    /**
     * All three callbacks ignore their arguments and rebuild every slot from the controller. They
     * post to the UI thread because the rebuild touches views, and drop the event once getActivity
     * returns null after detach.
     */
    private final ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        @Override
        public void onUserFound(@NonNull String groupId, @NonNull UserInfo userInfo) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGuestItemsAndSummary();
                }
            });
        }

        @Override
        public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGuestItemsAndSummary();
                }
            });
        }

        @Override
        public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String accessId,
                int guestId) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGuestItemsAndSummary();
                }
            });
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        Context context = view.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // add header (static UI)
        View header = inflater
                .inflate(R.layout.header_anytime_talk_invite_by_apps, listView, false);
        mHeaderImageView = (ImageView) header.findViewById(R.id.settings_header_image);
        mHeaderTextView = (TextView) header.findViewById(R.id.settings_header_text);
        listView.addHeaderView(header, null, false);

        // add footer (static UI)
        View footer = inflater
                .inflate(R.layout.footer_anytime_talk_invite_by_apps, listView, false);
        mFooterTextView = (TextView) footer.findViewById(R.id.current_member);
        listView.addFooterView(footer, null, false);

        // add list items (dynamic UI)
        mAdapter = new InviteGuestsAdapter(context);
        setListAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class looks up the controllers in super.onActivityCreated, so the controller
        // field is set before it is used below.
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        // With no group id nothing can be shown, so the screen closes.
        mGroupId = activity.getIntent().getStringExtra("key_group_id");
        if (mGroupId == null) {
            HostAppLog.e(LOG_TAG, "Invalid Intent parameter");
            activity.finish();
            return;
        }

        // If the controller is not initialized, the slots keep their OPEN defaults until a later
        // onResume finds it initialized or a connection event arrives.
        if (mAnytimeTalkVoiceController.isInitialized()) {
            if (!isGroupIdValid(mGroupId)) {
                activity.finish();
                return;
            }
            updateGuestItemsAndSummary();
        } else {
            // controller not initialized yet
            HostAppLog.w(LOG_TAG, "Activity and Service seem to restart");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is paired with the unregister call in onStop. Events that arrive while the
        // fragment is stopped are missed, and onResume refreshes to catch up.
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAnytimeTalkVoiceController.isInitialized()) {
            // mGroupId is null here when onActivityCreated found no extra. The check keeps null
            // away from the controller.
            if (mGroupId == null || !isGroupIdValid(mGroupId)) {
                getActivity().finish();
                return;
            }
            updateGuestItemsAndSummary();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // getItemAtPosition goes through the header-wrapping adapter, so the header row yields its
        // null data and the caption yields null from getItem. Both are ignored, as are INVITED and
        // JOINED slots.
        GuestItem item = (GuestItem) l.getItemAtPosition(position);
        if (item == null || item.getState() != GuestState.OPEN) {
            return;
        }
        Activity activity = getActivity();
        // id comes from InviteGuestsAdapter.getItemId, so the second guest row passes guest number
        // 2.
        if (activity instanceof AnytimeTalkInviteByAppsActivity) {
            ((AnytimeTalkInviteByAppsActivity) activity)
                    .showAppChooserDialog(mGroupId, (int) id, URL_VALIDITY_TERM_MS);
        }
    }

    @Override
    protected void updateDrawables() {
        super.updateDrawables();
        // The string resource is a key that the controller turns into the drawable.
        setImageDrawable(mHeaderImageView, R.string.figure_talk_share);
    }

    @Override
    protected void updateAllText() {
        super.updateAllText();
        mHeaderTextView.setText(getAppString(R.string.strings_att_invite_mail_sms_txt));
    }

    private void setImageDrawable(ImageView imageView, int idString) {
        if (imageView != null) {
            String keyText = getString(idString);
            imageView.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(keyText));
        }
    }

    /**
     * Row 0 is a caption and rows 1 to GUEST_SIZE_MAX are the guest slots. The GuestItem objects
     * are created once and changed in place by updateGuestItemsAndSummary, so the array contents
     * never change identity.
     */
    private class InviteGuestsAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_CAPTION = 0;
        private static final int VIEW_TYPE_GUEST_ITEM = 1;
        private static final int VIEW_TYPE_SIZE = VIEW_TYPE_GUEST_ITEM + 1;

        private static final int CAPTION_SIZE = 1;

        private final LayoutInflater mLayoutInflater;
        private final GuestItem[] mGuestItems;

        InviteGuestsAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mGuestItems = new GuestItem[GUEST_SIZE_MAX];
            for (int i = 0; i < mGuestItems.length; i++) {
                mGuestItems[i] = new GuestItem(GuestState.OPEN);
            }
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_SIZE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row, which keeps the
            // caption row from being clicked.
            return false;
        }

        @Override
        public int getCount() {
            return CAPTION_SIZE + mGuestItems.length;
        }

        @Override
        public GuestItem getItem(int position) {
            if (position < CAPTION_SIZE) {
                return null;
            }
            return mGuestItems[position - CAPTION_SIZE];
        }

        @Override
        public long getItemId(int position) {
            if (position < CAPTION_SIZE) {
                return -1;
            }
            // Adapter position 1 gives guest id 1, and position 4 gives 4. These ids are compared
            // with controller guest ids and shown as the guest number.
            return position - CAPTION_SIZE + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null
                    ? VIEW_TYPE_CAPTION
                    : VIEW_TYPE_GUEST_ITEM;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);

            // getViewTypeCount and getItemViewType make the ListView recycle only views of the
            // same type, so a caption layout is never handed back for a guest row.
            if (convertView == null) {
                if (viewType == VIEW_TYPE_CAPTION) {
                    convertView = mLayoutInflater.inflate(
                            R.layout.list_item_anytime_talk_invite_caption, parent, false);
                } else {
                    convertView = mLayoutInflater.inflate(
                            R.layout.list_item_anytime_talk_invite_guests, parent, false);
                }
            }

            if (viewType == VIEW_TYPE_CAPTION) {
                TextView captionText = (TextView) convertView.findViewById(R.id.invite_caption);
                captionText.setText(getAppText(R.string.strings_att_send_invitation_txt));
            } else {
                GuestItem guestItem = getItem(position);
                if (guestItem != null) {
                    int color;
                    Context context = parent.getContext();
                    // status stays null except for INVITED, so a recycled row loses any earlier
                    // status text.
                    CharSequence status = null;
                    switch (guestItem.getState()) {
                        case OPEN:
                            color = ContextCompat.getColor(context,
                                    R.color.anytime_talk_settings_enabled_color);
                            convertView.setEnabled(true);
                            break;
                        case INVITED:
                            status = getAppText(R.string.strings_att_invite_status_txt);
                            color = ContextCompat.getColor(context,
                                    R.color.anytime_talk_settings_disabled_color);
                            convertView.setEnabled(false);
                            break;
                        case JOINED:
                            color = ContextCompat.getColor(context,
                                    R.color.anytime_talk_settings_disabled_color);
                            convertView.setEnabled(false);
                            break;
                        default:
                            color = ContextCompat.getColor(context,
                                    R.color.anytime_talk_settings_disabled_color);
                            convertView.setEnabled(true);
                            break;
                    }
                    TextView nameText = (TextView) convertView.findViewById(R.id.guests_name);
                    TextView statusText = (TextView) convertView.findViewById(R.id.issue_status);
                    // For example, adapter position 3 is labelled with guest number 3.
                    nameText.setText(getAppString(R.string.strings_att_guest_txt, (int) getItemId(position)));
                    statusText.setText(status);
                    nameText.setTextColor(color);
                }
            }

            return convertView;
        }
    }

    /**
     * Rebuilds every slot state from the controller. An invitation outranks a joined user with the
     * same guest id. Guest ids below GUEST_ID_START are ignored, and ids above GUEST_SIZE_MAX match
     * no slot.
     */
    @UiThread
    public void updateGuestItemsAndSummary() {

        if (mGroupId == null) {
            return;
        }

        List<String> invitedIds = mAnytimeTalkVoiceController.getInvitedIdList(mGroupId);
        List<UserInfo> joinedUsers = mAnytimeTalkVoiceController.getGroupUsers(mGroupId);

        // If two invited ids map to the same guest id, the later one overwrites the earlier one.
        // Only the presence of a key matters below.
        SparseArray<String> invitedIdsByGuestId = new SparseArray<>();
        for (String invitedId : invitedIds) {
            int guestId = mAnytimeTalkVoiceController.getGuestIdFromInvitedId(mGroupId, invitedId);
            if (guestId >= AnytimeTalkVoiceController.GUEST_ID_START) {
                invitedIdsByGuestId.put(guestId, invitedId);
            }
        }

        SparseArray<UserInfo> joinedUsersByGuestId = new SparseArray<>();
        if (joinedUsers != null) {
            for (UserInfo userInfo : joinedUsers) {
                int guestId = userInfo.getGuestId();
                if (guestId >= AnytimeTalkVoiceController.GUEST_ID_START) {
                    joinedUsersByGuestId.put(guestId, userInfo);
                }
            }
        }

        // update guest items
        int count = mAdapter.getCount();
        // Slots are decided in order INVITED, JOINED, OPEN. For example, invited ids mapping to
        // guests 2 and 3, plus joined users with guest ids 1 and 3, give slots JOINED, INVITED,
        // INVITED, OPEN. Guest ids with no slot, such as 5, are never looked up.
        for (int i = 0; i < count; i++) {
            GuestItem item = mAdapter.getItem(i);
            if (item != null) {
                int guestId = (int) mAdapter.getItemId(i);
                String invitedId = invitedIdsByGuestId.get(guestId);
                if (invitedId != null) {
                    item.setState(GuestState.INVITED);
                } else {
                    UserInfo userInfo = joinedUsersByGuestId.get(guestId);
                    if (userInfo != null) {
                        item.setState(GuestState.JOINED);
                    } else {
                        item.setState(GuestState.OPEN);
                    }
                }
            }
        }
        // This redraws the rows with the new states, which also updates their enabled state and
        // color.
        mAdapter.notifyDataSetChanged();

        // update member summary text
        if (joinedUsers != null) {
            // The counts are the raw list sizes, including entries whose guest id was filtered out
            // above.
            mFooterTextView.setText(getAppString(R.string.strings_att_member_status_txt,
                    joinedUsers.size(), invitedIds.size()));
        }
    }

    /**
     * Only OPEN slots react to taps. INVITED rows also show a status line.
     */
    private enum GuestState {
        OPEN,
        INVITED,
        JOINED
    }

    /**
     * Holds one slot's mutable state. The adapter owns the instances, and the refresh writes to
     * them.
     */
    private static class GuestItem {
        @NonNull
        private GuestState mState;

        private GuestItem(@NonNull GuestState initialState) {
            mState = initialState;
        }

        @NonNull
        GuestState getState() {
            return mState;
        }

        void setState(@NonNull GuestState state) {
            mState = state;
        }
    }

    private boolean isGroupIdValid(String groupId) {
        // A null group from the controller counts as the group being gone, and every caller then
        // finishes the activity.
        if (mAnytimeTalkVoiceController.getGroup(groupId) == null) {
            HostAppLog.w(LOG_TAG, "Group seems to be deleted by outside");
            return false;
        }
        return true;
    }
}
