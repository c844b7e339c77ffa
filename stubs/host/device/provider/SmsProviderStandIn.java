// Stand-in for the device's SMS provider (authority "sms"), which Robolectric does not have: the sent
// messages (content://sms/sent) live in an in-memory SQLite table.
package device.provider;

import org.robolectric.Robolectric;

public class SmsProviderStandIn extends SqlProviderStandIn {

    public static SmsProviderStandIn install() {
        return Robolectric.setupContentProvider(SmsProviderStandIn.class, "sms");
    }

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE sent (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)",
        };
    }
}
