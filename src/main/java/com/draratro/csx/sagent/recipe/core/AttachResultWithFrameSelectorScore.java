/*
 * Copies the score and start node from an existing result, attaches a frame and component config
 * item, and breaks score ties with a frame selector score.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.semantics.Frame;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

/**
 * <p>
 * 逆引き部品仕様のエントリーポイントから、開始ノードを決定するための結果クラス
 * </p>
 */
public class AttachResultWithFrameSelectorScore extends AttachResult {

    private final float mFrameSelectorScore;

    public AttachResultWithFrameSelectorScore(AttachResult attachResult,
            ComponentConfigItem componentConfigItem,
            Frame frame,
            float frameSelectorScore) {
        super(attachResult.getScore(), attachResult.getStartNodeKey());
        setComponentConfigItem(componentConfigItem);
        setFrame(frame);
        mFrameSelectorScore = frameSelectorScore;
    }

    /**
     * スコア比較
     * Frame利用の場合、同点時にFrameSelectorのスコアが高い方を優先する
     */
    @Override
    public int compareTo(AttachResult attachResult) {
        // On equal scores the higher selector score wins. With both at 70, this at 0.9 and the
        // other at 0.4, Float.compare(0.4, 0.9) gives -1, so this sorts ahead. The argument is
        // cast on this path, so it must be of this subclass.
        if (attachResult.getScore() == getScore()) {
            // 同点の場合(FrameSelectorのスコアを使って比較)
            AttachResultWithFrameSelectorScore arc = (AttachResultWithFrameSelectorScore) attachResult;
            return Float.compare(arc.mFrameSelectorScore,
                    this.mFrameSelectorScore);
        } else {
            // 得点が異なる場合
            return attachResult.getScore() - getScore();
        }
    }
}
