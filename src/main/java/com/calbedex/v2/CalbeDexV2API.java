/*
 * Queues analytics reports onto one single-thread executor, so each report runs off the caller's
 * thread and in the order it was submitted. initApi stores the context, runs the setup steps, sets
 * mInitSuccess and posts a device-start record. Most other methods check that flag, hand their
 * argument to a matching handler's setValue, have AssembleHandler build a LinkedHashMap and post
 * it through HttpClientRequest. Because the flag is set only inside a queued task, initApi must be
 * called before any event: an event queued ahead of it finds the flag false and is logged and
 * dropped.
 */
package com.calbedex.v2;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.DefaultExceptionHandler;
import com.calbedex.v2.error.LogoutDataHandler;
import com.calbedex.v2.error.isEmptyHandler;
import com.calbedex.v2.handler.AssembleHandler;
import com.calbedex.v2.handler.CustomEventFlowHandler;
import com.calbedex.v2.handler.EnterCompletedFlowHandler;
import com.calbedex.v2.handler.InitParamHandler;
import com.calbedex.v2.handler.ItemFlowHandler;
import com.calbedex.v2.handler.ItemMoneyFlowHandler;
import com.calbedex.v2.handler.LevelTaskFlowHandler;
import com.calbedex.v2.handler.LoadingCompletedHandler;
import com.calbedex.v2.handler.MoneyFlowHandler;
import com.calbedex.v2.handler.PlayerExpFlowHandler;
import com.calbedex.v2.handler.PlayerLoginHandler;
import com.calbedex.v2.handler.PlayerLogoutHandler;
import com.calbedex.v2.handler.PlayerRegisterHandler;
import com.calbedex.v2.handler.RoleFlowHandler;
import com.calbedex.v2.handler.RoundFlowHandler;
import com.calbedex.v2.handler.SnsFlowHandler;
import com.calbedex.v2.odr.ODRAPI;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.LevelTaskVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 联运系统主入口，使用SDK方法封装
 */
public class CalbeDexV2API {

	/**
	 * Written to the log each time initApi's task runs.
	 */
	private static final String VERSION = "v1.5.1";

	/**
	 * Set by initApi's task and used as the Context for every later request; it stays null until
	 * that task has run.
	 */
	private static Context mApplicationContext;
	
	/**
	 * Read and written in this file only inside tasks on executorService, which run one at a time.
	 * It turns true only after every setup call in initApi returns.
	 */
	private static boolean mInitSuccess = false;
	
