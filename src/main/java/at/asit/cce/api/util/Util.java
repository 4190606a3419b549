package at.asit.cce.api.util;

/**
 * Util: util functions + constants used by API & related classes
 */
public class Util {

	/**
	 * Trims one separator from the end and then one from the start. For example, "/a/b/" with "/"
	 * becomes "/a/b" and then "a/b". A null group becomes "".
	 */
	public static String checkBaseGroup(String baseGroup, String seperator){
		if (baseGroup == null) 
			baseGroup = "";
		if (!"".equals(baseGroup)){
			if (baseGroup.endsWith(seperator)) 
				baseGroup  = baseGroup.substring(0,baseGroup.length()-1);
			if (baseGroup.startsWith(seperator)) 
				baseGroup  = baseGroup.substring(1,baseGroup.length());
		}
		return baseGroup;
	}
}
