/*
 * Subclass of SgsSurfaceView that adds nothing of its own; each of its three constructors passes
 * its arguments straight to the matching superclass constructor.
 */
package com.nd.android.mtbb.view;

import android.content.Context;
import android.util.AttributeSet;

import com.callatro.sgs.view.SgsSurfaceView;

public class SgsImageView extends SgsSurfaceView {

    public SgsImageView(Context context) {
        super(context);
    }

    public SgsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SgsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
