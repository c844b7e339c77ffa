package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.List;

/**
 * DialogContextに付与できるユーザー定義のクラスのようなもの。<br>
 * 使い方の例：ComplianceKeyなど。
 */
public interface Attributes {

    /**
     * リサイピトの出力となるHistoryItemをDialogContextにセットする。
     *
     * @param historyItem IMEで定義されたHistoryItem
     * @see com.draratro.csx.sagent.recipe.common.api.EventHistoryItem
     * @see com.draratro.csx.sagent.recipe.common.api.MessageHistoryItem
     */
    void addHistoryItem(HistoryItem historyItem);

    /**
     * リサイピトの出力となるPresentationをDialogContextにセットする。
     *
     * @param presentation
     */
    void addPresentationOutput(Presentation presentation);

    /**
     * ControllerにセットされたPresentationOutputをクリアする。
     */
    void clearPresentationOutput();

    /**
     * ControllerにセットされたReverseInvokerOutputをクリアする。
     */
    void clearReverseInvokerOutput();

    /**
     * 概略ヘルプ情報のリストを返す。
     *
     * @return 概略ヘルプ情報のリスト
     * @see {@code com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList}
     */
    List<RecipeHelpItemList> getHelpItems();

    /**
     * モジュール毎の概略ヘルプ情報を取りだす。<br>
     * 要求操作で呼ばれることを想定しているので、自分の文だけ取り出せば良い。
     *
     * @param moduleName モジュール名
     * @return モジュールの概略ヘルプ情報のリスト
     */
    List<RecipeHelpItemList> getMyHelpItems(String moduleName);

    /**
     * 対話の過程で使用した専用機能の集合を返す。
     *
     * @return 対話の過程で使用した専用機能の集合
     * @see {@code com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction}
     */
    RecipeFunction getRecipeFunction();

    /**
     * 現在の対話が専用機能対応の対応状況を返す。<br>
     * 対話の過程で専用機能が使われない（使用必須でない）も場合は、RecipeFunctionState#SKIPPEDを突っ返せば良い。
     *
     * @see {@code com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState}
     *
     * @return
     */
    RecipeFunctionState getRecipeFunctionState();

    /**
     * 会話の複雑度を返す。
     *
     * @return 対話の複雑度
     */
    ResponseComplexity getResponseComplexity();

    /**
     * 逆引き実行部からの応答を取り出す。
     *
     * @return 逆引実行部からの応答
     */
    Object getReverseInvokerOutput();

    /**
     * 対話が使っている専用機能のセットをセットする。
     *
     * @param functionSet 対話が使っている専用機能のセット
     * @see {@code com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction}
     */
    void setRecipeFunction(RecipeFunction functionSet);

    /**
     * 専用機能対応の対応状況をセットする。<br>
     *
     * @see {@code com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState}
     *
     * @param state 専用機能対応の対応状況
     */
    void setRecipeFunctionState(RecipeFunctionState state);

    /**
     * レシピ実行中は「お休み」を止めたい場合にtrueをセットする。
     *
     * @param isInhibited
     */
    void setRecognitionInhibited(boolean isInhibited);

    /**
     * 会話の複雑度を設定する。<br>
     * @param responseComplexity 対話の複雑度
     */
    void setResponseComplexity(ResponseComplexity responseComplexity);

    /**
     * 逆引き実行部へのコマンドクラスをセットする。
     *
     * @param reverseInvokerInput 逆引き実行部へのコマンド
     */
    void setReverseInvokerInput(Object reverseInvokerInput);
}
