/*
 * Loads a service description into a context and logs every service, with its descendant WSDL
 * objects, as an indented tree.
 */
package eu.belmetia.soapgui.test;

import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.wsdl.Service;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import junit.framework.TestCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextTest extends TestCase {
	private static Logger logger = LoggerFactory.getLogger(ContextTest.class);

	public void testContext() throws Exception {

		String wsdlURL = "http://localhost:8080/services?wsdl";
		// Overrides the assignment above, so only this address is loaded.
		wsdlURL = "http://www.siprod.net/webservices/xemail/xemailwebservice.asmx?WSDL";
		
		SoapGuiContext context = new SoapGuiContext(wsdlURL);
		context.setWsdlURL(wsdlURL);

		context.setMapperFileName("/home/user/de/belmetia/soapgui/conf/ModelMapper.xml");
		context.init();
		
		for (Service service : context.getServices()) {
			logger.debug("service :"+service.getName());
			log(service,1);
			
		}
	}
	
	/**
	 * Recurses depth-first with two spaces per level, so a service's children log at tab 2 with
	 * four spaces; a null child list ends that branch.
	 */
	public void log(WsdlObject wsdlObject,int tab) {
		String str = "";
		for (int i = 0; i < tab; i++) {
			str+="  ";
		}
		logger.debug(str+wsdlObject.getClass().getCanonicalName()+" :"+wsdlObject.getName()+", type :"+wsdlObject.getTypeQName());
		if (wsdlObject.getChildren()==null) return;
		for (WsdlObject child : wsdlObject.getChildren()) {
			log(child, tab+1);
		}
	}

}
