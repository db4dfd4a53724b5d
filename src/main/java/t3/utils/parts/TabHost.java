package t3.utils.parts;

/** What hosts the tab panes that tab descriptors create. */
public interface TabHost {
}
