package cn.jpush.android.cell;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

/*
 * Signal listener
 */
final class SignalListener extends PhoneStateListener
{	
	final CellInfoCollector owner;
	
	SignalListener(final CellInfoCollector owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onSignalStrengthChanged(final int signal) {
		owner.signalStrength = signal;
	}
	
	@Override
	public final void onCellLocationChanged(final CellLocation location) {	
		
	}

}
