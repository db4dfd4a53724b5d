package t3.utils.tutorial;

import t3.utils.panel.PanelParams;

/**
 * The tutorial page's panel parameters: the page needs no state to be opened again.
 */
public class Notification extends PanelParams {
}
