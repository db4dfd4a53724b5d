package t3.utils.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;

/**
 * Entry points for building {@link GridData}: a thin layer over JFace {@link GridDataFactory}.
 * {@code create()}, {@code builder()}, {@code compact()}, {@code fill()} and {@code newFillData()}
 * start from {@link GridDataFactory#fillDefaults()}; {@code standard()} and {@code newData()} from
 * {@link GridDataFactory#swtDefaults()}. A chain ends with {@code build()} or {@code create()}.
 */
public final class GridDataBuilder {

  /**
   * No instances; every entry point is static.
   */
  private GridDataBuilder() {
  }

  /**
   * The aliases below only choose between this and swtDefaults, so a new entry point should do the
   * same.
   */
  public static Builder fillDefaults() {
    return new Builder(GridDataFactory.fillDefaults());
  }

  public static Builder swtDefaults() {
    return new Builder(GridDataFactory.swtDefaults());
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

  public static Builder fill() {
    return fillDefaults();
  }

  public static Builder newFillData() {
    return fillDefaults();
  }

  public static Builder standard() {
    return swtDefaults();
  }

  public static Builder newData() {
    return swtDefaults();
  }

  /**
   * Each setter changes the one wrapped factory and returns this builder, so settings accumulate
   * in call order and a later call overrides an earlier one.
   */
  public static final class Builder {
    private final GridDataFactory factory;

    private Builder(GridDataFactory factory) {
      this.factory = factory;
    }

    public Builder align(int horizontal, int vertical) {
      factory.align(horizontal, vertical);
      return this;
    }

    public Builder grab(boolean horizontal, boolean vertical) {
      factory.grab(horizontal, vertical);
      return this;
    }

    public Builder hint(int x, int y) {
      factory.hint(x, y);
      return this;
    }

    public Builder indent(int x, int y) {
      factory.indent(x, y);
      return this;
    }

    public Builder minSize(int x, int y) {
      factory.minSize(x, y);
      return this;
    }

    public Builder span(int columns, int rows) {
      factory.span(columns, rows);
      return this;
    }

    public Builder exclude(boolean exclude) {
      factory.exclude(exclude);
      return this;
    }

    /**
     * Every call returns a new GridData from the factory's current settings, so one builder can
     * lay out several controls.
     */
    public GridData create() {
      return factory.create();
    }

    /**
     * Same call as create().
     */
    public GridData build() {
      return factory.create();
    }
  }
}
