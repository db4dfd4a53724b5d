package t3.dataman.gui.tabs;

/** Content of a chevron tab that reacts when the pointer is over the chevron area of its tab. */
public interface ChevronTabContent {
  /**
   * Called with true when the pointer enters the chevron area, false when it leaves.
   */
  void setChevronHovered(boolean hovered);
}
