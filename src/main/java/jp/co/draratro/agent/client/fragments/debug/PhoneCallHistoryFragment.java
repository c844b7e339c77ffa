/*
 * Shared debug page for phone call history, with subclasses choosing which call type to show
 * through getPhoneCallHistoryType. onCreateView passes that type to loadPhoneCallHistoryItems,
 * which reads the communication history via HistoryFragment's loader and picks the calls of that
 * type. Each call then becomes a row whose main text is the number and whose sub text is the call
 * time.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem.PhoneCallHistoryType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.debug.DebugSimpleItemAdapter.DebugSimpleItem;

public abstract class PhoneCallHistoryFragment extends HistoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.sagent_debug_simple_list, container, false);

        Activity activity = getActivity();

        List<PhoneCallHistoryItem> phoneCallHistoryItems = loadPhoneCallHistoryItems(
                getPhoneCallHistoryType()
        );
        List<DebugSimpleItem> listItems = toDebugSimpleItem(
                phoneCallHistoryItems
        );
        DebugSimpleItemAdapter adapter = new DebugSimpleItemAdapter(
                activity,
                R.layout.sagent_debug_simple_item,
                listItems
        );

        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Called during onCreateView, so it must not rely on state set up later in the fragment's
     * lifecycle.
     */
    protected abstract PhoneCallHistoryType getPhoneCallHistoryType();

    protected List<PhoneCallHistoryItem> loadPhoneCallHistoryItems(
            PhoneCallHistoryType phoneCallHistoryType) {
        CommunicationHistoryItem communicationHistoryItem = loadCommunicationHistoryItem();

        return communicationHistoryItem.getPhoneCallHistoryItems(
                phoneCallHistoryType
        );
    }

    private List<DebugSimpleItem> toDebugSimpleItem(
            List<PhoneCallHistoryItem> phoneCallHistoryItems) {
        List<DebugSimpleItem> result = new ArrayList<>();

        // The Long time is formatted as epoch milliseconds, following SimpleDateFormat's handling
        // of Number arguments.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        for (PhoneCallHistoryItem item : phoneCallHistoryItems) {
            String phoneNumber = item.getPhoneNumber();
            Long time = item.getTime();
            String timeStr = "";
            // A call with no recorded time keeps an empty sub text instead of a formatted date.
            if (time != null) {
                timeStr = format.format(time);
            }

            // Number 0123 shows as "PhoneNumber : 0123", and a null number concatenates as the
            // text null.
            DebugSimpleItem debugSimpleItem = new DebugSimpleItem(
                    "PhoneNumber : " + phoneNumber, timeStr
            );
            result.add(debugSimpleItem);
        }

        return result;
    }

}
