// Stand-in for the platform's BusinessDataServiceHelper: new rows of a known entity.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
	public static DynamicObject newDynamicObject(String entity) {
		MetadataServiceHelper.getDataEntityType(entity);
		return new DynamicObject(entity);
	}
}
