package net.galtenex.ecx.Utils;

/**
 * Shows the loaded bitmap cut to a circle (round avatars); the drawing is universal-image-loader's
 * own circle displayer.
 */
public class CircleBitmapDisplayer extends
		com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
