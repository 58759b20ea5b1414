/*
 * Collects form fields for one call to the server's api endpoint and posts them, turning the reply
 * into ReHandler callbacks. post decodes the body as UTF-8 and passes it to
 * ReHandler.onSuccess(String), which parses a ResEntity and routes it to onSuccess(ResEntity) or
 * onFailure. Every HTTP failure reaches onFailure with one fixed message, whatever the status.
 */
package com.miretro.pjs.base;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miretro.pjs.C;
import com.miretro.pjs.entity.net.ResEntity;
import com.miretro.pjs.util.JsonUtil;
import com.miretro.pjs.util.NetUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

import cz.msebera.android.httpclient.Header;

/**
 * 接口请求参数：POST C.URL + "api"，字段 service、uuid、uid 及各个put的值
 */
public class Params {

	private RequestParams params = new RequestParams();

	public void setServcie(String service) {
		params.put("service", service);
	}

	public void setUUID(String uuid) {
		params.put("uuid", uuid);
	}

	public void setUID(Object uid) {
		params.put("uid", String.valueOf(uid));
	}

	public void put(String key, Object value) {
		// String.valueOf turns a null value into the text "null" rather than leaving the field
		// out.
		params.put(key, String.valueOf(value));
	}

	/**
	 * 上传文件，请求随之改为multipart
	 */
	public void putFile(String key, String path) {
		try {
			params.put(key, new File(path));
		} catch (FileNotFoundException e) {
			// 文件已不存在时不上传
		}
	}

	/**
	 * 发送请求；回调总在主线程执行，也可在后台线程调用
	 */
	public void post(final ReHandler handler) {
		NetUtil.getStaticClient().post(C.URL + "api", params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onStart() {
				handler.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				handler.onSuccess(new String(body, Charset.forName("UTF-8")));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				handler.onFailure("网络连接失败");
			}
		});
	}

	/**
	 * 图形验证码地址
	 */
	public static String getCaptcha(String uuid) {
		return C.URL + "captcha?uuid=" + uuid;
	}

	/**
	 * 接口回调
	 */
	public static abstract class ReHandler {

		public abstract void onStart();

		public abstract void onSuccess(ResEntity entity);

		public abstract void onFailure(String message);

		/**
		 * 解析返回：状态1验签后为成功，其他状态为失败
		 */
		public void onSuccess(String content) {
			ResEntity entity = JsonUtil.jsonToEntity(content, ResEntity.class);
			// Only status 1 counts as success; a reply without a signature is accepted unchecked,
			// while one whose signature fails checkSign is reported as a failure.
			if (entity.getStatus() == 1) {
				if (entity.hasSign() && !entity.checkSign()) {
					onFailure("签名错误");
					return;
				}
				onSuccess(entity);
			} else {
				// Any other status passes the server's info text on as the failure message.
				onFailure(entity.getInfo());
			}
		}
	}
}
