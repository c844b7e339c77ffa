/*
 * Plays one sound repeatedly on a worker thread. After an optional pre-delay, each pass starts the
 * sound once and then sleeps for the interval. Passes stop when the count runs out, the thread is
 * interrupted, or the manager's interruption flag is set. Each pass first records its priority on
 * the manager, under the lock on the manager's sound list.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

class IntervalPlayRunnable implements Runnable {
    final SoundPlayManager manager;
    final long preDelay;
    final int loop;
    final Integer priority;
    final SoundPlay soundPlayToStart;
    final int audioStreamType;
    final long postDelay;
    final long interval;

    IntervalPlayRunnable(final SoundPlayManager manager,
            final long preDelay,
            final int loop,
            final Integer priority,
            final SoundPlay soundPlayToStart,
            final int audioStreamType,
            final long postDelay,
            final long interval) {
        this.manager = manager;
        this.preDelay = preDelay;
        this.loop = loop;
        this.priority = priority;
        this.soundPlayToStart = soundPlayToStart;
        this.audioStreamType = audioStreamType;
        this.postDelay = postDelay;
        this.interval = interval;
    }

    @Override
    public void run() {
        try {
            manager.mLogger.debug("startPlay() interval operation run enter");
            if (0 < preDelay) {
                Thread.sleep(preDelay);
            }
            int localLoop = 0;
            // A loop of 0 or more gives loop + 1 passes, so loop 2 plays three times; a negative
            // loop repeats until stopped.
            int maxLoop = (0 <= loop) ? loop + 1 : Integer.MAX_VALUE;
            while (localLoop < maxLoop
                    && !Thread.interrupted()
                    && !manager.mThreadIsInterrupted) {
                synchronized (manager.mSoundPlays) {
                    manager.mCurrentPriority = priority;
                }
                // Loop 0 plays the sound once, and startPlay may sleep through the post delay
                // before returning, so starts are spaced by that wait plus the interval.
                soundPlayToStart.startPlay(true, audioStreamType, 0, 0, postDelay);
                Thread.sleep(interval);

                localLoop++;
            }
        } catch (InterruptedException e) {
            // An interrupt during either sleep or inside startPlay ends the loop; it is logged and
            // not rethrown.
            manager.mLogger.debug("startPlay() {}", e.getClass().getSimpleName());
        } finally {
            manager.mLogger.debug("startPlay() interval operation run leave");
        }
    }
}
