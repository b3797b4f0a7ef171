/*
 * Watches system connectivity-change broadcasts through a receiver registered on the application
 * context. When a broadcast reports a live connection, it records in the shared MyConfig instance
 * whether the network is mobile or Wi-Fi. startMonitoringConnection must run before
 * stopMonitoringConnection, since Android throws IllegalArgumentException when a receiver that is
 * not registered is unregistered.
 */
package com.ixriro.qianming.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriro.qianming.MyApplication;
import com.ixriro.qianming.model.MyConfig;

public class DetectNetworkStatus
{
	ConnectionMonitor mConnectionReceiver = null;
	Context context = null;

	public DetectNetworkStatus()
	{
		mConnectionReceiver = new ConnectionMonitor();
		// The application context is used so registration is not tied to any one activity's
		// lifetime.
		context = MyApplication.getAppContext();
	}

	/**
	 * Both start and stop are synchronized on this object, so a register and an unregister cannot
	 * interleave.
	 */
	public synchronized void startMonitoringConnection()
	{
		IntentFilter mNetworkStateFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this.mConnectionReceiver, mNetworkStateFilter);
	}

	public synchronized void stopMonitoringConnection()
	{
		context.unregisterReceiver(this.mConnectionReceiver);
	}

	private class ConnectionMonitor extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Other actions are ignored even though the filter should only deliver this one.
			if ( !action.equals(ConnectivityManager.CONNECTIVITY_ACTION) )
				return;

			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo currentNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			// Only mobile and Wi-Fi are recorded; any other network type leaves NETWORK_TYPE at
			// its previous value.
			if ( !noConnectivity ) {
				if ( currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
					MyConfig.getInstance().NETWORK_TYPE = ConnectivityManager.TYPE_MOBILE;
				} else if ( currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
					MyConfig.getInstance().NETWORK_TYPE = ConnectivityManager.TYPE_WIFI;
				}
			} else {
				if ( currentNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE ) {
					;
				} else if ( currentNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI ) {
					;
				}
			}
		}
	}

}
