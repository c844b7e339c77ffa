/*
 * Runs a media-player presentation as a list of work items: the presentation's speech items first,
 * then a custom step that, when it runs, releases Bluetooth audio and starts playback or sends a
 * control command through a new MplayerControl. For TELL_MUSIC_INFO the custom step does nothing,
 * and an optional spoken music stream plus a final audio release are appended instead.
 * doPresenterWorkItems receives the finished list along with the listener.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentation;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerUiDoc;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mplayer用のMplayerItem class
 *
 */
public class MplyerPresenterItem extends BasePresenterItem {
    private final Logger mLogger = LoggerFactory.getLogger(MplyerPresenterItem.class);
    private BtManager mBtManager;
    private Context mContext;

    /**
     * コンストラクタ
     *
     * @param param PresenterParam
     */
    public MplyerPresenterItem(PresenterParam param) {
        super(param);
        this.mContext = param.getContext();
        this.mBtManager = param.getBtManager();
    }

    /**
     * プレゼンテーションのタスクを動かす
     *
     * @param presentation プレゼンテーション
     * @param context プレゼンテーションコンテキスト
     * @param listener プレゼンター終了通知をFWに返す
     * @throws InterruptedException IntruptedException
     */
    @Override
    public void runPresentation(Presentation presentation, PresentationContext context, PresenterItemListener listener) throws InterruptedException {
        // A presentation that is not a media-player one completes at once with NO_ERROR and queues
        // nothing.
        SAgentErrorCode errorCode = SAgentErrorCode.NO_ERROR;
        MplayerPresentation mplayerPresentation = getMplayerPresentation(presentation);
        if (mplayerPresentation == null) {
            listener.onCompletedPresentation(errorCode);
            return;
        }
        final MplayerUiDoc mplayerUiDoc = mplayerPresentation.getMplayerUiDoc();
        final MplayerType mplayerType = mplayerUiDoc.getMplayerType();
        mLogger.debug("MplayerType {}", mplayerType);

        // Speech items for this presentation are created first, so the custom step comes after
        // them in the list.
        List<PresenterWorkItem> list = this.createPresenterTtsWorkItem(Collections.singletonList(presentation));

        list.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {
            @Override
            public void run() {
                // The type is read again when the step runs; if it is null, the step does nothing.
                MplayerType mplayerTypeInner = mplayerUiDoc.getMplayerType();
                if (mplayerTypeInner == null) {
                    return;
                }
                switch (mplayerTypeInner) {
                    case PLAY_MUSIC:
                        // Bluetooth audio is released before playback starts; the same call comes
                        // before control commands.
                        mBtManager.releaseAudio(false);
                        playMusicbyName(mplayerUiDoc);
                        break;
                    case TELL_MUSIC_INFO:
                        // Nothing to do here; the spoken info and the release are added as
                        // separate items below.
                        break;
                    default:
                        mBtManager.releaseAudio(false);
                        controlMusicPlayer(mplayerUiDoc, mplayerTypeInner);
                        break;
                }
            }
        }));

        if (mplayerType == MplayerType.TELL_MUSIC_INFO) {
            // Queued only when the stream text is non-empty; the release step that follows is
            // always queued for this type.
            String ttsMusicstream = mplayerPresentation.getTTSMusicStream();
            if (StringUtil.isNotEmpty(ttsMusicstream)) {
                PresenterTtsWorkItem item = new PresenterTtsWorkItem(ttsMusicstream);
                list.add(item);
            }
            list.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {
                @Override
                public void run() {
                    mBtManager.releaseAudio(false);
                }
            }));
        }

        this.doPresenterWorkItems(context, list, listener);
    }

    private MplayerPresentation getMplayerPresentation(Presentation presentation) {
        // instanceof is false for null, so a null presentation also maps to null.
        boolean isMplayerPresentation = presentation instanceof MplayerPresentation;
        if (isMplayerPresentation) {
            return (MplayerPresentation) presentation;
        }
        return null;
    }

    private void playMusicbyName(MplayerUiDoc doc) {
        List<MplayerContainerItem> mplayerContainerItemList = doc.getMplayerContainerItemList();
        // Only the first container item is played; a null list, an empty list or a null first item
        // does nothing.
        if (mplayerContainerItemList != null) {
            if (mplayerContainerItemList.size() > 0) {
                MplayerContainerItem mplayerContainerItem = mplayerContainerItemList.get(0);
                int walkmanLimitVersion = doc.getWalkmanLimitVersion();
                if (mplayerContainerItem != null) {
                    // A new controller is made for each request, so its version codes come from
                    // this request's scan alone.
                    MplayerControl mControl = new MplayerControl(mContext.getApplicationContext());
                    mControl.execMplayer(mplayerContainerItem, walkmanLimitVersion);
                }
            }
        }
    }

    private void controlMusicPlayer(MplayerUiDoc doc, MplayerType mplayerType) {
        // The doc's limit is passed through to decide whether the Walkman counts for the key-event
        // target.
        int walkmanLimitVersion = doc.getWalkmanLimitVersion();
        MplayerControl mControl = new MplayerControl(mContext.getApplicationContext());
        mControl.controlMplayer(mplayerType, walkmanLimitVersion);
    }
}
