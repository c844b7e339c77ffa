/*
 * Turns touches on a view into push-to-talk requests: a press vibrates and requests a talk start,
 * and a release or cancel requests a stop.
 */
package com.velnenor.hostapp.xer10.cards;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;

/**
 * Starts a talk while the view is pressed and stops it on release.
 */
class AnytimeTalkTouchListener implements View.OnTouchListener {

    final AnytimeTalkCardItem cardItem;
    final Context context;
    final AnytimeTalkRequestController anytimeTalkRequestController;

    AnytimeTalkTouchListener(final AnytimeTalkCardItem anytimeTalkCardItem,
                             final Context context,
                             final AnytimeTalkRequestController anytimeTalkRequestController) {
        this.cardItem = anytimeTalkCardItem;
        this.context = context;
        this.anytimeTalkRequestController = anytimeTalkRequestController;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Vibrates for 200 ms. Returning true consumes the down event so the rest of the gesture
        // is delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
            anytimeTalkRequestController.requestStartTalk();
            return true;
        }
        // Moves and other actions return false without a request; a cancelled gesture also stops
        // the talk.
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return false;
        }
        anytimeTalkRequestController.requestStopTalk();
        return true;
    }
}
