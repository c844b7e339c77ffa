/*
 * Holds the per-run state of a recipe processor: the node state, current node key, error code and
 * component config item, plus a DialogContainer that carries the client app info, client service
 * info, current date-time and dialog input. Client info has no fields of its own here, so the
 * getters read it back from the container, and replacing the container with setDialogContainer
 * also changes what they return. clone() gives a copy with its own dialog container but shares
 * every other reference. The transient log, debug map and frame are runtime extras that start out
 * null.
 */
package com.draratro.csx.sagent.recipe.processor;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.core.NodeState;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogInputObject;
import com.draratro.csx.sagent.recipe.log.RecipeLog;
import com.draratro.csx.sagent.recipe.semantics.Frame;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RecipeProcessorContext
        implements Cloneable, SAgentSerializable {

    /**
     * Starts at NodeState.NEW, and only setNodeState changes it in this class.
     */
    private NodeState mNodeState = NodeState.NEW;

    /**
     * Created eagerly so the constructors can store client info and the date-time in it at once;
     * setDialogContainer may later replace it, even with null.
     */
    private DialogContainer mDialogContainer = new DialogContainer();

    private String mCurrentNodeKey;

    private SAgentErrorCode mErrorCode = SAgentErrorCode.NO_ERROR;

    private ComponentConfigItem mCompoConfItem;

    /**
     * The three transient fields are skipped by serializers that honor the modifier, and a new
     * context leaves them null until a setter or getDebugMap fills them.
     */
    private transient RecipeLog mRecipeLog;

    private transient Map<String, Object> mDebugMap;

    private transient Frame mFrame;

    /**
     * Fixed at construction and carried unchanged into clones, so a context and its clones report
     * the same id.
     */
    private final UUID mRecipeContextId;

    public RecipeProcessorContext(ClientAppInfo appInfo, ClientServiceInfo serviceInfo, ComponentConfigItem compoConfItem, Calendar calendar) {
        // Without an explicit id, each new context gets a random UUID.
        this(appInfo, serviceInfo, compoConfItem, calendar, UUID.randomUUID());
    }

    public RecipeProcessorContext(ClientAppInfo appInfo, ClientServiceInfo serviceInfo, ComponentConfigItem compoConfItem, Calendar calendar, UUID recipeContextId) {
        mDialogContainer.setClientAppInfo(appInfo);
        mDialogContainer.setClientServiceInfo(serviceInfo);
        this.mCompoConfItem = compoConfItem;
        mDialogContainer.setCurrentDatetime(calendar);
        this.mRecipeContextId = recipeContextId;
    }

    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(SAgentErrorCode errorCode) {
        this.mErrorCode = errorCode;
    }

    public ClientAppInfo getClientAppInfo() {
        return mDialogContainer.getClientAppInfo();
    }

    public ClientServiceInfo getClientServiceInfo() {
        return mDialogContainer.getClientServiceInfo();
    }

    public void setComponentConfigItem(ComponentConfigItem compoConfItem) {
        this.mCompoConfItem = compoConfItem;
    }

    public ComponentConfigItem getComponentConfigItem() {
        return mCompoConfItem;
    }

    public DialogContainer getDialogContainer() {
        return mDialogContainer;
    }

    public String getCurrentNodeKey() {
        return mCurrentNodeKey;
    }

    public void setCurrentNodeKey(String currentNodeKey) {
        this.mCurrentNodeKey = currentNodeKey;
    }

    public NodeState getNodeState() {
        return mNodeState;
    }

    public void setNodeState(NodeState nodeState) {
        this.mNodeState = nodeState;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public RecipeProcessorContext clone() {
        try {
            // super.clone already copies every field by reference, so the clone shares the config
            // item, recipe log, debug map, frame and context id with the original.
            RecipeProcessorContext cloned = (RecipeProcessorContext) super.clone();

            cloned.mCompoConfItem = this.mCompoConfItem;
            cloned.mCurrentNodeKey = this.mCurrentNodeKey; // String
            cloned.mNodeState = this.mNodeState; // enum
            // Only this field is replaced with a copy from DialogContainer.clone(); a null
            // container stays null in the clone.
            cloned.mDialogContainer = (this.mDialogContainer == null) ? null : this.mDialogContainer.clone();

            return cloned;
        } catch (CloneNotSupportedException e) {
            // won't happen
            throw new RuntimeException(e);
        }
    }

    public void setDialogContainer(DialogContainer dialogContainer) {
        mDialogContainer = dialogContainer;
    }

    public void setDialogInput(DialogInputObject dialogInputObj) {
        // Writes into the current container, so this throws NullPointerException if
        // setDialogContainer stored null.
        mDialogContainer.setInput(dialogInputObj);
    }

    public RecipeLog getRecipeLog() {
        return mRecipeLog;
    }

    public void setRecipeLog(RecipeLog recipeLog) {
        this.mRecipeLog = recipeLog;
    }

    public Map<String, Object> getDebugMap() {
        // Created lazily on first read, so callers can put entries without a null check;
        // setDebugMap may replace the map with another one or with null.
        if (mDebugMap == null) {
            mDebugMap = new HashMap<>();
        }
        return mDebugMap;
    }

    public void setDebugMap(Map<String, Object> debugMap) {
        mDebugMap = debugMap;
    }

    public UUID getRecipeContextId() {
        return mRecipeContextId;
    }

    public Frame getFrame() {
        return mFrame;
    }

    public void setFrame(Frame frame) {
        mFrame = frame;
    }
}
