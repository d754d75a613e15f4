package net.galtenex.ecx.View;

/**
 * Told when a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel the wheel whose current item changed
	 * @param oldValue the old current item
	 * @param newValue the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
