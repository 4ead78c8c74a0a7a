package core.base;

/**
 * A module registered with the core; created with its no-arg constructor, then initialized.
 */
public interface Module
{
	void init(CoreImp core) throws Exception;
}
