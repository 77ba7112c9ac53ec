// Stand-in for the platform's DynamicObject: an entity's row, its values by property name.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
	private final String entityName;
	private final Map<String, Object> values = new HashMap<>();

	/**
	 * Takes any name unchecked; the platform builds it from an entity type.
	 */
	public DynamicObject(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public Object get(String property) {
		return values.get(property);
	}

	public String getString(String property) {
		Object value = values.get(property);
		return value == null ? null : value.toString();
	}

	public void set(String property, Object value) {
		values.put(property, value);
	}

	public Object getPkValue() {
		return values.get("id");
	}
}
