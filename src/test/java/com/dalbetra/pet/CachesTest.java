/*
 * Checks the two singleton caches directly against the stub server. The device state cache keeps
 * one fetched state per feeder code until it is reset. The device list cache tracks a current
 * feeder while feeders are added, selected and removed. Each test signs in before calling either
 * cache.
 */
package com.dalbetra.pet;

import com.dalbetra.bean.DeviceStateInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.cache.DeviceStateCache;
import com.dalbetra.cache.DevicesCache;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class CachesTest extends PetTest {
	DeviceStateCache states = DeviceStateCache.Instance;
	DevicesCache devices = DevicesCache.Instance;

	@Test
	public void theStateIsFetchedOnceUntilReset() throws Exception {
		signIn();
		DeviceStateInfo first = states.getDeviceState1("PT20160001", "OPEN-PT20160001");
		assertEquals(60, first.getPlanFeed());
		state("PT20160001").addProperty("PlanFeed", 90);
		// Changing the server's plan feed does not reach the caller: the same cached object comes
		// back until reSetDeviceState drops it and the next call fetches again.
		assertSame(first, states.getDeviceState1("PT20160001", "OPEN-PT20160001"));
		states.reSetDeviceState("PT20160001");
		assertNull(states.getDeviceStateInCachePool("PT20160001"));
		assertEquals(90, states.getDeviceState1("PT20160001", "OPEN-PT20160001").getPlanFeed());
	}

	@Test
	public void anOfflineFeedersStateIsNullUnlessAskedToFail() throws Exception {
		signIn();
		server.find("Devices", "DeviceCode", "PT20160001").addProperty("Online", false);
		// The two-argument call returns null for an offline feeder. Passing true makes it throw
		// with the server's code and message instead, and neither call leaves a state in the pool.
		assertNull(states.getDeviceState1("PT20160001", "OPEN-PT20160001"));
		try {
			states.getDeviceState1("PT20160001", "OPEN-PT20160001", true);
			fail();
		} catch (Exception e) {
			assertEquals("1003:The feeder is offline", e.getMessage());
		}
		assertNull(states.getDeviceStateInCachePool("PT20160001"));
	}

	@Test
	public void theDeviceListKeepsACurrentFeeder() throws Exception {
		addFeeder("PT20160002", "Garden feeder");
		signIn();
		assertEquals(2, devices.getDeviceList().size());
		assertEquals("PT20160001", devices.getCurDevice().getDeviceCode());
		// setCurDevice matches by device code; an unknown code throws with a message naming that
		// code.
		devices.setCurDevice("PT20160002");
		assertEquals("Garden feeder", devices.getCurDevice().getDeviceName());
		try {
			devices.setCurDevice("PT99");
			fail();
		} catch (Exception e) {
			assertEquals("Unfound PT99 device", e.getMessage());
		}
		LoginInfo added = new Gson().fromJson("{\"DeviceCode\":\"PT20160003\",\"OpenID\":\"OPEN-PT20160003\"}", LoginInfo.class);
		// An added device becomes current at once, and fund returns that same instance.
		devices.addDevice(added);
		assertSame(added, devices.getCurDevice());
		assertSame(added, devices.fund("PT20160003"));

		devices.setCurDevice("PT20160002");
		// Removing the current feeder makes the first remaining feeder current and also removes
		// the removed feeder from the user's list on the server.
		devices.reMoveDevice(devices.getCurDevice());
		assertEquals("PT20160001", devices.getCurDevice().getDeviceCode());
		assertEquals("[\"PT20160001\"]", server.find("Users", "UserName", "alice").get("Devices").toString());
		assertNull(devices.fund("PT20160002"));
	}
}
