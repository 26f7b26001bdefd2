/*
 * Dispatches calls to UI objects by reflection. initClassAndMethod stores each named public method
 * with its object, keyed by the object's runtime class, the method name and the parameter types.
 * dealClassAndMethod later rebuilds that key from the arguments' runtime classes and invokes the
 * match. Registration must come before dispatch, and one shared instance holds the map.
 */
package app.uicommand;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ui命令管理器
 * 这里将不同的ui组件的方法进行注册和调用
 */
public class UiCommandManager {

	private static UiCommandManager uiCommandDeal = new UiCommandManager();
	private  HashMap<String, UICommandBean> hashMaps = new HashMap<String, UICommandBean>();

	/**
	 * 获取类管理实例
	 */
	public static UiCommandManager getInstance() {
		if (uiCommandDeal == null) {
			uiCommandDeal = new UiCommandManager();
		}
		return uiCommandDeal;
	}

	/**
	 * 处理对应的方法
	 *
	 * @param cls	哪一个类
	 * @param methodNme	哪一个方法
	 * @param objects	参数的值（参数类型需与调用initClassAndMethod时登记的类型一致，否则找不到对应的方法）
	 */
	public void dealClassAndMethod(Class cls,String methodNme,Object... objects){
		if (cls==null||objects==null) {
			return;
		}

		Class[] cs = new Class[objects.length];
		for (int i = 0; i < cs.length; i++) {
			// Because the key uses runtime classes, a method registered with int.class is never
			// found: an Integer argument yields java.lang.Integer. A null argument throws here.
			cs[i]=objects[i].getClass();
		}

		String key = makeKey(cls, methodNme, cs);
		UICommandBean uiCommandBean = hashMaps.get(key);
		// An unregistered key is ignored silently, and invocation errors are printed rather than
		// thrown.
		if (uiCommandBean!=null) {
			try {
				uiCommandBean.method.invoke(uiCommandBean.object, objects);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化类和方法
	 *
	 * @param obj	方法所属的对象
	 * @param in	key=方法名，value=参数类型数组
	 */
	public void initClassAndMethod(Object obj,HashMap<String, Class[]> in){
		if(obj == null || in == null || in.size() < 1){
			return;
		}
		Iterator iterator = in.entrySet().iterator();
		while ( iterator.hasNext() ) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String methodNmae = (String) entry.getKey();	//函数名
			try {
				// getMethod sees only public methods, inherited ones included. A missing method is
				// printed and the loop moves on.
				Method method = obj.getClass().getMethod(methodNmae, in.get(methodNmae));
				if(method != null){
					String key = makeKey(obj.getClass(), method.getName(), in.get(methodNmae));

					UICommandBean uICommandBean = new UICommandBean();
					uICommandBean.method = method;
					uICommandBean.object = obj;
					// Registering the same class, name and types again replaces the stored object.
					hashMaps.put(key, uICommandBean);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成key
	 *
	 * @param cls	哪一个类
	 * @param methodNme	哪一个方法
	 * @param cs	这个方法的参数类型列表
	 */
	private String makeKey(Class cls,String methodNme,Class[] cs){
		// For example, class app.Foo, method show and types {String} give
		// app.Foo_show_java.lang.String_, while no types give app.Foo_show_.
		StringBuffer stringBuffer = new StringBuffer("_");
		for (Class cl : cs){
			stringBuffer.append(cl.getName() + "_");
		}
		String key = cls.getName() + "_"+methodNme+stringBuffer.toString();
		return key;
	}

}
