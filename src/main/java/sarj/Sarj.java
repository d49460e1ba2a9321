package sarj;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.io.IOException;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

import scripting.InterpreterDriver;
import scripting.InterpreterDriverManager;

/**
  * The server administration tool, acts as a controller between the GUI, the connection and
  * the scripting manager
  */
public class Sarj extends WindowAdapter implements Runnable, GUIListener, ConnectionListener, ScriptingFacade
{
    static final String configFileLocation = "config.txt";
    static final String scriptSettingsFileLocation = "scripts.cfg";
    static final String scriptButtonSettingsFileLocation = "scriptbuttons.cfg";
    static final String VERSION = "1.2.0";
    
    /**
     * The instance must be declared before the icons below, because static fields initialise in
     * textual order and the icon fields call instance.getClass().
     */
    static final Sarj instance = new Sarj();
    
    /**
      * Various constants used in processing the server output
      */
    static final String SERVMSG_ADMIN_CONNECTED = "Admin connected.";
    static final String SERVMSG_ADMIN_DISCONNECTED = "Admin disconnected.";
    static final String SERVMSG_TIME_LEFT = "Time Left: ";
    static final String SERVMSG_JOIN_REQUEST = " requesting game...";
    static final String SERVMSG_PLAYER_JOINING = " joining game ";
    static final String SERVMSG_PLAYER_LEAVE = " has left the game.";
    static final String SERVMSG_PLAYER_JOINED = " has joined the game.";
    
    /**
      * The interval in milliseconds between checks of the timed scripts, also the number of
      * milliseconds added to the total time passed at each check
      */
    static final int SCRIPT_TIME_INTERVAL = 1000;
    
    /**
      * Some common icons to be used for showMessageDialog calls
      */
    public static ImageIcon OK_ICON = new ImageIcon(instance.getClass().getResource("/images/ok.gif"));
    /**
     * Both icons are loaded from the class path at class initialisation, before main runs.
     */
    public static ImageIcon CANCEL_ICON = new ImageIcon(instance.getClass().getResource("/images/cancel.gif"));
    
    /**
      * Various member variables for holding the current state of the server
      */
    private String mapName = "?";
    private String gameType = "?";
    private int scoreLimit;
    private int timeLimit;
    private int timeLeft;
    private int numPlayers;
    private int refreshDelay;
    private int refreshClock;
    private boolean autoRefresh;
    
    private GUI myGUI;
    private Connection myConnection;
    private Timer scriptTimer;
    
    /**
      * The number of milliseconds counted by the script timer since it was started
      */
    private long timePassed;
        
    /**
      * The main function only initializes the look and feel and the interpreter classes and then
      * starts the Sarj instance
      */
    public static void main(String[] args) 
    {
        /**
          * Load the user's choice of look and feel from the configuration file
          */
        try {
            // A failure here is only printed, and startup continues with the default look and
            // feel.
            UIManager.setLookAndFeel(ConfigDialog.getUIClassNameFromConfigFile(configFileLocation));
        } catch (Exception e) { Sarj.printError("Exception: " + e.getMessage()); }
        
        /**
          * Load the interpreter classes, if one of them is not found then print an error and exit
          */
        try {
            // Loading these classes runs their static initialisation before any script is
            // dispatched. If either is missing, main returns before the worker thread starts.
            Class.forName("scripting.InterpreterDriverManager");
            Class.forName("scripting.JSInterpreterDriver");
        } catch (ClassNotFoundException e) { Sarj.printError("Exception: " + e.getMessage()); return; }
        
        // All connection reading runs on this thread, not the Swing event thread.
        new Thread(instance).start();
    }
    
    protected void Sarj() {}
    
    /**
      * Returns the singular instance of Sarj
      */  
    public static Sarj instance() { return instance; }
    
