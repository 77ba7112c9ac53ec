/*
 * Acts as a concurrency slot for report queries. apply counts unexpired rows in scmc_rpt_request
 * and saves a new row only while that count is below the global request limit, remembering the new
 * row's id. close deletes that row; without it the row keeps counting until its timeout passes.
 */
package kd.bplat.scmc.report.core;

import java.util.Calendar;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bplat.scmc.report.conf.ReportConf;

/**
 * 申请表
 */
class QueryApply implements AutoCloseable {
	/**
	 * Stays null unless apply saved a row, in which case close deletes nothing.
	 */
	private Object applyId;
	private final static String ENTITY = "scmc_rpt_request";
	private final static String ID = "id";

	public boolean apply(ReportDataCtx ctx) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());

		Date now = cd.getTime();
		DynamicObject info = BusinessDataServiceHelper.newDynamicObject(ENTITY);
		info.set(ID, DB.genGlobalLongId());
		info.set("createdate", now);
		info.set("creater", RequestContext.getOrCreate().getCurrUserId());
		info.set("type", ctx.getQueryType() == null ? "" : ctx.getQueryType().getType());
		ReportConf conf = ctx.getReportConf();
		info.set("repconf", conf.getId());
		// The row expires conf.getTimeOut() minutes after now; for example 10:00 plus 30 gives
		// 10:30.
		cd.add(Calendar.MINUTE, conf.getTimeOut());
		info.set("timeout", cd.getTime());

		QFilter fs = new QFilter("timeout", ">", now);
		int requestLimit = ctx.getGlobalParam().getRequestLimit();
		boolean result;
		// The query fetches at most requestLimit rows, so with limit 5 and 5 live rows the test is
		// 5 < 5 and the request is refused.
		try (DataSet data = QueryServiceHelper.queryDataSet("QueryApply.apply", ENTITY, ID, fs.toArray(), null,
				requestLimit)) {
			result = data.count(ID, false) < requestLimit;
		}
		if (result) {
			// Saving in a new transaction keeps the slot row apart from any transaction the caller
			// has open.
			try (TXHandle tx = TX.requiresNew("QueryApply.apply")) {
				SaveServiceHelper.save(new DynamicObject[] { info });
				this.applyId = info.getPkValue();
			}
		}

		return result;
	}

	@Override
	public void close() {
		if (applyId != null) {
			// Deletion also runs in its own new transaction.
			try (TXHandle tx = TX.requiresNew("QueryApply.close")) {
				DeleteServiceHelper.delete(ENTITY, new QFilter(ID, "=", applyId).toArray());
			}

		}
	}

}
