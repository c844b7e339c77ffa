package com.velnenor.hdl.features.fota;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Receives the result of a battery check.
 */
public interface OnFotaBatteryCheckListener extends ChangeListener<FotaBatteryStatus> {
}
