/*
 * Immutable holder for a single interaction id, set once in the constructor and exposed through a
 * getter and a Guava-built toString.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * インタラクションのパラメーターをまとめたデータ構造体
 */
public class InteractionRecipeParams {

  /** インタラクションID */
  private final String mInteractionId;

  /**
   * The id is stored as given, and null is not rejected.
   */
  public InteractionRecipeParams(String interactionId) {
    mInteractionId = interactionId;
  }

  public String getInteractionId() {
    return mInteractionId;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(InteractionRecipeParams.class)
        .add("mInteractionId", mInteractionId)
        .toString();
  }
}
