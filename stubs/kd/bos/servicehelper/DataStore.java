// Part of the platform stand-in: the in-memory store of saved rows, by entity.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataStore {
	private static final Map<String, List<DynamicObject>> ROWS = new ConcurrentHashMap<>();

	public static List<DynamicObject> rows(String entity) {
		return ROWS.computeIfAbsent(entity, name -> new CopyOnWriteArrayList<>());
	}

	public static boolean matches(DynamicObject row, QFilter[] filters) {
		return filters == null || Stream.of(filters).allMatch(filter -> filter.test(row));
	}
}
