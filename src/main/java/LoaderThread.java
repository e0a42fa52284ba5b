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
			Assets.loadProgress = 8;
			Assets.smallFont = new TextRenderer("/font_small");
			Assets.loadProgress = 10;
			Assets.menuStyle = new ScrollDirection(Assets.font, false);
			Assets.menuStyleAlt = new ScrollDirection(Assets.font, true);
			Assets.loadProgress = 12;
			Assets.loadSettings();
			Assets.loadProgress = 14;
			if (LocaleResources.currentLocale != null) {
				assets.initMenus();
			}
			else {
				// The language list's tick builds the menus once a language is picked.
				Assets.setScreen(Assets.GAME_RELOADING, false);
				while (Assets.screenState != Assets.GAME_MAINMENU) {
					Thread.sleep(50);
				}
			}
			Assets.loadProgress = 16;
			Assets.setScreen(Assets.GAME_SOUND_PROMPT, false);
		} catch (Exception e) {
			throw new LoadException("loading failed: " + e.getMessage());
		}
	}
}
