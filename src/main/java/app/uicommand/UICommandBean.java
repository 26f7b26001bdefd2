package app.uicommand;

import java.lang.reflect.Method;

/**
 * 封装不同的ui
 */
public class UICommandBean {

	/**
	 * Pairs a registered method with the object it is invoked on.
	 */
	public Method method;	//方法
	public Object object;	//类
}
