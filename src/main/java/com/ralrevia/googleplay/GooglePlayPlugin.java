/*
 * Connects Google Play in-app billing to a script event layer. Named handlers registered with
 * EventPlugin set up billing, launch purchases, query owned items and consume or skip them, and
 * each outcome goes back as a named event. Purchases from a successful purchase flow or inventory
 * query join a shared queue, and PrepareConsumePurchase moves them one at a time into
 * currentPurchase and announces them, so at most one purchase waits for a consume or ignore
 * decision. The queue and the current slot are accessed under mPurchaseLock, and mainActivity must
 * be set and GooglePlay_Init run before the other handlers use mHelper.
 */
package com.ralrevia.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixlavik.mb.android.google.pay.gutil.IabHelper;
import com.ixlavik.mb.android.google.pay.gutil.IabResult;
import com.ixlavik.mb.android.google.pay.gutil.Inventory;
import com.ixlavik.mb.android.google.pay.gutil.Purchase;
import com.ralrevia.ldsdk.LdPlugin;
import com.ralrevia.luaext.EventPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GooglePlayPlugin {
	/**
	 * Request code passed with every purchase flow; the matching activity result must be routed
	 * back through HandleActivityResult.
	 */
	static private final int RC_REQUEST = 10001;
	static private final String GOOGLEPLAYTAG = "GooglePlay";

	/**
	 * Must be assigned by the host before any registered handler runs, since every handler but
	 * GooglePlay_GetSkuDetail posts its work to this activity's UI thread.
	 */
	static public Activity mainActivity;

	// Google Play helper object
	static private IabHelper mHelper;

	/**
	 * The announced purchase awaiting GooglePlay_ConsumeItem or GooglePlay_IgnoreConsumeItem;
	 * while non-null, PrepareConsumePurchase announces nothing else.
	 */
	static private Purchase currentPurchase = null;

	static private final Object mPurchaseLock = new Object();

	/**
	 * Queue of purchases not yet announced: new and returned entries are appended, and
	 * PrepareConsumePurchase takes from the front.
	 */
	static private ArrayList<Purchase> purchases = new ArrayList<Purchase>();
	
	/**
	 * Set when GooglePlay_Purchase runs; the purchase listener reports the elapsed time, e.g.
	 * start 1000 ms and finish 4500 ms reports 3500.
	 */
	static private long startTime = 0; 

	/**
	 * On success, queues every non-null owned purchase and starts the announce cycle; an inventory
	 * with no such purchases yields Dist_SuccessWithNothing instead.
	 */
	static public IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(GOOGLEPLAYTAG, "Query inventory finished.");

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(GOOGLEPLAYTAG, "Query inventory was successful.");

				// queue every owned purchase for consumption
				Boolean find = false;
				List<Purchase> savedPurchases = inventory.getAllPurchases();
				synchronized (mPurchaseLock) {
					for (Purchase p : savedPurchases) {
						if (p != null) {
							purchases.add(p);
							find = true;
						}
					}
				}
				if (find) {
					PrepareConsumePurchase();
				} else {
					EventPlugin.TrigJavaEventBool("Dist_SuccessWithNothing");
				}
			} else {
				String error = "Failed to query inventory: " + result;
				Log.e(GOOGLEPLAYTAG, error);
				// The error text is staged with SetValStr and bound to parameter 0 of a new token
				// before the event fires; every failure event in this class that carries text uses
				// this sequence.
				int token = EventPlugin.NewCallToken();
				EventPlugin.SetParamCount(token, 1);
				EventPlugin.SetValStr(error);
				EventPlugin.SetParam(token, 0);
				EventPlugin.TrigEvent("Dist_CheckConsumableItemsFail", token);
			}
		}
	};

	// Callback for when a purchase is finished
	static public IabHelper.OnPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(GOOGLEPLAYTAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			// Timing is reported before the disposal check, so a callback arriving after OnDestroy
			// is still measured.
			long endTime = System.currentTimeMillis();	
			LdPlugin.biSdkApiResponse("pay", endTime - startTime);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// A successful purchase is not announced directly but queued, so it waits behind any
			// purchase still pending a decision.
			if (result.isSuccess()) {
				Log.d(GOOGLEPLAYTAG, "Purchase successful.");
				// queue the purchase for consumption
				synchronized (mPurchaseLock) {
					purchases.add(purchase);
				}
				PrepareConsumePurchase();
			} else {
				String error = "Error purchasing: " + result;
				Log.e(GOOGLEPLAYTAG, error);
				int token = EventPlugin.NewCallToken();
				EventPlugin.SetParamCount(token, 1);
				EventPlugin.SetValStr(error);
				EventPlugin.SetParam(token, 0);
				EventPlugin.TrigEvent("Dist_PurchaseFail", token);
			}
		}
	};
	
	static public IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(GOOGLEPLAYTAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (mHelper != null) {
				if (result.isSuccess()) {
					Log.d(GOOGLEPLAYTAG, "Consuming successful.");
					// The payload is the orderId supplied to GooglePlay_Purchase, when the
					// purchase object is available.
					if (purchase != null) {
						EventPlugin.TrigJavaEventBool("Dist_ConsumeSuccess", purchase.getDeveloperPayload());
					} else {
						EventPlugin.TrigJavaEventBool("Dist_ConsumeSuccess");
					}

					// Clearing the slot before PrepareConsumePurchase lets the next queued
					// purchase be announced at once.
					synchronized (mPurchaseLock) {
						currentPurchase = null;
					}
					PrepareConsumePurchase();
					return;
				}
				String error = "Error while consuming: " + result;
				Log.e(GOOGLEPLAYTAG, error);
				int token = EventPlugin.NewCallToken();
				EventPlugin.SetParamCount(token, 1);
				EventPlugin.SetValStr(error);
				EventPlugin.SetParam(token, 0);
				EventPlugin.TrigEvent("Dist_ConsumeFail", token);
			}
			// not consumed: put the current purchase back into the queue
			synchronized (mPurchaseLock) {
				purchases.add(currentPurchase);
				currentPurchase = null;
			}
			PrepareConsumePurchase();
		}
	};

	static private final String BASE64ENCODEDPUBLICKEY1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAge965VXCUPYFE8hGO7Rpqr7dzZfE";
	static private final String BASE64ENCODEDPUBLICKEY2 = "+uxJke39J5TWmHLmnVIKo0rYy5Kc36ioa/6s/nM8WGCLddHuhGnecdtETWbGN4I8M5HTYN/beBO3APkQFMNalG4W9pERkMz9029AvTEFCuGXOGzbHKXTFScnNiI68m";
	static private final String BASE64ENCODEDPUBLICKEY3 = "+OuPfVWQyKcUJK4Z+m0XJfemoiRRi3Y9gcqYIzPi+cLz/r/tZvlEvUj4P98wcdHCtJMA9E1MJUl4Q6iinm5hBrS+7uLc6spczHbCMqhKMICFzMBjr1lka3IazCkJJculXTE";
	static private final String BASE64ENCODEDPUBLICKEY4 = "+jjDBZ/SXYyFn48pQVdnz1zMa/CVYbvwXPrvTZ38JRzc1iDaA7RoA8OBQIDAQAB";

	/**
	 * Joins the four key pieces, creates the helper and starts asynchronous setup; a failed result
	 * or an exception triggers Dist_GooglePlayInitFail, while success only logs.
	 */
	static private void ConnectToGooglePlay() {
		String base64EncodedPublicKey = BASE64ENCODEDPUBLICKEY1 + BASE64ENCODEDPUBLICKEY2 + BASE64ENCODEDPUBLICKEY3 + BASE64ENCODEDPUBLICKEY4;
		mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);
		// enable debug logging
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		try {
			mHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
				public void onSetupFinished(IabResult result) {
					Log.d(GOOGLEPLAYTAG, "Setup finished.");

					if (!result.isSuccess()) {
						String error = "Problem setting up in-app billing: " + result;
						Log.d(GOOGLEPLAYTAG, error);
						int token = EventPlugin.NewCallToken();
						EventPlugin.SetParamCount(token, 1);
						EventPlugin.SetValStr(error);
						EventPlugin.SetParam(token, 0);
						EventPlugin.TrigEvent("Dist_GooglePlayInitFail", token);
						return;
					}

					Log.d(GOOGLEPLAYTAG, "Setup successful.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			EventPlugin.TrigJavaEventBool("Dist_GooglePlayInitFail");
		}
	}

	/**
	 * Takes the front of the queue into currentPurchase and triggers Dist_PurchaseSuccess with its
	 * sku, payload, original JSON and signature; does nothing if a purchase is already pending or
	 * the queue is empty.
	 */
	static private void PrepareConsumePurchase() {
		synchronized (mPurchaseLock) {
			if (currentPurchase != null) {
				return;
			}
			if (!purchases.isEmpty()) {
				Iterator<Purchase> itr = purchases.iterator();
				currentPurchase = itr.next();
				itr.remove();
			} else {
				return;
			}
			if (currentPurchase != null) {
				EventPlugin.TrigJavaEventBool("Dist_PurchaseSuccess", currentPurchase.getSku(), currentPurchase.getDeveloperPayload(), currentPurchase.getOriginalJson(), currentPurchase.getSignature());
			}
		}
	}

	/**
	 * Maps script-side names to handlers; billing calls are posted to the UI thread rather than
	 * run on the caller's thread.
	 */
	static private void RegGooglePlayMethod() {
		EventPlugin.RegHandler("GooglePlay_Init", new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("GooglePlay_Init step 1");
						ConnectToGooglePlay();
					}
				});
			}
		});
		EventPlugin.RegHandler("GooglePlay_Purchase", new Runnable() {
			public void run() {
				// Parameter 0 holds the product id and parameter 1 the order id, which is passed
				// to the purchase flow as its developer payload.
				EventPlugin.GetParam(0, 0);
				final String productId = EventPlugin.GetValStr();
				EventPlugin.GetParam(0, 1);
				final String orderId = EventPlugin.GetValStr();
				startTime = System.currentTimeMillis();
				System.out.println("GooglePlay_Purchase step 1 productId = " + productId + " orderId = " + orderId);
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							mHelper.launchPurchaseFlow(mainActivity, productId, RC_REQUEST, mPurchaseFinishedListener, orderId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		EventPlugin.RegHandler("GooglePlay_CheckConsumableItems", new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (Exception e) {
							e.printStackTrace();
							EventPlugin.TrigJavaEventBool("Dist_CheckConsumableItemsFail");
						}
					}
				});
			}
		});
		EventPlugin.RegHandler("GooglePlay_ConsumeItem", new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The pending purchase is read under the lock but consumed outside it;
						// with none pending the request is ignored without any event.
						Purchase purchase = null;
						synchronized (mPurchaseLock) {
							purchase = currentPurchase;
						}
						if (purchase != null) {
							try {
								mHelper.consumeAsync(purchase, mConsumeFinishedListener);
							} catch (Exception e) {
								e.printStackTrace();
								EventPlugin.TrigJavaEventBool("Dist_ConsumeFail");
							}
						}
					}
				});
			}
		});
		// Returns the pending purchase to the back of the queue and announces the next one; with a
		// single purchase, the same one is announced again.
		EventPlugin.RegHandler("GooglePlay_IgnoreConsumeItem", new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						synchronized (mPurchaseLock) {
							if (currentPurchase != null) {
								synchronized (mPurchaseLock) {
									purchases.add(currentPurchase);
									currentPurchase = null;
								}
							}
						}
						PrepareConsumePurchase();
					}
				});
			}
		});
		EventPlugin.RegHandler("GooglePlay_GetSkuDetail", new Runnable() {
			public void run() {
				EventPlugin.GetParam(0, 0);
				final String productId = EventPlugin.GetValStr();
				
				// Unlike the other handlers this runs on the caller's thread, and the JSON is
				// returned as parameter 0 of call token 1 instead of through an event.
				String skuDetail = mHelper.getSkuDetailJson(productId);
				
				EventPlugin.SetParamCount(1, 1);
				EventPlugin.SetValStr(skuDetail);
				EventPlugin.SetParam(1, 0);
				
			}
		});
	}

	static public void OnStart() {
	}

	static public void OnStop() {
	}

	/**
	 * Nulling mHelper makes late listener callbacks return early instead of using a disposed
	 * helper.
	 */
	static public void OnDestroy() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
	}

	/**
	 * Returns false when the helper throws, so the caller can treat the result as unhandled.
	 */
	static public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		try {
			handled = mHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handled;
	}

	static public void OnCreate() {
	}

	static public void OnResume() {
	}

	static public void OnNewIntent(Intent intent) {
	}

	/**
	 * Only registers handlers; billing setup waits for the GooglePlay_Init event.
	 */
	static public void Init() {
		RegGooglePlayMethod();
	}

	/**
	 * Returns a wrapper that, when run, posts raw to the UI thread instead of running it on the
	 * current thread.
	 */
	static public Runnable RunOnUIThread(final Runnable raw) {
		return new Runnable() {
			public void run() {
				mainActivity.runOnUiThread(raw);
			}
		};
	}
}
