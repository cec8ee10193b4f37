/*
 * Declares an empty public class with no fields or methods.
 */
package uk.valdenor.strider.widgets;

public class StriderWidgetHostView {
}
