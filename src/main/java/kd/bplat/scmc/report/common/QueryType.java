/*
 * Ways a report fetches data; CODE_API is stored as "codeapi".
 */
package kd.bplat.scmc.report.common;

/**
 * 取数方式
 */
public enum QueryType {
	CODE_API("codeapi");

	private final String type;

	QueryType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
