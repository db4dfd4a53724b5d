package t3.utils.explain;

/**
 * Gives a figure the plan node it stands for.
 */
public interface FigureHost {
	/**
	 * Figures that show a plan stage return the PlanNode they stand for.
	 */
	PlanNode getNode();
}
