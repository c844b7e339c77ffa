/*
 * Builds a new request controller on every call, so separate callers do not share a listener slot.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

public class AnytimeTalkRequestControllerFactory {
    public static AnytimeTalkRequestController createInstance() {
        AnytimeTalkRequestController requestController = new AnytimeTalkRequestController();
        return requestController;
    }
}
