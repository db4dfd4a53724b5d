package t3.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

/** Text helpers for labels and input. */
public final class StyleUtils {
  private static final int MAX_TITLE_LENGTH = 40;

  private StyleUtils() {
  }

  /** Shortens a long title with "..." for use in a message. */
  public static String abbreviate(String text) {
    // At most 40 characters: a 50-character title becomes its first 37 characters plus "...". Null
    // stays null.
    return StringUtils.abbreviate(text, MAX_TITLE_LENGTH);
  }

  /** The text coloured with the JFace colour-registry entry of the given name. */
  public static StyledString style(String text, String styleName) {
    return new StyledString(text, StyledString.createColorRegistryStyler(styleName, null));
  }

  /** Drops control and invisible format characters, such as line breaks and zero-width spaces pasted along. */
  public static String sanitize(String text) {
    // Null gives "", so callers never get null back. Tabs and line breaks are control characters
    // and are removed too.
    return text == null ? "" : text.replaceAll("[\\p{Cc}\\p{Cf}]", "");
  }

  /** Start (inclusive) and end (exclusive) of each occurrence of the search text, left to right. */
  public static List<Pair<Integer, Integer>> findMatches(String text, String search) {
    List<Pair<Integer, Integer>> matches = new ArrayList<>();
    // Without this check, an empty search would match at the same index forever.
    if (search.isEmpty()) {
      return matches;
    }
    // Matches do not overlap: searching "aa" in "aaa" gives only [0, 2).
    for (int i = text.indexOf(search); i >= 0; i = text.indexOf(search, i + search.length())) {
      matches.add(new Pair<>(i, i + search.length()));
    }
    return matches;
  }
}
