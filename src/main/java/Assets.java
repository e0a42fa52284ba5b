/*
 * Runs the whole game as one state machine on a full-screen canvas: screenState picks what paint
 * draws and what update does with input, and setScreen is the only way it changes, hiding the old
 * screen's menus or images before it builds the new one's. The constructor shows a progress bar
 * while a LoaderThread loads, and initMenus then builds every menu and opens the main menu.
 * Images, fonts, menus, popups and softkey icon numbers live in static fields that paint reads.
 * Each frame, update handles keys with open popups first, tick advances animations and timed state
 * changes, and paint draws. Settings go into one "SETTINGS" record in a fixed field order that
 * loadSettings reads back in the same order.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Nearly all state is static and only the MIDlet is per instance, so the constructor's side
 * effects reset fields that every static method shares.
 */
public final class Assets extends Canvas {
  
  /**
   * Set in the constructor. On the credits screen it chooses between showing a message popup and
   * asking for confirmation first.
   */
  private static boolean trackingEnabled = false;
  /**
   * True when the XozNoMobi application property exists. It hides the credits screen's left
   * softkey and disables key 9 there.
   */
  private static boolean noMobi = false;
  /**
   * The constructor replaces this default from MIDlet-Info-URL and appends the affiliate property
   * if one is present.
   */
  private static String trackingUrl = "http://r.tracker.example/i/?p=penguins&v=1.0.2&c=pub&g=K700&j=1";

	// indices into tileImages
	public static int[][] tileLayout = new int[][] { 
		{0, 1, 2},
		{3}, 
		{4, 5, 6, 5}, 
		{0, 7, 8, 9, 10},
		{11, 12, 13},
		{14, 15},
		{0},
		{16, 16, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21}
	};
	
	/**
	 * Time of one frame, set by the caller. It advances animTime on the title screen and is passed
	 * to ListMenu.updateMenus.
	 */
	public static long frameDelta = 0;
  
	/**
	 * Non-null only while paint runs. paint returns at once when it is already set, and
	 * drawBackground and drawCloud draw through it, so they only work inside paint.
	 */
	public static Graphics screenGraphics;
	/**
	 * Holds -1 inside setScreen between leaving the old state and entering the new one. paint
	 * draws no bottom bar while it is -1.
	 */
	public static int screenState = -1;
	/**
	 * The running game screen. startScene or the tutorial branch creates it, and returnToLobby or
	 * startLevel disposes it.
	 */
	private static Display2 activeScreen = null;
	
	/**
	 * Icon numbers count from GUI_ICONS in guiImages, and -1 hides the icon. The saved pair is put
	 * back when a popup closes.
	 */
	private static int leftIcon = -1;
	private static int rightIcon = -1;
	private static int savedRightIcon = -1;
	private static int savedLeftIcon = -1;
	
	/**
	 * Three banks of nine: index, index + 9 for the alternate look and index + 18 for the third
	 * one.
	 */
	private static Image[] portraitImages;
	private static Image[] titleImages;

	private static Image[] guiImages;
	public static Image[] tileImages;
	public static Image[] zoomSprites;
	
	public static TextRenderer font;
	public static TextRenderer smallFont;
	
	private static long lastLightTime;
	
	private static Image titleImage = null;
	private static Image logoImage = null;
	private static long animTime;
	
	private static boolean introShown = false;
	
	/**
	 * Starts at 1 so the progress bar division never divides by zero before the constructor sets
	 * 16.
	 */
	private static int progressMax = 1;
	protected static int loadProgress = 0;
	
	/**
	 * Cycles 0,0,1,1,2,2,1,1 as pulseCounter counts 0 to 7 in tick.
	 */
	public static int pulsePhase = 0;
	private static int pulseCounter = 0;


  /**
   * Non-null only on GAME_RELOADING until a language is picked.
   */
  private static ListMenu languageMenu = null;
  private static ListMenu mainMenu = null;
  private static MenuItem playItem = null;
  private static MenuItem settingsItem = null;
  private static MenuItem helpItem = null;
  private static MenuItem recordsItem = null;
  private static MenuItem creditsItem = null;
  private static MenuItem exitItem = null;
  private static ListMenu lobbyMenu = null;
  private static MenuItem newGameItem = null;
  private static MenuItem continueItem = null;
  private static MenuItem tutorialItem = null;
  private static ListMenu linkPopup = null;
  private static ShopScreen shopScreen = null;
  private static MenuController helpScreen = null;
  private static OptionsScreen optionsScreen = null;
  private static RingtoneMenu ringtoneMenu = null;
  private static SoundMenu soundMenu = null;
  
	/**
	 * createPopup uses menuStyleAlt when asked to scroll down and menuStyle otherwise.
	 */
	public static ScrollDirection menuStyle = null;
	public static ScrollDirection menuStyleAlt = null;
	
	
	/**
	 * A general message popup. update gives it the keys before the current screen gets them.
	 */
	private static ListMenu popup = null;
	/**
	 * The pause dialog. While it exists, update handles nothing else and tick stops animating.
	 */
	private static ListMenu confirmPopup = null;
	/**
	 * Shared by the confirm-delete screen and the credits screen's confirmation. setScreen hides
	 * it when leaving GAME_CONFIRM_DELETE.
	 */
	private static ListMenu exitPopup = null;
	/**
	 * Created when GAME_EXIT is entered and hidden when it is left.
	 */
	private static ListMenu quitPopup = null;

	/**
	 * Used only to read application properties.
	 */
	protected final MIDlet midlet;

	public static OptionsScreen getOptionsScreen() {
		return optionsScreen;
	}
	
	public static MenuController getHelpScreen() {
		return helpScreen;
	}
	
	// pixels between the portrait wheel's centre image and its arrows
	public static final int arrowGap = 2;
	
	/**
	 * Saves the settings and drops the images; called once when the MIDlet is destroyed.
	 */
	public static void destroy() {
		// Settings are saved first, and this call can throw LoadException before any image is
		// dropped.
		saveSettings();
		portraitImages = null;
		guiImages = null;
		tileImages = null;
		zoomSprites = null;
		unloadTitleImages();
	}
	
