/*
 * Wraps an IabHelper in a single shared instance that drives in-app billing. startSetup creates
 * the helper and, once setup succeeds, loads the owned-purchase inventory, which checkPurchase and
 * isSubscribed then read. purchase and subscribe launch the buy flows, tag each one with a payload
 * made of the cached player id, an underscore and the caller's player id, and turn the IabResult
 * into a PurchaseListener success, cancel or ErrCode failure. handleActivityResult has to receive
 * the activity result for those flows. mHelper stays null until startSetup runs, so every other
 * method needs that call first.
 */
package com.ixlavik.mb.android.google.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.google.pay.gutil.IabException;
import com.ixlavik.mb.android.google.pay.gutil.IabHelper;
import com.ixlavik.mb.android.google.pay.gutil.IabResult;
import com.ixlavik.mb.android.google.pay.gutil.Inventory;
import com.ixlavik.mb.android.google.pay.gutil.Purchase;
import com.ixlavik.mb.android.google.pay.manager.GooglePayManager;

import java.util.ArrayList;

public final class GoogleHelperManager {
	private final String TAG = "GoogleHelperManager";
	private static GoogleHelperManager sInstance = null;
	private IabHelper mHelper;
	private boolean mSetupDone = false;
	/**
	 * Snapshot of owned purchases from the last queryInventory. It is null until then, and
	 * checkPurchase and isSubscribed use it without a null check.
	 */
	private Inventory mInventory;
	private Context mContext=null;
	private String mPublicKey = "YOUR_BASE64_PUBLIC_KEY";

	private GoogleHelperManager() {

	}

