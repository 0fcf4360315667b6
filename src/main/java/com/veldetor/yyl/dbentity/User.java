/*
 * Maps one row of the user table through the xUtils DbUtils annotations: each annotated field is a
 * column of the given name. The class itself only holds values, with no checks or conversions. The
 * getters and setters read and write the fields directly.
 */
package com.veldetor.yyl.dbentity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 数据库表 user 的行，字段与 model.UserInfo 相同
 */
@Table(name = "user")
public class User {

	/**
	 * _id is the key column. No other column carries a uniqueness annotation, so nothing here
	 * stops two rows from having the same uid.
	 */
	@Id(column = "_id")
	private int _id;

	// 昵称
	@Column(column = "userName")
	private String userName;

	// 用户 id
	@Column(column = "uid")
	private String uid;

	// 登录 token
	@Column(column = "token")
	private String token;

	// 1 = 当前登录的用户
	@Column(column = "isUsed")
	private int isUsed;

	// 姓名
	@Column(column = "name")
	private String name;

	// 手机号
	@Column(column = "mobile")
	private String mobile;

	// 头像地址
	@Column(column = "avatar")
	private String avatar;

	// 生日（年-月-日）
	@Column(column = "birthday")
	private String birthday;

	// 性别：1 男，2 女
	@Column(column = "gender")
	private int gender;

	// 年龄
	@Column(column = "age")
	private String age;

	// 所在地
	@Column(column = "location")
	private String location;

	// 个人主页背景图地址
	@Column(column = "bgPic")
	private String bgPic;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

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

	/**
	 * Gender is a plain int column; values other than the two listed are stored as given.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Age is stored as text beside birthday and is not computed from it here, so the two can
	 * disagree unless both are set together.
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
