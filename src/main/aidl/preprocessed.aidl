interface com.weldalia.zb.uds.IRoutineControlListener;
