package hell.views;

import android.content.Context;
import android.widget.ToggleButton;
import android.util.AttributeSet;

/**
 * Stand-in (outside view library): a toggle button that is a {@link Checkable}, e.g. a time-range
 * toggle of the insights.
 */
public class CheckableToggleButton extends ToggleButton implements Checkable {
    public CheckableToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
