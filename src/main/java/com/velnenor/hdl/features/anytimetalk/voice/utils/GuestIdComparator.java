/*
 * Orders member list items by their user's guest id in ascending order.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;

import java.io.Serializable;
import java.util.Comparator;

public class GuestIdComparator
        implements Comparator<AnytimeTalkMemberListAdapter.ListItem>, Serializable {

    @Override
    public int compare(final AnytimeTalkMemberListAdapter.ListItem item1,
                       final AnytimeTalkMemberListAdapter.ListItem item2) {
        // Negative when item1's guest id is smaller; for example, 2 versus 7 gives -5.
        return item1.mUserInfo.getGuestId() - item2.mUserInfo.getGuestId();
    }
}
