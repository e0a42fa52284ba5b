/**
 * Loads the images, the small font, the menu styles and the settings while the loading bar shows.
 * Then it builds the menus, or first shows the language list when no language is saved, and ends
 * on the sound prompt.
 */
public final class LoaderThread extends Thread {
	private final Assets assets;

	public LoaderThread(Assets assets) {
		this.assets = assets;
	}

	public void run() {
		try {
			Assets.loadImages();
			// loadProgress only rises, step by step, up to 16.
			Assets.loadProgress = 8;
			Assets.smallFont = new TextRenderer("/font_small");
			Assets.loadProgress = 10;
			Assets.menuStyle = new ScrollDirection(Assets.font, false);
			Assets.menuStyleAlt = new ScrollDirection(Assets.font, true);
			Assets.loadProgress = 12;
			Assets.loadSettings();
			Assets.loadProgress = 14;
			if (LocaleResources.currentLocale == null) {
				// The language list; once a language is picked, the loading screen comes back
				// (before the list's tick would build the menus) and the menus are built here, so
				// no screen is switched from this thread while the game loop draws a menu.
				Assets.setScreen(Assets.GAME_RELOADING, false);
				// currentLocale is set from the language list on another thread; this polls it
				// every 50 ms.
				while (LocaleResources.currentLocale == null) {
					Thread.sleep(50);
				}
				Assets.setScreen(Assets.GAME_LOADING, false);
			}
			// Runs only once a locale is set.
			assets.initMenus();
			Assets.loadProgress = 16;
			Assets.setScreen(Assets.GAME_SOUND_PROMPT, false);
		} catch (Exception e) {
			// Any failure, including an interrupted sleep, is rethrown unchecked with its message
			// only.
			throw new LoadException("loading failed: " + e.getMessage());
		}
	}
}
