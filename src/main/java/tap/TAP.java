/*
 * Runs a MIDP application that starts a worker thread from startApp, reads or seeds a server list
 * in the "ad" record store, and tries the servers one at a time through loadNextServer, which
 * shows the error canvas once the list is used up. Configuration text passed to launch is parsed
 * line by line into the static stringTable, and startGame then turns numbered slots into games,
 * bet levels, menus and flags, nulling many slots once they are read. Screen changes go through
 * showScreen and screenId, and both commandAction and handleSelection choose their action from
 * screenId alone. The static recordStore is shared by all store helpers: records starting with
 * byte -128 are installed items, a record starting with -127 and longer than one byte holds menu
 * pictures, and the first record with any other first byte holds the server count and list.
 */
package tap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.ImageMenuItem;
import unnamed.MenuCanvas;
import unnamed.MenuController;
import unnamed.RequestSender;
import unnamed.RsaNumber;
import unnamed.TextInputScreen;

public class TAP extends MIDlet implements Runnable, CommandListener {
    /**
     * Set in the constructor, so getInstance returns null until the MIDlet has been constructed.
     */
    private static TAP instance = null;

    /* Display instance and startup state */
    public Display display;
    public boolean appReady = false;
    /**
     * Set by showError and cleared by prepareGame before a game screen is built.
     */
    protected boolean errorShown;
    public boolean quitPending;
    public boolean restoring;

    /**
     * Filled by startGame from slot 192, split on '_' with a limit of five; handleDefault reads
     * the first field and screens 66 and 67 open the third as a URL.
     */
    public String[] updatePrompt = null;
    /**
     * Creation time; startGame sleeps until at least 3000 ms have passed since it.
     */
    long startTime = System.currentTimeMillis();
    public String socketUrl = null;
    /**
     * Guards startApp so the worker thread starts once, even when the platform calls startApp
     * again after a pause.
     */
    private boolean started = false;

    /**
     * With cacheEnabled false, startGame calls startFlow itself; with it true, startFlow waits
     * until cacheReady is set.
     */
    public boolean cacheEnabled = false;
    public boolean cacheReady = false;
    /**
     * When true, startFlow goes straight to screen 31 and skips the splash checks.
     */
    public boolean directMode = false;

    public MenuCanvas canvas;
    public byte[] appBytes;
    /**
     * Time a game or level was opened, 0 until then; handleSelection drops game-screen messages
     * within 4 s of it.
     */
    long gameOpenTime = 0L;

    /* MIDP Commands */
    public Command primaryCommand;
    public Command secondaryCommand;
    /**
     * Both stay -1 until parseCommands reads them; a non-empty action field replaces the id with
     * 62.
     */
    public int primaryCmdId = -1;
    public int secondaryCmdId = -1;
    public String gameMessage = "";
    public String primaryAction;
    public String secondaryAction;
    public boolean commandsSet;
    public boolean pendingRefresh;

    /**
     * Filled by parseConfig in the order of the configuration lines, with "N=value" lines
     * overriding slot N; startGame, parseMenus and startFlow null many slots after reading them,
     * so such a slot can be read only once.
     */
    public static String[] stringTable = new String[195];
    public static final String elevenText = String.valueOf(11);

    /* Server list */
    private int serverIndex = -1;
    private String[] servers = null;

    public String message;
    /**
     * loadNextServer keeps -100 and -101 and turns every other value into -1001 when the list is
     * exhausted; buildErrorMessage formats the final text from it.
     */
    public int errorCode = -1010;

    /* Game configuration */
    public int[] gameIds;
    public String[] gameNames;
    public String[] gameUrls;
    public String[] pageLabels;
    /**
     * Index into gameIds and gameNames for openGame and into menuIds for prepareGame;
     * handleSelection sets it from the chosen row.
     */
    public int selectedGame;
    /**
     * Parsed from the comma list in slot 49; betLevelIndex points at the entry equal to slot 50.
     */
    public int[] betLevels;
    public int betLevelIndex;
    public String lastServer;
    public boolean purchased;
    public boolean realMoney;
    public int realBalance;
    /**
     * demoBalance starts at 10000 in the constructor and is replaced by slot 122 in startGame;
     * syncBalance and setBalance pick between the two balances by realMoney.
     */
    public int demoBalance;
    public int currentBet;
    // currency symbol index (MenuCanvas.currencySymbols), set by server element 16
    public int currencyIndex;
    public boolean requireAuth = false;
    /**
     * Drives commandAction and handleSelection; showScreen copies the old value into
     * previousScreenId before replacing it.
     */
    public int screenId;
    public int previousScreen;
    public int jackpotBase;
    public String pendingText;
    public boolean firstRun = true;
    public Displayable currentScreen = null;
    /* Menu pages (MenuController, ImageMenuItem) */
    public String serverText;
    public String numericPrefill;
    public String playerName;
    public boolean hasPlayer;
    public boolean showAll;
    // the first remove request asks, the next one deletes
    public boolean askBeforeRemove = true;
    // argument of the last play/remove icon command, "type_2_id" or "id"
    public String targetText;
    public int selectedRow;
    /**
     * Set by the menu handlers just before they send a request or switch screens, for example to
     * 56 by openGame.
     */
    public byte pendingScreen;
    public String selectedOption;
    public String password = "";
    /**
     * Sized from the leading count in slot 39 by startGame; the entries stay 0 here.
     */
    public int[] itemCounts;
    public String fallbackText = null;
    public String extraText = null;
    public int maxPages = 1;
    public String hostName = null;
    public String userId = null;
    public String loginId = null;
    public String regCode = null;
    public String serverName = null;
    public String serverAddr = null;
    public boolean checkedAccount = false;
    /**
     * startGame accepts 1, 2 or 4 from slot 191 and turns any other value into 4.
     */
    public int connectionMode = 1;
    public String shareText = null;
    public boolean licensed = false;
    public String nickname;
    public String email;
    public String phone;
    public boolean soundOn;
    public boolean vibrate = true;
    public boolean pauseOnCall;
    public boolean hasNicknameForm;
    public boolean hasContactForm;
    public boolean hasShareForm;
    public boolean debugLog;
    public RsaNumber rsaExponent;
    public RsaNumber rsaModulus;

    /* Network */
    public String serverUrl;
    public String defaultServers = "4_alphahost,betahost,http://www.primary.example/,http://wap.mirror.example/";
    public RequestSender requestSender;
    public String sessionKey;
    public int requestRetries;
    public byte[] outboundBytes;
    public byte[] inboundBytes;
    public String pinCode = null;
    public String selectedName = null;
    public int gameType;
    public String[] itemNames = null;
    /**
     * itemNames, itemIds, itemTypes and itemData are parallel arrays filled by loadRecords from
     * -128 records, so index n describes the same item in each.
     */
    public byte[] itemIds = null;
    public byte[] itemTypes = null;
    public byte[][] itemData = null;
    public boolean needsLogin = true;
    /**
     * Read from slot 193 in startGame.
     */
    public int maxRetries;

    /* Loading state */
    public long loadStart;
    /**
     * Item ids of the two built-in games, parallel to gameIds and filled from their configuration
     * rows.
     */
    public int[] gameItemIds;
    public int gameItemId;
    public int balance;
    public int requiredStake;
    public boolean paused = false;

    public static final String[] errorMessages = {"critical tunnel failure",
        "apn is not specified", "null"};

    /* Command system */
    public String[] extraRowTitles;
    public char[] mainExtraKeys;
    public char[] memberExtraKeys;
    public char[] accountExtraKeys;
    public int[] mainExtraTitleIds;
    public int[] memberExtraTitleIds;
    public int[] accountExtraTitleIds;
    public int[] mainExtraPositions;
    public int[] memberExtraPositions;
    public int[] accountExtraPositions;
    public String[] mainOptions;
    public String[] memberOptions;
    /**
     * 0 or 1; becomes 1 when startGame inserts the extra member row, shifting memberOptions
     * lookups from index 1 on.
     */
    private int memberOptionOffset = 0;
    /**
     * Comma list of installed item ids, or "-1" when there are none, sent with each registration
     * request.
     */
    private String activeIds;
    public TextInputScreen inputScreen;
    public ImageMenuItem[] menuItems;
    public String[] menuLabels;
    public boolean trialMode;
    /**
     * Entry id - 1 is set for each installed item whose id is 1 to 4.
     */
    private boolean[] itemFlags;
    public String gameTitle;
    /**
     * Each allows one recovery attempt when buildMenu fails; neither flag is cleared anywhere in
     * this class.
     */
    private boolean retriedPrimary = false;
    private boolean retriedFallback = false;

    /**
     * Ids from slot 167 in menu order; negative values are built-in games and the others are
     * compared with itemIds.
     */
    public int[] menuIds = null;
    public int pollDelay = 50;
    public int pollTimeout = 2500;
    int previousScreenId = 0;
    /**
     * Shared by every store helper; openStore replaces it and closeStore closes it, so a helper
     * must run while it is open or open it first.
     */
    private static RecordStore recordStore = null;
    public String debugText = null;

    public TAP() {
        purchased = false;
        realMoney = false;
        demoBalance = 10000;
        requestRetries = 0;
        // The value has the form count, '_', then comma-separated entries, which run splits into
        // servers.
        serverUrl = getProperty("Servers", this.defaultServers);
        socketUrl = getAppProperty("SocketURL");
        instance = this;
    }

    protected void startApp() {
        if (!started) {
            started = true;
            new Thread(this).start();
        }
    }

