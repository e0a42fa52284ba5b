/*
 * Walks the menus as a player would, in method-name order, and the tests share one session.
 * a_firstStart must run first: it fetches the game's live activeMenus Vector into menus, which
 * top() and go() read while the game changes it. go() presses a key, checks that the new menu and
 * the closing one slide toward the same side, and waits until the new menu settles. The tests
 * check settings that survive save and load, the help and credit pages, the switch to German, and
 * a layout case.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The menus from the first start, as a player goes through them. */
@RunWith(GameHarness.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN, SL = GameHarness.SOFT_LEFT, SR = GameHarness.SOFT_RIGHT;
	/**
	 * The same Vector object the game edits, so reads lock it or only poll it between frames.
	 */
	static Vector menus;

	/**
	 * The last element is the front-most menu; an empty list gives null.
	 */
	static ListMenu top() {
		synchronized (menus) {
			return menus.isEmpty() ? null : (ListMenu) menus.lastElement();
		}
	}

	// the text of item i, a wrapped text joined again
	static String text(ListMenu m, int i) {
		// For type 3 items the wrapped lines replace the text, joined by single spaces: entries
		// {"Catch more", "fish"} give "Catch more fish". With no entries the plain text stays.
		MenuItem it = m.getItem(i);
		String s = it.text;
		for (int j = 0; it.type == 3 && j < it.entries.length; j++) s = (j == 0 ? "" : s + " ") + it.entries[j];
		return s;
	}

	static String names(ListMenu m) {
		// Item 0 is read first, so the menu must have at least one item.
		String s = text(m, 0);
		for (int i = 1; i < m.getItemCount(); i++) s += "|" + text(m, i);
		return s;
	}

	/** The key opens a menu: it slides in from the side of sign while the old one slides out, then it settles and the old one leaves. */
	static ListMenu go(int key, int sign) throws Exception {
		// The press must start from rest, or an earlier slide could pass for the new one.
		GameHarness.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (int i = 0; i < menus.size(); i++)
					if (((ListMenu) menus.elementAt(i)).slide != 0) return false;
				return true;
			}
		}, 3000);
		final ListMenu old = top();
		ListMenu m;
		GameHarness.display().keyPressed(key);
		// Polls every 3 ms for up to 3 s until a different menu is on top and its slide is no
		// longer at magnitude 250.
		for (long end = System.currentTimeMillis() + 3000; (m = top()) == old || Math.abs(m.slide) == 250; Thread.sleep(3))
			assertTrue("no slide", System.currentTimeMillis() < end);
		// For sign 1, the new menu's slide and the old menu's slide must both be positive, and the
		// old menu must be marked closing.
		assertTrue("in " + m.slide + " out " + old.slide, m.slide * sign > 0 && old.closing && old.slide * sign > 0);
		GameHarness.display().keyReleased(key);
		final ListMenu n = m;
		// Settled means the new slide is 0 and the old menu has left the list.
		GameHarness.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return n.slide == 0 && !menus.contains(old);
			}
		}, 3000);
		return m;
	}

	// every text the menus, popups and the tutorial read is there
	static void words() {
		// Pairs of inclusive id bounds: the first pair checks that strings 2 through 7 are all
		// non-empty.
		int[] s = {2, 7, 9, 9, 11, 13, 16, 22, 24, 24, 30, 30, 48, 48, 59, 84, 109, 128, 130, 144, 146, 147};
		for (int i = 0; i < s.length; i += 2)
			for (int j = s[i]; j <= s[i + 1]; j++) assertTrue("s" + j, LocaleResources.getString(j).length() > 0);
		// Pairs of array id and minimum length: array 87 must hold at least 9 entries.
		int[] a = {87, 9, 93, 2, 94, 6, 95, 7, 96, 7, 97, 6, 98, 2, 99, 4, 100, 2, 101, 4, 102, 9};
		for (int i = 0; i < a.length; i += 2) assertTrue("a" + a[i], LocaleResources.getStringArray(a[i]).length >= a[i + 1]);
	}

	@Test
	public void a_firstStart() throws Exception {
		menus = (Vector) GameHarness.get(ListMenu.class, "activeMenus");
		StartTest.startToMenu(FIRE);
		words();
		assertEquals("Play|Options|Help|Records|Credits|Exit", names(top()));
	}

	@Test
	public void b_settings() throws Exception {
		GameHarness.press(DOWN);
		ListMenu o = go(FIRE, 1);
		assertEquals("Volume|Game sound|Vibration|Quick select|Speed|Hints|Subtitles|Language", names(o));
		// LEFT on the first item takes the volume to 1.
		GameHarness.press(GameHarness.LEFT);
		assertEquals(1, SoundManager.getVolume());
		// Six DOWN and RIGHT pairs change each of the next six rows; only vibration applies at
		// once.
		for (int i = 0; i < 6; i++) GameHarness.press(DOWN, GameHarness.RIGHT);
		assertFalse(SoundManager.isVibrate());
		// the others wait for back
		assertTrue(OptionsScreen.isHintsOn() && OptionsScreen.getGameSoundMode() == 0);
		ListMenu d = go(SL, 1);
		assertEquals("Info", d.title);
		assertEquals("Shows a short line of text that tells you what to do next.", text(d, 0));
		// Back returns the very same Options object, sliding the other way.
		assertSame(o, go(SR, -1));
		go(SR, -1);
		applied();
		// Reset and the changed values before loading make applied() prove the values were read
		// back, not left over.
		Assets.saveSettings();
		OptionsScreen.resetSettings();
		SoundManager.setVolume(3);
		SoundManager.setVibrate(true);
		Assets.loadSettings();
		applied();
	}

	static void applied() {
		assertEquals(1, SoundManager.getVolume());
		assertFalse(SoundManager.isVibrate());
		assertEquals(1, OptionsScreen.getGameSoundMode());
		assertTrue(OptionsScreen.isQuickSelectOn());
		assertEquals(2, OptionsScreen.getSlideSpeed());
		assertFalse(OptionsScreen.isHintsOn() || OptionsScreen.isSubtitlesOn());
	}

	@Test
	public void c_help() throws Exception {
		GameHarness.press(DOWN);
		ListMenu l = go(FIRE, 1);
		assertEquals("Aim of the game|Placing|The ice|Moving|End of the game|Controls", names(l));
		ListMenu p = go(FIRE, 1);
		assertEquals("Aim of the game", p.title);
		assertTrue(text(p, 0).startsWith("Catch more fish"));
		assertSame(l, go(SR, -1));
		// The selection has returned to the first topic, so two DOWN presses open a page with 14
		// items.
		GameHarness.press(DOWN, DOWN);
		p = go(FIRE, 1);
		assertEquals(14, p.getItemCount());
		assertEquals("Cursor", text(p, 0));
		assertNotNull(p.getItem(0).image);
		assertNotNull(p.getItem(0).icons[0]);
		assertEquals(0, p.scrollOffset);
		GameHarness.press(DOWN);
		// One DOWN on this page scrolls it rather than leaving the offset at 0.
		assertTrue(p.scrollOffset > 0);
		go(SR, -1);
		go(SR, -1);
		assertEquals(Assets.GAME_MAINMENU, Assets.screenState);
	}

	@Test
	public void d_credits() throws Exception {
		GameHarness.press(DOWN, DOWN);
		ListMenu c = go(FIRE, 1);
		assertEquals("Credits", c.title);
		assertTrue(text(c, 0).contains("Version 1.0.0"));
		// The popup opens without a slide, so go() is not used; FIRE closes it.
		GameHarness.press(SL);
		assertEquals("More games", top().title);
		assertEquals("Visit our web site for news and more games.", text(top(), 0));
		GameHarness.press(FIRE);
		go(SR, -1);
		assertEquals(Assets.GAME_MAINMENU, Assets.screenState);
	}

	@Test
	public void e_german() throws Exception {
		GameHarness.press(UP, UP, UP);
		go(FIRE, 1);
		GameHarness.press(DOWN);
		assertEquals("English|Deutsch", names(go(FIRE, 1)));
		// Picking Deutsch rebuilds the main menu, and words() then checks the German strings.
		GameHarness.press(DOWN, FIRE);
		StartTest.at(Assets.GAME_MAINMENU);
		assertEquals("Spielen|Optionen|Hilfe|Rekorde|Info|Beenden", names(top()));
		assertEquals("Spielen", LocaleResources.getString(2));
		words();
		GameHarness.press(SR);
		StartTest.at(Assets.GAME_TITLE);
		assertEquals("/logo_de.png", LocaleResources.localizeResourcePath("/logo.png"));
		assertNotNull(GameHarness.get(Assets.class, "logoImage"));
		GameHarness.press(FIRE);
		StartTest.at(Assets.GAME_MAINMENU);
		Assets.saveSettings();
		// Clearing the locale makes loadSettings the only source of "de".
		LocaleResources.currentLocale = null;
		Assets.loadSettings();
		assertEquals("de", LocaleResources.currentLocale);
	}

	@Test
	public void f_textInAutoWidthMenu() {
		// the menu takes its width from its items: the text is wrapped before that width is known
		ListMenu m = new ListMenu(null, 88, 110, 3, Assets.menuStyle);
		m.addItem(MenuItem.createText("Catch more fish"));
		m.layout();
		assertArrayEquals(new String[] {"Catch more fish"}, m.getItem(0).entries);
	}
}
