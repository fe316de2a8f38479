/*
 * Base class for the app's dialogs, each built from one inflated LinearLayout. Every constructor
 * stores the context and picks the window animation by API level. A subclass must call
 * setLinearLayout in its own constructor, because onCreate hands that layout to setContentView and
 * then calls preView and exec in that order. The callback and type fields are only stored here,
 * for subclasses and callers to use.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dravinex.zqWeatherEn.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
	/**
	 * -1 until setType is called.
	 */
	private int type=-1;
	protected Context context;
	protected LinearLayout layout;
	protected Dialogcallback dialogcallback;
	private Window mWindow;
	
	public BaseDialog(Context context) {
		super(context);
		this.context = context;
		initDialog();
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initDialog();
	}

	public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initDialog();
	}
	
	private void initDialog(){
		mWindow = getWindow();
		// API 14 and above get their own animation style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mWindow.setWindowAnimations(R.style.dialog_anim_style_v14);
		} else {
			mWindow.setWindowAnimations(R.style.dialog_anim_style);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout is null unless setLinearLayout ran before the dialog was created.
		setContentView(getLinearLayout());
		preView();
		exec();
	}

	/**
	 * 加载对话框布局
	 * @param layoutResID 布局资源ID
	 */
	public void setLinearLayout(int layoutResID) {
		// The view is inflated without a parent, so layout parameters on the root element of the
		// resource are not applied.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(layoutResID, null);
	}

	public LinearLayout getLinearLayout() {
		return layout;
	}

	/**
	 * 设置对话框类型
	 * @param type 类型
	 */
	public void setType(int type){
		this.type = type;
	}
	public int getType(){
		return this.type;
	}
	
	/**
	 * 对话框布局UI
	 */
	protected abstract void preView();

	/**
	 * 对话框逻辑代码
	 */
	protected abstract void exec();

	/**
	 * 是否需要监听对话框隐藏方式
	 */
	protected abstract boolean isListen();

	/**
	 * Does nothing by default; subclasses override it and call super first.
	 */
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * 设置对话框回调
	 * @param dialogcallback 回调对象
	 */
	public void setDialogCallback(Dialogcallback dialogcallback){
		this.dialogcallback=dialogcallback;
	}
	
	/**
	 * 对话框回调接口
	 */
	public interface Dialogcallback{
		
		/**
		 * 对话框回调
		 * @param action1 回调内容
		 */
		public void dialogExec(String action1);
	}

}
