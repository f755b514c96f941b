package com.nornetia.sbkcq;

import java.util.Map;

/**
 * @Description 回调函数。一般用于异步调用。
 *
 */
public interface Callback {
	/**	
	 * @TODO 根据安全策略，存敏感数据的额外数据字典示例：如下时服务器返回的json对象Map化的结果
					{
						
							"role": "11111", 
							"amount": 0, 
							"time": 1380624153, 
							"access_token": "<ACCESS_TOKEN>", 
							"version": 0, 
							"server_id": "1333132", 
							"sign": "<SIGN>", 
							"app_key": "<APP_KEY>", 
							"created_time": 1380624153, 
							"source_id": "s1-1a7f83", 
							"bundle": "sj_apk", 
							"openid": "<OPENID>", 
							"pf_key": "<PF_KEY>", 
							"app_user_key": "<APP_USER_KEY>", 
							"pf_account_id": 111111111111, 
							"session" : "{'a' : 'a', 'b' : 'b'}"
					}
	 * @param error
	 * @param cpmsg
	 * @param results
	 * 
	 * 根据不同的回调方法定义不同的错误号
	 */
	void callback(int error, String cpmsg,  Map<String, String> results);
}
