/*
 * Produces music recommendations from the device library for the reverse-invoker output. Both
 * entry methods reload all tracks and playlists into the lists held by RecommendMusic, write the
 * track count into the output, and pick tracks by taking the current time in milliseconds modulo
 * the track count. anyMusic gathers twenty such candidates and narrows them with the inherited
 * getRecommendedContainerItem, which reads the playlist list loaded here, so the loads must come
 * first. oneMusic returns a single pick without that filter.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.CreateMplayerContainerItem;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerOutput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnyMusic extends RecommendMusic {

    private static final Logger logger = LoggerFactory.getLogger(AnyMusic.class.getSimpleName());

    public AnyMusic(final Context context, final Locale locale) {
        super(context, locale);
    }

    public void anyMusic(MplayerReverseInvokerInput input, MplayerReverseInvokerOutput output) {

        // get recommended music list
        boolean isRecommendedSearchEnabled = isIntentAvailable("android.media.action.MEDIA_PLAY_FROM_SEARCH");

        // Reloads the track list on each call, so the picks below always index the current
        // library.
        setMediaDatalist(getMusicDataAccess().getAllMusic(false));
        output.setNumTracks(getMusicDataAccess().getNumTracks());

        setPlayListDatalist(getMusicDataAccess().getAllPlaylist());

        List<MplayerContainerItem> candList = new ArrayList<MplayerContainerItem>();

        long now = Calendar.getInstance().getTimeInMillis();

        // An empty library skips picking, so the modulo never divides by zero; the filter then
        // receives an empty list and returns it unchanged.
        if (getMediaDatalist().size() != 0) {
            // i doubles from 1 to 524288, so the loop runs twenty times; each index is (now + i)
            // mod the track count, e.g. with 10 tracks and now ending in 3, i = 1, 2, 4, 8 give
            // indices 4, 5, 7, 1. The same track can be picked more than once.
            for (long i = 1; i < 1024 * 1024; i *= 2) {
                long seed = now + i;
                int index = (int) (seed % getMediaDatalist().size());
                MplayerContainerItem item = CreateMplayerContainerItem.create(getMediaDatalist().get(index));
                // Set only when the play-from-search check at the start of the method succeeded.
                if (isRecommendedSearchEnabled) {
                    item.setAttribute("ranking");
                }
                candList.add(item);
            }
        }
        output.setMplayerReverseInvokerContainerList(getRecommendedContainerItem(candList));

        return;
    }

    public void oneMusic(MplayerReverseInvokerInput input, MplayerReverseInvokerOutput output) {

        setMediaDatalist(getMusicDataAccess().getAllMusic(false));
        output.setNumTracks(getMusicDataAccess().getNumTracks());

        setPlayListDatalist(getMusicDataAccess().getAllPlaylist());

        List<MplayerContainerItem> candList = new ArrayList<MplayerContainerItem>();

        long now = Calendar.getInstance().getTimeInMillis();

        if (getMediaDatalist().size() != 0) {
            // now is positive, so now % size stays within 0 to size - 1.
            int index = (int) (now % getMediaDatalist().size());
            MplayerContainerItem item = CreateMplayerContainerItem.create(getMediaDatalist().get(index));
            candList.add(item);
        }
        // Unlike anyMusic, the single pick bypasses getRecommendedContainerItem, and an empty
        // library yields an empty list.
        output.setMplayerReverseInvokerContainerList(candList);

        return;
    }

    /**
     * Asks the package manager for activities handling the action in the default category and
     * returns true only if one has exactly the class name compared below; no matching activity
     * gives false.
     */
    private boolean isIntentAvailable(String action) {
        final PackageManager packageManager = getContext().getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : list) {
            if ("com.draratro.csx.sagent.mplayer.activity.MainActivity".equals(resolveInfo.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
