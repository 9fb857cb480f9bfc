/*
 * Checks that a connectivity broadcast registers a user who finished the wizard, and that the
 * server's id and token are stored on that user together with the gold and notified flags.
 */
package net.alvanex.lockapp.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.TestServer;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.UserDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the network comes back, a user who finished the wizard is registered on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewUserIsRegisteredAndItsIdAndTokenStored() throws Exception {
        TestServer.start();
        AppPreferences.setFirstTime(app, false);
        // The user is read and saved under the key "test", the same key Journey.user uses.
        User user = UserDataHelper.readUser(app, "test");
        user.name = "Anna";
        user.email = "anna@example.com";
        UserDataHelper.saveUser(app, user);

        // No network is set here, so the receiver sees the shadow's default active network as
        // connected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait's result is not asserted, because the notified check below fails if it timed
        // out.
        JobSteps.await(() -> UserDataHelper.readUser(app, "test").notified);

        User stored = UserDataHelper.readUser(app, "test");
        assertNotNull(stored.id);
        // The token the server issues is 32 characters long.
        assertEquals(32, stored.token.length());
        assertTrue(stored.gold);
        assertTrue(stored.notified);
    }
}
