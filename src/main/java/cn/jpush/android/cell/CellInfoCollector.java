package cn.jpush.android.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.ac;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoCollector {
	private static final String[] strings;
	private String cellSummary;
	int signalStrength = 0;
	private int stationId = 0;
	private int cid = 0;
	private boolean located = false;
	private boolean gsm = false;
	private int lac = 0;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private int mcc = 0;
	private int mnc = 0;
	private int networkId = 0;
	private int systemId = 0;
	private String networkType = "";
	private String deviceId = "";
	private String operatorName = "";
	private ArrayList<CellRecord> cellRecords;
	private Context context;
	private PhoneStateListener listener;
	private TelephonyManager telephony;
	
	// Decodes the string table used for permissions, log messages and JSON keys
	static {
		String[] sArr = new String[26];
		
		for (int i=0; i<sArr.length; i++) {
			char[] cArr = new String[] {
				"U(\u0019ae]\"ScoF+\u0014`y])\u0013=Kw\u00058@Yk\u00052RXg\u0003\"_Ew\u0007)ZEz",
				"W\"\u0010r",
				"\u0018f\u0019v|]%\u0018Zn\u000Ef",
				"Y)\u001FzfQ\u0019\u001E|\u007FZ2\u000FjUW)\u0019v",
				"w\u00020R*W#\u0011\u007F*G/\u0019)*",
				"S#\u0009@sG2\u0018~CP",
				"U!\u0018",
				"X)\u001Er~])\u0013LkF#\u001CLi[\"\u0018",
				"S#\u0009QkG#.gk@/\u0012}CP",
				"G/\u001A}kX\u0019\u000EgxQ(\u001Agb",
				"\u0018f\u0012coF'\u0009|x\u000Ef",
				"f#\u001E|xP#\u00193Ip\u000B<3iQ*\u0011?*V/\u0019)*",
				"S#\u0009QkG#.gk@/\u0012}FU2\u0014g\u007FP#",
				"W#\u0011\u007FU]\"",
				"W'\u000FacQ4",
				"S#\u0009QkG#.gk@/\u0012}F[(\u001Az~A\"\u0018",
				"F'\u0019zek2\u0004co",
				"\u0018f\u0013zn\u000Ef",
				"\u0018f\u001Fzn\u000Ef",
				"S#\u0009]o@1\u0012aa}\"",
				"Z#\u0009deF-)jzQ|]",
				"P#\u000BziQ\u0019\u0014w",
				"w#\u0011\u007FCZ \u0012PeX*\u0018p~[4",
				"z)]poX*]\u007FeW'\u0009zeZf\u001Cek]*\u001CqfQ",
				"Y)\u001FzfQ\u0019\u0013v~C)\u000FxUW)\u0019v",
				"D.\u0012}o"
			}[i].toCharArray();
			int len = cArr.length;
			int keyIndex = 0;
			do {
				switch (keyIndex % 5) {
				case 0:
					cArr[keyIndex] ^= 52;
					break;
				case 1:
					cArr[keyIndex] ^= 70;
					break;
				case 2:
					cArr[keyIndex] ^= 125;
					break;
				case 3:
					cArr[keyIndex] ^= 19;
					break;
				default:
					cArr[keyIndex] ^= 10;
					break;
				}
				keyIndex++;
			} while (len > keyIndex);
			sArr[i] = new String(cArr).intern();
		}
		strings = sArr;
	}
	
	public CellInfoCollector(final Context context) {
		cellRecords = new ArrayList<CellRecord>();
		this.context = context;
		
		if (cn.jpush.android.util.b.c(context, strings[0])) {
			initListener(context);
		}
	}
	
	private void initListener(final Context context) {
		try {
			listener = new SignalListener(this);
			telephony = (TelephonyManager) context
				.getSystemService(strings[25]);
			telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (Exception e) {	
			ac.h();
		}		
	}
	 
   /**
    * Records the current CDMA cell and returns it in JSON form, or null.
    */
   private String buildCdmaInfo() {
	   int len = 0;
       String cdmaStr = null;
       String networkOperator = "";
       
       if (context != null && 
    		   !cn.jpush.android.util.b.c(context, strings[0])) {
          return cdmaStr;
       }
       
       try {
    	   CellLocation cellLocation = telephony.getCellLocation();
    	   networkOperator = telephony.getNetworkOperator();
    	 
    	   len = networkOperator.length();
    	   if (len == 5) {
    	       mcc = Integer.parseInt(networkOperator.substring(0, 3));
    	       mnc = Integer.parseInt(networkOperator.substring(3, len));
    	   }
    	   
    	   if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
				&& cellLocation instanceof CdmaCellLocation && cellLocation != null)
		{
			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
			latitude = cdmaCellLocation.getBaseStationLatitude() / 3600.0D / 4;
			longitude = cdmaCellLocation.getBaseStationLongitude() / 3600.0D / 4;
			 
			systemId = cdmaCellLocation.getSystemId();
			stationId = cdmaCellLocation.getBaseStationId();
			networkId = cdmaCellLocation.getNetworkId();
			
			new StringBuilder().append(systemId);
			ac.c();
			new StringBuilder().append(stationId);
			ac.c();    
			new StringBuilder().append(networkId);
			ac.c();
			
			CellRecord cellRecord = new CellRecord();
			cellRecord.setBaseStationId(stationId);
			cellRecord.setNetworkId(networkId);
			cellRecord.setSystemId(systemId);   
			cellRecord.setLatitude(latitude);
			cellRecord.setLongitude(longitude);
			cellRecord.setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
			cellRecord.setSource(strings[1]);
			cellRecords.add(cellRecord);
			
			new StringBuilder().append(cellRecord.getBaseStationId());
			ac.b();
			
			cellSummary = cellRecord.toString();
			
			cdmaStr = cellSummary;
		}
    	    
       } catch (Exception ex) {
       }
       
       return cdmaStr;
       
   }
    
	public final int getStationId() {
		return stationId;
	}
	
  public final JSONArray toJsonArray() {
  	JSONArray cdmaJsonArray = null;
  	int len = 0;
	  
  	if (context != null && !cn.jpush.android.util.b.c(context, strings[0])) {
		  return cdmaJsonArray;
	  }
	  
  	try {
  		CellLocation cellLocation = telephony.getCellLocation();
  		String networkOperator = telephony.getNetworkOperator();
		 
  		len = networkOperator.length();
  		if (len == 5) {
  			mcc = Integer.parseInt(networkOperator.substring(0, 3));
  			mnc = Integer.parseInt(networkOperator.substring(3, len));
  		}
  	    
  		if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
				&& cellLocation instanceof CdmaCellLocation && cellLocation != null)
  		{
  			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
  			latitude = cdmaCellLocation.getBaseStationLatitude() / 3600.0D / 4;
  			longitude = cdmaCellLocation.getBaseStationLongitude() / 3600.0D / 4;
  			systemId = cdmaCellLocation.getSystemId();
  			stationId = cdmaCellLocation.getBaseStationId();
  			networkId = cdmaCellLocation.getNetworkId();
  			
  			new StringBuilder().append(systemId);
  			ac.c();
  			new StringBuilder().append(stationId);
  			ac.c();    
  			new StringBuilder().append(networkId);
  			ac.c();
			
  			CellRecord cellRecord = new CellRecord();
  			cellRecord.setBaseStationId(stationId);
  			cellRecord.setNetworkId(networkId);
  			cellRecord.setSystemId(systemId);   
  			cellRecord.setLatitude(latitude);
  			cellRecord.setLongitude(longitude);
  			cellRecord.setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
  			cellRecord.setSource(strings[1]);
  			cellRecords.add(cellRecord);
  		  
  			cdmaJsonArray = cellRecord.toJsonArray();
  		}
    	    
  	} catch (Exception ex) {
  		ex.printStackTrace();
	  }
  	return cdmaJsonArray;
 }
	
	@SuppressWarnings("rawtypes")
	public final JSONArray collectCellInfo()
	 {
    	CellLocation location = null;
    	try {
    	     location = telephony.getCellLocation();
    	} catch (Exception ex) {
    		ac.i();
    	}
    	 
        if (location == null) {
        	ac.d(strings[22], strings[23]);
        	return null;
        } else {
        	this.gsm = false;
        	this.located = false;
        	this.cid = 0;
        	this.lac = 0;
        	this.mcc = 0;
        	this.mnc = 0;
        	this.networkType = "";
        	this.deviceId = "";
        	this.operatorName = "";
        }
        
    	if (context != null && 
    			!cn.jpush.android.util.b.c(context, strings[0])) {
            ac.d();
        } else {
        	CellLocation cellLocation = null;
			try {
				cellLocation = telephony.getCellLocation();
			} catch (Exception e) {
				ac.i();
			}
			
			if (cellLocation == null) {
				ac.a();
			}
			else {
				operatorName = telephony.getNetworkOperatorName();
				networkType = cn.jpush.android.util.b.a(telephony.getNetworkType());
				deviceId = cn.jpush.android.util.b.r(context);
				
				new StringBuilder(strings[20]).append(networkType)
				.append(strings[10]).append(operatorName).append(strings[2]).append(deviceId);
				ac.a();
				
				int phoneType = 0;
				try {
					phoneType = telephony.getPhoneType();
					if (cellLocation instanceof GsmCellLocation) {
						gsm = true;
						GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
						 cid = gsmLocation.getCid();
						 lac = gsmLocation.getLac();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				try {
					 String networkOperator = telephony.getNetworkOperator();
					 int len = networkOperator.length();
					 if (len > 3) {
						 mcc = Integer.parseInt(networkOperator.substring(0, 3));
						 mnc = Integer.parseInt(networkOperator.substring(3, len));
					 }
					 if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
						 if (cellLocation instanceof CdmaCellLocation) {
							 CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
							 latitude = cdmaLocation.getBaseStationLatitude() / 3600.0D / 4;
							 longitude = cdmaLocation.getBaseStationLongitude() / 3600.0D / 4;
							 systemId = cdmaLocation.getSystemId();
							 stationId = cdmaLocation.getBaseStationId();
							 networkId = cdmaLocation.getNetworkId();
							 new StringBuilder(strings[4]).append(systemId)
							 .append(strings[18]).append(stationId)
							 .append(strings[17]).append(networkId);
							 ac.c();
							 
							 CellRecord cellRecord = new CellRecord();
							 cellRecord.setBaseStationId(stationId);
							 cellRecord.setNetworkId(networkId);
							 cellRecord.setSystemId(systemId); 
							 cellRecord.setLatitude(latitude);
							 cellRecord.setLongitude(longitude);
							 if (networkOperator != null && networkOperator.length() >= 3)
								 cellRecord.setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
							 cellRecord.setSource(strings[1]);
							 cellRecords.add(cellRecord);
							 
							 new StringBuilder(strings[11]).append(cellRecord.getBaseStationId());
							 ac.b();
							 cellSummary = cellRecord.toString();
							 located = true;
						 }
						 else {
							 // Read the CDMA values through reflection from other location types
							 Class locAsClass = cellLocation.getClass();
							 Method cidMethod = locAsClass.getMethod(strings[8], new Class[0]);
							 Method sid = locAsClass.getMethod(strings[5], new Class[0]);
							 Method nid = locAsClass.getMethod(strings[19], new Class[0]);
							 Object[] objArr = new Object[0];
							 stationId = ((Integer)cidMethod.invoke(cellLocation, objArr)).intValue();
							 systemId = ((Integer)sid.invoke(cellLocation, objArr)).intValue();
							 networkId = ((Integer)nid.invoke(cellLocation, objArr)).intValue();
							 
							 Method getLat = locAsClass.getMethod(strings[12], new Class[0]);
							 Method getLon = locAsClass.getMethod(strings[15], new Class[0]);
							 latitude = ((Integer) getLat.invoke(cellLocation, objArr)).intValue();
							 longitude = ((Integer) getLon.invoke(cellLocation, objArr)).intValue();
							 located = true;
						 }
						
					 }
				} catch (Exception e) {
					ac.i();
				}
				
			}
		}
		   
		 JSONArray jsonArray = new JSONArray();
		   
		 int[] neighborCells = getNeighborCells();
		 final int mnc = this.mnc;
         long lac = this.lac;
         int mcc = this.mcc;
         if (neighborCells.length < 2) {
        	 neighborCells = new int[] {
                     cid,
                     -60
                 };
         }
        	
		 for (int i = 0; i < neighborCells.length && i <= 4; i += 2) {
			 int asu = neighborCells[i + 1];
			 int dbm;
			 if (asu >= 0 && asu <= 31) {
				 dbm = asu * 2 - 113;
			 }
			 else {
				 dbm = 0;
			 }
			 try {
				 JSONObject jsonObject = new JSONObject();
				 jsonObject.put(strings[13], neighborCells[i]);
				 jsonObject.put(strings[7], lac);
				 jsonObject.put(strings[3], mcc);
				 jsonObject.put(strings[24], mnc);
				 jsonObject.put(strings[9], dbm);
				 jsonObject.put(strings[6], 0);
				 jsonObject.put(strings[16], networkType);
				 jsonObject.put(strings[21], deviceId);
				 jsonObject.put(strings[14], operatorName);
				 jsonArray.put(jsonObject);
			 } catch (Exception ex) {
				 ex.getMessage();
				 ac.e();
			 }
		 }
		 
		   if (located) {
				try {
					JSONObject jsonObject = new JSONObject(buildCdmaInfo());
					jsonArray = new JSONArray().put(jsonObject);
				} catch (JSONException ea) {

				} catch (NullPointerException eb) {

				}
			}
		 
		 return jsonArray;
	 }
	
	
    /**
     * Returns the serving cell id and signal followed by id/rssi pairs of the neighbouring cells.
     */
    public final int[] getNeighborCells()
	{
		int[] neighbourCells;
		final int ncount = 1 + 1;
		if (cid == 0) {
			neighbourCells = new int[0];
		} else {
			int arrayIndex = 2;
			
			List<NeighboringCellInfo> nearCells = telephony.getNeighboringCellInfo();
			if (nearCells != null) {
				if (nearCells.size() != 0) {
					int[] tmpArray = new int[nearCells.size() * ncount + ncount];
					tmpArray[0] = cid;
					tmpArray[1] = signalStrength;
			    	Iterator<NeighboringCellInfo> iter = nearCells.iterator();
			    	while (iter.hasNext()) {
			    		NeighboringCellInfo cellInfo = iter.next();
			    		int neighborCid = cellInfo.getCid();
			    		if (neighborCid > 0 && neighborCid != 0x0000FFFF) {
			    			tmpArray[arrayIndex++] = neighborCid;
			    			tmpArray[arrayIndex++] = cellInfo.getRssi();
			    		}
			    	}
			    	neighbourCells = new int[arrayIndex];
			    	System.arraycopy(tmpArray, 0, neighbourCells, 0, arrayIndex);
				}
				else {
					neighbourCells = new int[] {cid};
				}
			}
			else {
				neighbourCells = new int[] {cid};
			}
		}
		return neighbourCells;	
	}

    public final boolean isLocated() {
		return located;
	}
	
    public final boolean isGsm() {
		return gsm;
	}
  
	/**
	 * Get cell Quality
	 */
    public final float getQuality() {
    	if (!isLocated() && isGsm()) {
    		getNeighborCells();
    	}
		return 1.0653532E09F;
    }
    
}
