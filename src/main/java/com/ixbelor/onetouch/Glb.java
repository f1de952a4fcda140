/*
 * Helpers that act through an Android Context: a network check, sending a text message split into
 * parts, and focusing a view with the keyboard shown. sendSMS registers its sent and delivered
 * receivers first, then sets their countdowns from the number of parts, and only then sends. Each
 * receiver removes itself after one result per part. Toasts go through the context given to the
 * constructor, not the one passed to sendSMS.
 */
package com.ixbelor.onetouch;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import java.util.ArrayList;

public class Glb extends Application {

	//get context
	Context context;

	//constructor
	public Glb(Context mcontext)
	{
		context=mcontext;
	}


	/**
	 * Returns true only when there is active network info that reports both available and
	 * connected; null info or any exception during the lookup gives false.
	 */
	public  boolean isConnectingToInternet( Context c){
		try
		{
			ConnectivityManager connectivityManager
			= (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null)
			{
				if (activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected())
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			// The exception is only printed, and control falls through to the false return.
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
		}
		return false;
	}

	//send an SMS and show the sending result as a toast
	public void sendSMS(String phoneNumber, String message,int select,final Context c) 
	{ 

		// These action strings must match both the receivers' filters and the Intents wrapped in
		// the PendingIntents, or no result reaches the receivers.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";           

		// Same action and request code 0 make getBroadcast return one shared PendingIntent, so the
		// result for every part reaches the receivers below. Each of them is unregistered once one
		// result has come for every part of this message.
		final int[] results_left={0},reports_left={0};

		//when sms has sent
		c.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context receiverContext, Intent intent)
			{
				// Counts down before handling the code, so the last part unregisters the receiver
				// whatever its result; for three parts the counter goes 3 to 2 to 1 to 0.
				if(--results_left[0]<=0) c.unregisterReceiver(this);
				// Result codes not listed here show no toast.
				switch (getResultCode())                 
				{                     
				case Activity.RESULT_OK:   
					Toast.makeText(context, "\u062a\u0645 \u0627\u0644\u0623\u0631\u0633\u0627\u0644 \u0628\u0646\u062c\u0627\u062d",Toast.LENGTH_LONG).show(); ;                       
					break;       
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:      
					Toast.makeText(context, "\u0641\u0634\u0644 \u0641\u064a \u0627\u0644\u0623\u0631\u0633\u0627\u0644.\u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u0648\u062c\u0648\u062f \u0631\u0635\u064a\u062f \u0643\u0627\u0641\u064a \u0627\u0648 \u0648\u062c\u0648\u062f \u062a\u063a\u0637\u064a\u0629 \u0641\u064a \u0645\u0648\u0628\u0627\u064a\u0644\u0643",Toast.LENGTH_LONG).show();                       
					break;       
				case SmsManager.RESULT_ERROR_NO_SERVICE:        
					Toast.makeText(context, "\u0627\u0644\u062e\u062f\u0645\u0629 \u063a\u064a\u0631 \u0645\u062a\u0648\u0641\u0631\u0629",Toast.LENGTH_LONG).show();                     
					break;       
				case SmsManager.RESULT_ERROR_RADIO_OFF:        
					Toast.makeText(context, "\u0644\u0627 \u064a\u0648\u062c\u062f \u062a\u063a\u0637\u064a\u0629",Toast.LENGTH_LONG).show();                     
					break;       
				case SmsManager.RESULT_ERROR_NULL_PDU:         
					Toast.makeText(context, "\u0644\u0627 \u064a\u0648\u062c\u062f \u0634\u0631\u064a\u062d\u0629",Toast.LENGTH_LONG).show();                     
					break;       
				}             
			}     
		}, new IntentFilter(SENT));


		//when sms has delivered
		c.registerReceiver(new BroadcastReceiver(){     @Override      
		public void onReceive(Context receiverContext, Intent intent)              
		{               
			if(--reports_left[0]<=0) c.unregisterReceiver(this);
			getResultCode();
		}     
		}, new IntentFilter(DELIVERED)); 




		SmsManager sms = SmsManager.getDefault();

		//send message with long size
		ArrayList<String> parts = sms.divideMessage(message);   
		// The counters are set before sending, so the first result decrements the real part count;
		// a short message gives one part and one result per receiver.
		int numParts = parts.size();            
		results_left[0]=numParts;
		reports_left[0]=numParts;
		ArrayList<PendingIntent>sendArray=new ArrayList<PendingIntent>();   
		ArrayList<PendingIntent>deliverArray=new ArrayList<PendingIntent>();            
		for (int i = 0; i < numParts; i++) {  
			sendArray.add(PendingIntent.getBroadcast(c, 0,new Intent(SENT), 0)); 
			deliverArray.add(PendingIntent.getBroadcast(c, 0, new Intent(DELIVERED), 0));
		}  
		// A null service centre address makes SmsManager use the default one.
		sms.sendMultipartTextMessage(phoneNumber, null, parts,sendArray,deliverArray); 

	}




	//request focus on edittext 
	public void requestFocus(final View view , final Activity activity)
	{
		// The keyboard mode is changed only when the view actually took focus.
		if (view.requestFocus()) {
			activity.getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

	}

}
