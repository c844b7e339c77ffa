/*
 * Reads music tracks, playlists, albums and playlist members from the Android MediaStore external
 * volume through the ContentResolver and turns each cursor row into a MediaData, PlayListData or
 * AlbumData for later similarity scoring. Each method runs one query, walks the cursor once, stops
 * after a fixed cap and closes the cursor. getAllMusic also stores a total track count in
 * mNumTracks, so getNumTracks is only meaningful after getAllMusic has run. The Locale given to
 * the constructor is passed to every data object built here and drives their lowercasing.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.AlbumData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaDataPrimitive;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.PlayListData;
import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusicDataAccess {
    private static final Logger logger = LoggerFactory.getLogger(MusicDataAccess.class.getSimpleName());


    private Context mContext;
    private Locale mLocale;
    private static final String IGNORE_ARTIST = "<unknown>";
    private static final String IGNORE_ALBUM  = "voice";
    /**
     * Track total from the last getAllMusic call. It stays 0 until that call and is left unchanged
     * when the query returns a null cursor.
     */
    private int mNumTracks;
    /**
     * Caps on list sizes. The loops add an item before testing count > limit, so up to one more
     * item than the limit is returned, for example 4001 tracks.
     */
    private static final int LIMIT_MUSIC_TRACKS = 4000;
    private static final int LIMIT_ALBUMS       = 4000;

    public MusicDataAccess(Context context,Locale locale) {
        mContext = context;
        mLocale  = locale;
    }

    /**
     * Returns the IS_MUSIC rows up to the cap, in no requested order. createSearchStrings is
     * forwarded to MediaData, and every item is built with romanmoji forms enabled.
     */
    public List<MediaData> getAllMusic(boolean createSearchStrings) {
        List<MediaData>    alMusicData = new ArrayList<MediaData>();
        ContentResolver  cr   = mContext.getContentResolver();
        Cursor           cur    = null;
        int              count  = 0;

        String[] COLUMNS = {
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DATE_MODIFIED
        };

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1";
        String sortOrder = null;

        cur = cr.query(uri, COLUMNS, selection, null, sortOrder);
        if (cur == null) {
            return alMusicData;
        }
        // Column indices are resolved once before the loop rather than per row. They follow the
        // projection in COLUMNS.
        int albumCol    = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int artistCol   = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int titleCol    = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int idCol       = cur.getColumnIndex(MediaStore.Audio.Media._ID);
        int albumIdCol  = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int artistIdCol = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
        int idate       = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

        while (cur.moveToNext()) {
            String album    = cur.getString(albumCol);
            String artist   = cur.getString(artistCol);
            // A row is skipped only when its album equals IGNORE_ALBUM and its artist equals
            // IGNORE_ARTIST together. A row that matches just one of them is kept.
            if (IGNORE_ALBUM.equals(album) && IGNORE_ARTIST.equals(artist)) {
                continue;
            }

            String title    = cur.getString(titleCol);
            String id       = cur.getString(idCol);
            String albumId  = cur.getString(albumIdCol);
            String artistId = cur.getString(artistIdCol);
            long   idl      = 0;
            String date_modified = cur.getString(idate);

            // A null or empty date leaves idl at 0. A non-numeric date is logged and also leaves
            // 0, so one bad row does not abort the scan.
            try {
                if (StringUtil.isNotEmpty(date_modified)) {
                    idl = Long.parseLong(date_modified);
                }
            } catch (NumberFormatException ex) {
                logger.warn("getAllMusic : MediaStore.MediaColumns.DATE_MODIFIED " + ex.getMessage());
            }

            MediaData data = new MediaData(new MediaDataPrimitive(album,artist,title,id,albumId,artistId,idl),mLocale,true,createSearchStrings);
            alMusicData.add(data);

            // Only kept rows are counted. On the 4001st kept track, count reaches 4001 and the
            // loop stops with that track already added.
            count++;
            if (count > LIMIT_MUSIC_TRACKS) {
                break;
            }
        }
        cur.close();

        // Past the cap the list is truncated, so a second query fetching only _ID supplies the
        // full IS_MUSIC row count through getCount, and that total becomes mNumTracks. Otherwise
        // mNumTracks equals the number of kept tracks in the list.
        if (count > LIMIT_MUSIC_TRACKS) {
            String[] count_columns = {MediaStore.Audio.Media._ID};

            cur = cr.query(uri, count_columns, selection, null, sortOrder);
            count = cur.getCount();
            cur.close();
        }

        mNumTracks = count;
        return alMusicData;
  }

	public int getNumTracks(){
		return mNumTracks;
	}

    /**
     * Returns playlists that have a non-empty id and name, up to 1001 entries. Rows that fail the
     * check are neither added nor counted.
     */
    public List<PlayListData> getAllPlaylist() {
        List<PlayListData>  alPlayList = new ArrayList();
        ContentResolver     cr         = mContext.getContentResolver();
        Cursor              cur;
        int                 count      = 0;

        cur = cr.query(Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{Audio.Playlists._ID, Audio.Playlists.NAME},
                       null, null, null);
        if (cur == null) {
            return alPlayList;
        }
        while (cur.moveToNext()) {

            String id = cur.getString(cur.getColumnIndex(Audio.Playlists._ID));
            String name = cur.getString(cur.getColumnIndex(Audio.Playlists.NAME));

            if (StringUtil.isNotEmpty(id) && StringUtil.isNotEmpty(name)) {

                PlayListData data = new PlayListData(id, name, mLocale);
                alPlayList.add(data);
                count++;
            }

            if (count > 1000) {
                break;
            }
        }
        cur.close();
        return alPlayList;
    }

    /**
     * Returns albums up to LIMIT_ALBUMS plus one. A row with no album name is skipped because
     * AlbumData lowercases it, and a missing artist becomes an empty string for the same reason.
     */
    public List<AlbumData> getAllAlbums() {
        List<AlbumData> alAlbums   = new ArrayList();
        ContentResolver cr          = mContext.getContentResolver();
        Cursor          cur;
        int             count       = 0;
        cur = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                       new String[]{
                           MediaStore.Audio.Albums._ID,
                           MediaStore.Audio.Albums.ARTIST,
                           MediaStore.Audio.Albums.ALBUM
                       }, null, null, null);
        if (cur == null) {
            return alAlbums;
        }
        while (cur.moveToNext()) {
            String id = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums._ID));
            String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
            String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
            AlbumData data;
            if (album == null) {
                continue;
            }
            if (artist == null) {
                artist = "";
            }
            data = new AlbumData(id, artist, album, mLocale);
            alAlbums.add(data);

            count++;
            if (count > LIMIT_ALBUMS) {
                break;
            }
        }
        cur.close();
        return alAlbums;
    }

    //
    //  @brief: Get the music tracks of a playlist
    //
    public List<MediaData> getMusicbyPlaylist(long id) {
        ContentResolver   cr           = mContext.getContentResolver();
        List<MediaData>   alMusicData  = new ArrayList();
        Cursor            cur;
        String            selection;
        int               count        = 0;

        String[] COLUMNS = {
            MediaStore.Audio.Playlists.Members.ALBUM,
            MediaStore.Audio.Playlists.Members.ARTIST,
            MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.ALBUM_ID,
            MediaStore.Audio.Playlists.Members.ARTIST_ID,
            MediaStore.Audio.Playlists.Members.DATE_MODIFIED
        };

        // Builds the members URI of playlist id on the external volume. AUDIO_ID is read as each
        // track's id, so it refers to the audio item rather than to the membership row.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        selection = MediaStore.Audio.Playlists.Members.IS_MUSIC + " = 1";
        cur = cr.query(uri,COLUMNS, selection,null, null);
        if (cur == null) {
            return alMusicData;
        }
        int albumCol    = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
        int artistCol   = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
        int titleCol    = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
        int idCol       = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        int albumIdCol  = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
        int artistIdCol = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID);
        int idate       = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.DATE_MODIFIED);

        while(cur.moveToNext()) {
            String album    = cur.getString(albumCol);
            String artist   = cur.getString(artistCol);
            String title    = cur.getString(titleCol);
            String id_str   = cur.getString(idCol);
            String albumId  = cur.getString(albumIdCol);
            String artistId = cur.getString(artistIdCol);
            long   idl      = 0;
            String date_modified = cur.getString(idate);

            try {
                if (StringUtil.isNotEmpty(date_modified)) {
                    idl = Long.parseLong(date_modified);
                }
            } catch (NumberFormatException ex) {
                logger.warn("getMusicbyPlaylist : MediaStore.MediaColumns.DATE_MODIFIED " + ex.getMessage());
            }

            // Neither search strings nor romanmoji forms are built here, so these items' search
            // getters return null until createSearchStrings is called on them.
            MediaData data = new MediaData(new MediaDataPrimitive(album, artist, title, id_str, albumId, artistId, idl), mLocale, false, false);
            alMusicData.add(data);
            count++;

            // Stops once 1001 members have been added.
            if (count > 1000) {
                break;
            }
        }
        cur.close();
        return alMusicData;
    }
}
