package app.utils.document;

import java.util.EnumSet;
import java.util.Set;

/**
 * How a node relates to its counterpart when two documents are compared.
 */
public enum Relation {
	/**
	 * LEFT_ONLY and RIGHT_ONLY mark nodes that exist in one document only.
	 */
	IDENTICAL, DIFFERING, LEFT_ONLY, RIGHT_ONLY;

	/**
	 * The relations of a node that exists on one side only.
	 */
	public static final Set ONE_SIDE_ONLY = EnumSet.of(LEFT_ONLY, RIGHT_ONLY);
}
