/*
 * Integer result and event codes shared across the package: 0 is success, 1 through 10 mark init,
 * login, logout, payment and account events, and 1000 marks an unsupported operation.
 */
package com.nornetia.sbkcq;

/**
 * 错误码等异常情况 总表
 *
 */
public class Constants {

  /**
   * 成功
   */
  public static final int ERROR_CODE_SUCCESS = 0;
  
  /**
   * 客户端初始化失败
   */
  public static final int ERROR_INIT_FAILED = 1;
  
  /**
   * 当前操作不支持
   */
  public static final int ERROR_OPERATION_NOT_SUPPORTED = 1000;
  
  /**
   * 玩家取消登录
   */
  public static final int ERROR_CODE_LOGIN_CANCEL = 2;

   /**
   * 账户退出事件
   */
  public static final int EVENT_ACCOUNT_LOGOUT = 3;
  /**
   * 账户登录切换事件
   */
  public static final int EVENT_ACCOUNT_CHANGED = 4;
  
   /**
   * 账户登录失败事件
   */
  public static final int ERROR_CODE_LOGIN_FAILED = 5;
  
  /**
   * 用户取消支付事件
   */
  public static final int ERROR_CODE_PAY_CANCEL = 6;
  
  /**
   * 支付失败事件
   */
  public static final int ERROR_CODE_PAY_FAILED = 7;
  
  /**
   * 退出失败事件
   */
  public static final int ERROR_CODE_LOGOUT_FAILED = 8;
  
  /**
   * 退出成功事件
   */
  public static final int ERROR_CODE_LOGOUT_SUCCESS = 9;
  
  /**
   * Switch-account code, next after 9 in the sequence; every code here must stay distinct so
   * callers comparing them can tell cases apart.
   */
  public static final int ERROR_CODE_SWITCHACCOUNT = 10;
}
