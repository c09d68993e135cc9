// Stand-in for the task daemon's duplicate id of a task.
package imagemed.taskd;

public class TaskDuplicate {
	private final String text;

	public TaskDuplicate(String id, int count) {
		text = id + " " + count;
	}

	@Override
	public String toString() {
		return text;
	}
}
