/*
 * Resolves a recognized artist name to artist entries taken from the media list, for use by
 * SearchMusic. basicSearch either does exact matching against every track or narrows a result list
 * handed in from an earlier search. robustSearch runs a chain of looser stages: substring, similar
 * sound, romanized Japanese and similarity score. Each stage runs only while the list is still
 * empty. Catalog scans make one container item per artist ID and keep a per-ID number in a
 * numtitle map; getOneArtistbyNumtitle uses it to cut the list to one artist, while the similarity
 * stages pass their list to the inherited getMostSimilarContainerItemOne.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.CreateMplayerContainerItem;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.MusicNameUtil;
import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchArtist extends RecommendMusicWorker {

    public SearchArtist(RecommendMusic l_recommendMusic) {
        super(l_recommendMusic);
    }

    /**
     * <pre>
     *   input  : sourceString 認識文字列
     *            preList     前に見つかったリスト
     *   output : 完全一致で見つかった曲のリスト
     * </pre>
     */
    public List<MplayerContainerItem> basicSearch (String sourceString, List<MplayerContainerItem> prelist) {

        // prelist must not be null, since its size is read. The branch taken depends only on that
        // size: 0 scans the catalog, 1 passes the item through, and more than 1 narrows the list.
        String workString;
        List<MplayerContainerItem> list = new ArrayList<MplayerContainerItem>();
        int count;
        Map<String,Integer> numtitle = new HashMap<String,Integer>();

        // The recognized string is normalized with the artist converter. An empty result returns
        // an empty list before prelist is looked at.
        workString = MusicNameUtil.cnvNameArtist(sourceString, getContext(), getLocale());
        if (StringUtil.isEmpty(workString)) {
            return list;
        }
        if (prelist.size() == 0) {
            for( MediaData l_media:getMediaDatalist()) {
                // Exact equality with each track's search artist. Only the first track of an
                // artist ID becomes an item; later tracks only raise that ID's count, so numtitle
                // ends up holding tracks per artist.
                if (l_media.getSearchArtist().equals(workString)) {
                    // 該当アーティスト発見 (アーティストIDは一意)
                    String strArtistID = l_media.getArtistId();
                    if (numtitle.containsKey(strArtistID)) {
                        count = numtitle.get(strArtistID);
                        numtitle.put(strArtistID, ++count);
                    } else {
                        numtitle.put(strArtistID, 1);
                        list.add(CreateMplayerContainerItem.createbyArtist(l_media.getArtist(),strArtistID));
                    }
                }
            }
            // With several matching artists only the one with most tracks is kept. For example,
            // counts A=2 and B=7 leave just B, marked "most" with 7 songs.
            if (list.size() > 1) {
                list = getOneArtistbyNumtitle(list, numtitle);
            }
        } else if (prelist.size() == 1) {
            // A single earlier result is returned unchanged, without comparing its artist to
            // workString.
            for( MplayerContainerItem item :prelist) {
            	list.add(item);
            }
        } else if (prelist.size() > 1) {
            // With several earlier results, the first item whose normalized artist equals
            // workString wins. The break means this branch returns at most one item.
            for( MplayerContainerItem item :prelist) {
            	String workArtist = MusicNameUtil.cnvName(item.getArtist(), getLocale());
            	if (StringUtil.isNotEmpty(workArtist) && workArtist.equals(workString)) {
            		list.add(item);
            		break;
            	}
            }
            // Only when no exact match exists, the first item whose artist contains workString is
            // taken; if none does, the list stays empty.
            if (list.size() == 0) {
	            for( MplayerContainerItem item :prelist) {
	            	String workArtist = MusicNameUtil.cnvName(item.getArtist(), getLocale());
	            	if (StringUtil.isNotEmpty(workArtist) && workArtist.contains(workString)) {
	            		list.add(item);
	            		break;
	            	}
	            }
            }
        }

        return list;
    }

    /**
     * <pre>
     *   input  : sourceString   認識文字列
     *            preList        前に見つかったリスト
     *   output : あいまい検索で見つかった曲のリスト
     * </pre>
     */
    public List<MplayerContainerItem> robustSearch(String sourceString, List<MplayerContainerItem> prelist) {
        String workString;
        List<MplayerContainerItem> list = new ArrayList<MplayerContainerItem>();
        // numtitle is shared by every stage below. The later stages add an artist only when its ID
        // is not yet a key.
        Map<String,Integer> numtitle = new HashMap<String,Integer>();

        workString = MusicNameUtil.cnvNameArtist(sourceString, getContext(), getLocale());
        if (StringUtil.isEmpty(workString)) {
            return list;
        }
        // Printable-ASCII strings of five characters or fewer (spaces count) skip substring
        // matching. Trace for a four-letter ASCII string: this stage is skipped, the sound stage
        // fails its length test, and the romanized and similarity stages fail their ASCII tests,
        // so an empty list is returned.
        if (workString.length() <= 5 && workString.matches("^[\\u0020-\\u007E]+$")) {
            // アルファベットのみの短い文字は列はあいまい検索しない
        } else {
            // 部分一致アーティスト検索
            for( MediaData l_media:getMediaDatalist()) {
                // Containment can match several artists; tracks are counted per artist ID as in
                // basicSearch.
                if (l_media.getSearchArtist().contains(workString)) {
                    // 該当アーティスト発見 (アーティストIDは一意)
                    String strArtistID = l_media.getArtistId();
                    if (numtitle.containsKey(strArtistID)) {
                    	int count = numtitle.get(strArtistID);
                        numtitle.put(strArtistID, ++count);
                    } else {
                        numtitle.put(strArtistID, 1);
                        list.add(CreateMplayerContainerItem.createbyArtist(l_media.getArtist(),strArtistID));
                    }
                }
            }
        }
        // Reduced to the artist with the most matching tracks, as in basicSearch.
        if (list.size() > 1) {
            list = getOneArtistbyNumtitle(list, numtitle);
        }
        // 発音検索
        if (list.size() == 0 && workString.length() > 5) {
            // The sound stage needs more than five characters. A seven-letter ASCII name reaches
            // it; a three-kana name does not.
            list = robustSoundEXSearch(numtitle, workString);
        }

        // The romanized stage needs a Japanese locale, an empty list, at least two characters and
        // at least one character outside printable ASCII. A three-kana name qualifies.
        if (getLocale().getLanguage().equals("ja")
             && list.size() == 0 && workString.length() > 1 && !workString.matches("^[\\u0020-\\u007E]+$")) {
            List<MplayerContainerItem> tmplist;
            // ローマ字読みでの検索
            tmplist = robustRomanforJapaneseSearch (numtitle, workString);
            list = tmplist;
        }
        // This single similarity pass runs for strings over five characters or containing any
        // non-ASCII character. A three-kana name reaches it; a short ASCII name never does.
        if (list.size() == 0
                && (workString.length() > 5 || !workString.matches("^[\\u0020-\\u007E]+$"))) {
            // 類似検索を実行 (1回)
            list = robustMoreSearch(numtitle, workString);
        }

        return list;
    }

    /**
     * <pre>
     *   input  : soundId    認識文字列
     *   output : 完全一致で見つかった曲のリスト
     * </pre>
     */
    public List<MplayerContainerItem> soundIdSearch(String soundId) {
        List<MplayerContainerItem> list = new ArrayList<MplayerContainerItem>();
        Map<String,Integer> numtitle = new HashMap<String,Integer>();

        if (list.size() == 0) {
            for( MediaData l_media:getMediaDatalist()) {
                // soundId must not be null; the callers in SearchMusic pass only non-null IDs.
                // Tracks with no artist sound ID never match, because equals(null) is false.
                if (soundId.equals(l_media.getSearchArtistSoundId())) {
                    // 該当アーティスト発見 (アーティストIDは一意)
                    String strArtistID = l_media.getArtistId();
                    if (numtitle.containsKey(strArtistID)) {
                    	int count = numtitle.get(strArtistID);
                        numtitle.put(strArtistID, ++count);
                    } else {
                        numtitle.put(strArtistID, 1);
                        list.add(CreateMplayerContainerItem.createbyArtist(l_media.getArtist(),strArtistID));
                    }
                }
            }
            if (list.size() > 1) {
                list = getOneArtistbyNumtitle(list, numtitle);
            }
        }

        return list;
    }

    /**
     * Every track whose search artist passes isSimilarSound registers its artist, and
     * getMostSimilarContainerItemOne then reduces the candidates. The one-element array is handed
     * to isSimilarSound and then read by registerArtist, so numtitle values here come from it, not
     * from track counts.
     */
    private List<MplayerContainerItem> robustSoundEXSearch (Map<String,Integer> numtitle, String arg_searchstr) {
        int score[] = new int[1];
        List<MplayerContainerItem> tmplist = new ArrayList<MplayerContainerItem>();

        for( MediaData l_media:getMediaDatalist()) {
            if (StringUtil.isSimilarSound(l_media.getSearchArtist(), arg_searchstr, false, score)) {
                // 該当アーティスト発見 (アーティストIDは一意)
                registerArtist(l_media, numtitle, score, tmplist);
            }
        }
        List<MplayerContainerItem> plist = getMostSimilarContainerItemOne(tmplist);
        return plist;
    }

    /**
     * The query is converted with kana2roman and compared with each track's romanized search
     * artist. isSimilarSound gets true as its third argument, where robustSoundEXSearch passes
     * false.
     */
    private List<MplayerContainerItem> robustRomanforJapaneseSearch (Map<String,Integer> numtitle, String arg_searchstr) {
        String romanmoji;
        List<MplayerContainerItem> tmplist = new ArrayList<MplayerContainerItem>();

        romanmoji = StringConverter.kana2roman(arg_searchstr);
        int scores[] = new int[1];
        for( MediaData l_media:getMediaDatalist()) {
            if (StringUtil.isSimilarSound(l_media.getRomanmojiSearchArtist(), romanmoji, true, scores)) {
                // アーティスト発見 (アーティストIDは一意)
                registerArtist(l_media, numtitle, scores, tmplist);
            }
        }
        List<MplayerContainerItem> plist = getMostSimilarContainerItemOne(tmplist);
        return plist;
    }

    /**
     * Only an artist's first hit is registered, storing score[0] as it is at that moment. Later
     * tracks of the same artist, or an ID already put there by an earlier stage, add nothing, so
     * each artist yields at most one item.
     */
    private void registerArtist(MediaData l_media, Map<String,Integer> numtitle, int score[], List<MplayerContainerItem> tmplist) {
        // 該当アーティスト発見 (アーティストIDは一意)
        String strArtistID = l_media.getArtistId();
        if (!numtitle.containsKey(strArtistID)) {
            numtitle.put(strArtistID, score[0]);
            tmplist.add(CreateMplayerContainerItem.createbyArtist(l_media.getArtist(),strArtistID));
        }
    }

    /**
     * Only scores strictly above 0.78 count. The stored value is (1 - score) * 100 truncated to
     * int, so a score of 0.9 gives 10. An artist already in numtitle keeps its earlier value and
     * is not added again.
     */
    private List<MplayerContainerItem> robustMoreSearch (Map<String,Integer> numtitle, String arg_searchstr) {
        float score;
        List<MplayerContainerItem> tmplist = new ArrayList<MplayerContainerItem>();

        for( MediaData l_media:getMediaDatalist()) {
            score = StringUtil.scoreSimilar(l_media.getSearchArtist(), arg_searchstr);
            if (score > 0.78f) {
                // 該当アーティスト発見 (アーティストIDは一意)
                String strArtistID = l_media.getArtistId();
                if (!numtitle.containsKey(strArtistID)) {
                    numtitle.put(strArtistID, (int)((1.0f - score) * 100));
                    tmplist.add(CreateMplayerContainerItem.createbyArtist(l_media.getArtist(),strArtistID));
                }
            }
        }

        List<MplayerContainerItem> plist = getMostSimilarContainerItemOne(tmplist);
        return plist;
    }

    /**
     * Keeps only the items of the artist with the largest numtitle value, setting attribute "most"
     * and numSongs to that value on the item in place. For example, {A=3, B=5} keeps B with 5
     * songs. The comparison is strict, so among tied artists the one met first in HashMap
     * iteration order wins, and that order is unspecified.
     */
    private List<MplayerContainerItem> getOneArtistbyNumtitle (List<MplayerContainerItem> list, Map<String,Integer> numtitle) {
        List<MplayerContainerItem> retlist = new ArrayList<MplayerContainerItem>();
        String workArtistID = "";
        int maxcount = -1;

        if (list.size() <= 1) {
            return list;
        }

        for (Map.Entry<String, Integer> numitem: numtitle.entrySet()) {
            if (numitem.getValue() > maxcount) {
                workArtistID = numitem.getKey();
                maxcount = numitem.getValue();
            }
        }
        for( MplayerContainerItem item :list) {
            if (item.getArtistId().equals(workArtistID)) {
                item.setAttribute("most");
                item.setNumSongs(maxcount);
                retlist.add(item);
            }
        }
        return retlist;
    }

}
