import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the Equinox framework with the configuration that jallezo.sh writes and exits when the workbench
 * closes (EclipseStarter.main would keep the framework running).
 */
public class Start {

	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		// Stopping the framework here lets main end.
		EclipseStarter.shutdown();
		System.out.println("jalleZo closed: " + result);
		// A result that is not an Integer, such as null, exits with 0.
		System.exit(result instanceof Integer ? ((Integer) result).intValue() : 0);
	}
}
