/*
 * Matches a title against the media list held by the RecommendMusicWorker base, using strategies
 * that run from strict to loose. These are exact match on search titles, substring match, sound
 * similarity (with a romaji pass for Japanese), reverse containment, a scored compound match and a
 * sound-index match. Each name-based method first normalizes the input with MusicNameUtil.cnvName
 * for the worker's locale and then scans getMediaDatalist(). The scored paths write a score into
 * each MediaData, sort that shared list in place and recommend at most the top item above a
 * threshold, so later calls see the reordered list. The substring and similarity paths pass their
 * candidates through getMostSimilarContainerItem and then getRecommendedContainerItem.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.CreateMplayerContainerItem;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.MusicNameUtil;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.ScoreComparator;
import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class SearchMusicTitle.
 */
public class SearchMusicTitle extends RecommendMusicWorker {

    /**
     * Instantiates a new search music title.
     *
     * @param recommendMusic the recommend music
     */
    public SearchMusicTitle(RecommendMusic recommendMusic) {
        super(recommendMusic);
    }

    /**
     * 完全一致
     *
     * @param name 検索名
     *
     * @return 結果リスト
     */
    public List<MplayerContainerItem> basicSearch(String name) {

        String keyName = null;

        List<MplayerContainerItem> recomList = new ArrayList<MplayerContainerItem>();

        // Every comparison below uses this normalized key, not the raw name.
        keyName = MusicNameUtil.cnvName(name, getLocale());

        // An empty key returns the new empty list without scanning any media.
        if (StringUtil.isEmpty(keyName)) {
            return recomList;
        }

        // Collects every item whose search title equals the key exactly; duplicate titles each
        // yield their own container.
        for (MediaData media : getMediaDatalist()) {

            if (keyName.equals(media.getSearchTitle())) {
                MplayerContainerItem container = CreateMplayerContainerItem.create(media);
                recomList.add(container);
            }
        }

        // 一致がなく4文字以上の場合、スコアが閾値を越えた曲を1曲だけ追加する
        if (recomList.size() == 0 && keyName.length() > 3) {

            // Each item is scored against the key so that setMaxScoreContainerItemMedia can sort
            // by score and take the best one.
            for (MediaData media : getMediaDatalist()) {
                media.scoreMatchTitleMusic(keyName);
            }

            // Adds at most one item, and only when the top score is strictly above 0.93; a score
            // of exactly 0.93 is rejected.
            setMaxScoreContainerItemMedia(recomList, 0.93f);

            // Clears the scores set above back to 0.0, so no item keeps a value from this search
            // after it returns.
            for (MediaData media : getMediaDatalist()) {
                media.setScore(0.0f);
            }
        }

        return recomList;
    }

    /**
     * 部分一致
     *
     * 曲名に検索名が含まれる
     *
     * @param name 検索名
     * @return 結果リスト
     */
    public List<MplayerContainerItem> robustSearch(String name) {

        String keyName = null;
        String searchTitle = null;

        keyName = MusicNameUtil.cnvName(name, getLocale());

        List<MplayerContainerItem> robustList = new ArrayList<MplayerContainerItem>();

        if (StringUtil.isEmpty(keyName)) {
            return robustList;
        }

        // 部分一致（日本語含む）
        if (robustList.size() == 0) {
            // The substring pass needs a key longer than three characters or one with a character
            // outside printable ASCII (U+0020 to U+007E), e.g. "abc" is skipped while a
            // two-character kana key proceeds.
            if (keyName.length() > 3 || !keyName.matches("^[\\u0020-\\u007E]+$")) {
                for (MediaData media : getMediaDatalist()) {
                    searchTitle = media.getSearchTitle();
                    if (searchTitle.contains(keyName)) {
                        MplayerContainerItem container = CreateMplayerContainerItem.create(media);
                        // The matched title's length is stored as numSongs, and
                        // getMostSimilarContainerItem receives it with each candidate.
                        container.setNumSongs(searchTitle.length());
                        robustList.add(container);
                    }
                }
            }
        }

        // 曲名の音声が検索名に似ている
        if (robustList.size() == 0 && keyName.length() > 3) {
            // This one-element array is filled by isSimilarSound and read right after each true
            // result; the sound pass runs only when the substring pass found nothing.
            int matchLength[] = new int[1];
            for (MediaData media : getMediaDatalist()) {
                if (StringUtil.isSimilarSound(media.getSearchTitle(), keyName, false, matchLength)) {
                    MplayerContainerItem container = CreateMplayerContainerItem.create(media);
                    container.setNumSongs(matchLength[0]);
                    robustList.add(container);
                }
            }
        }

        // 日本語の場合、ローマ字に変換して音声を比較する
        if (getLocale().getLanguage().equals("ja")) {
            // Romaji comparison runs only for a Japanese locale, only when earlier passes found
            // nothing, and only when the key has a non-ASCII character; the key is converted by
            // kana2roman and compared to each item's romaji title with the flag set to true.
            if (robustList.size() == 0 && !keyName.matches("^[\\u0020-\\u007E]+$")) {
                String romanName = StringConverter.kana2roman(keyName);
                int matchLength[] = new int[1];
                for (MediaData media : getMediaDatalist()) {
                    if (StringUtil.isSimilarSound(media.getRomanmojiSearchTitle(), romanName, true, matchLength)) {
                        MplayerContainerItem container = CreateMplayerContainerItem.create(media);
                        container.setNumSongs(matchLength[0]);
                        robustList.add(container);
                    }
                }
            }
        }

        // Whichever pass produced candidates, getMostSimilarContainerItem narrows them and
        // getRecommendedContainerItem forms the returned list.
        return getRecommendedContainerItem(getMostSimilarContainerItem(robustList));
    }

