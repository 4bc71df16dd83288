/*
 * Reflected getter, setter, type name and list element class for one field.
 */
package com.bridanor.common.util;

import java.lang.reflect.Method;

public class MethodClass {

	public Method getMethod;

	public Method setMethod;

	public String dataType;

	public String fieldName;

	public String listClass;

}
