package kd.bplat.scmc.report.conf.form;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

/**
 * 字段映射工具
 */
public class ColMapUtil {

	/**
	 * Throws KDBizException naming the column when it does not resolve in the entity.
	 */
	public static void checkExist(MainEntityType entityType, String col) {
		getColFullName(entityType, col);
	}

	/**
	 * The display names along the column's path joined by '.', e.g. 物料.编码 for material.number.
	 */
	public static String getColFullName(MainEntityType entityType, String col) {
		StringBuilder fullName = new StringBuilder();
		int dot = -1;
		do {
			dot = col.indexOf('.', dot + 1);
			FieldProp prop = entityType.findProperty(dot < 0 ? col : col.substring(0, dot));
			if (prop == null) {
				throw new KDBizException(ResManager.loadKDString("字段“{0}”不存在，请检查实体的字段", "ColMapUtil_0",
						"mpscmm-mscommon-report", col));
			}
			fullName.append(fullName.length() == 0 ? "" : ".").append(prop.getDisplayName().getLocaleValue());
		} while (dot >= 0);
		return fullName.toString();
	}
}
