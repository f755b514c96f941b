/*
 * Serializable holder for one server reply, with public string fields plus a getter and setter for
 * each. In the request code shown, only msg_code, msg_result and msg_content are filled;
 * msg_content carries the raw response text on success or the error text on failure.
 */
package nine.sky.wzol.net;

import java.io.Serializable;

public class KTCSBaseBean implements Serializable{
	/**
	 * Holds the status as text, such as "-1" or "404" on failure; it stays null after a successful
	 * response.
	 */
	public String msg_code;
	public String msg_result;
	public String msg_content;
	public String msg_username;
	public String msg_token;
	public String msg_uphone;
	public String msg_vstr; 
	
	
	public String getMsg_code() {
		return msg_code;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public String getMsg_result() {
		return msg_result;
	}
	public String getMsg_token() {
		return msg_token;
	}
	public String getMsg_uphone() {
		return msg_uphone;
	}
	public String getMsg_username() {
		return msg_username;
	}
	public String getMsg_vstr() {
		return msg_vstr;
	}
	public void setMsg_code(String msg_code) {
		this.msg_code = msg_code;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public void setMsg_result(String msg_result) {
		this.msg_result = msg_result;
	}
	public void setMsg_token(String msg_token) {
		this.msg_token = msg_token;
	}
	public void setMsg_uphone(String msg_uphone) {
		this.msg_uphone = msg_uphone;
	}
	public void setMsg_username(String msg_username) {
		this.msg_username = msg_username;
	}
	public void setMsg_vstr(String msg_vstr) {
		this.msg_vstr = msg_vstr;
	}
	
	
}
