/*
 * Wraps a PopupWindow tied to an anchor view. Content is stored through setContentView, and every
 * show goes through setupPopup. That method first runs the overridable beforeShow hook, then
 * reapplies the background, wrap-content size, touch flags and stored content, so changes made
 * between shows take effect on the next one.
 */
package com.smart.ezlife.component.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.smart.ezlife.R;

public class BasePopup {

	protected final PopupWindow popupWindow;
	protected final View anchorView;
	protected final WindowManager windowManager;
	private Drawable background = null;
	private View contentView;

	public BasePopup(View anchor) {
		this.anchorView = anchor;
		this.popupWindow = new PopupWindow(anchorView.getContext());
		popupWindow.setFocusable(true);
		// On older Android releases, PopupWindow closes on an outside touch only when it has a
		// background, so an empty ColorDrawable is set from the start.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		
		windowManager = (WindowManager)anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	}
	
	protected void setupPopup(){
		// The hook runs before the settings below, so a subclass can call setBackground or
		// setContentView there and have them apply to this show.
		beforeShow();
		
		ColorDrawable dw = new ColorDrawable();
		this.popupWindow.setBackgroundDrawable(background != null ? background : dw);
		this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		this.popupWindow.setTouchable(true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);

		this.popupWindow.setContentView(contentView);
	}
	
	public void setBackground(Drawable background) {
		this.background = background;
	}
	
	public void setContentView(View view) {
		contentView = view;
		this.popupWindow.setContentView(view);
	}
	
	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) this.anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflator.inflate(layoutResID, null));
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.popupWindow.setOnDismissListener(listener);
	}
	
	public void show() {
		showAsDropDown(0,0);
	}
	
	public void showAsDropDown(int offsetX,int offsetY){
		setupPopup();
		
		// The drop-down animation is set before showAsDropDown because the window takes its
		// animation when it is shown.
		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu);
		popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
	}
	
	public boolean isShowing(){
		return this.popupWindow.isShowing();
	}
	
	public void dismiss() {
		this.popupWindow.dismiss();
	}
	
	protected void beforeShow() {
		return;
	}
}
