/*
 * Holds the state shared by music recommendation and search: the context, the locale, a
 * MusicDataAccess built from them, and the track, playlist and album lists that callers load
 * through the setters. Workers such as SearchAlbum reach these lists through a RecommendMusic
 * reference, so whatever is set here is what they search. getRecommendedContainerItem narrows a
 * candidate list to one item, preferring one dated within the last two weeks, then one found in
 * the played-tracks playlist, then the first candidate. The two similarity selectors keep the
 * items with the smallest numSongs, which the search code uses as a distance.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.MusicDataAccess;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.AlbumData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.PlayListData;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendMusic {
    /**
     * 1,209,600 seconds; it is compared with item dates in seconds, since
     * getRecommendedContainerItem divides the current millis by 1000.
     */
    private static final int TWO_WEEKS = 60 * 60 * 24 * 14; // [sec] to check whether 2 weeks or not
    private static final String WALKMAN_PLAYED_TRACKS = "WALKMAN played tracks";

    private Context mContext;
    private Locale mLocale;
    private MusicDataAccess mMusicDataAccess;
    /**
     * These lists start empty and the setters replace them by reference rather than copying
     * entries.
     */
    private List<MediaData> mMediaDatalist = new ArrayList<MediaData>();
    private List<PlayListData> mPlayListDatalist = new ArrayList<PlayListData>();
    private List<AlbumData> mAlbumDatalist = new ArrayList<AlbumData>();

    public RecommendMusic(final Context context, final Locale locale) {
        mContext = context;
        mLocale = locale;
        mMusicDataAccess = new MusicDataAccess(context, locale);
    }

    public Context getContext() {
        return mContext;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public MusicDataAccess getMusicDataAccess() {
        return mMusicDataAccess;
    }

    public List<MediaData> getMediaDatalist() {
        return mMediaDatalist;
    }

    public void setMediaDatalist(List<MediaData> mediaDatalist) {
        mMediaDatalist = mediaDatalist;
    }

    public List<PlayListData> getPlayListDatalist() {
        return mPlayListDatalist;
    }

    public void setPlayListDatalist(List<PlayListData> playListDatalist) {
        mPlayListDatalist = playListDatalist;
    }

    public List<AlbumData> getAlbumDatalist() {
        return mAlbumDatalist;
    }

    public void setAlbumDatalist(List<AlbumData> albumDatalist) {
        mAlbumDatalist = albumDatalist;
    }

    protected List<MplayerContainerItem> getRecommendedContainerItem(final List<MplayerContainerItem> candList) {

        // check the two weeks before or not.
        final long now = System.currentTimeMillis() / 1000;
        boolean isRecent = false;
        final List<MplayerContainerItem> dstList = new ArrayList<MplayerContainerItem>();

        // An empty candidate list is returned as the same object, before the get(0) fallback below
        // could be reached.
        if (candList.size() == 0) {
            return candList;
        }

        // Takes only the first candidate, in list order, dated after now minus two weeks; e.g.
        // with now = 2,000,000 the anchor is 790,400, so a date of 800,000 qualifies.
        for (MplayerContainerItem item : candList) {
            long anchor = now - TWO_WEEKS;
            if (item.getIdate() > anchor) {
                dstList.add(item);
                isRecent = true;
                break;
            }
        }

        if (isRecent) {
            return dstList;

        } else {
            // nothing added within the last two weeks
            // method 1. most listened music recently.

            listenRecentlyMusic(candList, dstList);

            // method 2. first of the candidates
            if (dstList.size() == 0) {
                // candList is non-empty here, so this fallback always yields exactly one item.
                dstList.add(candList.get(0));
            }

            return dstList;
        }
    }

    /**
     * Keeps every item whose numSongs equals the smallest numSongs in the list; e.g. values 7, 3,
     * 3 keep both 3s. The minimum starts at 999, so items above 999 are never kept, and an empty
     * list gives an empty result.
     */
    protected List<MplayerContainerItem> getMostSimilarContainerItem(final List<MplayerContainerItem> callist) {
        List<MplayerContainerItem> ret = new ArrayList<MplayerContainerItem>();

        int smallBegminTitleLength = 999;
        for (MplayerContainerItem item : callist) {
            smallBegminTitleLength = Math.min(smallBegminTitleLength, item.getNumSongs());
        }
        for (MplayerContainerItem item : callist) {
            if (item.getNumSongs() == smallBegminTitleLength) {
                ret.add(item);
            }
        }

        return ret;
    }

    /**
     * Same selection as getMostSimilarContainerItem but stops at the first item holding the
     * minimum, so at most one item comes back, chosen by list order.
     */
    protected List<MplayerContainerItem> getMostSimilarContainerItemOne(final List<MplayerContainerItem> callist) {
        List<MplayerContainerItem> ret = new ArrayList<MplayerContainerItem>();

        int smallBegminTitleLength = 999;
        for (MplayerContainerItem item : callist) {
            smallBegminTitleLength = Math.min(smallBegminTitleLength, item.getNumSongs());
        }
        for (MplayerContainerItem item : callist) {
            if (item.getNumSongs() == smallBegminTitleLength) {
                ret.add(item);
                break;// only one data is enough
            }
        }

        return ret;
    }

    /**
     * Adds to dstList the first candidate, in candidate order, whose non-empty music id equals the
     * id of a track in the playlist named WALKMAN_PLAYED_TRACKS, compared ignoring case.
     */
    private void listenRecentlyMusic(final List<MplayerContainerItem> candList, final List<MplayerContainerItem> dstList) {
        // method 1. most listened music recently.
        for (PlayListData item : mPlayListDatalist) {
            // WALKMAN only
            if (!WALKMAN_PLAYED_TRACKS.equalsIgnoreCase(item.getName())) {
                continue;
            }

            // The playlist ID must parse as a long, or parseLong throws NumberFormatException.
            long id = Long.parseLong(item.getID());
            List<MediaData> mediaPlayListDatalist = mMusicDataAccess.getMusicbyPlaylist(id);

            boolean found = false;
            for (MplayerContainerItem crit : candList) {

                if (StringUtil.isNotEmpty(crit.getMusicId())) {
                    for (MediaData media : mediaPlayListDatalist) {
                        if (media.getId().equals(crit.getMusicId())) {
                            dstList.add(crit);
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    break;
                }
            }
            // Only the first playlist with the matching name is examined, whether or not a
            // candidate was found in it.
            break;
        }
    }

}
