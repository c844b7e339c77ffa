/*
 * Holds the per-turn state a recipe dialog works with: a cloned DialogContainer (input, output,
 * state, time, turn count), the component config id and common resource bundle, node keys, and a
 * recipe log. The facet objects for slots, resources, messages, attributes, debugs, process logs
 * and client capabilities are created only on first use and are bound to this context. Most legacy
 * methods forward to one facet or to the container. setComponentConfigItem pushes one config item
 * into five facets. copyObject fills a new instance for the abstract copy methods, either keeping
 * resources or rebuilding them for another locale.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.NodeMapper;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.dialog.Attributes;
import com.draratro.csx.sagent.recipe.core.dialog.ClientCapabilities;
import com.draratro.csx.sagent.recipe.core.dialog.Debugs;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.core.dialog.DialogInput;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessage;
import com.draratro.csx.sagent.recipe.core.dialog.DialogOutput;
import com.draratro.csx.sagent.recipe.core.dialog.DialogSlot;
import com.draratro.csx.sagent.recipe.core.dialog.Messages;
import com.draratro.csx.sagent.recipe.core.dialog.MoreMessages;
import com.draratro.csx.sagent.recipe.core.dialog.ProcessLogs;
import com.draratro.csx.sagent.recipe.core.dialog.Resources;
import com.draratro.csx.sagent.recipe.core.dialog.Slots;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogInputObject;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResource;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceControl;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceKey;
import com.draratro.csx.sagent.recipe.core.slot.TextSlot;
import com.draratro.csx.sagent.recipe.core.slot.TextSlotInstance;
import com.draratro.csx.sagent.recipe.core.slot.TextSlotResourceMapper;
import com.draratro.csx.sagent.recipe.log.RecipeLog;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.server.resource.manager.RecipeDialogResourceManager;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog context object.
 */
public abstract class DialogContextBase implements Cloneable, DialogContext {

	/** logger */
	private final Logger mLogger = LoggerFactory.getLogger(DialogContextBase.class);

	/**
	 * Facet fields from here to mSlots stay null until their getter is first called; copyObject
	 * treats null as "never used" and leaves the copy's field null too.
	 */
	private DebugsImpl mDebugs;

	private AttributesImpl mAttributes;

	private ClientCapabilitiesImpl mClientCapabilities;

	private MessagesImpl mMessages;

	private MoreMessagesImpl mMoreMessages;

	private ResourcesImpl mResources;

	private ProcessLogsImpl mProcessLogs;

	private SlotsImpl mSlots;

	/** 次に実行するノードキー */
	private NodeMapper mNextNodeKey;

	/** 現在の処理ノードキー */
	private NodeMapper mCurrentNodeKey;

	/**
	 * The config id and common bundle are final and copyObject does not assign them, so a copy
	 * gets them from whatever constructor built it.
	 */
	private final ComponentConfigId mCompoConfId;
	private final ResourceBundle mCommonResource;
	private RecipeLog mRecipeLog;

	/**
	 * Not final, because copyObject replaces the copy's container with a fresh clone of this one.
	 */
	private DialogContainer mContainer;

	/**
	 * Constructor.
	 * @param componentConfigId component config id
	 * @param commonResource common resource bundle for get common messages
	 * @param container Dialog container
	 */
	public DialogContextBase(ComponentConfigId componentConfigId, ResourceBundle commonResource, DialogContainer container) {
		// All three arguments are required; any null is logged and turned into an SAgentException
		// before a field is assigned.
		if (componentConfigId == null || commonResource == null || container == null) {
			mLogger.error("DialogContextObject() is called illegally");
			throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "DialogContextObject() is called illegally");
		}

