/*
 * Fills a bean's public fields from an XML string by reflection. loadXml2Bean parses the text as
 * GBK through XmlManager and takes the single element with the given tag. setClass matches each
 * child element's name to a field found by getMethods and calls that field's setter with the text
 * converted by getValue according to the field's type name. A list field is filled by
 * getListClass, which creates one element-class instance per row child and recurses into setClass
 * for it. convert2xmlstring escapes text for writing XML.
 */
package com.bridanor.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IBaseModel {
	private static int iLeve = 2;

	public static void loadXmlBean(Object bean, String xml, String tag)
			throws Exception {
		loadXml2Bean(bean, xml, tag);
	}

	/**
	 * A null bean, or no matching element, leaves the bean untouched. More than one matching
	 * element anywhere under the root is rejected with an exception.
	 */
	public static void loadXml2Bean(Object bean, String xml, String inTag)
			throws Exception {
		if (bean == null)
			return;
		Document doc = XmlManager.readstr2xml(xml, "GBK");
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName(inTag);
		if (nodes.getLength() > 0) {
			if (nodes.getLength() != 1) {
				throw new Exception("[" + inTag + "]域存在多行数据");
			}
			Node node = nodes.item(0);
			setClass(bean, node);
		}
	}

	@SuppressWarnings("unchecked")
	private static void setClass(Object bean, Node node) throws Exception {
		Map<String, MethodClass> fields = getMethods(bean);
		NodeList nodelist = node.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node nd = nodelist.item(i);
			String nodeName = nd.getNodeName();
			if (!nodeName.equals("#text")) {
				if ("list".equalsIgnoreCase(nodeName)) {
					nodeName = XmlManager.getAttribValue(nd, "name");
				}
				MethodClass mc = fields.get(nodeName);
				if (mc != null) {
					Object value;
					if ("java.util.List".equals(mc.dataType)
							|| "java.util.ArrayList".equals(mc.dataType)) {
						value = getListClass(mc, nd);
					} else {
						String text = XmlManager.getElementValue(nd);
						value = getValue(text, mc.dataType);
					}
					mc.setMethod.invoke(bean, value);
				}
			}
		}
	}

	/**
	 * Returns null when the element class is unknown or the node has no children. Otherwise each
	 * row child becomes a new element-class instance, made with the no-argument constructor and
	 * filled recursively; any other children are skipped.
	 */
	private static List<Object> getListClass(MethodClass mc, Node node)
			throws Exception {
		List<Object> list = null;
		if (mc.listClass != null) {
			NodeList nodes = node.getChildNodes();
			if (nodes != null && nodes.getLength() > 0) {
				list = new ArrayList<Object>();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node rowNode = nodes.item(i);
					String nodeName = rowNode.getNodeName().toLowerCase();
					if (nodeName.equals("#text"))
						continue;
					if ("row".equalsIgnoreCase(nodeName)) {
						Object newClass = Class.forName(mc.listClass)
								.newInstance();
						setClass(newClass, rowNode);
						list.add(newClass);
					}
				}
			}
		}
		return list;
	}

	private static String getValue(Object value, String datatype) {
		if (value == null)
			return "";
		String retValue = "";

		if (value instanceof java.lang.String) {
			retValue = (String) value;
		}
		if (value instanceof java.util.Date) {
			retValue = "";
			try {
				retValue = Format.format("yyyy.MM.dd HH:mm:ss",
						(java.util.Date) value);
			} catch (Exception E) {

			}
		}

		if ((value instanceof Float) || (value instanceof Double)) {
			Double dValue = ((Number) value).doubleValue();
			BigDecimal big = BigDecimal.valueOf(dValue);
			retValue = big.toPlainString();
		}

		if ((value instanceof Integer) || (value instanceof String)
				|| (value instanceof Long) || (value instanceof Short)
				|| (value instanceof Byte) || (value instanceof Boolean)) {
			retValue = value.toString();
		}

		return convert2xmlstring(retValue);
	}

	/**
	 * The result is passed straight to the setter, and the branch is chosen by the field's type
	 * name; an unrecognised type name yields null.
	 */
	private static Object getValue(String value, String datatype) {
		Object o;
		if ("java.lang.String".equals(datatype)) {
			o = value;
		} else if ("java.util.Date".equals(datatype)) {
			o = null;
			if (value != null) {
				try {
					// Patterns run from most to least specific because parse stops once the
					// pattern is satisfied and ignores trailing text, so trying a date-only
					// pattern first would drop the time. If every pattern fails, the value stays
					// null.
					o = Format.str2date(value, "yyyy.MM.dd HH:mm:ss");
				} catch (Exception Ex2) {
					try {
						o = Format.str2date(value, "yyyy.MM.dd");
					} catch (Exception Ex3) {
						try {
							o = Format.str2date(value, "yyyyMMdd");
						} catch (Exception Ex4) {
							try {
								o = Format.str2date(value,
										"yyyy-MM-dd HH:mm:ss");
							} catch (Exception Ex5) {
								try {
									o = Format.str2date(value, "yyyy-MM-dd");
								} catch (Exception Ex6) {
									try {
										o = Format.str2date(value,
												"yyyy/MM/dd HH:mm:ss");
									} catch (Exception Ex7) {
										try {
											o = Format.str2date(value,
													"yyyy/MM/dd");
										} catch (Exception Ex8) {
											try {
												o = Format.str2date(value,
														"yy/MM/dd HH:mm:ss");
											} catch (Exception Ex9) {
												try {
													o = Format.str2date(value,
															"yy/MM/dd");
												} catch (Exception Ex10) {
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Removes thousands separators and surrounding whitespace before numeric parsing, so
			// 1,234.5 becomes 1234.5. Empty or non-numeric text still throws
			// NumberFormatException, which ends the load.
			if (value != null)
				value = value.replaceAll(",", "").trim();

			if ("java.lang.Boolean".equals(datatype) || "boolean".equals(datatype)) {
				// Missing text gives false, and any text other than true, in any letter case, also
				// parses as false.
				o = value == null ? Boolean.valueOf(false) : Boolean
						.valueOf(Boolean.parseBoolean(value));
			} else if ("int".equals(datatype)
					|| "java.lang.Integer".equals(datatype)) {
				o = value == null ? null : Integer.valueOf(Integer
						.parseInt(value));
			} else if ("double".equals(datatype)
					|| "java.lang.Double".equals(datatype)) {
				o = null;
				if (value != null) {
					o = Double.parseDouble(value);
				}
			} else if ("float".equals(datatype)
					|| "java.lang.Float".equals(datatype)) {
				o = value == null ? null : Float.valueOf(Float.parseFloat(value));
			} else if ("long".equals(datatype)
					|| "java.lang.Long".equals(datatype)) {
				o = value == null ? null : Long.valueOf(Long.parseLong(value));
			} else if ("short".equals(datatype)
					|| "java.lang.Short".equals(datatype)) {
				o = value == null ? null : Short.valueOf(Short.parseShort(value));
			} else if ("java.math.BigDecimal".equals(datatype)) {
				o = value == null ? null : new BigDecimal(value);
			} else {
				o = null;
			}
		}
		return o;
	}

	/*
	 * 
	 * 得到分类对象的方法
	 */

	private static Map<String, MethodClass> getMethods(Object bean) {
		// Collects public fields, inherited ones included, that have both getX() and setX taking
		// the field's exact type, where X is the field name with its first letter upper-cased. A
		// field missing either method is skipped after its stack trace is printed. Keys are the
		// exact field names, so XML element names must match them in case.
		Map<String, MethodClass> fields = new HashMap<String, MethodClass>();

		// 通过反射得到实例化对象的所有公共变量

		java.lang.reflect.Field[] fieldlist = bean.getClass().getFields();

		for (Field field : fieldlist) {
			String fieldName = field.getName();

			if (fieldName == null || "".equals(fieldName))
				continue;

			// 首字母大写

			fieldName = fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);

			String getMethodName = "get" + fieldName;

			String setMethodName = "set" + fieldName;

			MethodClass mc = new MethodClass();

			try {
				Method getMethod = bean.getClass().getMethod(getMethodName);

				Method setMethod = bean.getClass().getMethod(setMethodName,
						field.getType());
				mc.getMethod = getMethod;

				mc.setMethod = setMethod;

				mc.fieldName = field.getName();
				mc.dataType = field.getType().getName();
				if ("java.util.List".equals(mc.dataType)
						|| "java.util.ArrayList".equals(mc.dataType)) {
					// The element class is the text between the angle brackets, a fully qualified
					// name that Class.forName loads later. A raw list has no angle brackets, so
					// listClass stays null and getListClass returns null.
					String fieldGenericType = field.getGenericType().toString();
					if (fieldGenericType.indexOf(">") > 0) {
						fieldGenericType = fieldGenericType.substring(
								fieldGenericType.indexOf("<") + 1,
								fieldGenericType.indexOf(">"));
						mc.listClass = fieldGenericType;
					}

				}
				fields.put(field.getName(), mc);

			} catch (Exception Ex) {
				Ex.printStackTrace();
			}

		}

		return fields;

	}

	/**
	 * 转换字符串的特殊字符为xml字符
	 * 
	 * @param value
	 *            字符串 转换原字符
	 * @return 转换后字符串
	 */
	public static String convert2xmlstring(String value) {

		if (value != null) {
			// Ampersands are replaced first so the entities added by the later steps are not
			// escaped again; for example a<b becomes a&lt;b.
			value = value.replaceAll("&", "&amp;");

			value = value.replaceAll("<", "&lt;");

			value = value.replaceAll(">", "&gt;");

			value = value.replaceAll("'", "&apos;");

			value = value.replaceAll("\"", "&quot;");
		}

		return value;
	}
}
