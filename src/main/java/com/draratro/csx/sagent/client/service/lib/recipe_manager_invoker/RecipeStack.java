/*
 * Holds the stacks that recipe execution uses: a node stack of RecipeProcessorContext and a domain
 * stack whose elements are whole node stacks. The copy constructor deep-copies only the node
 * stack, cloning each context, and leaves the domain stack empty. Getters return the live stacks,
 * so callers push and pop on them directly.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;

import java.util.Stack;

/**
 * Recipe実行に必要なスタック情報を保持するデータクラスです。<br>
 * ドメイン情報を保持するスタックと Recipeノード情報を保持するスタックが含まれます。
 * 
 * 
 */
public class RecipeStack {

    /**
     * Final, but its contents are mutable through getDomainStack; each element is a complete node
     * stack.
     */
    private final Stack<Stack<RecipeProcessorContext>> mDomainStack;

    private Stack<RecipeProcessorContext> mNodeStack;

    public RecipeStack() {
        mDomainStack = new Stack<Stack<RecipeProcessorContext>>();
        mNodeStack = new Stack<RecipeProcessorContext>();
    }

    /**
     * コンストラクター（clone用）
     * 
     * @param recipeStack
     *            (RecipeStack)
     */
    public RecipeStack(RecipeStack recipeStack) {
        // 引数チェック
        Preconditions.checkNotNull(recipeStack);

        // ドメインスタックは空のまま、ノードスタックのみ複製する
        this.mDomainStack = new Stack<Stack<RecipeProcessorContext>>();

        // ノードスタックのコピー
        this.mNodeStack = new Stack<RecipeProcessorContext>();
        // Iterating a java.util.Stack runs from bottom to top, so pushing the clones in that order
        // keeps the original order with the same top element.
        for (RecipeProcessorContext rpc : recipeStack.mNodeStack) {
            this.mNodeStack.push(rpc.clone());
        }

    }

    /**
     * Recipeノード情報を保持するスタックの設定
     * 
     * @param recipeNodeStack
     */
    public void setNodeStack(Stack<RecipeProcessorContext> recipeNodeStack) {
        // Stores the caller's stack itself without copying, so later changes on either side are
        // shared.
        this.mNodeStack = Preconditions.checkNotNull(recipeNodeStack);
    }

    /**
     * ドメイン情報が含まれるスタックの取得 ※スタック内容はドメインごとの Recipeノード情報を保持する Stack
     * <RecipeProcessorContext>
     * 
     * @return ドメイン情報が含まれるスタック
     */
    public Stack<Stack<RecipeProcessorContext>> getDomainStack() {
        return this.mDomainStack;
    }

    /**
     * Recipeノード情報が含まれるスタックの取得
     * 
     * @return Recipeノード情報が含まれるスタック
     */
    public Stack<RecipeProcessorContext> getNodeStack() {
        return this.mNodeStack;
    }

    /**
     * 全てのスタック内容をクリア
     */
    public void clearAllStacks() {
        mNodeStack.clear();
        mDomainStack.clear();
    }

}
