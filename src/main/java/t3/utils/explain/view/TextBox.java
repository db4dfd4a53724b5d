/*
 * Painter subclass with no own members; ImageRenderer reads its width and height.
 */
package t3.utils.explain.view;

import t3.utils.explain.diagram.Painter;

public class TextBox extends Painter {

}
