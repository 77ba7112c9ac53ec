// Stand-in for the platform's DeleteServiceHelper: deletes the stored rows that pass every filter.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {
	public static void delete(String entity, QFilter[] filters) {
		DataStore.rows(entity).removeIf(row -> DataStore.matches(row, filters));
	}
}
