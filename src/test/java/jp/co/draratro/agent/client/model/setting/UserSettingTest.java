/*
 * This Robolectric test writes four user settings through the running client's setting controller.
 * It then reads them back through a newly made UserSettingModel, so the values must reach storage
 * and not just the controller's memory. Events are recorded from before the first write, and the
 * test checks for the update requests that writing raises.
 */
package jp.co.draratro.agent.client.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.Events;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData.FilterType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {

    @Before
    public void setUp() {
        ClientRig.setUp();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /** Settings written through the controller are stored, read back by a new model and announced. */
    @Test
    public void settingsAreStoredAndReadBack() {
        ApplicationController client = ClientRig.start();
        ClientSettingController settings = client.getController(SAgentControllerFactory.ControllerType.SETTING);
        // Recording starts before any setter so that events raised by the first write are captured
        // too.
        Events events = Events.record();

        settings.setPhoneOwnerName("Alex");
        settings.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
        // The map goes from package name to display label, and the label is read back by that key.
        settings.setNotificationAppList(Collections.singletonMap("com.whatsapp", "WhatsApp"));
        // List order is kept in storage: index 0 must be the NAME filter and index 1 the TEXT
        // filter.
        settings.setMailFilterList(Arrays.asList(
                new CommunicationMailFilterData(FilterType.NAME, "Newsletter"),
                new CommunicationMailFilterData(FilterType.TEXT, "unsubscribe")));

        // A fresh model built on the application Context, not the controller's own instance, shows
        // the values were persisted.
        UserSettingModel stored = new UserSettingModel(ClientRig.app());
        assertEquals("Alex", stored.getPhoneOwnerName());
        assertEquals(TemperatureUnit.FAHRENHEIT, stored.getTemperatureUnit());
        assertEquals("WhatsApp", stored.getNotificationAppList().get("com.whatsapp"));
        List<CommunicationMailFilterData> filters = stored.getMailFilterList();
        // An exact size of 2 means a duplicated or leftover entry would fail the test.
        assertEquals(2, filters.size());
        assertEquals(FilterType.NAME, filters.get(0).getFilterType());
        assertEquals("Newsletter", filters.get(0).getFilter());
        assertEquals(FilterType.TEXT, filters.get(1).getFilterType());

        // anyMatch is used instead of an exact count, so other events may appear as well. Only the
        // mail-filter and owner-name requests are required, not the temperature or app-list ones.
        assertTrue(events.of(UserSettingEvent.class).stream().anyMatch(
                e -> e.getEventType() == UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_MAIL_FILTER_LIST));
        assertTrue(events.of(UserSettingEvent.class).stream().anyMatch(
                e -> e.getEventType() == UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_PHONE_OWNER_NAME));
    }
}
