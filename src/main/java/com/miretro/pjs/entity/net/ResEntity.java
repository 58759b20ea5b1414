/*
 * Response wrapper whose payload arrives encrypted in data, with a signature in sign. getJson
 * decrypts once and caches the text, and checkSign and getObj both read through it. Static helpers
 * turn bank and status codes into display text through the shared tables in C.
 */
package com.miretro.pjs.entity.net;

import com.miretro.pjs.C;
import com.miretro.pjs.util.CryptUtil;
import com.miretro.pjs.util.JsonUtil;

/**
 * 网络通信 返回json数据加密的基本实体类
 */
public class ResEntity extends ResInfo {
	
	private String data;
	
	private String sign;
	
	/**
	 * Decrypted text of data; null until getJson first runs.
	 */
	private String json;
	
	public String getData() {
		return data;
	}

	public String getSign() {
		return sign;
	}
	
	/**
	 * 取json数据
	 * @return
	 */
	public String getJson() {
	    // Decrypts only on the first call; later calls return the cached text.
	    if (json == null) {
	        json = CryptUtil.decrypt(data);
	    }
	    return json;
	}
	
	/**
	 * 验签
	 * @return
	 */
	public boolean checkSign() {
	    // The signature is checked against the decrypted text, not the encrypted data, so this
	    // triggers decryption first.
	    return CryptUtil.checkSign(getSign(), getJson());
	}
	
	public boolean hasSign() {
	    return sign != null && !sign.equals("");
	}
	
	/**
	 * 解析json数据，解析失败返回null
	 * @param clazz json对应的实体类
	 * @return
	 */
	public <T> T getObj(Class<T> clazz) {
	    // Any exception from decryption or parsing leaves obj null, so callers only see null for
	    // either failure.
	    T obj = null;
	    try {
            obj = JsonUtil.jsonToEntity(getJson(), clazz);
        } catch (Exception e) {
        }
        return obj;
	}
	
	/**
     * 返回银行名
     * @param bankType 银行代号
     * @return
     */
    public static String getBankType(int bankType) {
        return C.BankTypeName.get(bankType);
    }
    
    public static String getStatus(int status) {
        // Codes outside 0 to C.status.length-1 give an empty string instead of throwing.
        if (status >= C.status.length || status < 0) {
            return "";
        } else {
            return C.status[status];
        }
    }
    
    public static int getStatus(String status) {
        // Reverse lookup by linear scan: returns the first index whose entry equals the text, or
        // -1 when none does.
        for (int i=0; i<C.status.length; i++) {
            if (status.equals(C.status[i])) {
                return i;
            }
        }
        return -1;
    }
	
}
