/*
 * Event names passed to callExternalInterface, so the game can tell which callback a JSON payload
 * answers.
 */
package com.game.platform;

public class PlatformEvent {
	//游戏启动接口执行后回调
	public static final String LAUNCH_END = "platformLaunchEnd";
	//游戏登录接口执行后回调
	public static final String LOGIN_END = "platformLoginEnd";
	//游戏账号注销后回调
	public static final String GAME_LOGOUT = "gameLogout";
	//充值接口完成后回调
	public static final String CHARGE_END = "chargeEnd";
	//提示信息
	public static final String TIP_INFO = "sdk_tip_info";
}
