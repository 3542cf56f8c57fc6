/*
 * Declares the calls a platform bridge gives the game: setup, channel and feature queries, login,
 * real-name registration and sync, payment, community entry, exit, role-info upload and raw Unity
 * commands.
 */
package com.melrerix.snake;

/**
 * The Payment and UnitySendCmd commands arrive as plain strings whose format each implementation
 * defines.
 */
public interface IAndroidUnityBridge {
	/**
	 * 初始化
	 */
	public void Initialize();

	/**
	 * 获取渠道号
	 */
	public String getChannelName();

	/**
	 * 是否支持切换账号
	 */
	public boolean getSupportSwitchSDKAccount();

	/**
	 * 是否支持切换支付方式
	 */
	public boolean getSupportSwitchPayType();

	/**
	 * 是否需重新登录
	 */
	public boolean getPayNeedLogin(int payType);

	/**
	 * 是否有大厅
	 */
	public boolean hasLobbyCommunity();

	/**
	 * 是否渠道登录
	 */
	public boolean getPlatformLogin();

	/**
	 * 退出游戏
	 */
	public void Exit();

	/**
	 * 登录
	 */
	public void Login();

	/**
	 * 实名制信息登记
	 */
	public void RealNameRegister();

	/**
	 * 同步实名制信息
	 */
	public void SyncRealNameInfo();

	/**
	 * 支付
	 */
	public void Payment(String cmd);

	/**
	 * 进入社区
	 */
	public void EnterCommunity();

	/**
	 * 切换支付方式
	 */
	public void SwitchPayType();

	/**
	 * 上报数据
	 */
	public void UploadRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName);

	/**
	 * unity 发送消息
	 */
	public void UnitySendCmd(String cmd);
}
