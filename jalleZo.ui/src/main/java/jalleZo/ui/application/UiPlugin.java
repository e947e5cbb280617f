/*
 * Acts as the UI bundle's activator. On start it locates a directory named index at the root of
 * the jalleZo.lucene bundle and, when that resolves to a local file, gives its absolute path to
 * LuceneFactory. It then registers three OSGi services: the plugin instance, a resource-bundle
 * lookup with an Italian fallback, and a ConfigurationETIM. stop unregisters these services and
 * clears the shared instance. Separately, the image registry is filled with action icons under
 * dotted keys of the form actions.group.name.size.state.
 */
package jalleZo.ui.application;

import de.jallezo.lucene.LuceneFactory;

import jallezo.ui.core.configuration.Configuration;
import jallezo.ui.core.service.BundleService;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class UiPlugin extends AbstractUIPlugin
{
    /**
     * Set by the constructor, returned by getDefault, and reset to null in stop, so getDefault
     * returns null once the bundle has stopped.
     */
    private static UiPlugin plugin;
    /**
     * Kept from start so registerServices can register against it; cleared in stop.
     */
    private BundleContext context;
    /**
     * The three registrations are assigned only in registerServices and are unregistered in stop.
     */
    private ServiceRegistration pluginServiceRegistration;
    private ServiceRegistration resourceBundleServiceRegistration;
    private ServiceRegistration configurationServiceRegistration;
    public UiPlugin()
    {
        plugin = this;
    }
    public void start(BundleContext ctx) throws Exception
    {
        // super.start runs first so the AbstractUIPlugin base is initialised before any lookups or
        // registrations.
        super.start(ctx);
        context = ctx;
        
        // Searches only the root of the jalleZo.lucene bundle, non-recursively, for entries named
        // index. If that bundle is not installed, getBundle returns null and this call throws, so
        // start fails before any service is registered.
        Enumeration<?> enumer = Platform.getBundle("jalleZo.lucene").findEntries("/", "index", false);
	   	if(enumer != null && enumer.hasMoreElements()) {
	   		// Only the first match is used.
	   		URL indexURL = (URL) enumer.nextElement();
	   		if(indexURL != null) {
	   			// resolve turns the bundle URL into one the JVM can open, for example file: for a
	   			// bundle unpacked on disk or jar: for one inside an archive. Only the file case
	   			// sets the index path; any other protocol leaves LuceneFactory unchanged without a
	   			// message.
	   			indexURL = FileLocator.resolve(indexURL);
	   			if(indexURL.getProtocol().equals("file")) {
	   				File f = new File(indexURL.getPath());
	   				LuceneFactory.getInstance().setPath(f.getAbsolutePath());
	   			}
	   		} else {
				// The exception is created only to print its stack trace and is never thrown, so
				// start continues and services are still registered.
				new FileNotFoundException("Lucene index not found in Feature").printStackTrace();
	   		}
	   	} else {
	   		new FileNotFoundException("Lucene index Feature not found").printStackTrace();
	   	}
        
        // Runs whether or not the index was found.
        registerServices();
    }
    private void registerServices()
    {
    	// Publishes this plugin under its class name with no properties. Here plugin and this are
    	// the same object, because the constructor set it.
    	pluginServiceRegistration = context.registerService(UiPlugin.class.getName(), plugin, null);
        BundleService resourceBundleService = new BundleService()
        {
            // Tries the default locale first. If that throws MissingResourceException, it retries
            // with Locale.ITALIAN, and it returns null if both attempts fail. Example: with only
            // name_it available and an English default locale, the first call throws and the
            // second finds name_it. Lookups use this plugin's class loader, so only bundles
            // visible to this plugin are found.
            public ResourceBundle getBundle(String name)
            {
                ResourceBundle rb = null;
                try
                {
                    rb = ResourceBundle.getBundle(name);
                }
                catch (MissingResourceException e)
                {
                    try
                    {
                        // Any exception on the Italian retry is swallowed, leaving rb null for the
                        // caller to check.
                        rb = ResourceBundle.getBundle(name,Locale.ITALIAN); 
                    }
                    catch (Exception e1)
                    {
                        //NOP
                    }
                }
                return rb;
            }
        };
        resourceBundleServiceRegistration = context.registerService(BundleService.class.getName(), resourceBundleService, null);
        // A new ConfigurationETIM is created for each start and published under the Configuration
        // interface name.
        configurationServiceRegistration = context.registerService(Configuration.class.getName(), new ConfigurationETIM(), null);
        
        
    }
    public void stop(BundleContext ctx) throws Exception
    {
        // The registrations are non-null only if start reached registerServices; otherwise these
        // unregister calls fail.
        super.stop(ctx);
        pluginServiceRegistration.unregister();
        resourceBundleServiceRegistration.unregister();
        configurationServiceRegistration.unregister();
        plugin = null;
        context = null;
    }
    public static UiPlugin getDefault()
    {
        return plugin;
    }
    /**
     * AbstractUIPlugin calls this when the image registry is first requested. Files ending in
     * 16_16 are stored under small keys and files ending in 32_32 under large keys, while an _dis
     * suffix marks the disabled state. ImageRegistry.put rejects a key that is already registered,
     * so each key here must stay unique.
     */
    protected void initializeImageRegistry(ImageRegistry reg) 
    {
    	super.initializeImageRegistry(reg);
        // Icon paths below are resolved relative to the bundle's root entry.
        URL root = this.getBundle().getEntry("/");
        
        URL url = null;
        String iconPath = null;
        ImageDescriptor image = null;
        
        iconPath = "icons/history_back_16_16.gif";
        url = getUrl(root, iconPath);
        // If getUrl returned null, createFromURL yields JFace's missing-image descriptor rather
        // than failing here.
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyback.small.enabled", image);
        
        iconPath = "icons/history_back_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyback.small.disabled", image);
        
        iconPath = "icons/history_back_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyback.large.enabled", image);
        
        iconPath = "icons/history_back_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyback.large.disabled", image);
        
        iconPath = "icons/history_forward_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyforward.small.enabled", image);
        
        iconPath = "icons/history_forward_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyforward.small.disabled", image);
        
        iconPath = "icons/history_forward_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyforward.large.enabled", image);
        
        iconPath = "icons/history_forward_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.historyforward.large.disabled", image);
        
        iconPath = "icons/down_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextdocument.small.enabled", image);
        
        iconPath = "icons/down_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextdocument.small.disabled", image);
        
        iconPath = "icons/down_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextdocument.large.enabled", image);
        
        iconPath = "icons/down_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextdocument.large.disabled", image);
        
        iconPath = "icons/up_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousdocument.small.enabled", image);
        
        iconPath = "icons/up_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousdocument.small.disabled", image);
        
        iconPath = "icons/up_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousdocument.large.enabled", image);
        
        iconPath = "icons/up_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousdocument.large.disabled", image);
        
        iconPath = "icons/next_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextindocument.small.enabled", image);
        
        iconPath = "icons/next_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextindocument.small.disabled", image);
        
        iconPath = "icons/next_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextindocument.large.enabled", image);
        
        iconPath = "icons/next_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.nextindocument.large.disabled", image);
        
        iconPath = "icons/previous_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousindocument.small.enabled", image);
        
        iconPath = "icons/previous_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousindocument.small.disabled", image);
        
        iconPath = "icons/previous_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousindocument.large.enabled", image);
        
        iconPath = "icons/previous_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.previousindocument.large.disabled", image);
        
        iconPath = "icons/magnifier_forward_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryforward.small.enabled", image);
        
        iconPath = "icons/magnifier_forward_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryforward.small.disabled", image);
        
        iconPath = "icons/magnifier_forward_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryforward.large.enabled", image);
        
        iconPath = "icons/magnifier_forward_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryforward.large.disabled", image);
        
        iconPath = "icons/magnifier_back_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryback.small.enabled", image);
        
        iconPath = "icons/magnifier_back_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryback.small.disabled", image);
        
        iconPath = "icons/magnifier_back_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryback.large.enabled", image);
        
        iconPath = "icons/magnifier_back_32_32_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.navigation.searchhistoryback.large.disabled", image);
        
        // Several external-link keys, for both enabled and disabled states, share the same
        // icon_16_16.gif file, so enabled and disabled look alike.
        iconPath = "icons/icon_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.hoepliEditore.small.enabled", image);
        
        iconPath = "icons/icon_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.hoepliEditore.small.disabled", image);
        
        iconPath = "icons/icon_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.liberia.small.enabled", image);
        
        iconPath = "icons/icon_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.liberia.small.disabled", image);
        
        iconPath = "icons/icon_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.dizionariOnline.small.enabled", image);
        
        iconPath = "icons/export_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.export.small.enabled", image);
        
        iconPath = "icons/export_16_16_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.export.small.disabled", image);
        
        // This disabled key is registered after the export keys, which does not matter because
        // lookup is by key.
        iconPath = "icons/icon_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.dizionariOnline.small.disabled", image);
        
        // The activate and elexico icon files carry no size in their names but are stored under
        // small keys.
        iconPath = "icons/activate.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.activate.small.enabled", image);
        
        iconPath = "icons/activate_dis.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.activate.small.disabled", image);
        
        // Only an enabled large external icon is registered, with no disabled counterpart.
        iconPath = "icons/external_32_32.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.external.large.enabled", image);
        
        iconPath = "icons/elexico.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.elexico.small.enabled", image);
        
        // The privacy link reuses the info icon under an externalLink key.
        iconPath = "icons/info_16_16.gif";
        url = getUrl(root, iconPath);
        image = ImageDescriptor.createFromURL(url);
        reg.put("actions.externalLink.privacy.small.enabled", image);
    }
    
    /**
     * Resolves spec against root. For example, a root ending in / plus icons/up_16_16.gif gives
     * that file inside the bundle. A MalformedURLException leaves the result null.
     */
    private URL getUrl(URL root, String spec)
    {
    	URL retVal = null;
    	
    	try
		{
			retVal = new URL(root, spec);
		}
		catch (MalformedURLException e)
		{
			//NOP bereits initialisiert
		}
		
    	// Callers pass a null result straight to ImageDescriptor.createFromURL.
    	return retVal;
    }
}
