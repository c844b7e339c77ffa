package com.velnenor.hdl.features.fota.state;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Listener for FOTA state changes.
 */
public interface FotaStateChangeListener extends ChangeListener<FotaState> {
}
