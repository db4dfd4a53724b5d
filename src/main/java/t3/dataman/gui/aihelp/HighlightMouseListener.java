/*
 * Highlights a code snippet while the pointer is over it. On enter, the Text and its parent box
 * take the panel colour; on exit, both return to the background colour. The event source is cast
 * to Text without a check, so the listener fits only Text widgets.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.aihelper.ThemeColors;

class HighlightMouseListener extends MouseTrackAdapter {

	final AiHelperPanel panel;

	HighlightMouseListener( AiHelperPanel panel ) {
		this.panel = panel;
	}

	@Override
    public void mouseEnter(MouseEvent e) {
        Text text = (Text) e.getSource();
        Composite row = text.getParent();
        row.setBackground(ThemeColors.PANEL_COLOR);
        text.setBackground(ThemeColors.PANEL_COLOR);
    }
    
    
	@Override
    public void mouseExit(MouseEvent e) {
        Text text = (Text) e.getSource();
        Composite row = text.getParent();
        row.setBackground(ThemeColors.BACKGROUND_COLOR);
        text.setBackground(ThemeColors.BACKGROUND_COLOR);
    }		
}
