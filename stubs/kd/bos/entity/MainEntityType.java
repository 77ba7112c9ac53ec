// Stand-in for the platform's MainEntityType: an entity's display name and properties.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MainEntityType {
	private final LocaleString displayName;
	private final Map<String, FieldProp> properties;

	public MainEntityType(LocaleString displayName, Map<String, FieldProp> properties) {
		this.displayName = displayName;
		this.properties = properties;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	/**
	 * The property, or null. A path such as material.number goes on through the entity that
	 * material refers to.
	 */
	public FieldProp findProperty(String path) {
		int dot = path.indexOf('.');
		FieldProp prop = properties.get(dot < 0 ? path : path.substring(0, dot));
		if (dot < 0 || prop == null || prop.getRefEntity() == null) {
			return dot < 0 ? prop : null;
		}
		return MetadataServiceHelper.getDataEntityType(prop.getRefEntity()).findProperty(path.substring(dot + 1));
	}
}
