/*
 * Stores user profiles as User rows through xUtils DbUtils, looked up by mobile number.
 * addUserInfo removes any row with the same mobile before saving a fresh copy built by setUser,
 * whose _id comes from getIDtoAdd. Each update method finds a user by mobile and rewrites one
 * column. getUsedUser converts the first row whose isUsed is 1 back to a UserInfo through
 * setUserInfo. The clazz argument selects the table queried, and results are read as User.
 */
package com.veldetor.yyl.db;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.model.UserInfo;

public class UserDB_dao {
	
	/**
	 * Returns max(_id) of the user table, or 1 when no value of at least 1 comes back. For
	 * example, stored ids 3 and 7 give 7.
	 */
	public static int getIDtoAdd(DbUtils dbUtils) throws DbException{
		int id=1;
    	Cursor c = dbUtils.execQuery("select max(_id) from user");
    	int count =0;
		
    	while(c.moveToNext())  
    	   count =c.getInt(0);

    	c.close(); 
    	return count=count<1?id:count;
	}

	/**
	 * 查询数据库是否存在该用户
	 */
	public static <T> boolean isExist(String mobile,Class<T> clazz, DbUtils dbUtils) throws DbException{
		// Matches the first row whose mobile equals the argument. A null result means no such
		// user.
		User user = dbUtils.findFirst(Selector.from(clazz).where("mobile", "=", mobile));
		return user != null;	
	}
	
	/**
	 * 添加用户信息
	 */
	public static <T> boolean addUserInfo(UserInfo userInfo, Class<T> clazz, DbUtils dbUtils) throws DbException{
		boolean flag = false;
        if(userInfo == null){
        	flag = false;
        }else{
        	// Deleting first keeps one row per mobile for users added here. Adding the same mobile
        	// twice leaves only the newer data.
        	if(isExist(userInfo.getMobile(), clazz, dbUtils)){
        		deleteUser(userInfo.getMobile(), clazz, dbUtils);
        	}       	
        		
        		User user = setUser(userInfo, dbUtils);
        		dbUtils.save(user);
        		flag = true;      		
        }
		return flag;       
    }
	
	
    private static User setUser(UserInfo userInfo, DbUtils dbUtils) throws DbException{
    	  User user = null;
    	  
           if(userInfo == null){
        	  return null;
          }else{

        	  user = new User();
        	  // The id is read after any delete in addUserInfo, so it reflects only the remaining
        	  // rows.
        	  user.set_id(getIDtoAdd(dbUtils));
        	  user.setUserName(userInfo.getUserName());
              user.setUid(userInfo.getUid());
              user.setToken(userInfo.getToken());
              user.setIsUsed(userInfo.getIsUsed());
              user.setName(userInfo.getName());
              user.setMobile(userInfo.getMobile());
              user.setAvatar(userInfo.getAvatar());
              user.setBirthday(userInfo.getBirthday());
              user.setGender(userInfo.getGender());
              user.setAge(userInfo.getAge());
              user.setLocation(userInfo.getLocation());
              user.setBgPic(userInfo.getBgPic());
          }                    
        return user;    
    }
    
    
    /**
     * 删除用户信息
     */
    
    public static <T> void deleteUser(String mobile, Class<T> clazz, DbUtils dbUtils) throws DbException{
    	// Removes every row with this mobile, not only the first.
    	WhereBuilder whereBuilder = WhereBuilder.b("mobile", "=", mobile);
    	dbUtils.delete(clazz, whereBuilder);
    }
    
    /**
     * 清除所有用户
     */
    public static <T> void deleteAll(Class<T> clazz, DbUtils dbUtils) throws DbException{
    	dbUtils.deleteAll(clazz);
    }
    
    /**
     * 更新数据库里的登陆状态的信息
     */
    public static <T> boolean updateIsUsed(String mobile, int isUsed,Class<T> clazz, DbUtils dbUtils) throws DbException{
    	boolean flag = false;
    	// A null or empty mobile returns false with no database access. Otherwise a row with that
    	// mobile is expected to exist, since the found user is used without a null check.
    	if(mobile != null && !(mobile.equals(""))){
    		User user = dbUtils.findFirst(Selector.from(clazz).where("mobile", "=", mobile));
            user.setIsUsed(isUsed);
            // Only the isUsed column is written back. Other columns keep their stored values.
            dbUtils.update(user, "isUsed");
            flag = true;
    	}
    	return flag;
    }
    
    /**
     * 更新数据库里的个人头像
     */
    public static <T> boolean updateImagePath(String mobile, String mImgPath,Class<T> clazz, DbUtils dbUtils) throws DbException{
    	boolean flag = false;
    	if(mobile != null && !(mobile.equals(""))){
    		 User user = dbUtils.findFirst(Selector.from(clazz).where("mobile", "=", mobile));
			 user.setAvatar(mImgPath);
			 // Writes back only the avatar column, under the same mobile precondition as
			 // updateIsUsed.
			 dbUtils.update(user, "avatar");
			 flag = true;
    	}
    	return flag;
    }
    
    /**
     * 更新数据库里的背景图
     */
    public static <T> boolean updateBgPath(String mobile, String bgPath,Class<T> clazz, DbUtils dbUtils) throws DbException{
    	boolean flag = false;
    	if(mobile != null && !(mobile.equals(""))){
    		 User user = dbUtils.findFirst(Selector.from(clazz).where("mobile", "=", mobile));
			 user.setBgPic(bgPath);
			 // Writes back only the bgPic column. An empty or null mobile returns false as in the
			 // other updates.
			 dbUtils.update(user, "bgPic");
			 flag = true;
    	}
    	return flag;
    }
    
    /**
     * 获得正在使用中的用户
     */
    public static <T> UserInfo getUsedUser(Class<T> clazz, DbUtils dbUtils) throws DbException{
    	 // Returns the first row with isUsed equal to 1, or null when no user is marked.
    	 User user = dbUtils.findFirst(Selector.from(clazz).where("isUsed", "=", 1));
    	 return setUserInfo(user);
    }
    
    /**
     * Field-by-field inverse of setUser, except that _id is not copied. A null row gives null.
     */
    private static UserInfo setUserInfo(User user){
    	  UserInfo userInfo = null;
          if(user == null){
        	  userInfo = null;
          }else{

              userInfo = new UserInfo();
              userInfo.setUserName(user.getUserName());
              userInfo.setUid(user.getUid());
              userInfo.setToken(user.getToken());
              userInfo.setIsUsed(user.getIsUsed());
              userInfo.setName(user.getName());
              userInfo.setMobile(user.getMobile());
              userInfo.setAvatar(user.getAvatar());
              userInfo.setBirthday(user.getBirthday());
              userInfo.setGender(user.getGender());
              userInfo.setAge(user.getAge());
              userInfo.setLocation(user.getLocation());
              userInfo.setBgPic(user.getBgPic());

          }                    
        return userInfo;
    }

}
