/*
 * Mutable holder for a common search command: a command type and a search keyword, each set
 * through its setter and returned by the getters the parent type declares, and both null until
 * set.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

/**
 *
 * <pre>
 * Presentationデータ一利用クラス.
 * 共通の検索コマンド処理
 * </pre>
 *
 */
public final class CommonSearchPresentationImplement extends CommonSearchPresentation {

    private CommonCommandType mCommonCommandType;

    private String mSearchKeyword;

    @Override
    public CommonCommandType getCommonCommandType() {
        return mCommonCommandType;
    }

    public void setCommonCommandType(CommonCommandType commonCommandType) {
        mCommonCommandType = commonCommandType;
    }

    public void setSearchKeyword(String searchKeyword) {
        mSearchKeyword = searchKeyword;
    }

    @Override
    public String getSearchKeyword() {
        return mSearchKeyword;
    }

}
