// Stand-in for the platform's QueryServiceHelper: queries the in-memory store. Each select field
// must resolve in the entity's metadata; the rows kept pass every filter, at most top of them;
// orderBys is not applied.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
			String orderBys, int top) {
		MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
		String[] fields = selectFields.split(",");
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
			if (type.findProperty(fields[i]) == null) {
				throw new KDBizException("Entity " + entity + " has no field " + fields[i]);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (DynamicObject obj : DataStore.rows(entity)) {
			if (rows.size() < top && DataStore.matches(obj, filters)) {
				Map<String, Object> row = new HashMap<>();
				for (String field : fields) {
					row.put(field, obj.get(field));
				}
				rows.add(row);
			}
		}
		return new DataSet(rows);
	}
}
