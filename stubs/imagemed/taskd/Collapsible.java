// Stand-in for the task daemon's interface of scripts whose queued tasks can collapse.
package imagemed.taskd;

public interface Collapsible {
	String[] getCollapsedArguments(String[] argRemains, String[] argDies);
}
