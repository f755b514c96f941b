/*
 * Sends payment requests to a pay plugin chosen at init. It builds an order parameter map from SDK
 * settings and the given PayParams, RSA-signs it and posts it to the pay URL. On a successful
 * reply it fills in the order ID and extension and hands the params to the plugin. init must run
 * first; until then payPlugin is null and pay and isSupport return early. Each pay call shows a
 * loading dialog, which is hidden after three seconds or when the reply fails.
 */
package com.mirorix.sj.plugin;

import android.widget.Toast;

import com.mirorix.ktdeviceutil.MiroRixDeviceUtil;
import com.mirorix.sj.bean.PayParams;
import com.mirorix.sj.callinterface.IPay;
import com.mirorix.sj.log.Log;
import nine.sky.wzol.net.KTCSCallBackNet;
import com.mirorix.sj.net.SJNetManager;
import com.mirorix.sj.platform.PluginFactory;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.pluginimpl.SimpleDefaultPay;
import com.mirorix.sj.utils.RSASignature;
import com.mirorix.sj.utils.ResourceHelper;
import com.mirorix.sj.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SJPay {

	private static SJPay instance;
	private IPay payPlugin;
	/**
	 * Stays true when PluginFactory supplied a pay plugin. init sets it false when it falls back
	 * to SimpleDefaultPay, and pay then takes the app ID, app key and private key from the sj_
	 * accessors instead.
	 */
	private boolean isSup = true;
	/**
	 * Built in init from the SDK context; showDialog and hideDialog do nothing while it is null.
	 */
	private LoadingDialog loadingDialog = null;

	private SJPay() {

	}

	/**
	 * Keys sort in full String order, so productDesc precedes productID because 'D' < 'I'. The
	 * sign key and any null, empty or "0" value are skipped. Only the key at index 0 gets no '&',
	 * so if that key is skipped the string starts with '&', which is cut off below. Example:
	 * {amount="0", appid="5", ext="x"} builds "&appid=5&ext=x" and returns "appid=5&ext=x".
	 */
	private String getSignData(Map<String, String> params) {
		StringBuffer content = new StringBuffer();
		// 按照key做首字母升序排列
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if ("sign".equals(key)) {
				continue;
			}
			String value = params.get(key);
			if (value != null && !value.isEmpty() && !value.equals("0")) {
				content.append((i == 0 ? "" : "&") + key + "=" + value);

			}
		}
		String s = content.toString();
		if (s.startsWith("&")) {
			s = s.substring(1);
		}
		return s.trim();
	}

	public static SJPay getInstance() {
		if (instance == null) {
			instance = new SJPay();
		}
		return instance;
	}

	public void hideDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void init() {
		payPlugin = (IPay) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_PAY);
		// The fallback keeps payPlugin non-null after init, so the null checks in pay and
		// isSupport only matter before init.
		if (payPlugin == null) {
			payPlugin = new SimpleDefaultPay();
			isSup = false;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(
					SJSDK.getInstance().getContext());
		}
	}

	public boolean isSupport(String function) {
		Log.i("SJSDK", "pay:::::::::::::::::::::::payPlugin::::::::::::::::2"
				+ payPlugin);
		if (null == payPlugin) {
			return false;
		} else {
			return payPlugin.isSupportMethod(function);
		}
	}

	public void pay(final PayParams params) {

		if (null == payPlugin) {
			return;
		} else {
			showDialog();
			String appKey = "";
			String privateKey = "";
			
			Log.i("SJSDK", "PayParams=" + params.toString());
			Log.i("SJSDK", "pay time2" + System.currentTimeMillis());
			
			// The loading dialog is dismissed after three seconds regardless of the order request
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					hideDialog();
					Log.i("SJSDK", "pay time3" + System.currentTimeMillis());
				}
			}).start();
			Map<String, String> map = new HashMap<String, String>();
			map.put("pchannel", SJSDK.getInstance().getPChannel());
			if(isSup){
				map.put("appid", "" + SJSDK.getInstance().getAppID());
				appKey = SJSDK.getInstance().getAppKey();
	        }else{
	        	map.put("appid", "" +  SJSDK.getInstance().getSj_appid());
	        	appKey = SJSDK.getInstance().getSj_appkey();
	        }
			map.put("uid", SJSDK.getInstance().getSjUserID());
			map.put("sdkuid", SJSDK.getInstance().getSDKUserID());
			
			map.put("productID", params.getProductId());
			map.put("productName", params.getProductName());
			map.put("productDesc", params.getProductDesc());
			// The cast drops any fraction, so a price of 6.9 is sent as "6".
			map.put("amount", "" + (int) params.getPrice());
			map.put("roleID", params.getRoleId());
			map.put("roleName", params.getRoleName());
			map.put("zoneID", params.getZoneId());
			map.put("serverID", params.getServerId());
			map.put("serverName", params.getServerName());
			map.put("ext", params.getExtension());
			// the "dangle" channel passes the SDK token as sj_ext
			if (SJSDK.getInstance().getPChannel().equals("dangle")) {
				map.put("sj_ext", SJSDK.getInstance().getSdkToken());
			} else {
				map.put("sj_ext", SJSDK.getInstance().getSjExtension());
			}

			// The app key is appended straight after the sorted pairs with no separator, and this
			// combined string is what gets signed.
			String signData = getSignData(map) + appKey;
			Log.i("SJSDK", "pay time4" + System.currentTimeMillis());
			String SJpayUrl = SJSDK.getInstance().getPayURL();
			if(isSup){
				privateKey = SJSDK.getInstance().getSDKParams()
						.getString("SJ_PRIVATEKEY");
	        }else{
	        	privateKey = SJSDK.getInstance().getSj_privateKey();
	        }
			
			Log.d("SJSDK", "SJpayUrl::::" + SJpayUrl);
			String signStr = RSASignature.sign(signData, privateKey, "UTF-8");
			Log.d("SJSDK", "signStr:" + signStr);
			// version, device and userip are put after signing, so they are not covered by the
			// sign value.
			map.put("sign", signStr);

			map.put("version", SJSDK.getInstance().getVersion());
			map.put("device", MiroRixDeviceUtil.getDeviceID(SJSDK.getInstance().getContext()));
			map.put("userip", SJSDK.getInstance().getNetIP());
			Log.d("SJSDK", "params:" + map.toString());
			Log.i("SJSDK", "pay time5" + System.currentTimeMillis());
			SJNetManager.getHttpConnect().sendRequest(SJpayUrl, 111111,
					map, new KTCSCallBackNet() {
						@Override
						public void onNetResponse(String result) {
							Log.i("SJSDK", "pay time9"
									+ System.currentTimeMillis());
							JSONObject json;
							try {
								Log.d("SJSDK", "result:" + result);
								// The reply nests JSON: msg_result holds a string that is parsed
								// again into the object carrying state and data.
								String msg_result = new JSONObject(result)
										.getString("msg_result");
								json = new JSONObject(msg_result);
								int state = json.getInt("state");
								if (1 == state) {
									JSONObject data = json.getJSONObject("data");
									String orderId;
									// A non-empty SDK version is appended after '#', so order "A1"
									// with version "3" becomes "A1#3".
									if(null != SJSDK.getInstance().getVersion() && !SJSDK.getInstance().getVersion().equals("")){
										orderId = data.getString("orderID") + "#" + SJSDK.getInstance().getVersion();	
									}else{
										orderId = data.getString("orderID");
									}
									
									String extension = data
											.getString("extension");
									// The caller's PayParams object is updated in place before the
									// plugin receives it.
									params.setOrderID(orderId);
									params.setSj_extension(extension);
									payPlugin.pay(params);
									Log.i("SJSDK", "pay time10"
											+ System.currentTimeMillis());
								} else {
									hideDialog();
									Toast.makeText(SJSDK.getInstance().getContext(),
											"pay fail code =" + state,
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e1) {
								// A missing key or malformed JSON at either level ends here with a
								// generic localized error message.
								e1.printStackTrace();
								hideDialog();
								Toast.makeText(SJSDK.getInstance().getContext(),
										ResourceHelper.getStringId(
												SJSDK.getInstance()
														.getContext(),
												"sj_payError"),
										Toast.LENGTH_LONG).show();

							}
							
						}

					});
		}

	}

	public void showDialog() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}
}
