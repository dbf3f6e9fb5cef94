/*
 * Checks that resuming the activity registers the phone with the server, sending device "ANDROID"
 * and version "1.0", and stores the returned balance in Settings.balance. A second resume within
 * ten seconds sends nothing. Backdating the last registration by ten seconds makes the next resume
 * register again.
 */
package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renveza.renveza.utils.Settings;

import org.junit.Test;

import stubserver.ApiServer;

/** The phone registers on resume, at most once in 10 seconds, and takes its balance. */
public class RegistrationTest extends AppTestBase {

    @Test
    public void resumeRegistersThePhoneAndTakesItsBalance() throws Exception {
        final ApiServer.Phone phone = server.phone(UUID);
        phone.balance = 7;
        launch();
        waitFor(() -> "ANDROID".equals(phone.device));
        assertEquals("1.0", phone.version);
        waitFor(() -> Settings.balance == 7);
    }

    @Test
    public void registersAtMostOnceInTenSeconds() throws Exception {
        final ApiServer.Phone phone = server.phone(UUID);
        launch();
        waitFor(() -> phone.device != null);
        // Clears the device field so that any new registration would show up by setting it again.
        phone.device = null;
        controller.pause().resume();
        // After a quick pause and resume, the flush leaves device null: no registration was sent.
        flush();
        assertNull(phone.device);

        controller.pause();
        // Moves the recorded registration time 10000 ms into the past, so exactly ten seconds is
        // enough for the next resume to register.
        registeredAt(System.currentTimeMillis() - 10000);
        controller.resume();
        waitFor(() -> "ANDROID".equals(phone.device));
    }
}
