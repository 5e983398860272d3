package com.pellarix.thread;

import com.pellarix.common.env.MTLStatusIdentifier;

/**
 * MTLTasks need to be runnable to be processed
 * 
 */
public interface MTLRunnable extends Runnable, MTLStatusIdentifier{

}
