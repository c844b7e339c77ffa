/*
 * Holds the state of one dialog turn exchanged with a client: client app and service info, the
 * request time with its zone, input and output objects, history, enum-keyed slot values, a turn
 * counter, recipe function and state, response complexity and per-class debug logs. Callers fill
 * it through setters and read it during processing. clone makes a copy that duplicates nested
 * objects but shares slot values and the debug-log map. Time is kept as epoch milliseconds plus a
 * zone ID so that a Calendar can be rebuilt later.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.dialog.DialogOutput;
import com.draratro.csx.sagent.recipe.core.dialog.DialogSlot;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogInputObject;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a class which represents one dialog exchanged with client.
 */
public class DialogContainer implements Cloneable, SAgentSerializable {
    private static final Logger mLogger = LoggerFactory.getLogger(DialogContainer.class);

    private ClientAppInfo mClientAppInfo;

    private ClientServiceInfo mClientServiceInfo;

    /** current date */
    private long mCurrentDatetime;

    /** current timezone */
    private String mCurrentTimeZone;

    /** dialog input */
    private DialogInputObject mInput;

    /** dialog output */
    private DialogOutputObject mOutput;

    /** dialog histories */
    private HistoryObject mHistory;

    /**
     * slot variables.
     * <code>key</code> is integer expression of {@link DialogSlot}.
     */
    private Map<Integer, Object> mSlotMap;

    /** 対話ターン回数(何回目の発言か?１回目は０) */
    private int mTurnCount;

    private RecipeFunctionInfo mRecipeFunction = new RecipeFunctionInfo();

    private RecipeFunctionStateInfo mRecipeFunctionState = new RecipeFunctionStateInfo();

    private ResponseComplexity mResponseComplexity;

    /**
     * Log for debug.
     */
    private transient Map<String, String> mProcessLogs;

    /**
     * Creates empty history, slot map, input, output, recipe-function holders and debug-log map.
     * Client app and service info, time zone and response complexity stay null, and time and turn
     * count stay 0, so getCurrentDatetime returns null until setCurrentDatetime is called.
     */
    public DialogContainer() {
        super();
        mHistory = new HistoryObject();
        mSlotMap = new HashMap<Integer, Object>();
        mInput = new DialogInputObject();
        mOutput = new DialogOutputObject();
        mRecipeFunction = new RecipeFunctionInfo();
        mRecipeFunctionState = new RecipeFunctionStateInfo();
        mProcessLogs = new HashMap<String, String>();
    }

    public ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    public void setClientAppInfo(final ClientAppInfo clientAppInfo) {
        mClientAppInfo = clientAppInfo;
    }

