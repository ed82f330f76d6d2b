package com.sylaza.wademobile.tools;

import java.lang.reflect.Field;

/**
 * 反射工具：按类名和字段名读取静态字段的值，
 * 如("com.x.R$layout", "main")得到布局ID，("android.view.Gravity", "CENTER")得到对齐常量。
 */
public class MobileRefleck {

	public MobileRefleck() {
	}

	/**
	 * 获取类的静态属性
	 *
	 * @param className 类的全名，内部类用$分隔
	 * @param fieldName 公有静态字段名
	 * @return 字段的值
	 * @throws Exception 类或字段不存在、字段不可访问时
	 */
	public Object getStaticProperty(String className, String fieldName) throws Exception {
		Class<?> cls = Class.forName(className);
		Field field = cls.getField(fieldName);
		return field.get(null);
	}
}
