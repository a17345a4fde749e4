package com.quarino.exception;

public enum FPMExceptionType {
	/**
	 * Both constants share level 1, so the level alone does not tell them apart.
	 */
	WARNING(1,"warning"),ERROR(1,"error"); /* for error with levels, just add levels values */

	private final int level;

	private final String description;

	FPMExceptionType(int _level, String _description) {
		this.level = _level;
		this.description = _description;
	}

	public String getDescription() {
		return description;
	}

	public int getLevel() {
		return level;
	}
}
