package com.veldetor.yyl.util;

import com.veldetor.yyl.model.WebGoPageInfo;

/**
 * 全局变量，模块间参数等
 */
public class Contexts {
	//app运行状态
	public static Boolean appRun = false;
	//网页跳转页面信息
	public  static WebGoPageInfo goPageInfo = null;
}
