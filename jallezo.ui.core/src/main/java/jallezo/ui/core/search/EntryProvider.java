package jallezo.ui.core.search;

/**
 * A list of entries, read by position.
 */
public interface EntryProvider {

	/**
	 * Valid indexes for get run from 0 to getSize() - 1.
	 */
	public int getSize();

	public Object get(int index);
}
