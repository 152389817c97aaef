/*
 * Runs one blocking HTTP API call off the UI thread and routes its outcome back to UI callbacks. A
 * subclass binds the service interface and the response type as generic arguments, and the
 * constructor resolves the matching interface proxy from ApiServiceManager. On the UI thread,
 * onPreExecute shows any loading UI and then calls onPrepare. On the background thread,
 * doInBackground calls callApi and keeps its code and error. Back on the UI thread, onPostExecute
 * hides the loading UI, then calls onSuccess for code 200, or shows the error and calls onFail
 * otherwise.
 */
package com.zalbera.isharent.service.api;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalbera.isharent.R;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;

import java.lang.reflect.ParameterizedType;

/**
 * 基于包含HTTP API请求最常用的异步任务
 * @param <API> 具体的 API 服务接口
 * @param <Response> API 请求响应结果类
 */
public abstract class ApiCallAsyncTask<API, Response>extends AsyncTask<Void, Void, Void>{
	/**
	 * 运行程序 {@link Context} 上下文句柄
	 */
	protected Context ctx;
	/**
	 * HTTP Rest API 接口类的句柄
	 */
	protected API api;
	/**
	 * API 接口处理结果
	 */
	private BasicResponse response;
	
	/**
	 * HTTP响应代码
	 */
	private int code;
	/**
	 * API 接口处理出错信息
	 */
	private String error;
	
	/**
	 * 是否开启一个模式窗口做为Loading动画
	 */
	private boolean openDialog = false;
	private Dialog dialog;

	/**
	 * 通常我们需要在接口调用前做一些预处理与UI处理工作, 本类也提供了相应支持
	 *    见{@link #onPrepare()} 说明
	 */
	private JSLoadingHelper loadingHelper;
	
	/**
	 * 构造函数
	 * @param ctx
	 * @param openDialog 是否使用系统的Dialog做为Loading动画，true->开启，false->不开启
	 */
	protected ApiCallAsyncTask(Context ctx, boolean openDialog, JSLoadingHelper loadingHelper){
		this.ctx = ctx;
		this.openDialog = openDialog;
		this.loadingHelper = loadingHelper;
		
		// Reads the first type argument of the runtime class's generic superclass. The concrete
		// class must therefore extend ApiCallAsyncTask directly with concrete types, e.g. an
		// anonymous new ApiCallAsyncTask<ItemApiService, ItemDetailResponse>(ctx){...}. A raw or
		// generic intermediate subclass makes the ParameterizedType cast throw ClassCastException.
		Class<API> apiClass = (Class<API>) ((ParameterizedType) getClass().getGenericSuperclass())
	            .getActualTypeArguments()[0];
		api = ApiServiceManager.getInstance().getApiService(apiClass);
	}
	
	protected ApiCallAsyncTask(Context ctx){
		this(ctx, false);
	}
	
	/**
	 * 构造函数
	 * @param ctx
	 * @param openDialog 是否使用系统的Dialog做为Loading动画，true->开启，false->不开启
	 */
	protected ApiCallAsyncTask(Context ctx, boolean openDialog){
		this(ctx, openDialog, null);
	}
	
	protected ApiCallAsyncTask(Context ctx, JSLoadingHelper loadingHelper) {
		this(ctx, false, loadingHelper);
	}
	
	public Dialog getDialog(){
		return this.dialog;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(loadingHelper != null){
			//很长的业务可能需要单独封装在onPrepare()方法中
			//防止在onPrepare()中启动一个非这个组件控制的异步
			//在些检查
			loadingHelper.checkAndShowLoadingAnimationAtBeginning();
		}
		
		if(openDialog){
			dialog = UiNoticeUtils.notifyLoading(ctx, ctx.getString(R.string.loading_request), true);
		}
		
		onPrepare();		
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// On a JSClientException the catch below sets code and error but leaves response null,
			// so only the code 200 branch reads response.
			this.response = callApi();
			this.code = this.response.getCode();
			this.error = this.response.getError();
			
		} catch (JSClientException e) {
			this.code = e.getCode();
			this.error = e.getError();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if(loadingHelper != null){
			loadingHelper.stopLoadingOrRefresh();
		}
		
		if(openDialog){
			if(dialog.isShowing()){
				dialog.dismiss();
			}			
		}
				
		// The loading helper and dialog are already closed above before either callback runs. The
		// Response cast is unchecked at runtime here because the type argument is erased.
		if(this.code == 200){
			this.onSuccess((Response)this.response);
		}else{
			UiNoticeUtils.notifyErrorInfo(ctx, this.error);
			this.onFail(this.code, this.error);
		}
	}
	
	/**
	 * 异步任务执行前运行此方法，通常我们可以在此方法中作一些预处理（如：表单校验、
	 *    参数设置、Loading动画等）
	 */
	protected abstract void onPrepare();

	/**
	 * 常规HTTP API请求          
	 * @return 接口的信息
	 * @throws JSClientException 封装了客户端与服务通交过程可能异常与编程用户定义的异常
	 */
	protected abstract BasicResponse callApi() throws JSClientException;
	
	/**
	 * API请求处理完后的返回处理结果
	 * @param result
	 */
	protected abstract void onSuccess(Response result);
	
	/**
	 * 当API请求处理失败后返回响应代码，这时基类<code>ApiCallAsyncTask</code>
	 * 		已经将其封装成消息对话框提交用户了，只是为子类预留的处理方法，通常为空
	 * @param code HTTP响应代码
	 * @param error 失败错误信息
	 */
	protected abstract void onFail(int code, String error);

}
