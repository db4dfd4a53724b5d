/*
 * Label that stores a duration in milliseconds and shows it as milliseconds, tenths of a second,
 * whole seconds, or minutes and seconds.
 */
package t3.utils.explain.diagram.base;

import t3.utils.explain.diagram.Figure;

public abstract class DurationLabel extends LabelFigure
{
	private long duration;
	
	protected DurationLabel (Figure owner)
	{
		super (owner);
	}
	
	public void setDuration (long duration)
	{
		this.duration = duration;
		
		String text;
		if (duration < 100)
			text = String.format ("%dms", duration);
		else if (duration < 10000) {
			// Adding 50 rounds to the nearest tenth: 1234 becomes 1284 and prints 1.2s.
			long roundedValue = duration + 50L;
			text = String.format ("%d.%ds", roundedValue / 1000, roundedValue % 1000 / 100);
		}
		else if (duration < 60000) {
			long roundedValue = duration + 500L;
			text = String.format ("%ds", roundedValue / 1000);
		}
		else {
			// Rounds to whole seconds and then splits into minutes and seconds, so 90400 becomes
			// 90900, which prints 1m30s.
			long roundedValue = duration + 500L;
			text = String.format ("%dm%02ds",
				roundedValue / 1000 / 60,
				roundedValue / 1000 % 60);
		}
		setText (text);
	}
	
	protected long getDuration ()
	{
		return duration;
	}
}
