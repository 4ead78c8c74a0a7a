package core.util.os;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OSFileListenerTest
{
	@Test
	void withoutTheInstanceCheckTheListenerStopsInsteadOfLooping(@TempDir Path dir) throws Exception {
		System.setProperty("checkForMultipleAppInstances", "false");
		OSFileListener listener = new OSFileListener(dir.resolve(".cmaptools.lock").toString(), null);
		listener.start();
		listener.join(5000);
		assertFalse(listener.isAlive());
	}
}
