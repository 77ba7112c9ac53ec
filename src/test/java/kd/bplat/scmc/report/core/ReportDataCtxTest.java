/*
 * Tests ReportDataCtx setters that keep only the first accepted value, and its logging when the
 * settings switch it on.
 */
package kd.bplat.scmc.report.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.algox.JobSession;
import kd.bos.exception.KDBizException;
import kd.bplat.scmc.report.conf.ReportConf;

class ReportDataCtxTest {

	@Test
	void keepsItsSetOnceRules() {
		ReportDataCtx ctx = new ReportDataCtx();
		ctx.setDataLimit(0);
		ctx.setDataLimit(-5);
		// Zero and negative limits are ignored and leave the limit unset, so 100 is still accepted
		// afterwards; a second positive value then throws and 100 stays.
		assertEquals(0, ctx.getDataLimit());
		ctx.setDataLimit(100);
		assertEquals("ReportDataCtx.setDataLimit：不能重复设置",
				assertThrows(KDBizException.class, () -> ctx.setDataLimit(200)).getMessage());
		assertEquals(100, ctx.getDataLimit());

		JobSession first = new JobSession();
		ctx.setCurrentJob(first);
		// A second job is ignored without an error, unlike a second data limit.
		ctx.setCurrentJob(new JobSession());
		assertSame(first, ctx.getCurrentJob());

		ctx.setReportConf(new ReportConf(1L, "im_purinbill_rpt", 30));
		// The report entity is read through the report configuration.
		assertEquals("im_purinbill_rpt", ctx.getReportEntity());
	}

	@Test
	void logsWhenTheSettingsSwitchLoggingOn() {
		// the test settings switch logging on
		List<String> logged = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(ReportDataCtx.class.getName());
		logger.addHandler(handler);
		try {
			new ReportDataCtx().logInfo(null);
		} finally {
			// Removed in finally so the handler does not stay on the shared named logger for later
			// tests.
			logger.removeHandler(handler);
		}
		// Exactly one record is expected, with the text "null" for the null argument.
		assertEquals(Collections.singletonList("null"), logged);
	}
}
