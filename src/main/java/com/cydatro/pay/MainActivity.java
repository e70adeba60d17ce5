/*
 * Hosts the game's payment layer: creation initialises PayManager with this activity, then binds
 * to the store's billing service, handing the connected binder to PayManager.gpay and clearing it
 * on disconnect. Activity results are forwarded to gpay so the buy screen's answer reaches the
 * purchase flow.
 */
package com.cydatro.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class MainActivity extends Activity {
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PayManager.gpay.setMservice(IInAppBillingService.Stub.asInterface(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			PayManager.gpay.setMservice(null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before bindService, whose callbacks write to PayManager.gpay.
		PayManager.init(this);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PayManager.gpay.onActivityResult(requestCode, resultCode, data);
	}
}
