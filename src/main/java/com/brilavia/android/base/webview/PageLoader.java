/*
 * Maps page names taken from URLs to HTML files under the base path, reads files from assets or
 * disk, and pulls each page's JSON config out of a script tag. For disk paths it builds a full
 * page by inserting the page into the shared main/androidIndex.html frame and caching the result.
 * The cache name embeds an MD5 of the frame and page hashes, so editing either gives a new file.
 * The static fields keep the last frame text and its digest across instances, while the config map
 * belongs to each instance.
 */
package com.brilavia.android.base.webview;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavia.android.base.ActivityCounter;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.Md5Util;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.UrlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class PageLoader {

	/**
	 * index框架文件的摘要
	 */
	private static String indexDigest;
	
	/**
	 * index框架文件的内容
	 */
	private static String indexTemplate;
	
	/**
	 * 读取indexTemplate时index框架文件的摘要
	 */
	private static String indexTemplateDigest;
	
	/**
	 * Created in the constructor from the same activity.
	 */
	public TopBarController topBar;
	
	/**
	 * 配置文件的缓存
	 */
	private HashMap<String, JSONObject> config = new HashMap<String, JSONObject>();
	
	/**
	 * 从url参数中取出page，如#!page=index-home&id=10取出index-home
	 * @param url原链接
	 * @return 返回page，找不到时返回null
	 */
	public static String extractPage(String url) {
		String pageName = null;
		if(url != null) {
			// The value runs to the next & or the end, and the key must start the string or follow
			// ! or &; e.g. "a=1&page=user-info" gives user-info, while "mypage=x" gives null.
			Pattern pattern = Pattern.compile("(^|!|&)page=([^&]+)");
			Matcher matcher = pattern.matcher(url);
			if(matcher.find()) {
				pageName = matcher.group(2);//取第二个括号的内容
			}
		}
		return pageName;
	}
	

	/**
	 * 从page代表中取出文件路径，返回文件的路径。如index-home返回根路径下的index/home.html
	 */
	private static String buildPagePath(String page) {
		// Every hyphen becomes a directory separator, e.g. "user-info-edit" gives basePath +
		// "user/info/edit.html"; page must not be null.
		return ActivityCounter.getBasePath() + page.replace("-", "/")+ ".html";
	}
	
	/**
	 * 获取文件配置
	 * @param page
	 * @return
	 */
	public JSONObject getConfig(String page) {
		JSONObject cfg = null;
		// Only configs that parsed are stored, so pages with no config or bad JSON are read again
		// on each call.
		if(config.containsKey(page)) {
			cfg = config.get(page);
		}else {
			String filePath = buildPagePath(page);
			String source = readFile(filePath);
			if(!TextUtils.isEmpty(source)) {
				// The config body cannot contain '<', since the capture stops at the first one.
				Pattern pattern = Pattern.compile("<script id=\"config\" type=\"text\\/html\">([^<]+)<\\/script>");//取得配置信息的正则表达式
				Matcher matcher = pattern.matcher(source);//在源文件中找匹配的
				if(matcher.find()) {
					String jsonStr = matcher.group(1);
					try {
						cfg = new JSONObject(jsonStr);
						config.put(page, cfg);//存在了config里边
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Logger.logError("找不到配置...");
				}
			}
		}
		return cfg;
	}
	
	/**
	 * 读取文件
	 * @param url
	 * @return
	 */
	public static String readFile(String url) {
		String result = null;
		try {
			InputStream is;
			String filename;
			// Asset URLs are canonicalised, then the part after /android_asset/ through its
			// extension is opened from the app assets and any ?query suffix is left out.
			if(url.contains("file:///android_asset/")) {
				File file = new File(url);
				filename = file.getCanonicalPath();
				Pattern pattern = Pattern.compile("\\/android_asset\\/([^\\.]+.\\w+)(\\?\\w+)*");
				Matcher matcher = pattern.matcher(filename);
				if(matcher.find()) {
					filename = matcher.group(1);
					is = AppStore.application.getAssets().open(filename);//从assets目录中读取
				}else {
					Logger.logError("找不到资源...");
					return result;
				}
			}else {
				filename = url.replace("file://", "");
				int i = filename.indexOf("?");
				if(i > 0) {
					filename = filename.substring(0, i);
				}
				File file = new File(filename);
				is = new FileInputStream(file);
			}
			ByteArrayBuffer baf = new ByteArrayBuffer(10);
			byte[] buffer = new byte[1024];
			int current;
			// Bytes are collected in 1 KB chunks and decoded as UTF-8 only at the end, so a
			// multibyte character split across chunks stays intact.
			while((current = is.read(buffer)) > 0) {
				baf.append(buffer, 0, current);
				buffer = new byte[1024];
			}
			is.close();
			result = new String(baf.toByteArray(), 0, baf.length(), "UTF-8");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 从pageName返回缓存的主框架
	 * @param pageName
	 * @return
	 */
	public static String cachePage(String pageName) {
		String cachePageName = null;
		String path = ActivityCounter.getBasePath();
		// Asset-based apps get null here and no cache is built.
		if(!path.contains("file:///android_asset/")) {
			String pageFileName = buildPagePath(pageName).replace("file://", "");
			File file = new File(pageFileName);
			if(file.exists()) {		
				String frameFileName = String.format("%smain/androidIndex.html", path);
				indexDigest = UrlUtils.getFileHash(frameFileName.replace("file://", ""));
				
				String pageDigest = UrlUtils.getFileHash(pageFileName);
				
				// E.g. page user-info gives cacheMain/user-info_<md5>.html; a changed frame or
				// page gives a new name, so an older cache file is not picked up.
				String cachePath = path + "cacheMain/" + pageName + "_" + Md5Util.md5(indexDigest+pageDigest) + ".html";
				String cacheFileName = cachePath.replace("file://", "");
				File cacheFile = new File(cacheFileName);
				if(cacheFile.exists()) {
					cachePageName = cachePath;
				}else {
					// The frame is read again only when its digest differs from the one stored
					// with the template.
					if(indexTemplate == null || !TextUtils.equals(indexTemplateDigest, indexDigest)) {
						indexTemplate = readFile(frameFileName);
						indexTemplateDigest = indexDigest;
					}
					String page = readFile(pageFileName);
					// Every exact "<!-- replacement -->" marker in the frame is replaced with the
					// page text.
					String pageFrame = indexTemplate.replace("<!-- replacement -->", page);	
					try {
						if(!cacheFile.getParentFile().exists()) {
							cacheFile.getParentFile().mkdirs();
						}
						FileWriter fileWriter = new FileWriter(cacheFile);
						fileWriter.write(pageFrame);
						fileWriter.close();
						// Set only after the write finishes, so a write failure returns null.
						cachePageName = cachePath;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return cachePageName;
	}
	
	public PageLoader(Activity activity) {	
		topBar = new TopBarController(activity);
	}
}
