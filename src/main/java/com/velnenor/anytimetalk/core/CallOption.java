/*
 * Options for making a call; a new instance offers to receive both audio and video.
 */
package com.velnenor.anytimetalk.core;

public class CallOption {

    /**
     * default: true
     */
    public boolean offerToReceiveAudio;

    /**
     * default: true
     */
    public boolean offerToReceiveVideo;

    public CallOption() {
        offerToReceiveAudio = true;
        offerToReceiveVideo = true;
    }
}
