// Stand-in for the platform's binder calling identity: Binder.clearCallingIdentity and
// restoreCallingIdentity are native, and Robolectric's ShadowBinder keeps a caller per thread
// (setCallingIdentityForCurrentThread, as a binder thread serving a call has it) but clears none.
// As on a phone, clearing makes this process (its own uid and pid) the thread's caller and returns a
// token holding the caller before; restoring puts that caller back. Registered for every run (the
// start and the tests) in src/test/resources/robolectric.properties.
package platform.binder;

import android.os.Binder;
import android.os.Process;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

@Implements(Binder.class)
public class BinderIdentityShadow extends ShadowBinder {
    /** The token of a thread that serves no call: restoring it leaves the thread no caller. */
    private static final long NO_CALLER = -1L;

    @Implementation
    protected static long clearCallingIdentity() {
        CallingIdentity caller = setCallingIdentityForCurrentThread(CallingIdentity.newBuilder()
                .setUid(Process.myUid()).setPid(Process.myPid()).setUserHandle(Process.myUserHandle()).build());
        return caller == null ? NO_CALLER : ((long) caller.getUid() << 32) | (caller.getPid() & 0xffffffffL);
    }

    @Implementation
    protected static void restoreCallingIdentity(long token) {
        int uid = (int) (token >> 32);
        setCallingIdentityForCurrentThread(token == NO_CALLER ? null : CallingIdentity.newBuilder()
                .setUid(uid).setPid((int) token).setUserHandle(UserHandle.getUserHandleForUid(uid)).build());
    }
}
