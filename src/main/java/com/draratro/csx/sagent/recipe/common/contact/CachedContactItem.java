/*
 * Keeps a process-wide cache of contact entries and a list of key names in static fields. The
 * cache is backed by a compressed ContactCacheData object in contact.cache under the app cache
 * directory. getContactItemList reads the file the first time the entry list is null. updateCache
 * merges new entries by contact id, records the key name and writes the file.
 * buildInitialCacheContact fills an empty cache from call-log and starred contacts. Every save
 * trims both lists and keeps the trimmed lists in memory; the static fields are accessed without
 * synchronization.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stores contact information in cache.
 */
public final class CachedContactItem {

    /**
     * Null means not loaded yet; getContactItemList replaces it with the file contents or an empty
     * list and never leaves it null.
     */
    private static List<ContactItemInternal> sContactItemList = null;
    /**
     * Filled together with the entry list. hasKeyName does not load the file, so it returns false
     * until something has set this list.
     */
    private static List<String> sKeyNameList = null;

    private CachedContactItem() {
    }

    public static List<ContactItemInternal> getContactItemList(Context context) {
        ContactCacheData contactCacheData = null;
        // The file is read only while the entry list is null. If the file is missing or
        // unreadable, both lists become empty, so later calls do not try the file again.
        if (sContactItemList == null) {
            contactCacheData = loadContactItems(context);
        }
        if (sContactItemList == null) {
            if (contactCacheData != null) {
                sContactItemList = contactCacheData.getContactItemInternalList();
                if (sContactItemList == null) {
                    sContactItemList = new ArrayList<ContactItemInternal>();
                }
                sKeyNameList = contactCacheData.getKeyNameList();
                if (sKeyNameList == null) {
                    sKeyNameList = new ArrayList<String>();
                }
            } else {
                sContactItemList = new ArrayList<ContactItemInternal>();
                sKeyNameList = new ArrayList<String>();
            }
        }
        return sContactItemList;
    }

    /**
     * Replaces only the entry list; the key names stay as they are and nothing is written to disk.
     */
    public static void setContactItemList(List<ContactItemInternal> contactItemList) {
        sContactItemList = contactItemList;
    }

    public static boolean hasKeyName(String keyName) {
        if (sKeyNameList == null) {
            return false;
        }
        return sKeyNameList.contains(keyName);
    }

    private static void setKeyNameList(List<String> keyNameList) {
        sKeyNameList = keyNameList;
    }

