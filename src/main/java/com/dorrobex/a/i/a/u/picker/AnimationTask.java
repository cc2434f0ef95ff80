/*
 * Eases a PickerColumn's totalScrollY toward a target offset on a timer, moving a tenth of the
 * remaining distance per run and notifying the column's handler after each step and at the end.
 */
package com.dorrobex.a.i.a.u.picker;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {

	final PickerColumn owner;

	int remaining;
	int target;
	int step;

	AnimationTask(PickerColumn picker, int y) {
		this.owner = picker;
		this.target = y;
		this.remaining = Integer.MAX_VALUE;
		this.step = 0;
	}

	@Override
	public final void run() {
		// MAX_VALUE marks a task that has not run yet. A target of 25 moves 2 three times, then 1
		// per run until nothing remains, when the scroll stops.
		if (remaining == Integer.MAX_VALUE) {
			remaining = target;
		}
		step = (int) (remaining * 0.1f);
		if (step == 0) {
			step = remaining < 0 ? -1 : 1;
		}
		if (Math.abs(remaining) <= 0) {
			owner.stopScroll();
			owner.handler.sendEmptyMessage(3000);
		} else {
			owner.totalScrollY = owner.totalScrollY + step;
			owner.handler
					.sendEmptyMessage(1000);
			remaining -= step;
		}
	}
}
