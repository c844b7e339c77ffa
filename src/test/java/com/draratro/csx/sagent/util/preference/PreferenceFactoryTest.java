/*
 * Tests PreferenceFactory, whose static getFactory returns the factory created most recently;
 * destroyFactory makes the one before it current again. Preferences are typed objects fetched by
 * class or by simple name. Their values persist under the factory's name, and Observers receive
 * the changed key. A factory with the same name as an earlier one shares that factory's Preference
 * objects.
 */
package com.draratro.csx.sagent.util.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.draratro.agent.client.model.lisence.UserPolicyPreference;
import jp.co.draratro.agent.client.model.notification.NotificationPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFactoryTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Destroys factories until none is current, so neither a factory a test created nor the
        // application's own carries into the next test.
        while (PreferenceFactory.getFactory() != null) {
            PreferenceFactory.destroyFactory();
        }
    }

    @Test
    public void typedValuesPersistAndObserversGetTheKey() {
        PreferenceFactory factory = PreferenceFactory.createFactory(mContext, "pkg");
        UserPolicyPreference policy = (UserPolicyPreference) factory.getPreference(UserPolicyPreference.class);
        final List<Object> notified = new ArrayList<>();
        policy.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                notified.add(arg);
            }
        });

        policy.setIntValue(UserPolicyPreference.USER_POLICY_KEY, UserPolicyPreference.USER_POLICY_AGREEMENT);
        // A key the preference does not register is expected to leave observers unnotified, so
        // exactly one notification arrives.
        policy.setIntValue("unregistered_key", 5);

        assertEquals(1, notified.size());
        assertEquals(UserPolicyPreference.USER_POLICY_KEY, notified.get(0));
        // After destroying, the value read next comes from what was stored under "pkg", not from
        // the preference object used above.
        PreferenceFactory.destroyFactory();

        // a new factory of the same name reads the stored value
        UserPolicyPreference again = (UserPolicyPreference) PreferenceFactory.createFactory(mContext, "pkg")
                .getPreference(UserPolicyPreference.class);
        assertEquals(UserPolicyPreference.USER_POLICY_AGREEMENT, again.getIntValue(UserPolicyPreference.USER_POLICY_KEY));
        // another name is another store
        UserPolicyPreference other = (UserPolicyPreference) PreferenceFactory.createFactory(mContext, "session")
                .getPreference(UserPolicyPreference.class);
        // USER_POLICY_NO_SETTING is what a store with no saved value for the key returns.
        assertEquals(UserPolicyPreference.USER_POLICY_NO_SETTING, other.getIntValue(UserPolicyPreference.USER_POLICY_KEY));
    }

    @Test
    public void shortLivedFactoryLeavesTheLongLivedOneInPlace() {
        // the application keeps one under its package name for its whole life
        PreferenceFactory app = PreferenceFactory.getFactory();
        assertNotNull(app);
        NotificationPreference appPref = (NotificationPreference) app.getPreference(NotificationPreference.class);

        // The same name as the application's factory: the new one becomes current yet shares its
        // Preference objects.
        PreferenceFactory session = PreferenceFactory.createFactory(mContext, mContext.getPackageName());
        assertSame(session, PreferenceFactory.getFactory());
        // same name: the same Preference object, so observers see changes made through either
        assertSame(appPref, session.getPreference("NotificationPreference"));
        PreferenceFactory.destroyFactory();

        assertSame(app, PreferenceFactory.getFactory());
        // An unknown name returns null rather than throwing.
        assertNull(app.getPreference("NoSuchPreference"));
    }
}
