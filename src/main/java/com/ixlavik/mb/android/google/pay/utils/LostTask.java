/*
 * Sends one purchase's parameters to the server with OrderRequest, retrying on a timed schedule. A
 * local database copy of the order is kept until the server accepts it. The constructor stores the
 * order through OrderDao unless its orderId is already present. run starts notifyServerRequest,
 * which takes the next attempt number and posts it to mHandler with a delay. The handler sends the
 * request. Success deletes the stored row. Failure calls notifyServerRequest again, so attempts
 * chain until a request succeeds or six have been made. When isOrderLost is false, the caller's
 * callback fires after the first attempt, whether that attempt succeeds or fails.
 */
package com.ixlavik.mb.android.google.pay.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlavik.mb.android.common.base.ProguardMethod;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.google.pay.bean.Order;
import com.ixlavik.mb.android.google.pay.request.OrderRequest;
import com.ixlavik.mb.android.google.pay.database.OrderDao;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LostTask implements ProguardMethod ,Runnable {
	////////Log标示///////
	private String TAG = "GooglePaySDK";

    /**
     * Per-instance attempt counter shared by the constructor and notifyServerRequest.
     */
    AtomicInteger atomicInteger = new AtomicInteger(1);
	private CallBackListerner callBackListerner;
	private volatile int count;
	private String playerId;
	private long ordertime;
	private OrderDao mOperator;
	private boolean isOrderLost ;
    private HashMap<String, String> params;
    private Activity activity;

    public LostTask(Activity activity, HashMap<String, String> params, String playerId, long ordertime,
			CallBackListerner callBackListerner, boolean isLostOrder) {
		Log.d(TAG , "LostTask()");
        this.params = params;
		this.callBackListerner = callBackListerner;
		// Resets the counter from 1 to 0, so the first notifyServerRequest call gets attempt 0 and
		// sends at once.
		count = atomicInteger.getAndSet(0);
		this.playerId = playerId;
		this.ordertime = ordertime;
		mOperator = new OrderDao(activity.getApplicationContext());
		isOrderLost = isLostOrder;
        this.activity = activity;
		// Skipping duplicates means retrying the same orderId does not add a second local row.
		if (!HasOrderID(params.get("orderId"))) {
			insertOrderId(playerId, ordertime, params);
		}
	}

	@Override
	public void run() {
		Logger.info(TAG, "LostTask->run，跑起啦！");
		notifyServerRequest();
	}

/**
 * Built with the no-argument Handler constructor, so requests start on the looper of the thread
 * that constructs this task.
 */
public Handler mHandler = new Handler() {

    // msg.what is the attempt number
    @Override
    public void handleMessage(Message msg) {
        // The attempt number, carried in msg.what; it shadows the count field.
        int count = msg.what;
        final String OrderID = params.get("orderId");
        // The loop always breaks after one pass, so each message sends exactly one request.
        while (true) {

            OrderRequest request = OrderRequest.create(params, new OnHttpResponseListener<Order>() {

                @Override
                public void onSuccess(Order result) {
                    // The success callback fires only for a new purchase (isOrderLost false) and
                    // only when attempt 0 succeeds.
                    if (!isOrderLost) {
                        if (count == 0) {
                            payLedouSdkSuccess();
                        }
                    }
                    Log.d(TAG , "本地补单请求成功");
                    deleteOrderId(OrderID);
                }

                @Override
                public void onFailure(String code, String message) {
                    if (isOrderLost) {
                        // For a lost order, a failure with code "E00000001" stops retrying and
                        // leaves the local row in place; any other code schedules the next
                        // attempt.
                        if (!code.equals("E00000001")) {
                            notifyServerRequest();
                        }
                    } else {
                        // For a new purchase, the success callback also fires when attempt 0
                        // fails, and retrying continues.
                        if (count == 0)
                            payLedouSdkSuccess();
                        notifyServerRequest();
                    }
                }
            });
            request.send();
            break;
        }
    }
};

	public void payLedouSdkSuccess() {
		if (callBackListerner != null) {
            // Posts to the activity's UI thread and always passes null as the result.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBackListerner.onSuccess(null);
                }
            });
		}
	}
	/**
	 * 定时通知服务器
	 */
	public void notifyServerRequest() {

        // Attempts 0 to 5 are posted with delays of 0, 10, 20, 30, 40 and 50 seconds. For example,
        // the third call gets 2 and waits 20 seconds. A seventh call gets 6 and only logs, so at
        // most six requests are sent.
        count = atomicInteger.getAndIncrement();
		if (count <= 5) {
			switch (count) {
				case 0:
					Log.d(TAG , "第一次请求");
					mHandler.sendEmptyMessage(count);
					break;
				case 1:
					Log.d(TAG , "补单->30s");
					mHandler.sendEmptyMessageDelayed(count, 10 * 1000);
					break;
				case 2:
					Log.d(TAG , "补单->1分钟");
					mHandler.sendEmptyMessageDelayed(count, 20 * 1000);
					break;
				case 3:
					Log.d(TAG , "补单->3分钟");
					mHandler.sendEmptyMessageDelayed(count, 30 * 1000);
					break;
				case 4:
					Log.d(TAG , "补单->5分钟");
					mHandler.sendEmptyMessageDelayed(count, 40 * 1000);
					break;
				case 5:
					Log.d(TAG , "补单->10分钟");
					mHandler.sendEmptyMessageDelayed(count, 50 * 1000);
					break;
			}
		} else {
			Log.e(TAG , "LostTask 唉本次补单五次，最后还是失败了！");
		}
	}

	// Stores the order in the local database
	public  synchronized void insertOrderId(String playerid , long ordertime,HashMap<String , String> params) {
		// Column values are copied from params; any key missing from params is stored as null.
		ContentValues values = new ContentValues();
		values.put("playerId", playerid);
		values.put("orderId_time",ordertime);
		values.put("packageName", params.get("packageName"));
		values.put("productId", params.get("productId"));
		values.put("token", params.get("token"));
		values.put("orderId", params.get("orderId"));
		values.put("subscrid", params.get("subscrid"));
		values.put("purchaseTime", params.get("purchaseTime"));
		values.put("sign", params.get("sign"));
		mOperator.insert(values);
	}

	// Checks whether the order is already stored locally
	public synchronized boolean HasOrderID(String OrderID) {
		boolean HasOrderID = false;
		Cursor cursor = mOperator.query(null, "orderId=?", new String[]{OrderID}, null);

		// moveToFirst returns true when at least one row matches the orderId; the cursor is closed
		// before returning.
		HasOrderID = cursor.moveToFirst();
		cursor.close();
		return HasOrderID;
	}

	public synchronized void deleteOrderId(String OrderID) {
		String whereClause = "orderId = ?";
		// Removes every local row with this orderId; it is called once the server has accepted the
		// order.
		mOperator.delete(whereClause, new String[]{String.valueOf(OrderID)});
	}
}