	public static ShopScreen getShopScreen() {
		return shopScreen;
	}
	
	public static Image getTileImage(int row, int column) {
		// Two-step lookup. For example, getTileImage(3, 2) reads tileLayout[3][2] = 8 and returns
		// tileImages[8]. Row 7 repeats each index twice, so neighbouring columns share an image.
		return tileImages[tileLayout[row][column]];
	}
	
	public static Image getGuiImage(int index) {
		return guiImages[index];
	}
	
	public static Image getPortrait(int index, boolean alternate) {
		if (alternate) {
			return portraitImages[index + 9];
		}
		return portraitImages[index];
	}
	
	public static Image getThirdPortrait(int index) {
		return portraitImages[index + 18];
	}
	
	/**
	 * The order matters. setScreen(GAME_LOADING) only stores the state, because every other path
	 * reads guiImages, and guiImages are not loaded yet.
	 */
	public Assets(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		Input.init(this);
        setScreen(GAME_LOADING, false);
        LocaleResources.loadLocaleNames();
		
		lastLightTime = System.currentTimeMillis();
		
		SoundManager.init(midlet, 5, 6);
		
        // The property value is used as is, with "&j=1" appended.
        String infoUrl = midlet.getAppProperty("MIDlet-Info-URL");
        if (null != infoUrl) {
          trackingUrl = infoUrl + "&j=1";
        }
        String affiliate = midlet.getAppProperty("XozAffiliate");
        if (null != affiliate) {
            trackingUrl = trackingUrl + "&a=" + affiliate;
        }
        // Set whether or not the properties are present.
        trackingEnabled = true;
        if (null != midlet.getAppProperty("XozNoMobi")) {
            trackingEnabled = true;
            noMobi = true;
        }

		// A failed font load is ignored and leaves font null. The loading screen only draws text
		// once the locale is loaded.
		try {
			font = new TextRenderer("/font");
		} catch (Exception e) {
		}
		
		// The bar is scaled to 16 steps. For example, loadProgress 4 fills 156 * 4 / 16 = 39
		// pixels.
		loadProgress = 0;
		progressMax = 16;

		// Loading runs on its own thread, so paint can redraw the bar at the same time.
		LoaderThread loader = new LoaderThread(this);
		loader.start();
	}
	
	/**
	 * Every label comes from LocaleResources, so the locale is loaded first, and an IOException
	 * becomes an unchecked LoadException. tick on GAME_RELOADING also calls this to rebuild menus
	 * in a new language. The final switch to the main menu stops that repeat.
	 */
	protected final void initMenus() {
    
      try {
        LocaleResources.loadLocale(LocaleResources.currentLocale);
      } catch (IOException e) {
        throw new LoadException("Error while loading locale file: " + e.getMessage());
      }

      {
        // Menus are centred on 88, 110, the middle of the 176 x 220 screen.
        mainMenu = new ListMenu(null, 88, 110, 3, menuStyle);
        {
          mainMenu.addItem(playItem = MenuItem.create(null, LocaleResources.getString(2)));
          mainMenu.addItem(settingsItem = MenuItem.create(null, LocaleResources.getString(3)));
          mainMenu.addItem(helpItem = MenuItem.create(null, LocaleResources.getString(4)));
          mainMenu.addItem(recordsItem = MenuItem.create(null, LocaleResources.getString(5)));
          mainMenu.addItem(creditsItem = MenuItem.create(null, LocaleResources.getString(6)));
          mainMenu.addItem(exitItem = MenuItem.create(null, LocaleResources.getString(7)));
        }


        lobbyMenu = new ListMenu(null, 88, 110, 3, menuStyle);
        {
          lobbyMenu.addItem(newGameItem = MenuItem.create(null, LocaleResources.getString(9)));
          lobbyMenu.addItem(continueItem = MenuItem.create(null, LocaleResources.getString(11)));
          lobbyMenu.addItem(tutorialItem = MenuItem.create(null, LocaleResources.getString(12)));
        }


        // The credits text uses wrap template 0 or 1 depending on noMobi, with the MIDlet-Version
        // property filled in.
        if (noMobi) linkPopup = createLinkPopup(LocaleResources.getString(6), LocaleResources.wrap(0, midlet.getAppProperty("MIDlet-Version")), false);
        else linkPopup = createLinkPopup(LocaleResources.getString(6), LocaleResources.wrap(1, midlet.getAppProperty("MIDlet-Version")), false);
        shopScreen = new ShopScreen(font, smallFont);
        helpScreen = new MenuController();

        ringtoneMenu = new RingtoneMenu(menuStyle, font);
        soundMenu = new SoundMenu(menuStyle);
        optionsScreen = new OptionsScreen(menuStyle);

      }

	  setScreen(GAME_MAINMENU, false);
	
	}
	
	/**
	 * Each archive is held in memory until destroy, and collecting garbage afterwards frees the
	 * buffers used while loading.
	 */
	protected static void loadImages() {		
		portraitImages = ImageArchive.load("/portraits.xpak");
		guiImages = ImageArchive.load("/gui.xpak");
		tileImages = ImageArchive.load("/ov_tiles.xpak");
		zoomSprites = ImageArchive.load("/zoom_sprites.xpak");
				
		System.gc();
	}
	
	/**
	 * setScreen reloads these images on demand for any screen that draws the menu background.
	 */
	private static void unloadTitleImages() {
		if (titleImages != null) {
			titleImages = null;
		}
		
		System.gc();
	}
	
	public static ListMenu createPopup(String title, String message, boolean scrollDown) {
		// The scrollDown flag only picks the scroll style. The popup always holds one text item.
		ListMenu menu = ListMenu.createScrollable(title, 88, 110, 146, 3, scrollDown ? menuStyleAlt : menuStyle);
		menu.addItem(MenuItem.createText(message));
		return menu;
	}
	
	/**
	 * Ignores scrollDown, always uses menuStyle and adds 4 of padding.
	 */
	public static ListMenu createLinkPopup(String title, String message, boolean scrollDown) {
		ListMenu menu = ListMenu.createScrollable(title, 88, 110, 161, 3, menuStyle);
		menu.addItem(MenuItem.createText(message));
		menu.padding = 4;
		return menu;
	}

