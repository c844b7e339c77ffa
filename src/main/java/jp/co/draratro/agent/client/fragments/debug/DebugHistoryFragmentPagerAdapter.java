/*
 * Pager adapter whose pages are added one by one as DebugHistoryPageItem entries. Each page takes
 * its title from its item and its fragment from the item's DebugInfoKind. getCount and
 * getPageTitle read the same list, so page order is the order of the addItem calls.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.ArrayList;

import jp.co.draratro.agent.client.fragments.debug.DebugHistoryPageItem.DebugInfoKind;

public class DebugHistoryFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<DebugHistoryPageItem> mPageItems = new ArrayList<>();

    public DebugHistoryFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Also the fallback for any kind without a case below, such as MESSAGE_SEND_SMS_HISTORY,
        // which therefore shows the contact cache.
        Fragment fragment = new ContactCacheFragment();
        DebugInfoKind item = mPageItems.get(position).getDebugInfoKind();
        switch (item) {
            case CONTACT_CACHE:
                fragment = new ContactCacheFragment();
                break;
            case PHONE_CALL_OUTGOING_HISTORY:
                fragment = new PhoneCallOutgoingHistoryFragment();
                break;
            case PHONE_CALL_MISSED_HISTORY:
                fragment = new PhoneCallMissedHistoryFragment();
                break;
            case MESSAGE_READ_SMS_HISTORY:
                fragment = new MessageReadSmsHistoryFragment();
                break;
            default:
                break;
        }

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageItems.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return mPageItems.size();
    }

    /**
     * Changes getCount at once but does not notify the pager itself.
     */
    public void addItem(DebugHistoryPageItem item) {
        mPageItems.add(item);
    }
}
