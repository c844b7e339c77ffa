package jp.co.draratro.agent.client.apps;

/**
 * アプリのコンポーネントが共通で継承するインタフェース.<br>
 * 基本の業務を行うとき、{@link ApplicationController#getController(SAgentControllerFactory.ControllerType)}
 * で{@link jp.co.draratro.agent.client.controller.SAgentController}を、
 * 状態を監視するとき、{@link ApplicationController#getModel(ModelType)}
 * で{@link jp.co.draratro.agent.client.model.BaseModel}を取得する.
 */
public interface ApplicationComponent {
}
