package eu.belmetia.soapgui.tools;

import com.sun.xml.bind.api.impl.NameConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Name conversions for generated scripts.
 */
public class StringTools {
	private static Logger logger=LoggerFactory.getLogger(StringTools.class);

	private StringTools(){
	}

	/**
	 * Turns an underscore separated name into camel case: everything is lower-cased, the character
	 * after each run of underscores is upper-cased and the underscores are dropped, except one for a
	 * leading run. "GET_CONTRACT_INFO" gives "getContractInfo", "__AB_C" gives "_AbC".
	 */
	public static String textToCamelCase(String text){
		StringBuilder ret=new StringBuilder();
		boolean upper=false;
		// A trailing run of underscores leaves nothing, so "AB_" gives "ab". Empty text gives "",
		// and null text throws NullPointerException.
		for (int i=0;i<text.length();i++){
			char c=text.charAt(i);
			if (c=='_'){
				if (i==0){
					ret.append(c);
				}
				upper=true;
			} else {
				ret.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
				upper=false;
			}
		}
		return ret.toString();
	}

	/**
	 * Returns the Groovy property name of the JAXB property that XJC generates for an element name,
	 * i.e. the JavaBeans name of its getter and setter: "name" gives "name", "first_name" gives
	 * "firstName", "URL" gives "URL".
	 */
	public static String textToSecondLevelGroovyName(String elementName){
		// A one-letter property is always lower-cased, so "X" gives "x". Only two leading capitals
		// keep the name unchanged.
		String property=NameConverter.standard.toPropertyName(elementName);
		// JavaBeans decapitalization: "FirstName" gives "firstName", while "URL" stays "URL"
		String ret=property.length()>1 && Character.isUpperCase(property.charAt(0)) && Character.isUpperCase(property.charAt(1))
				? property : Character.toLowerCase(property.charAt(0))+property.substring(1);
		logger.trace("textToSecondLevelGroovyName :{} -> {}",elementName,ret);
		return ret;
	}
}
