package jp.co.draratro.agent.client.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.apps.ApplicationComponent;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.SAgentController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelType;

/**
 * Base class of Activity for SmartAgent
 */
public abstract class BaseActivity extends AppCompatActivity implements ApplicationComponent {

    private ApplicationController mAppController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with the application before super.onCreate, so the controller is already set
        // when fragments restored by super.onCreate call getController or getModel. The
        // application must be a ClientApplication, or the cast throws ClassCastException.
        mAppController = ClientApplication.class.cast(this.getApplication()).register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Return a controller object
     *
     * @param type A controller type
     * @param <T>  The type returned from which extends {@link jp.co.draratro.agent.client.controller.SAgentController}
     */
    public <T extends SAgentController> T getController(SAgentControllerFactory.ControllerType type) {
        // A null type fails here with NullPointerException instead of reaching the application
        // controller.
        Preconditions.checkNotNull(type);
        return mAppController.getController(type);
    }

    /**
     * Get a model object
     *
     * @param type A model type
     * @param <T>  The type returned from which extends {@link jp.co.draratro.agent.client.model.BaseModel}
     */
    public <T extends BaseModel> T getModel(ModelType type) {
        // Same null check as getController.
        Preconditions.checkNotNull(type);
        return mAppController.getModel(type);
    }
}
