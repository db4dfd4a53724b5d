/*
 * Forwards each key press event unchanged to the QuestionPanel's handleKey method.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressListener extends KeyAdapter {

	final QuestionPanel target;
	
	KeyPressListener( QuestionPanel target ) {
		this.target = target;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		target.handleKey(e);
	}		               	
}
