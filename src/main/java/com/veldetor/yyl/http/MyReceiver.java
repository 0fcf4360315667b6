/*
 * Builds an HTTP request to one fixed URI and keeps the parsed JSON reply for later reads. For
 * POST, callers add values with addPostParams, which fills a JSON object and a raw "name=value&"
 * string side by side. setPostParams then wraps that JSON as one "parameter" form field, and
 * connectPost sends either the form fields or the raw string. For GET, callers chain addGetParams,
 * call setGetParams to rebuild the request URL, then call connectGet. Both connect methods turn
 * the reply into the infJSON array and set connectionState, and the getters read that array
 * afterwards.
 */
package com.veldetor.yyl.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver {
    private String uriString;        
    private HttpPost httpPostRequest;   
    private HttpGet httpGetRequest; 
    private DefaultHttpClient httpClient;
    /**
     * Form fields that connectPost(false) sends; setPostParams adds the whole JSON object to them
     * as one more field.
     */
    private List<NameValuePair> parameters;
    private JSONObject paramsJSON;
    /**
     * Parsed reply; every assignment stores an array, so a reply that is a single object is read
     * at index 0.
     */
    private JSONArray infJSON;    
    /**
     * Raw body that connectPost(true) sends; each addPostParams call appends "name=value&" without
     * URL encoding.
     */
    private String paramsString;
    /**
     * Null until the first addGetParams call, which is how the first pair is told apart from later
     * pairs that need a leading '&'.
     */
    private String getParamsString;
    
    public Context context=null;
    
    /**
     * Only the connect methods move this off STATE_UNINITIALIZED; cleanParams sets it back.
     */
    private int connectionState;        
    public static final int STATE_UNINITIALIZED = 0;    
    public static final int STATE_SUCCESS = 1;           
    public static final int STATE_FAIL = 16;      
    
    public MyReceiver(String uri){
        uriString = uri;        
        httpPostRequest = new HttpPost(uriString);
        httpGetRequest = new HttpGet(uriString);
        httpClient = new DefaultHttpClient();           
        parameters = new ArrayList<NameValuePair>();
        paramsJSON = new JSONObject();
        infJSON = new JSONArray();   
        paramsString=new String("");
        getParamsString = null;      
        connectionState = STATE_UNINITIALIZED;  
    }
    
    /**
     * Resets the values of a request so the object can be reused; the request objects, the client
     * and paramsString are kept as they are.
     */
    public void cleanParams(){        
        parameters = new ArrayList<NameValuePair>();
        paramsJSON = new JSONObject();
        infJSON = new JSONArray();   
        getParamsString = null;      
        connectionState = STATE_UNINITIALIZED;  
    }
    
    public void setPostMethod(String method){
        parameters.add(new BasicNameValuePair("method",method));
    }
    
    public void setPostApplicationId(String appid){
        parameters.add(new BasicNameValuePair("applicationId",appid));
    }
    
    public void setPostIsNormal(String isNormal){
        parameters.add(new BasicNameValuePair("isNormal",isNormal));
    }
    
    public void setPostITFV(String itfv){
        parameters.add(new BasicNameValuePair("ITFV",itfv));
    }
    
    public void setPostUnique(String unique){
        parameters.add(new BasicNameValuePair("unique",unique));
    }
    
    /**
     * Adds the fields that every request carries and keeps context for the POST_TIMEOUT broadcast
     * in connectPost. It must run before setPostParams, because that call serialises paramsJSON at
     * that moment.
     */
    public void setPublicParameter(Context context){
    	long currenttime=System.currentTimeMillis();
    	this.context=context;
        addPostParams("appId", "YOUR_APP_ID");
        addPostParams("appKey", "YOUR_APP_KEY");
        // A long matches the double overload, so a time such as 12345678901234 becomes
        // "1.2345678901234E13" in paramsString.
        addPostParams("time", currenttime);
        addPostParams("appVersion", MyApplication.VERSION_NAME);
        addPostParams("com_id", "1007");
        addPostParams("appChannelCode", MyApplication.channel);
        // When MyApplication holds no id, the id is loaded from shared preferences and cached
        // there; both branches then add the same "unique" field.
        if(MyApplication.uniqueId==null||MyApplication.uniqueId.length()<=0){
    		MyApplication.uniqueId=SharedPreferencesUtil.getStringData(context, "macAdrress");
	       	 addPostParams("unique", MyApplication.uniqueId);
    	}else{
	       	 addPostParams("unique", MyApplication.uniqueId);
    	}
         addPostParams("isDebug", 0);
            try {
                // The stored user supplies uid and loginToken; a DbException or a missing user
                // leaves both fields out.
                UserInfo u = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
                if(u != null){
                    addPostParams("uid", u.getUid());
                    addPostParams("loginToken", u.getToken());
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        
    }
    
    /**
     * Serialises paramsJSON as it is now, so values added after this call are not in the field; a
     * second call adds a duplicate "parameter" field.
     */
    public void setPostParams(){
        parameters.add(new BasicNameValuePair("parameter",paramsJSON.toString()));
    }   
    
    /**
     * Every overload writes the pair to both paramsJSON and paramsString and returns this for
     * chaining; a repeated name replaces the JSON value but shows up twice in the raw string.
     */
    public MyReceiver addPostParams(String name,String value){
        try {
            paramsJSON.put(name, value);
         paramsString+=name+"="+value+"&";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    
    public MyReceiver addPostParams(String name,JSONArray jsonArray){
        try {            
            paramsJSON.put(name, jsonArray);
            paramsString+=name+"="+jsonArray.toString()+"&";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    
    public MyReceiver addPostParams(String name,JSONObject jsonObject){
        try {            
            paramsJSON.put(name, jsonObject);
            paramsString+=name+"="+jsonObject.toString()+"&";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    
    public MyReceiver addPostParams(String name,int value){
        try {
            paramsJSON.put(name, value);
           paramsString+=name+"="+String.valueOf(value)+"&";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    
    public MyReceiver addPostParams(String name,double value){
        try {
            paramsJSON.put(name, value);
          paramsString+=name+"="+String.valueOf(value)+"&";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    
    /**
     * The query is appended to uriString with no separator, so any '?' it needs must already end
     * uriString.
     */
    public void setGetParams(){
        httpGetRequest = new HttpGet(uriString + getParamsString);        
    }
    
    /**
     * For example, adding a=1 and then b=2 gives "a=1&b=2"; values are not URL-encoded.
     */
    public MyReceiver addGetParams(String name,String value){
        if(getParamsString != null )
            getParamsString += "&" + name + "=" + value;
        else 
            getParamsString = name + "=" + value;
      return this;
    }   
    
    public MyReceiver addGetParams(String name,int value){
        if(getParamsString != null )
            getParamsString += "&" + name + "=" + String.valueOf(value);
        else 
            getParamsString = name + "=" + String.valueOf(value);
        
        return this;
    } 
    public boolean connectPost(){
    	return connectPost(false);
    }
    
    /**
     * With false, the form fields are sent URL-encoded; with true, paramsString is the body with a
     * form content type. It returns true only for a 200 reply that is non-empty and not the text
     * "error"; an empty or "error" reply returns false and leaves connectionState unchanged.
     */
    public boolean connectPost(boolean isUseParamsString) {
    	try {
     		String strResult;    
     		if(!isUseParamsString){
     			httpPostRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));	
     		}else{
     			httpPostRequest.setEntity(new StringEntity(paramsString, "UTF-8"));	
     			httpPostRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");	 		    
     		}	 
     		// Both the connect timeout and the socket read timeout are 15000 ms.
     		httpClient.getParams().setParameter("http.connection.timeout", 15000);
     		httpClient.getParams().setParameter("http.socket.timeout", 15000);  
     	
     		HttpResponse httpResponse=httpClient.execute(httpPostRequest);
     		if (httpResponse.getStatusLine().getStatusCode() == 200) {
     			strResult = EntityUtils.toString(httpResponse.getEntity());    	
	     		if(strResult.length() > 0 && strResult.compareTo("error") != 0 ){    
	     			// A reply of "[{...},{...}]" is parsed as it is; a reply of "{"a":1}" goes
	     			// through the else branch, so getJSONObject(0) returns it.
	     			if(strResult.charAt(0) == '['){ 
	     				infJSON = new JSONArray(strResult);
	     				connectionState = STATE_SUCCESS;
	     			}    
	     			else{
	     				// a single object response is wrapped in an array
	     				infJSON = new JSONArray();
	     				infJSON.put(new JSONObject(strResult));
	     				connectionState = STATE_SUCCESS;
	     			}
	     			return true;
     			}
     		}else{    			
     			infJSON = new JSONArray();
     			connectionState = STATE_FAIL;
     		}
    	} catch (ConnectTimeoutException e) {
    		e.printStackTrace();
    		connectionState = STATE_FAIL;    	
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    		connectionState = STATE_FAIL;    	
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		connectionState = STATE_FAIL;    	
    	} catch (IOException e) {
    		e.printStackTrace();
    		connectionState = STATE_FAIL;     
    		// ConnectTimeoutException is caught above, so this branch covers other I/O failures
    		// such as read timeouts. Unless time_out_type is set, it broadcasts POST_TIMEOUT
    		// through the context saved by setPublicParameter.
    		if(!MyApplication.time_out_type){
    			Log.e("zzzzz", "ssssssssssssssssssssss   111111111111");
    			Intent intent = new Intent();  
        	    intent.setAction("POST_TIMEOUT");   
        	    context.sendBroadcast(intent);
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		connectionState = STATE_FAIL;    	
    	} finally {    	    
    	    // This runs on every path, and after shutdown this client cannot execute another
    	    // request, so each POST needs a fresh instance.
    	    httpClient.getConnectionManager().shutdown();
    	}    	
    	return false;  	
    }
    
    /**
     * Handles the reply the same way as connectPost, but sets no timeouts and does not shut the
     * client down.
     */
    public boolean connectGet() {		
		String strResult;
		try {  
			HttpResponse httpResponse=httpClient.execute(httpGetRequest);			
     		if (httpResponse.getStatusLine().getStatusCode() == 200) {     			
     			strResult = EntityUtils.toString(httpResponse.getEntity());
     			if(strResult.length() > 0 && strResult.compareTo("error") != 0)	{
     				if(strResult.charAt(0) == '['){ 
     					infJSON = new JSONArray(strResult);
     					connectionState = STATE_SUCCESS;
     				}    
     				else{
     					infJSON = new JSONArray();
     					infJSON.put(new JSONObject(strResult));
     					connectionState = STATE_SUCCESS;
     				}
     				return true;
     			}
     		}else{    			
     			infJSON = new JSONArray();
     			connectionState = STATE_FAIL;
     		}
			} catch (ConnectTimeoutException e) {
    		e.printStackTrace();
    		connectionState = STATE_FAIL;    		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;    		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;    		
		} catch (IOException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;    		
		} catch (JSONException e) {
			e.printStackTrace();
			connectionState = STATE_FAIL;    		
		}
		return false;
	}
	
	/**
	 * Returns the JSON parameters, not paramsString or the GET query.
	 */
	public String getParamsString(){		
		return paramsJSON.toString();
	}
	
	public String getJSONString(){		
		return infJSON.toString();
	}
	
	/**
	 * Returns null when the index is out of range or the element is not an object; after a
	 * single-object reply, only index 0 holds one.
	 */
	public JSONObject getJSONObject(int index){
		JSONObject json = null;
		try{
			json = infJSON.getJSONObject(index);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONArray getJSONArray(int index){
		JSONArray json = null;
		try{
			json = infJSON.getJSONArray(index);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONArray getSource(){
		return infJSON;
	}
			
	/**
	 * Returns null when the index is out of range or the element is null.
	 */
	public  String getString(int index){
		String value = null;
		try{
			value = infJSON.getString(index);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return value;
	}
}
