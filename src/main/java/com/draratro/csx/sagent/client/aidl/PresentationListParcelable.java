/*
 * Carries a list of presentation parcelables across a Parcel, together with one recipe function,
 * one recipe function state and one response complexity that all the presentations share. The
 * constructors first fill the three helper fields with empty defaults, and the public constructor
 * then swaps in a wrapped value for each non-null argument. writeToParcel writes the typed list
 * and then three nested parcelables, and readFromParcel reads them back in the same order.
 * getPresentations unwraps each element and copies the shared function, state and complexity onto
 * every BasePresentation. getBasePresentations returns the unwrapped elements without that
 * copying.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.List;

public class PresentationListParcelable implements Parcelable {
    /**
     * Holds the list reference exactly as passed or as read. Both getters iterate it, so it must
     * be non-null before either is called.
     */
    private List<PresentationParcelable> mPresentationParcelables;

    /**
     * Wraps the recipe function info. getRecipeFunction casts its object only when valid() reports
     * true, and otherwise returns null.
     */
    private JsonParcelable mFunctionJsonParcelable;
    private JsonParcelable mStateJsonParcelable;
    private ResponseComplexityParcelable mResponseComplexityParcelable;

    /**
     * Any of the last three arguments may be null; each null argument leaves the empty default in
     * place.
     */
    public PresentationListParcelable(List<PresentationParcelable> presentationParcelables, RecipeFunctionInfo recipeFunctionInfo,
            RecipeFunctionStateInfo recipeFunctionStateInfo, ResponseComplexity responseComplexity) {

        // The defaults are assigned first so that no helper field is left null when an argument is
        // null. A null complexity, for example, still yields NORMAL from getResponseComplexity.
        this.mFunctionJsonParcelable = new JsonParcelable();
        this.mStateJsonParcelable = new JsonParcelable();
        this.mResponseComplexityParcelable = new ResponseComplexityParcelable();

        this.mPresentationParcelables = presentationParcelables;
        if (recipeFunctionInfo != null) {
            this.mFunctionJsonParcelable = new JsonParcelable(recipeFunctionInfo);
        }
        if (recipeFunctionStateInfo != null) {
            this.mStateJsonParcelable = new JsonParcelable(recipeFunctionStateInfo);
        }
        if (responseComplexity != null) {
            this.mResponseComplexityParcelable = new ResponseComplexityParcelable(responseComplexity);
        }
    }

    /**
     * The defaults are overwritten by readFromParcel straight away; they only cover the time
     * before the fields are read.
     */
    protected PresentationListParcelable(Parcel in) {

        this.mFunctionJsonParcelable = new JsonParcelable();
        this.mStateJsonParcelable = new JsonParcelable();
        this.mResponseComplexityParcelable = new ResponseComplexityParcelable();

        readFromParcel(in);
    }

    /**
     * Reads the shared function, state and complexity once and then stamps them onto every
     * element. Each call builds a new list, but the presentation objects come from the elements,
     * so stamping changes those objects.
     */
    public List<Presentation> getPresentations() {
        List<Presentation> presentationList = new ArrayList<Presentation>();

        // A missing or invalid function info becomes a null RecipeFunction instead of a failed
        // unwrap; the state info on the next lines works the same way.
        RecipeFunctionInfo recipeFunctionInfo = getRecipeFunction();
        RecipeFunction recipeFunction = (recipeFunctionInfo == null) ? null : recipeFunctionInfo.getObject();
        RecipeFunctionStateInfo recipeFunctionStateInfo = getRecipeFunctionState();
        RecipeFunctionState recipeFunctionState = (recipeFunctionStateInfo == null) ? null : recipeFunctionStateInfo.getObject();
        ResponseComplexity responseComplexity = getResponseComplexity();

        for (PresentationParcelable presentationParcelable : mPresentationParcelables) {
            // This can be null when the stored object is not a Presentation. A null is still added
            // to the list, because it fails the instanceof check in setRecipeState.
            Presentation presentation = presentationParcelable.getPresentation();

            setRecipeState(presentation, recipeFunction, recipeFunctionState, responseComplexity);

            presentationList.add(presentation);

        }
        return presentationList;
    }

    /**
     * Presentations that are not BasePresentation instances pass through unchanged, since only
     * BasePresentation exposes these setters.
     */
    private void setRecipeState(Presentation presentation, RecipeFunction recipeFunction, RecipeFunctionState recipeFunctionState,
            ResponseComplexity responseComplexity) {
        if (presentation instanceof BasePresentation) {
            BasePresentation base = (BasePresentation) presentation;
            base.setRecipeFunction(recipeFunction);
            base.setRecipeFunctionState(recipeFunctionState);
            base.setResponseComplexity(responseComplexity);
        }
    }

    protected RecipeFunctionInfo getRecipeFunction() {
        return mFunctionJsonParcelable.valid() ? (RecipeFunctionInfo) mFunctionJsonParcelable.getObject() : null;
    }

    protected RecipeFunctionStateInfo getRecipeFunctionState() {
        return mStateJsonParcelable.valid() ? (RecipeFunctionStateInfo) mStateJsonParcelable.getObject() : null;
    }

    /**
     * After unparceling this can be null. For example, a null complexity is written as "",
     * valueOf("") throws, and the nested parcelable stores null.
     */
    protected ResponseComplexity getResponseComplexity() {
        return mResponseComplexityParcelable.getResponseComplexity();
    }

    /**
     * Unlike getPresentations, this does not attach the shared function, state or complexity. An
     * element whose object is not a BasePresentation contributes a null entry.
     */
    public List<BasePresentation> getBasePresentations() {
        List<BasePresentation> presentationList = new ArrayList<BasePresentation>();
        for (PresentationParcelable presentationParcelable : mPresentationParcelables) {
            BasePresentation basePresentation = presentationParcelable.getBasePresentation();
            presentationList.add(basePresentation);
        }
        return presentationList;
    }

    /**
     * The read order must match writeToParcel exactly: the list, then the function, then the
     * state, then the complexity. A mismatch would hand bytes to the wrong creator.
     */
    private void readFromParcel(Parcel in) {
        mPresentationParcelables = in.createTypedArrayList(PresentationParcelable.CREATOR);

        mFunctionJsonParcelable = in.readParcelable(JsonParcelable.class.getClassLoader());
        mStateJsonParcelable = in.readParcelable(JsonParcelable.class.getClassLoader());
        mResponseComplexityParcelable = in.readParcelable(ResponseComplexityParcelable.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedList pairs with createTypedArrayList using PresentationParcelable.CREATOR on
        // the reading side.
        out.writeTypedList(mPresentationParcelables);

        out.writeParcelable(mFunctionJsonParcelable, flags);
        out.writeParcelable(mStateJsonParcelable, flags);
        out.writeParcelable(mResponseComplexityParcelable, flags);
    }

    public static final Creator<PresentationListParcelable> CREATOR
            = new Creator<PresentationListParcelable>() {
        public PresentationListParcelable createFromParcel(Parcel in) {
            return new PresentationListParcelable(in);
        }

        public PresentationListParcelable[] newArray(int size) {
            return new PresentationListParcelable[size];
        }
    };
}
