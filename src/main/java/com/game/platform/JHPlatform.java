/*
 * Connects the Egret native runtime to VelvonexSDK's account, payment and event APIs. Calls from
 * the game, such as platformLaunch, platformLogin, charge and submitUserData, are forwarded to the
 * SDK. Replies go out as event names from PlatformEvent with hand-built payloads. platformLaunch
 * installs the listener that tells the game about logouts started by the SDK, and isInited keeps
 * that to one registration per instance. Exit and payment results stay on the Java side, where
 * they are only logged or acted on locally.
 */
package com.game.platform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.utils.Constants;
import com.talvodor.jsy.MainActivity;
import com.talvodor.jsy.updateManager.ResourceUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

/**
 * Bridges the Egret runtime and VelvonexSDK. Results go back to the game through
 * callExternalInterface as JSON strings.
 */
public class JHPlatform {
	private static final String TAG = "VELVONEX_LEINIAO";
	/**
	 * Set once the account-action callback is registered, so a repeated platformLaunch still
	 * reports LAUNCH_END without adding another listener.
	 */
	private boolean isInited=false;
	/**
	 * Used both to send events to the game through callExternalInterface and to read
	 * config.preloadPath.
	 */
	private EgretNativeAndroid mNativeAndroid;
	/**
	 * Hosting activity: it is the Context for config and resource lookups, and it is finished when
	 * the SDK chooses to exit.
	 */
	private MainActivity mainActivity;
	
	public JHPlatform(EgretNativeAndroid mNativeAndroid,MainActivity mainActivity) {
		this.mNativeAndroid = mNativeAndroid;
		this.mainActivity = mainActivity;
	}
	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onRestart() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	/**
	 * From here to onDestroy each hook passes straight to the SDK, so the host activity must call
	 * them from its matching callbacks for the SDK to see those transitions.
	 */
	public void onResume() {
		VelvonexSDK.newInstance().onResume();
	}

	public void onPause() {
		VelvonexSDK.newInstance().onPause();
	}

	public void onStop() {
		VelvonexSDK.newInstance().onStop();
	}

	public void onStart() {
		VelvonexSDK.newInstance().onStart();
	}

