package jp.co.draratro.agent.client.apps;

import java.io.Closeable;

import jp.co.draratro.agent.client.controller.SAgentController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelType;

/**
 * sagent libraryのControllerとModelにアクセスするためのクラス.
 */
public interface ApplicationController extends Closeable {

    /**
     * 実装されたControllerを取得する.
     *
     * @param type ControllerType
     * @return SAgentController
     */
    <T extends SAgentController> T getController(SAgentControllerFactory.ControllerType type);

    /**
     * 必要なモデルを取得する.
     *
     * @param type ModelType
     * @return Model
     */
    <T extends BaseModel> T getModel(ModelType type);
}
