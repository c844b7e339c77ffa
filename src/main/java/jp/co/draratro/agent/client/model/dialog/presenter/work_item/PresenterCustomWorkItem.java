/*
 * Presenter work item that carries arbitrary code to run, wrapped in a one-method
 * PresenterRunnable given at construction.
 */
package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Custom presenter work item class
 */
public class PresenterCustomWorkItem implements PresenterWorkItem {

    /**
     * Generic runnable class for custom execution.
     */
    public interface PresenterRunnable {
        void run();
    }

    /**
     * Stored exactly as passed, with no null check, and exposed only through the getter.
     */
    private PresenterRunnable mPresenterRunnable;

    public PresenterCustomWorkItem(PresenterRunnable runnable) {
        mPresenterRunnable = runnable;
    }

    public PresenterRunnable getPresenterRunnable() {
        return mPresenterRunnable;
    }

    @Override
    public String toString() {
        // The runnable's own toString is used here, so the text shows its class and identity
        // unless the runnable overrides it.
        return MoreObjects.toStringHelper(PresenterCustomWorkItem.class)
                .add("mPresenterRunnable", mPresenterRunnable)
                .toString();
    }
}
