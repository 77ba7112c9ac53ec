package kd.bplat.scmc.report.core.transform.plan;

/**
 * 行汇总方案，报表取数上下文持有
 */
public class RowSumPlan {
}
