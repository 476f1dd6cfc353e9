/*
 * Each accepted connection gets one exchange before its socket closes: an OK greeting, a two-byte
 * little-endian mailbox number, OK, six password digits as byte values, OK, then one command after
 * a HEADER byte; a wrong mailbox or password gets NOEXIST or AUTH instead.
 */
package device;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the voice-mail device, for machines without one: a small TCP server speaking the
 * protocol that milazo.MilaZo speaks, one connection at a time, for one mailbox. Its messages come
 * from WAV files (PCM 16-bit, 8000 Hz, mono), indexed 1, 2, 3, ... in the order given.
 *
 * Start: java stubs/device/VoiceMailDevice.java PORT MAILBOX PASSWORD FILE.wav...
 */
public class VoiceMailDevice
{
    static final int HEADER = 155, OK = 119, NOEXIST = 120, AUTH = 130;
    static final AudioFormat alawFormat = new AudioFormat(AudioFormat.Encoding.ALAW, 8000.0f, 8, 1, 1, 8000.0f, false);

    final ServerSocket server;
    final int mailbox;
    final byte[] password = new byte[6];
    // Index -> header and A-law audio. A deleted message is forgotten; a saved one is only no
    // longer unread.
    final Map<Integer, byte[][]> messages = new LinkedHashMap<>();
    final List<Integer> unread = new ArrayList<>();

    public VoiceMailDevice(int port, int mailbox, String password, File... wavFiles) throws Exception
    {
        this.mailbox = mailbox;
        for (int i = 0; i < 6; i++) this.password[i] = (byte) (password.charAt(i) - '0');
        for (File wav : wavFiles) addMessage(wav);
        server = new ServerSocket(port);
    }

    /**
     * Caller ID = the leading digits of the file's name, creation time = its last-modified time,
     * duration = its length in whole seconds.
     */
    void addMessage(File wav) throws Exception
    {
        byte[] alaw = AudioSystem.getAudioInputStream(alawFormat, AudioSystem.getAudioInputStream(wav)).readAllBytes();
        String name = wav.getName();
        int digits = 0;
        while (digits < name.length() && Character.isDigit(name.charAt(digits))) digits++;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(wav.lastModified());
        int duration = alaw.length / 8000;
        byte[] header = new byte[9 + digits];
        int year = cal.get(Calendar.YEAR);
        header[0] = (byte) year; header[1] = (byte) (year >> 8);
        header[2] = (byte) (cal.get(Calendar.MONTH) + 1);
        header[3] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        header[4] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        header[5] = (byte) cal.get(Calendar.MINUTE);
        header[6] = (byte) cal.get(Calendar.SECOND);
        header[7] = (byte) duration; header[8] = (byte) (duration >> 8);
        for (int i = 0; i < digits; i++) header[9 + i] = (byte) name.charAt(i);
        int index = messages.size() + 1;
        messages.put(index, new byte[][] {header, alaw});
        unread.add(index);
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    /** Serves connections until close() is called. */
    public void serve()
    {
        while (!server.isClosed())
        {
            try (Socket s = server.accept())
            {
                serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
            }
            catch (Exception e)
            {
                if (!server.isClosed()) System.out.println("conexión terminada: " + e);
            }
        }
    }

    public void close() throws Exception
    {
        server.close();
    }

    static void reply(OutputStream os, int code) throws Exception
    {
        os.write(new byte[] {(byte) HEADER, (byte) code});
    }

    static int readIndex(DataInputStream is) throws Exception
    {
        return is.readUnsignedByte() + is.readUnsignedByte() * 256;
    }

    static void sendData(OutputStream os, byte[] data) throws Exception
    {
        int n = data.length;
        byte[] out = new byte[4 + n];
        out[0] = (byte) n; out[1] = (byte) (n >> 8); out[2] = (byte) (n >> 16); out[3] = (byte) (n >> 24);
        System.arraycopy(data, 0, out, 4, n);
        os.write(out);
    }

    void serve(DataInputStream is, OutputStream os) throws Exception
    {
        reply(os, OK);
        if (readIndex(is) != mailbox)
        {
            System.out.println("casilla no válida");
            reply(os, NOEXIST);
            return;
        }
        reply(os, OK);
        byte[] pass = new byte[6];
        is.readFully(pass);
        if (!java.util.Arrays.equals(pass, password))
        {
            System.out.println("clave no válida");
            reply(os, AUTH);
            return;
        }
        reply(os, OK);
        if (is.readUnsignedByte() != HEADER) return;
        int cmd = is.readUnsignedByte();
        if (cmd == 1)
        {
            byte[] list = new byte[2 * unread.size() + 2];
            for (int i = 0; i < unread.size(); i++)
            {
                list[2 * i] = (byte) (int) unread.get(i);
                list[2 * i + 1] = (byte) (unread.get(i) >> 8);
            }
            list[list.length - 2] = (byte) 255; list[list.length - 1] = (byte) 255;
            os.write(list);
            System.out.println("lista de mensajes nuevos: " + unread);
        }
        else if (cmd == 2 || cmd == 3)
        {
            int index = readIndex(is);
            byte[][] msg = messages.get(index);
            if (msg == null) return;
            sendData(os, msg[cmd == 3 ? 0 : 1]);
            System.out.println((cmd == 3 ? "cabecera" : "audio") + " del mensaje " + index);
        }
        else if (cmd == 4 || cmd == 5)
        {
            reply(os, OK);
            Integer index = readIndex(is);
            if (!unread.remove(index))
            {
                reply(os, NOEXIST);
                return;
            }
            if (cmd == 5) messages.remove(index);
            reply(os, OK);
            System.out.println("mensaje " + index + (cmd == 5 ? " borrado" : " guardado"));
        }
        else if (cmd == 6)
        {
            os.write(0);
            System.out.println("vacaciones: no");
        }
    }

    public static void main(String[] args) throws Exception
    {
        File[] files = new File[args.length - 3];
        for (int i = 3; i < args.length; i++) files[i - 3] = new File(args[i]);
        VoiceMailDevice device = new VoiceMailDevice(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], files);
        System.out.println("correo de voz en el puerto " + device.getPort() + ", casilla " + args[1] + ", " + files.length + " mensajes");
        device.serve();
    }
}
