/*
 * Reacts to plugin install, update and removal events by turning plugin packages into OtherVoice
 * objects for a VoiceEventListener. A plugin is accepted only after PartnerAppChecker approves its
 * package and a validation service reports success to a callback. Only then are its display and
 * archive names read from its resources and its package-to-archive mapping saved through
 * PluginPreferenceManager. Removal reads that saved archive name back so the listener learns which
 * archive belonged to the package. A full scan through onPluginDetected also removes saved entries
 * whose package is not among the detected ones.
 */
package jp.co.draratro.agent.client.model.plugin;

import android.content.Context;
import android.content.res.Resources;

import java.util.Iterator;
import java.util.Map;

import jp.co.draratro.agent.client.PluginInfo;
import jp.co.draratro.agent.client.model.voice.OtherVoice;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEventListener;
import jp.co.draratro.agent.service.PluginMonitor;
import jp.co.draratro.agent.service.security.PartnerAppChecker;
import jp.co.draratro.agent.service.security.ValidateServiceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginManager implements PluginMonitor.PluginEventListener {

    /**
     * Names of string resources looked up by name inside each plugin package at runtime; a plugin
     * must define both.
     */
    private static final String STRING_NAME_OF_DISPLAY_NAME = "XEA10_CHARACTER_DISPLAY_NAME";
    private static final String STRING_NAME_OF_ARCHIVE_NAME = "XEA10_CHARACTER_ARCHIVE_NAME";
    private final Logger mLogger = LoggerFactory.getLogger(PluginManager.class);
    private final VoiceEventListener mVoiceEventListener;
    private final PluginPreferenceManager mPluginPreferenceManager;
    private final Context mContext;

    public PluginManager(final Context context, final VoiceEventListener listener) {
        this.mVoiceEventListener = listener;
        this.mContext = context;
        this.mPluginPreferenceManager = new PluginPreferenceManager(mContext);
    }

    @Override
    public void onPluginDetected(final Map<String, PluginInfo> pluginInfoMap) {
        mLogger.trace("onPluginDetected");
        // Each detected plugin goes through the same checks as a fresh install.
        for (final PluginInfo pluginInfo : pluginInfoMap.values()) {
            onPluginAdded(pluginInfo);
        }
        // Cleanup compares the saved package names against the keys of this map.
        deleteUninstalledPlugin(pluginInfoMap);
    }

    @Override
    public void onPluginAdded(final PluginInfo pluginInfo) {
        mLogger.trace("onPluginAdded");
        if (pluginInfo == null) {
            return;
        }
        // Packages rejected by PartnerAppChecker are dropped silently, and no voice is added.
        if (!PartnerAppChecker.checkPlugin(mContext, pluginInfo.getPackageName())) {
            return;
        }
        // The listener is notified, and the preference entry saved, only from onCheckSucceed;
        // nothing here handles a failed check.
        startValidateService(pluginInfo, new ValidateServiceManager.ValidateServiceEventListener() {
            @Override
            public void onCheckSucceed() {
                mVoiceEventListener.onVoiceAdded(createOtherVoice(pluginInfo));
            }
        });
    }

    private void startValidateService(final PluginInfo pluginInfo, final ValidateServiceManager.ValidateServiceEventListener validateServiceEventListener) {
        // A new ValidateServiceManager is created for every request, bound to the given listener.
        ValidateServiceManager validateServiceManager = new ValidateServiceManager(mContext, validateServiceEventListener);
        validateServiceManager.startValidateService(pluginInfo.getPackageName(), pluginInfo.getServiceName());
    }

    @Override
    public void onPluginRemoved(final String packageName) {
        mLogger.trace("onPluginRemoved. packageName={}", packageName);
        if (packageName == null) {
            return;
        }

        // Removes the saved entry and returns its archive name, which is null when nothing was
        // saved for the package or no data is stored at all.
        final String archiveName = mPluginPreferenceManager.removeVoiceData(packageName);

        final OtherVoice otherVoice = new OtherVoice(mContext);
        otherVoice.setPackageName(packageName);
        otherVoice.setArchiveName(archiveName);
        // The type is ADDED even on removal, the same value createOtherVoice sets.
        otherVoice.setType(Voice.Type.ADDED);
        mVoiceEventListener.onVoiceRemoved(otherVoice);
    }

    @Override
    public void onPluginUpdated(final PluginInfo pluginInfo) {
        mLogger.trace("onPluginUpdated");
        if (pluginInfo == null) {
            return;
        }
        if (!PartnerAppChecker.checkPlugin(mContext, pluginInfo.getPackageName())) {
            return;
        }

        // Same gate as onPluginAdded, but success reports onVoiceUpdated. The saved archive name
        // is not overwritten if the package already has one, since saveVoiceData keeps existing
        // entries.
        startValidateService(pluginInfo, new ValidateServiceManager.ValidateServiceEventListener() {
            @Override
            public void onCheckSucceed() {
                mVoiceEventListener.onVoiceUpdated(createOtherVoice(pluginInfo));
            }
        });
    }

    private OtherVoice createOtherVoice(final PluginInfo pluginInfo) {
        mLogger.trace("createOtherVoice start.");

        final Context otherContext = pluginInfo.getContext();
        Resources resources = otherContext.getResources();
        final String packageName = pluginInfo.getPackageName();

        // getIdentifier returns 0 when the plugin lacks the resource, and getString(0) then throws
        // Resources.NotFoundException.
        final String displayName = resources
                .getString(resources.getIdentifier(STRING_NAME_OF_DISPLAY_NAME, "string", packageName));
        final String archiveName = resources
                .getString(resources.getIdentifier(STRING_NAME_OF_ARCHIVE_NAME, "string", packageName));

        final OtherVoice otherVoice = new OtherVoice(mContext);
        otherVoice.setPackageName(packageName);
        otherVoice.setOtherContext(otherContext);
        otherVoice.setType(Voice.Type.ADDED);
        otherVoice.setDisplayText(displayName);
        otherVoice.setArchiveName(archiveName);

        // Persists the package-to-archive mapping so onPluginRemoved can report the archive after
        // the plugin is gone.
        mPluginPreferenceManager.saveVoiceData(packageName, archiveName);

        mLogger.debug("createOtherVoice end. OtherVoice={} ", otherVoice.toString());
        return otherVoice;
    }

    private void deleteUninstalledPlugin(final Map<String, PluginInfo> pluginInfoMap) {
        final Map<String, String> savedVoiceMap = mPluginPreferenceManager.getSavedVoiceDataMap();
        if (savedVoiceMap == null) {
            return;
        }
        // Uses the iterator's remove so entries can be deleted while scanning the key set.
        final Iterator<String> iterator = savedVoiceMap.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            if (pluginInfoMap.get(key) == null) {
                mLogger.debug("deleteUninstalledPlugin : remove target voice found. packageName ={}", key);
                // onPluginRemoved rewrites the stored list and notifies the listener; the
                // in-memory map here is updated separately on the next line.
                onPluginRemoved(key);
                iterator.remove();
            }
        }
        // Writes the pruned map back, so the stored list keeps only entries whose package is a key
        // of pluginInfoMap.
        mPluginPreferenceManager.saveVoiceJsonToPreference(savedVoiceMap);
    }
}
