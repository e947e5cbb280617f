/*
 * Builds the initial window layout. The editor area is hidden but still used as the anchor: a
 * folder of four navigation views is split off to its left, and a standalone detail view fills the
 * top half of what remains. All five views are then made non-closeable.
 */
package jalleZo.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory
{
    /**
     * Worked value: 1 - 2 / (2.236 + 1) = 1 - 0.618 = 0.382, so the navigation folder on the left
     * gets about 38% of the width and the rest goes to the right.
     */
    private static float ratio = (float) (1d - (2d / (Math.sqrt(5d) + 1d))); //Goldener Schnitt
    public void createInitialLayout(IPageLayout layout)
    {
        String editorArea = layout.getEditorArea();
        layout.setEditorAreaVisible(false);
        // Because ratio is static, this assignment persists: once it runs on the carbon windowing
        // system, every later layout in the same JVM also uses 0.45.
        if(Platform.getWS().equals("carbon")) ratio = 0.45f;
        //Navigation folder
        IFolderLayout searchFolder = layout.createFolder("navigation", IPageLayout.LEFT, ratio, editorArea);
        searchFolder.addView("jalleZo.ui.views.index");
        searchFolder.addView("jalleZo.ui.views.search");
        searchFolder.addView("jalleZo.ui.views.history");
        searchFolder.addView("jalleZo.ui.views.preferite");
        //Detail view
        layout.addStandaloneView("jalleZo.ui.views.detail", true, IPageLayout.TOP, 0.5f, editorArea);
        //Tab properties
        layout.getViewLayout("jalleZo.ui.views.search").setCloseable(false);
        // Each id here has to match an id added above, since the view layout is looked up by that
        // id.
        layout.getViewLayout("jalleZo.ui.views.index").setCloseable(false);
        layout.getViewLayout("jalleZo.ui.views.history").setCloseable(false);
        layout.getViewLayout("jalleZo.ui.views.preferite").setCloseable(false);
        layout.getViewLayout("jalleZo.ui.views.detail").setCloseable(false);
    }

}
