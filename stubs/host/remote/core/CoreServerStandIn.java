// Stand-in for the core (recipe) server. It takes the JSON_1 MethodInvocationMessages the app POSTs
// to .../message with the tree's own AbstractMessageReciever and ServiceDispatcherMessageAgent, and
// answers for RecipeService (StandInRecipeService: turns run by the tree's ClientRecipeService over
// the stand-in recipes listed in stubs/host/remote/core/resources), FeedbackService and
// ClientLoggingService (what arrives is kept, so that a run can show it). The app is pointed at it
// by its debug preferences core_server_url_key ("127.0.0.1/sagent-core-server/algebra") and
// core_server_port_key.
package remote.core;

import com.sun.net.httpserver.HttpExchange;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import remote.LocalHttpHost;

public class CoreServerStandIn extends LocalHttpHost {

    /** the debug value of core_server_url_key that makes the app send plain HTTP here */
    public static final String DEBUG_URL = "127.0.0.1/sagent-core-server/algebra";

    private final List<SAgentClientLog> mLogs = new CopyOnWriteArrayList<>();
    private final List<RecipeManagerFeedbackArg> mFeedback = new CopyOnWriteArrayList<>();
    private final RecipeService mRecipeService = new StandInRecipeService();
    private final ServiceDispatcherMessageAgent mAgent = new ServiceDispatcherMessageAgent();
    private final Receiver mReceiver = new Receiver();

    public CoreServerStandIn() {
        mAgent.setServiceFactory(new SAgentServiceFactory() {
            @Override
            public <S extends SAgentService> S getService(Class<S> type) {
                if (type == RecipeService.class) {
                    return type.cast(mRecipeService);
                } else if (type == FeedbackService.class) {
                    return type.cast((FeedbackService) mFeedback::add);
                } else if (type == ClientLoggingService.class) {
                    return type.cast((ClientLoggingService) mLogs::add);
                }
                throw new IllegalArgumentException(type.getName());
            }
        });
    }

    /** the client logs received so far, oldest first */
    public List<SAgentClientLog> logs() {
        return mLogs;
    }

    /** the feedback received so far, oldest first */
    public List<RecipeManagerFeedbackArg> feedback() {
        return mFeedback;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/message")) {
            respond(exchange, 404, "text/plain", "not found");
            return;
        }
        final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        final Request request = new Request(readBody(exchange), exchange.getRequestHeaders().getFirst("X-Serialization-Spec"));
        if (mReceiver.send(request, reply) || reply.size() > 0) {
            respond(exchange, 200, "application/json; charset=utf-8", reply.toByteArray());
        } else {
            respond(exchange, 500, "text/plain", "message not handled");
        }
    }

    private static final class Request {
        final byte[] body;
        final String spec;

        Request(byte[] body, String spec) {
            this.body = body;
            this.spec = spec;
        }
    }

    private final class Receiver extends AbstractMessageReciever<Request, ByteArrayOutputStream> {
        @Override
        protected InputResource getInputResource(final Request req) {
            return new InputResource() {
                @Override
                public InputStream open() {
                    return new ByteArrayInputStream(req.body);
                }
            };
        }

        @Override
        protected OutputResource getOutputResource(final ByteArrayOutputStream res) {
            return new OutputResource() {
                @Override
                public OutputStream open() {
                    return res;
                }
            };
        }

        @Override
        protected SAgentMessageAgent getMessageAgent() {
            return mAgent;
        }

        @Override
        protected String readSerializedVersionId(Request req) {
            return req.spec;
        }
    }
}
