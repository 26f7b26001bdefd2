package app.ui.componentview;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 面板基类：构造时依次调用 init、initCompoent、initView、initListener
 * <p>
 * The hooks run from this constructor, before subclass field initializers, so subclass fields
 * that the hooks assign must not have initializers of their own.
 */
public class BasePanel extends JPanel {

	public BasePanel() {
		super();
		// Order matters: controls are created before initView places them and before initListener
		// attaches to them.
		init();
		initCompoent();
		initView();
		initListener();
	}

	/** 设置面板自身 */
	public void init() {

	}

	/** 创建控件 */
	public void initCompoent() {

	}

	/** 摆放控件 */
	public void initView() {

	}

	/** 添加监听 */
	public void initListener() {

	}

	/**
	 * All three are set, so layouts that honour maximum size keep the view at exactly this size.
	 */
	public void setViewSize(JComponent view, Dimension size) {
		view.setPreferredSize(size);
		view.setMinimumSize(size);
		view.setMaximumSize(size);
	}
}
