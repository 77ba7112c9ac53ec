// Stand-in for the platform's DataSet: the rows a query returns.
package kd.bos.algo;

import java.util.List;
import java.util.Map;

public class DataSet implements AutoCloseable {
	private final List<Map<String, Object>> rows;

	public DataSet(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public int count(String field, boolean distinct) {
		return distinct ? (int) rows.stream().map(row -> row.get(field)).distinct().count() : rows.size();
	}

	@Override
	public void close() {
		rows.clear();
	}
}
