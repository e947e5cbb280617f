package jallezo.ui.core.views;

/**
 * A part whose content can be exported.
 */
public interface ExportPart {

	/**
	 * What is exported, and where to, is decided by each implementing part.
	 */
	public void export();
}
