/*
 * Checks OSFileListener under the checkForMultipleAppInstances system property. The property is
 * global to the JVM, so it is set before each listener is made.
 */
package core.util.os;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OSFileListenerTest
{
	@Test
	void withoutTheInstanceCheckTheListenerStopsInsteadOfLooping(@TempDir Path dir) throws Exception {
		System.setProperty("checkForMultipleAppInstances", "false");
		// A null handler is enough: with the check off, the thread is expected to end within five
		// seconds without taking requests.
		OSFileListener listener = new OSFileListener(dir.resolve(".cmaptools.lock").toString(), null);
		listener.start();
		listener.join(5000);
		assertFalse(listener.isAlive());
	}

	@Test
	void theListenerIsReachedOnTheLoopbackAddressAlone(@TempDir Path dir) throws Exception {
		InetAddress other = null;
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress address : Collections.list(nif.getInetAddresses()))
				if (nif.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address)
					other = address;
		// Skipped when no up interface has a non-loopback IPv4 address to try.
		assumeTrue(other != null);
		System.setProperty("checkForMultipleAppInstances", "true");
		Path lock = dir.resolve(".cmaptools.lock");
		// Never started; the test expects the constructor alone to open the port and write its
		// number to the lock file.
		new OSFileListener(lock.toString(), null);
		System.setProperty("checkForMultipleAppInstances", "false");
		int port = Integer.parseInt(Files.readString(lock));
		new Socket(InetAddress.getLoopbackAddress(), port).close();
		InetAddress remote = other;
		assertThrows(ConnectException.class, () -> new Socket(remote, port).close());
	}
}
