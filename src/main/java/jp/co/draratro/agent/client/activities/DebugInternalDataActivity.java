/*
 * Shows debug views of the client's internal data as swipeable pages, one per kind of history or
 * cache. The pager and its tab strip come from the layout, and a DebugHistoryFragmentPagerAdapter
 * is filled with five DebugHistoryPageItem entries, each pairing a tab title with a DebugInfoKind,
 * before it is attached to the pager.
 */
package jp.co.draratro.agent.client.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.debug.DebugHistoryFragmentPagerAdapter;
import jp.co.draratro.agent.client.fragments.debug.DebugHistoryPageItem;

public class DebugInternalDataActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sagent_debug_info_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.strip);
        // The underline is drawn across the whole strip, and the indicator color marks the current
        // tab.
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(0xFF9ACD32);

        // The adapter uses the platform fragment manager, which matches this plain Activity rather
        // than a support-library one.
        DebugHistoryFragmentPagerAdapter adapter = new DebugHistoryFragmentPagerAdapter(getFragmentManager());
        adapter.addItem(new DebugHistoryPageItem("Contact cache", DebugHistoryPageItem.DebugInfoKind.CONTACT_CACHE));
        adapter.addItem(new DebugHistoryPageItem("Phone call history (Outgoing)", DebugHistoryPageItem.DebugInfoKind.PHONE_CALL_OUTGOING_HISTORY));
        adapter.addItem(new DebugHistoryPageItem("Phone call history (Missed)", DebugHistoryPageItem.DebugInfoKind.PHONE_CALL_MISSED_HISTORY));
        adapter.addItem(new DebugHistoryPageItem("Message history (Read SMS)", DebugHistoryPageItem.DebugInfoKind.MESSAGE_READ_SMS_HISTORY));
        adapter.addItem(new DebugHistoryPageItem("Message history (Send SMS)", DebugHistoryPageItem.DebugInfoKind.MESSAGE_SEND_SMS_HISTORY));
        pager.setAdapter(adapter);
    }
}
