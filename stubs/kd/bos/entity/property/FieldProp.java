// Stand-in for the platform's entity property: its display name, and the entity it refers to, if any.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class FieldProp {
	private final LocaleString displayName;
	private final String refEntity;

	public FieldProp(LocaleString displayName, String refEntity) {
		this.displayName = displayName;
		this.refEntity = refEntity;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public String getRefEntity() {
		return refEntity;
	}
}
