/*
 * Volley string request that POSTs a multipart form built once in the constructor from text fields
 * and files, and sends app identity headers with every attempt. Each getBody call writes the
 * entity into memory, so the whole body, files included, sits in one byte array. The content type,
 * with its boundary, is read from the same entity, so the header always matches the body.
 */
package com.brilavia.android.base.upload;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 提交表单
 */
public class MultipartRequest extends StringRequest {

	private MultipartEntity entity;
	private final static Charset CHARSET = Charset.forName("UTF-8");

	public MultipartRequest(String url, Map<String, String> params, Map<String, File> fileupload, Response.Listener<String> listener, Response.ErrorListener errorListener){
		// Method 1 is Volley's POST.
		super(1, url, listener, errorListener);
		entity = new MultipartEntity();
		if (params != null) {
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				try {
					// Values go out as UTF-8 text parts; a null params map simply means no text
					// fields.
					entity.addPart(entry.getKey(), new StringBody(entry.getValue(), CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (fileupload != null) {
			Iterator<Map.Entry<String, File>> iterator = fileupload.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, File> entry = iterator.next();
				// FileBody reads the file from disk only when the entity is written in getBody,
				// not here.
				entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				Logger.log(String.format("request upload: %s, %s", entry.getKey(), entry.getValue()));
			}
		}
		
		// 3 minutes
		setRetryPolicy(new DefaultRetryPolicy(180000, 1, 1.0f));
	}

	@Override
	public Map<String, String> getHeaders() {
		// A new map replaces Volley's default headers rather than adding to them; "appid" and
		// "appId" carry the same value, and "os" is always 2.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppStore.getUid());
		params.put("ver", "" + AppStore.getAppVersion());
		params.put("token", AppStore.getToken());
		params.put("channel", AppStore.getChannel());
		params.put("appid", "" + AppStore.getAppId());
		params.put("appId", "" + AppStore.getAppId());
		params.put("os", "2");
		return params;
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
}
