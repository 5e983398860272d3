/*
 * Marker type for reports about a runnable; it adds nothing to ThreadingReport.
 */
package com.pellarix.thread.monitor;

public interface RunnableReport extends ThreadingReport {

}