	/**
	 * A popup already on screen is replaced. The icons are saved so that update can restore them
	 * when fire closes this one.
	 */
	public static void showPopup(String title, String message) {
		if (popup != null && popup.isShown()) {
			popup.hide();
			popup = null;
		}
		
		popup = createPopup(title, message, true);
		popup.show();
		
		saveCursor();
		
		setIcons(0, -1);
	}
	
	/**
	 * Sound is always paused. The pause dialog only opens during play and when no dialog is open
	 * yet.
	 */
	public static void pause() {
		SoundManager.pauseOrResume(true);

		if (confirmPopup == null && screenState == GAME_PLAYING) {
			// A visible popup is hidden but kept, so update shows it again after the pause. With
			// no popup, the current icons are saved so they can be restored instead.
			if (popup != null && popup.isShown()) {
				popup.hide();
			}
			else {
				popup = null;
				saveCursor();
				
				setIcons(0, -1);
			}

			confirmPopup = createPopup(LocaleResources.getString(11), LocaleResources.getString(13), true);
			confirmPopup.show();
		}
	}
	
	/**
	 * While the pause dialog is open, sound stays paused until fire closes it in update.
	 */
	public static void resume() {
		if (confirmPopup == null) {
			SoundManager.pauseOrResume(false);
		}
	}
	
	private static void saveCursor() {
		savedLeftIcon = leftIcon;
		savedRightIcon = rightIcon;
	}
	
	public static void setIcons(int left, int right) {
		leftIcon = left;
		rightIcon = right;
	}
	
	public static void setLeftIcon(int left) {
		leftIcon = left;
	}
	
	public static void setRightIcon(int right) { 
		rightIcon = right;
	}
	
  /**
   * Reads the fields in the same order saveSettings writes them. With no record, every part gets
   * its defaults.
   */
  public static void loadSettings() {
    try {
      byte[] savedBytes = SaveStore.read("SETTINGS");

      if (null == savedBytes) {
        RingtoneMenu.resetDefaults();
        SoundMenu.resetDefaults();
        OptionsScreen.resetSettings();
        ShopScreen.reset();
        // no settings record yet
        return;
      }

      ByteArrayInputStream bai = new ByteArrayInputStream(savedBytes);
      DataInputStream in = new DataInputStream(bai);

      RingtoneMenu.load(in);
      SoundMenu.readSettings(in);
      OptionsScreen.readSettings(in);
      ShopScreen.readState(in);			
      Display2.readState(in);			
      // The locale is read last and separately, because saveSettings writes it only when it is
      // non-null. A record without it ends the stream here and keeps the current locale.
      try {
        LocaleResources.currentLocale = in.readUTF();
      } catch (Exception e) {
        /* no locale */
      }

      in.close();
    } catch (IOException e) {
      throw new LoadException("loading all from record store failed: " + e.getMessage());
    }
  }

  /**
   * The write order must match the read order in loadSettings. Both a failed store write and an
   * IOException turn into LoadException.
   */
  public static void saveSettings() {
    try {

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutputStream dataout = new DataOutputStream(out);

      RingtoneMenu.save(dataout);
      SoundMenu.writeSettings(dataout);
      OptionsScreen.writeSettings(dataout);
      ShopScreen.writeState(dataout);
      Display2.writeState(dataout);
      if (LocaleResources.currentLocale != null) {
        dataout.writeUTF(LocaleResources.currentLocale);
      }

      boolean success = SaveStore.write("SETTINGS", out.toByteArray());
      if (!success) {
        throw new LoadException("error while saving all to record store");
      }
      dataout.close();
    } catch (IOException e) {
      throw new LoadException("saving all to record store failed: " + e.getMessage());
    }
  }
	
	/**
	 * A first player of -1 means none was chosen, so a random one from the built list starts.
	 */
	public static void startGame() {
		RingtoneMenu.buildItems();
		Entry[] items = RingtoneMenu.buildItems();
		
		// The Profile is built from the sound menu's start mode, board and random-start choices,
		// plus the player entries from RingtoneMenu.
		Profile profile = new Profile(SoundMenu.getStartMode(), items, Geometry.of(SoundMenu.getBoard()), SoundMenu.isRandomStart());
		int firstPlayer = SoundMenu.getFirstPlayer();
		if (firstPlayer == -1) {
			// Picks any index of the built list. For example, 4 entries give 0 to 3.
			firstPlayer = Profile.random.nextInt(items.length);
		}
		
		profile.setFirst(profile.playerAt(firstPlayer));
		
		startScene(profile);
	}
	
	/**
	 * The garbage collection runs before setScreen, so the lobby can load title images into freed
	 * memory.
	 */
	public static void returnToLobby() {		
		activeScreen.dispose();
		activeScreen = null;
		System.gc();
		
		setScreen(GAME_LOBBY, false);
	}
	
	/**
	 * Disposes the running screen and collects garbage before the next screen allocates. A new
	 * game with no winner goes straight to the records. Otherwise the winner banner
	 * (GAME_WINNER) comes first and holds the players until fire moves on to the records.
	 */
	public static void startLevel(Entry[] items, Entry currentLevel, boolean newGame) {
		activeScreen.dispose();
		activeScreen = null;
		System.gc();

		if (newGame) {
			if (currentLevel == null) {
				setScreen(GAME_SHOP, false);
				shopScreen.start(items);
			}
			else {
				// Kept until fire on the winner screen hands pendingLevels to the shop.
				// prepareLetters reads pendingLevel.
				pendingLevel = currentLevel;
				pendingLevels = items;
				setScreen(GAME_WINNER, false);
			}
		}
		else {
			setScreen(GAME_MAINMENU, false);
		}
	}

	/**
	 * GAME_LOADLEVEL first paints the loading text. tick then resets and begins the scene.
	 */
	private static void startScene(Profile profile) {		
		activeScreen = new Display2(profile, false);
		setScreen(GAME_LOADLEVEL, false);
	}
	