    /**
     * 複合語検索
     * 　⇒スコアが閾値を越えていれば１曲のみ推薦
     *
     * @param name 検索名
     * @return 結果リスト
     */
    public List<MplayerContainerItem> compoundSearch(String name) {

        String keyName = null;

        keyName = MusicNameUtil.cnvName(name, getLocale());

        List<MplayerContainerItem> recomList = new ArrayList<>();

        // Keys of three characters or fewer return an empty list. Unlike basicSearch, this method
        // leaves the scores on the items after sorting.
        if (keyName.length() > 3) {

            for (MediaData media : getMediaDatalist()) {
                media.scoreMatchConpundMusic(keyName);
            }

            // Recommends only the top-scoring item, and only if its score exceeds 0.90.
            setMaxScoreContainerItemMedia(recomList, 0.90f);
        }

        return recomList;
    }

    /**
     * 逆部分一致
     * ・曲名に相当する文字列が検索名に含まれる
     * ・英数字3文字以下の曲名は対象外
     *
     * @param name 検索名
     * @return 結果リスト
     */
    public List<MplayerContainerItem> reverseSearch(String name) {

        String keyName = null;

        keyName = MusicNameUtil.cnvName(name, getLocale());

        List<MplayerContainerItem> robustList = new ArrayList<>();

        // Uses the same length-or-non-ASCII gate on the key as robustSearch.
        if (robustList.size() == 0 && (keyName.length() > 3 || !keyName.matches("^[\\u0020-\\u007E]+$"))) {

            for (MediaData media : getMediaDatalist()) {

                // Items for which isAscii3Title() is true are skipped. Containment runs the other
                // way from robustSearch: the key must contain the whole title, e.g. the key "play
                // yesterday" matches the title "yesterday".
                if (!media.isAscii3Title()) {

                    if (keyName.contains(media.getSearchTitle())) {
                        MplayerContainerItem container = CreateMplayerContainerItem.create(media);
                        // The title length is recorded as numSongs, so longer matched titles carry
                        // larger values into getMostSimilarContainerItem.
                        container.setNumSongs(media.getSearchTitle().length());
                        robustList.add(container);
                    }
                }
            }
        }

        return getRecommendedContainerItem(getMostSimilarContainerItem(robustList));
    }

    /**
     * 音声検索
     *
     * 曲名に相当する音声の索引が一致する
     *
     * @param sound 音声の索引
     * @return 結果リスト
     */
    public List<MplayerContainerItem> soundIdSearch(String sound) {
        List<MplayerContainerItem> recomList = new ArrayList<MplayerContainerItem>();

        for (MediaData media : getMediaDatalist()) {
            // Returns every item whose sound ID equals the given index, with no scoring or
            // narrowing.
            if (sound.equals(media.getSearchTitleSoundId())) {
                recomList.add(CreateMplayerContainerItem.create(media));
            }
        }
        return recomList;
    }

    /**
     * mediaDataをスコア順に並べ替え、最大スコアが閾値を越えていれば、コンテナアイテムをリストに追加する
     *
     * @param container このリストにコンテナアイテムを追加する
     * @param minRate 閾値（越えていれば含める）
     */
    private void setMaxScoreContainerItemMedia(List<MplayerContainerItem> container, float minRate) {
        // Sorts the shared media list in place, so the new order persists for every later caller
        // of getMediaDatalist().
        Collections.sort(getMediaDatalist(), new ScoreComparator());

        // 最大ヒットがあるなら
        if (0 < getMediaDatalist().size()) {
            MediaData media = getMediaDatalist().get(0);
            // The comparison is strict, so a top score equal to minRate is not added. An empty
            // media list adds nothing.
            if (media.getScore() > minRate) {
                container.add(CreateMplayerContainerItem.create(media)); // 1コンテナアイテムのみ
            }
        }
    }
}
