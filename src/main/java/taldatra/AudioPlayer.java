/*
 * Swing panel that plays one message's audio and can save it as WAV. The audio is treated as
 * signed 16-bit little-endian mono PCM at 8000 Hz. The constructor creates and starts a single
 * PlayThread, passing the panel itself as its PlayNotifyInterface. loadAudio takes the message's
 * PCM bytes, hands them to that thread and resets the controls. PlayPositionUpdate only records a
 * byte position. A 10 ms Swing timer polls the thread state and, while playing, copies that
 * position into the progress bar and the mm:ss label. Button enablement follows the state:
 * play/pause and save stay disabled until a message is loaded, and stop is enabled only while
 * audio is started.
 */
package taldatra;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import milazo.NVMMessage;

public class AudioPlayer extends javax.swing.JPanel implements PlayNotifyInterface
{

    /**
     * Swapped on the play/pause button: the pause icon is shown while playing, the play icon
     * otherwise.
     */
    ImageIcon iconPause, iconPlay;

    private javax.swing.JButton butGuardarWAV;
    private javax.swing.JButton butPlayPause;
    private javax.swing.JButton butStop;
    private javax.swing.JFileChooser fileChooser;
    private javax.swing.JLabel lblDescr;
    private javax.swing.JLabel lblDescr1;
    private javax.swing.JLabel lblDuracion;
    private javax.swing.JProgressBar progress;
    /**
     * Message loaded most recently. The save handler writes its audio.
     */
    NVMMessage nvmMessage;
    /**
     * Volatile so that a write made on another thread is visible to the timer's reads on the Swing
     * thread.
     */
    volatile int lastStreamPosition;
    /**
     * Null until loadAudio runs. Every playback and stop action returns early while it is null.
     */
    protected byte[] audioData = null;

    /**
     * 8000 frames per second at 2 bytes per frame makes 16000 bytes per second. updateInformation
     * relies on that rate to turn byte positions into time.
     */
    AudioFormat fmt;
    DataLine.Info info;
    PlayThread playThread = null;

    /**
     * The thread receives the new data before stopAudio runs. Because audioData is already
     * non-null at that point, stopAudio does not return early, and it enables play/pause for the
     * first time. The displayed position is reset to 0.
     */
    public void loadAudio(NVMMessage _msg)
    {
        nvmMessage = _msg;
        audioData = nvmMessage.getPCMAsBytes();
        playThread.loadAudio(audioData);
        butGuardarWAV.setEnabled(true);
        progress.setValue(0);
        stopAudio();
        PlayPositionUpdate(0);
    }

    /**
     * Re-enables play with the play icon and disables stop.
     */
    public void stopAudio()
    {
        if (audioData == null) return;
        playThread.StopAudio();
        butPlayPause.setEnabled(true);
        butPlayPause.setIcon(iconPlay);
        butStop.setEnabled(false);
    }
    /**
     * The bar's range is set to the byte length, so byte positions from the thread can be shown on
     * it without conversion.
     */
    public void startAudio()
    {
        if (audioData == null) return;
        progress.setMinimum(0);
        progress.setMaximum(audioData.length);
        playThread.PlayAudio();
        butStop.setEnabled(true);
    }

    /**
     * Behaves exactly like a click: it starts or resumes when stopped or paused, but pauses if
     * audio is already playing.
     */
    public void playAudio()
    {
        butPlayPauseActionPerformed(null);
    }

    /**
     * initComponents must run first, because every later step uses the components it creates. The
     * thread is started before any audio exists, and loadAudio supplies the data later.
     */
    public AudioPlayer()
    {
        initComponents();

        // Inicializaciones de player
        fmt = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,8000.0f, 16, 1, 2, 8000.0f, false);
        info = new DataLine.Info(SourceDataLine.class, fmt);
        butPlayPause.setEnabled(false);
        butStop.setEnabled(false);
        butGuardarWAV.setEnabled(false);

        playThread = new PlayThread(this, fmt, info);
        playThread.start();

        iconPlay = new javax.swing.ImageIcon(getClass().getResource("/taldatra/media-playback-start.png"));
        iconPause = new javax.swing.ImageIcon(getClass().getResource("/taldatra/media-playback-pause.png"));

        // Mostrar mensaje dentro del player del mensaje.
        lblDescr.setText("<html><b>Presione Descargar Mensaje para activar la reproducción del mismo.</b></html>");
        lblDescr1.setText("");

