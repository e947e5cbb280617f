package jallezo.ui.core.views;

/**
 * A part whose list of documents (entries) can be stepped through.
 */
public interface DocumentNavigateable {

	public boolean hasNextDocument();

	public boolean hasPreviousDocument();

	public void nextDocument();

	public void previousDocument();
}
