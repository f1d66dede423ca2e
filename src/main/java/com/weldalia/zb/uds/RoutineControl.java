/*
 * Base for one named routine served through UdsManager. On each connection it fetches the
 * routine's option record size, registers a binder listener under the routine name and publishes a
 * not-started response. Remote start calls store the option data, start the timeout clock, mark
 * the routine started and call startRCFunc. Stop calls clear the flag and call stopRcFunc.
 * Subclasses report progress through the three response setters, and each of them passes the
 * routine name to the manager.
 */
package com.weldalia.zb.uds;

import android.os.RemoteException;
import android.util.Log;

import java.time.Duration;
import java.time.Instant;

public abstract class RoutineControl {
    private static final String TAG = "RoutineControl";
    private final UdsManager mUdsManager;
    private final String mRoutineName;
    /**
     * Binder stub created once per instance and registered again on every connection, so the same
     * object receives each start and stop.
     */
    private final IRoutineControlListener routineControlListener;
    protected final RcResponse mResponseStatus;
    private boolean mStarted;
    protected int mExecutionStatus = 0;
    protected int mOptionsData;
    private int mOptionRecordBufSize;
    private int[] mOptionRecordBuf = null;
    private final int mRoutineTimeoutSec;
    private Instant mTimer;

    protected RoutineControl(String routineName, int routineTimeoutSec, UdsManager udsManager) {
        mResponseStatus = new RcResponse();
        mRoutineName = routineName;
        mRoutineTimeoutSec = routineTimeoutSec;
        mUdsManager = udsManager;
        routineControlListener = new IRoutineControlListener.Stub() {
            @Override
            public void startRoutineControl(int optionsData) throws RemoteException {
                Log.v(TAG, "----------- RoutineControl.startRoutineControl("+mRoutineName+") OptionsData: "+optionsData+" -----------");
                // Option data and the timer are set before startRCFunc, so the subclass can read
                // getOptionsData and rely on isTimeout immediately.
                mOptionsData = optionsData;
                startTimer();
                setStarted(true);
                startRCFunc();
            }

            @Override
            public void stopRoutineControl() throws RemoteException {
                Log.v(TAG, "----------- RoutineControl.stopRoutineControl("+mRoutineName+") -----------");
                setStarted(false);
                stopRcFunc();
            }
        };
        // Each time the manager is connected, now or later, this sizes the option buffer before
        // the listener is registered. Afterwards, an initial RESP_NOT_STARTED response with
        // execution status 0 is published.
        mUdsManager.registerOnConnectionUpdatedListener(isConnected -> {
            if (!isConnected) return;
            getRcOptionRecordSize();
            registerListener(routineControlListener);
            mResponseStatus.setData(RcResponse.mResponse.RESP_NOT_STARTED);
            setResponse(mResponseStatus, mExecutionStatus);
        });
    }

    private void registerListener(IRoutineControlListener routineControlListener) {
        mUdsManager.registerRoutineControlListener(routineControlListener, mRoutineName);
    }

    private void getRcOptionRecordSize() {
        mOptionRecordBufSize = mUdsManager.getRcOptionRecordSize(mRoutineName);
        // A size of zero or less leaves the buffer unchanged, which means it stays null until some
        // connection reports a positive size.
        if (mOptionRecordBufSize > 0) {
            mOptionRecordBuf = new int[mOptionRecordBufSize];
        }
    }

    /**
     * Returns the manager's boolean result unchanged; the start and result variants below also
     * pass a routine status array.
     */
    protected boolean setResponse(RcResponse responseStatus, int executionStatus) {
        return mUdsManager.setRcResponse(mRoutineName, responseStatus, executionStatus);
    }

    protected boolean setStartResponse(RcResponse responseStatus, int executionStatus, int[] routineStatus) {
        return mUdsManager.setRcStartResponse(mRoutineName, responseStatus, executionStatus, routineStatus);
    }

    protected boolean setResultResponse(RcResponse responseStatus, int executionStatus, int[] routineStatus) {
        return mUdsManager.setRcResultResponse(mRoutineName, responseStatus, executionStatus, routineStatus);
    }

    protected void startTimer() {
        mTimer = Instant.now();
    }

    protected void resetTimer() { mTimer = null; }

    protected boolean isTimeout() {
        // A reset timer never times out
        if (mTimer == null) {
            return false;
        }
        Instant endTimer = Instant.now();
        Duration timeElapsed = Duration.between(mTimer, endTimer);

        // getSeconds truncates and the check is strictly greater, so with a 5 s timeout an elapsed
        // 5.9 s is not a timeout but 6.0 s is.
        if (timeElapsed.getSeconds() > mRoutineTimeoutSec) {
            Log.w(TAG, mRoutineName+" Timeout!");
            return true;
        }
        return false;
    }

    protected void setStarted(boolean value) { mStarted = value; }
    protected boolean isStarted() { return mStarted; }
    protected String getRoutineName() { return mRoutineName; }
    protected int getOptionsData() {
        return mOptionsData;
    }

    protected abstract void startRCFunc();
    protected abstract void stopRcFunc();
}
