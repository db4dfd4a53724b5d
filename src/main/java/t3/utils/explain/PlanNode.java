package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * One stage of an explain plan, read from its explain document (executionStages or winningPlan
 * form). Counts and times are -1 when the explain has no execution statistics.
 */
public class PlanNode implements FigureHost {
	private final Document document;
	private final List<PlanNode> children = new ArrayList<>();

	public PlanNode(Document document) {
		this.document = document;
		Object input = document.get("inputStage");
		if (input instanceof Document)
			children.add(new PlanNode((Document) input));
		// Children from inputStages and then shards come after any single inputStage. Each entry
		// is unwrapped by stageOf; entries that are not documents are skipped.
		for (String key : new String[] { "inputStages", "shards" }) {
			Object inputs = document.get(key);
			if (inputs instanceof List) {
				for (Object o : (List<?>) inputs) {
					if (o instanceof Document)
						children.add(new PlanNode(stageOf((Document) o)));
				}
			}
		}
	}

	/**
	 * A shard entry holds its plan under executionStages or winningPlan.
	 */
	private static Document stageOf(Document doc) {
		if (doc.get("executionStages") instanceof Document)
			return (Document) doc.get("executionStages");
		if (doc.get("winningPlan") instanceof Document)
			return (Document) doc.get("winningPlan");
		// When neither key holds a document, the entry itself is treated as the stage.
		return doc;
	}

	@Override
	public PlanNode getNode() {
		return this;
	}

	/**
	 * The original explain fragment of this stage.
	 */
	public Document getDocument() {
		return document;
	}

	public String getStage() {
		Object stage = document.get("stage");
		// Shard entries without a stage name are labelled by shard name, and by "?" when both are
		// missing.
		if (stage == null)
			stage = document.get("shardName");
		return stage == null ? "?" : stage.toString();
	}

	/**
	 * Documents returned by this stage.
	 */
	public long getCount() {
		return number("nReturned");
	}

	/**
	 * Estimated execution time of this stage in milliseconds.
	 */
	public long getDuration() {
		long duration = number("executionTimeMillisEstimate");
		// Falls back to executionTimeMillis when there is no estimate; -1 when neither is present.
		return duration >= 0 ? duration : number("executionTimeMillis");
	}

	public long number(String key) {
		Object value = document.get(key);
		// Missing or non-numeric values read as -1. Fractional numbers are truncated by longValue,
		// so 2.9 gives 2.
		return value instanceof Number ? ((Number) value).longValue() : -1;
	}

	public List<PlanNode> getChildren() {
		return children;
	}
}
