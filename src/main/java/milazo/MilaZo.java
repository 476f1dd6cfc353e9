/*
 * Client for a byte-level request protocol over TCP, in which each public operation is one
 * short-lived session. Connect opens a new socket, waits for the server's two-byte OK greeting,
 * then runs doAuth. The operation then sends a header byte with a command byte, writes a 16-bit
 * little-endian argument where one is needed, reads the reply, and closes the socket. Every catch
 * block closes the socket again before rethrowing. The socket, the streams and the progress
 * monitor are instance fields, so one instance carries the state of one session at a time.
 * Acknowledgements go through waitForOK, which turns error codes into light or hard exceptions.
 * Length-prefixed replies are read by readData.
 */
package milazo;

import UI.CustomProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MilaZo
{
    /**
     * Optional. When null, no progress is reported. GetMessageAudioData and readData drive it.
     */
    protected CustomProgressMonitor progressMonitor = null;
    protected Socket socket;
    protected InputStream is;
    protected OutputStream os;
    /**
     * passwd always holds exactly DIAL_PASSWD_LENGTH bytes because of setPasswd. Only the low 16
     * bits of flexible are ever sent.
     */
    String host; int port; int flexible; byte[] passwd;
    /**
     * Upper bound on bytes per read in readData. It is static, so changing it affects every
     * instance. The read buffer is at least one byte whatever its value.
     */
    public static int blockSize = 512;
    public static int defaultPort = 9888;
    final static byte DIAL_PASSWD_LENGTH = 6;
    final static byte CMD_GET_MSG_AUDIO_DATA = myCast.intToByte(2);
    final static byte CMD_GET_MSG_INFO = myCast.intToByte(3);
    final static byte CMD_GET_NUM_UNREAD_MSGS = myCast.intToByte(1);
    final static byte CMD_MSG_SAVE = myCast.intToByte(4);
    final static byte CMD_MSG_DELETE = myCast.intToByte(5);
    final static byte CMD_MSG_ISONVACATION = myCast.intToByte(6);
    /**
     * First byte of every command sent and of every two-byte acknowledgement received.
     */
    final static byte CMD_HEADER = myCast.intToByte(155); // control header
    final static byte CMD_OK = myCast.intToByte(119); // if we receive these 2 bytes, all is OK
    /**
     * The error codes below are the second byte of an acknowledgement. waitForOK maps each one to
     * a message.
     */
    final static byte CMD_ERR_NOEXIST = myCast.intToByte(120);
    final static byte CMD_ERR_ONADMIN = myCast.intToByte(121);
    final static byte CMD_ERR_OTHER = myCast.intToByte(128);
    final static byte CMD_ERR_NOACCESS = myCast.intToByte(129);
    final static byte CMD_ERR_AUTH = myCast.intToByte(130);
    final static byte CMD_ERR_STOPPED = myCast.intToByte(131);
    public void setProgressMonitor(CustomProgressMonitor mon)
    {progressMonitor = mon;}
    /**
     * Swallows every exception so catch blocks can call it unconditionally. If Connect failed
     * before the socket was assigned, the resulting NullPointerException is swallowed too.
     */
    public void Close()
    {
        try
        {
            socket.close();
        }
        catch (Exception e) {}
    }
    /**
     * Sends flexible low byte first, and the server must acknowledge it before the password is
     * sent. For example, 1234 (0x04D2) goes out as 0xD2 then 0x04.
     */
    private void doAuth() throws Exception
    {
        byte[] tx2 = new byte[2];
        tx2[0] = myCast.intToByte(flexible & 0xFF);
        tx2[1] = myCast.intToByte((flexible>>8) & 0xFF);
        // send flexible
        os.write(tx2);
        waitForOK();
        // send password
        os.write(passwd);
        waitForOK();
     }
    /**
     * Order matters: the server's greeting OK must be consumed before authenticating, or doAuth
     * would read the greeting as its own acknowledgement. A failure to connect is rethrown as a
     * light exception naming the host, and the original cause is not kept.
     */
    private void Connect() throws Exception
    {
    
        try
        {
            socket = new Socket(host, port);
        }
        catch (Exception e)
        {
            throw new MilaZoLightException("No se encuentra el host \"" + host + "\"");
        }
        is = socket.getInputStream();
        os = socket.getOutputStream();
        waitForOK();
        doAuth();
    }
    /**
     * Only the length is checked, not the content. Anything other than 6 bytes fails in the
     * constructor, before any connection is made.
     */
    private void setPasswd(byte[] _passwd) throws Exception
    {
        if (_passwd.length != DIAL_PASSWD_LENGTH)
            throw new MilaZoHardException("La contraseña debe tener " + DIAL_PASSWD_LENGTH + " dígitos.");
        passwd = _passwd;
    }
    public MilaZo(String _host, int _flexible, byte[] _passwd) throws Exception
    {
        host = _host; port = defaultPort; flexible = _flexible;
        setPasswd(_passwd);
    }
    public MilaZo(String _host, int _port, int _flexible, byte[] _passwd) throws Exception
    {
        host = _host; port = _port; flexible = _flexible;
        setPasswd(_passwd);
    }
    /**
     * Reads one two-byte reply with a single read call and requires the header byte, then the OK
     * byte. Other codes map as follows: ONADMIN and STOPPED become light exceptions; NOEXIST,
     * OTHER, NOACCESS and AUTH become hard exceptions. An unknown code also becomes a hard
     * exception, and its value is printed as a signed Java byte, so 200 shows as -56.
     */
    private void waitForOK() throws Exception
    {
        byte[] r = new byte[2];
        if (is.read(r) != 2)
            throw new MilaZoLightException("Tam OK no válido");
        if (r[0] != CMD_HEADER)
            throw new MilaZoLightException("Header OK no válido");
        if (r[1] != CMD_OK)
        {
            if (r[1] == CMD_ERR_NOEXIST)
                throw new MilaZoHardException("No existe la casilla indicada.");
            else if (r[1] == CMD_ERR_ONADMIN)
                throw new MilaZoLightException("El dueño de la casilla se encuentra haciendo operaciones sobre la casilla.");
            else if (r[1] == CMD_ERR_OTHER)
                throw new MilaZoHardException("La casilla especificada no existe o no está habilitada.");
            else if (r[1] == CMD_ERR_NOACCESS)
                throw new MilaZoHardException("El acceso a través de la red no está activado para esta casilla.");
            else if (r[1] == CMD_ERR_AUTH)
                throw new MilaZoHardException("La contraseña de la casilla no es válida.");
            else if (r[1] == CMD_ERR_STOPPED)
                throw new MilaZoLightException("El Correo de Voz se encuentra en mantenimiento. Intente más tarde.");
            else
                throw new MilaZoHardException("Error desconocido: " + r[1]);
        }
    }
    /**
     * Accumulates exactly long_total bytes. Each read asks for at most the buffer size or the
     * remaining count, and end of stream raises an error. Progress is offset by 4 to continue the
     * four setup steps of GetMessageAudioData. For example, with long_total 1200, blockSize 512
     * and full reads, the chunks are 512, 512 and 176, and the progress values are 516, 1028 and
     * 1204. A length of 0 returns an empty array without reading.
     */
    private byte[] readData(int long_total, boolean showProgress) throws Exception
    {
        if (long_total < 0) throw new Exception("Error length read");
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(long_total, blockSize));
        byte[] buf = new byte[Math.max(blockSize, 1)];
        int i = 0;
        while (i < long_total)
        {
            int n = is.read(buf, 0, Math.min(buf.length, long_total - i));
            if (n < 0) throw new Exception("Error data read");
            out.write(buf, 0, n);
            i = i + n;
            if (showProgress && progressMonitor != null) progressMonitor.setProgress(4+i);
        }
        return out.toByteArray();
    }
    /**
     * Shared body of the save and delete operations. The command must be acknowledged before the
     * message number is sent, and the number is acknowledged as well. Any failure closes the
     * socket and propagates.
     */
    private void MsgAction(int msgnum, byte action) throws Exception
    {
        try
        {
            Connect();
            byte[] tx = new byte[2];
            tx[0] = CMD_HEADER;
            tx[1] = action;
            // command
            os.write(tx);
            waitForOK();
            
            // Reuses tx for the message number, low byte first. For example, 300 (0x012C) is sent
            // as 0x2C then 0x01.
            tx[0] = myCast.intToByte(msgnum & 0xFF);
            tx[1] = myCast.intToByte((msgnum>>8) & 0xFF);
            // msgnum
            os.write(tx);
            waitForOK();
            Close();
        }
        catch (Exception e) {Close(); throw e;}
    }

    public void MarkMsgAsSaved(int msgnum) throws Exception
    {
        MsgAction(msgnum, CMD_MSG_SAVE);
    }
    public void MarkMsgAsDeleted(int msgnum) throws Exception
    {
        MsgAction(msgnum, CMD_MSG_DELETE);
    }


    /**
     * Unlike MsgAction, no acknowledgement is awaited after the command. The server replies with
     * one byte, and any nonzero value counts as true.
     */
    public boolean isOnVacation() throws Exception
    {
        try
        {
            Connect();
            byte[] tx = new byte[2];
            tx[0] = CMD_HEADER;
            tx[1] = CMD_MSG_ISONVACATION;
            // command
            os.write(tx);

            byte[] rx = new byte[1];
            if (is.read(rx) != 1) throw new Exception("Err isOnVacation numRead");
            Close();
            if (rx[0] == 0) return false; else return true;
        }
        catch (Exception e) {Close(); throw e;}
    }

    public int[] GetUnreadMsgsIndex() throws Exception
    {
        try
        {
            Connect();
            byte[] tx = new byte[2];
            tx[0] = CMD_HEADER;
            tx[1] = CMD_GET_NUM_UNREAD_MSGS;
            // command
            os.write(tx);

            // Entries are buffered in a fixed array of 500 and then copied into an array of the
            // exact count. A list longer than 500 raises an error rather than being truncated.
            int i = 0;
            int[] msgs = new int[500];
            byte[] rx;
            // the list of indexes ends with 65535
            while(true)
            {
                rx = new byte[2];
                if (is.read(rx) != 2) throw new Exception("Err getMsgs numRead");
                // Each entry is two bytes, low byte first. For example, 0x05 0x00 gives 5, and
                // 0xFF 0xFF gives the 65535 terminator, which is not stored.
                int idx = myCast.byteToInt(rx[0]) + myCast.byteToInt(rx[1])*256;
                if (idx == 65535) break;
                if (i >= msgs.length) throw new Exception("Err getMsgs count");
                msgs[i] = idx;
                i++;
            }
            int ret[] = new int[i];
            for (int j=0; j<i; j++) ret[j] = msgs[j];
            Close();
            return ret;
        }
        catch (Exception e) {Close(); throw e;}
    }
    /**
     * Progress steps 1 to 4 mark connect, command and index. The maximum is then reset to 4 plus
     * the announced length, so readData can continue from there. No acknowledgement is awaited
     * after the command or the index; the server answers directly with a four-byte length.
     */
    public byte[] GetMessageAudioData(int msg) throws Exception
    {
        if (progressMonitor != null){
            progressMonitor.setMaximum(100);
            progressMonitor.setProgress(1);}
        try{
            Connect();
            if (progressMonitor != null) progressMonitor.setProgress(2);
            byte[] tx = new byte[2];
            tx[0] = CMD_HEADER;
            tx[1] = CMD_GET_MSG_AUDIO_DATA;
            // command
            os.write(tx);
            if (progressMonitor != null) progressMonitor.setProgress(3);
            // index
            tx[0] = myCast.intToByte(msg & 0xFF);
            tx[1] = myCast.intToByte((msg>>8) & 0xFF);
            os.write(tx);
            if (progressMonitor != null) progressMonitor.setProgress(4);
            // read long
            byte[] rx = new byte[4];
            if (is.read(rx) != rx.length) throw new Exception("Error length read");
            // Little-endian 32-bit length. For example, bytes 00 7D 00 00 give 32000. If the top
            // byte is 0x80 or above, the int is negative and readData rejects it.
            int long_total = myCast.byteToInt(rx[0])
                    | (myCast.byteToInt(rx[1]) << 8)
                    | (myCast.byteToInt(rx[2]) << 16)
                    | (myCast.byteToInt(rx[3]) << 24);
            
            if (progressMonitor != null) progressMonitor.setMaximum(4+long_total);
            
            // read data
            byte[] ret = readData(long_total, true);
            Close();
            return ret;
        }
        catch (Exception e) {Close(); throw e;}
    }
    /**
     * Same framing as GetMessageAudioData but without progress reporting. The returned bytes are
     * the message's header data as sent by the server.
     */
    public byte[] GetMessageInfo(int msg) throws Exception
    {
        try{
            Connect();
            byte[] tx = new byte[2];
            tx[0] = CMD_HEADER;
            tx[1] = CMD_GET_MSG_INFO;
            // command
            os.write(tx);

            // index
            tx[0] = myCast.intToByte(msg & 0xFF);
            tx[1] = myCast.intToByte((msg>>8) & 0xFF);
            os.write(tx);

            byte[] rx = new byte[4];
            if (is.read(rx) != rx.length) throw new Exception("Error legnth read");

            int long_total = myCast.byteToInt(rx[0])
                | (myCast.byteToInt(rx[1]) << 8)
                | (myCast.byteToInt(rx[2]) << 16)
                | (myCast.byteToInt(rx[3]) << 24);
            byte[] ret = readData(long_total, false);
            Close();
            return ret;
        }
        catch (Exception e) {Close(); throw e;}
    }
}
