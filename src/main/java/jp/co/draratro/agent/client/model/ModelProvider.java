package jp.co.draratro.agent.client.model;

import android.support.annotation.NonNull;

/**
 * Gives access to the models by their type.
 */
public interface ModelProvider {

    /**
     * get the model of the given type.
     * @param modelType type of the model
     * @param <T> model class
     * @return the model, or null if it is not created yet
     */
    <T extends BaseModel> T getModel(@NonNull ModelType modelType);
}
