/*
 * Answers a music search request by writing a list of matching container items, drawn from the
 * loaded tracks, albums and playlists, into the output. searchMusic loads the data and normalizes
 * the request. It then tries, in order, a sound-ID lookup, an attribute search that narrows
 * results field by field, a search of every attribute with the whole recognized string, a sound-ID
 * lookup across attributes, and several partial or compound searches. Each fallback runs only
 * while the list is empty, and most of them also need at most one of title, artist, album and
 * playlist to be filled. Four worker objects do the per-attribute matching; this class sets their
 * order and feeds each result into the next search as its prelist.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.MplayerContainerList;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.AlbumData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.soundsearch.MusicSoundSearchItem;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.soundsearch.MusicSoundSearchUtil;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.MusicNameUtil;
import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchMusic extends RecommendMusic {

    private static final Logger logger
            = LoggerFactory.getLogger(SearchMusic.class.getSimpleName());

    /**
     * Field initializers run after RecommendMusic's constructor has returned. Each worker is built
     * with this instance as its RecommendMusic.
     */
    private SearchMusicTitle mSearchTitle = new SearchMusicTitle(this);
    private SearchArtist mSearchArtist = new SearchArtist(this);
    private SearchAlbum mSearchAlbum = new SearchAlbum(this);
    private SearchPlayList mSearchPlayList = new SearchPlayList(this);

    public SearchMusic(Context context, Locale locale) {
        super(context, locale);
    }

    public void searchMusic(MplayerReverseInvokerInput input, MplayerReverseInvokerOutput output) {

        // With no tracks, prepareMusicData has already stored an empty list in the output, so the
        // search ends here.
        if (!prepareMusicData(output)) {
            return;
        }

        // recognizedTitleの半角文字化処理のみ先行
        MplayerContainerItem searchSource = refineSearchSourceStr(input.getContainer());

        // strMusic is the whole recognized string after normalization; checkMultiCondition does
        // not count it.
        String strMusic = searchSource.getMusic();
        // 複数アトリビュートチェックは半角文字化処理後に
        int multiCondition = checkMultiCondition(searchSource);

        // 単一条件ならまず音声IDで検索
        List<MplayerContainerItem> list = new ArrayList<MplayerContainerItem>();
        // Sound IDs are tried first only when zero or one attribute is filled. With two or more,
        // the request goes straight to the text searches.
        if (multiCondition <= 1) {
            list = searchMusicSoundId(searchSource, false);
        }

        MplayerContainerList containerList = new MplayerContainerList();
        // Search strings are built for every track only when the sound-ID lookup found nothing,
        // just before the text searches.
        if (list.size() == 0) {
            for( MediaData l_media:getMediaDatalist()) {
                l_media.createSearchStrings(getLocale(), true);
            }
            containerList = searchMusicExtend(containerList, searchSource);
            // The whole-string fallback needs at most one filled attribute, a non-empty recognized
            // string and an empty attribute result.
            if (multiCondition <= 1 && StringUtil.isNotEmpty(strMusic) && containerList.isEmpty()) {
                containerList = searchMusicAllAttribute(strMusic, containerList);
            }
            list = containerList.getContainerList();
        }

        // 単一条件で結果がなければ、音声IDで全属性を検索
        if (isNoResultAndSingleCondition(list, multiCondition)) {
            // A second sound-ID pass, this time searching the first available sound ID across
            // title, artist and album.
            list = searchMusicSoundId(searchSource, true);
        }

        // 類似検索
        if (isNoResultAndSingleCondition(list, multiCondition) && containerList.isMoreSearch()) {
            // The partial search also needs the more-search flag. searchMusicExtend sets it at its
            // start and clears it only when a playlist narrows earlier results.
            list = searchMusicPartial(searchSource, multiCondition);
        }

        // This runs only when the recognized string was empty. setMusicbyOtherAttr changes
        // searchSource in place, and the partial search is repeated on it.
        if (isNoResultAndSingleCondition(list, multiCondition) && StringUtil.isEmpty(strMusic)) {
            // 単一条件ならその他の属性から類似検索する
            searchSource.setMusicbyOtherAttr();
            list = searchMusicPartial(searchSource, multiCondition);
        }


        // Every path, including one with an empty list, goes through getRecommendedContainerItem
        // and trancateLongName before output.
        list = getRecommendedContainerItem(list);

        /***  Set output ***/
        output.setMplayerReverseInvokerContainerList(MusicNameUtil.trancateLongName(list));
    }

    /**
     * The gate for every fallback in searchMusic: an empty list and zero or one filled attribute.
     */
    private boolean isNoResultAndSingleCondition(List<MplayerContainerItem> list, int multiCondition) {
        return list.size() == 0 && multiCondition <= 1;
    }

    /**
     * Order matters here. Tracks are loaded and checked first, and albums are set before
     * setMusicSoundID, which walks both the track and album lists. The track count is written
     * before the empty check, so it is set even when the search stops early.
     */
    private boolean prepareMusicData(MplayerReverseInvokerOutput output) {
        logger.debug("search Music");
        setMediaDatalist(getMusicDataAccess().getAllMusic(false));
        output.setNumTracks(getMusicDataAccess().getNumTracks());
        logger.debug("NumTracks = " + output.getNumTracks());
        //  曲データのチェック
        if (getMediaDatalist().isEmpty()) {
            // とりあえず空リストで返却
            output.setMplayerReverseInvokerContainerList(new ArrayList<MplayerContainerItem>());
            return false;
        }

        // 各種テーブルの取得
        setAlbumDatalist(getMusicDataAccess().getAllAlbums());
        setPlayListDatalist(getMusicDataAccess().getAllPlaylist());

        // 音声IDの作成
        setMusicSoundID();
        return true;
    }

    /**
     * Counts the filled title, playlist, artist and album fields, giving 0 to 4. The music field
     * is not counted, so a request holding only a recognized string gives 0 and takes every
     * single-condition path.
     */
    private int checkMultiCondition(MplayerContainerItem searchSource) {
        int multiCondition = 0;
        if (StringUtil.isNotEmpty(searchSource.getTitle())) {
            multiCondition++;
        }
        if (StringUtil.isNotEmpty(searchSource.getPlaylist())) {
            multiCondition++;
        }
        if (StringUtil.isNotEmpty(searchSource.getArtist())) {
            multiCondition++;
        }
        if (StringUtil.isNotEmpty(searchSource.getAlbum())) {
            multiCondition++;
        }
        return multiCondition;
    }

    /*****************************
    *  認識文字列の作成
    *****************************/
    private MplayerContainerItem refineSearchSourceStr(MplayerContainerItem mplayerContainerItem) {

        // Music, title, artist and album each get latin2ascii when non-null, then the literal
        // lowercase "featuring " is replaced by "feat ". Null fields stay null.
        String strMusic = null;
        if (mplayerContainerItem.getMusic() != null) {
            strMusic = StringConverter.latin2ascii(mplayerContainerItem.getMusic());
            strMusic = strMusic.replaceAll("featuring ", "feat ");
        }

        String strTitle = null;
        if (mplayerContainerItem.getTitle() != null) {
            strTitle = StringConverter.latin2ascii(mplayerContainerItem.getTitle());
            strTitle = strTitle.replaceAll("featuring ", "feat ");
        }

        String strArtist = null;
        if (mplayerContainerItem.getArtist() != null) {
            strArtist = StringConverter.latin2ascii(mplayerContainerItem.getArtist());
            strArtist = strArtist.replaceAll("featuring ", "feat ");
        }

        String strAlbum = null;
        if (mplayerContainerItem.getAlbum() != null) {
            strAlbum = StringConverter.latin2ascii(mplayerContainerItem.getAlbum());
            strAlbum = strAlbum.replaceAll("featuring ", "feat ");
        }
        // Playlist only gets latin2ascii, without the "featuring" rewrite.
        String strPlaylist = StringConverter.latin2ascii(mplayerContainerItem.getPlaylist());

        // The array is positional: music, title, album, artist, playlist, then attribute and the
        // album, artist, playlist and music IDs. Album comes before artist here, unlike the order
        // of the local variables above.
        MplayerContainerItem searchCntaince = new MplayerContainerItem(new String[]{strMusic, strTitle, strAlbum,
                                                                                strArtist, strPlaylist, mplayerContainerItem.getAttribute(),
                                                                                mplayerContainerItem.getAlbumId(), mplayerContainerItem.getArtistId(),
                                                                                mplayerContainerItem.getPlaylistId(), mplayerContainerItem.getMusicId()});
        // Sound IDs are copied in music, title, album, artist order, so searchMusicSoundId can
        // read them from the new item.
        searchCntaince.setSearchMusicInfo(mplayerContainerItem.getSearchMusicIntId(),
                                      mplayerContainerItem.getSearchTitleIntId(),
                                      mplayerContainerItem.getSearchAlbumIntId(),
                                      mplayerContainerItem.getSearchArtistIntId());
        return searchCntaince;
    }

    /*****************************
    *  属性による曲の検索メイン部
    *****************************/
    private MplayerContainerList searchMusicExtend(MplayerContainerList containerList, MplayerContainerItem sourceItem) {
        // The search starts with partial search allowed; only the playlist narrowing branch below
        // turns it off.
        containerList.setMoreSearch(true);

        String strTitle = sourceItem.getTitle();
        String strArtist = sourceItem.getArtist();
        String strPlaylist = sourceItem.getPlaylist();
        String strAlbum = sourceItem.getAlbum();

        // タイトル
        if (StringUtil.isNotEmpty(strTitle)) {
            // The title search seeds the list, and its result becomes the prelist that the later
            // attribute searches narrow.
            containerList.setContainerList(mSearchTitle.basicSearch(strTitle));
        }
        // アーティスト
        if (StringUtil.isNotEmpty(strArtist)
                && ((StringUtil.isEmpty(strTitle)) || !containerList.isEmpty())) {
            // Artist search runs when no title was given or the title search found something. A
            // given title that found nothing therefore skips the artist, playlist and album
            // searches. With title results, SearchArtist.basicSearch narrows them; with none, it
            // scans the tracks.
            containerList.setContainerList(mSearchArtist.basicSearch(strArtist, containerList.getContainerList()));
            if (containerList.isEmpty()) {
                // The looser artist search runs only when exact matching left nothing.
                containerList.setContainerList(mSearchArtist.robustSearch(strArtist, containerList.getContainerList()));
            }
        }
        // プレイリスト
        if (StringUtil.isNotEmpty(strPlaylist)) {
            // A playlist narrows existing results, which also disables the later partial search.
            // On its own it is searched only when title and artist were both empty.
            if (!containerList.isEmpty()) {
                containerList.setMoreSearch(false);
                containerList.setContainerList(mSearchPlayList.basicSearch(strPlaylist, containerList.getContainerList()));
            } else if ((StringUtil.isEmpty(strTitle)) && (StringUtil.isEmpty(strArtist))) {
                containerList.setContainerList(mSearchPlayList.basicSearch(strPlaylist, containerList.getContainerList()));
                if (containerList.isEmpty()) {
                    containerList.setContainerList(mSearchPlayList.robustSearch(strPlaylist, containerList.getContainerList()));
                }
            }
        }

        // アルバム
        if (StringUtil.isNotEmpty(strAlbum)) {
            // An album likewise narrows existing results. On its own it is searched only when
            // title, artist and playlist were all empty.
            if (!containerList.isEmpty()) {
                containerList.setContainerList(mSearchAlbum.basicSearch(strAlbum, containerList.getContainerList()));
            } else if ((StringUtil.isEmpty(strTitle)) && (StringUtil.isEmpty(strArtist))
                    && (StringUtil.isEmpty(strPlaylist))) {
                containerList.setContainerList(mSearchAlbum.basicSearch(strAlbum, containerList.getContainerList()));
                if (containerList.isEmpty()) {
                    containerList.setContainerList(mSearchAlbum.robustSearch(strAlbum, containerList.getContainerList()));
                }
            }
        }
        return containerList;
    }

    /*****************************
    *  音声認識文字列をすべてのAtributeから検索
    *****************************/
    private MplayerContainerList searchMusicAllAttribute(String inputStr, MplayerContainerList containerList) {
        List<MplayerContainerItem> list;

        list = new ArrayList<MplayerContainerItem>();

        // Title
        list = mSearchTitle.basicSearch(inputStr);
        // Title, artist, album and playlist exact searches run in that order on the whole
        // recognized string, keeping the first non-empty result. The empty list passed in makes
        // SearchArtist.basicSearch scan all tracks.
        if (list.size() == 0) {
            list = mSearchArtist.basicSearch(inputStr, list);
        }
        if (list.size() == 0) {
            list = mSearchAlbum.basicSearch(inputStr, list);
        }
        if (list.size() == 0) {
            list = mSearchPlayList.basicSearch(inputStr, list);
        }
        // The found list replaces the container's list even when it is empty.
        containerList.setContainerList(list);

        return containerList;
    }

    /*****************************
     *  音声認識文字列をすべてのAtributeから類似検索
     *****************************/
    private List<MplayerContainerItem> searchMusicPartial(MplayerContainerItem sourceItem, int multiCondition) {
        List<MplayerContainerItem> list = new ArrayList<MplayerContainerItem>();

        String strMusic = sourceItem.getMusic();
        String strTitle = sourceItem.getTitle();

        // 日本語文字間のスペースを削除
        String strNoSpace = StringConverter.deleteSpaceBetweenJapanUnicode(strMusic);

        // A given title first gets the robust title search, then the compound title search if that
        // found nothing.
        if (StringUtil.isNotEmpty(strTitle)) {
            // まず、類似検索を実行
            list = mSearchTitle.robustSearch(strTitle);
            if (list.size() == 0) {
                // 分割曲名検索
                list = mSearchTitle.compoundSearch(strTitle);
            }
        }

        // The rest needs zero or one filled attribute and a non-empty space-stripped string. Each
        // stage runs only while the list is empty, in this order: compound album, compound title,
        // robust artist, robust album, robust title, robust playlist, compound playlist, reverse
        // title.
        if (isNoResultAndSingleCondition(list, multiCondition) && StringUtil.isNotEmpty(strNoSpace)) {
            // 分割アルバム検索
            if (list.size() == 0) {
                list = mSearchAlbum.compoundSearch(strNoSpace);
            }
            // 分割曲名検索
            if (list.size() == 0) {
                list = mSearchTitle.compoundSearch(strNoSpace);
            }
            // 類似アーティスト検索
            if (list.size() == 0) {
                list = mSearchArtist.robustSearch(strNoSpace, list);
            }
            // 類似アルバム検索
            if (list.size() == 0) {
                list = mSearchAlbum.robustSearch(strNoSpace, list);
            }
            // 類似曲名検索
            if (list.size() == 0) {
                list = mSearchTitle.robustSearch(strNoSpace);
            }
            // 類似プレイリスト検索
            if (list.size() == 0) {
                list = mSearchPlayList.robustSearch(strNoSpace, list);
            }

            // 分割プレイリスト検索
            if (list.size() == 0) {
                list = mSearchPlayList.compoundSearch(strNoSpace);
            }

            // 逆曲名検索
            if (list.size() == 0) {
                list = mSearchTitle.reverseSearch(strNoSpace);
            }
        }

        return list;
    }

    /**************************
    *  各種音読み文字列を作成
    ***************************/
    private void setMusicSoundID() {

        // Maps each keyword to its sound item; a repeated keyword keeps the item put last.
        Map<String,MusicSoundSearchItem> soundmap = new HashMap<String,MusicSoundSearchItem>();

        List<MusicSoundSearchItem> musicSoundSearchItemList
                = MusicSoundSearchUtil.getMusicSoundSearchItemList(getContext());

        for (MusicSoundSearchItem item :musicSoundSearchItemList) {
            soundmap.put(item.getKeyWord(), item);
        }

        // あらかじめ自分自身に登録しておく
        for( MediaData l_media:getMediaDatalist()) {

            MusicSoundSearchItem titlesoundinfo;

            // Lookup is by the exact title string. Tracks with no entry keep their current sound
            // ID.
            titlesoundinfo = soundmap.get(l_media.getTitle());
            if (titlesoundinfo != null) {
                l_media.setSearchTitleSoundId(titlesoundinfo.getSoundWord());
            }

            // アーティストも音声ID管理
            titlesoundinfo = soundmap.get(l_media.getArtist());
            // Artist names use the same map, so one keyword can give a sound ID to both a title
            // and an artist.
            if (titlesoundinfo != null) {
                l_media.setSearchArtistSoundId(titlesoundinfo.getSoundWord());
            }
        }
        for( AlbumData l_album:getAlbumDatalist()) {

            MusicSoundSearchItem titlesoundinfo;
            // Albums are matched by album name in the same way.
            titlesoundinfo = soundmap.get(l_album.getAlbum());
            if (titlesoundinfo != null) {
                l_album.setSearchAlbumSoundId(titlesoundinfo.getSoundWord());
            }
        }
    }

    /*****************************
     *  音声IDベースの検索
     *****************************/
    private List<MplayerContainerItem> searchMusicSoundId(MplayerContainerItem sourceItem, boolean isCombine) {

        List<MplayerContainerItem> list = new ArrayList<MplayerContainerItem>();
        // Without combining, the first non-null ID in title, artist, album, music order picks one
        // attribute to search; only the music ID is searched across attributes. For example, a
        // null title ID and a set artist ID give an artist-only search.
        if (isCombine == false) {
            if (sourceItem.getSearchTitleIntId() != null) {
                list = mSearchTitle.soundIdSearch(sourceItem.getSearchTitleIntId());
            } else if (sourceItem.getSearchArtistIntId() != null) {
                list = mSearchArtist.soundIdSearch(sourceItem.getSearchArtistIntId());
            } else if (sourceItem.getSearchAlbumIntId() != null) {
                list = mSearchAlbum.soundIdSearch(sourceItem.getSearchAlbumIntId());
            } else if (sourceItem.getSearchMusicIntId() != null) {
                list = searchAllAttribure(sourceItem.getSearchMusicIntId());
            }

        } else {
            // Combined mode takes the same first non-null ID but searches it across title, artist
            // and album. If all four are null, searchAllAttribure gets null and returns an empty
            // list.
            String soundcmp = sourceItem.getSearchTitleIntId() != null ? sourceItem.getSearchTitleIntId()
                    : sourceItem.getSearchArtistIntId() != null ? sourceItem.getSearchArtistIntId()
                    : sourceItem.getSearchAlbumIntId() != null ? sourceItem.getSearchAlbumIntId()
                    : sourceItem.getSearchMusicIntId() != null ? sourceItem.getSearchMusicIntId() : null;
            list = searchAllAttribure(soundcmp);
        }

        return list;
    }

    private List<MplayerContainerItem> searchAllAttribure(String soundid) {
        List<MplayerContainerItem> list = new ArrayList<MplayerContainerItem>();

        if (soundid ==  null) {
            return list;
        }

        // Stops at the first attribute that returns anything; playlists are never searched by
        // sound ID.
        if (list.size() == 0) {
            list = mSearchTitle.soundIdSearch(soundid);
        }
        if (list.size() == 0) {
            list = mSearchArtist.soundIdSearch(soundid);
        }
        if (list.size() == 0) {
            list = mSearchAlbum.soundIdSearch(soundid);
        }
        return list;
    }

}
