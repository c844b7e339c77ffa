/*
 * Mutable holder pairing a common command type with a search keyword; each value is null until its
 * setter is called, and is then returned unchanged by the overridden getter.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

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
