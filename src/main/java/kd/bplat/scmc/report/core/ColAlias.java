/*
 * Pairs a selected column with its optional alias and the entity it is read from.
 */
package kd.bplat.scmc.report.core;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询字段及其别名
 */
public class ColAlias {
	private final EntityInfo entity;
	private final String col;
	private final String alias;

	public ColAlias(EntityInfo entity, String col, String alias) {
		this.entity = entity;
		this.col = col;
		this.alias = alias;
	}

	public EntityInfo getEntity() {
		return entity;
	}

	public String getCol() {
		return col;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * The alias, or the column where no alias is written.
	 */
	public String getFinalCol() {
		// A null, empty or whitespace-only alias counts as absent, so billno with no alias yields
		// billno.
		return StringUtils.isBlank(alias) ? col : alias;
	}
}
