/*
 * Looks up albums in the shared album list by name. Every entry point except soundIdSearch first
 * normalizes the name with MusicNameUtil.cnvAlbumName and returns an empty list when nothing
 * remains. basicSearch needs an exact match or, given candidates, filters them; robustSearch falls
 * through partial, similarity-score and similar-sound passes and keeps one best item;
 * compoundSearch lets each album score itself and keeps the top one; soundIdSearch matches a
 * stored sound id. The inherited selectors pick the lowest numSongs, which these passes set to a
 * distance.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.CreateMplayerContainerItem;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.AlbumData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.MusicNameUtil;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.ScoreComparator;
import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAlbum extends RecommendMusicWorker {

    public SearchAlbum(final RecommendMusic rmc) {
        super(rmc);
    }

    public List<MplayerContainerItem> basicSearch(final String albumName, final List<MplayerContainerItem> descList)
    {
        List<MplayerContainerItem> ret = new ArrayList<MplayerContainerItem>();

        String lAlbumName = MusicNameUtil.cnvAlbumName(albumName, getLocale());
        if (StringUtil.isEmpty(lAlbumName)) {
            // do nothing
            return ret;
        }

        // With no candidates, every album whose search name equals the normalized name is
        // returned, duplicates included.
        if (descList.size() == 0) {
            // search for albumlist
            for (AlbumData album : getAlbumDatalist()) {
                if (album.getSearchAlbum().equals(lAlbumName)) {
                    ret.add(CreateMplayerContainerItem.create(album));
                }
            }

        } else {
            getAlbumWithCandidate(descList, ret, lAlbumName);
        }
        return ret;

    }

    /**
     * A candidate with a title counts as a track and is kept when its normalized album contains
     * the query; one without a title counts as an artist and expands to every album whose name
     * contains the query and whose artist contains that artist, tagged with the artist id.
     */
    private void getAlbumWithCandidate(final List<MplayerContainerItem> descList,
            final List<MplayerContainerItem> ret, final String lAlbumName) {
        for (MplayerContainerItem item : descList) {

            if (!StringUtil.isEmpty(item.getTitle())) {
                // track is candidate
                String playListAlbum = MusicNameUtil.cnvAlbumName(item.getAlbum(), getLocale());

                if (StringUtil.isNotEmpty(playListAlbum)
                        && playListAlbum.contains(lAlbumName)) {
                    ret.add(item);
                }
                // Skips the stop check below, so matches accumulate across all track candidates;
                // the loop stops only after an artist candidate once ret holds anything, including
                // earlier track matches.
                continue;

            } else {
                // artist is candidate
                String playListArtist = MusicNameUtil.cnvName(item.getArtist(), getLocale());

                if (StringUtil.isNotEmpty(playListArtist)) {

                    for (AlbumData album : getAlbumDatalist()) {
                        if (album.getSearchAlbum().contains(lAlbumName) &&
                                album.getSearchArtist().contains(playListArtist)) {
                            ret.add(CreateMplayerContainerItem.create(album, item.getArtistId()));
                        }
                    }
                }
            }

            if (ret.size() > 0) {
                break;
            }
        }
    }

    public List<MplayerContainerItem> robustSearch(final String albumName, final List<MplayerContainerItem> descList)
    {
        List<MplayerContainerItem> ret = new ArrayList<MplayerContainerItem>();

        String lAlbumName = MusicNameUtil.cnvAlbumName(albumName, getLocale());
        if (StringUtil.isEmpty(lAlbumName)) {
            // do nothing
            return ret;
        }

        //method 1 : partial match
        if (descList.size() == 0) {
            // Pure-ASCII names of LETTER_LIMIT characters or fewer are skipped here, e.g. "abc",
            // while a three-character non-ASCII name still searches.
            if (lAlbumName.length() > LETTER_LIMIT || !lAlbumName.matches(MATCH_ASCII)) {
                for (AlbumData album : getAlbumDatalist()) {
                    if (album.getSearchAlbum().contains(lAlbumName)) {
                        ret.add(CreateMplayerContainerItem.create(album));
                        break; // first match only.
                    }
                }
            }
        }

        //method 3 : similar sentence (JaroWinkler)
        if (descList.size() == 0 && lAlbumName.length() > LETTER_LIMIT) {

            // Runs even after a partial match, adding every album scoring above 0.88; the
            // partial-match item then competes with these in the selector below.
            for (AlbumData album : getAlbumDatalist()) {
                float sim = StringUtil.scoreSimilar(album.getSearchAlbum(), lAlbumName);
                if (sim > JARO_WINKLER_THRESHOLD_ALBUM) {

                    MplayerContainerItem item = CreateMplayerContainerItem.create(album);
                    // Turns the score into a whole-number distance so the minimum selector picks
                    // the closest album, e.g. a score of 0.95 gives about 5.
                    item.setNumSongs((int) (100 * (1 - sim)));
                    ret.add(item);
                }
            }

            // Get only one data
            ret = getMostSimilarContainerItemOne(ret);
        }

        //method 5 : similarSound
        if (ret.size() == 0 && lAlbumName.length() > LETTER_LIMIT) {
            // Runs only when no earlier pass found anything and ignores descList, so it scans
            // every album even when candidates were given; isSimilarSound writes a value into
            // ssPtr[0] that becomes numSongs, and the smallest is kept.
            int[] ssPtr = new int[1];

            for (AlbumData album : getAlbumDatalist()) {
                if (StringUtil.isSimilarSound(album.getSearchAlbum(), lAlbumName, true, ssPtr)) {
                    MplayerContainerItem item = CreateMplayerContainerItem.create(album);
                    item.setNumSongs(ssPtr[0]);
                    ret.add(item);
                }
            }

            // Get only one data
            ret = getMostSimilarContainerItemOne(ret);
        }

        //method 6
        if (getLocale().getLanguage().equals(JAPAN_LOCALE_STR) && ret.size() == 0 && !lAlbumName.matches(MATCH_ASCII)) {

            // transcription to roman character sequence
            final String lRomanAlbumName = StringConverter.kana2roman(lAlbumName);
            // Reached only for a Japanese locale, a non-ASCII name and no result yet, with no
            // length limit; it compares the romanized query with each album's romanized search
            // name.
            int[] ssPtr = new int[1];

            for (AlbumData album : getAlbumDatalist()) {
                if (StringUtil.isSimilarSound(album.getRomanmojiSearchAlbum(), lRomanAlbumName, true, ssPtr)) {
                    MplayerContainerItem item = CreateMplayerContainerItem.create(album);
                    item.setNumSongs(ssPtr[0]);
                    ret.add(item);
                }
            }

            // Get only one data
            ret = getMostSimilarContainerItemOne(ret);
        }
        return ret;
    }

    public List<MplayerContainerItem> compoundSearch(final String albumName) {
        List<MplayerContainerItem> ret = new ArrayList<MplayerContainerItem>();

        String lAlbumName = MusicNameUtil.cnvAlbumName(albumName, getLocale());
        if (StringUtil.isEmpty(lAlbumName)) {
            // do nothing
            return ret;
        }

        //method 7
        if (lAlbumName.length() > LETTER_LIMIT || !lAlbumName.matches(MATCH_ASCII)) {
            // Each album keeps its own score from this call, and all must be scored before
            // maxScoreContainerItemAlbumData sorts them.
            for (AlbumData album : getAlbumDatalist()) {
                // scoring
                album.scoreMatchConpundAlbum(lAlbumName);
            }
            // Adds at most one album, and only if its score exceeds 0.9.
            maxScoreContainerItemAlbumData(ret, JARO_WINKLER_THRESHOLD);
        }
        return ret;
    }

    /**
     * The name is not normalized here; albumSoundId must be non-null because equals is called on
     * it, and every album with that sound id is returned.
     */
    public List<MplayerContainerItem> soundIdSearch(final String albumSoundId)
    {
        List<MplayerContainerItem> ret = new ArrayList<MplayerContainerItem>();

        for (AlbumData album : getAlbumDatalist()) {
            if (albumSoundId.equals(album.getSearchAlbumSoundId())) {
                ret.add(CreateMplayerContainerItem.create(album));
            }
        }
        return ret;
    }

    private void maxScoreContainerItemAlbumData(final List<MplayerContainerItem> dstList, final float score) {

        // Sorts the list owned by RecommendMusic in place, so later passes iterate albums in this
        // new order; element 0 is whichever album ScoreComparator orders first.
        Collections.sort(getAlbumDatalist(), new ScoreComparator());

        // An empty album list adds nothing.
        if (getAlbumDatalist().size() > 0) {
            AlbumData values = getAlbumDatalist().get(0);
            if (values.getScore() > score) { // validate threshold.
                dstList.add(CreateMplayerContainerItem.create(values));
            }
        }
    }

}
