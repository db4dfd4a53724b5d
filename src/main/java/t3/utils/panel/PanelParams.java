package t3.utils.panel;

/**
 * What a managed panel hands out about itself (its kind and the state to open it again with).
 */
public class PanelParams {
}
