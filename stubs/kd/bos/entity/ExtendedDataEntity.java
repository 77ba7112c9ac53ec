// Stand-in for the platform's ExtendedDataEntity: an entity being saved, with the messages its checks add.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
	private final DynamicObject dataEntity;
	private final List<String> errorMessages = new ArrayList<>();

	public ExtendedDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}
}
