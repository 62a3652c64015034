// A stand-in for the game's server, not the real one: the real server can't be had. It answers
// the requests of unnamed.RequestSender on 127.0.0.1 so that the client can run, and computes
// every answer from the request and its own small state (accounts, sessions, balances).
// Run: java stubs/StandInServer.java [port] [config file] [option...]   (defaults: 8080, stubs/config.txt)
// Options: "N=value" adds a configuration line (it wins over the file's); "hold=T" holds requests
// of type T back for 60 s, so that their reply never comes in time; "error=T,C" answers requests
// of type T with the error code C; "bonus=N" makes every N-th round of a session on 5x3 reels
// open a bonus round too (it opens anyway when three or more bonus symbols show; "bonus=-1": never);
// "message=N" makes every N-th round of a session carry a message with two commands (Games, Play on).
// One line per request goes to stdout.
//
// Wire format (see RequestSender): the client posts 'P' for the server's RSA key and gets
// 'P', int len, exponent, int len, modulus. Every other request is 'A', short k, the RSA block
// of a 16-byte session key (PKCS#1 v1.5), a 16-byte IV, then AES/CBC/PKCS#7 of the request:
// byte type, UTF screenId, int n, n UTF fields, int raw length (-1 = none), raw bytes. The reply
// is 'A', IV, AES of: kind byte + payload. A request that can't be opened gets the key again.
// The session key names the session.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    static Path configPath;
    static String extraLines = "";          // the "N=value" start options, one a line
    static int holdType = -1, errorType = -1, errorCode;
    static int port;
    static final long started = System.currentTimeMillis();
    static KeyPair rsa;
    static final SecureRandom random = new SecureRandom();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, String> passwords = new HashMap<>(); // account name -> password
    static final Map<String, Map<String, String>> details = new HashMap<>(); // account name -> account form values

    static class Session {
        final String id;
        String account;   // logged-in account name, or null
        String form;      // the form the next type-20 answer fills in, or null
        int balance = Integer.MIN_VALUE; // play balance in cents (it may go below 0), from config slot 122 on first use
        int rounds;       // rounds played, for the bonus=N option
        Games.Bonus bonus; // the bonus round that a round opened and picks have not ended, or null
        Session(String id) { this.id = id; }
    }

    static class Request {
        int type, screen;
        String[] fields;
        byte[] raw;
    }

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        configPath = Path.of(args.length > 1 ? args[1] : "stubs/config.txt");
        for (int i = 2; i < args.length; i++) {
            String[] option = args[i].split("[=,]");
            if (option[0].equals("hold")) holdType = Integer.parseInt(option[1]);
            else if (option[0].equals("bonus")) Games.bonusEvery = Integer.parseInt(option[1]);
            else if (option[0].equals("message")) Games.messageEvery = Integer.parseInt(option[1]);
            else if (option[0].equals("error")) {
                errorType = Integer.parseInt(option[1]);
                errorCode = Integer.parseInt(option[2]);
            } else extraLines += args[i] + "\n";
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::exchange);
        server.start();
        System.out.println("stand-in server (not the game's server) on http://127.0.0.1:" + port + "/, config " + configPath);
    }

    // ---------------------------------------------------------------- transport and crypto

    static synchronized void exchange(HttpExchange ex) throws IOException {
        byte[] out;
        String log;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && body[0] == 'A') {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(body, 1, body.length - 1));
                byte[] block = new byte[in.readShort()];
                in.readFully(block);
                byte[] iv = new byte[16];
                in.readFully(iv);
                byte[] key;
                try {
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                    key = c.doFinal(block);
                } catch (Exception e) {
                    key = null;
                }
                if (key == null || key.length != 16) {
                    out = keyReply();
                    log = "sealed with another key -> key";
                } else {
                    Request r = parse(aes(Cipher.DECRYPT_MODE, key, iv, in.readAllBytes()));
                    Session s = sessions.computeIfAbsent(HexFormat.of().formatHex(key), Session::new);
                    byte[] reply = answer(r, s);
                    byte[] replyIv = new byte[16];
                    random.nextBytes(replyIv);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    b.write('A');
                    b.write(replyIv);
                    b.write(aes(Cipher.ENCRYPT_MODE, key, replyIv, reply));
                    out = b.toByteArray();
                    log = "session " + s.id.substring(0, 8) + (s.account == null ? "" : " (" + s.account + ")")
                            + " type " + r.type + " on screen " + r.screen + " " + Arrays.toString(r.fields)
                            + (r.raw == null ? "" : " +" + r.raw.length + " bytes") + " -> '" + (char) reply[0] + "'";
                }
            } else {
                out = keyReply();
                log = "key request -> key";
            }
        } catch (Exception e) {
            out = new byte[0];
            log = "bad request: " + e;
        }
        System.out.println(new java.sql.Timestamp(System.currentTimeMillis()) + " " + log);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(out.length == 0 ? 400 : 200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    static byte[] keyReply() throws IOException {
        RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte('P');
        byte[] e = key.getPublicExponent().toByteArray(), n = key.getModulus().toByteArray();
        out.writeInt(e.length);
        out.write(e);
        out.writeInt(n.length);
        out.write(n);
        return b.toByteArray();
    }

    static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    static Request parse(byte[] plain) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
        Request r = new Request();
        r.type = in.readUnsignedByte();
        r.screen = Integer.parseInt(in.readUTF());
        r.fields = new String[in.readInt()];
        for (int i = 0; i < r.fields.length; i++) {
            r.fields[i] = in.readUTF();
        }
        int rawLength = in.readInt();
        if (rawLength >= 0) {
            r.raw = new byte[rawLength];
            in.readFully(r.raw);
        }
        return r;
    }

    // ---------------------------------------------------------------- answers by request type

    static byte[] answer(Request r, Session s) throws Exception {
        if (r.type == holdType) {
            System.out.println("type " + r.type + " on screen " + r.screen + " held back 60 s (hold option)");
            Thread.sleep(60000);
        }
        if (r.type == errorType) return error(errorCode, "Request type " + r.type + " turned away with code " + errorCode + ".");
        switch (r.type) {
            case 1: return Games.round(r, s);
            case 2: return configuration();
            case 3: return menuPictures();
            case 4: return registrationForm(s);
            case 6: return logIn(r.fields[0], s);
            case 9: return accountForm(r.fields, s);
            case 5:
                // 'd' and 'w' are the deposit and withdrawal rows of the account screen, 'a' its balance.
                if (r.fields[1].equals("d")) return depositForm(s);
                if (r.fields[1].equals("w")) return refusedUnpaid("A withdrawal");
                if (r.fields[1].equals("a")) return screen(62, "Balance", (s.balance == Integer.MIN_VALUE ? config(122) : String.valueOf(s.balance)) + " cents");
                return screen(62, "Menu action " + r.fields[1], "Row " + r.fields[0] + " of screen " + r.screen + ".");
            case 8:
                // "o" orders the product offered on screens 63-65.
                if (r.fields[0].equals("o")) return refusedUnpaid("The purchase");
                return screen(62, "Offer " + r.fields[0], "Application " + r.fields[1] + ".");
            case 12: return store(Long.parseLong(r.fields[0]));
            case 20:
            case 50:
            case 70:
                if (r.fields.length == 1) {
                    // The grid's commands: "ld<id>*<fn>" downloads a game, "lr<id>" asks for its page.
                    int id = Integer.parseInt(r.fields[0].substring(2).split("\\*")[0]);
                    if (r.type != 70 || !catalogue().contains(id)) return error(501, "No item " + r.fields[0] + " at the stand-in server.");
                    if (r.fields[0].startsWith("ld")) return item(id);
                    return screen(70, name(id), "A game. Its download is free and takes " + (item(id).length - 1) + " bytes.");
                }
                if (r.raw == null) return back(r.type == 70 ? 32 : s.account == null ? 31 : 56, s);
                // A store choice: a free game is sent, anything else would be a purchase.
                if (r.type == 70) {
                    int id = Integer.parseInt(Forms.values(r.raw)[3]);
                    return catalogue().contains(id) ? item(id) : refusedUnpaid("The purchase");
                }
                if ("register".equals(s.form)) return register(Forms.values(r.raw), s);
                if ("deposit".equals(s.form)) {
                    s.form = null;
                    return refusedUnpaid("A deposit");
                }
                return screen(62, "Chosen", "Row " + Forms.values(r.raw)[1] + ".");
            case 88: return Games.pick(s);
            default: return screen(62, "Request " + r.type, String.join(", ", r.fields));
        }
    }

    static byte[] configuration() throws IOException {
        String text = (Files.readString(configPath, StandardCharsets.UTF_8) + extraLines).replace("{host}", "127.0.0.1:" + port);
        // The stand-in serves one phone: once it has registered, a later start finds it known
        // (slot 180), and the log-in row asks for the password.
        if (!passwords.isEmpty()) text += "180=true\n";
        // The jackpot (slot 178) starts at the configured value when the stand-in starts and grows
        // at slot 175's rate "a_b", a/b cents a second, as the client's counter grows it.
        String[] rate = config(175).split("_");
        text += "178=" + (Long.parseLong(config(178)) + (System.currentTimeMillis() - started) * Long.parseLong(rate[0]) / Long.parseLong(rate[1]) / 1000) + "\n";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[bytes.length + 1];
        reply[0] = 'C';
        System.arraycopy(bytes, 0, reply, 1, bytes.length);
        return reply;
    }

    /** 'F': the pictures of the menu ids above 4 in slot 167, as blank PNGs. */
    static byte[] menuPictures() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (String id : config(167).split(",")) {
            if (Integer.parseInt(id.trim()) > 4) ids.add(Integer.parseInt(id.trim()));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte('F');
        out.writeByte(ids.size());
        for (int id : ids) {
            byte[] png = png(48, 48);
            out.writeInt(id);
            out.writeInt(png.length);
            out.write(png);
            // The "new" badge marks the newest game, the highest id.
            out.writeBoolean(id == Collections.max(ids));
        }
        return b.toByteArray();
    }

    /** The games for download: the ids from 0 up in slot 167 (their types: see name). */
    static List<Integer> catalogue() throws IOException {
        List<Integer> ids = new ArrayList<>();
        for (String id : config(167).split(",")) {
            if (Integer.parseInt(id.trim()) >= 0) ids.add(Integer.parseInt(id.trim()));
        }
        return ids;
    }

    /**
     * Store screen 70: a row "id,name" for each game whose item record fits in the free bytes. Ids
     * above 4 are left to the grid, whose pictures of them only the menu pictures ('F') bring.
     */
    static byte[] store(long free) throws IOException {
        Forms.Packet p = new Forms.Packet(70, "0");
        p.item("9", "Store");
        int rows = 0;
        for (int id : catalogue()) {
            if (id > 4 || item(id).length - 1 > free) continue;
            p.item("17", id + "," + name(id) + " (free)");
            rows++;
        }
        if (rows == 0) return screen(70, "Store", "Nothing for sale fits in " + free + " bytes.");
        return p.end(new String[]{config(4), config(0)}, new String[]{"t", "f"});
    }

    /** The store's name of a game: id 1 is three reels (type 1), id 3 five lines (type 14), id 4 fifteen lines (type 15), the rest cards (type 13). */
    static String name(int id) {
        return id == 1 ? "Three reels" : id == 3 ? "Five lines" : id == 4 ? "Fifteen lines" : "Cards " + id;
    }

    /**
     * 'I': the item record that TAP.loadRecords reads (-128, id, name, type, int length, data) and
     * after it the skin that GameCanvas.loadSkin reads on: one without a "skinVersion:" header,
     * whose pictures are the client's own type-13 files (every image length 0), with the colours
     * and width tables of the client's built-in cards game (GameCanvas, GameTables, MenuCanvas).
     * Id 1 gets the skin of threeReelsSkin instead, ids 3 and 4 that of reelsSkin.
     */
    static byte[] item(int id) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte('I');
        out.writeByte(-128);
        out.writeByte(id);
        if (id == 1) return threeReelsSkin(out, b);
        if (id == 3 || id == 4) return reelsSkin(out, b, id);
        out.writeUTF("Cards " + id);
        out.writeByte(13);
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeBoolean(true);
        out.writeByte(12);
        for (int i = 0; i < 22; i++) out.writeInt(0);
        colours(out, true);
        out.writeBoolean(true);
        ints(out, 0x5a120a, 0xDE5311);
        out.writeBoolean(false);
        ints(out, GAME_PALETTE);
        ints(out, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2);
        ints(out, 10, 6, 10, 11, 11, 10, 10, 11, 10, 10, 6);
        ints(out, 11, 7, 11, 11, 11, 11, 11, 10, 11, 11, 6);
        ints(out, 14, 14, 14, 14, 13, 13, 13, 14, 8, 9, 14, 13, 16, 13, 13, 13, 14, 13, 14, 14, 13, 14, 18, 14, 14, 13, 7, 7, 13);
        ints(out, 37, 16, 5, 16);
        ints(out, 11, 7, 11, 11, 12, 13, 11, 12, 12, 12, 11);
        out.writeInt(0);
        out.writeInt(90);
        out.writeInt(137);
        return b.toByteArray();
    }

    /** A byte count, then the ints. */
    static void ints(DataOutputStream out, int... values) throws IOException {
        out.writeByte(values.length);
        for (int v : values) out.writeInt(v);
    }

    // GameTables.palette and the width tables MenuCanvas.defaultTallWidths, smallDigitWidths12, digitWidths12 and capitalWidths12 (built-in game 12's).
    static final int[] GAME_PALETTE = {0x5a120a, 0xA54744, 0xB82108, 0xD63500, 0xB82108};
    static final int[][] REEL_WIDTHS = {{6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2}, {9, 6, 9, 10, 11, 9, 10, 10, 9, 9, 4},
        {13, 8, 13, 13, 14, 13, 14, 13, 14, 14, 6}, {15, 13, 14, 12, 13, 12, 14, 14, 4, 11, 14, 15, 16, 15, 15, 15, 14, 15, 13, 19, 13, 14, 16, 12, 11, 15, 5, 5, 12}};

    /** The line colours (or none) and the six colours of GameCanvas's own defaults. */
    static void colours(DataOutputStream out, boolean lines) throws IOException {
        if (lines) ints(out, -1005939712, -1006567425, -989914369, -993022208, -989921280, -996736863, -1006624257,
                -992052196, -1000268544, -1006204706, -994791937, -1004938703, -1005419627, -989861778, -1000316832);
        else out.writeByte(0);
        for (int v : new int[]{11493405, 0, 661247, 2293538, 1376256, -1006632960}) out.writeInt(v);
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /**
     * Id 1, type 1: a skin with a "skinVersion:" header (it stands in the record's name), since
     * type 1 loads no picture of its own: 18 blank PNGs at the sizes GameCanvas cuts them to (the
     * symbol strips [7] and [8] hold 6 frames, the digit strips [11], [12] and [15] 11 glyphs), its
     * tables, the x of the 5 buttons (buttonXs) and 14 layout ints for a 240x320 screen.
     */
    static byte[] threeReelsSkin(DataOutputStream out, ByteArrayOutputStream b) throws IOException {
        out.writeUTF("skinVersion: 1");
        out.writeByte(1);
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeByte(0);
        // buttons 0-4, spin button, background, symbols, blinking symbols, coin, chosen coin,
        // small digits, digits, reel frame, win frame, coin digits, payout page, payout strip
        int[][] sizes = {{20, 20}, {20, 20}, {20, 20}, {20, 20}, {20, 20}, {40, 20}, {240, 320}, {240, 40}, {240, 40},
            {30, 30}, {30, 30}, {88, 12}, {132, 18}, {48, 48}, {48, 48}, {66, 10}, {200, 150}, {1, 8}};
        ByteArrayOutputStream pictures = new ByteArrayOutputStream();
        for (int[] size : sizes) {
            byte[] picture = png(size[0], size[1]);
            out.writeInt(picture.length);
            pictures.write(picture);
        }
        out.write(pictures.toByteArray());
        colours(out, false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false); // the reels show random faces until the answer, no blinking
        ints(out, GAME_PALETTE);
        ints(out, REEL_WIDTHS[0]);
        out.writeByte(0); // the symbol and digit widths of type 1's defaults
        out.writeByte(0);
        ints(out, REEL_WIDTHS[3]);
        ints(out, 37, 16, 5, 16);
        out.writeByte(0);
        for (int i = 0; i < 3; i++) out.writeInt(Integer.MIN_VALUE);
        ints(out, 30, 30, 120, 200, 40);
        // buttonRowY, sideMargin, winX, stakeX, balanceValueX, balanceY, reelGap, winMarkerY, reelY, valueRowY, chipStackY, buttonStripY, payoutImageY, upDownButtonOffset
        for (int v : new int[]{290, 10, 120, 200, 230, 10, 8, 150, 100, 230, 180, 260, 40, 20}) out.writeInt(v);
        // the versioned tail: hideChipStack, flipped, labelFillColor, chipStackX, chipStackY (again), betX, lineX
        out.writeBoolean(false);
        out.writeBoolean(false);
        for (int v : new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, 180, Integer.MIN_VALUE, Integer.MIN_VALUE}) out.writeInt(v);
        return b.toByteArray();
    }

    /**
     * Id 3, type 14, and id 4, type 15: a skin without header on the client's own pictures of its
     * type (every length 0, but type 15's jackpot picture, which loadSkin loads for 12 and 14 only
     * and the layout needs) whose bonus round is mode 3 (PuzzleBoard.paintGrid): six boxes at the
     * skin's positions, one blank strip of PuzzleBoard.cellFrameCount = 4 frames of 40x40 (closed, free,
     * shaking, opened).
     */
    static byte[] reelsSkin(DataOutputStream out, ByteArrayOutputStream b, int id) throws IOException {
        int type = id == 3 ? 14 : 15;
        out.writeUTF(name(id));
        out.writeByte(type);
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeBoolean(false);
        out.writeByte(13);
        byte[] jackpot = png(16, 16);
        for (int i = 0; i < 22; i++) out.writeInt(i == 14 && type == 15 ? jackpot.length : 0);
        if (type == 15) out.write(jackpot);
        colours(out, true);
        out.writeBoolean(true);
        ints(out, 0x360000, 0xF85C0F);
        out.writeBoolean(false);
        ints(out, GAME_PALETTE);
        for (int[] widths : REEL_WIDTHS) ints(out, widths);
        ints(out, 37, 16, 5, 16);
        ints(out, 13, 9, 12, 11, 12, 11);
        for (int v : new int[]{30, 89, 139}) out.writeInt(v); // betChipOffsetY, arrows
        if (type == 15) out.writeInt(0); // cellGap
        out.writeInt(93); // jackpotY
        out.writeByte(3);
        out.writeByte(0);
        byte[] boxes = png(160, 40);
        out.writeInt(boxes.length);
        out.write(boxes);
        out.writeInt(0);
        out.writeUTF("Pick a box");
        out.writeUTF("You win_Left:_boxes_box");
        out.writeByte(3);
        ints(out, 60, 120, 180, 60, 120, 180);
        for (int y : new int[]{120, 120, 120, 200, 200, 200}) out.writeInt(y);
        out.writeInt(100);
        out.writeInt(4);
        out.writeBoolean(false);
        out.writeBoolean(false);
        return b.toByteArray();
    }

    static byte[] registrationForm(Session s) throws IOException {
        s.form = "register";
        Forms.Packet p = new Forms.Packet(62, "4");
        p.entry("Name", "", 1, 3, 15);
        p.entry("Phone", "", 2, 6, 12);
        p.entry("Password*Repeat the password", "", 3, 4, 15);
        p.entry("E-mail", "", 7, 0, 30);
        p.entry("Date of birth", "", 4, 0, 10);
        p.entry("Country", "North*South*East*West", 5, 0, 0);
        return p.end(new String[]{config(4), config(0)}, new String[]{"t", "f"});
    }

    /** The answers of the registration form: name, phone, password, e-mail, date, country index. */
    static byte[] register(String[] values, Session s) throws IOException {
        s.form = null;
        String name = values[4], password = values[6];
        if (passwords.containsKey(name)) return message(40, "The name " + name + " is taken.");
        if (passwords.containsValue(password)) return message(40, "Please choose another password.");
        passwords.put(name, password);
        s.account = name;
        return message(75, "Welcome, " + name + ". Log in with your password from now on.");
    }

    /** The log-in screen has one field, the password that registration stored. */
    static byte[] logIn(String password, Session s) throws IOException {
        for (Map.Entry<String, String> account : passwords.entrySet()) {
            if (account.getValue().equals(password)) {
                s.account = account.getKey();
                // A bonus that an earlier session of this account left open comes back as 'O'.
                for (Session other : sessions.values()) {
                    if (other != s && other.bonus != null && s.account.equals(other.account)) {
                        s.bonus = other.bonus;
                        other.bonus = null;
                        return Games.resume(s.bonus);
                    }
                }
                return message(75, "Welcome back, " + s.account + ".");
            }
        }
        return message(40, "Wrong password.");
    }

    /** The deposit form: an amount field (mode 5) and an OK row, whose answer is refused unpaid. */
    static byte[] depositForm(Session s) throws IOException {
        s.form = "deposit";
        Forms.Packet p = new Forms.Packet(62, "0");
        p.item("9", "Deposit");
        p.item("12", "Amount");
        p.field("Amount", "", 5, 7);
        p.item("5", config(4));
        return p.end(new String[]{config(4), config(0)}, new String[]{"t", "f"});
    }

    static byte[] refusedUnpaid(String what) throws IOException {
        return message(40, what + " was refused: no payment was made.");
    }

    /** The account forms (sendAuth): "0" nickname and name (36), "1" share code (44), "2" e-mail and phone (45). */
    static byte[] accountForm(String[] fields, Session s) throws IOException {
        if (s.account == null) return message(40, "Log in first.");
        String[] names = fields[0].equals("0") ? new String[]{"nickname", "name"} : fields[0].equals("1") ? new String[]{"share code"} : new String[]{"e-mail", "phone"};
        Map<String, String> account = details.computeIfAbsent(s.account, k -> new HashMap<>());
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            account.put(names[i], fields[i + 1]);
            saved.append(i > 0 ? ", " : "").append(names[i]).append(' ').append(fields[i + 1]);
        }
        return message(37, "Saved for " + s.account + ": " + saved + ".");
    }

    static byte[] back(int screen, Session s) throws IOException {
        s.form = null;
        return message(screen, "");
    }

    // ---------------------------------------------------------------- reply builders

    /** 'K': go to a client screen; the text is what screens 37/40/47/75 show. */
    static byte[] message(int screen, String text) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte('K');
        out.writeByte(screen);
        out.writeUTF(text);
        return b.toByteArray();
    }

    /** 'E': an error the client shows on its error screen. */
    static byte[] error(int code, String text) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte('E');
        out.writeInt(code);
        out.writeUTF(text);
        return b.toByteArray();
    }

    /** 'S': a server screen with a title, a text and a Back command. */
    static byte[] screen(int screenId, String title, String text) throws IOException {
        Forms.Packet p = new Forms.Packet(screenId, "0");
        p.item("9", title);
        p.item("3", text);
        return p.end(new String[]{config(0)}, new String[]{"f"});
    }

    static String config(int slot) throws IOException {
        String value = ""; // the last line of a slot wins, as in the client
        for (String line : (Files.readString(configPath, StandardCharsets.UTF_8) + extraLines).split("\n")) {
            if (line.startsWith(slot + "=")) value = line.substring(line.indexOf('=') + 1);
        }
        return value;
    }

    /** MenuCanvas packets (MenuCanvas.loadState/readItem) and the answers it sends back. */
    static class Forms {
        static class Packet {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);

            Packet(int screenId, String packetType) throws IOException {
                out.writeByte('S');
                out.writeByte(screenId);
                out.writeUTF(packetType);
            }

            void item(String type, String text) throws IOException {
                out.writeUTF(type);
                out.writeUTF(text);
            }

            /** Item 24: an entry of a type-4 form; mode 1 text, 2 digits, 3 secret (asked twice), 4 date, 5 list (value "a*b*c"), 7 e-mail. */
            void entry(String label, String value, int mode, int minLength, int maxLength) throws IOException {
                out.writeUTF("24");
                out.writeUTF(label);
                out.writeUTF(value);
                out.writeUTF(String.valueOf(mode));
                out.writeUTF(String.valueOf(minLength));
                out.writeUTF(String.valueOf(maxLength));
                out.writeBoolean(true);
                out.writeUTF("");
            }

            /** Item 0: a field edited on the text input screen; mode 5 is an amount, 2 digits, else text. */
            void field(String label, String value, int mode, int maxLength) throws IOException {
                out.writeUTF("0");
                out.writeUTF(String.valueOf(mode));
                out.writeUTF(String.valueOf(maxLength));
                out.writeUTF(label);
                out.writeUTF(value);
                out.writeBoolean(true);
            }

            /** Ends the items; each command is a label and "t" (OK) or "f" (exit). */
            byte[] end(String[] labels, String[] kinds) throws IOException {
                out.writeUTF("1000");
                out.writeUTF(String.valueOf(labels.length));
                for (int i = 0; i < labels.length; i++) {
                    out.writeUTF(labels[i]);
                    out.writeUTF(kinds[i]);
                }
                return bytes.toByteArray();
            }
        }

        /** The UTF strings of a selection or form answer: "9", row, count, choice id, values. */
        static String[] values(byte[] raw) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
            List<String> values = new ArrayList<>();
            while (in.available() > 0) values.add(in.readUTF());
            return values.toArray(new String[0]);
        }
    }

    // ---------------------------------------------------------------- game rounds

    /**
     * Round results ('G', GameCanvas.loadGameState): random stops drawn with the reel weights of
     * GameTables and paid by its pay table, payTable[symbol][count - 1] per line bet for count
     * equal symbols from the left of a line.
     */
    static class Games {
        // GameTables.payTable, lineRows5x3, lineColumns3x3, lineRows3x3, reelWeights and threeReelWeights (read, not edited).
        static final int[][] PAYS = {{2,10,100,500,5000},{0,5,50,250,2500},{0,3,20,100,1000},{0,3,20,100,1000},
            {0,0,10,30,500},{0,0,5,25,300},{0,0,5,20,200},{0,0,5,20,200},{0,0,5,15,100},{0,0,5,15,100}};
        static final int[][] LINES = {{1,1,1,1,1},{0,0,0,0,0},{2,2,2,2,2},{0,1,2,1,0},{2,1,0,1,2},{0,0,1,0,0},
            {2,2,1,2,2},{1,0,0,0,1},{1,2,2,2,1},{0,1,1,1,0},{2,1,1,1,2},{0,0,1,2,2},{2,2,1,0,0},{1,2,1,0,1},{1,0,1,2,1}};
        static final int[][] GRID_COLUMNS = {{0,1,2},{0,1,2},{0,1,2},{0,1,2},{0,1,2},{0,0,0},{1,1,1},{2,2,2}};
        static final int[][] GRID_ROWS = {{1,1,1},{0,0,0},{2,2,2},{0,1,2},{2,1,0},{0,1,2},{0,1,2},{0,1,2}};
        static final int[][] REELS = {{1,2,3,2,4,6,7,7,12,14,1,2,2},{2,2,3,3,4,5,6,7,10,11,1,8,2},
            {1,2,2,2,3,4,5,6,12,14,2,9,2},{2,2,3,4,5,4,5,6,11,12,1,7,2},{1,2,2,3,5,6,7,8,11,13,1,3,2}};
        static final int[][] THREE_REELS = {{2,31,6,7,12,6},{2,28,8,10,10,6},{1,35,6,7,12,3}};
        static final int WILD = 10;
        // Symbols 11 and 12 pay no line; three or more 12s anywhere open a bonus round.
        static final String BONUS = "12";
        static int bonusEvery, messageEvery;

        /** An open bonus round: its game, line bet, picks left, total so far and opening round. */
        static class Bonus {
            int game, bet, picks = 3, total;
            String state; // the state-80 result, ending in the game's item id, for 'O'
        }

        /** A bonus pick (type 88) pays the line bet times 1 to 9; the last one ends with 99 and the total. */
        static byte[] pick(Session s) throws IOException {
            Bonus bonus = s.bonus;
            if (bonus == null) return error(501, "No bonus round is open.");
            if (s.balance == Integer.MIN_VALUE) s.balance = Integer.parseInt(config(122));
            int win = bonus.bet * (1 + random.nextInt(9));
            bonus.total += win;
            s.balance += win;
            if (--bonus.picks == 0) s.bonus = null;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeByte('G');
            out.writeUTF(bonus.game + "_0_0_" + bonus.bet + "_" + win + "_" + s.balance + (bonus.picks == 0 ? "_99_" : "_88_")
                    + bonus.total + "_" + bonus.picks + "_.");
            return b.toByteArray();
        }

        /** 'O': the round that opened a bonus still open, for TAP.openGame. */
        static byte[] resume(Bonus bonus) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeByte('O');
            out.writeUTF(bonus.state);
            return b.toByteArray();
        }

        static byte[] round(Request r, Session s) throws IOException {
            int game = Integer.parseInt(r.fields[0]);
            int stake = Math.max(0, Integer.parseInt(r.fields[1]));
            int lines = Integer.parseInt(r.fields[3]);
            // Real money (the client's realMoney) would need a deposit, and none is ever paid.
            if (r.fields[6].equals("true")) return refusedUnpaid("A real-money round");
            if (s.balance == Integer.MIN_VALUE) s.balance = Integer.parseInt(config(122));
            // Play credit, as the client tops it up itself: a short balance is refilled from slot 122.
            if (s.balance < stake) s.balance += Integer.parseInt(config(122));
            s.balance -= stake;
            String[] result;
            switch (game) {
                case 12: case 14: case 15: result = reels(stake, Math.max(1, Math.min(lines, game == 14 ? 5 : game == 15 ? 15 : 9))); break;
                case 13: result = grid(stake, Math.max(1, Math.min(lines, 8))); break;
                case 1: result = threeReels(stake); break;
                default: return error(501, "Game type " + game + " is not covered by the stand-in server.");
            }
            int win = Integer.parseInt(result[0]);
            s.balance += win;
            s.rounds++;
            // State 80: the round opens a bonus of three picks on the round's line bet.
            boolean bonus = (game == 12 || game == 14 || game == 15) && bonusEvery >= 0
                    && (Collections.frequency(Arrays.asList(result[2].split("\\*")), BONUS) >= 3 || bonusEvery > 0 && s.rounds % bonusEvery == 0);
            String state = game + "_0_0_" + stake + "_" + win + "_" + s.balance + (bonus ? "_80_" : "_99_") + result[1] + "_" + result[2] + "_";
            if (bonus) {
                s.bonus = new Bonus();
                s.bonus.game = game;
                s.bonus.bet = Math.max(1, stake / Math.max(1, lines));
                s.bonus.state = state + r.fields[4];
            }
            // Field 9, TAP.parseCommands: text*command ids*command labels*actions; id 32 opens the games list.
            state += messageEvery > 0 && s.rounds % messageEvery == 0 ? "Round " + s.rounds + " is played.*32*-1*Games*Play on*.*." : ".";
            System.out.println("round answer " + state);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeByte('G');
            out.writeUTF(state);
            return b.toByteArray();
        }

        /** A stop drawn with the weights of one reel (their sum is the reel's length). */
        static int stop(int[] weights, int symbols) {
            int total = 0;
            for (int i = 0; i < symbols; i++) total += weights[i];
            int pick = random.nextInt(total);
            for (int i = 0; i < symbols; i++) {
                if ((pick -= weights[i]) < 0) return i;
            }
            return 0;
        }

        /** Win, result field 7 and board field 8 for 5x3 reels with 13 symbols (10 is wild). */
        static String[] reels(int stake, int lines) {
            int[][] board = new int[5][3];
            for (int c = 0; c < 5; c++) {
                // The three symbols of a column differ, as on the client's own reels.
                do {
                    for (int row = 0; row < 3; row++) board[c][row] = stop(REELS[c], 13);
                } while (board[c][0] == board[c][1] || board[c][1] == board[c][2] || board[c][0] == board[c][2]);
            }
            int lineBet = stake / lines, win = 0;
            StringBuilder entries = new StringBuilder(), amounts = new StringBuilder();
            for (int line = 0; line < lines; line++) {
                int symbol = -1, count = 0;
                for (int c = 0; c < 5; c++) {
                    int cell = board[c][LINES[line][c]];
                    if (symbol < 0 && cell != WILD) symbol = cell;
                    if (cell != WILD && cell != symbol) break;
                    count++;
                }
                if (symbol < 0 || symbol >= PAYS.length || PAYS[symbol][count - 1] == 0 || lineBet == 0) continue;
                int pay = PAYS[symbol][count - 1] * lineBet;
                win += pay;
                // Two digits of line, then 58 + a mask of the paying columns, leftmost highest.
                entries.append(line < 10 ? "0" : "").append(line).append((char) (58 + (((1 << count) - 1) << (5 - count))));
                amounts.append(amounts.length() > 0 ? "*" : "").append(pay);
            }
            return new String[]{String.valueOf(win), win == 0 ? "0" : entries + "^" + amounts, cells(board)};
        }

        /** Game 13: 3x3, 11 symbols, 8 lines; three or more of symbol 9 pay a scatter bonus. */
        static String[] grid(int stake, int lines) {
            int[][] board = new int[3][3];
            for (int c = 0; c < 3; c++) {
                for (int row = 0; row < 3; row++) board[c][row] = stop(REELS[c], 11);
            }
            int lineBet = stake / lines, win = 0, count = 0, mask = 0, scatters = 0;
            List<String> amounts = new ArrayList<>(), paid = new ArrayList<>();
            for (int line = 0; line < lines; line++) {
                int symbol = board[GRID_COLUMNS[line][0]][GRID_ROWS[line][0]], n = 0;
                while (n < 3 && board[GRID_COLUMNS[line][n]][GRID_ROWS[line][n]] == symbol) n++;
                if (symbol >= 9 || PAYS[symbol][n - 1] == 0 || lineBet == 0) continue;
                int pay = PAYS[symbol][n - 1] * lineBet;
                win += pay;
                count++;
                amounts.add(String.valueOf(pay));
                paid.add(String.valueOf(line));
            }
            // The mask has one bit per cell, row by row from the top, the first cell highest.
            for (int row = 0; row < 3; row++) {
                for (int c = 0; c < 3; c++) {
                    mask <<= 1;
                    if (board[c][row] == 9) {
                        mask |= 1;
                        scatters++;
                    }
                }
            }
            int bonus = scatters >= 3 ? scatters * stake : 0;
            win += bonus;
            String result = count + "*" + (count == 0 ? "x" : String.join("^", amounts)) + "*" + (count == 0 ? "0" : String.join("^", paid))
                    + "*" + (bonus > 0 ? 1 : 0) + "*" + bonus + "*" + Integer.toHexString(bonus > 0 ? mask : 0);
            return new String[]{String.valueOf(win), result, cells(board)};
        }

        /** Game 1: three reels of 6 symbols, one line; field 7 flags the paying reels. */
        static String[] threeReels(int stake) {
            int[] stops = new int[3];
            for (int c = 0; c < 3; c++) stops[c] = stop(THREE_REELS[c], 6);
            int n = 1;
            while (n < 3 && stops[n] == stops[0]) n++;
            int win = PAYS[stops[0]][n - 1] * stake;
            String flags = (win > 0 ? "1" : "0") + "*" + (win > 0 && n > 1 ? "1" : "0") + "*" + (win > 0 && n > 2 ? "1" : "0");
            return new String[]{String.valueOf(win), flags, stops[0] + "*" + stops[1] + "*" + stops[2]};
        }

        /** The board column by column, joined with '*'. */
        static String cells(int[][] board) {
            StringBuilder b = new StringBuilder();
            for (int[] column : board) {
                for (int cell : column) b.append(b.length() > 0 ? "*" : "").append(cell);
            }
            return b.toString();
        }
    }
}
