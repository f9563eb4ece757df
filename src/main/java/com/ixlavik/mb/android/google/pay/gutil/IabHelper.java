/*
 * Drives billing through mService once startSetup connects. mSetupDone becomes true only when the
 * store reports in-app billing OK, and checkSetupDone gates every later query, flow and
 * consumption. mAsyncOperation lets only one flow, consumption or inventory refresh run at a time.
 * A purchase flow keeps it, together with mRequestCode, mPurchaseListener and mPurchasingItemType,
 * until handleActivityResult receives the buy screen's answer. Worker threads post answers through
 * a main-looper Handler. dispose sets mDisposed, so later calls throw and pending answers are
 * dropped. Call order: construct, startSetup, wait for a successful setup result, then query, buy
 * or consume, and call dispose last.
 */
package com.ixlavik.mb.android.google.pay.gutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing helper over the Play billing service (API version 3). Setup binds the service;
 * the inventory is read synchronously; a purchase or subscription flow opens the store's buy
 * screen for a result, which the host hands back through handleActivityResult; consumption runs
 * on a worker thread and answers on the main thread. One flow or consumption at a time.
 * No signature is checked on the device: the purchase token and signature go on to the game
 * server, which verifies them.
 */
public final class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Passed as the API version to every call on the billing service.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Store response codes. Only OK and billing unavailable are named; the rest arrive as plain
	 * ints.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Helper codes are negative so they never clash with store codes. getResponseDesc finds the
	 * text of each at index -1000 - code of HELPER_DESC.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_MISSING_TOKEN = -1007;
	static final int IABHELPER_UNKNOWN_ERROR = -1008;
	static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * Indexed by store code: code 7 gives "7:Item Already Owned". The order of both arrays must
	 * follow their codes.
	 */
	private static final String[] BILLING_DESC = {"0:OK", "1:User Canceled", "2:Service Unavailable",
			"3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
			"7:Item Already Owned", "8:Item not owned"};
	/**
	 * Index i holds the text of helper code -1000 - i, e.g. index 5 for -1005. The -1003 text has
	 * no constant here.
	 */
	private static final String[] HELPER_DESC = {"0:OK", "-1001:Remote exception during initialization",
			"-1002:Bad response received", "-1003:Purchase signature verification failed",
			"-1004:Send intent failed", "-1005:User cancelled", "-1006:Unknown purchase response",
			"-1007:Missing token", "-1008:Unknown error", "-1009:Subscriptions not available",
			"-1010:Invalid consumption attempt"};

	public interface OnSetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	/**
	 * info is non-null only for a successful, parsed purchase.
	 */
	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase info);
	}

	/** Answers a consumption. */
	public interface OnInventoryListener {
		void onResult(IabResult result);
	}

	/**
	 * Called on the main thread with the purchase that was passed in.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * inventory is null when the refresh failed; result then holds the failing code.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/** Thrown when a flow, consumption or inventory query starts while another one runs. */
	public static final class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * Set when the service connects, and set to null on disconnect and on dispose.
	 */
	public IInAppBillingService mService;

	private final Context mContext;
	/**
	 * Bound to the main looper, so answers from worker threads reach listeners on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ServiceConnection mServiceConn;
	private boolean mDebugLog = false;
	/**
	 * Stays false after a failed setup, so every gated call then throws IllegalStateException.
	 */
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	/**
	 * Read by queryInventory and launchFlow to skip or refuse subscription work.
	 */
	private boolean mSubscriptionsSupported = false;
	/**
	 * Name of the running async operation, or null. It is read and written only by the
	 * synchronized flag methods.
	 */
	private String mAsyncOperation = null;

	/**
	 * State of the one running purchase flow, kept from launchFlow until handleActivityResult runs
	 * or dispose clears the listener.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param base64PublicKey the app's licence key from the Play console; it is not used on the
	 *                        device (see the class comment).
	 */
	public IabHelper(Context context, String base64PublicKey) {
		// Only the application context is kept, and it is the one that binds and unbinds the
		// service. The key argument is not stored.
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service; the listener hears once whether billing v3 is supported. */
	public void startSetup(final OnSetupFinishedListener listener) {
		checkNotDisposed();
		// A second setup after a successful one throws. After a failed one, mSetupDone is still
		// false.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, and the listener is not
				// called.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				String packageName = mContext.getPackageName();
				int response;
				try {
					// A null interface counts as billing unavailable (code 3) rather than failing.
					response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// Subscriptions are checked only when in-app billing is OK. mSetupDone is
						// set after that check, so a RemoteException in it leaves setup undone
						// with code -1001.
						mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
								ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						mSetupDone = true;
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing service connected, response " + response);
				if (listener != null) {
					listener.onSetupFinished(new IabResult(response,
							response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Only the service reference is dropped; mSetupDone is left as it is.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// bindService is tried only when the store package resolves the bind action. If that
		// fails, the listener hears code 3 synchronously, before startSetup returns; otherwise it
		// hears later from onServiceConnected.
		if (services == null || services.isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			if (listener != null) {
				listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Billing service unavailable on device."));
			}
		}
	}

	/** Unbinds the service; the helper cannot be used afterwards. */
	public void dispose() {
		logDebug("Disposing.");
		// dispose may run twice: the second time mServiceConn is null and nothing is unbound.
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		// Setting mDisposed makes checkNotDisposed throw and stops worker threads from posting
		// answers.
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Reads what is owned (in-app items, and subscriptions where supported) and, when
	 * querySkuDetails is true, the details of those products and of the extra ones named.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus) throws IabException {
		// Runs on the caller's thread with blocking service calls. The steps run in order: owned
		// in-app items, in-app details, owned subscriptions, subscription details. The first
		// non-OK code is thrown, and remote and JSON failures become -1001 and -1002.
		checkNotDisposed();
		checkSetupDone("queryInventory");
		try {
			Inventory inv = new Inventory();
			int r = queryPurchases(inv, ITEM_TYPE_INAPP);
			if (r != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(r, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
				if (r != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(r, "Error refreshing inventory (querying prices of items).");
				}
			}
			if (mSubscriptionsSupported) {
				r = queryPurchases(inv, ITEM_TYPE_SUBS);
				if (r != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
				}
				if (querySkuDetails) {
					r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
					if (r != BILLING_RESPONSE_RESULT_OK) {
						throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
					}
				}
			}
			return inv;
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
	}

	/** queryInventory without product details, on a worker thread; answers on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		// The flag is taken on the caller's thread, so a second start throws there rather than on
		// the worker.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(false, null, null);
				} catch (IabException e) {
					result = e.getResult();
				}
				// Released before the answer is posted, so the listener may start the next
				// operation at once.
				flagEndAsync();
				final IabResult fResult = result;
				final Inventory fInv = inv;
				if (!mDisposed && listener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onQueryInventoryFinished(fResult, fInv);
						}
					});
				}
			}
		}).start();
	}

	/** The store's details JSON of one product (in-app or subscription), or "" when unknown. */
	public String getSkuDetailJson(String sku) {
		// Not gated by setup or dispose checks. It needs only a connected service and returns ""
		// without one.
		if (mService == null) {
			return "";
		}
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		try {
			// In-app is asked first, then subscriptions. A non-OK or empty answer for one type
			// moves on to the next.
			for (String itemType : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
				ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
				if (details.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK && list != null && !list.isEmpty()) {
					return list.get(0);
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Remote exception while querying sku details: " + e);
		}
		return "";
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	private void launchFlow(Activity act, String sku, String itemType, int requestCode,
			OnPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		// Refused before the flag is taken: the listener hears -1009 synchronously and no flow
		// starts.
		if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
			if (listener != null) {
				listener.onPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
						"Subscriptions are not available."), null);
			}
			return;
		}
		// On success the flag stays taken after this method returns, until handleActivityResult
		// releases it.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			// extraData goes to the store with the buy request.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored only once the buy intent is OK, just before the buy screen opens for this
				// request code.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				mPurchasingItemType = itemType;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Every failure path releases the flow and the flag before telling the listener, which
		// gets a null purchase.
		mPurchaseListener = null;
		flagEndAsync();
		if (listener != null) {
			listener.onPurchaseFinished(result, null);
		}
	}

	/**
	 * Finishes the running purchase flow with the buy screen's answer. Returns false when the
	 * result is not the flow's (another request code, or no flow running).
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign or stale result returns false and changes nothing, so the host can handle it
		// elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// The listener is claimed and the flag released first. A repeated result then returns
		// false, and the listener may start a new operation.
		OnPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// Checks run in this order: cancel wins even without data, then missing data, then any
		// other activity result. For example, RESULT_OK with RESPONSE_CODE 7 gives result 7 and a
		// null purchase.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else {
			// A missing RESPONSE_CODE extra counts as OK.
			int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(responseCode, "Problem purchasing item.");
			} else if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
			} else {
				try {
					// The purchase takes the item type of the flow that was launched.
					purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		if (listener != null) {
			listener.onPurchaseFinished(result, purchase);
		}
		return true;
	}

	/**
	 * Adapter overload: the listener gets only the result, not the purchase.
	 */
	public void consumeAsync(Purchase purchase, final OnInventoryListener listener) throws IabAsyncInProgressException {
		consumeAsync(purchase, new OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (listener != null) {
					listener.onResult(result);
				}
			}
		});
	}

	/** Consumes an owned in-app item on a worker thread; answers on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// consume blocks on the worker thread. Its result is posted only when the helper
				// has not been disposed.
				final IabResult result = consume(purchase);
				flagEndAsync();
				if (!mDisposed && listener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onConsumeFinished(purchase, result);
						}
					});
				}
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		// Checked before any service call: only in-app items can be consumed (-1010), and an empty
		// token gives -1007.
		if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
			return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.itemType + "' can't be consumed.");
		}
		if (TextUtils.isEmpty(purchase.getToken())) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.sku);
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			logDebug("Consume of " + purchase.sku + ", response " + response);
			// The store code is passed through unchanged; only the message depends on success.
			return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
					? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	/** Owned purchases of one type, page by page, into the inventory. */
	private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
		// Pages through the owned items. Each reply may carry a continuation token, and the loop
		// stops when the token is null or empty.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			// A failing page returns its code, but purchases from earlier pages remain in inv.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signature lists are paired by index, so missing or unequal lists give
			// -1002.
			if (data == null || signatures == null || data.size() != signatures.size()) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); i++) {
				inv.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Details of the owned products of one type and of the extra ones named, into the inventory. */
	private int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Starts from the owned SKUs of this type and adds the extras without duplicates, keeping
		// their order. All of them go in one request.
		ArrayList<String> skus = new ArrayList<String>(inv.getSkusByType(itemType));
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		// With nothing to ask, returns OK without calling the service.
		if (skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (list == null) {
			return IABHELPER_BAD_RESPONSE;
		}
		for (String json : list) {
			inv.addSkuDetails(new SkuDetails(itemType, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** A readable text for a store response code (0..8) or a helper error code (-1001..). */
	public static String getResponseDesc(int code) {
		// Trace: -1005 gives index 5 and "-1005:User cancelled". -1011 gives index 11, which is
		// past the end, so "-1011:Unknown". -5 matches neither branch and gives "-5:Unknown".
		if (code <= -1000) {
			int index = -1000 - code;
			if (index < HELPER_DESC.length) {
				return HELPER_DESC[index];
			}
		} else if (code >= 0 && code < BILLING_DESC.length) {
			return BILLING_DESC[code];
		}
		return code + ":Unknown";
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * Synchronized so the check and the set cannot interleave between the caller and a worker
	 * thread.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = null;
	}

	/**
	 * Silent unless enableDebugLogging(true) was called.
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
