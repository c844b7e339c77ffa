/*
 * Shows the builder's text as a long Toast using the peer's context. The text is read when run
 * executes, so anything appended before then is included.
 */
package com.velnenor.anytimetalk.core;

import android.widget.Toast;

class PeerShowToastRunnable implements Runnable {

    final Peer peer;
    final StringBuilder builder;

    PeerShowToastRunnable(Peer peer, StringBuilder builder) {
        this.peer = peer;
        this.builder = builder;
    }

    @Override
    public void run() {
        Toast.makeText(peer.mContext, builder.toString(), Toast.LENGTH_LONG).show();
    }
}
