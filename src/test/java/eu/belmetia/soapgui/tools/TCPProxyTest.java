package eu.belmetia.soapgui.tools;

import static org.junit.Assert.assertFalse;

import eu.belmetia.soapgui.TestEnvironment;

import org.junit.Test;

/**
 * A proxy whose target cannot be reached reports it before a caller starts it: run would have no
 * target socket to relay to.
 */
public class TCPProxyTest {

	@Test(timeout = 30000)
	public void unreachableTargetIsNotOK() throws Exception {
		// Nothing listens on a fresh free port, so connecting to the target fails.
		TCPProxy proxy = new TCPProxy("http://127.0.0.1:" + TestEnvironment.freePort() + "/services");
		try {
			assertFalse(proxy.isOK());
		} finally {
			// The proxy is closed even though it was never started.
			proxy.close();
		}
	}
}
