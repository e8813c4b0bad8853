package ru.garlavex.mi.miband;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import ru.garlavex.mi.miband.utils.IabHelper;
import ru.garlavex.mi.miband.utils.IabResult;
import ru.garlavex.mi.miband.utils.Inventory;
import ru.garlavex.mi.miband.utils.Purchase;

public class ActivitySettings extends Activity {

	// request code used to identify the purchase flow
	static final int RC_REQUEST = 10001;

	// developer payload sent with the purchase request and expected back in the purchase
	private static final String DEVELOPER_PAYLOAD = "xcvxcvxcxcvih7i7gsd7gusdg7cus7gcus6dgcshheghwfhdgfd";

	Button buttonInstallMIBand;
	Button buttonConfigMIBand;
	Button buttonLogout;
	CheckBox checkboxSound;
	CheckBox checkboxVibro;
	SharedPreferences sp;
	Button buttonSave;

	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		sp = getSharedPreferences("PREFS",
				Context.MODE_PRIVATE);

		buttonSave = findViewById(R.id.button1);
		checkboxSound = findViewById(R.id.checkboxSound);
		checkboxVibro = findViewById(R.id.checkboxVibro);
		checkboxSound.setChecked(sp.getBoolean("sound_enabled", false));
		checkboxVibro.setChecked(sp.getBoolean("vibro_enabled", false));
		
		mHelper = new IabHelper(this, Config.base64EncodedPublicKey);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    public void onIabSetupFinished(IabResult result) 
		    {
		        if (!result.isSuccess()) 
		        {
		            Log.i("!!!!!!!!!!!!","Problem setting up In-app Billing: " + result);
		            return;
		        }
		        // Have we been disposed of in the meantime? If so, quit.
		        if (mHelper != null) {
		        	Log.i("!!!!!!!!!!!!", "Setup successful. Querying inventory.");
					try {
						// Only one async operation may run at a time. If one is in progress, the
						// inventory query is skipped and nothing is retried.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.i("!!!!!!!!!!!!",
								"Error querying inventory. Another async operation in progress.");
					}
		            
		        }
		    }
		});
		
	}
	
	
	
	
	public void onBuyGasButtonClicked(View arg0) {
		Log.i("!!!!!!!!!!!!", "Buy gas button clicked.");

		String payload = DEVELOPER_PAYLOAD;

		// launch the purchase UI flow.
		// We will be notified of completion via mPurchaseFinishedListener
		try {
			// RC_REQUEST lets the helper recognise the result of this purchase flow. A click while
			// another operation is running is only logged.
			mHelper.launchPurchaseFlow(this, Config.DONATE_PURCASE_PRODUCT_NAME, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.i("!!!!!!!!!!!!",
					"Error launching purchase flow. Another async operation in progress.");
		}
	}	

	
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.i("!!!!!!!!!!!!", "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;
			
			

			// Is it a failure?
			if (result.isFailure()) {
				Log.i("!!!!!!!!!!!!", "Failed to query inventory: " + result);
				return;
			}

			Log.i("!!!!!!!!!!!!", "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(Config.DONATE_PURCASE_PRODUCT_NAME);
			// Premium requires both an owned purchase and a matching payload; a purchase with any
			// other payload is treated as not owned.
			boolean mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.i("!!!!!!!!!!!!",
					"User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
			

			// The flag is only ever set to true here and never cleared, so a failed or empty query
			// leaves an earlier true value in place.
			if (mIsPremium) { 
				// set premium to true
				sp.edit().putBoolean(Config.APP_IS_PURCHASED_TAG, true)
						.apply();
			}
			
			// If the purchase is owned, consume it
			Purchase gasPurchase = inventory.getPurchase(Config.DONATE_PURCASE_PRODUCT_NAME);
			// This runs after the flag is stored, so consuming the item does not remove premium
			// status. Once consumed, the same product can be bought again.
			if (gasPurchase != null
					&& verifyDeveloperPayload(gasPurchase)) {
				Log.i("!!!!!!!!!!!!",
						"We have gas. Consuming it.");
				try {
					mHelper.consumeAsync(
							inventory.getPurchase(Config.DONATE_PURCASE_PRODUCT_NAME),
							mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.i("!!!!!!!!!!!!",
							"Error consuming gas. Another async operation in progress.");
					// Both paths return early, so the final log line is reached only when nothing
					// was consumed.
					return;
				}
				return;
			}

			Log.i("!!!!!!!!!!!!", "Initial inventory query finished; enabling main UI.");
		}
	};
	
	// Called when consumption is complete
		IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.i("!!!!!!!!!!!!", "Consumption finished. Purchase: " + purchase + ", result: " + result);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null)
					return;

				if (result.isSuccess()) {
					Log.i("!!!!!!!!!!!!", "Consumption successful. Provisioning.");
				}
				else {
					Log.i("!!!!!!!!!!!!", "Error while consuming: " + result);
				}
				Log.i("!!!!!!!!!!!!", "End consumption flow.");
			}
		};

		// Callback for when a purchase is finished
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i("!!!!!!!!!!!!", "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isFailure()) {
				Log.i("!!!!!!!!!!!!", "Error purchasing: " + result);
				return;
			}
			// A successful result is still rejected unless the payload matches the one sent with
			// the request.
			if (!verifyDeveloperPayload(purchase)) {
				Log.i("!!!!!!!!!!!!", "Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.i("!!!!!!!!!!!!", "Purchase successful.");

			 // Only this product sets the purchased flag. Any other SKU is accepted but has no
			 // effect.
			 if (purchase.getSku().equals(Config.DONATE_PURCASE_PRODUCT_NAME)) {
				Log.i("!!!!!!!!!!!!", "Purchase is premium upgrade. Congratulating user.");
				Log.i("!!!!!!!!!!!!", "Thank you for upgrading to premium!");
				sp.edit().putBoolean(Config.APP_IS_PURCHASED_TAG, true).apply();
			}
		}
	};
	
	/**
	 * Accepts a purchase only if it carries the developer payload sent with the purchase request.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		if (p == null) {
			return false;
		}
		// Calling equals on the constant means a missing payload returns false instead of
		// throwing.
		return DEVELOPER_PAYLOAD.equals(p.getDeveloperPayload());
	}	
	
	public void onClickSave(View v) {

		// Each setting is stored through its own editor and written asynchronously by apply.
		if (checkboxSound.isChecked()) {
			sp.edit().putBoolean("sound_enabled", true).apply();
		} else {
			sp.edit().putBoolean("sound_enabled", false).apply();
		}
		if (checkboxVibro.isChecked()) {
			sp.edit().putBoolean("vibro_enabled", true).apply();
		} else {
			sp.edit().putBoolean("vibro_enabled", false).apply();

		}

		// The activity closes right after saving. The back button also closes it, but without
		// saving.
		finish();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// dispose can throw while an async operation is running; the exception is only printed.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		// mHelper is cleared even if dispose threw, so pending listeners see null and return.
		mHelper = null;
	}
}
