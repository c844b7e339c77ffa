/*
 * Reports the currently known track to the reverse-invoker output as a single container item.
 * tellMusic asks the helper for a MusicInfo and wraps its album, artist and title in a MediaData
 * built with the locale from the RecommendMusic base. It then converts that MediaData with
 * CreateMplayerContainerItem and attaches the info's extension as the container attribute. The
 * output always receives a list, which is empty when no info is available.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.CreateMplayerContainerItem;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaDataPrimitive;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerOutput;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TellMusicInfo.
 */
public class TellMusicInfo extends RecommendMusic {

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(TellMusicInfo.class.getSimpleName());

    /**
     * Instantiates a new TellMusicInfo.
     *
     * @param context the context
     * @param locale the locale
     */
    public TellMusicInfo(Context context, Locale locale) {
        super(context, locale);
    }

    /**
     * A null helper, an interrupted wait or a null MusicInfo each leave the list empty, and the
     * empty list is still set on the output. inputSession is not read.
     */
    public void tellMusic(MplayerReverseInvokerInput inputSession, MplayerReverseInvokerOutput output, ReverseInvokerHelper reverseInvokerHelper) {

        List<MplayerContainerItem> containerList = new ArrayList<MplayerContainerItem>();
        MusicInfo musicInfo = null;

        if (reverseInvokerHelper != null) {
            try {
                musicInfo = reverseInvokerHelper.getMusicInfo();
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag after catching InterruptedException, so
                // callers further up can still see the interruption; musicInfo stays null.
                Thread.currentThread().interrupt();
            }
        }

        if (musicInfo != null) {
            // Only album, artist and title come from the info; the other MediaDataPrimitive fields
            // are fixed to "0" and 0L, and both trailing flags are false.
            MediaData data = new MediaData(new MediaDataPrimitive(musicInfo.getAlbum(),
                                                                  musicInfo.getArtist(),
                                                                  musicInfo.getTitle(),
                                                                  "0",
                                                                  "0",
                                                                  "0",
                                                                  0L),
                                           getLocale(),
                                           false,
                                           false);
            MplayerContainerItem container = CreateMplayerContainerItem.create(data);
            // The MusicInfo extension is carried on the container as its attribute.
            container.setAttribute(musicInfo.getExtension());
            containerList.add(container);
        }
        output.setMplayerReverseInvokerContainerList(containerList);
    }
}
