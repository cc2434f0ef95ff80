/*
 * Steps a column's fling once per timer run. The start velocity is clamped to ±2000. Each step
 * shifts totalScrollY by velocity/100 (2000 gives 20) and decays the velocity by 20 toward zero.
 * The owner's handler gets message 1000 for each step, or message 2000 once the speed falls to 20
 * or less.
 */
package com.dorrobex.a.i.a.u.picker;

import java.util.TimerTask;

final class FlingTask extends TimerTask {

	final PickerColumn owner;

	final float initialVelocity;

	float velocity;

	FlingTask(PickerColumn owner, float initialVelocity) {
		this.owner = owner;
		this.initialVelocity = initialVelocity;
		// Integer.MAX_VALUE marks that the first run has not yet clamped the start velocity.
		this.velocity = Integer.MAX_VALUE;
	}

	public final void run() {
		if (velocity == Integer.MAX_VALUE) {
			if( Math.abs(initialVelocity) > 2000 ) {
				if( initialVelocity>0 ) {
					velocity = 2000;
				} else {
					velocity = -2000;
				}
			} else {
				velocity = initialVelocity;
			}
		}

		if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20.0F) {
			owner.stopScroll();
			owner.handler.sendEmptyMessage(2000);
		} else {
			int distance = (int) ((velocity * 10F) / 1000F);
			owner.totalScrollY -= distance;
			if (!owner.loop) {
				float rowHeight = owner.lineSpacing * owner.textHeight;
				if (owner.totalScrollY <= (int) ((-owner.initPosition) * rowHeight)) {
					// At either bound of a non-looping column, this 40 (or -40) decays to 20 in
					// the same run, so the next run stops.
					velocity = 40F;
					owner.totalScrollY = (int) ((-owner.initPosition) * rowHeight);
				} else if (owner.totalScrollY >= (int) ((owner.items.size() - 1 - owner.initPosition) * rowHeight)) {
					owner.totalScrollY = (int) ((owner.items.size() - 1 - owner.initPosition) * rowHeight);
					velocity = -40F;
				}
			}
			if (velocity < 0.0F) {
				velocity += 20F;
			} else {
				velocity -= 20F;
			}
			owner.handler.sendEmptyMessage(1000);
		}
	}
}
