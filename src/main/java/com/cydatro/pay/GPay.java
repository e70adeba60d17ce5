/*
 * Wraps in-app billing, banner and interstitial ads and rewarded video behind simple calls that
 * return ints or strings. Public methods such as pay, showBanner and showInter only post numbered
 * messages to handlerPay, which launches the purchase flow or builds, shows and reloads ads.
 * Purchase results come back through onActivityResult and the IabHelper into
 * mPurchaseFinishedListener, which checks the payload against PayManager.payOrder, passes the
 * signed receipt to PayManager.checkPay and then consumes the item. The pid set by pay is shared
 * state that indexes the ids, money and codes tables as pid-1. Video state is two flags that the
 * ad listeners set and the caller polls.
 */
package com.cydatro.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AndroidException;
import android.view.View;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;

import org.json.JSONObject;

public class GPay implements IabBroadcastReceiver.IabBroadcastListener{
	/**
	 * One shared video ad instance; the constructor calls init on it before registering the
	 * listeners.
	 */
	private static final VunglePub vunglePub = 
		    VunglePub.getInstance();
	
	/**
	 * Set by onAdPlayableChanged; hasVideo reports it as 1 or 0.
	 */
	private boolean isHasVideo;
	/**
	 * Set whenever an ad ends, even if the view was not successful; getIsVideoPlayed clears it on
	 * each read.
	 */
	private boolean isVideoPlayed;
	
	/**
	 * Both listeners are registered together and update the same two flags, so either one firing
	 * has the same effect.
	 */
	private final EventListener vungleDefaultListener = new EventListener() {
		@Override
	    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			isVideoPlayed = true;
	    }
	
	    @Override
	    public void onAdStart() {
	    }
	    
	    @Override
	    public void onAdPlayableChanged(boolean isAdPlayable) {
	    	isHasVideo = isAdPlayable;
	    }

