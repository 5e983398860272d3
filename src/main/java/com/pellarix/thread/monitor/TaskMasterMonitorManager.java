/*
 * Contract for exposing the list of monitors currently known.
 */
package com.pellarix.thread.monitor;

import java.util.List;

public interface TaskMasterMonitorManager {
	public List getMonitors();
}
