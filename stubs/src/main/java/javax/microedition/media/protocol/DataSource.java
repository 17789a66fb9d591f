/* Stand-in for the JSR-135 data source: names a stored file of the penlet. */
package javax.microedition.media.protocol;

public class DataSource {
	private String locator;

	public DataSource(String locator) {
		this.locator = locator;
	}

	public String getLocator() {
		return locator;
	}
}
