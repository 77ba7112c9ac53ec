/*
 * Immutable report configuration: its id, the report entity it serves and the fetch timeout in
 * minutes, all fixed at construction.
 */
package kd.bplat.scmc.report.conf;

/**
 * 报表配置
 */
public class ReportConf {
	private final long id;
	private final String reportEntity;
	private final int timeOut;

	public ReportConf(long id, String reportEntity, int timeOut) {
		this.id = id;
		this.reportEntity = reportEntity;
		this.timeOut = timeOut;
	}

	public long getId() {
		return id;
	}

	public String getReportEntity() {
		return reportEntity;
	}

	/**
	 * 取数超时时间（分钟）
	 */
	public int getTimeOut() {
		return timeOut;
	}
}
