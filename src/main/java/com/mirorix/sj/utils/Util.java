/*
 * Static helpers: an equals-based array membership test, a canonical key=value string built from a
 * parameter map, and a null-or-whitespace string check.
 */
package com.mirorix.sj.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Util {
	public static boolean contain(Object []ary, Object object){
		if (ary == null || ary.length == 0){
			return false;
		}
		for (Object val : ary){
			if (val.equals(object)){
				return true;
			}
		}
		return false;
	}
	
	public static String getSignData(Map<String, String> params) {
		StringBuffer content = new StringBuffer();
		// 按照key做首字母升序排列
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order sorts keys by character code, so uppercase comes before lowercase;
		// {b=2, sign=x, a=1} yields a=1&b=2, and the sign entry is always left out.
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if ("sign".equals(key)) {
				continue;
			}
			String value = params.get(key);
			if(value != null) {
				content.append((content.length() == 0 ? "" : "&") + key + "=" + value);
			} else {
				// A null value still emits its key with an empty value, for example k=.
				content.append((content.length() == 0 ? "" : "&") + key + "=");
			}
		}
		return content.toString();
	}
	
	/**
	 * 检查字符串是否为null、空串或只含空白字符。
	 */
	public static boolean isBlank(String str) {
		int length;
		if ((str == null) || ((length = str.length()) == 0)) {
			return true;
		}
		for (int i = 0; i < length; i++) {
			// 只要有一个非空字符即为非空字符串
			if (!Character.isWhitespace(str.charAt(i)))
				return false;
		}
		return true;
	}
}
