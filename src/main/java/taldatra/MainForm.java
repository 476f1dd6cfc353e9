/*
 * Swing window that lists new voice messages in a remote mailbox, downloads a selected message
 * into an embedded audio player, and marks messages as saved or deleted. Each button handler first
 * builds a MilaZo from the connection fields through conectar(). Listing and downloading go
 * through ConnUtil with this frame as the listener, and the window stays disabled until
 * progressReady receives the result and re-enables it. progressReady branches on the action name:
 * for a list it fills the table and MessagesIndex, and for a single message it feeds the player.
 * Connection settings are read from a properties file at startup and written back after each
 * successful list load.
 */
package taldatra;

import Splash.Splash_2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import milazo.NVMMessage;
import milazo.MilaZo;

public class MainForm extends javax.swing.JFrame implements MyProgressListener {

    /**
     * Set when a download is requested; after loading the audio, progressReady starts playback
     * only while this is true.
     */
    boolean playAfterLoad = false;
    /**
     * Spanish month and weekday names used by every date format in progressReady.
     */
    DateFormatSymbols dateFmtSymbols;
    /**
     * Empty message object handed to ConnUtil.GetMessage; progressReady later reads the downloaded
     * data through this field.
     */
    NVMMessage NetMsg;
    /**
     * Mailbox message numbers from the last successful list load, null until the first list
     * arrives; table row i is looked up as MessagesIndex[i], so the table is only refilled
     * together with this array.
     */
    int[] MessagesIndex = null;
    AudioPlayer audioPlayer;
    /**
     * Relative name, so the file is read and written in the process's working directory.
     */
    static final String configFileName="NVMAudio.config";
    /**
     * Holds the keys hostName, hostPort, mbox and pass; it is created in Construct before
     * loadProps runs, then updated and saved after each successful list load.
     */
    Properties configProps;

    /**
     * Fills configProps from the config file and returns true, or prints the error and returns
     * false when the file is missing or unreadable; in that case the form keeps its built-in field
     * defaults.
     */
    private boolean loadProps() {
        try (java.io.FileInputStream in = new java.io.FileInputStream(configFileName)) {
            configProps.load(in);
            return true;
        } catch (Exception e) {
            System.out.println("error cargando config: " + e);
            return false;
        }
    }

