/*
 * Reads a server's explain output into a plan tree. The root comes from
 * executionStats.executionStages, or else from queryPlanner.winningPlan. The result counts as
 * failed when ok is not 1, when executionSuccess is false, or when no plan is found.
 */
package t3.utils.explain;

import org.bson.Document;

/**
 * The output of explain for one query: its plan tree and whether the query failed.
 */
public class QueryResult {
	private final PlanNode root;
	private final boolean failure;

	public QueryResult(Document explain) {
		Document stats = explain.get("executionStats") instanceof Document ? (Document) explain.get("executionStats") : null;
		Document planner = explain.get("queryPlanner") instanceof Document ? (Document) explain.get("queryPlanner") : null;
		Document plan = null;
		if (stats != null && stats.get("executionStages") instanceof Document)
			plan = (Document) stats.get("executionStages");
		else if (planner != null && planner.get("winningPlan") instanceof Document)
			plan = (Document) planner.get("winningPlan");
		Object ok = explain.get("ok");
		// For {ok: 0, errmsg: "ns not found"} neither plan is present, so failure is true and the
		// root stage reads "ns not found".
		failure = (ok instanceof Number && ((Number) ok).doubleValue() != 1.0)
			|| (stats != null && Boolean.FALSE.equals(stats.get("executionSuccess")))
			|| plan == null;
		// The placeholder keeps root non-null, so a failed explain still draws one node.
		if (plan == null)
			plan = new Document("stage", explain.get("errmsg") != null ? explain.get("errmsg").toString() : "NO PLAN");
		root = new PlanNode(plan);
	}

	public PlanNode getRoot() {
		return root;
	}

	public boolean isFailure() {
		return failure;
	}
}
