/*
 * Tests QueryApply, which grants a report query a slot by saving a scmc_rpt_request row and
 * deletes that row on close. The test reads the in-memory row list directly to count the rows.
 */
package kd.bplat.scmc.report.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.bplat.scmc.report.conf.ReportConf;

class QueryApplyTest {

	private static ReportDataCtx ctx(int timeOut) {
		ReportDataCtx ctx = new ReportDataCtx();
		ctx.setReportConf(new ReportConf(11L, "im_purinbill_rpt", timeOut));
		return ctx;
	}

	@Test
	void grantsSlotsUpToTheLimit() {
		// This user id is expected back as the request row's creater.
		RequestContext.getOrCreate().setCurrUserId(7L);
		List<DynamicObject> rows = DataStore.rows("scmc_rpt_request");
		List<QueryApply> granted = new ArrayList<>();
		// a request whose timeout has passed takes no slot
		QueryApply expired = new QueryApply();
		assertTrue(expired.apply(ctx(-1)));
		granted.add(expired);
		ReportDataCtx ctx = ctx(30);
		int limit = ctx.getGlobalParam().getRequestLimit();
		for (int i = 0; i < limit; i++) {
			QueryApply apply = new QueryApply();
			assertTrue(apply.apply(ctx));
			granted.add(apply);
		}
		// limit live rows plus the expired one, which exists but did not count against the limit.
		assertEquals(limit + 1, rows.size());
		DynamicObject row = rows.get(limit);
		assertEquals(7L, row.get("creater"));
		assertEquals("codeapi", row.get("type"));
		assertEquals(11L, row.get("repconf"));
		// A timeOut of 30 minutes puts 30 * 60000 ms between createdate and timeout.
		assertEquals(30 * 60_000L, ((Date) row.get("timeout")).getTime() - ((Date) row.get("createdate")).getTime());

		QueryApply refused = new QueryApply();
		assertFalse(refused.apply(ctx));
		// A refused apply saved no row, so closing it deletes nothing.
		refused.close();
		assertEquals(limit + 1, rows.size());

		// Closing one granted request deletes its row and frees a slot, so the next apply is
		// granted.
		granted.get(1).close();
		assertEquals(limit, rows.size());
		try (QueryApply apply = new QueryApply()) {
			assertTrue(apply.apply(ctx));
		}
		granted.forEach(QueryApply::close);
		assertEquals(0, rows.size());
	}
}