	/**
	 * One worker thread, so queued tasks run strictly in submission order. Initialization
	 * therefore finishes before any event queued after it, and the setValue and assemble steps of
	 * different events never interleave.
	 */
	private static ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	/**
	 * 初始化SDK，并上报设备启动数据
	 * @param context
	 */
	public static void initApi(final Context context,final  String appId ,final String appKey , final String channelID,final String deviceId, final String sdkVersion) {
		// Everything, including storing the context, happens on the worker thread, so initApi
		// returns before any of this has run.
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("Dsv2Trackstat","dlog version info: "+ VERSION);
				mApplicationContext = context;
				InitParamHandler.init(context,appId,appKey,channelID,deviceId,sdkVersion);
				//全局加载配置文件。
				SDKConfig.checkConfigIgnoreServer(context);
				//odr操作
				ODRAPI.initialize(context);
				DefaultExceptionHandler.init(context);
				LogoutDataHandler.init(context);
				// Reached only if all five setup calls return; if one throws, the task ends before
				// this line, the flag stays false and every later guarded event is dropped.
				mInitSuccess = true;


					
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getDeviceStartMap();
					// A null from the check means the device-start map failed validation and
					// nothing is sent; otherwise the original dataMap, not the checked map, is
					// posted.
					LinkedHashMap<String, Object> ChectdataMap = isEmptyHandler.DeviceStartIsEmpty(dataMap);
					if (ChectdataMap == null){
						Log.d("Dsv2Trackstat", "data is null");
					} else {
					HttpClientRequest.requestData(context, "", "POST", dataMap);
					}
			}
		});
	}
	
	/**
	 * 玩家注册统计
	 * @param entity
	 */
	public static void PlayerRegister(final RequestVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// The same guard appears in every event method except MutableFlow. An event that
				// reaches the queue before initApi's task has completed is logged and discarded,
				// not retried.
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				// The assembler takes no arguments, so the entity can reach it only through what
				// setValue stores; setValue must stay before the assemble call.
				PlayerRegisterHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getPlayerRegisterMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 玩家登陆统计，同时缓存对应的登出数据
	 * @param entity
	 */
	public static void PlayerLogin(final RequestVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				PlayerLoginHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getPlayerLoginMap();
					// A null from this check skips both the login post and the logout caching
					// below.
					LinkedHashMap<String, Object> ChectdataMap = isEmptyHandler.PlayerLoginIsEmpty(dataMap);
					if (ChectdataMap == null){
						Log.d("Dsv2Trackstat", "data is null");
					} else {
						// Only after a valid login has been posted is a logout record built from
						// the same entity and passed to insertLogoutDataqurest instead of being
						// sent, which matches the Javadoc's note that login caches its logout
						// data.
						HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
						PlayerLogoutHandler.setValue(entity);
						LinkedHashMap<String, Object> LogoutdataMap = AssembleHandler.getPlayerLogoutMap();
						LinkedHashMap<String, Object> logoutChectdataMap = isEmptyHandler.PlayerLogoutIsEmpty(LogoutdataMap);
						if (logoutChectdataMap == null){
							Log.d("Dsv2Trackstat", "data is null");
						} else {
							HttpClientRequest.insertLogoutDataqurest(mApplicationContext,"","POST",LogoutdataMap);
						}
					}
				}
			}
		});
	}
	
	/**
	 * 玩家登出统计
	 * @param entity
	 */
	public static void PlayerLogout(final RequestVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				PlayerLogoutHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getPlayerLogoutMap();
					// The map is checked as in PlayerLogin, then sent through logoutrequestData
					// rather than requestData.
					LinkedHashMap<String, Object> ChectdataMap = isEmptyHandler.PlayerLogoutIsEmpty(dataMap);
					if (ChectdataMap == null){
						Log.d("Dsv2Trackstat", "data is null");
					} else {
					HttpClientRequest.logoutrequestData(mApplicationContext, "", "POST", dataMap);
					}
				}
			}
		});
	}
	
	/**
	 * 货币流通统计
	 * @param entity
	 */
	public static void MoneyFlow(final MoneyVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				// Same setValue-then-assemble order as PlayerRegister; no emptiness check is made,
				// so the map is posted whatever it holds.
				MoneyFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getMoneyFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 道具流通统计
	 * @param entity
	 */
	public static void ItemFlow(final ItemVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				ItemFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getItemFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 道具货币统计
	 * @param entity
	 */
	public static void ItemMoneyFlow(final ItemMoneyVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
					// Like MoneyFlow, posts without an emptiness check once the flag is set.
					ItemMoneyFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getItemMoneyFlowMap();
					HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 玩家经验值统计
	 * @param entity
	 */
	public static void PlayerExpFlow(final PlayerExpVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				PlayerExpFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getPlayerExpFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 社交统计
	 * @param entity
	 */
	public static void SnsFlow(final SnsVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				SnsFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getSnsFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 副本回合统计
	 * @param entity
	 */
	public static void RoundFlow(final RoundVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				RoundFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getRoundFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 角色等级流通统计
	 * @param entity
	 */
	public static void RoleFlow(final RoleVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				// Follows the same guarded setValue, assemble and post sequence as the other flow
				// methods.
				RoleFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getRoleFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	

	
	/**
	 * 自定义事件统计
	 * @param entity
	 */
	public static void CustomEventFlow(final CustomEventVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				CustomEventFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getCustomEventFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * Empty body, so calling it has no effect.
	 */
	@Deprecated
	public static void onResume(Context context) {
	}
	
	/**
	 * Empty body, so calling it has no effect.
	 */
	@Deprecated
	public static void onPause(Context context) {
	}

	/**
	 * 加载完成统计
	 * @param loadingTime	加载耗时
	 */
	public static void LoadingCompleted(final int loadingTime) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				// The int goes to the handler unchanged; no range check is made here, so zero or
				// negative loading times pass straight through.
				LoadingCompletedHandler.setValue(loadingTime);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getLoadingCompletedMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * 页面进入统计
	 * @param entity
	 */
	public static void EnterCompletedFlow(final RequestVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				EnterCompletedFlowHandler.setValue(entity);
					LinkedHashMap<String, Object> dataMap = AssembleHandler.getEnterCompletedFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}
	
	/**
	 * @param dataMap  dataMap用于接口扩展
	 */
	public static void MutableFlow(final LinkedHashMap<String, Object> dataMap){
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Unlike the other methods, this has no mInitSuccess check and no handler or
				// assembler step. It runs even before initApi's task, while mApplicationContext is
				// still null. The task holds the caller's map itself, so any change made to it
				// before the task runs is what gets sent.
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
			}
		});
	}

	/**
	 * 关卡对象统计
	 * @param entity
	 */
	public static void LevelTaskFlow(final LevelTaskVo entity) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				}else {
				LevelTaskFlowHandler.setValue(entity);
				// Same ordering rule as the other events: the handler is filled before the map is
				// assembled.
				LinkedHashMap<String, Object> dataMap = AssembleHandler.getLevelTaskFlowMap();
				HttpClientRequest.requestData(mApplicationContext, "", "POST", dataMap);
				}
			}
		});
	}

	/**
	 * 设置游戏用户ID
	 * @param uid
	 */
	public static void setGameUid(final String uid) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if(!mInitSuccess) {
					Log.e("Dsv2Trackstat", " init CalbeDexAPI error !!! ");
					return;
				} else {
					// Because the queue keeps order, events submitted before this call run before
					// the uid is set.
					InitParamHandler.setGameUid(uid);
				}
			}
		});
	}

}
