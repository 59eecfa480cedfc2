/*
 * Tests the two table helpers directly, without any screen: stored cameras keyed by SSID, and
 * downloaded files keyed by the camera file's name and time. Rows come back from query() in the
 * order they were stored, and the tests rely on that order to index them.
 */
package com.Branomex.JACMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.util.TableDownloadFileInfoUtil;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Test
	public void devicesAreStoredRenamedAndDeletedBySsidIdOrAll() {
		TableDeviceInfoUtil table = new TableDeviceInfoUtil(Phone.app());
		Phone.storeCamera("CAM-A");
		Phone.storeCamera("CAM-B");
		Phone.storeCamera("CAM-C");
		// The arguments run new name first, then old name; the rename must change both the name
		// and the SSID of that row.
		table.updateName("CAM-A2", "CAM-A");
		// The arguments run SSID first, then the new password.
		table.updatePwd("CAM-B", "secret123");
		List<DeviceListViewEntity> list = table.query();
		assertEquals("CAM-A2", list.get(0).getDeviceName());
		assertEquals("CAM-A2", list.get(0).getSSID());
		assertEquals("secret123", list.get(1).getPassWord());

		// delete takes a column and a value: here B is removed by SSID, and C by the _id read from
		// the earlier list.
		table.delete("ssid", "CAM-B");
		table.delete("_id", String.valueOf(list.get(2).getId()));
		assertEquals(1, table.query().size());
		assertEquals("CAM-A2", table.query().get(0).getSSID());

		Phone.storeCamera("CAM-D");
		// A column of "1" with the value "1" must empty the whole table, including CAM-D stored
		// just before it.
		table.delete("1", "1");
		assertTrue(table.query().isEmpty());
	}

	@Test
	public void downloadsAreKnownByNameAndTimeAndOneKeyOnesApart() {
		TableDownloadFileInfoUtil table = new TableDownloadFileInfoUtil(Phone.app());
		table.insert("A.MOV", "2026/12/01 08:00:00", "100", "local_a.MOV");
		// Only rows stored through insertOnKeyDownloadFile come back from queryOneKey.
		table.insertOnKeyDownloadFile("B.JPG", "2026/12/01 09:00:00", "50", "local_b.JPG");
		assertEquals(Arrays.asList("A.MOV2026/12/01 08:00:00", "B.JPG2026/12/01 09:00:00"), table.query());
		assertEquals(Arrays.asList("B.JPG2026/12/01 09:00:00"), table.queryOneKey());
		// The local name is found from the camera file name and time together.
		assertEquals("local_b.JPG", table.queryLocalName("B.JPG", "2026/12/01 09:00:00"));

		// Deleting by local name removes A's row, and B remains.
		table.delete("localname", "local_a.MOV");
		assertEquals(Arrays.asList("B.JPG2026/12/01 09:00:00"), table.query());
	}
}
