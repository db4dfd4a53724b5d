package t3.utils.widgets;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/**
 * Entry points for building {@link GridLayout}: a thin layer over JFace {@link GridLayoutFactory}.
 * {@code create()}, {@code builder()}, {@code compact()} and {@code createCompact()} start from
 * {@link GridLayoutFactory#fillDefaults()} (no margins); {@code standard()}, {@code defaults()} and
 * {@code defaultBuilder()} from {@link GridLayoutFactory#swtDefaults()}. A chain ends with
 * {@code build()} or {@code create()}.
 */
public final class GridLayoutBuilder {

  /**
   * No instances; every entry point is static.
   */
  private GridLayoutBuilder() {
  }

  public static Builder fillDefaults() {
    return new Builder(GridLayoutFactory.fillDefaults());
  }

  public static Builder swtDefaults() {
    return new Builder(GridLayoutFactory.swtDefaults());
  }

  public static Builder create() {
    return fillDefaults();
  }

  public static Builder builder() {
    return fillDefaults();
  }

  public static Builder compact() {
    return fillDefaults();
  }

  public static Builder createCompact() {
    return fillDefaults();
  }

  public static Builder standard() {
    return swtDefaults();
  }

  public static Builder defaults() {
    return swtDefaults();
  }

  public static Builder defaultBuilder() {
    return swtDefaults();
  }

  /**
   * Each setter changes the one wrapped factory and returns this builder; a later call overrides
   * an earlier one.
   */
  public static final class Builder {
    private final GridLayoutFactory factory;

    private Builder(GridLayoutFactory factory) {
      this.factory = factory;
    }

    public Builder numColumns(int columns) {
      factory.numColumns(columns);
      return this;
    }

    /**
     * Alias of numColumns.
     */
    public Builder columns(int columns) {
      return numColumns(columns);
    }

    public Builder equalWidth(boolean equal) {
      factory.equalWidth(equal);
      return this;
    }

    /**
     * Sets the uniform width and height margins, unlike the four-value forms, which set the extra
     * margin on each side.
     */
    public Builder margins(int width, int height) {
      factory.margins(width, height);
      return this;
    }

    /** Four values are the extra left, right, top and bottom margins. */
    public Builder margins(int left, int right, int top, int bottom) {
      return extendedMargins(left, right, top, bottom);
    }

    public Builder extendedMargins(int left, int right, int top, int bottom) {
      factory.extendedMargins(left, right, top, bottom);
      return this;
    }

    /** Same as {@link #extendedMargins}: extra left, right, top and bottom margins. */
    public Builder padding(int left, int right, int top, int bottom) {
      return extendedMargins(left, right, top, bottom);
    }

    public Builder spacing(int horizontal, int vertical) {
      factory.spacing(horizontal, vertical);
      return this;
    }

    /**
     * Every call returns a new GridLayout from the current settings, so one builder can serve
     * several composites; build() is the same call.
     */
    public GridLayout create() {
      return factory.create();
    }

    public GridLayout build() {
      return factory.create();
    }
  }
}
