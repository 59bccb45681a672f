/*
 * Checks what CellInfoCollector reports from a Robolectric-shadowed TelephonyManager: the JSON
 * array of serving and neighbouring cells, the flat neighbour array, the GSM/CDMA flags, CDMA
 * station coordinates, and that nothing is collected without ACCESS_COARSE_LOCATION. Each test
 * grants or denies that permission and sets the shadow's cell location and operator before
 * building the collector.
 */
package cn.jpush.android.cell;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CellInfoCollectorTest {

    /** Robolectric has no setter for the (removed from the SDK) neighbouring-cell list; this adds one. */
    @Implements(TelephonyManager.class)
    public static class ShadowNeighbours extends ShadowTelephonyManager {
        static List<NeighboringCellInfo> neighbours;

        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return neighbours;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "phone" is the value of Context.TELEPHONY_SERVICE.
     */
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService("phone");

    @After
    public void clearNeighbours() {
        ShadowNeighbours.neighbours = null;
    }

    @Test
    @Config(shadows = ShadowNeighbours.class)
    public void gsmCellWithNeighbours() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The serving cell's device_id is expected to carry this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4120, 30021);
        ShadowTelephonyManager shadow = shadowOf(telephony);
        shadow.setCellLocation(cell);
        // 46000 splits into country code 460 and network code 00, which are read back below as 460
        // and 0.
        shadow.setNetworkOperator("46000");
        shadow.setNetworkOperatorName("China Mobile");
        shadow.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // The middle neighbour has cid 0xFFFF; the expected counts and arrays below leave it out,
        // so only the first and third neighbours come through.
        ShadowNeighbours.neighbours = Arrays.asList(
                new NeighboringCellInfo(12, 30022), new NeighboringCellInfo(9, 0xFFFF), new NeighboringCellInfo(7, 30023));

        CellInfoCollector collector = new CellInfoCollector(app);
        // The listener exists only once the collector is built, so the signal strength is pushed
        // after the constructor; the serving cell then expects -77, which fits 2 × 18 − 113.
        shadow.getListener().onSignalStrengthChanged(18);
        JSONArray cells = collector.collectCellInfo();

        assertEquals(3, cells.length());
        JSONObject serving = cells.getJSONObject(0);
        assertEquals(30021, serving.getInt("cell_id"));
        assertEquals(4120, serving.getInt("location_area_code"));
        assertEquals(460, serving.getInt("mobile_country_code"));
        assertEquals(0, serving.getInt("mobile_network_code"));
        assertEquals(-77, serving.getInt("signal_strength"));
        assertEquals(0, serving.getInt("age"));
        assertEquals(String.valueOf(TelephonyManager.NETWORK_TYPE_EDGE), serving.getString("radio_type"));
        assertEquals("device-7", serving.getString("device_id"));
        assertEquals("China Mobile", serving.getString("carrier"));
        assertEquals(30022, cells.getJSONObject(1).getInt("cell_id"));
        // The neighbour strength follows the same rule: 2 × 12 − 113 = −89.
        assertEquals(-89, cells.getJSONObject(1).getInt("signal_strength"));
        assertEquals(30023, cells.getJSONObject(2).getInt("cell_id"));
        // Neighbours are expected to take the serving cell's location area code.
        assertEquals(4120, cells.getJSONObject(2).getInt("location_area_code"));

        // Pairs of cell id and raw signal value with the serving cell first, so 18 appears here
        // rather than the −77 reported in the JSON.
        assertArrayEquals(new int[] {30021, 18, 30022, 12, 30023, 7}, collector.getNeighborCells());
        assertTrue(collector.isGsm());
        // The test expects a GSM cell to give no station id or coordinates, so isLocated is false
        // and toJsonArray returns null.
        assertFalse(collector.isLocated());
        assertEquals(0, collector.getStationId());
        assertNull(collector.toJsonArray());
        assertEquals(1.0653532E09F, collector.getQuality(), 0f);
    }

    @Test
    public void cdmaCell() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CdmaCellLocation cell = new CdmaCellLocation();
        // The arguments are base station id, latitude, longitude, system id and network id; the
        // tower JSON is expected to map them to cell_id 5021, mobile_network_code 13824 and
        // location_area_code 17.
        cell.setCellLocationData(5021, 1440000, 6480000, 13824, 17);
        ShadowTelephonyManager shadow = shadowOf(telephony);
        shadow.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        shadow.setCellLocation(cell);
        shadow.setNetworkOperator("46003");

        CellInfoCollector collector = new CellInfoCollector(app);
        JSONArray cells = collector.collectCellInfo();

        assertEquals(1, cells.length());
        JSONObject tower = cells.getJSONObject(0);
        assertEquals(5021, tower.getInt("cell_id"));
        assertEquals(460, tower.getInt("mobile_country_code"));
        assertEquals(17, tower.getInt("location_area_code"));
        assertEquals(13824, tower.getInt("mobile_network_code"));
        // CDMA towers carry the literal radio_type "cdma" instead of a network-type number.
        assertEquals("cdma", tower.getString("radio_type"));
        assertEquals(5021, collector.toJsonArray().getJSONObject(0).getInt("cell_id"));
        assertEquals(5021, collector.getStationId());
        assertTrue(collector.isLocated());
        assertFalse(collector.isGsm());
        // This test installs no neighbour shadow, and the expected array is empty rather than
        // null.
        assertEquals(0, collector.getNeighborCells().length);
    }

    @Test
    public void cdmaStationGivesItsCoordinates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CdmaCellLocation cell = new CdmaCellLocation();
        // Quarter seconds divide by 4 × 3600 = 14400: 574560 / 14400 = 39.9 and 1676160 / 14400 =
        // 116.4.
        cell.setCellLocationData(5021, 574560, 1676160, 13824, 17); // 39.9, 116.4 in quarter seconds
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf(telephony).setNetworkOperator("46003");

        CellInfoCollector collector = new CellInfoCollector(app);
        JSONObject tower = collector.collectCellInfo().getJSONObject(0);
        assertEquals(39.9, tower.getDouble("latitude"), 1e-9);
        assertEquals(116.4, tower.getDouble("longitude"), 1e-9);
        // toJsonArray is expected to carry the same coordinates as collectCellInfo.
        assertEquals(116.4, collector.toJsonArray().getJSONObject(0).getDouble("longitude"), 1e-9);
    }

    @Test
    public void withoutThePermissionNothingIsCollected() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4120, 30021);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf(telephony).setNetworkOperator("46000");

        CellInfoCollector collector = new CellInfoCollector(app);

        // With the permission denied, the collector is expected not to register a listener at all.
        assertNull(shadowOf(telephony).getListener());
        assertNull(collector.collectCellInfo());
        assertNull(collector.toJsonArray());
        // Even then the neighbour array is empty, not null, and both flags stay false.
        assertEquals(0, collector.getNeighborCells().length);
        assertEquals(0, collector.getStationId());
        assertFalse(collector.isLocated());
        assertFalse(collector.isGsm());
        // The first log entry under the CellInfoCollector tag states why nothing was collected.
        assertEquals("No cell location available", ShadowLog.getLogsForTag("CellInfoCollector").get(0).msg);
    }
}
