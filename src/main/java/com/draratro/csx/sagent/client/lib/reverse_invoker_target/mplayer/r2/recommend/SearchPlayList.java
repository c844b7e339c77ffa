/*
 * Finds playlists, or tracks inside playlists, that match a name, using the playlist list held by
 * the RecommendMusicWorker base. Each public method normalizes the name with MusicNameUtil.cnvName
 * for the worker's locale. basicSearch matches playlist names exactly. When it is given a
 * non-empty container list from an earlier step, it instead looks inside playlists whose names
 * contain the key for one track that matches a prior container by music ID or artist ID.
 * robustSearch and compoundSearch score every playlist, sort the shared playlist list in place and
 * recommend the top entry only above 0.90.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.CreateMplayerContainerItem;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.PlayListData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.MusicNameUtil;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.ScoreComparator;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class SearchPlayList.
 */
public class SearchPlayList extends RecommendMusicWorker {

    /**
     * Instantiates a new search play list.
     *
     * @param recommendMusic the recommend music
     */
    public SearchPlayList(RecommendMusic recommendMusic) {
        super(recommendMusic);
    }

    /**
     * 基本検索
     *
     * プレイリストからコンテナアイテムを作成
     * コンテナリストがある場合コンテナリスト内を抽出
     *
     * @param name 検索名
     * @param containerList 絞り込み対象のコンテナリスト
     * @return コンテナアイテムを格納したリスト
     */
    public List<MplayerContainerItem> basicSearch(String name, List<MplayerContainerItem> containerList) {

        String keyName = null;
        List<MplayerContainerItem> recomList = new ArrayList<>();

        keyName = MusicNameUtil.cnvName(name, getLocale());

        // An empty key returns the caller's containerList object itself, not a new list, so
        // earlier results pass through unchanged.
        if (StringUtil.isEmpty(keyName)) {
            return containerList;
        }

        // With no prior containers, returns every playlist whose search name equals the key
        // exactly.
        if (containerList.size() == 0) {

            for (PlayListData media : getPlayListDatalist()) {
                if (media.getSearchName().equals(keyName)) {
                    MplayerContainerItem container = CreateMplayerContainerItem.create(media);
                    recomList.add(container);
                }
            }

        } else {

            // With prior containers, the result holds at most one track, found in a playlist whose
            // name contains the key.
            this.findMusicInContainerList(keyName, containerList, recomList);
        }

        return recomList;
    }

    /**
     * 部分一致
     *
     * プレイリスト名に検索名が含まれる
     *
     * @param name 検索名
     * @param containerList 絞り込み対象のコンテナリスト
     * @return コンテナアイテムを格納したリスト
     */
    public List<MplayerContainerItem> robustSearch(String name, List<MplayerContainerItem> containerList) {

        List<MplayerContainerItem> recomList = new ArrayList<MplayerContainerItem>();
        String keyName = null;

        // 日本語の変換
        keyName = MusicNameUtil.cnvName(name, getLocale());

        if (StringUtil.isEmpty(keyName)) {
            return recomList;
        }

        // 部分一致（日本語含む）
        if (containerList.size() == 0 && (keyName.length() > 3 || !keyName.matches("^[\\u0020-\\u007E]+$"))) {

            PlayListData found = null;
            // Only the first playlist whose name contains the key is taken; found remembers it for
            // the duplicate check after scoring.
            for (PlayListData media : getPlayListDatalist()) {
                if (media.getSearchName().contains(keyName)) {
                    MplayerContainerItem container = CreateMplayerContainerItem.create(media);
                    recomList.add(container);
                    found = media;
                    break;
                }
            }

            // スコアによる一致
            if (containerList.size() == 0) {
                // Scoring runs whether or not the substring loop found a playlist, so up to two
                // items can be returned. The sort below reorders the shared playlist list in
                // place, and the top scorer is added only above 0.90 and when not already added.
                for (PlayListData media : getPlayListDatalist()) {
                    media.scoreMatchConpundPlayList(keyName);
                }

                Collections.sort(getPlayListDatalist(), new ScoreComparator());

                // 最強コンテナだけを設定する（推薦制約）
                if (getPlayListDatalist().size() > 0) {

                    PlayListData media = getPlayListDatalist().get(0);
                    // The duplicate check compares references. For example, substring hit A plus
                    // top scorer B at 0.95 returns [A, B], while A scoring 0.95 returns [A].
                    if (media.getScore() > 0.90f && media != found) {
                        // Mplayer containerItemを設定する
                        recomList.add(CreateMplayerContainerItem.create(media));
                    }
                }
            }

        }

        return recomList;
    }

