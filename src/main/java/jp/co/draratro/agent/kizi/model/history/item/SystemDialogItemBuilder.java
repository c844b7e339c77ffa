/*
 * Turns a presentation set and an error code into a serializable snapshot. Each part goes into a
 * HistoryItem that keeps the value's runtime class name and its Gson JSON. getPresentationSet and
 * getErrorCode decode those wrappers back into objects. KiziSystemDialogItem relies on this when
 * its transient fields are gone after deserialization.
 */
package jp.co.draratro.agent.kizi.model.history.item;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;

/**
 * A class to serialize SystemDialogItem
 */
public class SystemDialogItemBuilder implements Serializable {

    /**
     * Holds one wrapper per presentation, in list order; it stays empty when the set has no
     * presentation list.
     */
    private final List<HistoryItem<Presentation>> mPresentationHistoryItems = new ArrayList<>();

    private final HistoryItem<DialogState> mDialogStateHistoryItems;

    private final HistoryItem<RecipeFunctionInfo> mRecipeFunctionInfoHistoryItems;

    private final HistoryItem<RecipeFunctionStateInfo> mRecipeFunctionStateInfoHistoryItems;

    private final HistoryItem<ResponseComplexity> mResponseComplexityItems;

    private final HistoryItem<SAgentErrorCode> mSAgentErrorCode;

    private static final long serialVersionUID = -4L;

    /**
     * Constructor
     * @param errorCode   SAgentErrorCode.
     * @param presentationSet  PresentationSet.
     */
    public SystemDialogItemBuilder(SAgentErrorCode errorCode, PresentationSet presentationSet) {
        createSystemDialogItemBuilder(presentationSet.getPresentations());
        // Null values are kept as wrappers holding null, and getHistoryItem returns null for them.
        mDialogStateHistoryItems = new HistoryItem<>(presentationSet.getDialogState());
        mRecipeFunctionInfoHistoryItems = new HistoryItem<>(presentationSet.getRecipeFunction());
        mRecipeFunctionStateInfoHistoryItems = new HistoryItem<>(presentationSet.getRecipeFunctionStateInfo());
        mResponseComplexityItems = new HistoryItem<>(presentationSet.getResponseComplexity());
        mSAgentErrorCode = new HistoryItem<>(errorCode);
    }

    /**
     * Converts the List<Presentation> argument to List<HistoryItem> and stores it.
     * @param presentationList  List of Presentation.
     * @return returns SystemDialogItemBuilder class.
     */
    private SystemDialogItemBuilder createSystemDialogItemBuilder(
            List<Presentation> presentationList) {

        if (presentationList != null) {
            for (Presentation object : presentationList) {
                // Each item is stored as JSON with its runtime class name, so a subclass is
                // rebuilt as that subclass; an item whose class cannot be loaded comes back as
                // null.
                HistoryItem<Presentation> histItem = new HistoryItem<>(object);
                mPresentationHistoryItems.add(histItem);
            }
        }
        return this;
    }

    /**
     * Returns a {@link PresentationSet} rebuilt from the held items.
     * @return  PresentationSet.
     */
    public  PresentationSet getPresentationSet() {
        // Presentations are decoded once per call into this list, while the other getters of the
        // returned set decode their JSON again on each call.
        final List<Presentation> presentationList = new ArrayList<Presentation>();
        if (mPresentationHistoryItems != null && !mPresentationHistoryItems.isEmpty()) {
            for (HistoryItem<Presentation> tempHistoryItems : mPresentationHistoryItems) {
                presentationList.add(tempHistoryItems.getHistoryItem());
            }
        }
        // The anonymous set reads this builder's fields, so it reflects the snapshot taken in the
        // constructor, not later changes to the original set.
        return new PresentationSet() {
            @Override
            public List<Presentation> getPresentations() {
                return presentationList;
            }
            @Override
            public DialogState getDialogState() {
                return mDialogStateHistoryItems.getHistoryItem();
            }
            @Override
            public RecipeFunctionInfo getRecipeFunction() {
                return mRecipeFunctionInfoHistoryItems.getHistoryItem();
            }
            @Override
            public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
                return mRecipeFunctionStateInfoHistoryItems.getHistoryItem();
            }
            @Override
            public ResponseComplexity getResponseComplexity() {
                return mResponseComplexityItems.getHistoryItem();
            }
        };
    }

    /**
     * Returns the held {@link SAgentErrorCode}.
     * @return SAgentErrorCode.
     */
    public SAgentErrorCode getErrorCode() {
        // Null when the constructor was given a null error code.
        return mSAgentErrorCode.getHistoryItem();
    }
}
