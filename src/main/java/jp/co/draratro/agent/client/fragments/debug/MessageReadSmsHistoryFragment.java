/*
 * Debug page listing SMS read history. onCreateView asks loadMessageReadHistoryItems for SMS
 * entries, which pulls the communication history through HistoryFragment's loader. It then turns
 * each entry into a list row and binds the rows to the simple debug list through
 * DebugSimpleItemAdapter. Loading and conversion both run while the view is being created.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.MessageReadHistoryItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.MessageReadHistoryItem.MessageReadHistoryType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.debug.DebugSimpleItemAdapter.DebugSimpleItem;

public class MessageReadSmsHistoryFragment extends HistoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.sagent_debug_simple_list, container, false);

        Activity activity = getActivity();

        List<MessageReadHistoryItem> messageReadHistoryItems = loadMessageReadHistoryItems(
                MessageReadHistoryType.SMS
        );
        List<DebugSimpleItem> listItems = toDebugSimpleItem(
                messageReadHistoryItems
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

    private List<MessageReadHistoryItem> loadMessageReadHistoryItems(
            MessageReadHistoryType messageReadHistoryType) {
        // Each call re-reads history, so the page reflects storage as it is when the view is
        // created.
        CommunicationHistoryItem communicationHistoryItem = loadCommunicationHistoryItem();

        return communicationHistoryItem.getMessageReadHistoryItems(
                messageReadHistoryType
        );
    }

    private List<DebugSimpleItem> toDebugSimpleItem(
            List<MessageReadHistoryItem> messageReadHistoryItems) {
        List<DebugSimpleItem> result = new ArrayList<>();

        // One formatter serves every row. The pattern gives a four-digit year, slash-separated
        // month and day, and 24-hour time with seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        for (MessageReadHistoryItem item : messageReadHistoryItems) {
            String messageId = item.getMessageId();
            String time = format.format(item.getMessageReceiveTime());

            // The main text is the id after a fixed prefix, so id 42 shows as "MessageId : 42";
            // the receive time becomes the sub text.
            DebugSimpleItem debugSimpleItem = new DebugSimpleItem(
                    "MessageId : " + messageId, time
            );
            result.add(debugSimpleItem);
        }

        return result;
    }

}
