/*
 * Mutable holder for the settings of one report data query: the report configuration, filters,
 * column sets for showing and summing, row-sum and group plans, caller params and flags. The
 * constructor loads the global parameters and fixes whether logInfo writes anything. Most setters
 * overwrite freely. currentJob keeps only the first non-null value. dataLimit refuses a second
 * positive value.
 */
package kd.bplat.scmc.report.core;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.JobSession;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.common.QueryType;
import kd.bplat.scmc.report.common.ReportGlobalParam;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.transform.plan.GroupPlan;
import kd.bplat.scmc.report.core.transform.plan.RowSumPlan;

/**
 * 报表取数上下文
 *
 */
public class ReportDataCtx {

	private final static Log LOG = LogFactory.getLog(ReportDataCtx.class);
	private String jobMsgKey;
	/**
	 * Defaults to CODE_API; QueryApply stores an empty type when this is null.
	 */
	private QueryType queryType = QueryType.CODE_API;
	/**
	 * Zero means no limit has been set yet.
	 */
	private int dataLimit;
	private JobSession currentJob;
	private ReportConf reportConf;
	private QFilter commonFs;
	private Set<String> showKeyCols;
	private Set<String> showQtyCols;
	private Set<String> sumKeyCols;// 排序分组使用的字段
	private Set<String> sumKeyCols4Count;// 排序分组使用的字段，总数使用的字段
	private Set<String> sumQtyCols4Count;// 整单汇总使用的字段
	private boolean showTotalQty;
	private ReportGlobalParam globalParam;
	private List<QFilter> pageFs;
	private List<QFilter> fixedFs;
	private List<RowSumPlan> sumPlans;
	private GroupPlan groupPlan;

	private Map<String, Object> params;
	private boolean showBlockEntity;
	private boolean analysis;
	private boolean useDefGroup = true;// 未指定分组，使用默认字段进行分组
	private boolean useDefSum = true;// 未指定聚合计算，使用默认字段求和

	private boolean autoBool2Str = true;// true是后续无需转代码

	public boolean isAutoBool2Str() {
		return autoBool2Str;
	}

	public void setAutoBool2Str(boolean autoBool2Str) {
		this.autoBool2Str = autoBool2Str;
	}

	public ReportDataCtx() {
		this.globalParam = ReportGlobalParam.getParam();
		// Taken once from the global enable-log flag, so later changes to that flag do not affect
		// this context.
		this.analysis = this.globalParam.isEnableLog();
	}

	public boolean isUseDefGroup() {
		return useDefGroup;
	}

	public String getJobMsgKey() {
		return jobMsgKey;
	}

	public void setJobMsgKey(String jobMsgKey) {
		this.jobMsgKey = jobMsgKey;
	}

	public void setUseDefGroup(boolean useDefGroup) {
		this.useDefGroup = useDefGroup;
	}

	public boolean isUseDefSum() {
		return useDefSum;
	}

	public void setUseDefSum(boolean useDefSum) {
		this.useDefSum = useDefSum;
	}

	/**
	 * Writes only when analysis is on; a null message is logged as the text "null".
	 */
	public void logInfo(Object msg) {
		if (this.analysis) {
			LOG.info(String.valueOf(msg));
		}
	}

	public GroupPlan getGroupPlan() {
		return groupPlan;
	}

	/**
	 * Despite the plural name, stores a single plan.
	 */
	public void setGroupPlans(GroupPlan groupPlan) {
		this.groupPlan = groupPlan;
	}

	public Set<String> getShowKeyCols() {
		return showKeyCols;
	}

	public void setShowKeyCols(Set<String> showKeyCols) {
		this.showKeyCols = showKeyCols;
	}

	public Set<String> getShowQtyCols() {
		return showQtyCols;
	}

	public void setShowQtyCols(Set<String> showQtyCols) {
		this.showQtyCols = showQtyCols;
	}

	public Set<String> getSumKeyCols() {
		return sumKeyCols;
	}

