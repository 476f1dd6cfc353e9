/*
 * Callback through which a finished request reports status, action name and results.
 */
package taldatra;

import milazo.NVMMessage;

public interface MyProgressListener {
    public void progressReady(String description, String action, Exception e, int[] IndexArray, NVMMessage[] MsgArray);
}
