package com.velnenor.hdl.features.fota;

import com.velnenor.hdl.core.utils.ChangeListener;
import com.velnenor.hdl.features.fota.storage.FotaImage;

import java.util.List;

/**
 * Receives the firmware images that need to be sent to the accessory (empty if none).
 */
public interface OnFotaNeededListener extends ChangeListener<List<FotaImage>> {
}