		this.mCompoConfId = componentConfigId;
		this.mCommonResource = commonResource;
		// The context keeps a clone() of the container, not the caller's reference, so later input
		// or output set here goes to the clone.
		this.mContainer = container.clone();
	}

	/** 
	 * Get container of dialog.
	 * @return container
	 */
	public DialogContainer getContainer() {
		// Input, output, state, time and turn count below are all read through this container.
		return mContainer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProcessLogs getProcessLogs() {
		// Lazily created on first call and then reused; the same pattern holds for every facet
		// getter below, each facet receiving this context as its owner.
		if (mProcessLogs == null) {
			mProcessLogs = new ProcessLogsImpl(this);
		}
		return mProcessLogs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Debugs getDebugs() {
		if (mDebugs == null) {
			mDebugs = new DebugsImpl(this);
		}
		return mDebugs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Slots getSlots() {
		// Slot storage is reached only through this facet; putSlot, getSlot and removeSlot all
		// route here.
		if (mSlots == null) {
			mSlots = new SlotsImpl(this);
		}

		return mSlots;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Resources getResources() {
		// Resources are built against this context here; copyObject may instead copy them or build
		// them for another locale.
		if (mResources == null) {
			mResources = new ResourcesImpl(this);
		}

		return mResources;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Messages getMessages() {
		if (mMessages == null) {
			mMessages = new MessagesImpl(this);
		}

		return mMessages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MoreMessages getMoreMessages() {
		if (mMoreMessages == null) {
			mMoreMessages = new MoreMessagesImpl(this);
		}

		return mMoreMessages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ClientCapabilities getClientCapabilities() {
		if (mClientCapabilities == null) {
			mClientCapabilities = new ClientCapabilitiesImpl(this);
		}

		return mClientCapabilities;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Attributes getAttributes() {
		if (mAttributes == null) {
			mAttributes = new AttributesImpl(this);
		}

		return mAttributes;
	}

	/**
	 * Only the next node key is carried into copies by copyObject.
	 */
	public NodeMapper getNextNodeKey() {
		return mNextNodeKey;
	}

	@Override
	public void setNextNodeKey(NodeMapper nextNodeKey) {
		this.mNextNodeKey = nextNodeKey;
	}

	/**
	 * The current node key is not copied by copyObject, so a copy starts with whatever its own
	 * constructor left there.
	 */
	public void setCurrentNodeKey(NodeMapper currentNodeKey) {
		this.mCurrentNodeKey = currentNodeKey;
	}

	public NodeMapper getCurrentNodeKey() {
		return this.mCurrentNodeKey;
	}

	/**
	 * Get Recipe log.
	 * @return recipecommon log
	 */
	public RecipeLog getRecipeLog() {
		return this.mRecipeLog;
	}

	/**
	 * Set Recipe log.
	 * @param recipeLog recipecommon log
	 */
	public void setRecipeLog(RecipeLog recipeLog) {
		this.mRecipeLog = recipeLog;
	}

	/**
	 * コピーしたオブジェクトを新規確保したオブジェクトに設定する
	 * @param copyObj 新規確保のコピーオブジェクト
	 * @param newLocale 言語切り替えがある場合、そのLocaleを指定する。切り替えない場合にはnullでよい
	 */
	protected void copyObject(DialogContextBase copyObj, Locale newLocale) {

		// Copy fields which are immutable or copied using different way
		copyObj.mContainer = this.mContainer.clone();
		// Node mappers are shared by reference, not cloned.
		copyObj.mNextNodeKey = this.mNextNodeKey;

		// Each facet that exists is rebuilt with copyObj as its owner, so the copy's facets read
		// the copy's container and state, not this one's.
		copyObj.mAttributes = mAttributes == null ? null : new AttributesImpl(copyObj);
		copyObj.mClientCapabilities = mClientCapabilities == null ? null : new ClientCapabilitiesImpl(copyObj);
		copyObj.mDebugs = mDebugs == null ? null : new DebugsImpl(copyObj);
		// Messages and MoreMessages carry their current config item into the copy; attributes,
		// debugs, slots and process logs are rebuilt from copyObj alone.
		copyObj.mMessages = mMessages == null ? null : new MessagesImpl(copyObj, mMessages.getComponentConfigItem());
		copyObj.mMoreMessages = mMoreMessages == null ? null : new MoreMessagesImpl(copyObj, mMoreMessages.getComponentConfigItem());
		copyObj.mSlots = mSlots == null ? null : new SlotsImpl(copyObj);

		copyObj.mProcessLogs = mProcessLogs == null ? null : new ProcessLogsImpl(copyObj);

		// With no new locale, the resources facet is copied from the existing one, or left null if
		// it was never created.
		if (newLocale == null) {
			copyObj.mResources = mResources == null ? null : new ResourcesImpl(mResources);
		} else {
			// With a new locale, the common bundle is looked up for that locale using this
			// context's config id.
			ResourceBundle commonResource = RecipeDialogResourceManager.INSTANCE.getCommonResourceBundle(mCompoConfId, newLocale);
			// Calling getResources() here creates this context's own resources facet if it was
			// still null, so the copy always gets a non-null resources facet in this branch.
			copyObj.mResources = ((ResourcesImpl) getResources()).copyForLocale(newLocale, commonResource);
		}
	}

	protected ComponentConfigId getComponentConfigId() {
		return mCompoConfId;
	}

	protected ResourceBundle getCommonResource() {
		return mCommonResource;
	}

	/**
	 * Sets component config item.
	 * @param item Component config item
	 */
	public void setComponentConfigItem(ComponentConfigItem item) {

		// A null item is rejected before any facet is touched, so a failure here leaves the facets
		// unchanged.
		if (item == null) {
			mLogger.error("setComponentConfigItem() is called illegally");
			throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "setComponentConfigItem() is called illegally");
		}

		((ResourcesImpl) getResources()).setComponentConfigItem(item);
		((AttributesImpl) getAttributes()).setComponentConfigItem(item);
		((ProcessLogsImpl) getProcessLogs()).setComponentConfigItem(item);
		((MessagesImpl) getMessages()).setComponentConfigItem(item);
		((MoreMessagesImpl) getMoreMessages()).setComponentConfigItem(item);
	}

	/**
	 * Checks if dialog context is valid.
	 * @return If all resource mappers are included in locale, true.
	 * @param item Component config item
	 * @throws MissingResourceException Resource mapper has resource key, missing
	 */
	public boolean isValid(ComponentConfigItem item) throws MissingResourceException {
		// Delegates to the resources facet, creating it if needed; a missing resource key can
		// surface as MissingResourceException instead of a false result.
		return ((ResourcesImpl) getResources()).checkResources(item);
	}

	/**
	 * @param slot スロット
	 * @param anyValue 値(あらゆるデータ)
	 */
	@Override
	public void putSlot(DialogSlot slot, Object anyValue) {
		// Going through getSlots() means the first slot write creates the slots facet.
		getSlots().put(slot, anyValue);
	}

	/**
	 * @param slot Dialog slot.
	 */
	@Override
	public void removeSlot(DialogSlot slot) {
		getSlots().remove(slot);
	}

	/**
	 * @param slot スロット
	 * @return 値(あらゆるデータ)
	 */
	@Override
	public Object getSlot(DialogSlot slot) {
		return getSlots().get(slot);
	}

	/**
	 * @return DialogInput オブジェクト
	 */
	@Override
	public DialogInput getInput() {
		// Input lives on the cloned container, not on this object.
		return getContainer().getInput();
	}

	/**
	 * @param diObj Dialogの入力を格納。
	 */
	public void setInput(DialogInputObject diObj) {
		getContainer().setInput(diObj);
	}

	/**
	 * @param doObj Dialogの出力を格納。
	 */
	public void setOutput(DialogOutput doObj) {
		getContainer().setOutput(doObj);
	}

	/**
	 * @return DialogOutput オブジェクト
	 */
	public DialogOutput getOutput() {
		return getContainer().getOutput();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public Matcher getMatcher(ResourceMapper key) {
		// The deprecated one-line methods from here down each forward to a single facet getter, so
		// calling one also creates that facet if it was still null.
		return getResources().matcher(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public Matcher getMatcher(ResourceMapper key, String argument) {
		return getResources().matcher(key, argument);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public String getResource(ResourceMapper key) {
		return getResources().get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public String getDispResource(ResourceMapper key) {
		return getResources().getDisp(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public boolean isNotEmpty(DialogSlot slot) {
		return getSlots().isNotEmpty(slot);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public String getSlotString(DialogSlot slot) {
		return getSlots().getString(slot);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public int getSlotInt(DialogSlot slot, int def) {
		return getSlots().getInt(slot, def);
	}

	@Override
	public DialogState getState() {
		// State is stored on the container's output, so it is read and written through
		// getOutput().
		return getContainer().getOutput().getState();
	}

	@Override
	public void setState(DialogState dialogState) {
		// Writes through to the same output object that getOutput() returns.
		getContainer().getOutput().setState(dialogState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void clearMessages() {
		getMessages().clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addDialogMessage(DialogMessage message) {
		getMessages().add(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(String message) {
		getMessages().add(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(String message, Long expireSecond, Boolean doSpeak) {
		getMessages().add(message, expireSecond, doSpeak);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(String message, String... args) {
		getMessages().add(message, args);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(String message, Long expireSecond, Boolean doSpeak, String... args) {
		getMessages().add(message, expireSecond, doSpeak, args);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(ResourceMapper key) {
		getMessages().add(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(ResourceMapper key, Long expireSecond, Boolean doSpeak) {
		getMessages().add(key, expireSecond, doSpeak);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(ResourceMapper key, String... args) {
		getMessages().add(key, args);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addSimpleMessage(ResourceMapper key, Long expireSecond, Boolean doSpeak, String... args) {
		getMessages().add(key, expireSecond, doSpeak, args);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addErrorMessage(ErrorPresentation.ErrorType errorType) {
		getMessages().addError(errorType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addErrorMessage(ErrorPresentation.ErrorType errorType, DialogMessage message) {
		getMessages().addError(errorType, message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addErrorMessage(ErrorPresentation.ErrorType errorType, ResourceMapper key) {
		getMessages().addError(errorType, key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addErrorMessage(ErrorPresentation.ErrorType errorType, ResourceMapper key, Long expireSecond, Boolean doSpeak, String... args) {
		getMessages().addError(errorType, key, expireSecond, doSpeak, args);
	}

	/**
	 * @ignore
	 */
	@Override
	@Deprecated
	public void setRecognitionInhibited(boolean inhibited) {
		// Recognition inhibition and the reverse-invoker input and output below are kept on the
		// attributes facet, not on this object.
		getAttributes().setRecognitionInhibited(inhibited);
	}

	/**
	 * @ignore
	 */
	@Override
	@Deprecated
	public void setReverseInvokerInput(Object reverseInvokerInput) {
		getAttributes().setReverseInvokerInput(reverseInvokerInput);
	}

	/**
	 * @ignore
	 */
	@Override
	@Deprecated
	public Object getReverseInvokerOutput() {
		return getAttributes().getReverseInvokerOutput();
	}

	/**
	 * @ignore
	 */
	@Deprecated
	public void clearReverseInvokerOutput() {
		getAttributes().clearReverseInvokerOutput();
	}

	@Override
	public Calendar getCurrentTime() {
		// Returns the container's time for this dialog turn, not the machine's clock.
		return getContainer().getCurrentDatetime();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addPresentationOutput(Presentation output) {
		getAttributes().addPresentationOutput(output);
	}

	/**
	 * {@inheritDoc}
	 */
	@Deprecated
	public void clearPresentationOutput() {
		getAttributes().clearPresentationOutput();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void addHistoryItem(HistoryItem item) {
		getAttributes().addHistoryItem(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void setRecipeFunction(RecipeFunction func) {
		getAttributes().setRecipeFunction(func);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public RecipeFunction getRecipeFunction() {
		return getAttributes().getRecipeFunction();
	}

	public int getTurnCount() {
		// The turn count is kept by the container and only read here.
		return getContainer().getTurnCount();
	}

	/**
	 * Gets properties of extra resource. 
	 * @param key Key
	 * @return Properties 
	 */
	@Override
	@Deprecated
	public Properties getExtraProperties(ExtraResourceKey key) {
		// Extra resources are looked up through the resources facet, so after copyForLocale they
		// resolve against the copy's resources.
		return getResources().getExtraProperties(key);
	}

	/**
	 * Gets extra resource 
	 * @param key Key
	 * @param control Control of the resource
	 * @return Extra resource 
	 */
	@Override
	@Deprecated
	public ExtraResource getExtraResource(ExtraResourceKey key, ExtraResourceControl control) {
		return getResources().getExtra(key, control);
	}

	/** 
	 * @return ConfirmType
	 */
	@Override
	@Deprecated
	public ConfirmType getConfirmType() {
		// Client capability values come from the client capabilities facet created on demand.
		return getClientCapabilities().getConfirmType();
	}

	/** 
	 * @return ReadType
	 */
	@Override
	@Deprecated
	public ReadType getReadType() {
		return getClientCapabilities().getReadType();
	}

	/** 
	 * @return TemperatureUnit
	 */
	@Override
	@Deprecated
	public TemperatureUnit getTemperatureUnit() {
		return getClientCapabilities().getTemperatureUnit();
	}

	/**
	 * DialogSlotを抽出。
	 * 複数のtextslotで持っているものを抽出
	 */
	@Override
	@Deprecated
	public List<TextSlotInstance> extractTextSlotsAll(Class<? extends TextSlotResourceMapper> resource) {
		// Legacy text slot extraction; all four overloads forward to the matching method on
		// getTextSlots().
		return getTextSlots().extractAll(resource);
	}

	/**
	 * DialogSlotを抽出。
	 * 複数のtextslotにより同じスロットなので、これらをマージして抽出
	 */
	@Override
	@Deprecated
	public TextSlotInstance extractTextSlot(TextSlot slotName, TextSlotResourceMapper... res) {
		return getTextSlots().extract(slotName, res);
	}

	/**
	 * DialogSlotを抽出。
	 */
	@Override
	@Deprecated
	public List<TextSlotInstance> extractTextSlots(TextSlotResourceMapper... resource) {
		return getTextSlots().extract(resource);
	}

	/**
	 * DialogSlotを抽出。
	 */
	@Override
	@Deprecated
	public List<TextSlotInstance> extractTextSlots(Class<? extends Enum<? extends TextSlot>> enumClazz) {
		return getTextSlots().extract(enumClazz);
	}

	/**
	 * メモリフレームから自分のヘルプアイテム群を取得する
	 * @param exceptGroup 除きたいGroup
	 * @return ヘルプアイテムリスト
	 */
	@Override
	public List<RecipeHelpItemList> getMyHelpItems(String exceptGroup) {
		// Help items come from the attributes facet; exceptGroup is passed on unchanged.
		return getAttributes().getMyHelpItems(exceptGroup);
	}

	/**
	 * ヘルプアイテムを取得する。
	 * @return ヘルプアイテムリスト
	 */
	@Override
	public List<RecipeHelpItemList> getHelpItems() {
		return getAttributes().getHelpItems();
	}

	/**
	 * <p>システム処理を行った現在時刻(システムから送信された当該Dialog処理時の時刻)を、ミリ秒で取得する。</p>
	 *
	 * @return
	 * 現在時刻(ミリ秒)
	 */
	@Override
	public long getCurrentTimeInMillis() {
		// Same turn time as getCurrentTime(), given in milliseconds by the container.
		return getContainer().getCurrentTimeInMillis();
	}

	@Override
	public String getTimeZoneId() {
		// Returns the container's time zone id as stored.
		return getContainer().getCurrentTimeZone();
	}

	/**
	 * Get debug map.
	 * @return debug map
	 */
	public Map<String, Object> getDebugMap() {
		// Returns the debugs facet's local map, creating the facet first if needed.
		return getDebugs().getLocalMap();
	}

	/**
	 * Set debug map.
	 * @param debugMap debug map
	 */
	public void setDebugMap(Map<String, Object> debugMap) {
		// Replaces the entries of the existing local map instead of swapping the map reference, so
		// the debugs facet keeps the same map object.
		Map<String, Object> mapObj = getDebugs().getLocalMap();
		mapObj.clear();
		mapObj.putAll(debugMap);
	}

	@Override
	public SimpleDateFormat getSimpleDateFormat(final String pattern) {

		// The locale comes from the client app's agent speech locale, so formatted dates follow
		// the language the agent speaks.
		final Locale locale = getContainer().getClientAppInfo().getLocaleForAgentSpeech();
		// A new SimpleDateFormat is built on each call; instances are not shared, since that JDK
		// class keeps mutable parsing state.
		return new SimpleDateFormat(pattern, locale);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Reflection covers the runtime class, so subclass fields are included; the logger and
		// facet fields are excluded from the output.
		return new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.setExcludeFieldNames(
						"mLogger",
						"mDebugs", "mAttributes", "mClientCapabilities", "mMessages", "mMoreMessages", 
						"mResources", "mSlots", "mFrame", "mProcessLogs"
						).toString();
	}

	/**
	 * Subclasses build the locale-specific copy; copyObject(copy, locale) is available to fill the
	 * instance they create.
	 */
	public abstract DialogContextBase copyForLocale(Locale locale);

	public abstract DialogContextBase copyNewInstance();
}
