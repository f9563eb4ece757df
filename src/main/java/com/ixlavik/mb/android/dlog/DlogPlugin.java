/*
 * Bridges game events to an analytics library that is reached only through reflection. Each event
 * method reads ids from an argument map or from SkynetCache and GameConfig, fills a fresh
 * RequestVo or CustomEventVo through its setters, and passes it to DlogInvoke, which calls the
 * named method on a new CalbeDexV2API. initDlogSdk calls initApi and starts the background
 * DlogWorker kept in the static dlogWorker field, which OnExit later stops. Unlike initDlogSdk,
 * the event methods catch any Exception and only print it, so a failed report never reaches their
 * caller.
 */
package com.ixlavik.mb.android.dlog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.data.GameConfig;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.plugin.Plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Forwards analytics calls to com.calbedex.v2 classes looked up by name at run time. This class
 * compiles without that library, but every call needs it on the classpath when it runs.
 */
public class DlogPlugin extends Plugin {
	private static String TAG = "DlogPlugin";
	/**
	 * Created lazily by getInstance, with double-checked locking on the class object.
	 */
	private static DlogPlugin INSTANCE;
	/**
	 * This field is static, so all callers share it. Each initDlogSdk call that gets past initApi
	 * replaces it, and OnExit stops only the worker held here.
	 */
	private static DlogWorker dlogWorker ; 
	
