/*
 * Bundles the client app and service info with the input that one recipe manager dispatch carries:
 * a control command, a sentence, an event, a UI doc, a sentence plus UI doc, or a processor
 * context. Each public constructor picks the input kind by its parameter types and sets every
 * other input field to null. A receiver therefore tells the kind apart by which getter returns
 * non-null. All fields are final, so a built bundle cannot be pointed at other inputs.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

public final class RecipeManagerDispatchArg
{
    private final ClientAppInfo mClientAppInfo;

    private final ClientServiceInfo mClientServiceInfo;

    private final RecipeManagerControlCommand mRmControlCommand;

    private final RecipeManagerSentence mRmSentence;

    private final RecipeManagerEvent mRmEvent;

    private final RecipeManagerUiDoc mRmUiDoc;

    private final RecipeProcessorContext mNodeContainer;

    /**
     * Leaves every field null; being private, it can only be invoked from inside this class.
     */
    private RecipeManagerDispatchArg()
    {
        mClientAppInfo = null;
        mClientServiceInfo = null;
        mRmControlCommand = null;
        mRmSentence = null;
        mRmEvent = null;
        mRmUiDoc = null;
        mNodeContainer = null;
    }

    /**
     * The three-argument constructors differ only in the third parameter type, so a literal null
     * there is ambiguous and will not compile without a cast.
     */
    public RecipeManagerDispatchArg(final ClientAppInfo clientAppInfo,
                                    final ClientServiceInfo clientServiceInfo,
                                    final RecipeManagerControlCommand rmControlCommand)
    {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mRmControlCommand = rmControlCommand;
        mRmSentence = null;
        mRmEvent = null;
        mRmUiDoc = null;
        mNodeContainer = null;
    }

    public RecipeManagerDispatchArg(final ClientAppInfo clientAppInfo,
                                    final ClientServiceInfo clientServiceInfo,
                                    final RecipeManagerSentence rmSentence)
    {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mRmControlCommand = null;
        mRmSentence = rmSentence;
        mRmEvent = null;
        mRmUiDoc = null;
        mNodeContainer = null;
    }

    public RecipeManagerDispatchArg(final ClientAppInfo clientAppInfo,
                                    final ClientServiceInfo clientServiceInfo,
                                    final RecipeManagerEvent rmEvent)
    {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mRmControlCommand = null;
        mRmSentence = null;
        mRmEvent = rmEvent;
        mRmUiDoc = null;
        mNodeContainer = null;
    }

    public RecipeManagerDispatchArg(final ClientAppInfo clientAppInfo,
                                    final ClientServiceInfo clientServiceInfo,
                                    final RecipeManagerUiDoc rmUiDoc)
    {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mRmControlCommand = null;
        mRmSentence = null;
        mRmEvent = null;
        mRmUiDoc = rmUiDoc;
        mNodeContainer = null;
    }

    /**
     * The only constructor that sets two inputs, so both getRmSentence and getRmUiDoc return the
     * given values.
     */
    public RecipeManagerDispatchArg(final ClientAppInfo clientAppInfo,
                                    final ClientServiceInfo clientServiceInfo,
                                    final RecipeManagerSentence rmSentence,
                                    final RecipeManagerUiDoc rmUiDoc)
    {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mRmControlCommand = null;
        mRmSentence = rmSentence;
        mRmEvent = null;
        mRmUiDoc = rmUiDoc;
        mNodeContainer = null;
    }

    /**
     * App and service info come from the context instead of separate arguments; a null context
     * throws NullPointerException at the first getter call.
     */
    public RecipeManagerDispatchArg(final RecipeProcessorContext nodeContainer)
    {
        mClientAppInfo = nodeContainer.getClientAppInfo();
        mClientServiceInfo = nodeContainer.getClientServiceInfo();
        mRmControlCommand = null;
        mRmSentence = null;
        mRmEvent = null;
        mRmUiDoc = null;
        mNodeContainer = nodeContainer;
    }

    public ClientAppInfo getClientAppInfo()
    {
        return mClientAppInfo;
    }

    public ClientServiceInfo getClientServiceInfo()
    {
        return mClientServiceInfo;
    }

    public RecipeManagerControlCommand getRmControlCommand()
    {
        return mRmControlCommand;
    }

    public RecipeManagerSentence getRmSentence()
    {
        return mRmSentence;
    }

    public RecipeManagerEvent getRmEvent()
    {
        return mRmEvent;
    }

    public RecipeManagerUiDoc getRmUiDoc()
    {
        return mRmUiDoc;
    }

    /**
     * Non-null only when built from a RecipeProcessorContext.
     */
    public RecipeProcessorContext getNodeContainer()
    {
        return mNodeContainer;
    }
}
