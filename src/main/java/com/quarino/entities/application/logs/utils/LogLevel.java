package com.quarino.entities.application.logs.utils;

/**
 * Levels of the application logs; the level number is what TB_LOGS.LOGLEVEL stores.
 */
public enum LogLevel {
	DEBUG(0), INFO(1), AUDIT(2), ERROR(3);

	private final int level;

	LogLevel(int _level) {
		this.level = _level;
	}

	public int getLevel() {
		return level;
	}
}
