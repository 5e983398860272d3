package com.pellarix.common.util;

import com.pellarix.common.env.MTLDisposable;

/**
 * Helpers for disposing MTLDisposable objects.
 *
 */
public final class DisposeUtils {

    private DisposeUtils(){
    }

    /**
     * Dispose each of the given objects, skipping nulls.
     * @param disposables The objects to dispose
     */
    public static void dispose(MTLDisposable... disposables){
        for(MTLDisposable disposable : disposables){
            if(disposable!=null){
                disposable.dispose();
            }
        }
    }
}
