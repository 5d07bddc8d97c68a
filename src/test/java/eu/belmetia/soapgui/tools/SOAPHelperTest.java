package eu.belmetia.soapgui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.junit.Test;

/**
 * Non-ASCII text in a request or response keeps its characters on a platform whose default
 * charset is not UTF-8. A JVM's default charset is fixed at its start, so the messages are read in
 * a JVM of their own, started with ISO-8859-1.
 */
public class SOAPHelperTest {

	/**
	 * ü, ß and ó exist in ISO-8859-1, but Ł, ź and € do not, so reading through that charset would
	 * lose them.
	 */
	private static final String TEXT = "Grüße aus Łódź €";

	private static final String MESSAGE = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
			+ "<greet>" + TEXT + "</greet></S:Body></S:Envelope>";

	@Test(timeout = 60000)
	public void nonAsciiTextSurvivesOnALatin1Platform() throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		// The parent JVM's options are carried over to the child.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		// This comes after the inherited options, so it wins over any file.encoding among them.
		command.add("-Dfile.encoding=ISO-8859-1");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(Latin1Platform.class.getName());
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to the end before waiting, so the child cannot block on a full pipe.
		// It is only used as the failure message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		// An assertion failing in main ends the child with a non-zero code.
		assertEquals(output, 0, process.waitFor());
	}

	/** What runs in the ISO-8859-1 JVM: a message as the request dialog and a file give it. */
	public static class Latin1Platform {
		public static void main(String[] args) throws Exception {
			// This guards that the override took effect; otherwise the test would prove nothing.
			assertEquals("ISO-8859-1", System.getProperty("file.encoding"));
			SOAPMessage message = SOAPHelper.getSOAPMessage(null, MESSAGE, null, true);
			assertEquals(TEXT, SOAPHelper.getDocument(message).getDocumentElement().getTextContent());
			assertTrue(SOAPHelper.getFormatted(message).contains(TEXT));
			assertTrue(SOAPHelper.sourceToXMLString(new DOMSource(SOAPHelper.getDocument(message))).contains(TEXT));
			File file = File.createTempFile("message", ".xml");
			// The file is written as UTF-8 and has no XML declaration naming a charset.
			Files.writeString(file.toPath(), MESSAGE, StandardCharsets.UTF_8);
			assertEquals(TEXT, SOAPHelper.getDocument(SOAPHelper.getMessageFromFile(file.getPath())).getDocumentElement().getTextContent());
			file.delete();
		}
	}
}
