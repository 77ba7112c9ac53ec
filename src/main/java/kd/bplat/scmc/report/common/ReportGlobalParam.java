/*
 * Report-wide settings from reportglobalparam.properties on the classpath; each getParam call
 * reloads the file and builds a new immutable instance.
 */
package kd.bplat.scmc.report.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 报表全局参数，读取reportglobalparam.properties
 */
public class ReportGlobalParam {
	private final boolean enableLog;
	private final int requestLimit;

	private ReportGlobalParam(Properties props) {
		this.enableLog = Boolean.parseBoolean(props.getProperty("enableLog"));
		// A missing or non-numeric requestLimit makes parseInt throw NumberFormatException, while
		// a missing enableLog just reads as false.
		this.requestLimit = Integer.parseInt(props.getProperty("requestLimit"));
	}

	public static ReportGlobalParam getParam() {
		Properties props = new Properties();
		try (InputStream in = ReportGlobalParam.class.getResourceAsStream("/reportglobalparam.properties")) {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new ReportGlobalParam(props);
	}

	public boolean isEnableLog() {
		return enableLog;
	}

	/**
	 * 同时取数的请求数上限
	 */
	public int getRequestLimit() {
		return requestLimit;
	}
}
