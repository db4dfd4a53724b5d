package t3.dataman.gui.aihelp;

import t3.utils.state.ComponentState;

/**
 * The saved state of the AI Helper: question draft, sources, prompt data and conversation.
 */
public class AiHelperState extends ComponentState {
}
