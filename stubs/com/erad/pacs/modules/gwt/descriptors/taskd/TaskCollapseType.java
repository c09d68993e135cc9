// Stand-in for the task daemon's collapse types of a queued task.
package com.erad.pacs.modules.gwt.descriptors.taskd;

public enum TaskCollapseType {
	Post
}
