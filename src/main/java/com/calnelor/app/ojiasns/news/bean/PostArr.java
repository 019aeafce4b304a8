package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

/**
 * 组装一篇帖子的所有内容
 * 
 */
public class PostArr extends BaseModel {

	// 帖子
	public PostV3 post;

	// 列表
	public ArrayList<String> picarr;

	// 大图
	public ArrayList<String> bigarr;
}
