/*
 * Supplies a key as a string through its single method.
 */
package jalleZo.licenseManager.keyprovider;

public interface LKProvider {
	String getKey();
}
