/*
 * Holds one entry point's bid for handling an input: a fixed score and start node key, plus a
 * frame and component config item that can be set after construction. Results order by descending
 * score, so sorting a list of them puts the strongest bid first.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.semantics.Frame;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

/**
 * <p>
 * エントリーポイントから、開始ノードを決定するための結果クラス
 * </p>
 */
public class AttachResult implements Comparable<AttachResult> {

    private final int mScore;

    private final NodeMapper mStartNodeKey;

    /**
     * レシピのみが使用するリソースやクラスを取り扱うためレシピ単体で使う必要があるときのみ利用する。<br/>
     * 設計者は共通部品・共通リソースのみ使った方が予めデバッグしやすく、両者で結合度が上がるため、使わないことが望ましい。
     */
    private Frame mFrame;

    private ComponentConfigItem mComponentConfigItem;

    public AttachResult(int score, NodeMapper startNodeKey) {
        super();
        mScore = score;
        mStartNodeKey = startNodeKey;
    }

    /**
     * スコアを返します
     *
     * @return スコア
     */
    public int getScore() {
        return mScore;
    }

    /**
     * 開始ノードを返します
     *
     * @return 開始ノード
     */
    public NodeMapper getStartNodeKey() {
        return mStartNodeKey;
    }

    /**
     * フレームを返します。
     * 設計者は共通部品・共通リソースのみ使った方が予めデバッグしやすく、両者で結合度が上がるため、使わないことが望ましい。
     */
    public Frame getFrame() {
        return mFrame;
    }

    public ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    public void setFrame(Frame frame) {
        mFrame = frame;
    }

    public void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        mComponentConfigItem = componentConfigItem;
    }

    @Override
    public int compareTo(AttachResult another) {
        // Subtracting this score from the other one gives descending order: with this at 80 and
        // another at 50 the result is -30, so this sorts ahead.
        return another.mScore - this.mScore;
    }
}
