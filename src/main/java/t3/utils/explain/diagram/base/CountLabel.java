/*
 * Label that stores a raw count and shows it abbreviated, choosing plain digits or a K, M or G
 * suffix by the count's decimal magnitude.
 */
package t3.utils.explain.diagram.base;

import t3.utils.explain.diagram.Figure;

public abstract class CountLabel extends LabelFigure {
	private long value;
	
	protected CountLabel (Figure owner)
	{
		super (owner);
	}
	
	public void setCount (long count)
	{
		this.value = count;
		
		// Abbreviate by decimal magnitude; anything too large shows as infinity
		String text = "∞";
		// For example, 1500 has magnitude 3 and shows 1.5K, and 45000 has magnitude 4 and shows
		// 45K. Magnitude 12 or more matches no case and keeps ∞.
		switch (magnitudeOf (count)) {
			case 0: case 1: case 2:
			text = String.format ("%d", count);
			break;
			
			case 3:
			text = String.format ("%.1fK", (double)count / 1000);
			break;
			
			case 4: case 5:
			text = String.format ("%dK", count / 1000);
			break;
			
			case 6:
			text = String.format ("%.1fM", (double)count / 1000000);
			break;
			
			case 7: case 8:
			text = String.format ("%dM", count / 1000000);
			break;
			
			case 9:
			text = String.format ("%.1fG", (double)count / 1000000000);
			break;
			
			case 10: case 11:
			text = String.format ("%dG", count / 1000000000);
			break;
		}
		
		setText (text);
	}
	
	protected long getValue ()
	{
		return value;
	}
	
	/**
	 * Gives floor(log10(count)), the digit count minus one. Zero and negative counts give 0, so
	 * they print in full.
	 */
	public static int magnitudeOf (long count)
	{
		int magnitude = 0;
		if (count > 0)
			magnitude = (int)Math.floor(Math.log10 ((double)count));
		return magnitude;
	}
}
