package app.core.common;

import com.excel.oupi.parentapp.R;

public final class StyleableAttrs {

    public static final int[] CirclePercentView = R.styleable.CirclePercentView;

    private StyleableAttrs() {
    }
}