	/**
	 * Not synchronized, and every call replaces the stored context, so startSetup and
	 * querySkuDetails use whichever context was passed most recently.
	 */
	public static GoogleHelperManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleHelperManager();
		}
		sInstance.mContext = context;
		return sInstance;
	}

	private static void setPublicKey(String key) {
		sInstance.mPublicKey = key;
	}

	public final void startSetup() {

		TextUtils.isEmpty(mPublicKey);
		try {
			// Each call builds a new helper that replaces the earlier one.
			mHelper = new IabHelper(mContext, mPublicKey);
			mHelper.enableDebugLogging(true);
			mHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
				@Override
				public final void onSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						// The inventory is queried before mSetupDone is set, so by the time
						// isSetupDone returns true the query has already run, whether it loaded or
						// failed.
						queryInventory();
						mSetupDone = true;
						Logger.info(TAG, "startSetup  isSuccess");
					} else {
						Logger.info(TAG, "startSetup  Failure");
					}
				}
			});
		} catch (Exception e) {
			
		}

	}

	public final boolean isSetupDone() {
		return mSetupDone;
	}

	public final void queryInventory() {
		try {
			// Blocking call; if it throws IabException, the previous mInventory is kept.
			mInventory = mHelper.queryInventory(true, null, null);
		} catch (IabException e) {
			e.printStackTrace();
		}
	}

	public final void checkPurchase(final String skuProductId,
			final ResultCallback callback) {
		Logger.debug(TAG, "checkpurchese");
	
		// Refreshes the inventory first so that a purchase made since setup is seen. An owned SKU
		// is consumed and the outcome reported; otherwise callback gets true at once.
		queryInventory();
		if (mInventory.hasPurchase(skuProductId)) {			
			consumePurchase(getPurchase(skuProductId), callback);
		} else {
			callback.onResult(true);
		}

	}

	/**
	 * 消耗 可重复购买道具
	 */
	public final void consumePurchase(Purchase purchase,
			final ResultCallback callback) {
		try {
			mHelper.consumeAsync(purchase, new IabHelper.OnInventoryListener() {
				@Override
				public final void onResult(IabResult result) {
					// Arrives asynchronously; callback gets true only when the IabResult is a
					// success.
					if (result.isSuccess()) {
						// 成功
						callback.onResult(true);
					} else {
						// 失败
						callback.onResult(false);
					}
				}
			});
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			// Another asynchronous helper operation is already running, so nothing is consumed and
			// callback gets false synchronously.
			callback.onResult(false);
		}
	}

	/**
	 * 根据SKU获取Purchase信息
	 * 
	 * @param skuProductId
	 * @return
	 */
	private Purchase getPurchase(String skuProductId) {
		return mInventory.getPurchase(skuProductId);
	}

	/**
	 * 购买道具
	 */
	public final void purchase(Activity activity, final String skuProductId,
			final PurchaseListener listener, final String playerId) {

		try {
			// The final argument is the payload: a cached id "p1" and a playerId "42" give
			// "p1_42", which isSubscribed later splits.
			mHelper.launchPurchaseFlow(activity, skuProductId, GooglePayManager.REQUEST_CODE,
					new IabHelper.OnPurchaseFinishedListener() {
						@Override
						public final void onPurchaseFinished(
								IabResult result, Purchase info) {
							if (result.isSuccess()) {
								listener.onSuccess(info);
							} else {
								// 购买失败分析原因
								if (result.getResponse() == -1005) {
									listener.onCancel();
								} else {
									// Any failure other than -1005, which is reported through
									// onCancel, is mapped to an ErrCode. Codes 2 to 8 and -1006
									// get named errors and anything else becomes UNKNOWN_ERROR;
									// for example, 4 gives ITEM_UNAVAILABLE.
									ErrCode errCode;
									switch (result.getResponse()) {
									case 2:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
										break;
									case 3:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
										break;
									case 4:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
										break;
									case 5:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
										break;
									case 6:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ERROR;
										break;
									case 7:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
										break;
									case 8:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
										break;
									case -1006:
										errCode = ErrCode.IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
										break;
									default:
										errCode = ErrCode.UNKNOWN_ERROR;
										break;
									}
									// 回调
									listener.onFailure(errCode);
								}
							}
						}
					}, SkynetCache.getInstance().getPlayerId() + "_"
							+ playerId);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			// The flow was not launched because another asynchronous operation is in progress.
			listener.onFailure(ErrCode.UNKNOWN_ERROR);
		}
	}

	/**
	 * 订阅道具
	 */
	public final void subscribe(Activity activity, final String skuProductId,
			final PurchaseListener listener, final String playerId) {

		try {
			mHelper.launchSubscriptionPurchaseFlow(activity, skuProductId,
					GooglePayManager.REQUEST_CODE, new IabHelper.OnPurchaseFinishedListener() {
						@Override
						public final void onPurchaseFinished(
								IabResult result, Purchase info) {
							if (result.isSuccess()) {
								// The consume result is ignored, and onSuccess fires straight away
								// without waiting for it.
								consumePurchase(info, new ResultCallback() {
									@Override
									public final void onResult(boolean success) {
									}
								});
								listener.onSuccess(info);
							} else {
								// Unlike purchase, a response of 1 is also reported here as a
								// cancellation.
								if (result.getResponse() == -1005
										|| result.getResponse() == 1) {
									listener.onCancel();
								} else {

									ErrCode errCode;
									switch (result.getResponse()) {
									case 1:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
										break;
									case 2:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
										break;
									case 3:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
										break;
									case 4:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
										break;
									case 5:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
										break;
									case 6:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ERROR;
										break;
									case 7:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
										break;
									case 8:
										errCode = ErrCode.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
										break;
									case -1006:
										errCode = ErrCode.IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
										break;
									default:
										errCode = ErrCode.UNKNOWN_ERROR;
										break;
									}
									// 回调
									listener.onFailure(errCode);
								}
							}
						}
					}, SkynetCache.getInstance().getPlayerId() + "_"
							+ playerId);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			listener.onFailure(ErrCode.UNKNOWN_ERROR);
		}
	}

	public final boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Activities should route onActivityResult here for flows launched with
		// GooglePayManager.REQUEST_CODE; the helper's return value is passed back unchanged.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public final boolean isSubscribed(String skuItemId) {
		// Reads the cached inventory without refreshing it. For an owned SKU, the payload text
		// before the first underscore must equal the cached player id, so "p1_42" matches "p1". An
		// SKU that is not owned returns true.
		if (mInventory.hasPurchase(skuItemId)) {
			String payString = mInventory.getPurchase(skuItemId).getPayload();
			String[] idsInPayload = payString.split("_");
			final String playerInPayload = idsInPayload[0];
			return playerInPayload.equals(SkynetCache.getInstance().getPlayerId());
		} else {
			Log.d(TAG, "未拥有该订阅道具");
			return true;
		}

	}

	/**
	 * 获取ProductId
	 * 
	 * @param paramString
	 * @return
	 */
	private static String getProductId(String paramString) {
		// Keeps the text before the first underscore, so "abc_1" gives "abc" and a string with no
		// underscore comes back whole.
		return paramString.split("_")[0];
	}

	public interface PurchaseListener {
		public void onSuccess(Purchase info);

		public void onFailure(ErrCode error);

		public void onCancel();
	}

	public interface ResultCallback {
		public void onResult(boolean success);
	}

	/*
	 * 调用Google Play Billing API，获取skuDetails信息
	 * 
	 * @return skuDetails ArrayList
	 */
	public final ArrayList<String> querySkuDetails(String itemType,
			ArrayList<String> skuList) {
		ArrayList skuDetails;
		Bundle querySkus = new Bundle();
		// The SKU list is sent under the ITEM_ID_LIST key of the request bundle.
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			int apiVersion = 3;
			// Calls the helper's service object directly with API version 3. The method returns
			// DETAILS_LIST, which may be null, only when RESPONSE_CODE is 0; any other code or any
			// exception gives null.
			Bundle skuDetailsBundle = mHelper.mService.getSkuDetails(
					apiVersion, mContext.getPackageName(), itemType, querySkus);
			int response = skuDetailsBundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				skuDetails = skuDetailsBundle.getStringArrayList("DETAILS_LIST");
				if (skuDetails != null) {
					Logger.debug(TAG, "querySkus" + skuDetails.toString());
				}
				return skuDetails;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
