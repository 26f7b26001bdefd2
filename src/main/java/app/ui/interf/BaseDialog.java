/*
 * Maps JDialog lifecycle events onto the BaseUIInterface callbacks, all four empty here. Each
 * constructor calls onCreate right after the JDialog constructor, so a subclass override runs
 * before that subclass's own field initialisers and constructor body.
 */
package app.ui.interf;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * JDialog base that turns setVisible and dispose calls into the BaseUIInterface callbacks.
 */
public abstract class BaseDialog extends JDialog implements BaseUIInterface{

	public BaseDialog(){
		super();
		onCreate();
	}

	public BaseDialog(Frame owner) {
		super(owner);
		onCreate();
	}
	
	public BaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
		onCreate();
	}
	
	public BaseDialog(Frame owner, String title) {
		super(owner, title);
		onCreate();
	}
	
	public BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		onCreate();
	}
	
	@Override
	public void setVisible(boolean b){
		// onShow or onHide fire only after the visibility change has been applied.
		super.setVisible(b);
		if(b){
			onShow();
		}else{
			onHide();
		}
	}
	
	@Override
	public void dispose(){
		super.dispose();
		// onDestroy runs after the dialog's resources are released and receives the dialog itself.
		onDestroy(this);
 	}
	
	@Override
	public void onCreate() {
			
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onDestroy(Object frame) {

	}
	
	
}
