/*
 * describe builds an Axis TypeDesc for a bean by reflecting on the fields it is given, and maps
 * each field's Java type to an XML type through xmlType. The element names and wire order
 * therefore follow the argument list, not the declaration order in the class. A misspelt field
 * name fails at once with an IllegalArgumentException that carries the name.
 */
package de.dortaria.webservices;

import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * Describes the service's beans and types for Axis. A bean field becomes an element in the
 * service namespace whose name is the field name with a capital first letter (gameID: GameID).
 */
class TypeDescs {

	static final String NAMESPACE = "http://www.dortaria.com/";
	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Builds the type description of a bean from the named fields, in the order given.
	 */
	static TypeDesc describe(Class<?> bean, String... fields) {
		TypeDesc typeDesc = new TypeDesc(bean, true);
		typeDesc.setXmlType(xmlType(bean));
		for (String field : fields) {
			Class<?> type;
			try {
				// getDeclaredField finds only fields declared in the bean class itself, so an
				// inherited field is reported as unknown.
				type = bean.getDeclaredField(field).getType();
			} catch (NoSuchFieldException e) {
				throw new IllegalArgumentException(field, e);
			}
			ElementDesc element = new ElementDesc();
			element.setFieldName(field);
			// Only the first character is upper-cased: gameID becomes GameID, and playerName
			// becomes PlayerName.
			element.setXmlName(new QName(NAMESPACE, Character.toUpperCase(field.charAt(0)) + field.substring(1)));
			element.setNillable(false);
			// Arrays are a wrapper element holding one element per item, named after the item type.
			if (type.isArray()) {
				element.setXmlType(xmlType(type.getComponentType()));
				element.setItemQName(xmlType(type.getComponentType()));
			} else {
				element.setXmlType(xmlType(type));
			}
			// Primitive fields are always written (minOccurs 1), while strings, Calendar, beans
			// and arrays may be left out (minOccurs 0).
			element.setMinOccurs(type.isPrimitive() ? 1 : 0);
			typeDesc.addFieldDesc(element);
		}
		return typeDesc;
	}

	/**
	 * The XML type of a Java type: XML Schema types for the simple ones, the service namespace for
	 * beans and enums, and ArrayOf plus the item type for arrays.
	 */
	static QName xmlType(Class<?> type) {
		if (type == String.class) {
			return new QName(XSD, "string");
		}
		if (type == int.class) {
			return new QName(XSD, "int");
		}
		if (type == boolean.class) {
			return new QName(XSD, "boolean");
		}
		if (type == double.class) {
			return new QName(XSD, "double");
		}
		if (type == Calendar.class) {
			return new QName(XSD, "dateTime");
		}
		if (type.isArray()) {
			// For example, CStatisticsPlayer[] becomes ArrayOfCStatisticsPlayer.
			return new QName(NAMESPACE, "ArrayOf" + type.getComponentType().getSimpleName());
		}
		// Beans, enums and every type not matched above get their simple name in the service
		// namespace.
		return new QName(NAMESPACE, type.getSimpleName());
	}
}
