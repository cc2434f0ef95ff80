/*
 * Photo quality levels keyed by their script string, each with a 0–100 score that MediaFiles uses
 * as the JPEG quality for thumbnails; fromValue falls back to NORMAL for null or unknown strings.
 */
package com.dorrobex.camera;

public enum Quality {
	
	HIGH("high", 100), NORMAL("normal", 75), LOW("low", 50);
	
	public final String getValue() {
		return value;
	}
	
	public final int getScore() {
		return score;
	}
	
	public static final Quality fromValue(String value) {
		for (Quality q : values()) {
			if (q.getValue().equals(value))
				return q;
		}
		return NORMAL;
	}
	
	private final String value;
	
	private final int score;
	
	private Quality(String value, int score) {
		this.value = value;
		this.score = score;
	}

}
