/*
 * Describes an author account as plain public fields: real name and its pinyin, ID number, pen
 * name, address, creation time, main book id, flower count, status, profile texts, avatar link,
 * and boolean or int flags for editing contacts, logging in, deleting works and profit, plus
 * several fields left without notes.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class AuthorInfo extends BaseModel {
	
	/**
	 * 用户ID
	 */
	public long uid;
	/**
	 * 真实姓名
	 */
	public String name;
	/**
	 * 真实姓名拼音
	 */
	public String pinyin;
	/**
	 * 身份证号
	 */
	public String idnumber;
	/**
	 * 作者笔名
	 */
	public String chinesename;
	public String showurl;
	public String streamurl;
	public boolean streamtype;
	/**
	 * 住址
	 */
	public String address;
	/**
	 * 创建时间
	 */
	public long createtime;
	/**
	 * 作者主作品ID
	 */
	public long mainbookid;
	/**
	 * 作者收到鲜花数
	 */
	public int flowercount;
	/**
	 * 状态
	 */
	public int type;
	/**
	 * 作者描述
	 */
	public String depiction;
	/**
	 * 作者个人签名档
	 */
	public String introduction;
	public String chapteradurl;
	/**
	 * 联系人信息编辑权限
	 * true可编辑，false不可编辑
	 */
	public boolean editpower;
	/**
	 * 作者登录权限
	 * true有登录权限，false无登录权限
	 */
	public boolean loginpower;
	public boolean contract;
	/**
	 * 作者删除作品权限
	 * true有删除作品权限，false无删除作品权限
	 */
	public boolean deletepower;
	/**
	 * 作者头像url
	 */
	public String headurl;
	/**
	 * 作者收益权限
	 */
	public int profitpower;
	
}
