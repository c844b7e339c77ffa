/*
 * Debug page listing each cached contact, with its display name as the main text and its phone
 * numbers as the sub text. onCreateView reads the contact cache once, converts every entry with
 * toDebugSimpleItem, and binds the result to the simple debug list layout through
 * DebugSimpleItemAdapter. The list is not refreshed afterwards, so it shows the cache as it was
 * when the view was created.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.contact.CachedContactItem;
import com.draratro.csx.sagent.recipe.common.contact.ContactItemInternal;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.fragments.debug.DebugSimpleItemAdapter.DebugSimpleItem;

public class ContactCacheFragment extends BaseFragment {
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.sagent_debug_simple_list, container, false);

        Activity activity = getActivity();

        List<ContactItemInternal> itemList = CachedContactItem.getContactItemList(activity);
        List<DebugSimpleItem> listItems = toDebugSimpleItem(itemList);
        DebugSimpleItemAdapter adapter = new DebugSimpleItemAdapter(
                activity,
                R.layout.sagent_debug_simple_item,
                listItems);
        mListView = (ListView) rootView.findViewById(R.id.list);
        mListView.setAdapter(adapter);

        return rootView;
    }

    private List<DebugSimpleItem> toDebugSimpleItem(final List<ContactItemInternal> itemList) {
        List<DebugSimpleItem> result = new ArrayList<>();
        for (ContactItemInternal item : itemList) {
            String name = getDispName(item);

            StringBuilder phoneNumberSb = new StringBuilder();
            List<PhoneNumberItem> phoneNumbers = item.getPhoneNumbers();
            for (PhoneNumberItem phoneNumber : phoneNumbers) {
                // Each number becomes one line "label: number" ended by CRLF, so a contact with a
                // Home and a Work number yields two lines. A contact with no numbers gets an empty
                // sub text.
                phoneNumberSb.append(phoneNumber.getLabel())
                        .append(": ").append(phoneNumber.getNumber())
                        .append("\r\n");
            }

            DebugSimpleItem debugSimpleItem = new DebugSimpleItem(name, phoneNumberSb.toString());
            result.add(debugSimpleItem);
        }

        return result;
    }

    private String getDispName(ContactItemInternal item) {
        String nameDisp = item.getNamaeDisp();
        // When StringUtil treats the display name as empty, the result falls back to the Sei
        // display value. The appended part adds nothing, since it is "" for null and the empty
        // name itself otherwise.
        if (StringUtil.isEmpty(nameDisp)) {
            nameDisp = item.getSeiDisp() + (nameDisp == null ? "" : nameDisp);
        }
        return nameDisp;
    }
}
