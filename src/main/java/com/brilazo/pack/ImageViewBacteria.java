/*
 * Only the two-argument constructor exists, so this view can be inflated from XML but cannot be
 * built in code from a Context alone.
 */
package com.brilazo.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A bacterium on the donkey's teeth. The game swaps its images and removes it on a tap; it needs
 * nothing beyond an ImageView.
 */
public class ImageViewBacteria extends ImageView {

	public ImageViewBacteria(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
