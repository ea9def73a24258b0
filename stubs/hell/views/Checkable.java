package hell.views;

/**
 * Stand-in for the Checkable view interface of an outside view library (not served by any
 * registry): a view that shows a checked state. Implemented by {@link CheckableToggleButton} and
 * {@link CheckableImageView}, which the layouts use.
 */
public interface Checkable extends android.widget.Checkable {
}
