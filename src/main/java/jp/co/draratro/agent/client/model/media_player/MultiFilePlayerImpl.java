package jp.co.draratro.agent.client.model.media_player;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;

/**
 * Multiple {@link jp.co.draratro.agent.client.model.media_player.MultiFilePlayer} implementation class.
 * This is a technology for playing back an audio file.
 */
public class MultiFilePlayerImpl extends MultiFilePlayerSingle {

    /**
     * Constructor.
     *
     * @param manager BtManager instance
     */
    public MultiFilePlayerImpl(BtManager manager) {
        super(manager);
    }

    /**
     * Play a audio file.
     *
     * @param actionInfoList the list name of ActionInfo class list.
     * @throws IOException
     */
    @Override
    public void startListSpeak(final List<ActionInfo> actionInfoList) throws IOException {
        mLogger.trace("startListSpeak() : ActionInfo={}", actionInfoList);

        //If the list is empty then return do nothing!
        if (actionInfoList.size() == 0) {
            return;
        }

        //If first playing then play first sentence file.
        mPlayedCount.set(0);

        // A new player is created on every call and is released and set to null before
        // this method returns.
        mMediaPlayer = new MediaPlayer();
        //To play in loop playback of the completion listener.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                //If playedCount value increments successfully
                //playback last sentence then return do nothing!
                if (mPlayedCount.incrementAndGet() < actionInfoList.size()) {
                    // The count moves to the next index before controlAction reads it, so
                    // controlAction gets the entry after the one that just finished. Once the
                    // count equals the list size, waitUntilAllComplete stops waiting.
                    try {
                        //Control the next action.
                        controlAction(actionInfoList);
                    } catch (IOException | InterruptedException e) {
                        //Do nothing on unexpected situation.
                        mPlayedCount.set(actionInfoList.size());
                    }
                }
            }
        });

        mStop = false;
        // Index 0 is handled on the calling thread. If it is a silence, this thread sleeps and
        // then moves on until a WAV or TTS entry is started or the list runs out.
        try {
            //To start playback of the first action.
            controlAction(actionInfoList);

        } catch (InterruptedException e) {
            //Do nothing on unexpected situation.
            mPlayedCount.set(actionInfoList.size());
        } catch (IOException | RuntimeException e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            throw e;
        }

        // A WAV or TTS entry has already been started by executeAction; it is started again here
        // just before the blocking wait.
        mMediaPlayer.start();
        //Thread waits until playback has finished.
        waitUntilAllComplete(actionInfoList);
    }

    /**
     * Control the next action. If there is not action then do nothing.
     * Calls executeAction() for next action.
     * @param actionInfos ActionInfo class's list
     * @throws IOException IOException
     * @throws InterruptedException InterruptedException
     */
    private void controlAction(List<ActionInfo> actionInfos) throws IOException, InterruptedException {
        //If there is not action then do nothing!
        if (actionInfos.size() <= mPlayedCount.get()) {
            // Nothing is left once the count reaches the list size; that same count is what ends
            // the wait.
            return;
        }

        //Get a next action form ActionInfo object
        ActionInfo actionInfo = actionInfos.get(mPlayedCount.get());

        //If there is not action then skip to the next action.
        if (actionInfo == null) {
            // A null entry is not played; the count moves past it.
            executeNextAction(actionInfos);
            return;
        }

        //To execute a aaction.
        executeAction(actionInfos, mPlayedCount.get());
    }

    /**
     * Actually execute a mount action from ActionInfo object.
     *
     * @param actionInfos ActionInfo class's list
     * @param presentCount Handle the ActionInfo object's number that are set in the List.
     * @throws IOException
     * @throws InterruptedException
     */
    private void executeAction(List<ActionInfo> actionInfos, int presentCount) throws IOException, InterruptedException {

        //Switch to play action file or silence duration.
        try {
            // The count is not changed when getType or loading throws one of the exceptions caught
            // below.
            switch (actionInfos.get(presentCount).getType()) {
                case WAV:
                    //If this is *.Wav file then Read a audio file.. If this is TTS saved file then same below.
                    loadFile(actionInfos, presentCount);
                    //Start playback.
                    mMediaPlayer.start();
                    break;
                // Handled the same way as WAV; completion then goes through the listener set in
                // startListSpeak.
                case TTS:
                    //If this is TTS saved file then Read a file..
                    //Because this a call the same process than case: WAV
                    loadFile(actionInfos, presentCount);
                    //Start playback.
                    mMediaPlayer.start();

                    //If playback is done then give a OnCompleteEvent
                    break;
                // The duration string is parsed as milliseconds, so "500" sleeps half a second on
                // whichever thread called this. A non-numeric value throws NumberFormatException,
                // which is not caught here.
                case SILENT_DURATION:
                    //this is silence then wait a few milliseconds.
                    Thread.sleep(Integer.parseInt(actionInfos.get(presentCount).getSilentDuration()));
                    //control next action if have the next action.
                    executeNextAction(actionInfos);
                    break;
                default:
                    break;
            }

            //catch case : IllegalStateException or NullPointerException.
        } catch (IllegalStateException | NullPointerException e) {
            mLogger.trace("executeAction() {}", e.getClass().getSimpleName());
        }
    }

    /**
     * Runs of consecutive silences recurse one level deeper for each entry.
     */
    private void executeNextAction(List<ActionInfo> actionInfos) throws IOException, InterruptedException {
        mPlayedCount.incrementAndGet();
        controlAction(actionInfos);
    }
}