	public void setSumKeyCols(Set<String> sumKeyCols) {
		this.sumKeyCols = sumKeyCols;
	}

	public Set<String> getSumKeyCols4Count() {
		return sumKeyCols4Count;
	}

	public void setSumKeyCols4Count(Set<String> sumKeyCols4Count) {
		this.sumKeyCols4Count = sumKeyCols4Count;
	}

	public Set<String> getSumQtyCols4Count() {
		return sumQtyCols4Count;
	}

	public void setSumQtyCols4Count(Set<String> sumQtyCols4Count) {
		this.sumQtyCols4Count = sumQtyCols4Count;
	}

	public List<QFilter> getPageFs() {
		return pageFs;
	}

	public void setPageFs(List<QFilter> pageFs) {
		this.pageFs = pageFs;
	}

	public List<QFilter> getFixedFs() {
		return fixedFs;
	}

	public void setFixedFs(List<QFilter> fixedFs) {
		this.fixedFs = fixedFs;
	}

	public boolean isShowTotalQty() {
		return showTotalQty;
	}

	public void setShowTotalQty(boolean showTotalQty) {
		this.showTotalQty = showTotalQty;
	}

	public JobSession getCurrentJob() {
		return currentJob;
	}

	public void setCurrentJob(JobSession currentJob) {
		// Later calls are ignored without error once a job is stored; a null argument leaves the
		// field open for a later call.
		if (this.currentJob == null) {
			this.currentJob = currentJob;
		}
	}

	public ReportConf getReportConf() {
		return reportConf;
	}

	public void setReportConf(ReportConf reportConf) {
		this.reportConf = reportConf;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public boolean isShowBlockEntity() {
		return showBlockEntity;
	}

	public boolean setShowBlockEntity(boolean showBlockEntity) {
		// Returns the value just assigned.
		return this.showBlockEntity = showBlockEntity;
	}

	public List<RowSumPlan> getSumPlans() {
		return sumPlans;
	}

	public void setSumPlans(List<RowSumPlan> sumPlans) {
		this.sumPlans = sumPlans;
	}

	public QFilter getCommonFs() {
		return commonFs;
	}

	public void setCommonFs(QFilter commonFs) {
		this.commonFs = commonFs;
	}

	public String getReportEntity() {
		// Requires setReportConf first; with no configuration this throws a NullPointerException.
		return this.reportConf.getReportEntity();
	}

	@SuppressWarnings("unchecked")
	public <T> T getParam(String key) {
		// Unchecked cast: a wrong T fails with ClassCastException where the caller uses the value.
		// params must be set first.
		return (T) params.get(key);
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public int getDataLimit() {
		return dataLimit;
	}

	public void setDataLimit(int dataLimit) {
		// Zero or negative values are ignored, so the limit cannot be cleared. Setting 100 and
		// then 200 throws on the second call.
		if (dataLimit > 0) {
			if (this.dataLimit > 0) {
				throw new KDBizException(ResManager.loadKDString("ReportDataCtx.setDataLimit：不能重复设置",
						"ReportDataCtx_0", "mpscmm-mscommon-report"));
			} else {
				this.dataLimit = dataLimit;
			}
		}
	}

	public void setQueryType(QueryType queryType) {
		this.queryType = queryType;
	}

	@Override
	public String toString() {
		// Lists only the filter, column and display fields, not the configuration, params or
		// plans.
		return "ReportDataCtx [commonFs=" + commonFs + ", showKeyCols=" + showKeyCols + ", showQtyCols=" + showQtyCols
				+ ", sumKeyCols=" + sumKeyCols + ", sumKeyCols4Count=" + sumKeyCols4Count + ", sumQtyCols4Count="
				+ sumQtyCols4Count + ", showTotalQty=" + showTotalQty + ", fixedFs=" + fixedFs + ", showBlockEntity="
				+ showBlockEntity + "]";
	}

	public ReportGlobalParam getGlobalParam() {
		// Holds the parameters loaded when this context was constructed.
		return globalParam;
	}

}
