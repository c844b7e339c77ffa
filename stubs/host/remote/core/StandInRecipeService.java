// Part of the core-server stand-in (CoreServerStandIn): its RecipeService. Turns run on the tree's
// turn engine (StandInRecipeProcessor); service info comes from this host's small table and clock.
package remote.core;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceRequest;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest.RequestType;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.RecognizerSelectSetting;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ShowHelpConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInRecipeService implements RecipeService {

    /** Clients below this version code are told a new version is available. */
    public static final int LATEST_VERSION_CODE = 3000000;

    private final StandInRecipeProcessor mProcessor = new StandInRecipeProcessor();

    private final List<ServiceNoticeItem> mNotices = new ArrayList<>();

    public StandInRecipeService() {
        mNotices.add(new ServiceNoticeItem(1L, "[TAG:en]Welcome|[TAG:ja]ようこそ",
                "[TAG:en]The agent service is running locally.|[TAG:ja]エージェントはローカルで動いています。", ""));
    }

    @Override
    public synchronized RecipeProcessorContext execute(RecipeProcessorContext context) {
        return mProcessor.run(context);
    }

    @Override
    public List<ExtraResourceResponse> getExtraResource(List<ExtraResourceRequest> requests) {
        return Collections.emptyList();
    }

    @Override
    public RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest request) {
        RecipeServiceInfo info = new RecipeServiceInfo();
        if (request.contains(RequestType.REQUEST_CLIENT_VERSION)) {
            SAgentClientUpdateInfo update = new SAgentClientUpdateInfo();
            update.setPackageName(request.getClientAppInfo().getPackageName());
            update.setCompatibility(request.getClientAppInfo().getVersionCode() >= LATEST_VERSION_CODE
                    ? SAgentClientUpdateInfo.ClientCompatibility.LATEST_VERSION
                    : SAgentClientUpdateInfo.ClientCompatibility.NEW_VERSION_AVAILABLE);
            info.setClientUpdate(new SAgentClientUpdate(Collections.singletonList(update)));
        }
        if (request.contains(RequestType.REQUEST_RECOGNIZER_SELECT)) {
            info.setRecoginizerSelect(new RecognizerSelectSetting());
        }
        if (request.contains(RequestType.REQUEST_LANGUAGE_SUPPORT)) {
            info.setLanguageSupport(new LanguageSupport(LanguageSupport.SupportType.UNKNOWN));
        }
        if (request.contains(RequestType.REQUEST_NOTICE)) {
            info.setServiceNotice(new ServiceNotice(ServiceNotice.ResultType.SUCCEEDED, new ArrayList<>(mNotices)));
        }
        if (request.contains(RequestType.REQUEST_CLIENT_APP_CONFIG)) {
            Map<String, Integer> errorCounts = new HashMap<>();
            errorCounts.put("NO_MATCH", 3);
            info.setClientAppConfig(new ClientAppConfig(new ShowHelpConfig(errorCounts)));
        }
        if (request.contains(RequestType.REQUEST_CURRENT_TIME)) {
            info.setCurrentTime(new CurrentTime(System.currentTimeMillis()));
        }
        return info;
    }
}