    private static ContactCacheData loadContactItems(Context context) {
        ContactCacheData contactCacheData = null;
        File cacheDir = context.getCacheDir();

        // saveContactItems builds the same path, and the two must agree for saved data to be read
        // back.
        File contactCacheFile = new File(cacheDir.getAbsolutePath(), "/contact.cache");

        InputStream inFile = null;
        try {
            inFile = new FileInputStream(contactCacheFile);
            // Any IOException, or data that is not a ContactCacheData, leaves the result null, and
            // the caller treats that as an empty cache.
            Object data = ZipUtil.readZippedObjectFromStream(inFile);
            if (data instanceof ContactCacheData) {
                contactCacheData = (ContactCacheData) data;
            }
        } catch (IOException e) {
            // ファイルが読み込めない場合は、キャッシュデータがない場合と同じと判断する
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return contactCacheData;
    }

    private static void saveContactItems(Context context) {
        // Nothing is written while the entry list is unloaded, so any earlier file is left as it
        // is.
        if (sContactItemList == null) {
            return;
        }
        File cacheDir = context.getCacheDir();

        File contactCacheFile = new File(cacheDir.getAbsolutePath(), "/contact.cache");
        ContactCacheData contactCacheData = new ContactCacheData();

        List<ContactItemInternal> contactItemList = sContactItemList;
        List<String> keyNameList = sKeyNameList;
        // Above 100 entries, the loop keeps indices 51 through 111 and drops the rest. For
        // example, 150 entries become 61, and 101 entries keep indices 51 to 100, which is 50
        // entries.
        if (contactItemList.size() > 100) {
            int i = 0;
            List<ContactItemInternal> saveContactItemList = new ArrayList<ContactItemInternal>();
            for (ContactItemInternal contactItemInternal : contactItemList) {
                if (i > 50) {
                    saveContactItemList.add(contactItemInternal);
                }
                if (i > 110) {
                    break;
                }
                i++;
            }
            contactItemList = saveContactItemList;
        }
        // Key names are trimmed the same way above 20, keeping indices 6 through 22. For example,
        // 30 names become 17, and 21 names become 15.
        if (keyNameList.size() > 20) {
            int i = 0;
            List<String> nameList = new ArrayList<String>();
            for (String name : keyNameList) {
                if (i > 5) {
                    nameList.add(name);
                }
                if (i > 21) {
                    break;
                }
                i++;
            }
            keyNameList = nameList;
        }
        // Memory is set to the trimmed lists before writing, so the in-memory cache matches what
        // the file should hold even if the write then fails.
        sContactItemList = contactItemList;
        sKeyNameList = keyNameList;
        contactCacheData.setContactItemInternalList(contactItemList);
        contactCacheData.setKeyNameList(keyNameList);

        OutputStream outFile = null;
        try {
            outFile = new FileOutputStream(contactCacheFile);
            ZipUtil.writeZippedObjectToStream(outFile, contactCacheData);
        } catch (IOException e) {
            // A write failure is only printed; callers get no signal, and memory keeps the trimmed
            // state.
            e.printStackTrace();
        } finally {
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * If nothing has been loaded, this starts from empty lists instead of reading the file, and
     * the save at the end then overwrites the file with only the merged result. keyName is added
     * only if it is not already present.
     */
    public static void updateCache(Context context, List<ContactItemInternal> contactItemList, String keyName) {

        if (sContactItemList == null) {
            sContactItemList = new ArrayList<ContactItemInternal>();
        }

        if (sKeyNameList == null) {
            sKeyNameList = new ArrayList<String>();
        }


        // Entries are keyed by the id as a decimal string, so an entry from contactItemList
        // replaces a cached one with the same id. Among duplicates inside contactItemList the last
        // one wins, and all entries with the default id 0 collapse into one.
        Map<String, ContactItemInternal> contactIdMap = new HashMap<String, ContactItemInternal>();

        for (ContactItemInternal contactItemInternal : sContactItemList) {
            contactIdMap.put(Long.toString(contactItemInternal.getContactId()), contactItemInternal);
        }
        for (ContactItemInternal contactItemInternal : contactItemList) {
            contactIdMap.put(Long.toString(contactItemInternal.getContactId()), contactItemInternal);
        }

        List<ContactItemInternal> newContactItemList = new ArrayList<ContactItemInternal>();

        // The new list follows HashMap iteration order rather than the previous order, so that
        // order decides which entries survive the trimming in saveContactItems.
        for (Map.Entry<String, ContactItemInternal> entry : contactIdMap.entrySet()) {
            newContactItemList.add(entry.getValue());
        }
        sContactItemList = newContactItemList;

        if (!sKeyNameList.contains(keyName)) {
            sKeyNameList.add(keyName);
        }
        saveContactItems(context);
    }

    /**
     * キャッシュを削除する
     */
    public static void deleteCache(Context context) {
        // Saving empty lists leaves the file with no entries, so a later load also starts empty.
        sContactItemList = new ArrayList<ContactItemInternal>();
        sKeyNameList = new ArrayList<String>();

        saveContactItems(context);
    }

    /**
     * 通話履歴や、お気に入り登録されているものを、一気にキャッシュする。
     */
    public static void buildInitialCacheContact(Context context, Locale locale) {

        // Loads from the file if needed; if any entry is already present, the seeding is skipped.
        List<ContactItemInternal> currentContactItemInternalList = getContactItemList(context);
        if (!currentContactItemInternalList.isEmpty()) {
            // 既にキャッシュデータがある場合には、処理をスキップする
            return;
        }

        ContactHandlerImpl contactHandler = new ContactHandlerImpl(context, locale);
        Set<Long> haveAlreadyCacheIdList = new HashSet<Long>();

        List<ContactItemInternal> callContactItemList = new ArrayList<ContactItemInternal>();
        List<ContactItem> allCallContactItemList = contactHandler.getAllCallContactItems(new ContactSearchCondition());
        // This appends to the list returned by getAllCallContactItems, so that list must be
        // modifiable.
        allCallContactItemList.addAll(contactHandler.getContactsWithStarred());
        for (ContactItem callContactItem : allCallContactItemList) {
            Long targetId = callContactItem.getContactId();
            // The id set ensures each contact is fetched once, even if it appears in both the call
            // log and the starred list or several times in the call log.
            if (haveAlreadyCacheIdList.contains(targetId)) {
                // 既に同じcontactIdの情報がある場合には何もしない
                continue;
            } else {
                // 違う場合には、新しい情報を追加する
                List<ContactItemInternal> tempCallContactItemInternalList = contactHandler.getContactItemsInternalFromContactId(targetId, null);
                callContactItemList.addAll(tempCallContactItemInternalList);
                haveAlreadyCacheIdList.add(targetId);
            }
        }

        List<String> nameList = new ArrayList<String>();
        // Key names are the display names of the fetched entries. Empty or null names are skipped,
        // and duplicates are kept.
        for (ContactItemInternal contactItemInternal : callContactItemList) {
            String name = contactItemInternal.getDispName();
            if (StringUtil.isNotEmpty(name)) {
                nameList.add(name);
            }
        }

        // Checked again because updateCache may have filled the static list while the build ran;
        // in that case the built list is dropped instead of overwriting it.
        currentContactItemInternalList = getContactItemList(context);
        if (!currentContactItemInternalList.isEmpty()) {
            // 既にキャッシュデータがある場合には、処理をキャンセルする
            return;
        }
        setContactItemList(callContactItemList);
        setKeyNameList(nameList);

        // The save trims as usual, so seeding 120 entries keeps 61 of them.
        saveContactItems(context);
    }

}
