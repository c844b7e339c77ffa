package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PeerPresetInfoEvents extends PeerErrorEvents {
    /**
     * Lowest preset id; numbering starts at 1.
     */
    int PRESET_ID_START = 1;

    /**
     * Received preset information.
     *
     * @param roomId id of the room
     * @param accountName account name
     * @param presetId preset id or null if no preset id.
     */
    void onPeerPresetInfo(@NonNull String roomId, @NonNull String accountName, @Nullable Integer presetId);
}