    /**
     * Writes configProps back to the config file with a header comment; a failure is only printed
     * to the console, and no dialog is shown.
     */
    private void saveProps() {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(configFileName)) {
            configProps.store(out, "PAC");
        } catch (Exception e) {
            System.out.println("error guardando config: " + e);
        }
    }

    /**
     * Standalone start: the connection fields come from the config file or the defaults, and
     * closing the window exits the application.
     */
    public MainForm() {
        Construct();
    }

    /**
     * Embedded start: the connection panel is taken off the window and its fields are filled from
     * the arguments, so conectar() still reads them.
     */
    public MainForm(String hostName, int port, int casilla, String passwd) {
        Construct();
        // The panel is removed from the frame but its text fields still exist, so they keep
        // working as a data source.
        this.remove(panelConex);
        // Construct has already run, so these arguments overwrite any values it loaded from the
        // config file.
        textHost.setText(hostName);
        textPort.setText(String.valueOf(port));
        textClave.setText(passwd);
        textCasilla.setText(String.valueOf(casilla));
        // Overrides the EXIT_ON_CLOSE set in initComponents, so closing this window does not end
        // the host program.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Shared setup for both constructors; initComponents must run first because every later step
     * uses the components it creates.
     */
    private void Construct() {

        initComponents();
        this.setIconImage(new ImageIcon(getClass().getResource("/taldatra/audio-volume-high.png")).getImage());

        audioPlayer = new AudioPlayer();
        // Replaces the GroupLayout that initComponents gave panelAudio, so the player fills the
        // whole panel.
        panelAudio.setLayout(new BorderLayout());
        panelAudio.add(audioPlayer, BorderLayout.CENTER);

        // Clear the table
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // Drops the four blank rows that initComponents puts in the model.
        model.setNumRows(0);

	//Centra la ventana en la pantalla
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses the size already set by pack() in initComponents; for example, a 1920x1080 screen
        // and a 560x480 window put the top-left corner at 680,300.
        setLocation((ss.width - this.getWidth()) / 2, (ss.height - this.getHeight()) / 2);

	//Carga configuracion desde archivo
        configProps = new Properties();
        // Each key is applied only when it is present, so a partial file leaves the other defaults
        // in place.
        if (loadProps()) {
            String val = configProps.getProperty("hostName");
            if (val != null) {
                textHost.setText(val);
            }
            val = configProps.getProperty("hostPort");
            if (val != null) {
                textPort.setText(val);
            }
            val = configProps.getProperty("mbox");
            if (val != null) {
                textCasilla.setText(val);
            }
            val = configProps.getProperty("pass");
            if (val != null) {
                // The stored value goes through passCrypt.decrypt to match the passCrypt.encrypt
                // call in progressReady; changing one without the other stops saved passwords from
                // loading.
                textClave.setText(passCrypt.decrypt(val));
            }
        }

	//Configura manejo de fechas y horas en castellano
        dateFmtSymbols = new DateFormatSymbols();
        dateFmtSymbols.setMonths(new String[]{"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"});
        dateFmtSymbols.setShortMonths(new String[]{"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"});
        // Weekday arrays follow Calendar numbering, with Sunday at 1 and Saturday at 7, so element
        // 0 is never looked up by day of week.
        dateFmtSymbols.setShortWeekdays(new String[]{"Sa", "Do", "Lu", "Ma", "Mi", "Ju", "Vi", "Sa"});
        dateFmtSymbols.setWeekdays(new String[]{"", "Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"});
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        butObtener = new javax.swing.JButton();
        butGuardar = new javax.swing.JButton();
        butBorrar = new javax.swing.JButton();
        butEscuchar = new javax.swing.JButton();
        panelAudio = new javax.swing.JPanel();
        panelConex = new javax.swing.JPanel();
        textHost = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        textPort = new javax.swing.JTextField();
        textCasilla = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        textClave = new javax.swing.JPasswordField();
        imgNexo = new javax.swing.JLabel();

        // The four-argument constructor later switches this to DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Nexo NVM-4E - Manejo de mensajes por Red");
        setResizable(false);

        // Construct clears these four blank rows before the window is shown.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null}
            },
            new String [] {
                "Caller ID", "Fecha", "Duracion"
            }
        ) {
            // All three columns are read-only, so double-clicking a row never opens a cell editor,
            // and the click listener treats it as a download request.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Single selection keeps getSelectedRow() to one row for the download, save and delete
        // handlers.
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(table);

        butObtener.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/stock_form-listbox.png"))); // NOI18N
        butObtener.setMnemonic('o');
        butObtener.setText("Obtener lista de mensajes nuevos");
        butObtener.setToolTipText("Carga la lista de mensajes nuevos desde el NVM-4E");
        butObtener.setBorder(null);
        butObtener.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butObtenerActionPerformed(evt);
            }
        });

        butGuardar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/document-save.png"))); // NOI18N
        butGuardar.setMnemonic('g');
        butGuardar.setText("Marcar como guardado");
        butGuardar.setToolTipText("Marcar el mensaje seleccionado como guardado");
        // Save, delete and download stay disabled until progressReady fills the table with at
        // least one message.
        butGuardar.setEnabled(false);
        butGuardar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butGuardarActionPerformed(evt);
            }
        });

        butBorrar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/edit-delete.png"))); // NOI18N
        butBorrar.setMnemonic('b');
        butBorrar.setText("Borrar mensaje");
        butBorrar.setToolTipText("Borrar el mensaje seleccionado");
        butBorrar.setEnabled(false);
        butBorrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butBorrarActionPerformed(evt);
            }
        });

        butEscuchar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/go-down.png"))); // NOI18N
        butEscuchar.setMnemonic('d');
        butEscuchar.setText("Descargar mensaje");
        butEscuchar.setToolTipText("Descargar el mensaje seleccionado para escucharlo");
        butEscuchar.setEnabled(false);
        butEscuchar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butEscucharActionPerformed(evt);
            }
        });

        panelAudio.setBorder(javax.swing.BorderFactory.createEtchedBorder(java.awt.Color.white, java.awt.Color.lightGray));

        javax.swing.GroupLayout panelAudioLayout = new javax.swing.GroupLayout(panelAudio);
        panelAudio.setLayout(panelAudioLayout);
        panelAudioLayout.setHorizontalGroup(
            panelAudioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 519, Short.MAX_VALUE)
        );
        panelAudioLayout.setVerticalGroup(
            panelAudioLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 113, Short.MAX_VALUE)
        );

        panelConex.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Conexión"));

        textHost.setText("nexo_vm");
        textHost.setToolTipText("Nombre de host o dirección IP donde se encuentra el Nexo NVM-4E");
        textHost.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textHostActionPerformed(evt);
            }
        });

        jLabel3.setText("Nombre de host:");

        jLabel4.setText("Puerto:");

        textPort.setText("9888");
        textPort.setToolTipText("Puerto de conexión con el NVM-4E. El puerto por defecto es el 9888");

        textCasilla.setText("100");
        textCasilla.setToolTipText("Número de casilla");

        jLabel1.setText("Casilla:");

        jLabel2.setText("Clave:");

        textClave.setText("123456");

        imgNexo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/taldatra/logo_nexo_color.gif"))); // NOI18N
        imgNexo.setToolTipText("Click para visitar la web de Centrales Nexo");
        imgNexo.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        imgNexo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                imgNexoMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout panelConexLayout = new javax.swing.GroupLayout(panelConex);
        panelConex.setLayout(panelConexLayout);
        panelConexLayout.setHorizontalGroup(
            panelConexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelConexLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelConexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(panelConexLayout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textHost, javax.swing.GroupLayout.PREFERRED_SIZE, 102, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelConexLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textCasilla, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textClave)))
                .addGap(18, 18, 18)
                .addComponent(jLabel4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textPort, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(135, 135, 135)
                .addComponent(imgNexo)
                .addContainerGap())
        );
        panelConexLayout.setVerticalGroup(
            panelConexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelConexLayout.createSequentialGroup()
                .addGroup(panelConexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelConexLayout.createSequentialGroup()
                        .addGroup(panelConexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(textPort, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4)
                            .addComponent(textHost, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelConexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(textCasilla, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(textClave, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(imgNexo))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(panelConex, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(panelAudio, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 523, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(butEscuchar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(butGuardar, javax.swing.GroupLayout.DEFAULT_SIZE, 241, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(butBorrar))
                    .addComponent(butObtener, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 213, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelConex, javax.swing.GroupLayout.PREFERRED_SIZE, 82, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(butObtener, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(11, 11, 11)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(butEscuchar)
                    .addComponent(butBorrar)
                    .addComponent(butGuardar))
                .addGap(18, 18, 18)
                .addComponent(panelAudio, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack() sets the frame size here, and Construct relies on that size to center the window.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Builds a MilaZo from the host, port, mailbox and password fields, or returns null after showing
     * an error. Callers must stop when they get null.
     */
    private MilaZo conectar() {
        // One byte per password character.
        byte[] pass = new byte[6];
        String clave = textClave.getText();
        // A password of any other length stops here with an error dialog, before any connection
        // object is made.
        if (clave.length() != 6) {
            MsgErr("La clave debe tener 6 dígitos.");
            return null;
        }
        // Each character becomes its offset from '0', so the text 123456 yields the bytes
        // 1,2,3,4,5,6.
        for (int i = 0; i < clave.length(); i++) {
            pass[i] = (byte) (clave.charAt(i) - '0');
        }
        try {
            // A port or mailbox field that is not numeric makes Integer.parseInt throw. That is caught
            // here and shown to the user, and null is returned like any other connection failure.
            return new MilaZo(textHost.getText(), Integer.parseInt(textPort.getText()), Integer.parseInt(textCasilla.getText()), pass);
        } catch (Exception e) {
            MsgErr("Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Modal dialogs, so the calling handler waits until the user closes them.
     */
    private void MsgErr(String err) {
        JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
    }

    private void MsgInfo(String err) {
        JOptionPane.showMessageDialog(this, err, "Información", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Starts the list request. The save and delete handlers also call it with a null event to
     * refresh the list, which works because evt is not read.
     */
    private void butObtenerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butObtenerActionPerformed
        // Crea un objeto para acceder al NVM-4E
        MilaZo na = this.conectar();
        if (na == null) {
            return;
        }

        try {
            // The vacation status is only printed to the console, and a failure there is logged
            // without stopping the list request.
            System.out.println(na.isOnVacation());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The frame is disabled while the request runs; progressReady re-enables it whether the
        // request succeeded or failed.
        this.setEnabled(false);
        // The frame is passed twice and is also the MyProgressListener; the result arrives in
        // progressReady under the action GetUnreadMsgsIndex.
        ConnUtil.GetUnreadMsgsIndex(this, this, na);

    }//GEN-LAST:event_butObtenerActionPerformed

    /**
     * Downloads the selected message into NetMsg; progressReady then loads it into the player and
     * plays it.
     */
    private void butEscucharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butEscucharActionPerformed
        // Controla seleccion de la fila
        int sel = table.getSelectedRow();
        // No selected row, which includes an empty table, ends here with an error dialog.
        if (sel < 0) {
            MsgErr("Debe seleccionar un mensaje de la lista.");
            return;
        }

        // Crea un objeto para acceder al NVM-4E
        MilaZo na = this.conectar();
        if (na == null) {
            return;
        }

        // Crea un objeto vacio NVMMessage
        NetMsg = new NVMMessage();
        this.setEnabled(false);
        // The selected row number picks the mailbox message number from MessagesIndex; for
        // example, row 2 with MessagesIndex {7, 9, 12} requests message 12.
        ConnUtil.GetMessage(this, this, MessagesIndex[sel], NetMsg, na);
        playAfterLoad = true;

    }//GEN-LAST:event_butEscucharActionPerformed

    /**
     * Marks the selected message as saved after confirmation, then reloads the list.
     */
    private void butGuardarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butGuardarActionPerformed
        // Controla seleccion de la fila
        int sel = table.getSelectedRow();
        if (sel < 0) {
            MsgErr("Debe seleccionar un mensaje de la lista.");
            return;
        }

        // Declining the confirmation leaves the message untouched and makes no connection.
        if (!Util.ConfirmQuestionDialog("Está seguro que desea marcar el mensaje seleccionado como guardado?", "Marcar como guardado")) {
            return;
        }

        // Crea un objeto para acceder al NVM-4E
        MilaZo na = this.conectar();
        if (na == null) {
            return;
        }

        try {
            // Called directly rather than through ConnUtil; if it throws, its exception message is
            // shown and the list is not reloaded.
            na.MarkMsgAsSaved(this.MessagesIndex[sel]);
            MsgInfo("El mensaje ha sido marcado como guardado.");
            // The refresh opens a new connection through conectar() and sends a new list request,
            // so the table is rebuilt from the server's current list.
            this.butObtenerActionPerformed(null);
        } catch (Exception e) {
            MsgErr(e.getMessage());
        }
    }//GEN-LAST:event_butGuardarActionPerformed

    /**
     * Deletes the selected message after a warning confirmation, then reloads the list the same
     * way as the save handler.
     */
    private void butBorrarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_butBorrarActionPerformed
        // Controla seleccion de la fila
        int sel = table.getSelectedRow();
        if (sel < 0) {
            MsgErr("Debe seleccionar un mensaje de la lista.");
            return;
        }

        if (!Util.ConfirmWarningDialog("Está seguro que desea ELIMINAR el mensaje seleccionado? Una vez borrado no será posible recuperarlo.", "Borrar Mensaje")) {
            return;
        }

        // Crea un objeto para acceder al NVM-4E
        MilaZo na = this.conectar();
        if (na == null) {
            return;
        }

        try {
            // Uses the row number as an index into MessagesIndex, so the table must match the last
            // loaded list.
            na.MarkMsgAsDeleted(this.MessagesIndex[sel]);
            MsgInfo("El mensaje ha sido borrado.");
            // Actualiza lista automaticamente
            this.butObtenerActionPerformed(null);
        } catch (Exception e) {
            MsgErr(e.getMessage());
        }

    }//GEN-LAST:event_butBorrarActionPerformed

    /**
     * Pressing Enter in the host field does nothing.
     */
    private void textHostActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textHostActionPerformed
    }//GEN-LAST:event_textHostActionPerformed

    private void imgNexoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_imgNexoMouseClicked
        // Clicking the logo opens the about box from the splash package.
        Splash_2.showAboutBox();
    }//GEN-LAST:event_imgNexoMouseClicked

    private void tableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableMouseClicked
        // A double-click reuses the download handler, which does its own selection check.
        if (evt.getClickCount() == 2) {
            this.butEscucharActionPerformed(null);
        }
    }//GEN-LAST:event_tableMouseClicked

    /**
     * Runs when a ConnUtil request finishes. The action names which request it was and decides
     * whether the result is in IndexArray and MsgArray or in the NetMsg field.
     */
    @Override
    public void progressReady(String description, String action, Exception err, int[] IndexArray, NVMMessage[] MsgArray) {

        // Re-enabled before any check so that an error does not leave the window locked; the
        // window is also made visible again.
        this.setEnabled(true);
        this.setVisible(true);

        // Any description other than OK counts as a failure, and the text of err is shown instead
        // of processing the result.
        if (!description.equals("OK")) {
            // Imprime/Informa el error
            MsgErr("Error: " + err.getMessage());
            return;
        }

        // Procesa la respuesta del server NVM-4E segun la accion
        if (action.equals("GetMessage")) {

            // Five E letters and five M letters select the full weekday and month names from
            // dateFmtSymbols, giving weekday, day 'de' month 'de' year 'a las' time.
            SimpleDateFormat dfmt = new SimpleDateFormat("EEEEE d 'de' MMMMM 'de' yyyy 'a las' HH:mm:ss", dateFmtSymbols);

            String callerID;
            // An empty caller ID gets a fixed notice; otherwise the number is wrapped in HTML so
            // Swing shows it in bold.
            if (NetMsg.getCallerID().equals("")) {
                callerID = "No se pudo determinar Caller ID";
            } else {
                callerID = "<html>Caller ID: <b>" + NetMsg.getCallerID() + "</b></html>";
            }

            // The audio is loaded before the description is set and before playback starts.
            audioPlayer.loadAudio(NetMsg);
            audioPlayer.setDescription("<html>Mensaje recibido el <b>" + dfmt.format(NetMsg.GetCreationDate()) + "</b></html>", callerID);

            if (playAfterLoad) {
                audioPlayer.playAudio();
            }

        } else if (action.equals("GetUnreadMsgsIndex")) {

            // Kept so the download, save and delete handlers can look up the message number for a
            // row.
            MessagesIndex = IndexArray;

            // Guarda parametros de conexion en archivo
            configProps.setProperty("hostName", textHost.getText());
            configProps.setProperty("hostPort", textPort.getText());
            configProps.setProperty("mbox", textCasilla.getText());
            configProps.setProperty("pass", passCrypt.encrypt(textClave.getText()));
            saveProps();

            // Clear the table
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            // Old rows are removed before the empty-list check, so an empty answer leaves an empty
            // table.
            model.setNumRows(0);

            // With no messages the method returns before enabling the buttons, so they keep
            // whatever state they had.
            if (MessagesIndex.length == 0) {
                MsgInfo("No tiene mensajes nuevos.");
                return;
            }

            // Informacion detallada del mensaje
            for (int i = 0; i < MsgArray.length; i++) {

                // Full weekday name followed by the numeric day, month, year and time.
                SimpleDateFormat dfmt = new SimpleDateFormat("EEEEE dd/MM/yyyy  HH:mm:ss", dateFmtSymbols);
                // The duration in seconds is split into minutes and remaining seconds; 125 gives 2
                // and 5.
                int cur_min = MsgArray[i].getDuracion() / 60;
                int cur_sec = MsgArray[i].getDuracion() - cur_min * 60;
                // Formatea 2 digitos en los segundos y en minutos.
                DecimalFormat twoPlaces = new DecimalFormat("00");
                // The 00 pattern pads each part to at least two digits, so 125 seconds shows as
                // 02:05 and 6000 seconds as 100:00.
                String duracion = twoPlaces.format(cur_min) + ":" + twoPlaces.format(cur_sec);

                // Rows are appended in MsgArray order, which must match the order of MessagesIndex
                // for the row lookups to pick the right message.
                model.addRow(new Object[]{
                            MsgArray[i].getCallerID(),
                            dfmt.format(MsgArray[i].GetCreationDate()),
                            duracion});
            }

            // These are enabled only once a non-empty list is shown.
            butBorrar.setEnabled(true);
            butEscuchar.setEnabled(true);
            butGuardar.setEnabled(true);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is built on the event dispatch thread, as Swing expects for component
        // creation.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MainForm().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton butBorrar;
    private javax.swing.JButton butEscuchar;
    private javax.swing.JButton butGuardar;
    private javax.swing.JButton butObtener;
    private javax.swing.JLabel imgNexo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Container whose layout Construct replaces so that it holds audioPlayer.
     */
    private javax.swing.JPanel panelAudio;
    /**
     * The four-argument constructor removes this panel, but conectar() and progressReady still
     * read its text fields.
     */
    private javax.swing.JPanel panelConex;
    private javax.swing.JTable table;
    private javax.swing.JTextField textCasilla;
    private javax.swing.JPasswordField textClave;
    private javax.swing.JTextField textHost;
    private javax.swing.JTextField textPort;
    // End of variables declaration//GEN-END:variables
}
