/*
 * Describes one entity of a parsed report SQL: its name, alias, join type, the entity it joins,
 * its selected columns and its on-condition columns. The parser fills the fields through setters
 * and the live lists returned by the getters. buildSqlPart then renders this entity's from or join
 * clause, and testQuery runs a one-row query that fails if a referenced column does not resolve.
 */
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * sql中的查询实体
 */
public class EntityInfo {
	private String name;
	private String alias;
	private boolean mainEntity;
	/**
	 * Null on the main entity; on a joined one, the word put before " join ", such as left or
	 * inner.
	 */
	private String joinType;
	private EntityInfo joinEntity;
	private final List<ColAlias> selectCols = new ArrayList<>();
	// on条件字段，按下标配对：本实体字段=关联实体字段
	private final List<String> entityOnCols = new ArrayList<>();
	/**
	 * buildSqlPart reads both lists at the same index, so they must keep equal length.
	 */
	private final List<String> otherEntityOnCols = new ArrayList<>();
	// 本实体在所有on条件中用到的字段
	private final Set<String> onCols = new LinkedHashSet<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isMainEntity() {
		return mainEntity;
	}

	public void setMainEntity(boolean mainEntity) {
		this.mainEntity = mainEntity;
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public EntityInfo getJoinEntity() {
		return joinEntity;
	}

	public void setJoinEntity(EntityInfo joinEntity) {
		this.joinEntity = joinEntity;
	}

	public List<ColAlias> getSelectCols() {
		return selectCols;
	}

	public List<String> getEntityOnCols() {
		return entityOnCols;
	}

	public List<String> getOtherEntityOnCols() {
		return otherEntityOnCols;
	}

	public Set<String> getOnCols() {
		return onCols;
	}

	/**
	 * The main entity gives "from name alias", a joined one "type join name alias on
	 * alias.col=joinAlias.col and …".
	 */
	public String buildSqlPart() {
		if (mainEntity) {
			return "from " + name + ' ' + alias;
		}
		// For example alias t2, joinType left, on columns [id] and [material] and join alias t1
		// give "left join bd_material t2 on t2.id=t1.material".
		StringBuilder part = new StringBuilder(joinType).append(" join ").append(name).append(' ').append(alias)
				.append(" on ");
		for (int i = 0; i < entityOnCols.size(); i++) {
			if (i > 0) {
				part.append(" and ");
			}
			part.append(alias).append('.').append(entityOnCols.get(i)).append('=').append(joinEntity.getAlias())
					.append('.').append(otherEntityOnCols.get(i));
		}
		return part.toString();
	}

	/**
	 * Runs this entity's query, its select and on columns, under the filter.
	 */
	public void testQuery(QFilter fs) {
		// Starting from the on columns makes the query check them as well, and the linked set
		// keeps a column used both in on and select only once.
		Set<String> cols = new LinkedHashSet<>(onCols);
		for (ColAlias col : selectCols) {
			cols.add(col.getCol());
		}
		// Only a failure of the query matters: the DataSet is closed unread, with a row limit of
		// 1.
		QueryServiceHelper.queryDataSet("EntityInfo.testQuery", name, String.join(",", cols), fs.toArray(), null, 1)
				.close();
	}
}
