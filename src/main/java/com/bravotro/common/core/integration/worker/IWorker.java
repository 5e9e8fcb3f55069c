/*
 * Contract for a worker that reports whether it runs and is started and stopped with a Context.
 */
package com.bravotro.common.core.integration.worker;

import android.content.Context;

import com.bravotro.common.core.integration.interf.IKeep;

public interface IWorker extends IKeep {

    Boolean isWorkRunning();

    void startWork(Context context);

    void stopWork(Context context);
}
