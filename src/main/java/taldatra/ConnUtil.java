/*
 * Runs MilaZo fetches on SwingWorker background threads, each behind a CustomProgressMonitor. Each
 * worker reports the outcome to a MyProgressListener through progressReady, passing a status
 * string ("OK" or "Error"), the operation name, any exception and any results. GetMessage fills a
 * caller-supplied NVMMessage with header data and then audio. GetUnreadMsgsIndex fetches the index
 * list and then the header of each listed message. Every MilaZo call opens its own connection, so
 * a list of n messages costs n+1 sessions.
 */
package taldatra;

import UI.CustomProgressMonitor;

import java.awt.Component;

import javax.swing.SwingWorker;

import milazo.NVMMessage;
import milazo.MilaZo;

public class ConnUtil
{
    public static void GetMessage(final Component parent, final MyProgressListener frame_to_notify,
                    final int msgIndex, final NVMMessage nmsg, final MilaZo naudio)
    {
        class myWorker extends SwingWorker
        {
            public Object construct() {return null;}
            public void finished(){ }
            @Override
            public Object doInBackground()
            {
                // With both delays set to 1 ms, the monitor can appear almost immediately. Steps 1
                // to 3 are set before the monitor is handed to MilaZo, and GetMessageAudioData
                // later resets the maximum and restarts at 1.
                CustomProgressMonitor pm = new CustomProgressMonitor(parent, "Espere por favor...", "", 0, 100);
                pm.setMillisToDecideToPopup(1);
                pm.setMillisToPopup(1);
                pm.setProgress(1);
                try
                {
                    Thread.sleep(5);
                    pm.setProgress(2);
                    Thread.sleep(5);
                    pm.setProgress(3);

                    // Header data is fetched before the audio. If either fetch fails, nmsg may be
                    // left partly filled and the listener receives "Error".
                    naudio.setProgressMonitor(pm);
                    // GetMessageInfo
                    nmsg.setHeaderData(naudio.GetMessageInfo(msgIndex));
                    // GetMessageAudioData
                    nmsg.setRawAudioData(naudio.GetMessageAudioData(msgIndex));
                    pm.close();
                    // Called on the worker thread, not the Swing event thread, as is the error
                    // call below.
                    frame_to_notify.progressReady("OK", "GetMessage", null, null, null);
                    return null;
                }
                catch (Exception e)
                {
                    pm.close();
                    frame_to_notify.progressReady("Error", "GetMessage", e, null, null);
                    return "Error " + e;
                }
            }
        };
        new myWorker().execute();
    }

    public static void GetUnreadMsgsIndex(final Component parent, final MyProgressListener frame_to_notify, final MilaZo naudio)
    {
        class myWorker extends SwingWorker
        {
            public Object construct() {return null;}
            public void finished(){ }
            

            @Override
            public Object doInBackground()
            {
                CustomProgressMonitor pm = new CustomProgressMonitor(parent, "Espere por favor...", "", 0, 100);
                pm.setMillisToDecideToPopup(1);
                pm.setMillisToPopup(1);
                pm.setProgress(1);
                try
                {
                    Thread.sleep(5);
                    pm.setProgress(2);
                    Thread.sleep(5);
                    pm.setProgress(3);

                    naudio.setProgressMonitor(pm);
                    int[] IndexArray = naudio.GetUnreadMsgsIndex();
                    // The scale is rescaled to the message count plus 1, and step j+2 is set after
                    // each header. For example, 3 messages give a maximum of 4 and progress values
                    // of 2, 3 and 4.
                    pm.setMaximum(IndexArray.length+1);
                    pm.setProgress(1);
                    NVMMessage MsgArray[] = new NVMMessage[IndexArray.length];
                    for (int j=0; j<IndexArray.length; j++)
                    {
                        MsgArray[j] = new NVMMessage();
                        MsgArray[j].setHeaderData(naudio.GetMessageInfo(IndexArray[j]));
                        pm.setProgress(2+j);
                    }
                    pm.close();
                    // The two arrays are parallel: MsgArray[j] holds the header of message number
                    // IndexArray[j].
                    frame_to_notify.progressReady("OK", "GetUnreadMsgsIndex", null, IndexArray, MsgArray);
                    return null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    pm.close();
                    frame_to_notify.progressReady("Error", "GetUnreadMsgsIndex", e, null, null);
                    // The returned string is only the worker's own result. The failure has already
                    // been passed to the listener.
                    return "Error " + e;
                }
            }
        };
        new myWorker().execute();
    }
}
