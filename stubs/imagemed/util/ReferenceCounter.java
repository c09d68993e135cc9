// Stand-in for the platform's reference counting: a reference is the entry <table>/<key>/<owner>.
package imagemed.util;

import java.util.Properties;

public class ReferenceCounter {
	public static void removeReference(Properties db, String table, String key, String owner) {
		db.remove(table + "/" + key + "/" + owner);
	}
}
