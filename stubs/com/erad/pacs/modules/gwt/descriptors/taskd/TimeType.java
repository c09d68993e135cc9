// Stand-in for the task daemon's start time of a queued task.
package com.erad.pacs.modules.gwt.descriptors.taskd;

public class TimeType {
	public enum TimeMode {
		future
	}

	private final String text;

	public TimeType(TimeMode mode, int value) {
		text = mode + " " + value;
	}

	@Override
	public String toString() {
		return text;
	}
}
