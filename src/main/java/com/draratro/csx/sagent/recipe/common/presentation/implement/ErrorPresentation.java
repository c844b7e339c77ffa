package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * An error answer of a recipe.
 */
public class ErrorPresentation extends BasePresentation {

    /**
     * Kind of the error.
     */
    public enum ErrorType implements Transportable {
        /** The recipe failed. */
        SYSTEM_ERROR,
        /** A network access failed. */
        NETWORK_ERROR
    }

    private ErrorType mError;

    public ErrorPresentation(ErrorType errorType) {
        mError = errorType;
    }

    public ErrorType getError() {
        return mError;
    }
}