        // Directorio inicial del selector de archivos
        fileChooser.setCurrentDirectory(new java.io.File(System.getProperty ("user.dir")));
        startTimer();
    }
    private void MsgErr(String err)
    {
        JOptionPane.showMessageDialog(null, err, "Error", JOptionPane.ERROR_MESSAGE);
    }
    private void MsgInfo(String err)
    {
        JOptionPane.showMessageDialog(null, err, "Información", JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Both labels accept HTML, as the constructor's text shows.
     */
    public void setDescription(String descr, String d2)
    {
        lblDescr.setText(descr);
        lblDescr1.setText(d2);
    }



    /**
     * Only stores the value. All Swing work is left to the timer, so this method does not touch
     * components.
     */
    public void PlayPositionUpdate(int streamPosition)
    {
        // Este metodo es llamado por PlayThread cuando una cantidad de datos
        // es efectivamente enviada
        lastStreamPosition = streamPosition;
    }
    /**
     * Converts bytes to time at 16000 bytes per second, or 960000 per minute. For example, a total
     * of 1,000,000 bytes gives 1 minute and 62−60 = 2 seconds, shown as "01:02". A position of
     * 500,000 gives "00:31". It needs audioData non-null, which holds while the thread reports a
     * playing state.
     */
    public void updateInformation(int streamPosition)
    {
        progress.setValue(streamPosition);
        int total_min = audioData.length / 960000;
        int total_sec = audioData.length / 16000 - total_min*60;
        int cur_min = streamPosition / 960000;
        int cur_sec = streamPosition / 16000 - cur_min*60;

        DecimalFormat twoPlaces = new DecimalFormat("00");
        lblDuracion.setText(
                        // Posicion actual
                        twoPlaces.format(cur_min) + ":" +
                        twoPlaces.format(cur_sec) + " / " +
                        // Longitud total
                        twoPlaces.format(total_min) + ":" +
                        twoPlaces.format(total_sec)
                        );
    }

    /**
     * Runs its listener every 10 ms on the Swing event thread, and only while the thread reports
     * StatePlaying. The label and bar therefore keep their last values when paused or stopped.
     * Each call creates and starts another timer.
     */
    public void startTimer()
    {
        Timer timer = new Timer(10,  new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (playThread.getPlayingState() == States.StatePlaying)
                    updateInformation(lastStreamPosition);
            }
        } ); // timer
        timer.start ();
    }
    
    /**
     * Resets the buttons the same way stopAudio does, but without calling StopAudio on the thread.
     */
    public void PlayFinished()
    {
        butStop.setEnabled(false);
        butPlayPause.setEnabled(true);
        butPlayPause.setIcon(iconPlay);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        fileChooser = new javax.swing.JFileChooser();
        butPlayPause = new javax.swing.JButton();
        butStop = new javax.swing.JButton();
        progress = new javax.swing.JProgressBar();
        lblDuracion = new javax.swing.JLabel();
        lblDescr = new javax.swing.JLabel();
        lblDescr1 = new javax.swing.JLabel();
        butGuardarWAV = new javax.swing.JButton();

        // The constructor later replaces this null directory with user.dir.
        fileChooser.setCurrentDirectory(null);
        fileChooser.setDialogTitle("Guardar archivo de audio");
        fileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
        // The filter only limits what is shown. The .wav extension is enforced in the save
        // handler.
        fileChooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("Archivos WAV", "wav"));

        butPlayPause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/media-playback-start.png"))); // NOI18N
        butPlayPause.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butPlayPauseActionPerformed(evt);
            }
        });

        butStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/media-playback-stop.png"))); // NOI18N
        butStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butStopActionPerformed(evt);
            }
        });

        lblDuracion.setText("0:00");

        lblDescr.setText("Mensaje");

        lblDescr1.setText("Mensaje");

        butGuardarWAV.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/document-save.png"))); // NOI18N
        butGuardarWAV.setText("Guardar audio como archivo WAV...");
        butGuardarWAV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butGuardarWAVActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblDescr, javax.swing.GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(progress, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(lblDuracion)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(butPlayPause, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(butStop)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(butGuardarWAV)
                        .addContainerGap(19, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblDescr1, javax.swing.GroupLayout.PREFERRED_SIZE, 202, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(148, 148, 148))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progress, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblDuracion))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(butPlayPause, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(butStop, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(butGuardarWAV))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblDescr)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblDescr1)
                .addGap(16, 16, 16))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A paused state resumes from the current position. A stopped state restarts through
     * startAudio, which also resets the progress range. Any other state pauses. The icon shows
     * pause while playing, so a click does what the icon shows.
     */
    private void butPlayPauseActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_butPlayPauseActionPerformed
    {//GEN-HEADEREND:event_butPlayPauseActionPerformed
        if (audioData == null) return;
        if (playThread.getPlayingState() == States.StatePaused || playThread.getPlayingState() == States.StateStopped)
        {
            System.out.println("Play");
            butPlayPause.setIcon(iconPause);
            if (playThread.getPlayingState() == States.StatePaused)
                playThread.ResumeAudio();
            else
                startAudio();
        }
        else
        {
            butPlayPause.setIcon(iconPlay);
            butPlayPause.updateUI();
            playThread.PauseAudio();
            System.out.println("Pause");
        }
    }//GEN-LAST:event_butPlayPauseActionPerformed

    private void butStopActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_butStopActionPerformed
    {//GEN-HEADEREND:event_butStopActionPerformed
        if (audioData == null) return;
        stopAudio();
    }//GEN-LAST:event_butStopActionPerformed

    /**
     * The extension check ignores case, so "msg.WAV" is kept unchanged while "msg" becomes
     * "msg.wav". An existing file is overwritten only after confirmation, and save errors are
     * shown in a dialog rather than thrown. The button is enabled only by loadAudio, so nvmMessage
     * is set when this runs.
     */
    private void butGuardarWAVActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_butGuardarWAVActionPerformed
    {//GEN-HEADEREND:event_butGuardarWAVActionPerformed
        if (fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return;
        String fileName = fileChooser.getSelectedFile().getAbsolutePath();
        // The existence check below runs on the name after the extension is added, so it tests the
        // file that will actually be written.
        if (!fileName.toLowerCase().endsWith(".wav")) fileName = fileName + ".wav";
        if (new File(fileName).exists())
            if (!Util.ConfirmWarningDialog("El archivo \"" + fileName + "\" ya existe, desea sobre escribirlo?", "El archivo ya existe")) return;
        try
        {
            nvmMessage.saveAudioAsWav(fileName);
            MsgInfo("El archivo se ha guardado sin problemas.");
        }
        catch(Exception e)
        {
            MsgErr("Error guardando el archivo: " + e);
        }
    }//GEN-LAST:event_butGuardarWAVActionPerformed

}
