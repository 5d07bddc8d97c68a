/*
 * Exercises the settings store: sections are created on a root taken from a Preferences bound to
 * an XML file name, filled with strings, ints and string arrays, then saved, reloaded or
 * enumerated. testPreferences builds and saves the tree, testReload calls it and reads a fresh
 * Preferences on the same file, and testGeneric checks that every put value comes back through
 * getItems. All three share one file name.
 */
package eu.belmetia.soapgui.toolingtest;

import eu.belmetia.soapgui.conf.Preferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;

import java.io.File;

import junit.framework.TestCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesTest extends TestCase {
	private static Logger logger = LoggerFactory
			.getLogger(PreferencesTest.class);

	/**
	 * A relative name, so the file is resolved against the process working directory and is shared
	 * by every test here.
	 */
	private final static String storeName = "preferences-test.xml";

	/**
	 * The boolean from delete is ignored, so a missing file is not an error.
	 */
	private void deleteStore() {
		File file = new File(storeName);
		file.delete();

	}

	public void testPreferences() {
		Preferences preferences = new Preferences(storeName, "root");
		SoapGuiDialogSettings root = preferences.getRoot();

		SoapGuiDialogSettings deneme = root.addNewSection("deneme");
		deneme.put("Selcuk", "Karaburun");
		assertEquals("Karaburun", deneme.get("Selcuk"));

		deneme.put("Yas", 46);
		assertEquals(46, deneme.getInt("Yas"));

		SoapGuiDialogSettings deneme2 = root.addNewSection("deneme2");
		deneme2.put("Mehmet", "Karaburun");
		deneme2.put("Yas", 44);
		deneme2.put("Array", new String[] { "000", "1111", "222" });

		// Nested under deneme rather than root, which gives the saved tree a second level of
		// sections.
		SoapGuiDialogSettings deneme3 = deneme.addNewSection("deneme3");
		deneme3.put("Mehmet", "Karaburun");
		deneme3.put("Yas", 44);
		deneme3.put("Array", new String[] { "000", "1111", "222" });

		root.log(0);
		preferences.save();
	}

	/**
	 * Writes the store through testPreferences first, so it does not rest on the order the tests
	 * run in, then reads it back.
	 */
	public void testReload() {
		testPreferences();
		Preferences preferences = new Preferences(storeName, "root");
		SoapGuiDialogSettings root = preferences.getRoot();
		SoapGuiDialogSettings deneme = root.getSection("deneme");
		assertEquals("Karaburun", deneme.get("Selcuk"));

		assertEquals(46, deneme.getInt("Yas"));
	}

	/**
	 * One expected key and value pair; exist becomes true once checkEntry sees the pair among the
	 * section items.
	 */
	private static class TestEntry {
		public String key;
		public String value;
		public boolean exist = false;

		public TestEntry(String key, String value) {
			super();
			this.key = key;
			this.value = value;
		}

	}

	/**
	 * Marks every entry whose key and value both match, so an item whose value has changed leaves
	 * its flag false and the final asserts catch it as well as a missing key.
	 */
	private void checkEntry(String key, String value, TestEntry[] entrys) {

		for (TestEntry entry : entrys) {
			if (entry.key.equals(key) && entry.value.equals(value)) {
				entry.exist = true;
				logger.debug(key + " exist");
			}
		}

	}

	public void testGeneric() {
		TestEntry[] entrys = {

		new TestEntry("Hallo", "k234234kjk"),

		new TestEntry("Hallo1", "kkjker"),

		new TestEntry("Hallo2", "kk234jk"),

		new TestEntry("Hallo3", "kkjerk"),

		new TestEntry("Hallo4", "kkjk"),

		new TestEntry("Hallo5", "k234kjk"),

		new TestEntry("Hallo6", "kkjdferterk")

		};
		
		Preferences preferences = new Preferences(storeName, "root");
		SoapGuiDialogSettings root = preferences.getRoot();
		SoapGuiDialogSettings sec = root.addNewSection("entries");
		for (TestEntry entry : entrys) {
			sec.put(entry.key, entry.value);
			logger.debug("put key :"+entry.key);
		}
		
		// Walks the keys the section reports, not the array, so an entry that put lost stays
		// unmarked and fails below.
		for (String key : sec.getItems().keySet()) {
			checkEntry(key,sec.get(key), entrys);
		}
		
		for (TestEntry entry : entrys) {
			assertEquals(true,entry.exist);
		}
		// Removes the shared store file; testReload writes its own.
		deleteStore();
		
	}
}
