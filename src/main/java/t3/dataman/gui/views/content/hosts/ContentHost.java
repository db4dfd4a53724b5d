package t3.dataman.gui.views.content.hosts;

import t3.utils.widgets.tabs.AiHelperPanel;

/**
 * A tab panel that wraps another panel, its content; tab actions go to the content.
 */
public interface ContentHost {
    /**
     * Tab actions are forwarded to the panel returned here, not to the host.
     */
    AiHelperPanel getContent();
}
