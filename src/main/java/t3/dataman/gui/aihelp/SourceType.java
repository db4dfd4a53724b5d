package t3.dataman.gui.aihelp;

/**
 * Where the user initiated an event. The possible locations are:
 */
public enum SourceType {
	/**
	 * The event was triggered from the IntelliShell editor window.
	 */
	INTELLISHELL("IntelliShell"),
	
	/**
	 * The event was triggered from the Aggregation editor window.
	 */	
	AGGREGATION("Aggregation"),
	
	/**
	 * The event was triggered from a Collection window.
	 */	
	COLLECTION("Collection");	

	/**
	 * The label is the text that toString returns, so changing it changes any output that prints
	 * the constant.
	 */
	private final String label;

	private SourceType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
