package globals;

import com.sleepycat.dbxml.XmlContainer;
import com.sleepycat.dbxml.XmlException;
import com.sleepycat.dbxml.XmlManager;

import java.io.File;

/**
 * Opens the XML database in db_res/, where DatabaseEventLogger writes db.log too
 */
public class XMLDB {
	/**
	 * Relative to the working directory, so the process must always start in the same folder.
	 */
	public static final String path = "db_res";

	private static final String[] containers = { "customer.dbxml", "account.dbxml", "transaction.dbxml" };

	private XMLDB() {
		// Empty
	}

	/**
	 * Creates db_res/ and the containers that do not exist yet
	 */
	public static void initContainers() throws XmlException {
		new File(path).mkdirs();
		XmlManager mgr = createXmlManager();
		try {
			for (String name : containers) {
				if (!mgr.existsContainer(name)) {
					// The new container is released at once; it is opened by name when needed.
					mgr.createContainer(name).delete();
				}
			}
		} finally {
			// Releases the manager even when creating a container fails.
			mgr.delete();
		}
	}

	public static XmlManager createXmlManager() throws XmlException {
		return new XmlManager(new File(path));
	}

	/**
	 * Releases a container and its manager; either may be null
	 */
	public static void cleanup(XmlManager mgr, XmlContainer cont) {
		if (cont != null) {
			cont.delete();
		}
		if (mgr != null) {
			mgr.delete();
		}
	}
}
