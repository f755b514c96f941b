/*
 * Declares one callback that receives a response as a string.
 */
package nine.sky.wzol.net;

public interface KTCSCallBackNet {
	public void onNetResponse(String userMsg);
}
