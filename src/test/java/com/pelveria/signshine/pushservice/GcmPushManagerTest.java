package com.pelveria.signshine.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.pelveria.signshine.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class GcmPushManagerTest extends AppTest {

	Context context = RuntimeEnvironment.getApplication();
	List<String> received = new ArrayList<String>();

	GcmPushManager manager() {
		GcmPushManager manager = new GcmPushManager(context, null);
		// Every token the manager delivers lands in received, so the asserts can check both the
		// value and the number of deliveries.
		manager.setGcmPushListener(received::add);
		return manager;
	}

	@Test
	public void aStoredTokenIsReusedWithoutANewRegistration() throws Exception {
		GcmPreferences.storeRegistrationId(context, "stored-token");

		manager().StartGcmPushTokenRequest();
		finishTasks();

		assertEquals(List.of("stored-token"), received);
		assertEquals("stored-token", GcmPreferences.getRegistrationId(context));
	}

	@Test
	public void withoutAStoredTokenANewOneIsRegisteredStoredAndDelivered() throws Exception {
		manager().StartGcmPushTokenRequest();
		finishTasks();

		String stored = GcmPreferences.getRegistrationId(context);
		// Exactly one delivery, of the very id that was stored.
		assertFalse(stored.isEmpty());
		assertEquals(List.of(stored), received);
	}

	@Test
	public void aFailedRegistrationStoresAndDeliversNothing() throws Exception {
		GcmPushManager manager = manager();
		manager.SENDER_ID = "";

		manager.StartGcmPushTokenRequest();
		finishTasks();

		assertEquals("", GcmPreferences.getRegistrationId(context));
		assertEquals(List.of(), received);
	}
}
