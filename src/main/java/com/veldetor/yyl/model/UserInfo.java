/*
 * Mutable record of the user from login, registration or a profile edit. Every field is settable,
 * so it can be built from a reply or a stored row and changed afterwards. uid, age and birthday
 * are strings and must be parsed before numeric or date use.
 */
package com.veldetor.yyl.model;

/**
 * 用户信息（登录、注册、资料修改的结果，与数据库表 user 的行对应）
 */
public class UserInfo {

	// 昵称
	private String userName;
	// 用户 id
	private String uid;
	// 登录 token
	private String token;
	// 1 = 当前登录的用户
	private int isUsed;
	// 姓名
	private String name;
	// 手机号
	private String mobile;
	// 头像地址
	private String avatar;
	// 生日（年-月-日）
	private String birthday;
	// 性别：1 男，2 女
	private int gender;
	// 年龄
	private String age;
	// 所在地
	private String location;
	// 个人主页背景图地址
	private String bgPic;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * User id as text, unlike UserDetailInfo, which holds it as an int.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Returns the token as held; null until it is set after login.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Compare with 1 to pick the current user among stored ones.
	 */
	public int getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Age is stored on its own, not computed from birthday, so the two can disagree when only one
	 * of them is updated.
	 */
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBgPic() {
		return bgPic;
	}

	public void setBgPic(String bgPic) {
		this.bgPic = bgPic;
	}
}
