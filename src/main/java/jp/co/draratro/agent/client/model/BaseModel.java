package jp.co.draratro.agent.client.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * this class is base class of the models.
 */
public abstract class BaseModel {

    private Context mContext;

    /**
     * ctor.
     * @param context the Context
     */
    public BaseModel(@NonNull final Context context) {
        // A null context fails here, at construction, so getContext never returns null afterwards.
        Preconditions.checkNotNull(context);
        mContext = context;
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    /**
     * Events go through the static ModelEventBus, which every model shares.
     */
    public void postEvent(@NonNull final ModelEventObject modelEventObject) {
        ModelEventBus.post(modelEventObject);
    }

    protected void onInit() {
        // do nothing.
    }

    public void onError() {
        // do nothing.
    }
}