    /**
      * Entry point for the thread, initializes all the data members and then enters an endless
      * loop, reading data in from the open connection
      */
    public void run() 
    {
        /**
          * Let the look and feel provide the decorations of frames and dialogs
          */
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        
        this.myGUI = new GUI(configFileLocation, scriptSettingsFileLocation, scriptButtonSettingsFileLocation, this);
        this.myConnection = new Connection(this);
        this.refreshClock = 0;
        // A Swing Timer fires on the event dispatch thread, so timed scripts run there, separately
        // from the reading loop. After five ticks, timePassed is 5000.
        this.scriptTimer = new Timer(SCRIPT_TIME_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) { checkTimedScripts(SCRIPT_TIME_INTERVAL); }
        });
        this.scriptTimer.start();
        this.timePassed = 0;
        
        // The GUI is shown before the onLoad scripts run, so scripts can use the window.
        this.myGUI.show();
        
        /**
          * Notify all the onLoad scripts at this point, then enter the main loop
          */
        this.dispatchEventScript("onLoad", null, null);
        
        String fromServer;
        /**
          * The refresh is a fixed number of bytes containing all the current server status info for the
          * GUI, it will be stored in an int array
          */
        int refresh[] = new int[1188];
        /** 
          * Temporary variable for keeping count of bytes read in
          */
        int i = 0;
        while (true)
        {
            /**
              * We sleep for 50 milliseconds so that we don't hog the processor. The
              * InterruptedException has absolutely no effect on anything if it is thrown, therefore we
              * ignore it.
              */ 
            try { Thread.sleep(50); } catch (InterruptedException e) { }
            // The inner loop runs until reading throws. The outer loop then keeps polling every 50
            // ms until a new connection opens.
            if (!this.myConnection.isClosed()) try { while (true) 
            {
                fromServer = this.myConnection.readString();

                /** 
                  * Check for the case where a refresh packet is coming in, if we have found a matching refresh
                  * code then we read in the remaining data from the socket and after that we parse the
                  * refresh packet using the parseRefresh function, otherwise the string is just output to the
                  * console
                  */
                if (fromServer.startsWith("REFRESH"))
                {
                    // After a line starting with "REFRESH", the packet body follows directly on
                    // the stream. The first byte decides how many header bytes precede the 1188
                    // data bytes.
                    int val = this.myConnection.read();

                    /**
                      * If the next byte is an 'R' then eight more bytes are skipped before the data,
                      * otherwise it is already the first byte of the data
                      */
                    if (val == 'R')
                    {
                        this.myConnection.skip(8);
                        i = 0;
                    }
                    else
                    {
                        refresh[0] = val;
                        i = 1;
                    }

                    // Reading continues until all 1188 slots are filled, so parseRefresh always
                    // gets a full-length array.
                    while (i < refresh.length)
                    {
                        refresh[i] = this.myConnection.read();
                        ++i;
                    }
                    
                    /**
                      * Parse and show the refresh data
                      */
                    parseRefresh(refresh);
                }
                else
                {
                    /**
					  * Various cases to dispatch a particular event script depending
					  * on what output was seen on the console
					  */
                    if (fromServer.trim().equals(Sarj.SERVMSG_ADMIN_CONNECTED)) this.dispatchEventScript("onAdminConnect", null, null);
                    else if (fromServer.trim().equals(Sarj.SERVMSG_ADMIN_DISCONNECTED)) this.dispatchEventScript("onAdminDisconnect", null, null);
                    else if (fromServer.startsWith(Sarj.SERVMSG_TIME_LEFT))
                    {
                        /**
                          * The whole number after the prefix is taken
                          */
                        String temp[] = new String[1];
                        // For example, "Time Left: 12 minutes" gives "12".
                        temp[0] = fromServer.substring(Sarj.SERVMSG_TIME_LEFT.length()).trim().split("\\D")[0];
                        this.dispatchEventScript("onTimeLeftNotify",  new String[] { "TIME_LEFT" }, temp);
                    }
                    else if (fromServer.trim().endsWith(Sarj.SERVMSG_JOIN_REQUEST))
                    {
                        String temp[] = new String[2];
                        String details[] = fromServer.substring(0, fromServer.indexOf(Sarj.SERVMSG_JOIN_REQUEST)).trim().split(":");
                        temp[0] = details[0];
                        temp[1] = details[1];
                        this.dispatchEventScript("onJoinRequest", new String[] { "PLAYER_IP", "PLAYER_PORT" }, temp);
                    }
                    else if (fromServer.trim().matches(".+" + Sarj.SERVMSG_PLAYER_JOINING + "\\([^:]*:[^:]*\\)"))
                    {
                        /**
                          * Split the line into the player name and the bracketed IP:port part,
                          * the brackets are cut off the IP and the port
                          */
                        String temp[] = fromServer.trim().split(Sarj.SERVMSG_PLAYER_JOINING);
                        String temp2[] = new String[3];
                        String details[] = temp[1].trim().split(":");
                        temp2[0] = temp[0].trim();
                        temp2[1] = details[0].substring(1);
                        temp2[2] = details[1].substring(0, details[1].length() - 1);                        
                        this.dispatchEventScript("onPlayerJoin", new String[] { "PLAYER_NAME", "PLAYER_IP", "PLAYER_PORT" }, temp2);
                    }
                    else if (fromServer.trim().endsWith(Sarj.SERVMSG_PLAYER_LEAVE))
                    {
                        String playerName = fromServer.substring(0, fromServer.indexOf(Sarj.SERVMSG_PLAYER_LEAVE));
                        String temp[] = new String[1];
                        temp[0] = playerName.trim();
                        this.dispatchEventScript("onPlayerLeave", new String[] { "PLAYER_NAME" }, temp);
                    }
                    else if (fromServer.trim().endsWith(Sarj.SERVMSG_PLAYER_JOINED)) {}
                    else if (fromServer.trim().startsWith("[") && fromServer.indexOf("] ") >= 0)
                    {
                        /**
                          * A line starting with '[' may be a player talking, so each known player
                          * name is checked against the text after the '['
                          */
                        String players[][] = this.getPlayerData();
                        // getPlayerData returns a single empty row when the table is empty, and
                        // the loop below stops at that row.
                        
                        boolean found = false;
                        // This reuses the same i as the refresh byte counter. Every refresh sets i
                        // again before reading.
                        for (i = 0; players != null && i < players.length; ++i)
                        {
                            if (players[i].length < 1) break;
                            String name = players[i][0];
                            if (fromServer.substring(1).startsWith(name + "] "))
                            {
                                found = true;
                                String temp[] = new String[2];
                                // The line is "[", the name, "] " and then the text, so the prefix
                                // is the name length plus 3 characters. For example, "[Bob] hi"
                                // gives "hi".
                                String spokenText = fromServer.substring(name.length() + 3).trim();
                                temp[0] = name;
                                temp[1] = spokenText;
                                this.dispatchEventScript("onPlayerSpeak",  new String[] { "PLAYER_NAME", "SPEECH_TEXT" }, temp);
                            }
                        }
                        
                        /**
                          * Generate an error when found is still false because then no
                          * known player name matched the line
                          */
                        if (!found)
                        {
                            Sarj.printError(fromServer);
                            Sarj.printError("Player name not found");
                        }
                    }

                    // Every non-refresh line reaches the console and onDataReceived, after any
                    // event-specific script has run.
                    this.myGUI.writeToConsole(fromServer);
                    
                    /**
					  * Dispatch the onDataReceived event, the actual data received will be stored as a
					  * variable so that it can be easily accessed
					  */
					String[] temp = { fromServer };
                    this.dispatchEventScript("onDataReceived", new String[] { "DATA_STRING" }, temp);
                }
                try {
                    /**
                      * Put in a delay of fifty milliseconds before reading the next line
                      */
                    Thread.sleep(50);
                } catch (InterruptedException e) { }
            }
            } catch (IOException e) 
            {
                // Disconnecting only while still open means a connection the user already closed
                // is not torn down a second time.
                if (!this.myConnection.isClosed())
                {                    
                    this.myConnection.disconnect();
                    this.myGUI.disconnected();
                    this.myGUI.stopRefreshTimer();
                }
            }
        }
    }
    
    /**
      * Shortcut method for printing an error message to the console
      */
    public static void printError(String error)
    {
        GUI.printError(error);
    }
    
    /**
      * Parses and displays the data given.
      */
    private synchronized void parseRefresh(int[] data) 
    {
        int[] namesLength = new int[32];
        String[] names = new String[32];
        int[] teams = new int[32];
        int i, j;
        int[] kills = new int[32];
        int[] deaths = new int[32];
        int[] numbers = new int[32];
        int[] pings = new int[32];
        String[] playerIPs = new String[32];
        int[] teamScores = new int[4];
        int[] teamKills = new int[4];
        int[] teamDeaths = new int[4];
        int[] teamPings = new int[4];

        int[] ipData = new int[4];
        int timeLimitOffset = 1177;
        int timeLeftOffset = 1181;
        int gameTypeOffset;
        int teamScoreOffset = 1152;
        int mapNameOffset;
        int mapNameLength;
        int offset;

	    /**
          * Ignore any packet that is shorter than a full refresh
          */
        if (data.length < 1188) return;

        /**
          * Populate the names array with empty string objects so that they are non
          * null in the case that they are never referenced in the for loop below
          */
         
        for (i = 0; i < names.length; ++i)
        {
            // Later player entries may never be reached by the name loop. Prefilling keeps every
            // name non-null for addPlayer.
            names[i] = new String();
        }
        
        for (i = 0; i < 4; ++i)
        {
            teamDeaths[i] = 0;
            teamKills[i] = 0;
            teamPings[i] = 0;
        }
        
        this.numPlayers = 0;
        
        /**
          * Start grabbing data from the refresh string
          */
        for (i = 25 * 32; data[i] != 255 && this.numPlayers < 32; ++i)
        {
            teams[this.numPlayers] = data[i];
            ++this.numPlayers;
        }
        
        /**
          * Extract player names
          */
        for (i = j = 0; (i < this.numPlayers) && (namesLength[i] = data[j]) > 0; ++i)
        {
            char nameChars[] = new char[namesLength[i]];
            ++j;

            for (int k = 0; k < namesLength[i]; ++k) 
            {
                nameChars[k] = (char) data[j];
                ++j;
            }

            for (int k = namesLength[i]; k < 24; ++k) ++j;
            names[i] = new String(nameChars);
        }
        
        /**
          * Get the time limit and time left
          */
        this.timeLimit = (data[timeLimitOffset + 3] << 24 | data[timeLimitOffset + 2] << 16
			 | data[timeLimitOffset + 1] << 8 | data[timeLimitOffset]) / 60;        
        // Same layout as the time limit, read from offsets 1181 to 1184.
        this.timeLeft = (data[timeLeftOffset + 3] << 24 | data[timeLeftOffset + 2] << 16
			 | data[timeLeftOffset + 1] << 8 | data[timeLeftOffset]) / 60;
        
        /**
          * Extract kill counts
          */
        offset = 832;
        for (i = 0; i < this.numPlayers; ++i)
        {
            // Kill counts are two bytes each, little-endian, from offset 832. For example, 10 and
            // 1 give 10 + 256 = 266.
            kills[i] = (data[offset] | data[offset + 1] << 8);
            offset += 2;
        }

        /**
          * Get death counts
          */

        offset = 896;
        for (i = 0; i < this.numPlayers; ++i)
        {
            // Death counts are also two bytes each, little-endian, from offset 896.
            deaths[i] = (data[offset] | data[offset + 1] << 8);
            offset += 2;
        }

        /**
          * Extract ping readings
          */
        offset = 960;
        for (i = 0; i < this.numPlayers; ++i)
        {
            // Pings take one byte per player from offset 960.
            pings[i] = data[offset];
            ++offset;
        }

        /**
          * Extract player numbers
          */
        offset = 992;
        for (i = 0; i < this.numPlayers; ++i)
        {
            // Player numbers take one byte per player from offset 992.
            numbers[i] = data[offset];
            ++offset;
        }

        /**
          * Extract IP addresses
          */
        offset = 1024;
        for (i = 0; i < this.numPlayers; ++i)
        {
            for (j = 0; j < 4; ++j)
            {
                ipData[j] = data[offset];
                ++offset;
            }

            playerIPs[i] = ipData[0] + "." + ipData[1] + "." + ipData[2] + "." + ipData[3];
        }
        
        /**
          * Get the score limit
          */
        offset = 1184;
        // The score limit is the byte after offset 1184, that is, 1185.
        this.scoreLimit = data[offset + 1];

        /**
          * Calculate the game type
          */
        gameTypeOffset = offset + 3;
        // The game type code is at offset 1187, the last byte of the packet. Codes outside 0 to 5
        // show as "Unknown".
        switch (data[gameTypeOffset])
        {
            case 0 : this.gameType = "Deathmatch"; break;
            case 1 : this.gameType = "Pointmatch"; break;
            case 2 : this.gameType = "Teammatch"; break;
            case 3 : this.gameType = "CTF"; break;
            case 4 : this.gameType = "Rambomatch"; break;
            case 5 : this.gameType = "Infiltration"; break;
            default : this.gameType = "Unknown";
        }

        /**
          * Get the scores from the string
          */
        for (i = 0; i < 4; ++i)
        {
            // Four team scores, two little-endian bytes each, fill offsets 1152 to 1159. This
            // leaves teamScoreOffset at 1160 when the loop ends.
            teamScores[i] = (data[teamScoreOffset] | data[teamScoreOffset + 1] << 8);
            teamScoreOffset += 2;
        }

        /**
          * Calculate the name of the current map, its length byte follows the team scores
          */
        mapNameOffset = teamScoreOffset;
        mapNameLength = data[mapNameOffset];
        char mapNameChars[] = new char[mapNameLength];
        for (i = 0; i < mapNameLength; ++i)
        {
            ++mapNameOffset;
            mapNameChars[i] = (char) data[mapNameOffset];
        }
        this.mapName = new String(mapNameChars);
        
        /**
          * Add the player information to the GUI
          */

        this.myGUI.setTitle("SARJ " + Sarj.VERSION + " :: Connected [" + this.numPlayers + " players]");
        // Both tables are cleared and rebuilt from this packet alone, so players absent from it
        // vanish from the display.
        this.myGUI.clearPlayerTable();
        
        float f;
        String ratio;
        for (i = 0; i < this.numPlayers; ++i)
        {
            // The ratio is rounded to two decimals; for example, 7 kills and 3 deaths give 2.33.
            // Any kills with zero deaths show "*", and zero kills show "0" whatever the deaths.
            if (kills[i] == 0) ratio = "0";
            else if (deaths[i] == 0) ratio = "*";
            else {
				f = Math.round(((float) kills[i] / deaths[i]) * 100.0f) / 100.0f;
				ratio = Float.toString(f);
			}
            this.myGUI.addPlayer(names[i], kills[i], deaths[i], ratio, pings[i], teams[i], playerIPs[i], numbers[i]);
        }
        
        /**
          * Calculate the total kills and deaths and the average ping for each of the teams
          */
        int[] teamPlayers = new int[4];
        for (i = 0; i < 4; ++i) teamPlayers[i] = 0;
        for (i = 0; i < this.numPlayers; ++i)
        {
            // Only team bytes 1 to 4 count towards Alpha to Delta, at indexes 0 to 3. Any other
            // value leaves the player out of the team totals.
            if (teams[i] < 5 && teams[i] > 0)
            {
            	++teamPlayers[teams[i] - 1];
                teamKills[teams[i] - 1] += kills[i];
                teamDeaths[teams[i] - 1] += deaths[i];
                teamPings[teams[i] - 1] += pings[i];
            }
        }
        
        for (i = 0; i < 4; ++i)
        {
            // This turns the summed pings into an integer average, so 50 and 75 give 62. A team
            // with no players keeps 0, which avoids dividing by zero.
            if (teamPlayers[i] > 0) teamPings[i] = teamPings[i] / teamPlayers[i];
        }

        this.myGUI.clearTeamTable();
        this.myGUI.addTeam("<html><font color='#CC0000'>Alpha</font></html>", teamScores[0], teamKills[0], teamDeaths[0], teamPings[0]);
        this.myGUI.addTeam("<html><font color='#0000CC'>Bravo</font></html>", teamScores[1], teamKills[1], teamDeaths[1], teamPings[1]);
        this.myGUI.addTeam("<html><font color='#AAAA00'>Charlie</font></html>", teamScores[2], teamKills[2], teamDeaths[2], teamPings[2]);
        this.myGUI.addTeam("<html><font color='#00BB00'>Delta</font></html>", teamScores[3], teamKills[3], teamDeaths[3], teamPings[3]);
        this.myGUI.setMapName("<html>Map: <font color = '#0000FF'><b>" + this.mapName + "</b></font></html>");
        this.myGUI.setTimeLimit("<html>Time limit: <font color = '#0000FF'><b>" + Sarj.formatTime(this.timeLimit) + "</b></font></html>");
        this.myGUI.setTimeLeft("<html>Time left: <font color = '#0000FF'><b>" + Sarj.formatTime(this.timeLeft) + "</b></font></html>");
        this.myGUI.setScoreLimit("<html>Score limit: <font color = '#0000FF'><b>" + this.scoreLimit + "</b></font></html>");
        this.myGUI.setGameType("<html>Game: <font color = '#0000FF'><b>" + this.gameType + "</b></font></html>");
    }
    
    /**
      * Called when we want to initialize a connection
      */
    public void onConnect(String IP, int port, String password) 
    {
        try 
        {
            this.myGUI.writeToConsole("Connecting...\n");
            this.myConnection.connect(IP, port);
        } catch (UnknownHostException e) { this.myGUI.writeToConsole("Unknown host: '" + IP + "'\n"); }
        catch (IOException e) { this.myGUI.writeToConsole("Failed to connect to '" + IP + "'\n"); }
    }
    
    /**
      * Disconnects from the server
      */
    public void onDisconnect()
    {
        this.myConnection.disconnect();
        this.myGUI.disconnected();
    }
    
    /**
      * Called when the program is to exit, asks for confirmation while still connected and
      * runs the onExit event scripts before exiting
      */
    public void onExit()
    {
        // The || short-circuits: the confirmation dialog appears only while a connection is open.
        if (this.myConnection.isClosed() || JOptionPane.showConfirmDialog(this.myGUI.getMainFrame(),
			"You are still connected. Exit anyway?",
            "Exit SARJ?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
            == JOptionPane.YES_OPTION)
        {
            // Errors while disconnecting are ignored, so the onExit scripts still run before the
            // process ends.
            try { this.myConnection.disconnect(); } catch (Exception e) { }
            this.dispatchEventScript("onExit", null, null);

            System.exit(0);
        }
    }
    
    /**
      * Performs the server action with the given code, asking the user for any input it needs
      */
    public void onAction(int actionCode)
    {
        switch (actionCode)
        {
            case 0 : 
            {
                if (JOptionPane.showConfirmDialog(this.myGUI.getMainFrame(), "Really shutdown the server?",
                    "Shutdown server", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)
                    == JOptionPane.OK_OPTION)
                {
                    // The shutdown command is sent before the local disconnect, so it goes out
                    // while the socket is still open.
                    this.myConnection.sendData("SHUTDOWN\n");
                    this.myConnection.disconnect();
                    this.myGUI.disconnected();
                }
                break;
            }
            case 1 :
            {
                String message = null;
                if ((message = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Server message:", "Server message", JOptionPane.PLAIN_MESSAGE))
                    != null && message.length() > 0) 
                    this.myConnection.sendData("/say " + message + "\n");
                break;
            }
            case 2 :
            {
                String botName = null;
                if ((botName = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Name of bot to add:", "Add bot", JOptionPane.PLAIN_MESSAGE)) != null
                    && botName.length() > 0) 
                {
                    String options[] = { "Alpha", "Bravo", "Charlie", "Delta" };
                    int result = JOptionPane.showOptionDialog(this.myGUI.getMainFrame(), "Please select a team:",
                        "Add bot", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null,  
                        options, null);
                    // showOptionDialog returns -1 when the dialog is closed. Otherwise the button
                    // index plus one picks the team, so Alpha gives "/addbot1".
                    if (result != -1) this.myConnection.sendData("/addbot" + (result + 1) + " " + botName + "\n");
                }
                break;
            }
            case 3:
            {
                String plyrIndex = null;
                if ((plyrIndex = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Player name/number:", "Kick player", JOptionPane.PLAIN_MESSAGE)) != null
                    && plyrIndex.length() > 0) this.myConnection.sendData("/kick " + plyrIndex + "\n");
                break;
            }
            case 4:
            {
                String plyrIndex = null;
                if ((plyrIndex = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Player name/number:", "Ban player", JOptionPane.PLAIN_MESSAGE)) != null
                    && plyrIndex.length() > 0) this.myConnection.sendData("/ban " + plyrIndex + "\n");
                break;
            }
            case 5:
            {
                String IP = null;
                if ((IP = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "IP:", "Ban IP", JOptionPane.PLAIN_MESSAGE)) != null
                    && IP.length() > 0)
                {
                    int count = 0;
                    for (int i = 0; i < IP.length(); ++i)
                    {
                        if (IP.charAt(i) == '.') ++count;
                    }

                    if (count != 3)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
			    "Sorry, that isn't a valid IP address", "Error", JOptionPane.ERROR_MESSAGE);
                        // The return leaves onAction without sending anything.
                        return;
                    }

                    this.myConnection.sendData("/banip " + IP + "\n");
                }
                break;
            }
            case 6:
            {
                String IP = null;
                if ((IP = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "IP:", "Unban IP", JOptionPane.PLAIN_MESSAGE)) != null
                    && IP.length() > 0)
                {
                    int count = 0;
                    for (int i = 0; i < IP.length(); ++i)
                    {
                        if (IP.charAt(i) == '.') ++count;
                    }

                    if (count != 3)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
			    "Sorry, that isn't a valid IP address", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    this.myConnection.sendData("/unbanip " + IP + "\n");
                }
                break;
            }
            case 7:
            {
                String newMapName = null;
                if ((newMapName = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "New map:", "Change map", JOptionPane.PLAIN_MESSAGE)) != null
                    && newMapName.length() > 0) this.myConnection.sendData("/map " + newMapName + "\n");
                break;
            }
            case 8:
            {
                this.myConnection.sendData("/restart\n");
                break;
            }
            case 9:
            {
                this.myConnection.sendData("/nextmap\n");
                break;
            }
            case 10:
            {
                String options[] = new String[2];
                options[0] = "Add by name";
                options[1] = "Add by IP";
                
                int result = JOptionPane.showOptionDialog(this.myGUI.getMainFrame(), "Please select an option:",
                        "Add remote admin", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                        options, null);
                if (result != -1)
                {
                    String command = null;
                    // Option 0 is "Add by name" and option 1 is "Add by IP", matching the order of
                    // the options array.
                    if (result == 0)
                    {
                        /**
                          * The 'option' will be the player's name
                          */
                        String option = null;
                        if ((option = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                            "Player name:", "Add remote admin", JOptionPane.PLAIN_MESSAGE)) != null &&
                            option.length() > 0) command = "/adm " + option + "\n";
                    }
                    else
                    {
                        /**
                          * Otherwise, the 'option' will be the player's IP address
                          */
                        String option = null;
                        if ((option = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                            "Player IP:", "Add remote admin", JOptionPane.PLAIN_MESSAGE)) != null
                            && option.length() > 0)
                        {
                            int count = 0;
                            for (int i = 0; i < option.length(); ++i)
                            {
                                if (option.charAt(i) == '.') ++count;
                            }

                            if (count != 3)
                            {
								JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
								"Sorry, that isn't a valid IP address", "Error", JOptionPane.ERROR_MESSAGE);
								return;
                            }
                            
                            command = "/admip " + option + "\n";
                        }
                        
                    }
                    // command stays null when the input dialog was cancelled or left empty
                    if (command != null) this.myConnection.sendData(command);
                }
                
                break;
            }
            case 11:
            {
                String IP = null;
                if ((IP = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Player IP:", "Remove remote admin", JOptionPane.PLAIN_MESSAGE)) != null
                    && IP.length() > 0)
                {
                    int count = 0;
                    for (int i = 0; i < IP.length(); ++i)
                    {
                        if (IP.charAt(i) == '.') ++count;
                    }

                    if (count != 3)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
			    "Sorry, that isn't a valid IP address", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    
                    this.myConnection.sendData("/unadm " + IP + "\n");
                }

                break;
            }
            case 12:
            {
                this.myConnection.sendData("/kicklast\n");
                break;
            }
            case 13:
            {
                String respawnTime = null;
                if ((respawnTime = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Respawn time (seconds):", "Set respawn time", JOptionPane.PLAIN_MESSAGE)) != null
                    && respawnTime.length() > 0)
                {
                    int respawnTimeInt;
                    try
                    {
                        respawnTimeInt = Integer.parseInt(respawnTime);
                    } catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
			    "Sorry, that isn't a valid respawn time", "Error",
			    JOptionPane.ERROR_MESSAGE);
			return;
                    }

                    // The original text is sent, not the parsed number, so "05" passes the check
                    // and is sent as "05". The allowed range is 1 to 30 inclusive.
                    if (respawnTimeInt < 1 || respawnTimeInt > 30)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
			    "Sorry, respawn time must be between 1 and 30 seconds",
			    "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    this.myConnection.sendData("/respawntime " + respawnTime + "\n");
                }
                break;
            }
            case 14:
            {
                String respawnTime = null;
                if ((respawnTime = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Maximum respawn time (seconds):", "Set maximum respawn time", JOptionPane.PLAIN_MESSAGE))
                    != null && respawnTime.length() > 0)
                {
                    int respawnTimeInt;
                    try
                    {
                        respawnTimeInt = Integer.parseInt(respawnTime);
                    } catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
						"Sorry, that isn't a valid respawn time", "Error",
						JOptionPane.ERROR_MESSAGE);
						return;
                    }

                    // Same 1 to 30 second range as the plain respawn time.
                    if (respawnTimeInt < 1 || respawnTimeInt > 30)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
			    "Sorry, respawn time must be between 1 and 30 seconds",
			    "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    this.myConnection.sendData("/maxrespawntime " + respawnTime + "\n");
                }
                
                break;
            }
            case 15:
            {
                String scoreLimit = null;
                if ((scoreLimit = JOptionPane.showInputDialog(this.myGUI.getMainFrame(), "Kill/point/capture limit:",
                    "Set kill/point/capture limit", JOptionPane.PLAIN_MESSAGE)) != null && scoreLimit.length() > 0)
                {
                    int scoreLimitInt;
                    try
                    {
                        scoreLimitInt = Integer.parseInt(scoreLimit);
                    } catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, that isn't a valid limit", "Error",
							JOptionPane.ERROR_MESSAGE);
						return;
                    }

                    // The limit is accepted only from 1 to 30 inclusive.
                    if (scoreLimitInt < 1 || scoreLimitInt > 30)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, limit must be between 1 and 30",
							"Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    this.myConnection.sendData("/limit " + scoreLimit + "\n");
                }
                
                break;
            }
            case 16:
            {
                String timeLimit = null;
                if ((timeLimit = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Time limit (minutes):", "Set time limit", JOptionPane.PLAIN_MESSAGE)) != null
                    && timeLimit.length() > 0)
                {
                    int timeLimitInt;
                    try
                    {
                        timeLimitInt = Integer.parseInt(timeLimit);
                    } catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, that isn't a valid time limit", "Error",
							JOptionPane.ERROR_MESSAGE);
						return;
                    }

                    // The time limit is in minutes, from 1 to 30 inclusive.
                    if (timeLimitInt < 1 || timeLimitInt > 30)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, time limit must be between 1 and 30 minutes",
							"Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    this.myConnection.sendData("/timelimit " + timeLimit + "\n");
                }
                
                break;
            }
            case 17:
            {
                String playerLimit = null;
                if ((playerLimit = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Player limit:", "Set player limit", JOptionPane.PLAIN_MESSAGE)) != null
                    && playerLimit.length() > 0)
                {
                    int playerLimitInt;
                    try
                    {
                        playerLimitInt = Integer.parseInt(playerLimit);
                    } catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, that isn't a valid limit", "Error",
							JOptionPane.ERROR_MESSAGE);
						return;
                    }

                    // From 1 to 32 players, matching the 32 player slots in a refresh packet.
                    if (playerLimitInt < 1 || playerLimitInt > 32)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, limit must be between 1 and 32",
							"Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    this.myConnection.sendData("/maxplayers " + playerLimit + "\n");
                }
                
                break;
            }
            case 18:
            {
                String newPassword = null;
                if ((newPassword = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "New game password:", "Set game password", JOptionPane.PLAIN_MESSAGE)) != null
                    && newPassword.length() > 0) this.myConnection.sendData("/password " + newPassword + "\n");
                break;
            }
            case 19:
            {
                String newPassword = null;
                if ((newPassword = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "New admin password:", "Set admin password", JOptionPane.PLAIN_MESSAGE)) != null
                    && newPassword.length() > 0) this.myConnection.sendData("/adminpass " + newPassword + "\n");
                break;
            }
            case 20:
            {
                String options[] = { "On", "Off" };
                int selected = JOptionPane.showOptionDialog(this.myGUI.getMainFrame(),
		    "Select friendly fire state", "Friendly fire", 
		    JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null,
			options, "Off");

		if (selected != -1)
                {
                    String command;

                    // Button index 0 is "On", so it maps to 1. Any other choice maps to 0.
                    if (selected == 0) command = "/friendlyfire 1\n";
                    else command = "/friendlyfire 0\n";

                    this.myConnection.sendData(command);
                }
                
                break;
            }
            case 21:
            {
                String votePercentage = null;
                if ((votePercentage = JOptionPane.showInputDialog(this.myGUI.getMainFrame(),
                    "Vote percentage:", "Set vote percentage", JOptionPane.PLAIN_MESSAGE)) != null
                    && votePercentage.length() > 0)
                {
                    int votePercentageInt;

                    try
                    {
                        votePercentageInt = Integer.parseInt(votePercentage);
                    } catch (NumberFormatException e) {
						JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, that isn't a valid percentage", "Error",
							JOptionPane.ERROR_MESSAGE);
						return;
                    }

                    // The percentage must be a whole number from 1 to 100.
                    if (votePercentageInt < 1 || votePercentageInt > 100)
                    {
                        JOptionPane.showMessageDialog(this.myGUI.getMainFrame(),
							"Sorry, percentage must be between 1 and 100",
							"Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    this.myConnection.sendData("/vote% " + votePercentage + "\n");
                }
                break;
            }
            default: break;
        }
    }
    
    /**
      * Sends another refresh request to the server so that the GUI will be updated
      */
    public void onRefresh()
    {
        this.myConnection.sendData("REFRESH\n");
    }
    
    /**
      * Called back when the user issues a command in the command box
      */
    public void onCommand(String command)
    {
        this.myConnection.sendData(command);
    }
    
    /**
      * Attempts to kick the player at the specified index
      */
    public void onKickPlayer(int index)
    {
        this.myConnection.sendData("/kick " + index + "\n");
    }
    
    /**
      * Attempts to ban the player at the specified index
      */
    public void onBanPlayer(int index)
    {
        this.myConnection.sendData("/ban " + index + "\n");
    }
    
    /**
      * Called back when the user wishes to add the admin with the given IP
      */
    public void onAddAdmin(String IP)
    {
        this.myConnection.sendData("/admip " + IP + "\n");
    }
    
    /**
      * Called back when the user wishes to remove the admin with the given IP
      */
    public void onRemoveAdmin(String IP)
    {
        this.myConnection.sendData("/unadm " + IP + "\n");
    }
    
    /**
      * Called back when the user wishes to move the player given by playerID to the
      * team given by team
      */
    public void onSetTeam(int playerID, int team)
    {
        // The team number is attached to the command word. For example, team 2 and playerID 5
        // send "/setteam2 5".
        this.myConnection.sendData("/setteam" + team + " " + playerID + "\n");
    }
    
    /**
      * Executes the specified script for the specified script button
      */
    public void onScriptButtonClick(String label, String filename)
    {
        // Interpreter errors are printed rather than passed to the caller.
        try { InterpreterDriverManager.executeScriptFile(filename, new String[] { "Jordan" },
            new String[] { "Blake" }); } catch (InterpreterDriver.InterpreterException e) {
            Sarj.printError("Exception while executing script '" + filename + "' : " + e);
        }
    }
    
    /**
      * Called when the connection has been established
      */
    public void onConnected()
    {
        /**
          * Send the password before any other commands in order to log into the admin mode
          */
        this.myConnection.sendData(this.myGUI.getPasswordField() + "\n");
        
        /**
          * Send an initial refresh request to the server so that we can start reading an initial
          * bulk of data
          */
        this.myConnection.sendData("REFRESH\n");

        /**
          * Tell the user interface to update itself so as to reflect the change to being connected
          */
        this.myGUI.connected();
        this.dispatchEventScript("onConnect", null, null);
    }
    
    /**
      * Called when the connection has been dropped or terminated by force of the user
      */
    public void onDisconnected()
    {
        this.dispatchEventScript("onDisconnect", null, null);
    }
    
    /**
      * Called when there is an error of any kind when connecting or when reading the stream
      */
    public void onError(String description)
    {
        this.myGUI.writeToConsole("Connection error: " + description + "\n");
    }
    
    /**
      * Convenience function so that the time can be formatted in a consistent manner
      */
    public static String formatTime(int seconds)
    {
        // Negative values show as "00:00".
        if (seconds < 0) return "00:00";
        
        // For example, 125 gives "02:05". Minutes are padded only below 10, so 6000 gives
        // "100:00".
        int minutes = seconds / 60;
        seconds %= 60;
        String result = minutes < 10 ? ("0" + minutes + ":") : (minutes + ":");

        if (seconds < 10) result += "0"+  seconds;
        else result += seconds;
        
        return result;
    }
    
    /**
      * Interprets all scripts which have elapsed since last check
      */
    private void checkTimedScripts(int msPassed)
    {
        /**
          * Increment the amount of milliseconds that have passed
          */
        this.timePassed += msPassed;
        
        /**
          * If checkTimedScripts returns null then there was no scripts elapsed that
          * matched to the current time
          */
        String filenames[] = this.myGUI.checkTimedScripts(this.timePassed);
        // Null means no timed script is due at this total.
        if (filenames == null) return;
        
        for (int i = 0; i < filenames.length; ++i)
        {
            try
            {
                InterpreterDriverManager.executeScriptFile(filenames[i], null, null);
            } catch (InterpreterDriver.InterpreterException e) { Sarj.printError("Interpreter exception: " + e); }
        }
    }
    
    /**
      * Executes the event script for the specified event if the event is enabled
      */
    private void dispatchEventScript(String event, String[] symbols, String[] values)
    {
        try 
        {
            // The filename is looked up before the enabled check, so an unknown event name is
            // reported even if it would be disabled.
            String filename = this.myGUI.getFilenameForEvent(event);
            if (this.myGUI.isEventEnabled(event))
                InterpreterDriverManager.executeScriptFile(filename, symbols, values);
        } catch (EventNotFoundException e) { Sarj.printError("Event not found exception: " + e); }
        catch (InterpreterDriver.InterpreterException e) { Sarj.printError("Interpreter exception: " + e); }
    }
    
    /***************************** IMPLEMENTATION OF THE FACADE INTERFACE *****************************/
    
    /**
      * Dispatches the script at the specified location
      */
    public void dispatchScript(String filename)
    {
        try 
        {
            InterpreterDriverManager.executeScriptFile(filename, null, null);
        } catch (InterpreterDriver.InterpreterException e) { Sarj.printError("Interpreter exception: " + e); }
    }

    public String getCurrentMap() { return this.mapName; }

    public String getGameType() { return this.gameType; }

    public int getTimeLimit() { return this.timeLimit; }

    public int getTimeLeft() { return this.timeLeft; }

    public int getScoreLimit() { return this.scoreLimit; }

    public int getNumPlayers() { return this.numPlayers; }

    public void setWindowTitle(String title)
    {
        this.myGUI.getMainFrame().setTitle(title);
    }

    public String getWindowTitle()
    {
        return this.myGUI.getMainFrame().getTitle();
    }

    public String getIPField() { return this.myGUI.getIPField(); }

    public String getPortField() { return this.myGUI.getPortField(); }

    public String getPasswordField() { return this.myGUI.getPasswordField(); }

    public String getCommandBox() { return this.myGUI.getCommandBox(); }

    public void setIPField(String value)
    {
        this.myGUI.setIPField(value);
    }

    public void setPortField(String value)
    {
        this.myGUI.setPortField(value);
    }

    public void setPasswordField(String value)
    {
        this.myGUI.setPasswordField(value);
    }

    public void setCommandBox(String value)
    {
        this.myGUI.setCommandBox(value);
    }

    public void clearConsole()
    {
        this.myGUI.clearConsole();
    }

    public void disconnectClient()
    {
        this.myConnection.disconnect();
        this.myGUI.disconnected();
    }

    public void connectClient(String IP, int port)
    {
        try
        {
            this.myConnection.connect(IP, port);
        } catch (Exception e) { Sarj.printError("Exception: " + e); }
    }
    
    public void connectClient()
    {
        try
        {
            // The port text is converted to a number here. A non-numeric port fails with an
            // exception that is only printed.
            this.myConnection.connect(this.getIPField(), Integer.parseInt(this.getPortField()));
        } catch (Exception e) { Sarj.printError("Exception: " + e); }
    }
    
    /**
      * Write out the given line to the output console
      */
    public void writeToConsole(String line)
    {
        this.myGUI.writeToConsole(line);
    }
    
    /**
      * Writes out the given data to the socket as is
      */
    public void sendData(String data)
    {
        this.myConnection.sendData(data);
    }
    
    public String[] getPlayerData(String name)
    {
        Object data[] = this.myGUI.getPlayerData(name);
        // Each cell is converted with toString, so the returned strings follow the table's display
        // values.
        String returnVal[] = new String[data.length];
        for (int i = 0; i < returnVal.length; ++i)
        {
            returnVal[i] = data[i].toString();
        }

        return returnVal;
    }
    
    public String[][] getPlayerData()
    {
        Object total[][] = this.myGUI.getPlayerData();
        if (total.length > 0)
        {
            // Every row is sized to the first row's length. The table is treated as rectangular.
            String returnVal[][] = new String[total.length][total[0].length];
            for (int i = 0; i < returnVal.length; ++i)
            {
                for (int j = 0; j < returnVal[0].length; ++j)
                {
                    returnVal[i][j] = total[i][j].toString();
                }
            }

            return returnVal;
        }

        // An empty table gives one empty row rather than an empty array. Callers stop at a row of
        // length zero.
        return new String[][] { new String[] { } };
    }
    
    public String[] getTeamData(String name)
    {
        Object data[] = this.myGUI.getTeamData(name);
        String returnVal[] = new String[data.length];
        for (int i = 0; i < returnVal.length; ++i)
        {
            returnVal[i] = data[i].toString();
        }

        return returnVal;
    }
    
    public String[][] getTeamData()
    {
        Object total[][] = this.myGUI.getTeamData();
        if (total.length > 0)
        {
            String returnVal[][] = new String[total.length][total[0].length];
            for (int i = 0; i < returnVal.length; ++i)
            {
                for (int j = 0; j < returnVal[0].length; ++j)
                {
                    returnVal[i][j] = total[i][j].toString();
                }
            }

            return returnVal;
        }

        // As for players, an empty team table gives one empty row.
        return new String[][] { new String[] { } };
    }
}
