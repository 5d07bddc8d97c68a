/*
 * Parses a model-mapper file, then logs the GUI type it gives for four XML Schema built-in types.
 */
package eu.belmetia.soapgui.test;

import eu.belmetia.soapgui.conf.MapParser;

import junit.framework.TestCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelMapperTest extends TestCase {
	private static Logger logger = LoggerFactory.getLogger(ModelMapperTest.class);
	
	public void testMapper() {
		String mapperFile = "/home/user/de/belmetia/soapgui/conf/ModelMapper.xml";
		MapParser mapParser = new MapParser(mapperFile);
		assertNotNull(mapParser);
		try {
			mapParser.parse();
			logger.debug(mapperFile+" is correct parsed");
		} catch (Exception e) {
			// Turns any parse exception into a test failure that carries its message.
			assertTrue(e.getMessage(), false);
		}
		// Keys use the {namespace}localPart form that QName.toString produces; the results are
		// only logged, never asserted.
		for (String qname : new String[]{"{http://www.w3.org/2001/XMLSchema}string","{http://www.w3.org/2001/XMLSchema}int","{http://www.w3.org/2001/XMLSchema}dateTime",
				"{http://www.w3.org/2001/XMLSchema}date"}) {
			String guiClass = mapParser.getGuiType(qname);
			logger.debug("qname :"+qname+" :"+guiClass);
		}
	}

}
