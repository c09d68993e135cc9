// Stand-in for the task daemon's context of a running script: it records the child ids and the
// queued child tasks.
package imagemed.taskd;

import com.erad.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.erad.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.erad.pacs.modules.gwt.descriptors.taskd.TimeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IMScriptContext {
	public final Map<String, Integer> childIDs = new TreeMap<>();
	/** Each queued child task: name, command, type, time and collapse type. */
	public final List<List<Object>> children = new ArrayList<>();

	public void setChildID(String name, int id) {
		childIDs.put(name, id);
	}

	public void createChildTask(String name, String cmd, TaskType type, TimeType time,
			TaskCollapseType collapse) {
		children.add(Arrays.asList(name, cmd, type, time, collapse));
	}
}
