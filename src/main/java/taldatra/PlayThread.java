/*
 * Plays a loaded byte buffer through a SourceDataLine on its own thread, driven by a volatile
 * state that other threads change through PlayAudio, StopAudio, PauseAudio and ResumeAudio. The
 * run loop polls that state. While playing, it calls rawPlay, which writes 280-byte chunks and
 * reports progress and completion through the notify interface. loadAudio must be called before
 * PlayAudio, or PlayAudio does nothing. The line is opened on the first chunk written and closed
 * once the whole buffer has been written.
 */
package taldatra;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

class PlayThread extends Thread
{
    AudioFormat fmt;
    DataLine.Info info;
    SourceDataLine dataLine = null;
    byte audioData[]=null;
    int streamPosition=0;
    PlayNotifyInterface playIFace;
    /**
     * Volatile so that state changes made by calling threads are seen by the run loop, which
     * reacts within about one loop pass.
     */
    volatile States State=States.StateStopped;
    
    public  States getPlayingState()
    {
        return State;
    }
    void mySleep(int millis)
    {
        try
        {
            sleep(millis);
        }
        catch(Exception e) {}
    }
    
    public void loadAudio(byte audio[])
    {
        audioData = audio;
    }
    /**
     * Has effect only while a line is open, which means after playback has started. Values outside
     * the control's range make setValue throw IllegalArgumentException.
     */
    public void setLevel(float lvl)
    {
        if (dataLine == null)
            return;
        if (dataLine.isControlSupported(FloatControl.Type.VOLUME))
        {
            System.out.println("Level OK");
            FloatControl vol = (FloatControl) dataLine.getControl(FloatControl.Type.VOLUME);
            vol.setValue(lvl);
        } else
            System.out.println("Level not supported");
    }
    public PlayThread(PlayNotifyInterface iface, AudioFormat audioFmt, DataLine.Info datalineInfo)
    {
        playIFace = iface;
        fmt = audioFmt;
        info = datalineInfo;
        setPriority(Thread.MAX_PRIORITY);
    }
    
    /**
     * Setting StateStartPlaying makes the run loop restart from byte 0 rather than resume.
     */
    public void PlayAudio()
    {
        if (audioData == null) //no hay datos !
            return;
        State = States.StateStartPlaying;
    }
    
    public void StopAudio()
    {
        State = States.StateStopped;
    }
    public void PauseAudio()
    {
        // Pausing is allowed only from playing, and resuming only from paused, so a stopped stream
        // cannot be resumed.
        if (State == States.StatePlaying)
            State = States.StatePaused;
    }
    public void ResumeAudio()
    {
        if (State == States.StatePaused)
            State = States.StatePlaying;
    }
    
    
    protected boolean openDataLine()
    {
        try
        {
            dataLine = (SourceDataLine) AudioSystem.getLine(info);
            dataLine.open(fmt);
            dataLine.start();
        } catch (Exception e)
        {
            MsgErr("Error abriendo dispositivo de audio: " + e.getMessage());
            dataLine = null;
            return false;

        }
        return true;
    }
    
    protected void closeDataLine()
    {
        if (dataLine == null)
            return;
        // drain blocks until queued audio has played, so the last chunk is not cut off by close.
        dataLine.drain();
        dataLine.close();
        dataLine = null;
    }
    
    protected void rawPlay()
    {
        // write blocks until the line has room, so the chunk size sets how often state changes and
        // position updates are handled.
        int chunkSize = 280;

        if (State != States.StatePlaying)
            return;

        try
        {
            if (streamPosition >= audioData.length)
                State = States.StateStopped; //acabar
            else
            {
                if (dataLine == null)
                    if (!openDataLine())
                    {
                        State = States.StateStopped;
                        return;
                    }

                int countLength = chunkSize;
                // Clamps the last chunk; for example, with a length of 1000 and a position of 840,
                // 160 bytes are written.
                if (countLength > audioData.length - streamPosition)
                    countLength = audioData.length - streamPosition;
                // Advances by the bytes actually accepted, which may be fewer than requested.
                streamPosition += dataLine.write(audioData, streamPosition, countLength);
            }
            playIFace.PlayPositionUpdate(streamPosition);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (streamPosition == audioData.length)
        {
            closeDataLine();
            playIFace.PlayFinished();
            // Only overwrites the state if it is still playing, so a state set meanwhile by
            // another thread is kept.
            if (State == States.StatePlaying)
                State = States.StateStopped;
        }

    }
    public void run()
    {
        
        // On an unsupported format the thread ends, and later state changes are never acted on.
        if(!AudioSystem.isLineSupported(info))
        {
          MsgErr("Error, formato no soportado");
          return;
        }
        while(true)
        {
            switch(State)
            {
                // Falls through into StatePlaying on purpose; flush discards audio still queued
                // from a previous run.
                case StateStartPlaying: streamPosition=0;
                                        State=States.StatePlaying;
                                        if(dataLine!=null)
                                            dataLine.flush();
                                        // continua reproduciendo
                case StatePlaying: if(dataLine!=null)
                                    {
                                        dataLine.start();
                                    }
                                    rawPlay();
                                    break;
                case StateStopped: if(dataLine!=null)
                                       dataLine.stop();
                                     break;
                case StatePaused: if(dataLine!=null)
                                       dataLine.stop();
                                     break;
            }
            // Sleeps only when idle; while playing, the loop is paced by the blocking write.
            if(State != States.StatePlaying)
                mySleep(10);
        }
    }
    
    private void MsgErr(String err) {
        JOptionPane.showMessageDialog(null, err, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
