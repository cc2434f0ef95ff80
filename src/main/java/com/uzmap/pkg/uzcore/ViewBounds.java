/*
 * A mutable rectangle of left, top, right and bottom edges, copied from a view's position or reset
 * to zero. Equality, hashing and the text form use only the four edges; the stored scale plays no
 * part in them.
 */
package com.uzmap.pkg.uzcore;

import android.view.View;

public final class ViewBounds {
	
	public int left;

	public int top;
	
	public int right;

	public int bottom;

	private static int defaultMode = 1;
	
	private float scale;
	
	public ViewBounds() {
	
	}
	
	public ViewBounds(float scale) {
		this.scale = scale;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ViewBounds rect = (ViewBounds) o;
		return (left == rect.left) && (top == rect.top) &&
				(right == rect.right) && (bottom == rect.bottom);
	}

	@Override
	public int hashCode() {
		// A standard 31-multiplier hash: for example, edges 1,2,3,4 give ((1*31+2)*31+3)*31+4 =
		// 31810.
		int result = left;
		result = 31 * result + top;
		result = 31 * result + right;
		result = 31 * result + bottom;
		return result;
	}

	@Override
	public String toString() {
		return appendTo(new StringBuilder(32));
	}

	public String appendTo(StringBuilder builder) {
		// The builder is cleared first, so earlier contents are discarded and the result holds
		// only this rectangle, e.g. [0,0,10,20].
		builder.setLength(0);
		builder.append('[');
		builder.append(left);
		builder.append(',');
		builder.append(top);
		builder.append(",");
		builder.append(right);
		builder.append(',');
		builder.append(bottom);
		builder.append(']');
		return builder.toString();
	}

	public final boolean isEmpty() {
		// Zero-width, zero-height or inverted rectangles count as empty, so a reset rectangle is
		// empty.
		return this.left >= this.right || this.top >= this.bottom;
	}

	public void reset() {
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
	}

	public void setBounds(View v) {
		// A null view leaves the current edges unchanged.
		if (v != null) {
			left = v.getLeft();
			top = v.getTop();
			right = v.getRight();
			bottom = v.getBottom();
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
