package core.util;

/**
 * Decides whether the program may run while another instance holds the lock.
 */
public interface MultipleAppInstanceHandler
{
	boolean checkIfMultipleInstancesShouldBeAllowed();
}
