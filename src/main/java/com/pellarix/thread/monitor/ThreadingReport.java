/*
 * Joins the status-identifier and identifier types under one report type that the thread and
 * runnable reports extend.
 */
package com.pellarix.thread.monitor;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.common.env.MTLStatusIdentifier;

public interface ThreadingReport extends MTLStatusIdentifier,
		MTLIdentifier {

}
