/*
 * Paints the client area with a vertical gradient, from the start colour at the top to the end
 * colour at the bottom, and redraws the whole composite on every resize so the gradient fits the
 * new size. The colours are only used here, never disposed.
 */
package jallezo.ui.core.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Composite with a vertical gradient background from the start to the end colour.
 */
public class BackgroundComposite extends Composite {
	private Color m_start;
	private Color m_end;

	public BackgroundComposite(Composite parent, int style, Color start, Color end) {
		super(parent, style);
		m_start = start;
		m_end = end;
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				Rectangle area = getClientArea();
				event.gc.setForeground(m_start);
				event.gc.setBackground(m_end);
				event.gc.fillGradientRectangle(0, 0, area.width, area.height, true);
			}
		});
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				redraw();
			}
		});
	}
}
