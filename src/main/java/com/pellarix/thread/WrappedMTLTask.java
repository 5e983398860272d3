/*
 * Adapts a plain Runnable into a task with a signature, expected time and expected weight. process
 * runs the Runnable, and the status comes from the Runnable when it is an MTLRunnable, otherwise
 * from the base class.
 */
package com.pellarix.thread;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;

public class WrappedMTLTask extends AbstractMTLTask implements MTLTask {
	private final Runnable mRunnable;

	public WrappedMTLTask(Runnable runnable, Signature sig,
			MTLTask.Value expectedTime, MTLTask.Value expectedWeight) {
		super(sig, expectedTime, expectedWeight);
		mRunnable = runnable;
	}

	@Override
	public MTLStatus getStatus() {
		MTLStatus status;
		if (mRunnable instanceof MTLRunnable) {
			status = ((MTLRunnable) mRunnable).getStatus();
		} else {
			status = super.getStatus();
		}
		return status;
	}

	@Override
	public void process() {
		mRunnable.run();
	}
}
