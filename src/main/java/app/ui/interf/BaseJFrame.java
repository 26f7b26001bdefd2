/*
 * Same callback wiring as the dialog base with one no-argument constructor: onCreate runs before
 * subclass fields are initialised, setVisible fires onShow or onHide afterwards, and dispose
 * passes the frame to onDestroy.
 */
package app.ui.interf;

import javax.swing.JFrame;

/**
 * JFrame counterpart of BaseDialog: only setVisible fires onShow and onHide.
 */
public abstract class BaseJFrame extends JFrame implements BaseUIInterface{

	public BaseJFrame(){
		super();
		onCreate();
	}
	@Override
	public void setVisible(boolean b){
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
