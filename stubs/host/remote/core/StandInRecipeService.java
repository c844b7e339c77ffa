// Stand-in for the core server's RecipeService. Dialog turns run through the tree's own
// ClientRecipeService (ClientRecipeProcessor over RecipeDialogResourceManager, which this server
// points at stubs/host/remote/core/resources: the stand-in recipes and their phrase bundles).
// Service info comes from the table stubs/host/remote/core/service-info.properties and this
// machine's clock.
package remote.core;

import com.draratro.csx.sagent.client.recipe.service.ClientRecipeService;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceRequest;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest.RequestType;
import com.draratro.csx.sagent.server.resource.util.ServerResourceUtil;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.RecognizerSelectSetting;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo.ClientCompatibility;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ShowHelpConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import remote.LocalHttpHost;

public class StandInRecipeService implements RecipeService {

    private final Properties mTable = new Properties();

    /** one engine per component config and locale: the processor keeps the common bundle of its first turn */
    private final Map<String, ClientRecipeService> mEngines = new HashMap<>();

    public StandInRecipeService() {
        ServerResourceUtil.setResourceBasePath(LocalHttpHost.dataFile("remote/core/resources").getAbsolutePath());
        try (Reader in = new InputStreamReader(new FileInputStream(LocalHttpHost.dataFile("remote/core/service-info.properties")),
                StandardCharsets.UTF_8)) {
            mTable.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("service-info.properties", e);
        }
    }

    @Override
    public synchronized RecipeProcessorContext execute(RecipeProcessorContext context) {
        final ClientAppInfo app = context.getClientAppInfo();
        final String key = app.getComponentConfigId() + "/" + app.getLocaleForUserSpeech();
        ClientRecipeService engine = mEngines.get(key);
        if (engine == null) {
            engine = new ClientRecipeService();
            mEngines.put(key, engine);
        }
        return engine.execute(context);
    }

    @Override
    public List<ExtraResourceResponse> getExtraResource(List<ExtraResourceRequest> requests) {
        return new ClientRecipeService().getExtraResource(requests);
    }

    @Override
    public RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest request) {
        final ClientAppInfo app = request.getClientAppInfo();
        final RecipeServiceInfo info = new RecipeServiceInfo();
        if (request.contains(RequestType.REQUEST_CLIENT_VERSION)) {
            final SAgentClientUpdateInfo update = new SAgentClientUpdateInfo();
            update.setPackageName(app.getPackageName());
            update.setCompatibility(compatibility(app.getVersionCode()));
            update.setClientUpdateUri(mTable.getProperty("client.update_uri", "").replace("{package}", app.getPackageName()));
            info.setClientUpdate(new SAgentClientUpdate(Collections.singletonList(update)));
        }
        if (request.contains(RequestType.REQUEST_RECOGNIZER_SELECT)) {
            info.setRecoginizerSelect(new RecognizerSelectSetting(
                    RecognizerSelectSetting.RecognizerType.valueOf(mTable.getProperty("recognizer", "DEFAULT")),
                    Boolean.parseBoolean(mTable.getProperty("recognizer.force", "false"))));
        }
        if (request.contains(RequestType.REQUEST_LANGUAGE_SUPPORT)) {
            final List<String> languages = Arrays.asList(mTable.getProperty("languages", "").split(","));
            info.setLanguageSupport(new LanguageSupport(languages.contains(app.getLocaleForUserSpeech().toString())
                    ? LanguageSupport.SupportType.SUPPORTED : LanguageSupport.SupportType.NOT_SUPPORTED));
        }
        if (request.contains(RequestType.REQUEST_NOTICE)) {
            final List<ServiceNoticeItem> items = new ArrayList<>();
            for (int id = 1; mTable.containsKey("notice." + id); id++) {
                final String[] f = mTable.getProperty("notice." + id).split("\t");
                items.add(new ServiceNoticeItem(id, f[0], f[1], f.length > 2 ? f[2] : null));
            }
            info.setServiceNotice(new ServiceNotice(ServiceNotice.ResultType.SUCCEEDED, items));
        }
        if (request.contains(RequestType.REQUEST_CLIENT_APP_CONFIG)) {
            final Map<String, Integer> counts = new HashMap<>();
            for (String name : mTable.stringPropertyNames()) {
                if (name.startsWith("help.error_count.")) {
                    counts.put(name.substring("help.error_count.".length()), Integer.parseInt(mTable.getProperty(name)));
                }
            }
            info.setClientAppConfig(new ClientAppConfig(new ShowHelpConfig(counts)));
        }
        if (request.contains(RequestType.REQUEST_CURRENT_TIME)) {
            info.setCurrentTime(new CurrentTime(System.currentTimeMillis()));
        }
        return info;
    }

    private ClientCompatibility compatibility(int versionCode) {
        if (versionCode < Integer.parseInt(mTable.getProperty("client.required_version_code", "0"))) {
            return ClientCompatibility.REQUIRE_UPDATE;
        }
        if (versionCode < Integer.parseInt(mTable.getProperty("client.latest_version_code", "0"))) {
            return ClientCompatibility.NEW_VERSION_AVAILABLE;
        }
        return ClientCompatibility.LATEST_VERSION;
    }
}
