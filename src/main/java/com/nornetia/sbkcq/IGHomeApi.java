/*
 * String command names, each equal to its own constant name, for extended commands: entering the
 * game, creating a role, the pause and exit pages, and submitting extra data.
 */
package com.nornetia.sbkcq;

/**
 * 扩展命令常量
 * 
 */
public class IGHomeApi {

	public final static String EXTEND_COMMAND_ENTER_GAME = "EXTEND_COMMAND_ENTER_GAME";// 进入游戏
	public final static String EXTEND_COMMAND_CREATE_NEW_ROLE = "EXTEND_COMMAND_CREATE_NEW_ROLE";// 创建角色

	/**
	 * 91暂停页
	 */
	public final static String EXTEND_COMMAND_91_PAUSE_PAGE = "EXTEND_COMMAND_91_PAUSE_PAGE";

	/**
	 * 退出页面
	 */
	public final static String EXTEND_COMMAND_EXIT_PAGE = "EXTEND_COMMAND_EXIT_PAGE";

	/**
	 * 提交额外数据
	 */
	public final static String EXTEND_COMMAND_SUBMIT_EXTEND_DATA = "EXTEND_COMMAND_SUBMIT_EXTEND_DATA";

}
