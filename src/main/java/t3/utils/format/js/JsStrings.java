package t3.utils.format.js;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Text placed inside a JavaScript string literal.
 */
public final class JsStrings {

    private JsStrings() {
    }

    /** Escapes quotes, backslashes and control characters; null gives "". */
    public static String escape(String text) {
        // No surrounding quotes are added; escapeEcmaScript also turns "/" into "\/".
        return text == null ? "" : StringEscapeUtils.escapeEcmaScript(text);
    }
}