	public void onDestroy() {
		VelvonexSDK.newInstance().onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode -->" + requestCode + ",data -->" + data);
		// Forwarded without filtering, so the SDK receives every request code.
		VelvonexSDK.newInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 游戏启动接口
	 */
	public void platformLaunch(String gameParam) {
		// Keeps the logout listener to a single registration even if the game launches again.
		if (!isInited){
		VelvonexSDK.newInstance().setAccountActionCallback(new IAccountActionCallback() {
			@Override
			public void onAccountLogout() {
				Log.d(TAG, "velvonex onAccountLogout");
				// Sends the same GAME_LOGOUT payload as platformLogout, so the game handles
				// logouts started by the SDK and by the game in the same way.
				mNativeAndroid.callExternalInterface(PlatformEvent.GAME_LOGOUT, "{\"status\":\"ok\"}");
			}
		});
			isInited=true;
		}
		Log.i(TAG, "init ok");
		// For a path p the game receives {"status":"ok","preloadPath":"p" }.
		String preloadPath=mNativeAndroid.config.preloadPath;
		String str= "{\"status\":\"ok\",\"preloadPath\":\""+preloadPath+"\" }";
		 mNativeAndroid.callExternalInterface(PlatformEvent.LAUNCH_END, str);
	}

	/**
	 * 游戏登录
	 */
	public void platformLogin(String gameParam) {
		// Login is asynchronous: this method returns at once, and LOGIN_END is sent later from the
		// SDK callback.
		VelvonexSDK.newInstance().login(new ApiCallBack<LoginResult>() {
			@Override
			public void onFinished(int retCode, LoginResult data) {
				switch (retCode) {
					case Constants.StatusCode.LOGIN_SUCCESS:
						Account userInfo=data.getAccount();
						Log.i(TAG, "userInfo = " + userInfo);
						Log.d(TAG, "login SUCCESS");
						// A null uid becomes an empty string, so the JSON field never holds the
						// text null.
						String uid=userInfo.getUid()==null?"":userInfo.getUid();
						String token=userInfo.getTempToken();
						String appId=CoreConfig.getInstance(mainActivity).getAppId();
						String gameChannelId=ResourceUtils.getString(mainActivity, "channelId");
						String channelId=ResourceUtils.getString(mainActivity, "channelId");
						
						// Built by concatenation: uid 42 and token t give
						// {"status":"ok","uid":"42","sessionId":"t",...}, so sessionId carries the
						// account's temporary token.
						String str= "{\"status\":\"ok"
								+ "\",\"uid\":\"" +uid
								+ "\",\"sessionId\":\"" + token
								+ "\",\"appId\":\"" + appId
								+ "\",\"gameChannelId\":\"" + gameChannelId
								+ "\",\"channelId\":\"" + channelId +  "\" }";
						mNativeAndroid.callExternalInterface(PlatformEvent.LOGIN_END, str);
						break;
					// Failure and cancel are reported the same way; for any other code nothing is
					// sent, so the game gets no LOGIN_END.
					case Constants.StatusCode.LOGIN_FAIL:
					case Constants.StatusCode.LOGIN_CANCEL:
							mNativeAndroid.callExternalInterface(PlatformEvent.LOGIN_END, "{\"status\":\"fail\"}");
						 break;
				}
			}
		});
	}

	/**
	 * 退出
	 */
	public void exit() {
		// The SDK decides whether the player really quits, and the game is not told either way.
		VelvonexSDK.newInstance().exit(new ApiCallBack<ExitResult>() {
			@Override
			public void onFinished(int retCode, ExitResult data) {
				Log.d(TAG, "exit statusCode = " + retCode);
				switch (retCode) {
					case Constants.StatusCode.CONTINUE_GAME:
						Log.d(TAG, "continue game");
						break;
					case Constants.StatusCode.EXIT_GAME:
						Log.d(TAG, "exit game");
						// The activity is finished and then System.exit(0) ends the whole process
						// instead of leaving it in the background.
						mainActivity.finish();
						System.exit(0);
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * 游戏账号注销
	 */
	public void platformLogout(String gameInfo) {
		VelvonexSDK.newInstance().logout(new ApiCallBack<LoginResult>() {
			@Override
			public void onFinished(int retCode, LoginResult data) {
				switch (retCode) {
					// Only success is reported; any other code leaves the game without a callback.
					case Constants.StatusCode.LOGOUT_SUCCESS:
						//回调告知游戏，sdk注销成功
						mNativeAndroid.callExternalInterface(PlatformEvent.GAME_LOGOUT, "{\"status\":\"ok\"}");
						break;
				}
			}
		});
	}
	/**
	 * 游戏账号切换
	 */
	public void userSwitch(String gameParam) {
	Log.i(TAG, "swithAccount");
		// The result of a switch reaches the game through the callback set in platformLaunch.
		VelvonexSDK.newInstance().accountManage(new ApiCallBack<LoginResult>() {
			@Override
			public void onFinished(int retCode, LoginResult data) {
				// The code is only logged here.
				Log.d(TAG, "accountManage retCode = " + retCode);
			}
		});

	}

	/**
	 * 提交用户数据
	 */
	public void submitUserData(String gameJsonInfo) {		JSONObject json;
		// Each field must be a JSON string: eventType and roleLevel go through Integer.parseInt,
		// and a missing key or a non-string value throws into the catch, so nothing is uploaded.
		try {
			json = new JSONObject(gameJsonInfo);
			
				Bundle bundle = new Bundle();
				int type=Integer.parseInt((String) json.get("eventType"));
				String serverId=(String) json.get("serverID");
				String roleId=(String) json.get("roleID");
				String rolename=(String) json.get("roleName");
				int roleLevel=Integer.parseInt((String) json.get("roleLevel"));
				bundle.putString("role_id",roleId);
				bundle.putString("role_name", rolename);
				bundle.putString("server_id", serverId);
				// The level is parsed to an int and written back as text, so "07" becomes "7".
				bundle.putString("role_rank", String.valueOf(roleLevel));
				// eventType 1 means role creation, 2 entering a server and 3 a role update; any
				// other value builds the bundle but uploads nothing.
				if (type==1){
					bundle.putInt("action", Constants.EventCode.ON_ROLE_CREATE);
					VelvonexSDK.newInstance().uploadUserData(bundle);
				}
				else if (type==2){
					bundle.putInt("action", Constants.EventCode.ON_ENTER_SERVER);
					VelvonexSDK.newInstance().uploadUserData(bundle);
					}
				else if (type==3){
					bundle.putInt("action", Constants.EventCode.ON_ROLE_UPDATE);
					VelvonexSDK.newInstance().uploadUserData(bundle);
			}
			
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

	}

	/**
	 * 游戏把服务端登录结果回传给sdk
	 */
	public void onLoginRsp(String loginResult) {
		// 结果里含有access_token，不写入日志
		Log.w(TAG,"登陸回传结果：<hidden>");

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(loginResult);
			// ret is compared as text, so both a numeric 1 and the string "1" count as success;
			// any other value is ignored without a callback.
			String ret=jsonObject.get("ret").toString();
			if (ret.equals("1")){
				// Expects {ret, content:{user:{user_id, access_token}}}; if content or user is not
				// an object, the cast throws and the catch absorbs it.
				JSONObject contentObject=(JSONObject)jsonObject.get("content");
				JSONObject userObject=(JSONObject)contentObject.get("user");
				User user=new User();
				user.setUid(userObject.get("user_id").toString());
				// The server's access_token becomes the SDK session id for this user.
				user.setSessionId(userObject.get("access_token").toString());
				VelvonexSDK.newInstance().onLoginRsp(user);
				Log.w(TAG, "登陸回传成功");
			}
			
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}


		
	}

	/**
	 * 游戏充值接口
	 */
	public void charge(final String message) {		mainActivity.runOnUiThread(new Runnable() {  
		    @Override  
		    public void run() {  
		    	// Parsing runs inside the posted Runnable too, so charge returns before the
		    	// message is read; a malformed message or a non-string field throws and no payment
		    	// starts.
		    	JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(message);
					PayInfo payinfo=new PayInfo();
					//价格
					int money=Integer.parseInt((String) jsonObject.get("money"));
					//商品数量
					String productCount=(String) jsonObject.get("productCount");
					//商品名称
					String productName=(String) jsonObject.get("productName");
					//角色编号
					String roleId=(String) jsonObject.get("roleId");
					//订单号
					String orderId=(String) jsonObject.get("orderId");
					//角色名称
					String roleName=(String) jsonObject.get("roleName");
					//角色服务器
					String serverId=(String) jsonObject.get("serverId");
					//角色服务器名称
					String serverName=(String) jsonObject.get("serverName");
					//商品id
					String productId=(String) jsonObject.get("productId");
					//sdk商品id
					String velvonexProductId=(String) jsonObject.get("velvonexProductId");
					//回调地址
					String notifyUrl=(String) jsonObject.get("notifyUrl");
					//角色等级
					String roleLevel=(String) jsonObject.get("roleLevel");
					//Vip等级
					String vipLevel=(String) jsonObject.get("vipLevel");
					//入款比例
					String rate=(String) jsonObject.get("rate");
					//公会名称
					String guildName=(String) jsonObject.get("guildName");
					// productName fills both the description and the name.
					payinfo.setProductDescribe(productName);
					payinfo.setVelvonexProductId(velvonexProductId);
					payinfo.setProductName(productName);
					payinfo.setOrderId(orderId);
					payinfo.setProductId(productId);
					payinfo.setRate(rate);
					payinfo.setNotifyUrl(notifyUrl);
					// money must be an integer string: "30" is passed on as "30", while "30.5"
					// throws and cancels the order.
					payinfo.setAmount(String.valueOf(money));
					payinfo.setCount(productCount);
					// The currency is fixed to USD whatever the message contains.
					payinfo.setCurrencyCode("USD");
					RoleInfo roleinfo=new RoleInfo();
					roleinfo.setRoleId(roleId);
					roleinfo.setRoleName(roleName);
					roleinfo.setRoleLevel(roleLevel);
					roleinfo.setServerId(serverId);
					roleinfo.setServerName(serverName);
					roleinfo.setVipLevel(vipLevel);
					roleinfo.setPartyName(guildName);
					// Role details travel inside the PayInfo, not as a separate argument to pay.
					payinfo.setRoleInfo(roleinfo);
					//开始调用sdk的pay接口
					VelvonexSDK.newInstance().pay(payinfo, new ApiCallBack<PayResult>() {
						@Override
						public void onFinished(int retCode, PayResult data) {
							// Payment outcomes are only logged; this callback sends no event to
							// the game.
							Log.d(TAG, "startPay retCode = " + retCode + ", data = " + data);
							switch (retCode) {
								case Constants.StatusCode.PAY_SUCCESS:
									Log.w(TAG,"支付成功,返回支付信息："+data);
									break;
								case Constants.StatusCode.PAY_FAIL:
									Log.w(TAG,"支付失败, 失败原因："+data);
									break;
								case Constants.StatusCode.PAY_CANCEL:
									Log.w(TAG,"支付取消");
									break;
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
		    }  
		});  
		
		
	}

	/**
	 * 个人中心
	 */
	public void userCenter(String gameInfo) {
		// The SDK's user centre is its account management screen.
		userSwitch(gameInfo);
	}

}
