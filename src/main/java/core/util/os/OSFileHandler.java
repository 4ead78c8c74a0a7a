package core.util.os;

/**
 * Performs the requests that OSFileListener receives.
 */
public interface OSFileHandler
{
	void handleOpenFile(String url);

	void handlePrintFile(String url);

	void handleAbout();

	boolean handleExit();
}
