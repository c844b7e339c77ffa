/*
 * Runs the knowledge reverse invoker target against a local search server whose host and port are
 * written into the loaded config as the debug knowledge host. setUp starts the server, points the
 * config at it and initialises the target with a Phone helper that supplies that config; tearDown
 * clears the host and stops the server. Lookups go through invoke with the GET_WIKI_DATA command
 * and a locale, and one test calls the HTML parser directly.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.recipe.common.news.NewsData;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.smart_alarm.SmartAlarmSetResult;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerCommand;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerInput;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remote.search.WebSearchStandIn;

/**
 * A knowledge lookup by the phone's knowledge target against the web search stand-in, which the debug
 * knowledge host setting leads the target's search and encyclopedia addresses to.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeHostsTest {

    /**
     * Created with each test instance, so every test gets its own server.
     */
    private final WebSearchStandIn mSearch = new WebSearchStandIn();
    private Application mApp;
    private KnowledgeReverseInvokerTarget mTarget;
    private SAgentConfig mConfig;

    public KnowledgeHostsTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        mSearch.start();
        mApp = RuntimeEnvironment.getApplication();
        mConfig = SAgentConfigLoader.loadProperties(mApp);
        // The host is set on the same config object that Phone hands to the target, so the target
        // reads the changed value.
        mConfig.setDbgKnowledgeHost(mSearch.hostAndPort());
        mTarget = new KnowledgeReverseInvokerTarget();
        mTarget.init(new Phone(mConfig), null, ComponentConfigItem.parse("sagent-recipe-knowledge-s1p2r2"));
    }

    @After
    public void tearDown() {
        // Cleared before the server stops so the config no longer points at it.
        mConfig.setDbgKnowledgeHost("");
        mSearch.stop();
    }

    private KnowledgeReverseInvokerOutput lookUp(String words, Locale locale) {
        // invoke returns the general output type, so the result is cast to the knowledge output.
        return (KnowledgeReverseInvokerOutput) mTarget.invoke(mApp,
                new KnowledgeReverseInvokerInput(KnowledgeReverseInvokerCommand.GET_WIKI_DATA, words), locale);
    }

    @Test
    public void subjectIsDescribedFromTheBestMatchingDocument() {
        final KnowledgeReverseInvokerOutput found = lookUp("Mount Fuji", Locale.US);
        // The description is passed as the assertion message so a failure shows what actually came
        // back.
        assertTrue(found.getDescription(), found.getDescription().startsWith("Mount Fuji is an active stratovolcano"));
        assertEquals("https://en.wikipedia.org/wiki/Mount_Fuji", found.getWikiUrl());
        // A second lookup in Locale.JAPAN checks a Japanese subject through the same target.
        final KnowledgeReverseInvokerOutput ja = lookUp("富士山", Locale.JAPAN);
        assertTrue(ja.getDescription(), ja.getDescription().startsWith("富士山は、静岡県と山梨県にまたがる活火山である。"));
    }

    @Test
    public void subjectNoDocumentHoldsGivesAnEmptyAnswer() {
        final KnowledgeReverseInvokerOutput found = lookUp("quantum chromodynamics", Locale.US);
        // No match yields empty strings, not null, for both fields.
        assertEquals("", found.getDescription());
        assertEquals("", found.getWikiUrl());
    }

    @Test
    public void pageWhoseTitleOpensWithAPlusSignIsRead() {
        // The title begins with a plus sign; the parser must still return the first paragraph,
        // keeping the bold text and leaving out the heading that follows it.
        final String page = "<html lang=\"en\"><head><title>+44 (band) - Wikipedia</title></head><body><div id=\"content\">"
                + "<p><b>+44</b> was an American rock band.</p><h2>Members</h2></div></body></html>";
        // parse returns pieces, which are joined here with no separator.
        assertEquals("+44 was an American rock band.", String.join("", new WikipediaHtmlParser().parse(page,
                KnowledgeReverseInvokerTarget.WikipediaSearchUrlInfo.SETTING_EN_US)));
    }

    /** The phone side the target takes its configuration from. */
    static final class Phone implements ReverseInvokerHelper {
        /**
         * Only the config carries data; the other members return null, an empty list, zero or a
         * fixed session name.
         */
        private final SAgentConfig mConfig;

        Phone(SAgentConfig config) {
            mConfig = config;
        }

        @Override public SAgentConfig getConfig() { return mConfig; }
        @Override public NewsData getNewsData() { return null; }
        @Override public MusicInfo getMusicInfo() { return null; }
        @Override public BatteryStatus getAccessoryBatteryStatus() { return null; }
        @Override public List<NotifiedMsgItem> getNotifiedMsgList() { return Collections.emptyList(); }
        @Override public String getSessionName() { return "hosts"; }
        @Override public int setGAPerformanceValue(String key, String value) { return 0; }
        @Override public SmartAlarmSetResult setSmartAlarm(long timeInSec) { return null; }
    }
}
