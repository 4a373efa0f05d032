/*
 * Wraps an AlertDialog.Builder so subclasses only supply a content view and, optionally, a
 * message, while callers register up to three buttons and then show. The button setters only store
 * text and listener, and showWithTitle applies them to the builder, so they must be set before
 * showing. setCancelable writes straight to the builder and likewise must come before creation.
 * Both show methods create the dialog, show it, set the shown flag and widen the window.
 * setOnCancelListener needs the created dialog, so it works only after a show call.
 */
package com.dorlara.filemanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public abstract class BaseDialog {
	
	protected Context context;
	protected AlertDialog dialog;
	private AlertDialog.Builder builder;
	
	private PositiveClickListener positiveListener;
	private NegativeClickListener negativeListener;
	private NeutralClickListener neutralListener;
	private String positiveText;
	private String negativeText;
	private String neutralText;
	
	/**
	 * Set true by both show methods and otherwise changed only through setShown; dismissing the
	 * dialog does not reset it.
	 */
	private boolean shown = false; //弹出框是否显示
	
	public BaseDialog(Context context){		
		this.context = context;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			builder = new AlertDialog.Builder(context);
		}else {
			builder = new AlertDialog.Builder(context);
		}

	}
	
	
	/**
	 * Called by both show methods each time they run; showWithTitle accepts a null return as long
	 * as getMessage supplies text.
	 */
	protected abstract View createContentView();
	
	
	protected String getMessage(){
		return null;
	}
	
	
	/**
	 * Shows only the content view: no title, icon, message or buttons are applied here, and a null
	 * view throws before anything is created.
	 */
	public void show2( ) throws Exception{

		View contentView = createContentView();
		
		if(contentView == null){
			throw new Exception("Please set content view or msg first.");
		}else{
			builder.setView(contentView);
		}
		
		// A new dialog is created from the builder on every call, so earlier builder settings such
		// as setCancelable take effect here; after show the window is set to MATCH_PARENT width
		// (-1) and WRAP_CONTENT height (-2).
		dialog = builder.create();
		dialog.show();
		shown = true;

        /*
         *  改变对话框宽度
         */
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

	}
	
	public void showWithTitle(String title, int iconId) throws Exception{

		builder.setTitle(title);
		builder.setIcon(iconId);
		

		// The view and the message may both be applied; only when both are null is an exception
		// thrown, before any dialog exists.
		View contentView = createContentView();
		String msg = getMessage();
		

		//contentView和msg至少有一项不为空
		if(contentView == null && msg == null){
			throw new Exception("Please set content view or msg first.");
		}

		if(contentView != null){
			builder.setView(contentView);
		}
		
		if(msg != null){
			builder.setMessage(msg);
		}
		
		// Each button is added only when its listener is set; the anonymous wrapper reads the
		// listener field at click time, so it forwards to whatever listener the field then holds.
		if(positiveListener != null){
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					positiveListener.onClick(dialog, which);
				}
			});
		}
		
		if(negativeListener != null){
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					negativeListener.onClick(dialog, which);
				}
			});
		}
		
		if(neutralListener != null){
			builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					neutralListener.onClick(dialog, which);
				}
			});
		}
		
		
		dialog = builder.create();
		dialog.show();
		shown = true;

        /*
         *  改变对话框宽度
         */
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

	}
	
	
	/**
	 * Sets the private mShowing field declared on the superclass of the dialog's runtime class to
	 * true via reflection; any failure, such as a missing field, is printed and otherwise ignored.
	 * markHidden does the same with false.
	 */
	public void markShowing(DialogInterface inter) {
        try {
            Class<?> clazz = inter.getClass().getSuperclass();
            Field field = clazz.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(inter, true);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
	
	public boolean isShown(){
		return shown;
	}

	/**
	 * Writes to the builder, so it only affects dialogs created by a later show call.
	 */
	public void setCancelable(boolean flag) {
		builder.setCancelable(flag);		
	}

	public void setNegativeButton(String text, NegativeClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}
	
	public void setNeutralButton(String text, NeutralClickListener listener) {
		neutralText = text;
		neutralListener = listener;
	}

	/**
	 * Needs a prior show call, because dialog is assigned only there; before that it throws.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) throws Exception {
		if(dialog == null){
			throw new Exception("Please create dialog first!");
		}
		dialog.setOnCancelListener(listener);
	}

	public void setPositiveButton(String text, PositiveClickListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}
	
	public void markHidden(DialogInterface inter) {
        try {
            Class<?> clazz = inter.getClass().getSuperclass();
            Field field = clazz.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(inter, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	
	public interface PositiveClickListener{
		public void onClick(DialogInterface dialog, int which);
	}
	
	public interface NegativeClickListener{
		public void onClick(DialogInterface dialog, int which);
	}
	
	public interface NeutralClickListener{
		public void onClick(DialogInterface dialog, int which);
	}
}
