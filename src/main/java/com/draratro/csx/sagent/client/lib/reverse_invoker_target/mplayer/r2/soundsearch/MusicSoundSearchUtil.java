package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.soundsearch;

import android.content.Context;

import com.draratro.csx.sagent.recipe.common.contact.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operating util class of the music sound search cache
 */
public final class MusicSoundSearchUtil {

    /**
     * Stored under the app's cache directory.
     */
    private static final String MUSIC_SOUND_SEARCH_FILE = "/musicsoundsearch.cache";

    /**
     * In-memory copy shared by all callers. It is null until it is loaded or first updated.
     */
    private static List<MusicSoundSearchItem> sMusicSearchItemList;

    /**
     * Constructor is private because this is a Util class.
     */
    private MusicSoundSearchUtil() {
        // NOP
    }

    /**
     * Generate, if necessary, and return a list of MusicSoundSearchItem to private static variable sMusicSearchItemList.
     * 
     * @param context
     *            Context
     * @return sMusicSearchItemList
     */
    public static List<MusicSoundSearchItem> getMusicSoundSearchItemList(Context context) {
        // If the loaded pack holds a null list, the static stays null and the next call reads the
        // file again.
        List<MusicSoundSearchItem> itemList = null;
        if (sMusicSearchItemList == null) {
            itemList = loadMusicItems(context);
        }
        if (sMusicSearchItemList == null && itemList != null) {
            sMusicSearchItemList = itemList;
        }
        return sMusicSearchItemList;
    }

    /**
     * Set the private static variable sMusicSearchItemList with the provided list.
     * 
     * @param musicSearchItemList
     *            a list of MusicSoundSearchItem to set
     */
    public static void setMusicSoundSearchItemList(List<MusicSoundSearchItem> musicSearchItemList) {
        sMusicSearchItemList = musicSearchItemList;
    }

    /**
     * Build and return a list of MusicSoundSearchItem from the cache file.
     * 
     * @param context
     *            Context
     * @return list of MusicSoundSearchItem
     */
    private static List<MusicSoundSearchItem> loadMusicItems(Context context) {
        File path = context.getCacheDir();
        InputStream is = null;
        File file = new File(path.getAbsolutePath(), MUSIC_SOUND_SEARCH_FILE);
        List<MusicSoundSearchItem> resultList = new ArrayList<MusicSoundSearchItem>();
        // A missing or unreadable file, including one written by an incompatible class, raises an
        // IOException and yields an empty list.
        try {
            is = new FileInputStream(file);
            Object obj = ZipUtil.readZippedObjectFromStream(is);
            // Any other object type also yields an empty list. A pack holding a null list yields
            // null.
            if (obj instanceof MusicSoundSearchDataPack) {
                MusicSoundSearchDataPack dataPack = (MusicSoundSearchDataPack)obj;
                resultList = dataPack.getMusicSoundSearchItemList();
            }
        } catch (IOException e) {
            // Intentionally left blank
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }

    /**
     * Write MusicSoundSearchItems of private static variable sMusicSearchItemList to file.
     * 
     * @param context
     *            Context
     */
    public static void saveMusicSoundSearchItems(Context context) {
        File path = context.getCacheDir();
        OutputStream os = null;
        File file = new File(path.getAbsolutePath(), MUSIC_SOUND_SEARCH_FILE);
        List<MusicSoundSearchItem> deleteList = new ArrayList<MusicSoundSearchItem>();
        MusicSoundSearchDataPack dataPack = new MusicSoundSearchDataPack();
        List<MusicSoundSearchItem> list = sMusicSearchItemList;
        if (list.size() > 1000) {
            int i = 0;
            for (MusicSoundSearchItem musicItem : list) {
                if (i > 500) {
                    deleteList.add(musicItem);
                }
                if (i > 1100) {
                    break;
                }
                i++;
            }
            sMusicSearchItemList = deleteList;
        }
        dataPack.setMusicSoundSearchItemList(sMusicSearchItemList);
        // A failed write is only logged, and the in-memory list is kept as it is.
        try {
            os = new FileOutputStream(file);
            ZipUtil.writeZippedObjectToStream(os, dataPack);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add new list to private static variable sMusicSearchItemList.
     * 
     * @param musicSearchItemList
     *            a list of MusicSoundSearchItem to add
     * @return Whether something changed in cache or not
     */
    public static boolean updateCache(List<MusicSoundSearchItem> musicSearchItemList) {
        if (sMusicSearchItemList == null) {
            sMusicSearchItemList = new ArrayList<MusicSoundSearchItem>();
        }
        boolean isCacheUpdate = false;
        Map<String, MusicSoundSearchItem> musicItems = new HashMap<String, MusicSoundSearchItem>();

        // Existing items are keyed by keyword. If the list holds duplicates, the later one wins.
        for (MusicSoundSearchItem item : sMusicSearchItemList) {
            musicItems.put(item.getKeyWord(), item);
        }

        // An input item counts as a change only when its keyword is new or its sound word differs.
        for (MusicSoundSearchItem item : musicSearchItemList) {
            if (musicItems.containsKey(item.getKeyWord())) {
                if (musicItems.get(item.getKeyWord()).getSoundWord().equals(item.getSoundWord())) {
                    continue;
                }
                musicItems.put(item.getKeyWord(), item);
            } else
                musicItems.put(item.getKeyWord(), item);

            isCacheUpdate = true;
        }

        if (isCacheUpdate) {
            // The list is rebuilt from the map, so its order follows HashMap iteration, not
            // insertion order. When nothing changed, the list object is left untouched.
            List<MusicSoundSearchItem> itemList = new ArrayList<MusicSoundSearchItem>();
            for (Map.Entry<String, MusicSoundSearchItem> entry : musicItems.entrySet()) {
                itemList.add(entry.getValue());
            }
            sMusicSearchItemList = itemList;
        }

        return isCacheUpdate;
    }

    /**
     * Clears memory only. The cache file stays until the next save.
     */
    public static void deleteCache() {
        sMusicSearchItemList = new ArrayList<MusicSoundSearchItem>();
    }    

}
