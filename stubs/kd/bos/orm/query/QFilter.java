// Stand-in for the platform's QFilter: a compare of a property (or a constant such as "1") with a
// value, by "=" or ">", and-ed with further filters.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	/**
	 * Adds the filter to this one and returns this one.
	 */
	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	public boolean test(DynamicObject row) {
		return compare(row) && ands.stream().allMatch(filter -> filter.test(row));
	}

	@SuppressWarnings("unchecked")
	private boolean compare(DynamicObject row) {
		Object left = property.matches("\\d+") ? new BigDecimal(property) : row.get(property);
		if (left == null || value == null) {
			return false;
		}
		int result = left instanceof Number && value instanceof Number
				? new BigDecimal(left.toString()).compareTo(new BigDecimal(value.toString()))
				: ((Comparable<Object>) left).compareTo(value);
		switch (cp) {
		case "=":
			return result == 0;
		case ">":
			return result > 0;
		default:
			throw new UnsupportedOperationException(cp);
		}
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(property).append(' ').append(cp).append(' ').append(value);
		for (QFilter filter : ands) {
			text.append(" and ").append(filter);
		}
		return text.toString();
	}
}
