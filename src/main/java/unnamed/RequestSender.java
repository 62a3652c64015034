package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tap.TAP;

/**
 * The client for the game server. Each send method builds a request, which run() posts to
 * app.serverUrl on its own thread, and the reply is handed to the screen it is for.
 *
 * A request is: byte type, UTF screenId, int n, n UTF fields, int raw length (-1 for none), raw
 * bytes. On the wire it is sealed: 'A', short k, the k-byte RSA block of the session key (PKCS#1
 * type 2 padding, the server's public key), a 16-byte IV, then the request in AES/CBC/PKCS#7 under
 * the session key. With no server key yet, the body is the single byte 'P', and the server answers
 * 'P', int length, exponent, int length, modulus; a new session key is then made. A sealed reply
 * is 'A', a 16-byte IV and the ciphertext; a server that cannot open a request answers with its
 * key, and the request goes again under a new session key. The opened reply is a kind byte and
 * its payload: 'C' configuration text, 'S' screen id and MenuCanvas packet, 'G' game result, 'K'
 * screen id and text, 'E' error code and text, 'F' menu pictures, 'I' item record, 'O' game to
 * resume, 'M' game commands.
 */
public class RequestSender implements Runnable {
    public static final String[] ERROR_MESSAGES = {"Error code: ", "Connection error\n",
        "Please try again later.", "No access point is set. Please check the connection settings.",
        "The connection could not be set up. Please try again later."};

    private static final Sha1Random random = new Sha1Random();

    public TAP app;
    public byte[] request;
    public boolean pending;
    public boolean responseStarted;
    public boolean nextServerOnFailure;
    public boolean cancelled;
    private long timeout = 20000L;
    private Timer timer;
    private HttpConnection connection;

    public RequestSender() {
        this(TAP.getInstance());
    }

    public RequestSender(TAP app) {
        this.app = app;
    }

