package com.velnenor.hdl.features.fota.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds information regarding host provided firmware images.
 */
public class FotaImageStorage {

    /**
     * Keyed by image type, so the store holds at most one image per type.
     */
    HashMap<Integer, FotaImage> mImageMap = new HashMap<>();

    /**
     * Add a {@link FotaImage} to the internal store.
     *
     * @param fotaImage The firmware image which needs to be added to the internal store.
     * @throws IllegalArgumentException Exception will be thrown if the image is null
     * or if multiple firmware images with the same type are added.
     */
    public void addFotaImage(FotaImage fotaImage) {
        if (fotaImage == null) {
            throw new IllegalArgumentException("fotaImage may not be null");
        }
        // A duplicate type is rejected, not replaced; call removeFotaImage first to swap an image
        // of the same type.
        if (mImageMap.containsKey(fotaImage.getType())) {
            throw new IllegalArgumentException("provider already has a fota image with type " +
                    fotaImage.getType());
        }
        mImageMap.put(fotaImage.getType(), fotaImage);
    }

    /**
     * Remove the firmware image with the given type from the internal store.
     *
     * @param type The firmware type to remove.
     */
    public void removeFotaImage(int type) {
        // Removing a type that is not stored does nothing.
        mImageMap.remove(type);
    }

    /**
     * Gets a {@link List} of all {@link FotaImage} contained in the storage.
     *
     * @return All images stored in the internal store.
     */
    public List<FotaImage> getFotaImages() {
        // Returns a new list, so changing it does not change the store; the order follows the
        // HashMap, not type or version.
        return new ArrayList<>(mImageMap.values());
    }

    /**
     * Obtain the firmware image for the given type. An error will be thrown if
     * no such image exist.
     *
     * @param type The type of firmware image to retreive.
     * @return The firmware image of the given type.
     *
     * @throws IllegalArgumentException Exception will be thrown if no firmware
     * image of the given type exist in the internal store.
     */
    public FotaImage getFotaImage(int type) {
        FotaImage image = mImageMap.get(type);
        // addFotaImage never stores null, so null here only means no image of this type.
        if (image == null) {
            throw new IllegalArgumentException("No fota image with type " + type + " in the " +
                    "provider");
        }
        return image;
    }
}