    /**
     * Runs on the worker thread started by startApp: gets the Display, shows the splash screen 1,
     * then loads the server list and starts the first server attempt.
     */
    public void run() {
        try {
            display = Display.getDisplay(this);
        } catch (Exception e) {
        }
        canvas = new MenuCanvas(this);
        showScreen(1);
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        int serverCount = 0;
        // openStore is true only for a store with no records, that is, the first run; the list
        // from serverUrl is then saved, otherwise the saved list is read back. The store is left
        // open here, and collectIds in loadNextServer reads from it.
        if (openStore()) {
            int count = 0;
            // For example "2_a,b" gives a count of 2 and the list "a,b", which is split again into
            // two entries.
            String[] parts = RequestSender.split(this.serverUrl, '_', 2);
            count = Integer.parseInt(parts[0]);
            writeRecord(count, parts[1]);
            this.servers = RequestSender.split(parts[1], ',', count);
        } else {
            try {
                this.servers = readServers();
            } catch (Exception e) {
            }
            serverCount = this.servers.length;
        }
        loadNextServer();
    }

    /**
     * Advances to the next server and sends it the registration request, clearing rsaExponent before
     * each attempt. serverIndex starts at -1, so the first call uses entry 0. Once every entry has
     * been tried, errorCode -100 and -101 are kept, any other code becomes -1001, and the error
     * canvas is shown.
     */
    public void loadNextServer() {
        this.rsaExponent = null;
        if (++this.serverIndex == this.servers.length) {
            if ((this.errorCode != -101) && (this.errorCode != -100)) {
                this.errorCode = -1001;
            }
            showError(this.currentScreen, true);
        } else {
            String prefix = "http://";
            if (this.servers[this.serverIndex].startsWith(prefix)) {
                this.serverUrl = this.servers[this.serverIndex];
            } else {
                this.serverUrl = (prefix + (Character.isDigit(this.servers[this.serverIndex].charAt(0)) ? this.servers[this.serverIndex] : new StringBuffer().append("www.").append(this.servers[this.serverIndex]).append(".com").toString()) + "/");
            }
            try {
                // collectIds enumerates the static store, so it must still be open; a failure
                // there or in the send skips this server by index.
                this.activeIds = collectIds();
                new RequestSender().sendRegistrationInfo(this.serverIndex, this.activeIds);
            } catch (Exception e) {
                new RequestSender().skipServer(this.serverIndex);
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public static TAP getInstance() {
        return instance;
    }

    /**
     * Game type 12 is set before the configuration is parsed.
     */
    public boolean launch(String config) {
        this.gameType = 12;
        return startGame(config);
    }

    /**
     * Fills stringTable from configuration text one line at a time; a line ends at '\n' or '\r',
     * and a final line with neither is dropped. Lines starting with '#' take no slot, and
     * "#DB_START" lifts the slot limit from 175 to the table end. A line "N=value" whose N parses
     * as an int is held back and written to slot N after all lines, so "A\n5=B\nC\n" gives slot 0
     * "A", slot 1 "C" and slot 5 "B". Returns whether slot 184 is set; any exception stops parsing
     * and is ignored.
     */
    public static boolean parseConfig(String text, TAP app) {
        StringBuffer sb = new StringBuffer();
        int slot = 0;
        try {
            Vector overrides = new Vector();
            boolean inComment = false;
            boolean hasEquals = false;
            String dbStartMarker = "#DB_START";
            boolean pastDbStart = false;
            int length = text.length();
            for (int pos = 0; pos < length; pos++) {
                char c = text.charAt(pos);
                // An empty line, such as the gap inside "\r\n", has nothing buffered and takes no
                // slot.
                if ((c == '\n') || (c == '\r')) {
                    if (hasEquals) {
                        String[] pair = new String[2];
                        try {
                            String line = new String(sb);
                            pair[0] = line.substring(0, line.indexOf("="));
                            pair[1] = line.substring(line.indexOf("=") + 1);
                            // A non-numeric key throws here and leaves the buffer as it is, so
                            // "title=x" is stored as an ordinary line.
                            Integer.parseInt(pair[0]);
                            overrides.addElement(pair);
                            sb = new StringBuffer();
                        } catch (Exception e) {
                        }
                    }
                    if (sb.length() > 0) {
                        if (inComment) {
                            if (new String(sb).equals(dbStartMarker)) {
                                pastDbStart = true;
                            }
                        } else {
                            // Before the marker only slots 0 to 175 fill; after it filling
                            // continues up to slot 194, and further lines are dropped.
                            if ((pastDbStart && (slot < stringTable.length)) || (!pastDbStart && (slot <= 175))) {
                                stringTable[slot] = new String(sb);
                                slot++;
                            }
                        }
                    }
                    inComment = false;
                    hasEquals = false;
                    sb = new StringBuffer();
                } else {
                    if (inComment) {
                        sb.append(c);
                    } else if (c == '#') {
                        // a comment line keeps its leading '#' so markers like "#DB_START" match
                        inComment = true;
                        sb.append(c);
                    } else {
                        if (c == '=') {
                            hasEquals = true;
                        }
                        sb.append(c);
                    }
                }
            }
            for (int i = 0; i < overrides.size(); i++) {
                String[] pair = (String[]) overrides.elementAt(i);
                stringTable[Integer.parseInt(pair[0])] = pair[1];
            }
            // Slots 176 and 177 carry a server count and list that replace the saved list record,
            // and are then cleared; updateRecord needs the store open, and closeStore follows.
            updateRecord(Integer.parseInt(stringTable[176]), stringTable[177]);
            stringTable[176] = null;
            stringTable[177] = null;
            closeStore();
        } catch (Exception e) {
        }
        return stringTable[184] != null;
    }

    /**
     * When updatePrompt[0] starts with 'f', trial mode calls sendReq and otherwise screen 31 is
     * shown. For any other first char, the second char picks 66 ('m') or 67 ('n'), and other chars
     * change no screen. The splash images are dropped in every case.
     */
    private void handleDefault() {
        if (this.updatePrompt[0].startsWith("f")) {
            if (this.trialMode) {
                new RequestSender().sendReq();
            } else {
                showScreen(31);
            }
        } else {
            // charAt(1) needs a first field of at least two characters.
            switch (this.updatePrompt[0].charAt(1)) {
                case 'm':
                    showScreen(66);
                    break;
                case 'n':
                    showScreen(67);
            }
        }
        this.canvas.splashTop = null;
        this.canvas.splashBottom = null;
    }

    /**
     * Records the old screen in previousScreenId, clears currentScreen and lets a new
     * MenuController build and show the screen; its errors are ignored, leaving screenId already
     * changed.
     */
    public void showScreen(int screen) {
        this.previousScreenId = this.screenId;
        this.screenId = screen;
        this.currentScreen = null;
        try {
            new MenuController(this).showScreen(screen, this.display);
        } catch (Exception e) {
        }
    }

    /**
     * The argument is split on '_'. Field 0 is the game type and field 9 an item id. A non-zero
     * item id not found in itemIds goes to screen 56.
     */
    public void openGame(String state) {
        this.realMoney = true;
        System.gc();
        String[] fields = RequestSender.split(state, '_', -1);
        GameCanvas game = null;
        this.gameType = Integer.parseInt(fields[0]);
        // There is no break, so the last matching index wins; with no match selectedGame keeps its
        // old value.
        for (int k = 0; k < this.gameIds.length; k++) {
            if (this.gameIds[k] == this.gameType) {
                this.selectedGame = k;
            }
        }
        int itemId = Integer.parseInt(fields[9]);
        if (itemId != 0) {
            int k;
            for (k = 0; (k < this.itemIds.length) && (this.itemIds[k] != itemId); k++) {
            }
            if (k == this.itemIds.length) {
                showScreen(56);
                return;
            }
        }
        // currentScreen is built here, so prepareGame(true) only clears menuItems and errorShown.
        this.currentScreen = new GameCanvas(this.gameType, Integer.parseInt(fields[9]));
        // The bet starts at the first level, not at betLevelIndex.
        this.currentBet = this.betLevels[0];
        try {
            prepareGame(true);
            // screenId 2 routes later commands and selections to the game branches.
            this.screenId = 2;
            game = (GameCanvas) this.currentScreen;
        } catch (Exception e) {
        }
        // loadGameState gets the whole state string; the game's ready flag then picks the start
        // message or screen 56.
        game.loadGameState(state, true);
        game.resumeBonus();
        this.pendingScreen = 56;
        if (game.ready) {
            // Slot 112 is formatted with the game name as {0}.
            this.message = formatString(112, new String[]{this.gameNames[this.selectedGame]});
            this.canvas.showMessage(getAppProperty("MIDlet-Name"), false, true, false, this.currentScreen);
        } else {
            showScreen(56);
        }
    }

    /**
     * With gameBuilt true, only menuItems is dropped and errorShown cleared, because the
     * caller has already built currentScreen.
     */
    public void prepareGame(boolean gameBuilt) {
        this.menuItems = null;
        System.gc();
        try {
            this.errorShown = false;
            if (!gameBuilt) {
                // Negative menu ids are built-in games at id + 2 (-2 gives 0, -1 gives 1). Other
                // ids index the item arrays, with itemTypes as the game type and itemIds as the
                // item id.
                if (this.menuIds[this.selectedGame] < 0) {
                    this.gameType = this.gameIds[(this.menuIds[this.selectedGame] + 2)];
                    this.gameItemId = this.gameItemIds[(this.menuIds[this.selectedGame] + 2)];
                } else {
                    this.gameType = this.itemTypes[this.menuIds[this.selectedGame]];
                    this.gameItemId = this.itemIds[this.menuIds[this.selectedGame]];
                }
                this.currentScreen = new GameCanvas(this.gameType, this.gameItemId);
                // setCurrent is skipped when the new canvas is already on display.
                if (this.display.getCurrent() != this.currentScreen) {
                    this.display.setCurrent(this.currentScreen);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The Command and Displayable are not examined; screenId alone picks the back target or the
     * request to send. Exceptions are printed and otherwise ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        try {
            switch (this.screenId) {
                // Leaving a game rebuilds the menu from the store, then cancels any request and
                // shows the menu canvas.
                case 2:
                    refreshMenu(false);
                    closeGame();
                    return;
                case 33:
                case 57:
                    // The menu is rebuilt only when menuItems was dropped, as prepareGame and case
                    // 73 do.
                    if (this.menuItems == null) {
                        refreshMenu(false);
                    }
                    this.canvas.restoreSavedScroll();
                    showScreen(32);
                    return;
                case 35:
                    // Falls through to case 55 after clearing the typed password.
                    this.password = "";
                case 55:
                    showScreen(31);
                    return;
                case 40:
                case 41:
                case 43:
                case 49:
                case 50:
                case 32:
                    // purchased picks the member menu 56 over the main menu 31.
                    if (this.purchased) {
                        showScreen(56);
                    } else {
                        showScreen(31);
                    }
                    return;
                case 36:
                    // Screen 36 returns to 56 when it was opened from there, otherwise to 48.
                    if (this.previousScreenId == 56) {
                        showScreen(56);
                    } else {
                        showScreen(48);
                    }
                    return;
                case 37:
                case 48:
                    showScreen(56);
                    return;
                case 47:
                    showScreen(36);
                    return;
                case 44:
                case 45:
                case 46:
                    showScreen(48);
                    return;
                case 42:
                    showScreen(41);
                    return;
                case 62:
                    // Screens 62 and 70 send a payload with no data and a 25 s timeout, of type 20
                    // or 70.
                    this.requestSender = new RequestSender(this);
                    this.requestSender.sendPayload((byte) 20, null, 25000L);
                    return;
                case 70:
                    this.requestSender = new RequestSender(this);
                    this.requestSender.sendPayload((byte) 70, null, 25000L);
                    return;
                case 67:
                    // Same choice as the 'f' branch of handleDefault.
                    if (this.trialMode) {
                        new RequestSender().sendReq();
                    } else {
                        showScreen(31);
                    }
                    return;
                case 64:
                case 65:
                case 63:
                    showScreen(32);
                    return;
                case 73:
                    showScreen(33);
                    // menuItems is dropped after the switch, so the next back command on 33 or 57
                    // rebuilds it.
                    this.menuItems = null;
                    System.gc();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true loads balance from realBalance or demoBalance, depending on realMoney. false
     * stores it back. In the normal mode a non-positive value is first replaced by slot 122.
     */
    public void syncBalance(boolean load) {
        if (load) {
            if (this.realMoney) {
                this.balance = this.realBalance;
            } else {
                this.balance = this.demoBalance;
            }
        } else if (this.realMoney) {
            this.realBalance = this.balance;
        } else {
            if (this.balance <= 0) {
                // Slot 122 must still hold a number here; startGame does not null it.
                this.balance = Integer.parseInt(stringTable[122]);
            }
            this.demoBalance = this.balance;
        }
    }

    /**
     * Writes amount into whichever balance realMoney selects, without touching balance itself.
     */
    public void setBalance(int amount) {
        if (this.realMoney) {
            this.realBalance = amount;
        } else {
            this.demoBalance = amount;
        }
    }

    /**
     * Cancels the pending request, frees the game images and returns to the menu canvas;
     * currentScreen must be a GameCanvas or the cast throws.
     */
    public void closeGame() {
        if (null != this.requestSender) {
            this.requestSender.cancel();
        }
        GameCanvas game = (GameCanvas) this.currentScreen;
        game.clearImages();
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    /**
     * Clears the request, the purchase and real-money flags and rsaExponent before showing the
     * main menu 31.
     */
    public void resetToMenu() {
        this.requestSender = null;
        this.purchased = false;
        this.realMoney = false;
        this.rsaExponent = null;
        showScreen(31);
    }

    /**
     * Counts commas to size the split, so "a,,b" asks for three fields and a string without commas
     * for one.
     */
    public static String[] splitCsv(String csv) {
        int count = 1;
        for (int i = 0; i < csv.length(); i++) {
            if (csv.charAt(i) == ',') {
                count++;
            }
        }
        return RequestSender.split(csv, ',', count);
    }

    /**
     * Inserts a decimal point two digits from the right and pads short values: "5" gives "0.05",
     * "42" gives "0.42" and "12345" gives "123.45".
     */
    public static String centsToString(String cents) {
        if (cents.length() < 3) {
            if (cents.length() == 1) {
                return new StringBuffer().append("0.0").append(cents).toString();
            }
            return new StringBuffer().append("0.").append(cents).toString();
        }
        return new StringBuffer().append(cents.substring(0, cents.length() - 2)).append(".").append(cents.substring(cents.length() - 2)).toString();
    }

    /**
     * Turns a decimal amount into cents, keeping at most two fraction digits: "12" and "12." give
     * 1200, "12.5" gives 1250, "12.34" gives 1234, and "12.345" drops the 5 and also gives 1234.
     * Integer.parseInt throws when the joined digits are not a number.
     */
    public static int parseCents(String amount) {
        int cents;
        int point = amount.indexOf('.');
        if ((point == -1) || (point == amount.length() - 1)) {
            cents = Integer.parseInt(new StringBuffer().append(point == -1 ? amount : amount.substring(0, point)).append("00").toString());
            return cents;
        }
        if (point == amount.length() - 2) {
            cents = Integer.parseInt(new StringBuffer().append(amount.substring(0, point).concat(amount.substring(point + 1))).append("0").toString());
        } else if (point < amount.length() - 3) {
            cents = Integer.parseInt(amount.substring(0, point).concat(amount.substring(point + 1, point + 3)));
        } else {
            cents = Integer.parseInt(amount.substring(0, point).concat(amount.substring(point + 1)));
        }
        return cents;
    }

    /**
     * Replaces {0}, {1}, ... in the given slot with the arguments; "Get {0} now" with "Chess" gives
     * "Get Chess now". Each marker is searched only after the previous one, so markers must appear
     * in order and each is replaced once. A missing marker leaves its argument out.
     */
    public static String formatString(int slot, String[] args) {
        String result = "";
        String rest = stringTable[slot];
        String before = "";
        int at = 0;
        for (int i = 0; i < args.length; i++) {
            String marker = new StringBuffer().append("{").append(i).append("}").toString();
            at = rest.indexOf(marker);
            if (at >= 0) {
                before = rest.substring(0, at);
                result = new StringBuffer().append(result).append(before).append(args[i]).toString();
                rest = rest.substring(at + marker.length());
            }
        }
        // Text after the last matched marker, or the whole slot when none matched, is appended.
        result = new StringBuffer().append(result).append(rest).toString();
        return result;
    }

    /**
     * Returns the application descriptor attribute, or defaultValue when it is absent.
     */
    public String getProperty(String key, String defaultValue) {
        String value = getAppProperty(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Acts on a selection message for the current screen. Payload screens forward the raw bytes;
     * otherwise the message is read as UTF fields and screenId picks the handler, which usually
     * changes screen and may send a request. Any exception, checked or not, is rethrown unchecked
     * to the caller.
     */
    public void handleSelection(byte[] data) {
        try {
            // On screens 62 and 70, and on screen 2 when gameType is 9, the bytes go to the
            // server unparsed. The type is 20 with a 20 s timeout by default, 50 on screen 2, and
            // 70 with 170 s on screen 70.
            if ((this.screenId == 62) || (this.screenId == 70) || ((this.gameType == 9) && (this.screenId == 2))) {
                int type = 20;
                long timeoutMs = 20000L;
                switch (this.screenId) {
                    case 2:
                        type = 50;
                        break;
                    case 70:
                        type = 70;
                        timeoutMs = 170000L;
                        break;
                }
                this.requestSender = new RequestSender(this);
                this.requestSender.sendPayload((byte) type, data, timeoutMs);
                return;
            }
            // Message layout starts with four UTF fields. The second is the chosen row, and the
            // third and fourth must parse as ints or the exception is rethrown. Form screens read
            // further UTF fields in pairs and skip the first of each pair.
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            String header = in.readUTF();
            this.selectedRow = Integer.parseInt(in.readUTF());
            int elementCount = Integer.parseInt(in.readUTF());
            int choiceId = Integer.parseInt(in.readUTF());
            switch (this.screenId) {
                // A selection on the splash screen 1 ends the MIDlet.
                case 1:
                    notifyDestroyed();
                    break;
                case 2:
                    // On the game screen, messages within 4 s of opening a level or game are
                    // dropped. A gameOpenTime of 0 means none has been opened yet.
                    if ((System.currentTimeMillis() - this.gameOpenTime < 4000L) && (this.gameOpenTime > 0L)) {
                        return;
                    }
                    break;
                default:
                    break;
                case 32:
                    selectGame(this.selectedRow);
                    break;
                // Extra main-menu rows are checked first; the break leaves only the loop, so the
                // fixed option chain below still runs.
                case 31:
                    this.selectedOption = this.canvas.getItemText(this.selectedRow);
                    this.pendingScreen = 31;
                    for (int i = 0; i < this.mainExtraPositions.length; i++) {
                        if (this.extraRowTitles[this.mainExtraTitleIds[i]].endsWith(this.selectedOption)) {
                            showScreen(62);
                            new RequestSender().sendCharCode(this.selectedRow, this.mainExtraKeys[i]);
                            break;
                        }
                    }
                    // Matching is by suffix, so a stored option such as "*l*Help" matches the
                    // selected text "Help". mainOptions must hold ten entries for the last
                    // branches, and fewer throw once reached.
                    if (this.mainOptions[0].endsWith(this.selectedOption)) {
                        // With requireAuth the purchase flag is cleared and the login screen 35 is
                        // shown; otherwise setup is requested at once behind the wait screen 62.
                        if (this.requireAuth) {
                            this.purchased = false;
                            showScreen(35);
                        } else {
                            showScreen(62);
                            new RequestSender().sendSetup();
                        }
                    } else if (this.mainOptions[1].endsWith(this.selectedOption)) {
                        try {
                            this.inputScreen.ignoreRelease = true;
                            showScreen(62);
                            new RequestSender().sendSetup();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (this.mainOptions[2].endsWith(this.selectedOption)) {
                        showScreen(49);
                    } else if (this.mainOptions[3].endsWith(this.selectedOption)) {
                        // The games grid opens in demo mode, with realMoney false.
                        this.realMoney = false;
                        this.canvas.resetPosition();
                        showScreen(32);
                        this.pendingScreen = 32;
                    } else if (this.mainOptions[4].endsWith(this.selectedOption)) {
                        this.realMoney = false;
                        this.purchased = false;
                        showScreen(41);
                    } else if (this.mainOptions[5].endsWith(this.selectedOption)) {
                        showScreen(62);
                        new RequestSender().sendCharCode(this.selectedRow, 'p');
                    } else if (this.mainOptions[6].endsWith(this.selectedOption)) {
                        showScreen(55);
                    } else if (this.mainOptions[7].endsWith(this.selectedOption)) {
                        showScreen(62);
                        new RequestSender().sendCharCode(this.selectedRow, 'm');
                    } else if (this.mainOptions[8].endsWith(this.selectedOption)) {
                        showScreen(50);
                    } else if (this.mainOptions[9].endsWith(this.selectedOption)) {
                        notifyDestroyed();
                    }
                    break;
                // The row equal to slot 118 goes back to the grid; any other row falls through to
                // the bet choice of case 33.
                case 57:
                    if (this.canvas.getItemText(this.selectedRow).equals(stringTable[118])) {
                        showScreen(32);
                        break;
                    }
                case 33:
                    this.canvas.showLoading(false);
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                    // selectedRow is the chosen row and indexes betLevels directly.
                    this.currentBet = this.betLevels[this.selectedRow];
                    // Marks the open time so the 4 s guard on screen 2 applies.
                    this.gameOpenTime = System.currentTimeMillis();
                    System.gc();
                    try {
                        prepareGame(false);
                        this.screenId = 2;
                        this.display.setCurrent(this.currentScreen);
                    } catch (Exception e) {
                    }
                    break;
                case 35:
                    // Row 1 submits the password, the second UTF field after one skipped field;
                    // any other row asks the server with key 'f'.
                    if (this.selectedRow == 1) {
                        try {
                            in.readUTF();
                            this.password = in.readUTF();
                            this.requestSender = new RequestSender();
                            this.requestSender.sendPassword();
                        } catch (Exception e) {
                            // Read or send failures show their message under the title in slot 30.
                            this.message = e.getMessage();
                            this.canvas.showMessage(stringTable[30], false, false, false, null);
                        }
                    } else {
                        showScreen(62);
                        this.requestSender = new RequestSender();
                        this.requestSender.sendCharCode(0, 'f');
                    }
                    break;
                case 50:
                    new RequestSender().sendPhoneQuery();
                    break;
                case 63:
                    this.selectedOption = this.canvas.getItemText(this.selectedRow);
                    this.pendingScreen = 63;
                    // Rows 0 to 3 are fixed: a 'v' request, setup or login, screen 42, and the
                    // grid with 31 as the return screen.
                    switch (this.selectedRow) {
                        case 0:
                            new RequestSender(this).sendWithAppId("v");
                            break;
                        case 1:
                            if (this.requireAuth) {
                                showScreen(35);
                            } else {
                                this.pendingScreen = 63;
                                this.inputScreen.ignoreRelease = true;
                                showScreen(62);
                                new RequestSender().sendSetup();
                            }
                            break;
                        case 2:
                            showScreen(42);
                            break;
                        case 3:
                            this.pendingScreen = 31;
                            showScreen(32);
                    }
                    break;
                case 64:
                case 65:
                    this.selectedOption = this.canvas.getItemText(this.selectedRow);
                    // Screen 64 or 65 is kept as the return screen; rows 0 to 2 send 'v', 'o' and
                    // 'c'.
                    this.pendingScreen = (byte) this.screenId;
                    switch (this.selectedRow) {
                        case 0:
                            new RequestSender(this).sendWithAppId("v");
                            break;
                        case 1:
                            new RequestSender(this).sendWithAppId("o");
                            break;
                        case 2:
                            new RequestSender(this).sendWithAppId("c");
                            break;
                        case 3:
                            showScreen(42);
                            break;
                        case 4:
                            this.pendingScreen = 56;
                            showScreen(32);
                    }
                    break;
                case 36:
                case 44:
                case 45:
                    // All four fields are blanked first, so those not on this form are sent empty.
                    this.nickname = "";
                    this.shareText = "";
                    this.email = "";
                    this.phone = "";
                    try {
                        switch (this.screenId) {
                            case 36:
                                in.readUTF();
                                this.nickname = in.readUTF();
                                // When slot 186 lists several names, the next field is the chosen
                                // index; with one name that name is used directly.
                                String[] names = splitCsv(stringTable[186]);
                                if (names.length > 1) {
                                    this.selectedName = names[Integer.parseInt(in.readUTF())];
                                } else {
                                    this.selectedName = names[0];
                                }
                                this.requestSender = new RequestSender();
                                this.requestSender.sendAuth(true, false);
                                break;
                            case 44:
                                in.readUTF();
                                this.shareText = in.readUTF();
                                this.requestSender = new RequestSender();
                                this.requestSender.sendAuth(false, true);
                                break;
                            case 45:
                                in.readUTF();
                                this.email = in.readUTF();
                                in.readUTF();
                                this.phone = in.readUTF();
                                this.requestSender = new RequestSender();
                                this.requestSender.sendAuth(false, false);
                        }
                    } catch (Exception e) {
                        this.message = e.getMessage();
                        this.canvas.showMessage(stringTable[30], false, false, false, null);
                    }
                    break;
                case 49:
                    try {
                        in.readUTF();
                        this.pinCode = in.readUTF();
                        this.requestSender = new RequestSender();
                        this.requestSender.sendSupportInfo();
                    } catch (Exception e) {
                        this.message = e.getMessage();
                        this.canvas.showMessage(stringTable[30], false, false, false, null);
                    }
                    break;
                case 52:
                    handleDefault();
                    break;
                case 56:
                    this.selectedOption = this.canvas.getItemText(this.selectedRow);
                    this.pendingScreen = 56;
                    // Member extras are matched first, as on screen 31.
                    for (int i = 0; i < this.memberExtraPositions.length; i++) {
                        if (this.extraRowTitles[this.memberExtraTitleIds[i]].endsWith(this.selectedOption)) {
                            showScreen(62);
                            new RequestSender().sendCharCode(this.selectedRow, this.memberExtraKeys[i]);
                            break;
                        }
                    }
                    // Slot 17 labels the row startGame may insert into the member list; it opens
                    // screen 36.
                    if (stringTable[17].endsWith(this.selectedOption)) {
                        showScreen(36);
                    } else if (this.memberOptions[0].endsWith(this.selectedOption)) {
                        this.pendingScreen = 32;
                        showScreen(32);
                    } else if (this.memberOptions[(1 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        new RequestSender().sendInit();
                    } else if (this.memberOptions[(2 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        showScreen(48);
                    } else if (this.memberOptions[(3 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        showScreen(41);
                    } else if (this.memberOptions[(4 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        showScreen(62);
                        new RequestSender().sendCharCode(this.selectedRow, 'p');
                    } else if (this.memberOptions[(5 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        showScreen(49);
                    } else if (this.memberOptions[(6 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        showScreen(62);
                        new RequestSender().sendCharCode(this.selectedRow, 'm');
                    } else if (this.memberOptions[(7 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        showScreen(50);
                    } else if (this.memberOptions[(8 + this.memberOptionOffset)].endsWith(this.selectedOption)) {
                        resetToMenu();
                    }
                    break;
                case 37:
                    showScreen(32);
                    break;
                case 48:
                    // Slots 17, 18, 31, 32, 133 and 134 label the fixed rows of this account
                    // screen, matched by suffix.
                    this.pendingScreen = (byte) this.screenId;
                    this.selectedOption = this.canvas.getItemText(this.selectedRow);
                    for (int i = 0; i < this.accountExtraPositions.length; i++) {
                        if (this.extraRowTitles[this.accountExtraTitleIds[i]].endsWith(this.selectedOption)) {
                            showScreen(62);
                            new RequestSender().sendCharCode(this.selectedRow, this.accountExtraKeys[i]);
                            break;
                        }
                    }
                    if (stringTable[17].endsWith(this.selectedOption)) {
                        showScreen(36);
                    } else if (stringTable[18].endsWith(this.selectedOption)) {
                        showScreen(62);
                        this.requestSender = new RequestSender();
                        this.requestSender.sendCharCode(this.selectedRow, 'a');
                    } else if (stringTable[31].endsWith(this.selectedOption)) {
                        showScreen(45);
                    } else if (stringTable[32].endsWith(this.selectedOption)) {
                        showScreen(44);
                    } else if (stringTable[133].endsWith(this.selectedOption)) {
                        showScreen(62);
                        this.requestSender = new RequestSender();
                        this.requestSender.sendCharCode(this.selectedRow, 'd');
                    } else if (stringTable[134].endsWith(this.selectedOption)) {
                        showScreen(62);
                        this.requestSender = new RequestSender();
                        this.requestSender.sendCharCode(this.selectedRow, 'w');
                    }
                    break;
                case 66:
                case 67:
                    String url = this.updatePrompt[2].startsWith("http://") ? this.updatePrompt[2] : new StringBuffer().append("http://").append(this.updatePrompt[2]).toString();
                    platformRequest(url);
                    notifyDestroyed();
                    break;
                case 41:
                    this.selectedGame = this.selectedRow;
                    showScreen(42);
                    break;
                case 42:
                    break;
                case 43:
                    break;
                case 46:
                    break;
                case 55:
                    break;
                case 75:
                    // Sets requireAuth before showing the member menu 56, so later auth-gated
                    // choices go through login.
                    this.requireAuth = true;
                    showScreen(56);
            }
            try {
                // Close errors are ignored.
                bytes.close();
            } catch (Exception e) {
            }
            try {
                in.close();
            } catch (Exception e) {
            }
        } catch (Throwable thrown) {
            // Rethrown unchecked, so a bad header such as a non-numeric row reaches the caller of
            // handleSelection.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Index gameIds.length + itemData.length is one past every game and item row. It selects the
     * extra entry that calls sendFreeSpace with the free store space.
     */
    public void selectGame(int index) {
        if (index == this.gameIds.length + this.itemData.length) {
            showScreen(70);
            this.pendingScreen = 32;
            new RequestSender().sendFreeSpace(freeSpace());
        } else {
            this.selectedGame = index;
            // Sets the open time for the 4 s guard, then builds the game; prepareGame(false) puts
            // it on display itself.
            this.gameOpenTime = System.currentTimeMillis();
            this.canvas.showLoading(false);
            System.gc();
            try {
                prepareGame(false);
                this.screenId = 2;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the "ad" store, creating it if needed, and returns true only when it has no records.
     * MIDP returns the same store instance for repeated opens and keeps it open until
     * closeRecordStore has been called as many times, so each open here needs a matching
     * closeStore. A failure to open returns false, as a non-empty store does.
     */
    public static boolean openStore() {
        try {
            recordStore = RecordStore.openRecordStore("ad", true);
            int count = recordStore.getNumRecords();
            if (count < 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Opens the store just to read getSizeAvailable, the bytes left for records, then closes it
     * once.
     */
    public static long freeSpace() {
        try {
            openStore();
            long available = recordStore.getSizeAvailable();
            closeStore();
            return available;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Adds the server list as an int count followed by a UTF list, then a one-byte record holding
     * -127. The store must be open; errors are ignored, so a failed write may leave nothing or
     * only the first record.
     */
    public static void writeRecord(int count, String list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(count);
            out.writeUTF(list);
            byte[] record = bytes.toByteArray();
            recordStore.addRecord(record, 0, record.length);
            recordStore.addRecord(new byte[]{-127}, 0, 1);
            bytes.close();
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the second byte of the first -127 record longer than one byte, or 0; the length
     * check skips the one-byte record from writeRecord. The store must be open, and with no
     * comparator MIDP leaves the enumeration order undefined, so first means first in that order.
     */
    public byte readFlagByte() {
        try {
            byte[] record = null;
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if ((record[0] == -127) && (record.length > 1)) {
                    return record[1];
                }
            }
            return 0;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Joins the id bytes of all -128 records with commas, so ids 3 and 7 give "3,7"; an empty
     * result becomes "-1". Ids are signed bytes and are written as such.
     */
    private String collectIds() {
        try {
            byte[] record = null;
            StringBuffer ids = new StringBuffer();
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if (record[0] == -128) {
                    ids.append(String.valueOf(record[1])).append(",");
                }
            }
            if (ids.length() == 0) {
                ids.append("-1");
            } else {
                // Drops the trailing comma left by the loop.
                ids.deleteCharAt(ids.length() - 1);
            }
            return ids.toString();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Deletes the first -127 record longer than one byte, opening and closing the store when
     * storeOpen is false. position counts the records passed so recordIdAt can find the matching
     * id after a reset.
     */
    private void deleteFlagRecord(boolean storeOpen) {
        try {
            byte[] record = null;
            if (!storeOpen) {
                openStore();
            }
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            // keepUpdated makes the enumeration follow store changes; the loop breaks right after
            // the one delete.
            records.keepUpdated(true);
            int position = 0;
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if ((record[0] == -127) && (record.length > 1)) {
                    recordStore.deleteRecord(recordIdAt(records, position));
                    break;
                }
                position++;
            }
            records.destroy();
            if (!storeOpen) {
                closeStore();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * With storeOpen false the store is opened here and closed again. Returns the first -127 record longer than
     * one byte, or null.
     */
    private byte[] findFlagRecord(boolean storeOpen) {
        try {
            byte[] record = null;
            if (!storeOpen) {
                openStore();
            }
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if ((record[0] == -127) && (record.length > 1)) {
                    if (!storeOpen) {
                        closeStore();
                    }
                    return record;
                }
            }
            if (!storeOpen) {
                closeStore();
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rebuilds the item arrays from every -128 record, laid out as marker byte, id byte, UTF name,
     * type byte, int length, then that many data bytes. The store is opened and closed here unless
     * storeOpen is true, and outside trial mode the menu is rebuilt from the fresh arrays.
     */
    public void loadRecords(boolean storeOpen) {
        try {
            int read = 0;
            if (!storeOpen) {
                openStore();
            }
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            int recordCount = records.numRecords();
            int m = 6;
            // Arrays are sized to the record count minus one. Only the first itemCount slots are
            // filled from -128 records, and any further slots stay null or 0.
            this.itemNames = new String[recordCount - 1];
            this.itemData = new byte[recordCount - 1][];
            this.itemIds = new byte[recordCount - 1];
            this.itemTypes = new byte[recordCount - 1];
            this.itemFlags = new boolean[6];
            int itemCount = 0;
            byte[] record = null;
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if (record[0] == -128) {
                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                    DataInputStream in = new DataInputStream(bytes);
                    in.readByte();
                    this.itemIds[itemCount] = in.readByte();
                    // Ids 1 to 4 set itemFlags[id - 1].
                    if (this.itemIds[itemCount] <= 4) {
                        this.itemFlags[(this.itemIds[itemCount] - 1)] = true;
                        m--;
                    }
                    this.itemNames[itemCount] = in.readUTF();
                    this.itemTypes[itemCount] = in.readByte();
                    int length = in.readInt();
                    this.itemData[itemCount] = new byte[length];
                    int offset = 0;
                    // read may return fewer bytes than asked, so it loops until the array is full
                    // or the stream ends; after an early end the rest stays 0.
                    while (offset < this.itemData[itemCount].length) {
                        read = in.read(this.itemData[itemCount], offset, this.itemData[itemCount].length - offset);
                        if (read == -1) {
                            break;
                        }
                        offset += read;
                    }
                    itemCount++;
                    bytes.close();
                    in.close();
                }
            }
            if (!this.trialMode) {
                refreshMenu(true);
            }
            if (!storeOpen) {
                closeStore();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Replaces the picture record: the first -127 record longer than one byte is deleted, data[0]
     * is overwritten with -127 in the caller's array, and the whole array is added. Errors are
     * ignored, so a failure after the delete leaves no picture record.
     */
    public static void replaceFlagRecord(TAP app, byte[] data) {
        try {
            openStore();
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            byte[] record = null;
            int position = 0;
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if ((record[0] == -127) && (record.length > 1)) {
                    recordStore.deleteRecord(recordIdAt(records, position));
                    break;
                }
                position++;
            }
            data[0] = -127;
            recordStore.addRecord(data, 0, data.length);
            closeStore();
            records.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Stores payload without its first byte, so payload[1] becomes the record's marker and must be
     * -128 for loadRecords to read it as an item; the store is opened once here and
     * loadRecords(true) reuses it.
     */
    public void appendRecord(byte[] payload) {
        try {
            openStore();
            recordStore.addRecord(payload, 1, payload.length - 1);
            loadRecords(true);
            closeStore();
        } catch (Exception e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Deletes the first -128 record whose id byte equals id, then reloads the items and the
     * menu. The reload happens even when nothing matched or the delete failed.
     */
    public static void deleteItemRecord(TAP app, int id) {
        try {
            openStore();
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            byte[] record = null;
            int position = 0;
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if ((record[0] == -128) && (record[1] == id)) {
                    recordStore.deleteRecord(recordIdAt(records, position));
                    break;
                }
                position++;
            }
            closeStore();
            records.destroy();
        } catch (Exception e) {
        }
        app.loadRecords(false);
    }

    /**
     * Returns the first -128 record whose id byte equals id, or null; the finally block closes the
     * store on every path, including the early null return.
     */
    public static byte[] findRecord(int id) {
        try {
            openStore();
            try {
                RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
                byte[] record = null;
                do {
                    if (!records.hasNextElement()) {
                        records.destroy();
                        return null;
                    }
                    record = records.nextRecord();
                } while ((record[0] != -128) || (record[1] != id));
                records.destroy();
                return record;
            } finally {
                closeStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Closes one open of the shared store; errors, such as closing a store that is already closed,
     * are ignored.
     */
    public static void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the server list from the first record whose first byte is neither -128 nor -127. If
     * none exists the loop ends on the last record and that one is parsed instead; any failure,
     * including an empty store, returns null. The store must be open.
     */
    public static String[] readServers() {
        String[] result = null;
        try {
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            byte[] record = null;
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if ((record[0] != -128) && (record[0] != -127)) {
                    break;
                }
            }
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            int count = in.readInt();
            String list = in.readUTF();
            bytes.close();
            in.close();
            records.destroy();
            result = RequestSender.split(list, ',', count);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Overwrites the server list record in place with a new count and list, keeping its record id.
     * position counts the marker records before it for recordIdAt; when every record is a marker,
     * recordIdAt runs past the end and the exception is swallowed.
     */
    public static void updateRecord(int count, String list) {
        try {
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            byte[] record = null;
            int position = 0;
            while (records.hasNextElement()) {
                record = records.nextRecord();
                if ((record[0] != -128) && (record[0] != -127)) {
                    break;
                }
                position++;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(count);
            out.writeUTF(list);
            record = bytes.toByteArray();
            recordStore.setRecord(recordIdAt(records, position), record, 0, record.length);
            records.destroy();
            bytes.close();
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rewinds the enumeration and returns the id at the given position in its order; for example,
     * position 2 skips two ids and returns the third. The position must come from a pass over this
     * same enumeration, as every caller here does.
     */
    private static int recordIdAt(RecordEnumeration records, int position) {
        try {
            records.reset();
            for (int i = 0; i < position; i++) {
                records.nextRecordId();
            }
            return records.nextRecordId();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Slot 151 lists menu titles, and a lone "." means none. Slots 152-154 each hold '*'-separated
     * "titleIndex,position,key" entries, where "." means empty; "3,1,x" gives id 3, position 1 and
     * key 'x'.
     */
    private void parseMenus() {
        this.extraRowTitles = RequestSender.split(stringTable[151], ',', -1);
        // Continues unless slot 151 is exactly "."; each family's arrays stay null here when its
        // slot is ".".
        if ((this.extraRowTitles.length > 1) || (!this.extraRowTitles[0].equals("."))) {
            String[] mainEntries = RequestSender.split(stringTable[152], '*', -1);
            if (!mainEntries[0].equals(".")) {
                this.mainExtraTitleIds = new int[mainEntries.length];
                this.mainExtraPositions = new int[mainEntries.length];
                this.mainExtraKeys = new char[mainEntries.length];
                for (int i = 0; i < mainEntries.length; i++) {
                    String[] entry = RequestSender.split(mainEntries[i], ',', 3);
                    this.mainExtraTitleIds[i] = Integer.parseInt(entry[0]);
                    this.mainExtraPositions[i] = Integer.parseInt(entry[1]);
                    this.mainExtraKeys[i] = entry[2].charAt(0);
                }
            }
            String[] memberEntries = RequestSender.split(stringTable[153], '*', -1);
            if (!memberEntries[0].equals(".")) {
                this.memberExtraTitleIds = new int[memberEntries.length];
                this.memberExtraPositions = new int[memberEntries.length];
                this.memberExtraKeys = new char[memberEntries.length];
                for (int i = 0; i < memberEntries.length; i++) {
                    String[] entry = RequestSender.split(memberEntries[i], ',', 3);
                    this.memberExtraTitleIds[i] = Integer.parseInt(entry[0]);
                    this.memberExtraPositions[i] = Integer.parseInt(entry[1]);
                    this.memberExtraKeys[i] = entry[2].charAt(0);
                }
            }
            String[] accountEntries = RequestSender.split(stringTable[154], '*', -1);
            if (!accountEntries[0].equals(".")) {
                this.accountExtraTitleIds = new int[accountEntries.length];
                this.accountExtraPositions = new int[accountEntries.length];
                this.accountExtraKeys = new char[accountEntries.length];
                for (int i = 0; i < accountEntries.length; i++) {
                    String[] entry = RequestSender.split(accountEntries[i], ',', 3);
                    this.accountExtraTitleIds[i] = Integer.parseInt(entry[0]);
                    this.accountExtraPositions[i] = Integer.parseInt(entry[1]);
                    this.accountExtraKeys[i] = entry[2].charAt(0);
                }
            }
        }
        // Empty arrays replace missing ones, so the loops in handleSelection run zero times instead
        // of failing.
        if (this.mainExtraPositions == null) {
            this.mainExtraTitleIds = new int[0];
            this.mainExtraPositions = new int[0];
            this.mainExtraKeys = new char[0];
        }
        if (this.memberExtraPositions == null) {
            this.memberExtraTitleIds = new int[0];
            this.memberExtraPositions = new int[0];
            this.memberExtraKeys = new char[0];
        }
        if (this.accountExtraPositions == null) {
            this.accountExtraTitleIds = new int[0];
            this.accountExtraPositions = new int[0];
            this.accountExtraKeys = new char[0];
        }
        // Slots 152 to 154 are consumed; slot 151 stays set.
        stringTable[152] = null;
        stringTable[153] = null;
        stringTable[154] = null;
    }

    /**
     * Parses the configuration, then derives the startup settings from stringTable in a fixed
     * order: built-in games, page labels, menus, bet levels, balances, flags, installed items and
     * the option lists. It waits until at least 3 s have passed since creation, starts the flow
     * unless cacheEnabled, and nulls consumed slots. Any exception shows the error canvas with
     * code -1003 and clears the canvas threadRunning flag; the parse result is returned either
     * way.
     */
    public boolean startGame(String config) {
        boolean parsed = false;
        try {
            parsed = parseConfig(config, this);
            this.canvas.createCommands();
            this.loadStart = System.currentTimeMillis();
            // the jackpot counter of games 12/14/15 grows from here (GameCanvas paint)
            this.jackpotBase = Integer.parseInt(stringTable[178]);
            System.gc();
            this.gameIds = new int[2];
            this.gameItemIds = new int[2];
            this.gameNames = new String[2];
            // Slot 194 "1" turns on trial mode, which skips menu building in loadRecords and makes
            // handleDefault and screen 67 call sendReq.
            this.trialMode = stringTable[194].equals("1");
            // Slot 136 holds two offsets from 120 that choose the rows for the two built-in games;
            // "0,1" reads slots 120 and 121. Each row is "id|itemId|name|label".
            String[] rowOffsets = RequestSender.split(stringTable[136], ',', 2);
            String[] gameLabels = new String[2];
            int firstRowSlot = 120;
            for (int i = 0; i < 2; i++) {
                String[] row = RequestSender.split(stringTable[(firstRowSlot + Integer.parseInt(rowOffsets[i]))], '|', 4);
                this.gameIds[i] = Integer.parseInt(row[0]);
                this.gameItemIds[i] = Integer.parseInt(row[1]);
                this.gameNames[i] = row[2];
                gameLabels[i] = row[3];
            }
            stringTable[136] = null;
            // Slot 169 is a '*' list of URLs, then '_', then a '|' list with one label per URL. A
            // label "." copies the first label, a number picks a built-in game label, and anything
            // else is used as is: "Top|.|1" gives "Top", "Top" and gameLabels[1]. Fewer labels
            // than URLs throw into the error path.
            String[] urlsAndLabels = RequestSender.split(stringTable[169], '_', 2);
            this.gameUrls = RequestSender.split(urlsAndLabels[0], '*', -1);
            String[] labels = RequestSender.split(urlsAndLabels[1], '|', -1);
            this.pageLabels = new String[this.gameUrls.length];
            for (int i = 0; i < this.gameUrls.length; i++) {
                if (labels[i].equals(".")) {
                    this.pageLabels[i] = labels[0];
                } else {
                    try {
                        int gameIndex = Integer.parseInt(labels[i]);
                        this.pageLabels[i] = gameLabels[gameIndex];
                    } catch (Exception e) {
                        this.pageLabels[i] = labels[i];
                    }
                }
            }
            // Rows 120 and 121 are no longer needed once the built-in games are read.
            stringTable[120] = null;
            stringTable[121] = null;
            parseMenus();
            // For example "10,20,50" with slot 50 "20" gives betLevelIndex 1.
            String[] levels = splitCsv(stringTable[49]);
            this.betLevels = new int[levels.length];
            this.betLevelIndex = 0;
            // betLevelIndex becomes the index whose bet level equals slot 50, or 0 if none matches.
            for (int i = 0; i < levels.length; i++) {
                this.betLevels[i] = Integer.parseInt(levels[i]);
                if (this.betLevels[i] == Integer.parseInt(stringTable[50])) {
                    this.betLevelIndex = i;
                }
            }
            this.demoBalance = Integer.parseInt(stringTable[122]);
            // Slot 39 starts with an item count before the first '|'; itemCounts gets that many
            // zero entries.
            String[] countParts = RequestSender.split(stringTable[39], '|', 2);
            stringTable[39] = null;
            int itemCount = Integer.parseInt(countParts[0]);
            String[] countFields = RequestSender.split(countParts[1], '|', itemCount * 2);
            this.itemCounts = new int[itemCount];
            this.connectionMode = Integer.parseInt(stringTable[191]);
            if ((this.connectionMode != 1) && (this.connectionMode != 2) && (this.connectionMode != 4)) {
                this.connectionMode = 4;
            }
            this.requireAuth = stringTable[180].equals("true");
            this.soundOn = stringTable[184].equals("1");
            this.pauseOnCall = stringTable[185].equals("1");
            this.debugLog = stringTable[189].equals("1");
            // A form exists unless its slot is "-".
            this.hasNicknameForm = (!stringTable[125].equals("-"));
            this.hasContactForm = (!stringTable[126].equals("-"));
            this.hasShareForm = (!stringTable[129].equals("-"));
            this.updatePrompt = RequestSender.split(stringTable[192], '_', 5);
            StringBuffer memberList = new StringBuffer(stringTable[79]);
            this.maxRetries = Integer.parseInt(stringTable[193]);
            // Installed items are loaded before the option lists are built; outside trial mode
            // this also builds menuItems.
            loadRecords(false);
            // Removes the "*l*" + slot 134 row together with the character before it: "a,*l*X,b"
            // with slot 134 "X" becomes "a,b". Positions come from the unmodified slot 79.
            String removedRow = new StringBuffer().append("*l*").append(stringTable[134]).toString();
            int removeAt = stringTable[79].indexOf(removedRow);
            if (removeAt > -1) {
                memberList.delete(removeAt - 1, removeAt + removedRow.length());
            }
            // Unless slot 186 starts with '.', "*l*" + slot 17 + "," is inserted after the first
            // comma, so "a,b" with slot 17 "Y" becomes "a,*l*Y,b". memberOptionOffset becomes 1, which
            // shifts memberOptions entries from index 1 on in handleSelection.
            if (stringTable[186].charAt(0) != '.') {
                int insertAt = stringTable[79].indexOf(",") + 1;
                String insertedRow = new StringBuffer().append("*l*").append(stringTable[17]).append(",").toString();
                memberList.insert(insertAt, insertedRow);
                this.memberOptionOffset = 1;
            }
            stringTable[79] = memberList.toString();
            // mainOptions come from slot 78 and memberOptions from the edited slot 79.
            this.mainOptions = splitCsv(stringTable[78]);
            this.memberOptions = splitCsv(stringTable[79]);
            // Keeps the splash up until at least 3000 ms after construction; a start after 1200 ms
            // sleeps 1800 ms.
            long elapsed = System.currentTimeMillis() - this.startTime;
            if (elapsed < 3000L) {
                try {
                    Thread.sleep(3000L - elapsed);
                } catch (Exception e) {
                }
            }
            // cacheReady carries the parse result; startFlow waits on it when cacheEnabled is set.
            this.cacheReady = parsed;
            if (!this.cacheEnabled) {
                startFlow();
            }
            // Slot 184 is nulled only here, after parseConfig has already returned its result from
            // it.
            stringTable[49] = null;
            stringTable[156] = null;
            stringTable[120] = null;
            stringTable[121] = null;
            stringTable[136] = null;
            stringTable[190] = null;
            stringTable[191] = null;
            stringTable[180] = null;
            stringTable[184] = null;
            stringTable[185] = null;
            stringTable[39] = null;
        } catch (Exception e) {
            this.message = "Connection failed. Please check your GPRS settings and try again.";
            this.errorCode = -1003;
            showError(this.currentScreen, true);
            // screenId 1 makes the next selection end the MIDlet.
            this.screenId = 1;
            this.canvas.threadRunning = false;
        }
        return parsed;
    }

    /**
     * Builds the error text from errorCode, the RequestSender.ERROR_MESSAGES parts and slot 174,
     * where each '*' becomes a newline, so "Call*us" gives "Call\nus". With slot 174 set, -1000
     * appends the help text and code to message, 200 leaves message as is, -1005 appends only the
     * code, and other codes replace message. Without it, -100 and -101 get their own trailing part
     * and other codes the default one.
     */
    private void buildErrorMessage() {
        if (stringTable[174] != null) {
            String raw = stringTable[174];
            StringBuffer helpText = new StringBuffer();
            for (int i = 0; i < raw.length(); i++) {
                if (raw.charAt(i) == '*') {
                    helpText.append('\n');
                } else {
                    helpText.append(raw.charAt(i));
                }
            }
            if (this.errorCode == -1000) {
                this.message = new StringBuffer().append(this.message).append('\n').append(helpText.toString()).append('\n').append(RequestSender.ERROR_MESSAGES[0]).append(String.valueOf(this.errorCode)).append('\n').toString();
            } else if (this.errorCode != 200) {
                if (this.errorCode != -1005) {
                    this.message = new StringBuffer().append(RequestSender.ERROR_MESSAGES[1]).append(RequestSender.ERROR_MESSAGES[0]).append(String.valueOf(this.errorCode)).append('\n').append(RequestSender.ERROR_MESSAGES[2]).append(helpText.toString()).toString();
                } else {
                    this.message = new StringBuffer().append(this.message).append('\n').append(RequestSender.ERROR_MESSAGES[0]).append(String.valueOf(this.errorCode)).append('\n').toString();
                }
            }
        } else if (this.errorCode == -100) {
            this.message = new StringBuffer().append(RequestSender.ERROR_MESSAGES[1]).append(RequestSender.ERROR_MESSAGES[0]).append(String.valueOf(this.errorCode)).append('\n').append(RequestSender.ERROR_MESSAGES[4]).toString();
        } else if (this.errorCode == -101) {
            this.message = new StringBuffer().append(RequestSender.ERROR_MESSAGES[1]).append(RequestSender.ERROR_MESSAGES[0]).append(String.valueOf(this.errorCode)).append('\n').append(RequestSender.ERROR_MESSAGES[3]).toString();
        } else {
            this.message = new StringBuffer().append(RequestSender.ERROR_MESSAGES[1]).append(RequestSender.ERROR_MESSAGES[0]).append(String.valueOf(this.errorCode)).append('\n').append(RequestSender.ERROR_MESSAGES[2]).toString();
        }
    }

    /**
     * Delegates to buildMenu; storeOpen tells whether the shared store is already open.
     */
    public void refreshMenu(boolean storeOpen) {
        buildMenu(storeOpen);
    }

    /**
     * Builds the icon grid in menuItems from the ids in slot 167. Negative ids are built-in games
     * with a resource image, ids found in itemIds are installed items, and the rest become
     * download entries that need a resource image (ids up to 4) or a flag-record picture. A store
     * entry is appended last, and failures lead to a one-time recovery in the catch block.
     */
    public void buildMenu(boolean storeOpen) {
        try {
            this.menuLabels = RequestSender.split(stringTable[168], ',', -1);
            // The fn app property, or "*NONE*", is appended to each download action.
            String fn = getAppProperty("fn");
            if (fn == null) {
                fn = "*NONE*";
            }
            Image icon = null;
            byte[] flagRecord = findFlagRecord(storeOpen);
            Image[] pictures = null;
            int[] pictureIds = null;
            boolean[] pictureIsNew = null;
            byte pictureCount = 0;
            String[] builtInArgs = RequestSender.split(stringTable[170], '_', 2);
            // Flag record layout: marker byte, pictureCount, then pictureCount entries of int id,
            // int image length, the image bytes, and a boolean that adds the "new" badge.
            if (flagRecord != null) {
                ByteArrayInputStream bytes = new ByteArrayInputStream(flagRecord);
                DataInputStream in = new DataInputStream(bytes);
                in.readByte();
                pictureCount = in.readByte();
                pictures = new Image[pictureCount];
                pictureIds = new int[pictureCount];
                pictureIsNew = new boolean[pictureCount];
                for (int i = 0; i < pictureCount; i++) {
                    pictureIds[i] = in.readInt();
                    byte[] png = new byte[in.readInt()];
                    MenuCanvas.readFully(png, in);
                    pictures[i] = Image.createImage(png, 0, png.length);
                    pictureIsNew[i] = in.readBoolean();
                }
            }
            // shared "download" and "new" badge images, loaded on first use
            Image downloadBadge = null;
            Image newBadge = null;
            // Six slots plus one per flag-record image. count advances only for entries actually
            // placed; the slots after them are dropped below.
            this.menuItems = new ImageMenuItem[6 + pictureCount];
            String[] ids = RequestSender.split(stringTable[167], ',', -1);
            this.menuIds = new int[ids.length];
            for (int n = 0; n < ids.length; n++) {
                this.menuIds[n] = Integer.parseInt(ids[n]);
            }
            int menuIndex = 0;
            int count = 0;
            // More placed entries than 6 plus pictureCount overflow menuItems and end in the catch
            // below.
            while (menuIndex < this.menuIds.length) {
                if (this.menuIds[menuIndex] < 0) {
                    Image picture = Image.createImage(new StringBuffer().append("/m").append(this.menuIds[menuIndex]).append(".png").toString());
                    // Built-in actions are "32*76*" + (id + 14) + "_2_0" and the matching
                    // builtInArgs field, so id -2 gives "32*76*12_2_0" with builtInArgs[0].
                    this.menuItems[count] = new ImageMenuItem(picture, new String[]{this.menuLabels[0], this.menuLabels[1]}, new int[]{0, 3}, new String[]{new StringBuffer().append("32*76*").append(this.menuIds[menuIndex] + 14).append("_").append(2).append("_").append(0).toString(), builtInArgs[(this.menuIds[menuIndex] + 2)]});
                } else {
                    int found = 0;
                    // Every matching item overwrites slot count, so with duplicate ids the last
                    // one wins; found records that at least one matched.
                    for (int n = 0; n < this.itemIds.length; n++) {
                        icon = null;
                        if (this.menuIds[menuIndex] != this.itemIds[n]) {
                            continue;
                        }
                        // Ids above 4 take their icon from the flag-record pictures and keep a
                        // null icon when none matches; lower ids load /m<id>.png.
                        if (this.menuIds[menuIndex] > 4) {
                            int pictureIndex = -1;
                            if (pictures != null) {
                                for (int j = 0; j < pictures.length; j++) {
                                    if (this.menuIds[menuIndex] == pictureIds[j]) {
                                        pictureIndex = j;
                                    }
                                }
                                if (pictureIndex != -1) {
                                    icon = pictures[pictureIndex];
                                }
                            }
                        } else {
                            String path = new StringBuffer().append("/m").append(this.itemIds[n]).append(".png").toString();
                            icon = Image.createImage(path);
                        }
                        // Installed actions are "32*76*type_2_id" to play, "70*lr<id>" to remove,
                        // and "32*77*<id>".
                        this.menuItems[count] = new ImageMenuItem(icon, new String[]{this.menuLabels[0], this.menuLabels[1], this.menuLabels[2]}, new int[]{0, 2, 0}, new String[]{new StringBuffer().append("32*76*").append(this.itemTypes[n]).append("_").append(2).append("_").append(this.itemIds[n]).toString(), new StringBuffer().append("70*lr").append(String.valueOf(this.itemIds[n])).toString(), new StringBuffer().append("32*77*").append(String.valueOf(this.itemIds[n])).toString()});
                        found = 1;
                    }
                    // An id not installed becomes a download entry with the /download.png badge,
                    // plus the /new.png badge when its picture is marked new.
                    if (found == 0) {
                        if (downloadBadge == null) {
                            downloadBadge = Image.createImage("/download.png");
                        }
                        Image[] images = null;
                        int[] anchors = null;
                        int[] drawAnchors = null;
                        int pictureIndex = -1;
                        if (this.menuIds[menuIndex] > 4) {
                            if (pictures != null) {
                                for (int j = 0; j < pictures.length; j++) {
                                    if (this.menuIds[menuIndex] == pictureIds[j]) {
                                        pictureIndex = j;
                                    }
                                }
                                if (pictureIndex != -1) {
                                    if ((pictureIsNew[pictureIndex]) && (newBadge == null)) {
                                        newBadge = Image.createImage("/new.png");
                                    }
                                    images = new Image[]{pictures[pictureIndex], pictureIsNew[pictureIndex] ? newBadge : null, downloadBadge};
                                    anchors = new int[]{Graphics.VCENTER | Graphics.HCENTER, Graphics.TOP | Graphics.LEFT, Graphics.VCENTER | Graphics.HCENTER};
                                    drawAnchors = new int[]{Graphics.VCENTER | Graphics.HCENTER, Graphics.TOP | Graphics.LEFT, Graphics.VCENTER | Graphics.HCENTER};
                                }
                            }
                        } else {
                            images = new Image[]{Image.createImage(new StringBuffer().append("/m").append(this.menuIds[menuIndex]).append(".png").toString()), downloadBadge};
                        }
                        if ((this.menuIds[menuIndex] <= 4) || (pictureIndex != -1)) {
                            // Download actions are "70*ld<id>*<fn>" and "70*lr<id>".
                            this.menuItems[count] = new ImageMenuItem(images, anchors, drawAnchors, new String[]{this.menuLabels[3], this.menuLabels[1]}, new int[]{2, 2}, new String[]{new StringBuffer().append("70*ld").append(this.menuIds[menuIndex]).append("*").append(fn).toString(), new StringBuffer().append("70*lr").append(this.menuIds[menuIndex]).toString()});
                        } else {
                            // An id above 4 with no picture in the flag record is skipped. count--
                            // cancels the count++ below, so the next entry takes this slot.
                            count--;
                        }
                    }
                }
                menuIndex++;
                count++;
            }
            // The grid keeps the count placed entries, then the store entry ("more games").
            ImageMenuItem[] items = new ImageMenuItem[count + 1];
            System.arraycopy(this.menuItems, 0, items, 0, count);
            items[count] = new ImageMenuItem(Image.createImage("/download.png"), new String[]{this.menuLabels[3]}, new int[]{4}, new String[]{""});
            this.menuItems = items;
        } catch (Exception e) {
            // First failure: delete the picture record and call sendReq. Second failure: delete it
            // and rebuild once without pictures. Later failures are ignored, leaving menuItems as
            // allocated.
            try {
                if (!this.retriedPrimary) {
                    this.retriedPrimary = true;
                    deleteFlagRecord(storeOpen);
                    new RequestSender().sendReq();
                } else if (!this.retriedFallback) {
                    this.retriedFallback = true;
                    deleteFlagRecord(storeOpen);
                    refreshMenu(storeOpen);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilds the grid first when going to 32, waits 100 ms, switches screens and puts the menu
     * canvas on display.
     */
    public void goToScreen(byte screen) {
        if (screen == 32) {
            refreshMenu(false);
        }
        this.currentScreen = null;
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        showScreen(screen);
        this.display.setCurrent(this.canvas);
    }

    /**
     * Shows the error canvas titled with slot 30; quitOnBack and returnScreen pass on to
     * showMessage. message starts as slot 24 and keeps it only when slot 174 is set and errorCode
     * is 200.
     */
    public void showError(Displayable returnScreen, boolean quitOnBack) {
        this.message = stringTable[24];
        // Leaving the icon grid marks a refresh as pending.
        if (this.canvas.iconGridShown) {
            this.pendingRefresh = true;
            this.canvas.iconGridShown = false;
        }
        buildErrorMessage();
        this.canvas.showMessage(stringTable[30], quitOnBack, true, false, returnScreen);
        this.errorShown = true;
    }

    /**
     * Chooses the first real screen after startup: 31 in direct mode, otherwise 52 when slot 181
     * is "1", else handleDefault. With cacheEnabled it shows screen 1 and polls cacheReady every
     * 150 ms on the calling thread until it turns true. Slots 181 to 183 are consumed afterwards.
     */
    public void startFlow() {
        if (this.directMode) {
            showScreen(31);
            return;
        }
        if ((this.cacheEnabled) && (!this.cacheReady)) {
            showScreen(1);
            do
                try {
                    Thread.sleep(150L);
                } catch (Exception e) {
                }
            while (!this.cacheReady);
        }
        this.canvas.threadRunning = false;
        if (stringTable[181].equals("1")) {
            showScreen(52);
        } else {
            handleDefault();
        }
        stringTable[182] = null;
        stringTable[183] = null;
        stringTable[181] = null;
    }

    /**
     * Fields are '*'-separated: message, two command ids, two command labels, two actions. "." or
     * empty means absent. With no first command label, slot 4 supplies it and no second command
     * is made. Command type 4 is Command.OK. Too few fields throw and are ignored, leaving
     * earlier fields set.
     */
    public void parseCommands(String text) {
        try {
            String[] fields = RequestSender.split(text, '*', -1);
            this.gameMessage = fields[0];
            this.primaryCmdId = Integer.parseInt(fields[1]);
            this.secondaryCmdId = Integer.parseInt(fields[2]);
            if ((!fields[3].equals(".")) && (!fields[3].equals(""))) {
                this.primaryCommand = new Command(fields[3], Command.OK, 1);
                if ((!fields[4].equals(".")) && (!fields[4].equals(""))) {
                    this.secondaryCommand = new Command(fields[4], Command.OK, 1);
                }
            } else {
                this.primaryCommand = new Command(stringTable[4], Command.OK, 1);
            }
            this.commandsSet = true;
            if ((fields[5] != null) && (fields[5].length() > 0) && (fields[5].charAt(0) != '.')) {
                this.primaryAction = fields[5];
                this.primaryCmdId = 62;
            } else {
                this.primaryAction = "";
            }
            if ((fields[6] != null) && (fields[6].length() > 0) && (fields[6].charAt(0) != '.')) {
                this.secondaryAction = fields[6];
                this.secondaryCmdId = 62;
            } else {
                this.secondaryAction = "";
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts on a link id; currentScreen must be a GameCanvas for every id but 62. Id 62 sends the
     * first character of the text as a key unless it is '.'. Ids in the account group start setup
     * when requireAuth is off, keep their own id when already purchased, and become login screen
     * 35 otherwise. Other non-negative ids start that level, and negative ids return false.
     */
    public boolean handleLink(int paramInt, String paramString) {
        if (paramInt > -1) {
            if (paramInt == 62) {
                if (paramString.charAt(0) == '.') {
                    return false;
                }
                new RequestSender().sendCharCode(0, paramString.charAt(0));
                return true;
            }
            switch (paramInt) {
                case 34:
                case 35:
                case 36:
                case 37:
                case 44:
                case 45:
                case 46:
                case 48:
                case 56:
                    if (!this.requireAuth) {
                        ((GameCanvas) this.currentScreen).startLevel(62);
                        this.inputScreen.ignoreRelease = true;
                        new RequestSender().sendSetup();
                        return true;
                    }
                    if (this.purchased) {
                        break;
                    }
                    paramInt = 35;
            }
            ((GameCanvas) this.currentScreen).startLevel(paramInt);
            return true;
        }
        return false;
    }

    /**
     * Starts the given screen inside the game canvas; does nothing when no game is shown.
     */
    public void leaveGameTo(byte screen) {
        if ((this.currentScreen instanceof GameCanvas)) {
            ((GameCanvas) this.currentScreen).startLevel(screen);
            System.gc();
        }
    }

    // lets checked exceptions pass through methods that declare none
    public static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // callers write throw before the call only to satisfy the compiler's flow checks.
        throw (T) thrown;
    }
}