    /**
     * A negative limit gives every field. A positive one gives exactly that many fields, the last
     * keeping the rest of the string, and fewer separators throw.
     */
    public static String[] split(String s, char separator, int limit) {
        if (limit < 0) {
            limit = 1;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == separator) {
                    limit++;
                }
            }
        }
        String[] parts = new String[limit];
        int start = 0;
        for (int i = 0; i < limit - 1; i++) {
            int end = s.indexOf(separator, start);
            parts[i] = s.substring(start, end);
            start = end + 1;
        }
        if (limit > 0) {
            parts[limit - 1] = s.substring(start);
        }
        return parts;
    }

    /** The first request to a server; any failure goes on to the next server. */
    public void sendRegistrationInfo(int serverIndex, String ids) {
        this.nextServerOnFailure = true;
        send(2, new String[]{String.valueOf(serverIndex), ids, String.valueOf(app.readFlagByte()), TAP.elevenText}, null, 20000L);
    }

    public void skipServer(int serverIndex) {
        app.loadNextServer();
    }

    public void sendReq() {
        send(3, new String[0], null, 20000L);
    }

    public void sendSetup() {
        send(4, new String[0], null, 20000L);
    }

    public void sendCharCode(int tag, char code) {
        send(5, new String[]{String.valueOf(tag), String.valueOf(code)}, null, 20000L);
    }

    public void sendPassword() {
        send(6, new String[]{app.password}, null, 20000L);
    }

    public void sendPhoneQuery() {
        send(7, new String[0], null, 20000L);
    }

    public void sendWithAppId(String code) {
        send(8, new String[]{code, app.getProperty("fn", "*NONE*")}, null, 20000L);
    }

    public void sendAuth(boolean names, boolean share) {
        send(9, names ? new String[]{"0", app.nickname, app.selectedName} : share ? new String[]{"1", app.shareText}
                : new String[]{"2", app.email, app.phone}, null, 20000L);
    }

    public void sendSupportInfo() {
        send(10, new String[]{app.pinCode}, null, 20000L);
    }

    public void sendInit() {
        send(11, new String[0], null, 20000L);
    }

    public void sendFreeSpace(long freeBytes) {
        send(12, new String[]{String.valueOf(freeBytes)}, null, 20000L);
    }

    public void sendPayload(byte type, byte[] data, long ms) {
        send(type, new String[0], data, ms);
    }

    public void sendText(byte type, String text) {
        send(type, new String[]{text}, null, 20000L);
    }

    /** A game round (type 1) or bonus pick (88); the game type goes first. */
    public void sendGameRequest(byte type, int stake, byte flag, String choice, int level, int autoRounds) {
        send(type, new String[]{String.valueOf(app.gameType), String.valueOf(stake), String.valueOf(flag), choice,
            String.valueOf(level), String.valueOf(autoRounds), String.valueOf(app.realMoney)}, null, 20000L);
    }

    private void send(int type, String[] fields, byte[] raw, long ms) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeUTF(String.valueOf(app.screenId));
            out.writeInt(fields.length);
            for (int i = 0; i < fields.length; i++) {
                out.writeUTF(fields[i] == null ? "" : fields[i]);
            }
            out.writeInt(raw == null ? -1 : raw.length);
            if (raw != null) {
                out.write(raw);
            }
            this.request = bytes.toByteArray();
        } catch (Exception e) {
            throw TAP.rethrowUnchecked(e);
        }
        this.timeout = ms;
        this.pending = true;
        new Thread(this).start();
    }

    public void cancel() {
        this.cancelled = true;
        if (this.timer != null) {
            this.timer.cancel();
        }
        try {
            this.connection.close();
        } catch (Exception e) {
        }
    }

    public void run() {
        if (!this.pending) {
            return;
        }
        this.timer = new Timer();
        this.timer.schedule(new DelayedTask(this, this.request, false), this.timeout);
        if (app.requestRetries < app.maxRetries) {
            app.requestRetries++;
            this.timer.schedule(new DelayedTask(this, this.request, true), app.pollTimeout);
        }
        byte[] reply = null;
        try {
            // One post may fetch the key and one may find it stale, so three cover every case.
            for (int i = 0; i < 3 && reply == null; i++) {
                if (app.rsaExponent == null) {
                    readKey(post(new byte[]{'P'}));
                } else {
                    byte[] sealed = post(seal(this.request));
                    if (sealed[0] == 'P') {
                        readKey(sealed);
                    } else {
                        reply = crypt(false, sealed, 17, copy(sealed, 1, 16));
                    }
                }
            }
            if (this.cancelled) {
                return;
            }
            this.timer.cancel();
            app.requestRetries = 0;
            handle(reply);
        } catch (Exception e) {
            if (this.cancelled) {
                return;
            }
            String text = String.valueOf(e.getMessage());
            fail(text.indexOf(TAP.errorMessages[0]) >= 0 ? -100 : text.indexOf(TAP.errorMessages[1]) >= 0 ? -101 : -1002, text);
        }
    }

    private void handle(byte[] reply) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply, 1, reply.length - 1));
        switch (reply[0]) {
            case 'C':
                app.launch(new String(reply, 1, reply.length - 1, "UTF-8"));
                break;
            case 'S':
                // The screen id byte is the header that reloadFromServer skips.
                app.screenId = in.readByte();
                app.inboundBytes = copy(reply, 1, reply.length - 1);
                // A server screen is a list, also when it was asked for from the games grid.
                app.canvas.iconGridShown = false;
                app.canvas.reloadFromServer(true);
                if (!in.readUTF().equals("4")) {
                    app.currentScreen = app.canvas;
                    app.display.setCurrent(app.canvas);
                }
                break;
            case 'G':
                if (app.currentScreen instanceof GameCanvas) {
                    ((GameCanvas) app.currentScreen).loadGameState(in.readUTF(), false);
                }
                break;
            case 'K': {
                byte screen = in.readByte();
                app.serverText = in.readUTF();
                if (app.currentScreen instanceof GameCanvas) {
                    app.leaveGameTo(screen);
                } else {
                    app.goToScreen(screen);
                }
                break;
            }
            case 'E': {
                int code = in.readInt();
                // showError starts the error page from slot 24, so the server's text stands there
                // while the page is built.
                String base = TAP.stringTable[24];
                TAP.stringTable[24] = in.readUTF();
                fail(code, TAP.stringTable[24]);
                TAP.stringTable[24] = base;
                break;
            }
            case 'F':
                TAP.replaceFlagRecord(app, reply);
                app.goToScreen((byte) 32);
                break;
            case 'I':
                app.appendRecord(reply);
                app.goToScreen((byte) 32);
                break;
            case 'O':
                app.openGame(in.readUTF());
                break;
            case 'M':
                app.parseCommands(in.readUTF());
                break;
            default:
                fail(-1002, null);
        }
    }

    private void fail(int code, String text) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        app.errorCode = code;
        app.message = text;
        if (this.nextServerOnFailure) {
            app.loadNextServer();
            return;
        }
        if (app.currentScreen instanceof GameCanvas) {
            ((GameCanvas) app.currentScreen).reset();
        }
        app.showError(app.currentScreen, false);
    }

    private byte[] post(byte[] body) throws Exception {
        HttpConnection c = (HttpConnection) Connector.open(app.serverUrl);
        this.connection = c;
        try {
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = c.openOutputStream();
            out.write(body);
            out.close();
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + c.getResponseCode());
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                this.responseStarted = true;
                bytes.write(b);
            }
            in.close();
            if (bytes.size() == 0) {
                throw new Exception("empty reply");
            }
            return bytes.toByteArray();
        } finally {
            c.close();
        }
    }

    /** Takes the server's public key from a 'P' reply and makes a new session key for it. */
    private void readKey(byte[] reply) throws Exception {
        if (reply[0] != 'P') {
            throw new Exception("no server key");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply, 1, reply.length - 1));
        byte[] exponent = new byte[in.readInt()];
        in.readFully(exponent);
        byte[] modulus = new byte[in.readInt()];
        in.readFully(modulus);
        app.rsaModulus = new RsaNumber(modulus);
        app.rsaExponent = new RsaNumber(exponent);
        byte[] key = new byte[16];
        random.generate(key);
        char[] chars = new char[16];
        for (int i = 0; i < 16; i++) {
            chars[i] = (char) (key[i] & 0xff);
        }
        app.sessionKey = new String(chars);
    }

    private byte[] seal(byte[] plain) throws Exception {
        // PKCS#1 type 2: 0, 2, non-zero random bytes, 0, the 16 key bytes.
        int k = app.rsaModulus.byteLength();
        byte[] block = new byte[k];
        random.generate(block);
        block[0] = 0;
        block[1] = 2;
        for (int i = 2; i < k - 17; i++) {
            while (block[i] == 0) {
                block[i] = (byte) random.nextInt();
            }
        }
        block[k - 17] = 0;
        byte[] iv = new byte[16];
        random.generate(iv);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte('A');
        out.writeShort(k);
        for (int i = 0; i < 16; i++) {
            block[k - 16 + i] = (byte) app.sessionKey.charAt(i);
        }
        out.write(new RsaNumber(block).modPow(app.rsaExponent, app.rsaModulus).toByteArray(k));
        out.write(iv);
        out.write(crypt(true, plain, 0, iv));
        return bytes.toByteArray();
    }

    /** AES/CBC/PKCS#7 under the session key, from offset off of the input. */
    private byte[] crypt(boolean encrypting, byte[] input, int off, byte[] iv) {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) app.sessionKey.charAt(i);
        }
        BlockBuffer cipher = new BlockBuffer(new CbcMode(new AesCipher()));
        cipher.init(encrypting, key, iv);
        byte[] out = new byte[cipher.getOutputSize(input.length - off)];
        int n = cipher.update(input, off, input.length - off, out, 0);
        n += cipher.doFinal(out, n);
        return copy(out, 0, n);
    }

    private static byte[] copy(byte[] bytes, int off, int length) {
        byte[] out = new byte[length];
        System.arraycopy(bytes, off, out, 0, length);
        return out;
    }
}
