package app.ui.interf;

import javax.swing.JPopupMenu;

/**
 * JPopupMenu counterpart of BaseJFrame: showing fires onShow; hiding, including Swing closing the
 * popup on a click elsewhere, fires onHide and then onDestroy, since a hidden popup is not shown
 * again. Calls that do not change the visibility fire nothing.
 */
public abstract class BaseJPopupMenu extends JPopupMenu implements BaseUIInterface{

	public BaseJPopupMenu(){
		super();
		// Runs before subclass fields are initialized.
		onCreate();
	}

	@Override
	public void setVisible(boolean b){
		// Read before super.setVisible changes the state.
		boolean changed = b != isVisible();
		super.setVisible(b);
		if(!changed){
			return;
		}
		// Hooks run after the change, so isVisible() already equals b inside them.
		if(b){
			onShow();
		}else{
			onHide();
			// onDestroy gets this popup itself as its argument.
			onDestroy(this);
		}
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
