package cn.jpush.android.cell;

import cn.jpush.android.util.ac;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellRecord {
	private int baseStationId;
	private int mcc;
	private int networkId;
	private int systemId;
	private String source;
	private double latitude;
	private double longitude;
	
	private final static String format;
	
	// Decodes the format string used by toString()
	static {
		char[] cArr = "s!%$Nd\\/%\u00002&5m\u0000el$(Nm\\%.Wfw48}kl\"$\u00002&5m\u0000dl% Val(\u001ECzf'\u001EAgg#c\u0018-pjcOga/-GWm#5Ugq-\u001EAgg#c\u0018-pjcPig/.}|z6$\u00002!c2\u0000$!* Vaw3%G*9c2\u000E*o)/Eaw3%G*9c2_".toCharArray();
		int len = cArr.length;
		int keyIndex = 0;
		do {
			switch (keyIndex % 5) {
			case 0:
				cArr[keyIndex] ^= 8;
				break;
			case 1:
				cArr[keyIndex] ^= 3;
				break;
			case 2:
				cArr[keyIndex] ^= 70;
				break;
			case 3:
				cArr[keyIndex] ^= 65;
				break;
			default:
				cArr[keyIndex] ^= 34;
				break;
			}
			keyIndex++;
		} while (len > keyIndex);
		format = new String(cArr).intern();
	}
	
	public final int getBaseStationId() {
		return baseStationId;
	}

	public final void setBaseStationId(int baseStationId) {
		this.baseStationId = baseStationId;
	}

	public final void setSource(String source) {
		this.source = source;
	}
    
    /**
     * Wraps this record's JSON form in an array, or returns null if it cannot be parsed.
     */
    public final JSONArray toJsonArray() {
    	JSONObject jsonObj = null;
    	JSONArray jsonArray = new JSONArray();
		try {
			jsonObj = new JSONObject(
					this.toString());
			jsonArray.put(jsonObj);
		} catch (JSONException e) {
			CellRecord.class.getSimpleName();
			e.getMessage();
			ac.e();
			jsonArray = null;
		}
		return jsonArray;
	
    }

	public final void setMcc(int mcc) {
		this.mcc = mcc;
	}

	public final void setSystemId(int systemId) {
		this.systemId = systemId;
	}

	public final void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
    @Override
	public String toString() {
    	String jsonStr = "";
    	try {
    		jsonStr = String.format(format, baseStationId, 
    				mcc, networkId, systemId, source, latitude, longitude);
        } catch (final Exception e) {
        }
		return jsonStr;
	}
}