    /**
     * 複合検索
     *
     * @param name 検索名
     * @return コンテナアイテムを格納したリスト
     */
    public List<MplayerContainerItem> compoundSearch(String name) {

        List<MplayerContainerItem> recomList = new ArrayList<MplayerContainerItem>();

        String keyName = null;

        // 日本語の変換
        keyName = MusicNameUtil.cnvName(name, getLocale());

        if (StringUtil.isEmpty(keyName)) {
            return recomList;
        }

        // THEを省略する
        String key = keyName.replaceAll("^the ", "");
        // A leading lowercase "the " is stripped first, e.g. "the beatles" becomes "beatles"; a
        // key that was only that prefix ends empty and returns here.
        if (StringUtil.isEmpty(key)) {
            return recomList;
        }

        // 複合文字一致（日本語含む）
        if ((key.length() > 3 || !key.matches("^[\\u0020-\\u007E]+$"))) {

            // スコアによる一致
            for (PlayListData media : getPlayListDatalist()) {
                // Reached only when the stripped key passes the length-or-non-ASCII gate, e.g.
                // "the abc" strips to the three-ASCII-character "abc" and returns an empty list.
                media.scoreMatchConpundPlayList(key);
            }

            // Sorts the shared playlist list in place; element 0 is then taken as the top scorer.
            Collections.sort(getPlayListDatalist(), new ScoreComparator());

            // 最強コンテナだけを設定する（推薦制約）
            if (getPlayListDatalist().size() > 0) {

                PlayListData media = getPlayListDatalist().get(0);
                if (media.getScore() > 0.90f) {
                    // Mplayer containerItemを設定する
                    recomList.add(CreateMplayerContainerItem.create(media));
                }
            }
        }

        return recomList;
    }

    // ============================================================================================
    // private

    private void findMusicInContainerList(String name, List<MplayerContainerItem> containerList, List<MplayerContainerItem> recomList) {
        // Once one track is added, isFind stops both loops, so this method adds at most one item.
        boolean isFind = false;
        long id;
        for (PlayListData media : getPlayListDatalist()) {
            if (isFind) {
                break;
            }
            // Each playlist whose name contains the key is searched in turn until a track is
            // found.
            if (media.getSearchName().contains(name)) {
                // The playlist ID is parsed as a long for the track lookup; a non-numeric ID
                // throws NumberFormatException.
                id = Long.parseLong(media.getID());
                List<MediaData> mediaDataList = getMusicDataAccess().getMusicbyPlaylist(id);
                for (MplayerContainerItem container : containerList) {
                    if (isFind) {
                        break;
                    }
                    // A container's music ID takes precedence. Its artist ID is used only when the
                    // music ID is empty, and containers with neither are skipped.
                    if (StringUtil.isNotEmpty(container.getMusicId())) {
                        isFind = findMusicbyMusicId(mediaDataList, container, recomList, media);
                    } else if (StringUtil.isNotEmpty(container.getArtistId())) {
                        isFind = findMusicbyArtistId(mediaDataList, container, recomList, media);
                    }
                }
            }
        }
    }

    /**
     * Adds the first track in the playlist whose artist ID equals the container's, tagged with the
     * playlist ID, and reports whether one was found.
     */
    private boolean findMusicbyArtistId(List<MediaData> mediaDataList, MplayerContainerItem container, List<MplayerContainerItem> recomList,
            PlayListData media) {
        boolean isFind = false;
        for (MediaData data : mediaDataList) {
            if (data.getArtistId().equals(container.getArtistId())) {
                addMediaData(data, recomList, media.getID());
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    /**
     * Works like findMusicbyArtistId, but matches each track's ID against the container's music
     * ID.
     */
    private boolean findMusicbyMusicId(List<MediaData> mediaDataList, MplayerContainerItem container, List<MplayerContainerItem> recomList,
            PlayListData media) {
        boolean isFind = false;
        for (MediaData data : mediaDataList) {
            if (data.getId().equals(container.getMusicId())) {
                addMediaData(data, recomList, media.getID());
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    private void addMediaData(MediaData data, List<MplayerContainerItem> recomList, String playlistId) {
        // The ten-element array holds the title twice, then album, artist, two empty strings,
        // album ID, artist ID, playlist ID and track ID.
        String[] item = { data.getTitle(), data.getTitle(), data.getAlbum(), data.getArtist(), "", "", data.getAlbumId(), data.getArtistId(),
                playlistId, data.getId() };
        MplayerContainerItem container = new MplayerContainerItem(item);
        // idate is not part of the array, so it is copied separately.
        container.setIdate(data.getIdate());
        recomList.add(container);
    }
}
