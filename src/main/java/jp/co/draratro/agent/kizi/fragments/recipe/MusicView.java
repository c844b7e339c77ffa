/*
 * Builds a timeline card for the first item in a music player UI document, showing its title,
 * album and artist and, where possible, its album art. The constructor does all the work: it
 * inflates the layout, fills the three text views and hides any whose value is null or empty. For
 * the art, getAlbumId searches the device's external audio store for a track with the same title,
 * album and artist. getThumbnail then checks that album art can be opened for that album id.
 * onDetachedFromWindow only drops the text view references.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentation;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerUiDoc;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.draratro.agent.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for Music Display
 */
public class MusicView extends LinearLayout {

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(MusicView.class);

    /**
     * Image View
     */
    private ImageView mImageView;

    /**
     * Title TextView
     */
    private TextView mTitleTextView;

    /**
     * Album TextView
     */
    private TextView mAlbumTextView;

    /**
     * Artist TextView
     */
    private TextView mArtistTextView;

    /**
     * Constructor
     * @param context
     * @param presentation
     */
    public MusicView(final Context context, final MplayerPresentation presentation) {
        super(context, null);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);
        // The UI doc must be non-null, but its item list may be null or empty.
        MplayerUiDoc mplayerUiDoc = presentation.getMplayerUiDoc();
        Preconditions.checkNotNull(mplayerUiDoc);
        List<MplayerContainerItem> mplayerContainerItemList = mplayerUiDoc.getMplayerContainerItemList();

        // Returning before inflation leaves the view with no children and all four view fields
        // null, so nothing is shown for an empty list.
        if (mplayerContainerItemList == null || mplayerContainerItemList.isEmpty()) {
            return;
        }

        mLogger.debug("MusicView");

        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_music, this);

        // These ids must exist in sagent_timeline_music, or the setText calls below throw on a
        // null view.
        mImageView = (ImageView) findViewById(R.id.icon);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mAlbumTextView = (TextView) findViewById(R.id.album);
        mArtistTextView = (TextView) findViewById(R.id.artist);

        // Create album art from DB
        if(mplayerContainerItemList.get(0).getTitle() != null && !mplayerContainerItemList.get(0).getTitle().isEmpty()) {
            // Only item 0 is displayed and any later items are ignored; album art is looked up
            // only when the title is present.
            mTitleTextView.setText(mplayerContainerItemList.get(0).getTitle());
            // Yields 0 when no track in the media store matches all three values.
            long albumId = getAlbumId(context
                                    , mplayerContainerItemList.get(0).getTitle()
                                    , mplayerContainerItemList.get(0).getAlbum()
                                    , mplayerContainerItemList.get(0).getArtist());
            // A null result means no art could be opened, and the image view then keeps whatever
            // the layout gives it.
            Uri thumbnail = getThumbnail(context, albumId);
            if(thumbnail != null) {
                mImageView.setImageURI(thumbnail);
            }
        }
        else {
            // GONE rather than INVISIBLE, so the missing title takes no space in the card.
            mTitleTextView.setVisibility(View.GONE);
        }

        if(mplayerContainerItemList.get(0).getAlbum() != null && !mplayerContainerItemList.get(0).getAlbum().isEmpty()) {
            mAlbumTextView.setText(mplayerContainerItemList.get(0).getAlbum());
        }
        else {
            mAlbumTextView.setVisibility(View.GONE);
        }
        if(mplayerContainerItemList.get(0).getArtist() != null && !mplayerContainerItemList.get(0).getArtist().isEmpty()) {
            mArtistTextView.setText(mplayerContainerItemList.get(0).getArtist());
        }
        else {
            mArtistTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLogger.debug("onFinishInflate");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {

        // Clean up holding resources
        mLogger.debug("onDetachedFromWindow");

        // Only the constructor writes to these views, so nothing may touch them after detach.
        mTitleTextView = null;
        mAlbumTextView = null;
        mArtistTextView = null;

        super.onDetachedFromWindow();
    }

    /**
     * Album ID get Method; returns 0 when no track matches title, album and artist
     * @param context
     * @param title
     * @param album
     * @param artist
     */
    private long getAlbumId(final Context context, @NonNull String title, String album, String artist) {
        // Stays 0 when the query returns no cursor or when no row matches.
        long albumId = 0;
        final String[] projection = {
             android.provider.MediaStore.Audio.Media.ALBUM_ID
            ,android.provider.MediaStore.Audio.Media.TITLE
            ,android.provider.MediaStore.Audio.Media.ALBUM
            ,android.provider.MediaStore.Audio.Media.ARTIST
            };
        // The title is passed as a LIKE pattern, so any % or _ in it acts as a wildcard; album and
        // artist are compared afterwards in Java.
        final String selection = android.provider.MediaStore.Audio.Media.TITLE
                            + " like?";
        final String[] selectionArgs = {
                title
        };
        Cursor cursor = context.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );
        // A null cursor means the provider gave no result, so the default 0 is returned.
        if (cursor == null) {
            return albumId;
        }

        try {
            // The first row whose album and artist both equal the caller's values exactly wins. If
            // the caller's album or artist is null, no row can match.
            while (cursor.moveToNext()) {
                long candidateId = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID));
                String album2 = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
                String artist2 = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));

                mLogger.debug("ALBUM_ID:" + candidateId);
                mLogger.debug("TITLE:" + cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE)));
                mLogger.debug("ALBUM:" + album2);
                mLogger.debug("ARTIST:" + artist2);

                if (album != null && album.equals(album2) && artist != null && artist.equals(artist2)) {
                    albumId = candidateId;
                    break;
                }
            }
        }
        finally {
            // Closing in finally releases the cursor even when a column lookup throws inside the
            // loop.
            cursor.close();
        }

        return albumId;
    }

    /**
     * Get Thumbnail Uri
     * @param context
     * @param albumId
     * @return  URI, or null if the album art cannot be opened
     */
    private Uri getThumbnail(final Context context, final long albumId) {
        Uri albumUri = null;
        Uri album1Uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        mLogger.debug("album1Uri" + album1Uri);
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(album1Uri);
            // The stream is opened only to prove the art exists and is closed at once; only the
            // URI is kept.
            in.close();
            albumUri = album1Uri;
        } catch (IOException e) {
        }

        // Null when opening threw IOException, which is the case where the art cannot be opened.
        return albumUri;
    }
}
