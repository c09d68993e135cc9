// Stand-in for the task daemon's kinds of task.
package com.erad.pacs.modules.gwt.descriptors.taskd;

public enum TaskType {
	JavaClass
}
