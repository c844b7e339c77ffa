/*
 * Presenter work item that names a sound by the integer resource id set at construction.
 */
package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Sound presenter work item class.
 */
public class PresenterSoundWorkItem implements PresenterWorkItem {

    /**
     * Kept as given, without checking that the id refers to an existing resource.
     */
    private int mResourceId;

    public PresenterSoundWorkItem(int id) {
        mResourceId = id;
    }

    public int getResourceId() {
        return mResourceId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PresenterSoundWorkItem.class)
                .add("mResourceId", mResourceId)
                .toString();
    }
}
