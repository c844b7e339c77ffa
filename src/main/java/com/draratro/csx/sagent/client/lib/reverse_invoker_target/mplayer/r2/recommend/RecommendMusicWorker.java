/*
 * Base for the search workers: it holds a RecommendMusic and forwards every accessor and selection
 * helper to it, so subclasses read the same context, locale, data access and lists the owner
 * loaded and share its ranking rules. It also defines the length limits, the ASCII pattern and the
 * similarity thresholds that subclasses compare against.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.MusicDataAccess;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.AlbumData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.PlayListData;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.List;
import java.util.Locale;

public class RecommendMusicWorker {
    protected static final String ENMPTY_STR = "";
    protected static final String JAPAN_LOCALE_STR = "ja";
    protected static final String HEAD_THE = "^the ";
    /**
     * Matches strings made only of printable ASCII, space through tilde; a non-match lets short
     * non-ASCII names past some length checks in SearchAlbum.
     */
    protected static final String MATCH_ASCII = "^[\\u0020-\\u007E]+$";
    /**
     * SearchAlbum requires names longer than this for its similarity and similar-sound passes,
     * while its partial-match and compound passes also accept shorter names that are not pure
     * ASCII.
     */
    protected static final int LETTER_LIMIT = 3;
    protected static final int ARTIST_LETTER_LIMIT = 5;
    /**
     * Scores must exceed these values; SearchAlbum compares the album value against per-album
     * similarity and the general value against the compound score.
     */
    protected static final float JARO_WINKLER_THRESHOLD_TITLE = 0.93f;
    protected static final float JARO_WINKLER_THRESHOLD_ALBUM = 0.88f;
    protected static final float JARO_WINKLER_THRESHOLD_ARTIST = 0.78f;
    protected static final float JARO_WINKLER_THRESHOLD = 0.9f;

    /**
     * Read on every call and never cached, so lists the owner replaces through its setters are
     * seen at once.
     */
    private RecommendMusic mRMC;

    public RecommendMusicWorker(final RecommendMusic rmc) {
        mRMC = rmc;
    }

    public Context getContext() {
        return mRMC.getContext();
    }

    public Locale getLocale() {
        return mRMC.getLocale();
    }

    public MusicDataAccess getMusicDataAccess() {
        return mRMC.getMusicDataAccess();
    }

    public List<MediaData> getMediaDatalist() {
        return mRMC.getMediaDatalist();
    }

    public List<PlayListData> getPlayListDatalist() {
        return mRMC.getPlayListDatalist();
    }

    public List<AlbumData> getAlbumDatalist() {
        return mRMC.getAlbumDatalist();
    }

    protected List<MplayerContainerItem> getRecommendedContainerItem(final List<MplayerContainerItem> candList) {
        return mRMC.getRecommendedContainerItem(candList);
    }

    protected List<MplayerContainerItem> getMostSimilarContainerItem(final List<MplayerContainerItem> callist) {
        return mRMC.getMostSimilarContainerItem(callist);
    }

    protected List<MplayerContainerItem> getMostSimilarContainerItemOne(final List<MplayerContainerItem> callist) {
        return mRMC.getMostSimilarContainerItemOne(callist);
    }
}
