// Stand-in for com.frogobox.loadingindicator.FrogoLoadingIndicatorView (FrogoLoadingIndicator
// library, which no registry serves): a plain indeterminate progress view that is shown and
// hidden through its visibility, the only thing the app sets on it.
package com.frogobox.loadingindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class FrogoLoadingIndicatorView extends ProgressBar {

    public FrogoLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public FrogoLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
