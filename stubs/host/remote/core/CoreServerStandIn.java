// Stand-in for the core (recipe) server. It answers POSTs to .../message carrying JSON_1
// SAgentMessages: the tree's AbstractMessageReciever reads each MethodInvocationMessage and the
// tree's ServiceDispatcherMessageAgent invokes RecipeService (StandInRecipeService), FeedbackService
// or ClientLoggingService on this host and sends the return or exception message back. Client logs
// are kept so a run can show them; feedback is taken and dropped. The app reaches it through its debug preferences
// core_server_url_key (debugUrl(), which names "sagent-core-server") and core_server_port_key (port()).
package remote.core;

import com.draratro.csx.sagent.core.common.recipe_manager.FeedbackService;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeManagerFeedbackArg;
import com.draratro.csx.sagent.fw.common.InputResource;
import com.draratro.csx.sagent.fw.common.OutputResource;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageAgent;
import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceFactory;
import com.draratro.csx.sagent.fw.messaging.service.ServiceDispatcherMessageAgent;
import com.draratro.csx.sagent.fw.messaging.transport.AbstractMessageReciever;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;
import com.draratro.csx.sagent.logging.service.ClientLoggingService;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import remote.LocalHttpHost;

public class CoreServerStandIn extends LocalHttpHost {

    private final List<SAgentClientLog> mLogs = Collections.synchronizedList(new ArrayList<SAgentClientLog>());
    private final StandInRecipeService mRecipeService = new StandInRecipeService();
    private final ServiceDispatcherMessageAgent mAgent = new ServiceDispatcherMessageAgent();
    private final Receiver mReceiver = new Receiver();

    public CoreServerStandIn() {
        final ClientLoggingService logging = new ClientLoggingService() {
            @Override
            public void logging(SAgentClientLog clientLog) {
                mLogs.add(clientLog);
            }
        };
        final FeedbackService feedback = new FeedbackService() {
            @Override
            public void outputLog(RecipeManagerFeedbackArg feedbackArg) {
            }
        };
        mAgent.setServiceFactory(new SAgentServiceFactory() {
            @Override
            public <S extends SAgentService> S getService(Class<S> type) {
                if (type == RecipeService.class) {
                    return type.cast(mRecipeService);
                } else if (type == FeedbackService.class) {
                    return type.cast(feedback);
                } else if (type == ClientLoggingService.class) {
                    return type.cast(logging);
                }
                throw new IllegalArgumentException("no service " + type);
            }
        });
    }

    /** The value of the app's core_server_url_key that leads to this host (with port() as the port). */
    public String debugUrl() {
        return "127.0.0.1/sagent-core-server/algebra";
    }

    /** The client logs received so far. */
    public List<SAgentClientLog> logs() {
        synchronized (mLogs) {
            return new ArrayList<>(mLogs);
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/message")) {
            respond(exchange, 404, "text/plain", "not found");
            return;
        }
        mReceiver.send(exchange, exchange);
    }

    private final class Receiver extends AbstractMessageReciever<HttpExchange, HttpExchange> {
        @Override
        protected InputResource getInputResource(final HttpExchange req) {
            return new InputResource() {
                @Override
                public InputStream open() {
                    return req.getRequestBody();
                }
            };
        }

        @Override
        protected OutputResource getOutputResource(final HttpExchange res) {
            return new OutputResource() {
                @Override
                public OutputStream open() throws IOException {
                    res.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    res.sendResponseHeaders(200, 0);
                    return res.getResponseBody();
                }
            };
        }

        @Override
        protected SAgentMessageAgent getMessageAgent() {
            return mAgent;
        }

        @Override
        protected String readSerializedVersionId(HttpExchange req) {
            return req.getRequestHeaders().getFirst("X-Serialization-Spec");
        }
    }
}
