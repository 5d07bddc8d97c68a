/*
 * Unit checks for string helpers: textToCamelCase, getPathString, which turns text into a
 * path-safe string, and PreferencePath, which builds settings paths joined with #. main runs
 * getPathString on the same sample and only logs the result.
 */
package eu.belmetia.soapgui.toolingtest;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.tools.StringTools;
import eu.belmetia.tools.Tools;

import junit.framework.TestCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolTest extends TestCase {
	private static Logger logger = LoggerFactory.getLogger(ToolTest.class);

	public static void main(String[] args) {
		String text = "ioztz/kukj\\kjkj<kkl>lklk lkl";

		String ret = Tools.getPathString(text);
		logger.debug("text nach replace :" + ret);
	}

	public void testCamelCase() {
		assertEquals("getContractInfo", StringTools
				.textToCamelCase("GET_CONTRACT_INFO"));
		assertEquals("_KjkjkJkjkiuii767//&767&", StringTools
				.textToCamelCase("__KJKJK___jkjkIUII767//&767&"));
	}

	public void testGetPathString() {
		String text = "ioztz/kukj\\kjkj<kkl>lklk lkl";

		String ret = Tools.getPathString(text);
		// Slash, backslash, both angle brackets and the space each become an underscore, so
		// "kukj\kjkj" turns into "kukj_kjkj".
		assertEquals("getPathString:", "ioztz_kukj_kjkj_kkl_lklk_lkl", ret);
	}

	public void testPreferencePath() {
		PreferencePath  path = new PreferencePath( "myProject/jhj\\lklkll");
		path.add("lkljhjhjj");
		path.add("kk");
		// getPath(n) keeps the base as given, separators included, and appends the first n added
		// segments, each after a #.
		assertEquals("getPathString:", "myProject/jhj\\lklkll", path.getPath(0));
		assertEquals("getPathString:", "myProject/jhj\\lklkll#lkljhjhjj", path.getPath(1));
		assertEquals("getPathString:", "myProject/jhj\\lklkll#lkljhjhjj#kk", path.getPath(2));
	}
}