	/**
	 * Values used by screenState and setScreen, with -1 meaning a change is in progress.
	 */
	public static final int GAME_LOADING = 0;
	public static final int GAME_SOUND_PROMPT = 1;
	public static final int GAME_TITLE = 2;
	public static final int GAME_MAINMENU = 3;
	public static final int GAME_LOBBY = 4;
	public static final int GAME_CONFIRM_DELETE = 5;
	public static final int GAME_SETTINGS_RINGTONES = 6;
	public static final int GAME_SETTINGS_SOUNDS = 7;
	public static final int GAME_HELP = 8;
	public static final int GAME_LINK = 9;
	public static final int GAME_PLAYING = 10;
	public static final int GAME_WINNER = 11;
	public static final int GAME_SHOP = 12;
	public static final int GAME_OPTIONS = 13;
	public static final int GAME_LOADLEVEL = 14;
	public static final int GAME_RELOADING = 15;
	public static final int GAME_EXIT = 19;

	/**
	 * Skips the frame while another paint is drawing or HeyFish.updating is set. The clip is fixed
	 * to the 176 x 220 screen.
	 */
	protected final void paint(Graphics g) {
		if (screenGraphics != null || HeyFish.updating) 
			return;
		
		screenGraphics = g;
		screenGraphics.setClip(0, 0, 176, 220);
		switch (screenState) {
			case GAME_LOADING: {
				screenGraphics.setColor(0x119AD1);
				screenGraphics.fillRect(0, 0, 176, 220);
				
				if (LocaleResources.isLoaded()) {
					font.drawString(screenGraphics, LocaleResources.getString(17), 88, 108, Graphics.HCENTER | Graphics.BOTTOM);
				}
				screenGraphics.setColor(0xD0EDF8);
				screenGraphics.drawRect(10, 112, 156, 9);
				// Integer scaling, so the bar fills only when loadProgress reaches progressMax.
				int progW = 156 * loadProgress / progressMax;
				screenGraphics.fillRect(10, 112, progW, 9);
				
				break;
			}
			case GAME_SOUND_PROMPT: {
				screenGraphics.setColor(0x119AD1);
				g.fillRect(0, 0, 176, 220);

				font.drawString(g, LocaleResources.getString(16), 88, 110, Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			case GAME_TITLE: {
				if (titleImage != null && logoImage != null) {
					screenGraphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					screenGraphics.drawImage(logoImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
				}
				else {
					screenGraphics.setColor(0x119AD1);
					g.fillRect(0, 0, 176, 220);
				}
				
				// blinking prompt
				if (animTime % 2000 > 1000) {
					font.drawString(screenGraphics, LocaleResources.getString(13), 88, 165, Graphics.HCENTER | Graphics.VCENTER);
				}
				
				break;
			}
			case GAME_MAINMENU: {
				drawBackground(false);
				break;
			}
			case GAME_LOBBY:
			case GAME_CONFIRM_DELETE: {
				drawBackground(false);
				break;
			}
			case GAME_SETTINGS_RINGTONES: {
				drawBackground(false);
				ringtoneMenu.paint();
				break;
			}
			case GAME_SETTINGS_SOUNDS: {
				drawBackground(false);
				soundMenu.paint();
				break;
			}
			case GAME_HELP: {
				drawBackground(false);
				break;
			}
			case GAME_LINK: {
				drawBackground(false);
				break;
			}
			case GAME_PLAYING: {
				// draw canvas
				activeScreen.paint();			
				break;
			}
			case GAME_WINNER: {
				drawBackground(true);
				int metric = smallFont.charWidth('W');
				// The text starts at the right edge and moves left by 176/80 of a pixel per frame,
				// wrapping once all of it has passed. For example, with metric 8 and 10 letters
				// the period is 256, and wavePhase 80 gives x = 0.
				int x = 176 - wavePhase * 176 / 80 % (176 + metric * letters.length);
				for (int i = 0; i < letters.length; ++i) {
					// Letters more than 20 pixels off screen are skipped. The rest bob with a
					// wobble phase 2 steps apart per letter.
					if (x >= -20 && x <= 196) 
						smallFont.drawString(screenGraphics, letters[i], x, 73 + wobble(13, wavePhase + (i << 1)), Graphics.HCENTER | Graphics.VCENTER);
					x += metric;
				}

				break;
			}
			case GAME_SHOP: {
				drawBackground(false);
				shopScreen.draw();
				break;
			}
			case GAME_OPTIONS: {
				drawBackground(false);
				break;
			}
			case GAME_LOADLEVEL: {
				// The loading text waits until all menus have closed. introShown lets tick start
				// the level only after the text has been painted once.
				if (!ListMenu.hasActiveMenus()) {
					drawBackground(false);
					font.drawString(screenGraphics, LocaleResources.getString(17), 88, 110, Graphics.HCENTER | Graphics.VCENTER);
					introShown = true;
				}
				break;
			}
			case GAME_RELOADING: {
				screenGraphics.setColor(0x119AD1);
				g.fillRect(0, 0, 176, 220);
				break;
			}
			case GAME_EXIT: {
				drawBackground(false);
				break;
			}
		}
		ListMenu.updateMenus(Assets.frameDelta);
		ListMenu.paintMenus(g);
		// The bottom bar is drawn on every state except -1, loading, title and level loading.
		if (screenState != -1 && screenState != GAME_LOADING && screenState != GAME_TITLE && screenState != GAME_LOADLEVEL) {
			Image bgImage = guiImages[GUI_BAR];
			screenGraphics.drawImage(bgImage, 0, 220 - bgImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			// An icon moves down 1 pixel while its key is held.
			if (leftIcon != -1) screenGraphics.drawImage(guiImages[GUI_ICONS + leftIcon], 3, 220 + ((Input.isHeld(9)) ? 1 : 0), Graphics.BOTTOM | Graphics.LEFT);
			if (rightIcon != -1) screenGraphics.drawImage(guiImages[GUI_ICONS + rightIcon], 173, 220 + ((Input.isHeld(10)) ? 1 : 0), Graphics.BOTTOM | Graphics.RIGHT);
			if (overlayText != null) {
				font.drawString(screenGraphics, overlayText, 88, 220 - font.lineHeight/8, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		// Cleared so the next paint is not refused by the guard at its top.
		screenGraphics = null;
	}
	
	/**
	 * A half-wave of 17 steps from 100 down to -95. wobble mirrors it to make the other half.
	 */
	private final static int[] rotationAngles = {
		100, 98, 95, 90, 80, 70, 55, 40, 20, 
		0, -20, -40, -55, -70, -80, -90, -95
	};
	
	/**
	 * offset picks an entry modulo 17, and odd blocks of 17 are negated, so the full period is 34.
	 * The result is scaled by factor / 100. For example, factor 13 and offset 20 give parity 1 and
	 * entry 3, so -90 * 13 / 100 = -11. Factor 0 always gives 0.
	 */
	public static int wobble(int factor, int offset) {
		int index = 0;
		if (factor != 0) { 
			int parity = (offset / rotationAngles.length) % 2;
			int angle = offset % rotationAngles.length;
			if (parity == 0) {
				index = rotationAngles[angle];
			}
			else {
				index = -rotationAngles[angle];
			}
		}
		
		return index * factor / 100;
	}
	
	
	/**
	 * Incremented by every drawBackground call and reset by prepareLetters.
	 */
	private static int wavePhase = 0;
	
	// animation preset and frame
	private static int animSet = 0;
	/**
	 * Advanced by tick for every state without its own case. drawCloud reads row animSet + 2.
	 */
	private static int animFrame = 0;

	/**
	 * Draws titleImages[4] as the sky, then tiles titleImages[5] as water in 2-pixel rows, each
	 * shifted sideways by wobble.
	 */
	private static void drawBackground(boolean special) {
		screenGraphics.drawImage(titleImages[4], 0, 0, Graphics.TOP | Graphics.LEFT);
		int sky = titleImages[4].getHeight();
		int water = titleImages[5].getHeight();
		int seaLine = sky;
		int waterW = titleImages[5].getWidth();
		// Enough tiles to cross the screen. For example, width 64 gives 176 / 64 + 1 = 3, plus 1
		// for the remainder 48, so 4. The loop adds one tile on each side to cover the shift.
		int waterTiles = 176 / waterW + 1;
		if (176 % waterW > 0) ++waterTiles;
		
		++wavePhase;
			
		for (int y = 0; y < water - 2 + 1; y += 2) {
			// The amplitude grows with depth y. The phase offset water * 60 / (y + 1) makes the
			// top rows differ most from each other.
			int x = Assets.wobble(y * 20 * 176 / water / 240, wavePhase + ((water * 60) / (y + 1)));
			for (int i2 = -1; i2 < waterTiles + 1; ++i2) {
				screenGraphics.drawRegion(titleImages[5], 0, y, waterW, 2, 0, i2 * waterW + x, seaLine + y, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Layers 3 to 1 drift at different speeds. Layer 0 either drifts with an animated sprite
		// or, when special, stays still with the three-sprite row.
		drawCloud(3, sky + water / 12, wavePhase / 2 % 2000, 1000, false, false);
		drawCloud(2, sky + water / 6, 800 - (800 + wavePhase) % 1600, 800, false, false);
		drawCloud(1, sky + (water << 1) /  6, 900 - ((100 + wavePhase) << 1) % 1800, 900, false, false);
		if (special) {
			// xOffset 1 of duration 2 centres the cloud: x = -w/2 + (w + 176) / 2 = 88.
			drawCloud(0, sky + water * 3 / 6, 1, 2, false, true);
		}
		else {
			drawCloud(0, sky + water * 3 / 6, (1000 + wavePhase) * 3 % 2000, 1000, true, false);
		}
	}

	/**
	 * Draws one cloud layer, moved across the screen by xOffset / duration,
	 * optionally with an animated sprite or a row of sprites on it.
	 */
	private static void drawCloud(int cloud, int y, int xOffset, int duration, boolean drawManatee, boolean drawSnowflakes) {
		int width = titleImages[cloud].getWidth();
		// As xOffset goes from 0 to duration, x goes from -width/2 to 176 + width/2, so the cloud
		// enters off the left and leaves off the right.
		int x = -width / 2 + xOffset * (width + 176) / duration;
		screenGraphics.drawImage(titleImages[cloud], x, y, Graphics.TOP | Graphics.HCENTER);
		// Moves y to the cloud's vertical middle, so the sprites are drawn standing on it.
		y += titleImages[cloud].getHeight() / 2;
		
		if (drawManatee) {			
			Image manatee = zoomSprites[Drawing.animations[animSet + 2][animFrame]];
			screenGraphics.drawImage(manatee, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		
		if (drawSnowflakes) {
			// Three sprites a quarter of the cloud's width apart. The middle one is one step ahead
			// of the others.
			int section = titleImages[cloud].getWidth() / 4;
			drawSprite(x - section, y, wavePhase);
			drawSprite(x, y, wavePhase + 1);
			drawSprite(x + section, y, wavePhase);
		}
	}
	
	private static String[] letters = null;
	/**
	 * Splits the wrapped label into one-character strings so each letter can wobble on its own.
	 * Needs pendingLevel, so GAME_WINNER is only reached through startLevel.
	 */
	private static void prepareLetters() {
		String s = LocaleResources.wrap(2, pendingLevel.getLabel().toUpperCase());
		letters = new String[s.length()];
		for (int i = 0; i < letters.length; ++i) {
			letters[i] = s.substring(i, i + 1);
		}
		// Starts the scroll at the right edge.
		wavePhase = 0;
		setIcons(0, -1);
	}
	
	/**
	 * Frame numbers into zoomSprites. drawSprite draws negative ones mirrored.
	 */
	private static final int[] spriteFrames = new int[] {32, 33, 34, 33,
		-32, -33, -34, -33,
		-4, -7, -4, -7, 7, 4, 7, 4,
		0, 6, 16, - 16, -6, -24, 24, 6, 0,
		25, 26, 27, 26, 25, 0, 6, 24, -24, -6,
		-25, -26, -27, -26, -25,
		-31, -6, -30, -6, -11, -9, -11, -9,
		31, 6, 30, 6, 11, 9, 11, 9,		
		7, 0, 1, 2, 3, 4, 5, 6};

	private static Entry pendingLevel = null;
	private static Entry[] pendingLevels = null;
	
	// negative frame numbers are drawn mirrored
	private static void drawSprite(int x, int y, int offset) {
		// Halving offset holds each frame for two calls. The index wraps at the table's length.
		int index = spriteFrames[(offset >> 1) % spriteFrames.length];
		Image sprite = zoomSprites[Math.abs(index)];
		Drawing.draw(sprite, x, y, index < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
	}
	
	/**
	 * Drawn centred over the bottom bar whenever the bar is drawn.
	 */
	static String overlayText = null;
	
	public static void setOverlayText(String text) {
		overlayText = text;	
	}
	
	// prompt of the running game's current choice, drawn by the game screen's HUD
	static String prompt = null;
	
	public static void setPrompt(String text) {
		prompt = text;
	}
	
	// the bar at the bottom of the screen; softkey icons follow it
	private static final int GUI_BAR = 5;
	/**
	 * Icon n is guiImages[GUI_ICONS + n].
	 */
	private static final int GUI_ICONS = 6;
	
	
	/**
	 * The pause dialog takes the keys first, then a general popup, then the current screen.
	 * Input.endFrame always runs last, so a key press counts for one frame only.
	 */
	public final void update() {
		if (confirmPopup != null) {
			if (Input.isFireHit() && (confirmPopup != null && confirmPopup.isShown())) {
				SoundManager.pauseOrResume(false);
				
				confirmPopup.hide();
				confirmPopup = null;
				
				// A popup hidden by pause is shown again. Otherwise the icons saved
				// before the dialog come back.
				if (popup == null) {
					setIcons(savedLeftIcon, savedRightIcon);
				}
				else {
					popup.show();
				}
			}
		}
		else if (popup != null) {
			if (Input.isFireHit()) {
				setIcons(savedLeftIcon, savedRightIcon);
				
				popup.hide();
				popup = null;
			}
			else {
				popup.handleInput();
			}
		}
		else {
			switch (screenState) {
				case GAME_SOUND_PROMPT: {
					// Key 10 chooses no sound, and keys 4 or 9 continue with sound.
					if (Input.isKeyPressed(10)) {
						
						SoundManager.setVolume(0);
						setScreen(GAME_TITLE, false);
					}
					else if (Input.isKeyPressed(4) || Input.isKeyPressed(9)) {
						// Continuing with sound on at volume 0 sets it to getLevelCount / 2, so the
						// game does not start silent.
						if (SoundManager.getVolume() == 0) {
							SoundManager.setVolume(SoundManager.getLevelCount() / 2);
						}
						
						setScreen(GAME_TITLE, false);
					}
					break;
				}
				case GAME_TITLE: {
					if (Input.isFireHit()) {
						setScreen(GAME_MAINMENU, false);
					}	
					break;
				}
				case GAME_MAINMENU: {
					// Key 10 goes back to the title with the downward scroll.
					if (Input.isKeyPressed(10)) {
						setScreen(GAME_TITLE, true);
					}
					else if (mainMenu.handleInput()) {
						MenuItem item = mainMenu.getFocusedItem();
						if (item == playItem) {
							setScreen(GAME_LOBBY, false);
						}
						else if (item == settingsItem) {
							setScreen(GAME_OPTIONS, false);
						}
						else if (item == helpItem) {
							setScreen(GAME_HELP, false);
						}
						else if (item == recordsItem) {
							setScreen(GAME_SHOP, false);
						}
						else if (item == creditsItem) {
							setScreen(GAME_LINK, false);
						}
						else if (item == exitItem) {
							if (Input.isKeyPressed(10)) {
								setScreen(GAME_MAINMENU, false);
							}
							else if (Input.isKeyPressed(4) || Input.isKeyPressed(9)) {
								setScreen(GAME_EXIT, false);
							}
							else {
								quitPopup.handleInput();
							}
						}
					}
					break;
				}
				case GAME_LOBBY: {
					if (Input.isKeyPressed(10)) {
						setScreen(GAME_MAINMENU, true);
					}
					else if (lobbyMenu.handleInput()) {
						MenuItem item = lobbyMenu.getFocusedItem();
						if (item == newGameItem) {
							// When a saved game exists, GAME_CONFIRM_DELETE asks first.
							if (Display2.getSavedBytes() != null) {
								setScreen(GAME_CONFIRM_DELETE, false);
							}
							else {
								setScreen(GAME_SETTINGS_RINGTONES, false);
							}
						}
						else if (item == tutorialItem) {
							// The tutorial builds a two-entry profile from the first portrait and
							// fixed entry 8 of string array 87. It opens the screen directly
							// instead of going through startScene.
							int portrait = RingtoneMenu.firstPortrait();
							Entry[] items = new Entry[] { 
								new TextItem(LocaleResources.getStringArray(87)[portrait], 4, portrait),
								new SoundItem(LocaleResources.getStringArray(87)[8], 4, 8)
							};

							Profile profile = new Profile(0, items, Geometry.of(), false);
							activeScreen = new Display2(profile, true);
							StepScreen step = new StepScreen(profile, activeScreen);
							activeScreen.setStep(step);
							activeScreen.open(profile.getPlayer());
							setScreen(GAME_LOADLEVEL, false);
						}
						else if (item == continueItem) {
							byte[] bytes = Display2.getSavedBytes();
							if (bytes != null) {
								try {
									DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
									// Any failure while reading the save sends the player back to
									// the main menu.
									Profile profile = Profile.load(in, -1);
									profile.activate(true);
									in.close();
									startScene(profile);
								}
								catch (Exception e) {
									setScreen(GAME_MAINMENU, true);
								}
							}
						}
					}
					break;
				}					
				case GAME_CONFIRM_DELETE: {
					// Keys 9 or 4 go on to the player setup, and key 10 goes back to the lobby.
					if (Input.isKeyPressed(9) || Input.isKeyPressed(4)) {
						setScreen(GAME_SETTINGS_RINGTONES, false);
					}
					else if (Input.isKeyPressed(10)) {
						setScreen(GAME_LOBBY, true);
					}
					else {
						exitPopup.handleInput();
					}
					break;
				}
				case GAME_SETTINGS_RINGTONES: {
					ringtoneMenu.handleKeys();
					break;
				}
				case GAME_SETTINGS_SOUNDS: {
					soundMenu.handleKeys();
					break;
				}
				case GAME_HELP: {
					helpScreen.update();
					if (helpScreen.isExited()) {
						setScreen(GAME_MAINMENU, true);
					}
					break;
				}
				case GAME_LINK: {
					// Keys 9 or 4 close a popup opened from this screen and restore the saved
					// icons.
					if (popup != null && (Input.isKeyPressed(9) || Input.isKeyPressed(4))) {
						popup.hide();
						leftIcon = savedLeftIcon;
						rightIcon = savedRightIcon;
						popup = null;
					}
					// Key 10 cancels the confirmation. Keys 9 or 4 confirm it and show the
					// follow-up message.
					if (exitPopup != null) {
						if (Input.isKeyPressed(10)) {
							exitPopup.hide();
							exitPopup = null;
							setIcons(4, 2);
						}
						else if (Input.isKeyPressed(9) || Input.isKeyPressed(4)) {
							exitPopup.hide();
							exitPopup = null;
							setIcons(4, 2);
							showPopup(LocaleResources.getString(18), LocaleResources.getString(19));
						}
						else {
							exitPopup.handleInput();
						}
					}
					else if (Input.isKeyPressed(10)) {
						setScreen(GAME_MAINMENU, true);
					}
					else if (Input.isKeyPressed(9) && !noMobi) {
						if (trackingEnabled) {
							showPopup(LocaleResources.getString(18), LocaleResources.getString(19));
						}
						else {
							exitPopup = createPopup(LocaleResources.getString(18), LocaleResources.getString(20), true);
							exitPopup.show();
							setIcons(0, 3);
						}
					}
					else {
						linkPopup.handleInput();
					}

					break;
				}
				case GAME_PLAYING: {
					activeScreen.handleInput();
					break;
				}
				case GAME_WINNER: {
					// Hands the level list to the shop and clears the pending fields so they are
					// not used again.
					if (Input.isKeyPressed(4) || Input.isKeyPressed(9)) {
						setScreen(GAME_SHOP, false);
						shopScreen.start(pendingLevels);
						pendingLevels = null;
						pendingLevel = null;
					}
					break;
				}
				case GAME_SHOP: {
					shopScreen.update();
					if (shopScreen.isFinished()) {
						setScreen(GAME_MAINMENU, true);
					}
					break;
				}
				case GAME_OPTIONS: {
					optionsScreen.handleInput();
					if (OptionsScreen.isChanged()) {
						setScreen(GAME_MAINMENU, true);
					}
					break;
				}
				case GAME_RELOADING: {
					// localeCodes must line up with the localeNames the menu was filled from. Once
					// the menu finishes hiding, tick calls initMenus.
					if (languageMenu != null && languageMenu.handleInput()) {
						languageMenu.hide();
						LocaleResources.currentLocale = LocaleResources.localeCodes[languageMenu.getFocusIndex()];
						leftIcon = -1;
						languageMenu = null;
					}
					break;
				}
				case GAME_EXIT: {
					if (Input.isKeyPressed(10)) {
						setScreen(GAME_MAINMENU, false);
					}
					else if (Input.isKeyPressed(4) || Input.isKeyPressed(9)) {
						// Sound is stopped before the exit request.
						SoundManager.stopAll();
						HeyFish.requestExit();
					}
					else {
						quitPopup.handleInput();
					}
					break;
				}
			}
		}
		Input.endFrame();
	}

	/**
	 * Does nothing while loading. The backlight is refreshed every 5 seconds. lastLightTime moves
	 * up 5000 per refresh, not to the current time, so after a long gap it catches up one step per
	 * tick.
	 */
	public final void tick() {
                if (screenState == GAME_LOADING) return;
                if (System.currentTimeMillis() > lastLightTime) {
                    lastLightTime += 5000L;
                    DeviceControl.setLights(0, 100);
                }
		// While the pause dialog is open, animations stop.
		if (confirmPopup != null) return;
		++pulseCounter;
		if (pulseCounter >= 8) {
			pulseCounter = 0;
		}
		
		// For example, pulseCounter 5 gives 4 - 2 = 2, and 7 gives 4 - 3 = 1.
		if (pulseCounter < 4) { 
			pulsePhase = pulseCounter / 2;
		}
		else {
			pulsePhase = 4 - pulseCounter / 2;
		}
		
		switch (screenState) {
			case GAME_TITLE: {
				animTime += frameDelta;
				break;
			}
			case GAME_PLAYING: {
				activeScreen.tick();
				break;
			}
			case GAME_LOADLEVEL: {
				// Title images are freed and the scene reset and begun before the state becomes
				// GAME_PLAYING, so handleInput and paint only see a started scene.
				if (introShown) {
					unloadTitleImages();
					activeScreen.reset();
					activeScreen.begin();
					setScreen(GAME_PLAYING, false);
					System.gc();
				}
				break;
			}
			case GAME_RELOADING: {
				// wait for popup to disappear
				if (!ListMenu.hasActiveMenus()) {
					initMenus();
				}
				break;
			}
			default: {
				// When the current animation row ends, one of five sets is picked at random.
				// drawCloud reads row animSet + 2, so rows up to 17 must exist.
				if (++animFrame >= Drawing.animations[animSet].length) {
					animFrame = 0;
					
					switch (Profile.random.nextInt(5)) {
						case 0: {
							animSet = 3;
							break;
						}
						case 1: {
							animSet = 6;
							break;
						}
						case 2: {
							animSet = 15;
							break;
						}
						case 3: {
							animSet = 12;
							break;
						}
						case 4: {
							animSet = 9;
							break;
						}
					}
				}
			}
		}
	}	
	
	public static void setState(int newState) {
		setScreen(newState, false);
	}
	
	/**
	 * GAME_LOADING returns early because the rest reads guiImages, which may not be loaded yet.
	 * Otherwise the old state is cleaned up first, then the new one is built, and screenState is
	 * stored last.
	 */
	public static void setScreen(int newState, boolean scrollDown) {
		if (newState == GAME_LOADING) {
			screenState = newState;
			return;
		}
	
		switch (screenState) {
			case GAME_TITLE: {
				titleImage = null;
				logoImage = null;
				System.gc();
				break;
			}
			case GAME_MAINMENU: {
				mainMenu.hide();
				break;
			}
			case GAME_LOBBY: {
				lobbyMenu.hide();
				break;
			}
			case GAME_CONFIRM_DELETE: {
				exitPopup.hide();
				exitPopup = null;
				break;
			}
			case GAME_LINK: {
				linkPopup.hide();
				break;
			}
			case GAME_PLAYING: {
				activeScreen = null;
				SoundManager.stopAll();
				break;
			}
			case GAME_WINNER: {
				letters = null;
				break;
			}
			case GAME_OPTIONS: {
				optionsScreen.close();
				break;
			}
			case GAME_EXIT: {
				quitPopup.hide();
				break;
			}
		}
		setIcons(-1, -1);
		screenState = -1;
		// Menus are clipped to stay above the bottom bar.
		ListMenu.setClip(2, 2, 173, 220 - guiImages[GUI_BAR].getHeight() - 3);
		
		ScrollDirection.direction = scrollDown ? -1 : 1;

		if (screenState != newState) {
			if (newState == GAME_RELOADING) {
				SoundManager.stopAll();
				SoundManager.flush();
			}
			// Menu screens draw the title-image background, so the images are loaded once on
			// demand. The sound prompt, title, playing and reloading states drop them.
			if (newState != GAME_RELOADING && newState != GAME_SOUND_PROMPT && newState != GAME_TITLE && newState != GAME_PLAYING) {
				try {
				    if (titleImages == null) {
						titleImages = ImageArchive.load("/title.xpak");
					}
				}
				catch (Exception e) {
					throw new LoadException("error loading menu resources: " + e.getMessage());
				}
			}
			else {
				unloadTitleImages();
			}

			switch (newState) {
				case GAME_SOUND_PROMPT: {
					setIcons(0, 3);
					break;
				}
				case GAME_TITLE: {
					try {
						titleImage = Image.createImage("/title.png");
						String logoPath = LocaleResources.localizeResourcePath("/logo.png");
						logoImage = Image.createImage(logoPath);
					}
					catch (Exception e) {
						// If either image fails, both are null, and paint fills the background
						// colour instead.
						titleImage = null;
						logoImage = null;
					}

					animTime = 0;
					
					SoundManager.setMode(2);
					SoundManager.playSound(0, true);
					break;
				}
				case GAME_MAINMENU: {
					mainMenu.show();
					leftIcon = 0;
					rightIcon = 2;
					
					SoundManager.setMode(2);
					SoundManager.playSound(0, true);
					break;
				}
				case GAME_LOBBY: {
					// Continue is removed and put back on top only when a saved game exists, so it
					// never shows twice or without a save.
					lobbyMenu.removeItem(continueItem);
					if (Display2.getSavedBytes() != null) {
						lobbyMenu.insertItem(continueItem, 0);
					}
					lobbyMenu.setFocusIndex(0);
					lobbyMenu.show();
					
					setIcons(0, 2);
					break;
				}
				case GAME_CONFIRM_DELETE: {
					exitPopup = createPopup(LocaleResources.getString(21), LocaleResources.getString(22), false);
					exitPopup.show();
					setIcons(0, 3);
					break;
				}
				case GAME_SETTINGS_RINGTONES: {
					ringtoneMenu.open(0, scrollDown);
					break;
				}
				case GAME_SETTINGS_SOUNDS: {
					soundMenu.open(RingtoneMenu.getPlayerNames());
					break;
				}
				case GAME_HELP: {
					helpScreen.restart();
					break;
				}
				case GAME_LINK: {
					linkPopup.show();
					if (noMobi)
						setIcons(-1, 2);
					else
						setIcons(4, 2);
					break;
				}
				case GAME_PLAYING: {
					// Playing popups are also clipped below the top part of guiImages[4], three
					// quarters of its height.
					int top = guiImages[4].getHeight() * 3 / 4;
					ListMenu.setClip(2, top + 2, 173, 220 - guiImages[GUI_BAR].getHeight() - 3);					
					SoundManager.setMode(OptionsScreen.getGameSoundMode());
					SoundManager.playRandom(2, 3);
					break;
				}
				case GAME_WINNER: {
					prepareLetters();
					SoundManager.setMode(2);
					SoundManager.playSound(1, true);
					break;
				}
				case GAME_SHOP: {
					shopScreen.enter();

					SoundManager.setMode(2);
					SoundManager.playSound(0, true);
					break;
				}
				case GAME_OPTIONS: {
					optionsScreen.open();
					break;
				}
				case GAME_LOADLEVEL: {
					SoundManager.stopAll();
					introShown = false;
					setIcons(-1, -1);
					break;
				}
				case GAME_RELOADING: {
					// All menus are dropped so initMenus can rebuild them in the newly chosen
					// language. Meanwhile languageMenu lists the languages.
					mainMenu = null;
					playItem = null;
					settingsItem = null;
					helpItem = null;
					recordsItem = null;
					creditsItem = null;
					exitItem = null;
					lobbyMenu = null;
					newGameItem = null;
					continueItem = null;
					tutorialItem = null;
					linkPopup = null;
					shopScreen = null;
					helpScreen = null;
					optionsScreen = null;
					ringtoneMenu = null;
					soundMenu = null;
					System.gc();
					languageMenu = new ListMenu(null, 88, 110, 3, menuStyle);
					for (int i = 0; i < LocaleResources.localeNames.length; ++i) {
						languageMenu.addItem(MenuItem.create(null, LocaleResources.localeNames[i]));
					}
					languageMenu.show();
					setIcons(0, -1);
					break;
				}
				case GAME_EXIT: {
					// The exit screen's confirmation. update handles its keys.
					quitPopup = createPopup(LocaleResources.getString(7), LocaleResources.getString(24), true);
					quitPopup.show();
					setIcons(0, 2);
					
					break;
				}
			}
		}		
		screenState = newState;
	}

	protected final void keyPressed(int keyCode) {
		// Keys are only recorded here. update reads them and Input.endFrame clears them.
		Input.onKeyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		Input.onKeyReleased(keyCode);
	}
}
