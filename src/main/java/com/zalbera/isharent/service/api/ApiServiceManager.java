/*
 * Builds and caches the Retrofit 1 service proxies that every API call goes through. getInstance
 * lazily creates one shared manager. getApiService builds the RestAdapter on first use and then
 * creates or reuses one proxy per interface class name. Each request passes through a single
 * interceptor that adds client headers, the current api_version and, when set, access_token.
 * Because the interceptor reads these fields at request time, token or version changes apply to
 * proxies already handed out.
 */
package com.zalbera.isharent.service.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbera.isharent.push.JSApplication;
import com.zalbera.isharent.util.JSErrorHandler;
import com.zalbera.isharent.util.StringUtils;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiServiceManager {
	/** HTTP 连接超时 */
	private static final int TIMEOUT_CONNECT = 20; // seconds
	/** HTTP 读取超时数 */
	private static final int TIMEOUT_READ = 20; // seconds
	/** HTTP 写超时 */
	private static final int TIMEOUT_WRITE = 20; // seconds
	
	private static final String API_ENDPOINT = "https://api.rental.example";

	private static ApiServiceManager instance;

	private Map<String, Object> apiServiceMap = new HashMap<String, Object>();

	private RestAdapter restAdapter;

	private String accessToken;
	private String apiVersion = "8";
	/**
	 * Read once, when the singleton is built, from the application's TelephonyManager; every
	 * request then sends this same value as the device_id header.
	 */
	private String deviceId = ((TelephonyManager)JSApplication.getInstance()
								.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

	public static ApiServiceManager getInstance() {
		if (instance == null) {
			instance = new ApiServiceManager();
		}

		return instance;
	}

	private ApiServiceManager() {
	}

	@SuppressWarnings("unchecked")
	public <T> T getApiService(Class<T> service) {
		if (restAdapter == null) {
			this.setup();
		}

		String className = service.getName();
		Object serviceInstance;
		
		if(apiServiceMap.containsKey(className)){			
			serviceInstance = this.apiServiceMap.get(className);
		}else{
			// A cache miss rebuilds the adapter even when one already exists, so each newly
			// created service gets a fresh adapter that reads getEndpoint() again. Proxies created
			// earlier keep the adapter they were built from.
			this.setup();

			serviceInstance = restAdapter.create(service);
			this.apiServiceMap.put(className, serviceInstance);			
		}

		return (T) serviceInstance;
	}

	private void setup() {
		// JSON dates are converted with this pattern, and the connect, read and write timeouts of
		// OkHttp are each 20 seconds.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
									 .create();
		
		// HTTP 客户端参数设置
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setConnectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS);
		okHttpClient.setReadTimeout(TIMEOUT_READ, TimeUnit.SECONDS);
		okHttpClient.setWriteTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS);

		this.restAdapter = new RestAdapter.Builder()
												.setRequestInterceptor(requestInterceptor)
												.setEndpoint(getEndpoint())
												.setConverter(new GsonConverter(gson))
												.setClient(new OkClient(okHttpClient))
												.setErrorHandler(new JSErrorHandler())
												.build();
	}

	/**
	 * Set as a field initializer, so it already exists when setup() first runs after construction.
	 */
	private RequestInterceptor requestInterceptor = new RequestInterceptor() {
		@Override
		public void intercept(RequestFacade request) {
			request.addHeader("User-Agent", "Zalbera-Android");
			request.addHeader("device_id", deviceId);
			
			request.addQueryParam("api_version", apiVersion);
			
			if(StringUtils.isNotBlank(accessToken)){
				request.addQueryParam("access_token", accessToken);
			}
		}
	};
	
	/** The backend's base address: the system property isharent.api.endpoint, else API_ENDPOINT. */
	public static String getEndpoint(){
		return System.getProperty("isharent.api.endpoint", API_ENDPOINT);
	}

	public String getAccessToken(){
		return this.accessToken;
	}
	
	public void setAccessToken(String accessToken){
		this.accessToken = accessToken;
	}
	
	public String getApiVersion(){
		return this.apiVersion;
	}
	
	public void setApiVersion(String apiVersion){
		this.apiVersion = apiVersion;
	}
}