    public ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }

    public void setClientServiceInfo(final ClientServiceInfo infoServiceInfo) {
        mClientServiceInfo = infoServiceInfo;
    }

	/**
	 * get current time.
	 *
	 * @return <code>null</code> if no time and timezone were set.
	 */
    public Calendar getCurrentDatetime() {
        // A null zone marks that no time is set; the millisecond value alone cannot tell, because
        // 0 is a valid instant.
        if (mCurrentTimeZone == null) {
            return null;
        }

        // The stored zone ID is resolved back to a TimeZone, and an ID that TimeZone does not
        // recognise yields GMT. Each call returns a new Calendar, so callers may change it freely.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mCurrentTimeZone));
        calendar.setTimeInMillis(mCurrentDatetime);

        return calendar;
    }

    /**
     * get the current time in milli seconds since 01/01/1970.
     *
     * @return the current time in milli seconds since 01/01/1970.
     */
    public long getCurrentTimeInMillis() {
        return mCurrentDatetime;
    }


    /**
     * get the time zone when current time was set.
     */
    public String getCurrentTimeZone() {
        return mCurrentTimeZone;
    }

    /**
     * Set current time and its time zone.
     */
    public void setCurrentDatetime(final Calendar calendar) {
        // Passing null clears the time: millis become 0 and the zone becomes null, which makes
        // getCurrentDatetime return null. Otherwise, a Calendar at 1000 ms in zone Asia/Tokyo
        // stores 1000 and the ID Asia/Tokyo.
        if (calendar == null) {
            mCurrentDatetime = 0;
            mCurrentTimeZone = null;
        } else {
            mCurrentDatetime = calendar.getTimeInMillis();
            mCurrentTimeZone = calendar.getTimeZone().getID();
        }
    }

    public DialogInputObject getInput() {
        return mInput;
    }

    public void setInput(final DialogInputObject input) {
        mInput = input;
    }

    /**
     * Counts messages in the current output object, so it reflects any earlier clearOutput or
     * setOutput.
     */
    public int getOutputSize() {
        return mOutput.getMessages().size();
    }

    public DialogOutputObject getOutput() {
        return mOutput;
    }

    public void clearOutput() {
        mOutput.clearMessages();
    }

    public void setOutput(final DialogOutput optOutput) {
        // The interface argument is cast to the concrete DialogOutputObject, so any other
        // DialogOutput implementation throws ClassCastException here.
        mOutput = (DialogOutputObject) optOutput;

    }

    public HistoryObject getHistory() {
        return mHistory;
    }

    public void setHistory(final HistoryObject history) {
        mHistory = history;
    }

    /**
     * Slots are keyed by the enum ordinal, so a DialogSlot must be an enum constant or the cast
     * throws ClassCastException. Putting the same slot again replaces its value.
     */
    public void putSlot(final DialogSlot slot, final Object object) {
        mSlotMap.put(((Enum<?>) slot).ordinal(), object);
    }

    public Object getSlot(final DialogSlot slot) {
        return mSlotMap.get(((Enum<?>) slot).ordinal());
    }

    public void removeSlot(final DialogSlot slot) {
        int slotAsInt = ((Enum<?>) slot).ordinal();
        // Removing an absent slot does nothing.
        if (mSlotMap.containsKey(slotAsInt)) {
            mSlotMap.remove(slotAsInt);
        }
    }

    public void setSlotMap(final Map<DialogSlot, Object> slotMap) {
        // Existing slots are dropped first, so the map ends up holding exactly the given entries,
        // re-keyed by ordinal.
        mSlotMap.clear();
        for (Map.Entry<DialogSlot, Object> entry : slotMap.entrySet()) {
            mSlotMap.put(((Enum<?>) entry.getKey()).ordinal(), entry.getValue());
        }
    }

    public int getTurnCount() {
        return mTurnCount;
    }

    public void setTurnCount(final int turnCount) {
        // Negative counts are clamped to 0 with a warning. For example, setTurnCount(-3) leaves
        // the count at 0, while 5 is stored as is.
        if (turnCount < 0) {
            mLogger.warn("variable 'turnCount' cannot set below 0: {}", turnCount);
            mTurnCount = 0;
        } else {
            mTurnCount = turnCount;
        }
    }

    public void upTurnCount() {
        // Increments by one with no check, so after two calls on a new container getTurnCount
        // returns 2.
        mTurnCount++;
    }

    public void setRecipeFunction(final RecipeFunction recipeFunction) {
        // Values that are not enum constants, including null, are ignored silently, leaving the
        // previous function in place.
        if (recipeFunction instanceof Enum<?>) {
            mRecipeFunction.setRecipeFunction(recipeFunction);
        }
    }

    public RecipeFunction getRecipeFunction() {
        return mRecipeFunction == null ? null : mRecipeFunction.getRecipeFunction();
    }

    public RecipeFunctionInfo getRecipeFunctionInfo() {
        return mRecipeFunction;
    }

    public void setRecipeFunctionState(final RecipeFunctionState recipeFunctionState) {
        // Same rule as setRecipeFunction: non-enum states and null leave the stored state
        // unchanged.
        if (recipeFunctionState instanceof Enum<?>) {
            mRecipeFunctionState.setRecipeFunctionState(recipeFunctionState);
        }
    }

    public RecipeFunctionState getRecipeFunctionState() {
        return mRecipeFunctionState == null ? null : mRecipeFunctionState.getRecipeFunctionState();
    }

    public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
        return mRecipeFunctionState;
    }

    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    public void setResponseComplexity(ResponseComplexity responseComplexity) {
        // Null is rejected with NullPointerException, though the field itself starts out null
        // until this is called.
        this.mResponseComplexity = Preconditions.checkNotNull(responseComplexity);
    }

    public void putProcessLog(final String clazzName, final String message) {
        // Keeps one entry per class name; a later message from the same class overwrites the
        // earlier one.
        mProcessLogs.put(clazzName, message);
    }

    /**
     * Returns the live map rather than a copy, so callers' changes affect this container.
     */
    public Map<String, String> getProcessLogs() {
        return mProcessLogs;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("clientAppInfo").append(mClientAppInfo).append("");
        builder.append("clientServiceInfo").append(mClientServiceInfo).append(",");
        builder.append("time:").append(mCurrentDatetime).append(",");
        builder.append("currentTimeZone:").append(mCurrentTimeZone).append(",");
        builder.append("input:").append(mInput).append(",");
        builder.append("output:").append(mOutput).append(",");
        builder.append("history:").append(mHistory).append(",");
        builder.append("recipeFunction:").append(mRecipeFunction).append(",");
        builder.append("recipeFunctionState:").append(mRecipeFunctionState).append(",");
        builder.append("responseComplexity:").append(mResponseComplexity).append("");
        builder.append("}");
        return builder.toString();
    }

    @Override
    public DialogContainer clone() {
        try {
            // Object.clone makes a field-by-field copy first, and the lines below then replace
            // reference fields with copies where the nested types allow it. The process-log map is
            // not replaced, so the original and the clone write into one shared map.
            DialogContainer clone = DialogContainer.class.cast(super.clone());
            clone.mClientAppInfo = (mClientAppInfo == null) ? null : mClientAppInfo.clone();
            clone.mClientServiceInfo = (mClientServiceInfo == null) ? null : mClientServiceInfo.clone();
            clone.mCurrentDatetime = mCurrentDatetime; // long
            clone.mCurrentTimeZone = (mCurrentTimeZone == null) ? null : new String(mCurrentTimeZone);
            clone.mInput = (mInput == null) ? null : mInput.clone();
            clone.mOutput = (mOutput == null) ? null : mOutput.clone();
            clone.mHistory = (mHistory == null) ? null : mHistory.clone();
            if (mSlotMap != null) {
                // A new map is built, but the slot values are the same objects as in the original.
                clone.mSlotMap = new HashMap<Integer, Object>();
                for (Map.Entry<Integer, Object> e : mSlotMap.entrySet()) {
                    clone.mSlotMap.put(e.getKey(), e.getValue());
                }
            } else {
                clone.mSlotMap = null;
            }
            clone.mTurnCount = mTurnCount; // int
            clone.mRecipeFunction = (mRecipeFunction == null) ? null : (RecipeFunctionInfo) mRecipeFunction.clone();
            clone.mRecipeFunctionState = (mRecipeFunctionState == null) ? null : (RecipeFunctionStateInfo) mRecipeFunctionState.clone();
            // Shared by reference rather than cloned.
            clone.mResponseComplexity = mResponseComplexity; // ResponseComplexity
            return clone;
        } catch (CloneNotSupportedException e) {
            // Note: This must never occur. If this is thrown, there is a problem in the code.
            throw new RuntimeException(e);
        }
    }

}