		@Override
		public void onAdUnavailable(String reason) {
			
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,
				int videoDurationMillis) {
			
		}
	};
	
	private final EventListener vungleSecondListener = new EventListener() {
		@Override
	    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			isVideoPlayed = true;
	    }
	
	    @Override
	    public void onAdStart() {
	    }
	    
	    @Override
	    public void onAdPlayableChanged(boolean isAdPlayable) {
	    	isHasVideo = isAdPlayable;
	    }
		@Override
		public void onAdUnavailable(String reason) {
			
		}
		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,
				int videoDurationMillis) {
		}
	};
	
	private AdView mAdBannerView;  
	private InterstitialAd mInterstitialAd;
	private Activity activity;
	private IabHelper mHelper;
	/**
	 * result is the last failure code. pid is the 1-based product number set by pay and read by
	 * the purchase listener and the getPay methods.
	 */
	private int result=0,pid;
	private String uid;
	private int userID;
	private String device;
	/**
	 * getPayPrice returns an empty string until setMservice has supplied this.
	 */
	public IInAppBillingService mService;
	
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs GPay. Codes: 0
	 * starts a purchase, 3 hides the banner, 4 shows or creates it, 6 loads an interstitial, 7
	 * shows one.
	 */
	public Handler handlerPay = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		if(msg.what == 0){
    			try {
    				// PayManager.payOrder is sent as the developer payload and compared again in
    				// verifyDeveloperPayload, so it must not change before the result arrives.
    				mHelper.launchPurchaseFlow(activity, getPayId(), RC_REQUEST,
    	                    mPurchaseFinishedListener,PayManager.payOrder);
    			} catch (IabHelper.IabAsyncInProgressException e) {
    				e.printStackTrace();
    				System.out.println("err1");
    				// A purchase flow already in progress counts as failure code 1, reported with
    				// the same Pay_TypeThird as the failure paths in the purchase listener.
    				result = 1;
    				PayManager.notifyPayOver(result, pid, PayManager.Pay_TypeThird);
    			}
    		}else if(msg.what == 1 || msg.what == 2){
    			// messages 1 and 2 are ignored
    		}else if(msg.what == 3){
    			if(mAdBannerView != null)
    				mAdBannerView.setVisibility(View.GONE);
    		}else if(msg.what == 4){
    			if(mAdBannerView != null)
    				mAdBannerView.setVisibility(View.VISIBLE);
    			else{
    				// The banner is built lazily on the first show and reused, so later code-4
    				// messages only make it visible again.
    				mAdBannerView = new AdView(activity);
    				mAdBannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    				mAdBannerView.setAdSize(AdSize.BANNER);
    				// 320x50 dp matches AdSize.BANNER. The top margin of -100 is in raw pixels,
    				// unlike the other margins, which go through dip2px.
    				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dip2px(activity, 320), dip2px(activity, 50));
    				ll.setMargins(dip2px(activity, 100), -100, dip2px(activity, 100), dip2px(activity, 100));
    				activity.addContentView(mAdBannerView, ll);
    				AdRequest adRequest = new AdRequest.Builder().build();
    				mAdBannerView.loadAd(adRequest);
    			}
    		}else if(msg.what == 6){
    			// Skips the request while one is loading or already loaded, so repeated code-6
    			// messages never stack loads.
    			if(!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()){
    				AdRequest adRequest = new AdRequest.Builder().build();
    				mInterstitialAd.loadAd(adRequest);
    			}
    		}else if(msg.what == 7){
    			// If nothing is ready, this call shows nothing and only starts a load, so the
    			// caller has to call showInter again later.
    			if(mInterstitialAd != null && mInterstitialAd.isLoaded())
    				mInterstitialAd.show();
    			else
    				handlerPay.sendEmptyMessage(6);
    		}
        }
    };
    
	static final int RC_REQUEST = 10001;
	/**
	 * ids, money and codes are parallel arrays indexed by pid-1. For example, pid 1 maps to the
	 * ".1" product, money 6 and "60diamond". A pid outside 1..7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] ids = {
		  "com.cydatro.metalsoldier.1",
		  "com.cydatro.metalsoldier.2",
		  "com.cydatro.metalsoldier.3",
		  "com.cydatro.metalsoldier.4",
		  "com.cydatro.metalsoldier.5",
		  "com.cydatro.metalsoldier.6",
		  "com.cydatro.metalsoldier.7",
	};
	
	private static long[] money = {6,30,108,388,648,0,50};
	private static String[] codes = {
		"60diamond",
		"300 diamond send10",
		"1080 diamond send 50",
		"3880 diamond send 230",
		"6480 diamond send 500",
		"test",
		"mooncard"
	};
	
	public GPay(Activity act){
		activity = act;
		// Ads are initialized before any AdView or InterstitialAd is created.
		MobileAds.initialize(activity, "YOUR_ADMOB_APP_ID");
		String base64EncodedPublicKey =	"YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(act, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		
		// Setup is asynchronous. The broadcast receiver and the first inventory query happen only
		// after it succeeds.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					System.out.println("Problem setting up in-app billing: " + result);
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
				// The receiver calls receivedBroadcast, which queries the inventory again.
				mBroadcastReceiver = new IabBroadcastReceiver(GPay.this);
				IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
				activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
				try {
					// mGotInventoryListener consumes any products still owned from earlier
					// purchases.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					System.out.println("Error launching purchase flow. Another async operation in progress.");
				}
			}
		});
		mInterstitialAd = new InterstitialAd(act);  
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.setAdListener(new AdListener() {   
			@Override  
			public void onAdClosed() {
				// Preloads the next interstitial as soon as one closes, so the next showInter can
				// show it at once.
				handlerPay.sendEmptyMessage(6);
			}     
		});
		vunglePub.init(act, "YOUR_VUNGLE_APP_ID");
		vunglePub.setEventListeners(vungleDefaultListener, vungleSecondListener);
	}
	
	public void setMservice(IInAppBillingService service){
		mService = service;
	}
	
	/**
	 * Resets result and stores pid before posting message 0. The purchase itself starts later on
	 * the handler's thread.
	 */
	public void pay(final int id,int pid,String device){
		userID = id;
		this.pid = pid;
		this.device = device;
		result = 0;
		handlerPay.sendEmptyMessage(0);
	}
	
	public void showBanner(){
		handlerPay.sendEmptyMessage(4);
	}
	
	public void closeBanner(){
		handlerPay.sendEmptyMessage(3);
	}
	
	public void requestInter(){
		handlerPay.sendEmptyMessage(6);
	}
	
	public void showInter(){
		handlerPay.sendEmptyMessage(7);
	}
	
	public void showVideo(){
		vunglePub.playAd();
	}
	
	public int hasVideo(){
		return isHasVideo ? 1 : 0;
	}
	
	public int getIsVideoPlayed(){
		// Read-and-clear: returns 1 once after an ad ends, then 0 until another ad ends.
		int temp = isVideoPlayed ? 1 : 0;
		isVideoPlayed = false;
		return temp;
	}

	private IabBroadcastReceiver mBroadcastReceiver;
	@Override
	public void receivedBroadcast() {
		System.out.println("receivedBroadcast");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			System.out.println("Error querying inventory. Another async operation in progress.");
		}
	}
	
	/**
	 * A failed result or a payload mismatch reports code 1 with Pay_TypeThird. A success forwards
	 * the receipt and then consumes the product.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        if (mHelper == null) return;
			if (result.isFailure()) {
				System.out.println("err2");
				PayManager.notifyPayOver(1, pid, PayManager.Pay_TypeThird);
				return;
			}
	        if (!verifyDeveloperPayload(purchase)) {
	        	System.out.println("err3");
	        	PayManager.notifyPayOver(1, pid, PayManager.Pay_TypeThird);
	            return;
	        }

	        System.out.println("Purchase successful.");
	        // Joins the receipt JSON and its signature with "_x_x_"; for example json J and
	        // signature S become "J_x_x_S".
	        PayManager.checkPay(pid,purchase.mjson + "_x_x_" + purchase.msign);
	        try {
				// Consuming lets the product be bought again. If consumption cannot start, the
				// error is only logged and the receipt has already gone to checkPay.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				System.out.println("Error consuming gas. Another async operation in progress.");
			}
	    }
	};
	
	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	System.out.println("Consumption finished. Purchase: " + purchase + ", result: " + result);
            // If we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (!result.isSuccess()) {
                System.out.println("Error while consuming: " + result);
            }
        }
    };
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	System.out.println("mGotInventoryListener");
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
            	System.out.println("mGotInventoryListener: " + result);
            	return;
            }
        	System.out.println("mGotInventoryListener.");
        	for(int i=0;i<ids.length;i++){
        		Purchase ownedPurchase = inventory.getPurchase(ids[i]);
        		
                // Consume every owned product so it can be bought again
                if (ownedPurchase != null) {
                	try {
            			// If another async operation is in progress, the exception is caught and
            			// this product stays owned until a later inventory query.
            			mHelper.consumeAsync(inventory.getPurchase(ids[i]), mConsumeFinishedListener);
            		} catch (IabHelper.IabAsyncInProgressException e) {
            			System.out.println("Error consuming gas. Another async operation in progress.");
            		}
                }
        	}
            System.out.println("Initial inventory query finished; enabling main UI.");
        }
    };
    
    // The developer payload must match the order that started the purchase flow
    boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) return false;
        String payload = p.getDeveloperPayload();
        // A null payOrder and a null payload both become "", so they match each other. For
        // example, payload "A1" passes against order "A1", but a null payload fails against "A1".
        String expected = PayManager.payOrder == null ? "" : PayManager.payOrder;
        if (payload == null) payload = "";
        return payload.equals(expected);
    }
    
    public String getPayDes(){
    	// Uses the same pid-1 indexing as getPayId and getPayMoney.
    	return codes[pid-1];
    }
    
    public float getPayMoney(){
    	return money[pid-1];
    }
    
	public String getPayId(){
		return ids[pid-1];
	}
	
    public String getPayPrice(){
    	// All seven product ids are asked for in a single getSkuDetails call.
    	ArrayList<String> skuList = new ArrayList<String> ();
    	for(int i=0;i<ids.length;i++){
    		skuList.add(ids[i]);
    	}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		String price = "";
		try {
			if(mService == null)
				return "";
			// A synchronous call to the billing service using API version 3 and the "inapp" type,
			// so it blocks the calling thread.
			Bundle skuDetails = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			// Any non-zero response code returns the empty string.
			if (response == 0) {
				// One slot per entry in ids, so each price keeps its position whatever order the
				// response uses. If only product 2 comes back at "0.99", the result is
				// "|0.99||||||".
				String[] pricelist = {"","","","","","",""};
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				// A malformed entry stops the loop, keeping the prices filled so far.
				try{
					for (String thisResponse : responseList) {
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
		        		String price1 = object.getString("price");
		        		for(int i=0;i<ids.length;i++){
		        			if(sku.equals(ids[i])){
		        				pricelist[i]=price1;
		        			}
		        		}
					}
				}catch(Exception e){
					
				}
				for(String pe : pricelist){
					price+=pe+"|";
				}
			}
		} catch (AndroidException e) {
			System.out.println("Error querying inventory. Another async operation in progress.");
		}
    	return price;
    }
    
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) return;
		// The activity must forward its onActivityResult here. Otherwise a purchase started with
		// RC_REQUEST never completes and mPurchaseFinishedListener never runs.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
		    return;
		}
	}
	
	private static int dip2px(Context context, float dpValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		// Rounds to the nearest pixel: 50 dp at density 2.0 gives 100.5, which becomes 100; at
		// density 1.5 it gives 75.5, which becomes 75.
		return (int) (dpValue * scale + 0.5f);  
	}
}