	public static DlogPlugin getInstance() {
		if (INSTANCE == null) {
			synchronized (DlogPlugin.class) {
				if (INSTANCE == null) {
					INSTANCE = new DlogPlugin();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public synchronized void init(Activity activity) {
		super.init(activity);
	}

	/**
	 * Reads five String values from args: a non-String value throws ClassCastException, and a null
	 * args throws NullPointerException. If any of appId, appKey, channelId or deviceId is null or
	 * empty, it logs and returns before touching the library. A missing sdkVersion defaults to
	 * "1.0".
	 */
	public static void initDlogSdk(Context context,HashMap<String, Object> args){
	    Log.d(TAG, "initDlogSdk");
	    String appId = (String)args.get("appId");
	    String appKey = (String)args.get("appKey"); // String
	    String channelId = (String)args.get("channelId");
	    String deviceId = (String) args.get("deviceId") ; // String
	    String sdkVersion = (String) args.get("sdkVersion") ; // String
	    if(TextUtils.isEmpty(appId)|| 
	    	TextUtils.isEmpty(appKey) ||
	    	TextUtils.isEmpty(channelId) ||
	    	TextUtils.isEmpty(deviceId)) {
	    	Log.d(TAG , "initDlogSdk 传入参数为空，请检查") ; 
	    	return ; 
	    }
	    if(TextUtils.isEmpty(sdkVersion)){
	    	sdkVersion = "1.0" ; 
	    }
	    // The six types must match initApi's declared parameters exactly, since getMethod looks up
	    // by exact signature and order.
	    Class<?>[] paramclazz = new Class<?>[] {Context.class , String.class , String.class , String.class , String.class , String.class} ;  
	    Object[] paramobj = new Object[] {context , appId, appKey, channelId, deviceId,sdkVersion} ; 
	    // This call is not wrapped in try, so a RuntimeException from DlogInvoke leaves this
	    // method before the worker is created or started.
	    DlogInvoke("initApi", paramclazz, paramobj) ; 
	    // The worker runs on its own new thread; OnExit calls its stop method.
	    dlogWorker = new DlogWorker(context) ; 
	    Thread taskThread = new Thread(dlogWorker) ; 
	    taskThread.start() ; 
	}
	
	/**
	 * Sends a PlayerRegister event built from playerId, openId and gameId in args. All three must
	 * be non-empty, or it logs and returns.
	 */
	public static void OnPlayerRegister(Context context,HashMap<String, Object> args){
	    Log.d(TAG, "OnPlayerRegister");
		String playerId = (String)args.get("playerId"); // String
		String openId = (String)args.get("openId"); // String
		String gameId = (String)args.get("gameId"); // String
		if(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)){
			Log.d(TAG , "OnPlayerRegister 传入参数为空，请检查") ; 
			return ; 
		}
		try {
			// newInstance needs an accessible no-argument constructor on RequestVo. If the class,
			// constructor or a setter fails to resolve, control lands in the catch below and the
			// error is only printed.
			Class<?> RequestVoClass = Class.forName("com.calbedex.v2.vo.RequestVo");
			Object RequestVoObject = RequestVoClass.newInstance();
			Method setvUsersid = RequestVoClass.getMethod("setvUsersid", String.class);
			setvUsersid.invoke(RequestVoObject,playerId);
			Method setvOpenId = RequestVoClass.getMethod("setvOpenId", String.class);
			setvOpenId.invoke(RequestVoObject,openId);
			Method setvGameId = RequestVoClass.getMethod("setvGameId", String.class);
			setvGameId.invoke(RequestVoObject,gameId);
			Class<?>[] paramclazz = new Class<?>[] {RequestVoClass};
		    Object[] paramobj = new Object[] {RequestVoObject};
			// A RuntimeException thrown by DlogInvoke is caught by the same handler below.
			DlogInvoke("PlayerRegister", paramclazz, paramobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as OnPlayerRegister, but it sends PlayerLogin instead.
	 */
	public static void OnPlayerLogin(Context context,HashMap<String, Object> args){
	    Log.d(TAG, "OnPlayerLogin");
		String playerId = (String)args.get("playerId"); // String
		String openId = (String)args.get("openId"); // String
		String gameId = (String)args.get("gameId"); // String
		if(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)){
			Log.d(TAG , "OnPlayerLogin 传入参数为空，请检查") ; 
			return ; 
		}
		try {
			Class<?> clazz = Class.forName("com.calbedex.v2.vo.RequestVo");
			Object vo = clazz.newInstance();
			Method setvUsersid = clazz.getMethod("setvUsersid", String.class);
			setvUsersid.invoke(vo,playerId);
			Method setvOpenId = clazz.getMethod("setvOpenId", String.class);
			setvOpenId.invoke(vo,openId);
			Method setvGameId = clazz.getMethod("setvGameId", String.class);
			setvGameId.invoke(vo,gameId);
			Class<?>[] paramclazz = new Class<?>[] {clazz};
		    Object[] paramobj = new Object[] {vo};
			DlogInvoke("PlayerLogin", paramclazz, paramobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as OnPlayerRegister, but it sends PlayerLogout instead.
	 */
	public static void OnPlayerLogout(Context context,HashMap<String, Object> args){
	    Log.d(TAG, "OnPlayerLogout");
		String playerId = (String)args.get("playerId"); // String
		String openId = (String)args.get("openId"); // String
		String gameId = (String)args.get("gameId"); // String
		if(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)){
			Log.d(TAG , "OnPlayerLogout 传入参数为空，请检查") ; 
			return ; 
		}
		try {
			Class<?> clazz = Class.forName("com.calbedex.v2.vo.RequestVo");
			Object vo = clazz.newInstance();
			Method setvUsersid = clazz.getMethod("setvUsersid", String.class);
			setvUsersid.invoke(vo,playerId);
			Method setvOpenId = clazz.getMethod("setvOpenId", String.class);
			setvOpenId.invoke(vo,openId);
			Method setvGameId = clazz.getMethod("setvGameId", String.class);
			setvGameId.invoke(vo,gameId);
			Class<?>[] paramclazz = new Class<?>[] {clazz};
		    Object[] paramobj = new Object[] {vo};
			DlogInvoke("PlayerLogout", paramclazz, paramobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the ids from SkynetCache and GameConfig instead of an argument map, then calls the
	 * same PlayerLogout method as OnPlayerLogout.
	 */
	public static void onPlayerLogout(Context context){
	    Log.d(TAG, "onPlayerLogout");
	    String playerId = SkynetCache.getInstance().getPlayerId() ; 
	    String openId = SkynetCache.getInstance().getOpenId() ;
	    String gameId = GameConfig.getInstance().getGameId() ; 
		// The ids are whatever the shared singletons hold at call time; if any is empty, the event
		// is skipped.
		if(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)){
			Log.d(TAG , "OnPlayerLogout 传入参数为空，请检查") ; 
			return ; 
		}
		try {
			Class<?> clazz = Class.forName("com.calbedex.v2.vo.RequestVo");
			Object vo = clazz.newInstance();
			Method setvUsersid = clazz.getMethod("setvUsersid", String.class);
			setvUsersid.invoke(vo,playerId);
			Method setvOpenId = clazz.getMethod("setvOpenId", String.class);
			setvOpenId.invoke(vo,openId);
			Method setvGameId = clazz.getMethod("setvGameId", String.class);
			setvGameId.invoke(vo,gameId);
			Class<?>[] paramclazz = new Class<?>[] {clazz};
		    Object[] paramobj = new Object[] {vo};
			DlogInvoke("PlayerLogout", paramclazz, paramobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the ids from SkynetCache and GameConfig instead of an argument map, then calls the
	 * same PlayerLogin method as OnPlayerLogin.
	 */
	public static void onPlayerLogin(Context context){
	    Log.d(TAG, "onPlayerLogin");
	    String playerId = SkynetCache.getInstance().getPlayerId() ; 
	    String openId = SkynetCache.getInstance().getOpenId() ;
	    String gameId = GameConfig.getInstance().getGameId() ; 
		// Same empty check as onPlayerLogout, so a player not yet cached sends nothing.
		if(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)){
			Log.d(TAG , "onPlayerLogin 传入参数为空，请检查") ; 
			return ; 
		}
		try {
			Class<?> clazz = Class.forName("com.calbedex.v2.vo.RequestVo");
			Object vo = clazz.newInstance();
			Method setvUsersid = clazz.getMethod("setvUsersid", String.class);
			setvUsersid.invoke(vo,playerId);
			Method setvOpenId = clazz.getMethod("setvOpenId", String.class);
			setvOpenId.invoke(vo,openId);
			Method setvGameId = clazz.getMethod("setvGameId", String.class);
			setvGameId.invoke(vo,gameId);
			Class<?>[] paramclazz = new Class<?>[] {clazz};
		    Object[] paramobj = new Object[] {vo};
			DlogInvoke("PlayerLogin", paramclazz, paramobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a CustomEventFlow event with only its id set. Unlike the player methods, eventId is
	 * not checked for null or empty and is passed as is.
	 */
	public static void CustomEventFlow(String eventId ){
	    Log.d(TAG, "CustomEventFlow:"+eventId);
		try {
			Class<?> CustomEventVoClass = Class.forName("com.calbedex.v2.vo.CustomEventVo");
			Object customEventVo = CustomEventVoClass.newInstance();
			Method setEventId = CustomEventVoClass.getMethod("setEventId", String.class);
			setEventId.invoke(customEventVo,eventId);
			Class<?>[] paramclazz = new Class<?>[] {CustomEventVoClass};
		    Object[] paramobj = new Object[] {customEventVo};
			DlogInvoke("CustomEventFlow", paramclazz, paramobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the event id, one parameter name and its value, and param2 as setExtStr1, then sends
	 * CustomEventFlow. No argument is checked for empty.
	 */
	public static void CustomEventFlow(String eventId, String param1,
			String parambalue1, String param2) {
	    Log.d(TAG, "CustomEventFlow:"+eventId);
		try {
			Class<?> CustomEventVoClass = Class.forName("com.calbedex.v2.vo.CustomEventVo");
			Object customEventVo = CustomEventVoClass.newInstance();
			Method setEventId = CustomEventVoClass.getMethod("setEventId", String.class);
			setEventId.invoke(customEventVo,eventId);
			Method setEventParam = CustomEventVoClass.getMethod("setEventParam", String.class);
			setEventParam.invoke(customEventVo,param1);
			Method setEventParamValue = CustomEventVoClass.getMethod("setEventParamValue", String.class);
			setEventParamValue.invoke(customEventVo,parambalue1);
			Method setExtStr1 = CustomEventVoClass.getMethod("setExtStr1", String.class);
			setExtStr1.invoke(customEventVo,param2);
			
			Class<?>[] paramclazz = new Class<?>[] {CustomEventVoClass};
		    Object[] paramobj = new Object[] {customEventVo};
			DlogInvoke("CustomEventFlow", paramclazz, paramobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An instance method, although dlogWorker is static. It does nothing when initDlogSdk never
	 * got as far as creating a worker.
	 */
	public void OnExit(){
		if(dlogWorker != null){
			dlogWorker.stop() ; 
		}
	}
	
	/**
	 * Each call builds a new CalbeDexV2API through its no-argument constructor. getMethod finds
	 * only public methods, inherited ones included.
	 */
	public static void DlogInvoke(String methodName,Class<?>[] paramclazz,Object[] paramobj){
	    Log.d(TAG, "DlogInvoke");
		try {
			// The method is looked up before the object is made, so a missing method fails without
			// constructing CalbeDexV2API.
			Class<?> clazz = Class.forName("com.calbedex.v2.CalbeDexV2API");
			Method method = clazz.getMethod(methodName,paramclazz);
			Object object = clazz.newInstance();
			method.invoke(object,paramobj);
		} catch (InvocationTargetException e) {
			// The method ran and threw, so it is not run a second time.
			e.printStackTrace();
			// The RuntimeException carries only the message text, not the cause.
			throw new RuntimeException(e.getMessage());
		} catch (Exception e) {
			// Any other failure, such as ClassNotFoundException, NoSuchMethodException or an
			// instantiation error, reaches this branch and triggers exactly one retry.
			e.printStackTrace();
			// fall back to a non-public method of the same signature
			try {
				Class<?> clazz = Class.forName("com.calbedex.v2.CalbeDexV2API");
				Method method = clazz.getDeclaredMethod(methodName,paramclazz);
				Object object = clazz.newInstance();
				method.invoke(object,paramobj);
			} catch (Exception e2) {
				e2.printStackTrace();
				// The rethrown message comes from the first failure e, not from e2.
				throw new RuntimeException(e.getMessage());
			}
		}
	}
	
	

}
