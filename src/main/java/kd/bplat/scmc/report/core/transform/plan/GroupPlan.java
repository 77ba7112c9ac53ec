package kd.bplat.scmc.report.core.transform.plan;

/**
 * 分组方案，报表取数上下文持有
 */
public class GroupPlan {
}
