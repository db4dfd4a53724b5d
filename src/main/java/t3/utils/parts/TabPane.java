package t3.utils.parts;

/** The view a {@link TabDescriptor} creates for its tab. */
public interface TabPane {
}
