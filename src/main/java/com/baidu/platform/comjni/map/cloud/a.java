/*
 * Builds signed request URLs for three kinds of cloud query, sends them asynchronously and reports
 * parsed results or failure codes to a CloudListener. The public methods a(String), b(String) and
 * c(String) set the request kind b and the token flag d. They then pass the URL through e, which
 * appends the token, phone info and signature, and through d, which starts the GET with callback
 * b. That callback stores the body in h and brings it to f on the main thread, where it is parsed
 * into the result type chosen by b. Failures go through a(int), which sends the listener an empty
 * result carrying the status code. Every listener call and listener swap holds lock a.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云检索管理类，实现发送云检索请求，及接收返回结果
 *
 */
public class a implements ICloudCenter {
	/**
	 * Raw body of the latest successful response, written by callback b before parsing starts.
	 */
	String h;
    /**
     * Request kind, set by each public query method and read later to pick the result type: 10001
     * search, 10002 detail, 10003 CloudRgcResult; 0 before any request, which matches no case.
     */
    private int b;
    private CloudListener c;
    /**
     * Guards listener c, so a listener swap cannot interleave with a result being delivered.
     */
    protected final Lock a = new ReentrantLock();
    /**
     * Whether e appends the token; reset by each query method before e runs.
     */
    private boolean d = true;
    /**
     * Whether e appends the signature; no shown code changes it, so it stays true.
     */
    private boolean e = true;
    private AsyncHttpClient f;
    /**
     * Main-looper handler that callback b posts to when a response arrives on another thread.
     */
    Handler g;
    
    public a() {
        f = new AsyncHttpClient();
        g = new Handler(Looper.getMainLooper());
    }

    /**
     * Failure path: builds an empty result of the current kind and hands the listener statusCode
     * as its status, for example -4 from e, -3 from a network error, or 1 from a parse failure.
     */
    void a(int statusCode) {
        switch (b) {
        case 10001:
            CloudSearchResult searchResult = new CloudSearchResult();
            a.lock();
        	try {
                c.onGetSearchResult(searchResult, statusCode);
        	}finally {
        		a.unlock();
        	}
          
            break;
        case 10002:
            DetailSearchResult detailSearchResult = new DetailSearchResult();
            a.lock();
            try {
                c.onGetDetailSearchResult(detailSearchResult, statusCode);
            }finally {
                a.unlock();
            }
          
            break;
        case 10003:
            CloudRgcResult cloudRgcResult = new CloudRgcResult();
            a.lock();
            try {
                c.onGetCloudRgcResult(cloudRgcResult, statusCode);
            }finally {
                a.unlock();
            }
           
            break;
        default:
            break;
        }
    }
    
    /**
     * True only on the main thread; callback b uses it to choose between parsing inline and
     * posting to g.
     */
    final boolean a(){
      if(Looper.myLooper() == Looper.getMainLooper())
    	  return true;
      else
    	  return false;
    }
    
    /**
     * 发送云检索请求
     * 
     * @param url 云检索服务器地址
     * @return true or false
     */
    private boolean d(String url) {

        // A null URL means e either got an empty URL or already reported a missing token, so no
        // request is sent.
        if (url == null) {
            return false;
        }
        // The callback keeps this instance so the response or error returns to f or a(int).
        HttpClient.ProtoResultCallback callback = new b(this);
        f.get(url, callback);
        return true;
    }

    /**
     * Returns null for a null or empty URL, or when no auth token exists, in which case the
     * listener also gets code -4. Order matters: the token and phone info are appended first so
     * that the signature computed below covers them.
     */
    private String e(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        String token = HttpClient.getAuthToken();
        if (token == null) {
            a(-4);
            return null;
        }

        if (d) {
            String encodedToken = AppMD5.encodeUrlParamsValue(token);
            url += "&token=" + encodedToken;
        }

        url += HttpClient.getPhoneInfo();
        
        if (e) {
            Uri oldUri = Uri.parse(url);
            String encodedQuery = oldUri.buildUpon().build().getEncodedQuery();
            url += "&sign=" + AppMD5.getSignMD5String(encodedQuery);
        }
        return url;
    }

    /**
     * A failure in either the JSON parse or the result parse reports code 1 and returns before the
     * listener sees a result; on success the listener gets the status read from the response.
     */
    final void f(String response) {
        JSONObject object = null;
        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            a(1);
            return ;
        }
        // The kind is read now, at response time, from the value set by the most recent query
        // call.
        switch (b) {
        case 10001:
            CloudSearchResult searchResult = new CloudSearchResult();
            try {
                searchResult.parseFromJSON(object);
            } catch (JSONException e) {
                e.printStackTrace();
                a(1);
                return;
            }
            a.lock();
            try {
                c.onGetSearchResult(searchResult, searchResult.status);
            }finally {
                a.unlock();
            }
            
            break;
        case 10002:
            DetailSearchResult detailSearchResult = new DetailSearchResult();
            try {
                detailSearchResult.parseFromJSON(object);
            } catch (JSONException e) {
                e.printStackTrace();
                a(1);
                return;
            }
            a.lock();
            try {
                c.onGetDetailSearchResult(detailSearchResult, detailSearchResult.status);
            }finally {
                a.unlock();
            }
            
            break;
        case 10003:
                CloudRgcResult cloudRgcResult = new CloudRgcResult();
                try {
                    cloudRgcResult.parseFromJSON(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    a(1);
                    return;
                }
                a.lock();
                try {
                    c.onGetCloudRgcResult(cloudRgcResult, cloudRgcResult.status);
                }finally {
                    a.unlock();
                }
               
        	break;
        default:
            break;
        }
    }

    /**
     * 设置检索接口的监听者
     * 
     * @param listener 监听者
     */
    @Override
	public void a(CloudListener listener) {
    	// Taken so the listener is not replaced while a callback is running under the same lock.
    	a.lock();
        this.c = listener;
        a.unlock();
    }

    /**
     * 查询指定范围内、指定条件的数据
     * 
     * @param buff 检索请求地址
     * @return 是否请求成功
     */
    @Override
	public boolean a(String buff) {
        // Search request: no token is appended, and false comes back when the URL is null or empty
        // or the token is missing.
        b = 10001;
        d = false;
        String params = e(buff);
        return d(params);
    }

    /**
     * 查询指定id的数据详情数据
     * 
     * @param buff 检索请求地址
     * @return 是否请求成功
     */
    @Override
	public boolean b(String buff) {
        // Detail request: same rules as search, with kind 10002.
        b = 10002;
        d = false;
        String params = e(buff);
        return d(params);
    }
    
    @Override
	public boolean c(String buff) {
        // Kind 10003 is the only one that appends the auth token.
        b = 10003;
        d = true;
        String params = e(buff);
        return d(params);
    }

}
