// Stand-in for the platform's SaveServiceHelper: saves rows into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
	public static void save(DynamicObject[] dataEntities) {
		for (DynamicObject obj : dataEntities) {
			DataStore.rows(obj.getEntityName()).add(obj);
		}
	}
}
