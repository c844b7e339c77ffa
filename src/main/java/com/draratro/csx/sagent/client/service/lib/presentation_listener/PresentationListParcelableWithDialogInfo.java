/*
 * Carries a presentation result across Android Binder. It extends PresentationListParcelable with
 * a sentence id, a dialog state and a recognition-inhibited flag. The public constructor converts
 * each PresentationContainer into a PresentationParcelable for the base class. The Parcel
 * constructor and writeToParcel must handle the three extra fields in the same order, after the
 * base class fields. CREATOR rebuilds instances from a Parcel.
 */
package com.draratro.csx.sagent.client.service.lib.presentation_listener;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.aidl.PresentationListParcelable;
import com.draratro.csx.sagent.client.aidl.PresentationParcelable;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.List;

public final class PresentationListParcelableWithDialogInfo extends PresentationListParcelable {

    private final String mSentenceId;
    private final DialogState mDialogState;
    private final boolean mIsRecognitionInhibited;

    public static final Parcelable.Creator<PresentationListParcelableWithDialogInfo> CREATOR =
            new Parcelable.Creator<PresentationListParcelableWithDialogInfo>() {
                @Override
                public PresentationListParcelableWithDialogInfo createFromParcel(Parcel in) {
                    return new PresentationListParcelableWithDialogInfo(in);
                }

                @Override
                public PresentationListParcelableWithDialogInfo[] newArray(int size) {
                    return new PresentationListParcelableWithDialogInfo[size];
                }
            };

    public PresentationListParcelableWithDialogInfo(
            final List<PresentationContainer> presentationContainers,
            final RecipeFunctionInfo recipeFunction,
            final RecipeFunctionStateInfo recipeFunctionState,
            final ResponseComplexity responseComplexity,
            final String sentenceId,
            final DialogState dialogState,
            final boolean isRecognitionInhibited) {
        // The conversion is a static helper because it must run inside the super call, before any
        // instance field exists.
        super(presentationContainersToParcelables(presentationContainers), recipeFunction, recipeFunctionState, responseComplexity);
        mSentenceId = sentenceId;
        mDialogState = dialogState;
        mIsRecognitionInhibited = isRecognitionInhibited;
    }

    protected PresentationListParcelableWithDialogInfo(Parcel in) {
        super(in);
        mSentenceId = in.readString();
        // The dialog state travels as its enum name; valueOf throws if the name is null or
        // unknown.
        mDialogState = DialogState.valueOf(in.readString());
        // Any nonzero int reads as true, matching the 1 or 0 written in writeToParcel.
        mIsRecognitionInhibited = (in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mSentenceId);
        // mDialogState must be non-null here, since name() is called on it.
        dest.writeString(mDialogState.name());
        dest.writeInt(mIsRecognitionInhibited ? 1 : 0);
    }

    public String getSentenceId() {
        return mSentenceId;
    }

    public DialogState getDialogState() {
        return mDialogState;
    }

    public boolean isRecognitionInhibited() {
        return mIsRecognitionInhibited;
    }

    @Override
    public RecipeFunctionInfo getRecipeFunction() {
        return super.getRecipeFunction();
    }

    @Override
    public RecipeFunctionStateInfo getRecipeFunctionState() {
        return super.getRecipeFunctionState();
    }

    @Override
    public ResponseComplexity getResponseComplexity() {
        return super.getResponseComplexity();
    }

    /**
     * A null list yields an empty list. Each container contributes its class name and object, in
     * the original order.
     */
    private static List<PresentationParcelable> presentationContainersToParcelables(
            final List<PresentationContainer> from) {
        final List<PresentationParcelable> to = new ArrayList<PresentationParcelable>();
        if (from != null) {
            for (PresentationContainer pc : from) {
                to.add(new PresentationParcelable(pc.getClassName(), pc.getObject()));
            }
        }
        return to;
    }

}
