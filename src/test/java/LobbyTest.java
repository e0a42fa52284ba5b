import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The player list, the game set-up and the records, driven by keys from the first start. */
@RunWith(GameHarness.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyTest {
	static final int D = GameHarness.DOWN, F = GameHarness.FIRE, L = GameHarness.LEFT, R = GameHarness.RIGHT,
			BACK = GameHarness.SOFT_RIGHT;
	static Profile game;

	static void waitFor(final int s1, final int s2, long ms) {
		GameHarness.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return Assets.screenState == s1 || Assets.screenState == s2;
			}
		}, ms);
		GameHarness.frames(3);
	}

	static void at(int s) {
		waitFor(s, s, 5000);
	}

	static void keys(int... codes) {
		for (int c : codes) GameHarness.press(c);
	}

	// down until the menu (a field of o) focuses item i, then fire
	static void pick(Object o, String menu, int i) throws Exception {
		ListMenu m = (ListMenu) GameHarness.get(o, menu);
		for (int n = 0; m.getFocusIndex() != i; n++) {
			assertTrue(menu + " stuck", n < 9);
			keys(D);
		}
		keys(F);
	}

	// item i of the menu shows text s (wrapped text items keep only their lines)
	static void shows(String s, Object o, String menu, int i) throws Exception {
		MenuItem m = ((ListMenu) GameHarness.get(o, menu)).getItem(i);
		String t = m.text != null ? m.text : String.join("", m.entries);
		assertEquals(s.replaceAll("\\s", ""), t.replaceAll("\\s", ""));
	}

	static void popup(int s) throws Exception {
		shows(LocaleResources.getString(s), Assets.class, "popup", 0);
	}

	static Item slot(int i) {
		return RingtoneMenu.buildItems()[i];
	}

	static Object players() throws Exception {
		return GameHarness.get(Assets.class, "ringtoneMenu");
	}

	// a computer's wheel: rating icons and description
	static void wheel(int icons, int character) throws Exception {
		assertEquals(icons, ((ListMenu) GameHarness.get(players(), "wheelMenu")).getItem(0).icons.length);
		shows(LocaleResources.getStringArray(102)[character], players(), "wheelMenu", 1);
	}

	@Test
	public void a_playerList() throws Exception {
		at(Assets.GAME_RELOADING);
		keys(F);
		at(Assets.GAME_SOUND_PROMPT);
		keys(F);
		at(Assets.GAME_TITLE);
		keys(F);
		at(Assets.GAME_MAINMENU);
		keys(F);
		at(Assets.GAME_LOBBY);
		keys(F);
		at(Assets.GAME_SETTINGS_RINGTONES);
		pick(players(), "mainMenu", 1);
		shows(LocaleResources.getString(147), players(), "soundMenu", 0);
		keys(BACK);
		// player 1: portrait 9 is locked, 8 taken; an empty name is refused, then "Be" typed
		pick(players(), "mainMenu", 2);
		keys(R, R, R, R, F);
		popup(132);
		keys(F, L, F, BACK, BACK, BACK, BACK, F);
		popup(134);
		keys(F, '2', '2', '3', '3');
		GameHarness.frames(12);
		assertEquals("Be", Input.getText());
		keys(F);
		assertEquals("Be", slot(0).getLabel());
		assertEquals(7, slot(0).getImage());
		assertEquals(0, slot(0).getState());
		// player 2: human / computer, never empty; character 9 locked, 8 taken
		pick(players(), "mainMenu", 3);
		keys(R);
		assertEquals(0, slot(1).getState());
		keys(R);
		assertEquals(1, slot(1).getState());
		assertEquals(2, RingtoneMenu.getSoundNames().length);
		keys(F);
		wheel(1, 0);
		keys(L, F);
		popup(135);
		keys(F, L);
		wheel(3, 7);
		keys(F);
		assertEquals("Admiral", slot(1).getLabel());
		assertEquals(7, slot(1).getImage());
		// player 3 cycles empty / human / computer / empty / human
		pick(players(), "mainMenu", 4);
		keys(R);
		assertEquals(0, slot(2).getState());
		keys(R);
		assertEquals(1, slot(2).getState());
		keys(R);
		assertEquals(2, RingtoneMenu.getSoundNames().length);
		keys(R, BACK, BACK);
		at(Assets.GAME_LOBBY);
	}

	@Test
	public void b_setUp() throws Exception {
		keys(F);
		at(Assets.GAME_SETTINGS_RINGTONES);
		pick(players(), "mainMenu", 0);
		at(Assets.GAME_SETTINGS_SOUNDS);
		Object set = GameHarness.get(Assets.class, "soundMenu");
		// small board, random placement, fixed fish, player 3 starts
		pick(set, "menu", 1);
		keys(L, D, R, D, R, D, L);
		assertEquals(0, SoundMenu.getSoundIndex());
		assertEquals(1, SoundMenu.getStartMode());
		assertFalse(SoundMenu.isRandomStart());
		assertEquals(2, SoundMenu.getPendingLevel());
		keys(BACK);
		at(Assets.GAME_SETTINGS_RINGTONES);
		assertEquals("Be", slot(0).getLabel());
		assertEquals("Admiral", slot(1).getLabel());
		assertEquals("Clara", slot(2).getLabel());
		// player 3 leaves: the last one left, player 2, starts
		pick(players(), "mainMenu", 4);
		keys(R, R, F);
		pick(players(), "mainMenu", 0);
		at(Assets.GAME_SETTINGS_SOUNDS);
		MenuItem first = ((ListMenu) GameHarness.get(set, "menu")).getItem(4);
		assertEquals("Admiral", first.entries[first.selection]);
		pick(set, "menu", 0);
		waitFor(Assets.GAME_LOADLEVEL, Assets.GAME_STARTTHING, 5000);
		Object d = GameHarness.get(Assets.class, "activeScreen");
		Profile p = (Profile) GameHarness.get(d, "profile");
		assertSame(p.getItem(1), p.getPlayer());
		assertEquals(2, p.getCount());
		assertEquals("Be", p.getItem(0).getLabel());
		assertEquals(1, p.getItem(1).getState());
		assertEquals(1, p.getPhase());
		Geometry g = p.getBoard();
		assertEquals(6, g.getLines());
		assertEquals(7, g.getLength(0));
		for (int c = 0; c < 6; c++)
			for (int r = 0; r < g.getLength(c); r++)
				assertEquals(new int[] {1, 2, 1, 3, 2}[(2 * c + r) % 5], g.nodeAt(c, r).type);
		// leave the game at the human's turn: it is kept
		while (!(GameHarness.get(d, "current") instanceof FormAction)) GameHarness.frames(1);
		keys(BACK);
		pick(d, "menu", 3);
		at(Assets.GAME_MAINMENU);
		assertNotNull(Display2.getSavedBytes());
	}

	@Test
	public void c_records() throws Exception {
		pick(Assets.class, "mainMenu", 3);
		at(Assets.GAME_SHOP);
		ShopScreen shop = Assets.getShopScreen();
		assertEquals("0", ((String[]) GameHarness.get(shop, "lines"))[1]);
		keys(BACK);
		at(Assets.GAME_MAINMENU);
		// New game over the kept one, after the confirm; both players computers
		pick(Assets.class, "mainMenu", 0);
		at(Assets.GAME_LOBBY);
		pick(Assets.class, "lobbyMenu", 1);
		at(Assets.GAME_CONFIRM_DELETE);
		keys(F);
		at(Assets.GAME_SETTINGS_RINGTONES);
		assertEquals("Be", slot(0).getLabel());
		((int[]) GameHarness.get(RingtoneMenu.class, "slotTypes"))[0] = 1;
		pick(players(), "mainMenu", 0);
		at(Assets.GAME_SETTINGS_SOUNDS);
		pick(GameHarness.get(Assets.class, "soundMenu"), "menu", 0);
		waitFor(Assets.GAME_LOADLEVEL, Assets.GAME_STARTTHING, 5000);
		Profile p = (Profile) GameHarness.get(GameHarness.get(Assets.class, "activeScreen"), "profile");
		waitFor(Assets.GAME_TODO, Assets.GAME_SHOP, 300000);
		if (Assets.screenState == Assets.GAME_TODO) keys(F);
		at(Assets.GAME_SHOP);
		Item a = p.getItem(0), b = p.getItem(1);
		if (b.getFish() > a.getFish()) {
			a = b;
			b = p.getItem(0);
		}
		String[] l = (String[]) GameHarness.get(shop, "lines");
		assertEquals(LocaleResources.getString(100), GameHarness.get(shop, "title"));
		assertEquals("1. " + a.getLabel(), l[2]);
		assertEquals(a.getFish() + "", l[3]);
		assertEquals("2. " + b.getLabel(), l[4]);
		assertEquals(b.getFish() + "", l[5]);
		keys(F);
		l = (String[]) GameHarness.get(shop, "lines");
		assertEquals("1", l[1]);
		assertEquals("1. " + a.getLabel(), l[4]);
		assertEquals(a.getFish() + "", l[5]);
		assertEquals("2. " + b.getLabel(), l[6]);
		keys(F);
		at(Assets.GAME_MAINMENU);
		// kept across a restart
		Assets.saveSettings();
		ShopScreen.reset();
		Assets.loadSettings();
		pick(Assets.class, "mainMenu", 3);
		at(Assets.GAME_SHOP);
		assertArrayEquals(l, (String[]) GameHarness.get(shop, "lines"));
	}

	// a finished game of players named by the letters, with their fish and tiles
	static Entry[] result(String names, int... fishTiles) {
		Entry[] e = new Entry[names.length()];
		for (int i = 0; i < e.length; i++) {
			Item it = new TextItem(names.substring(i, i + 1), 2, 0);
			it.fish = fishTiles[2 * i];
			it.tiles = fishTiles[2 * i + 1];
			e[i] = it;
		}
		return e;
	}

	@Test
	public void d_rankByFishThenTilesKeepFiveBest() throws Exception {
		ShopScreen shop = Assets.getShopScreen();
		ShopScreen.reset();
		shop.start(result("ABC", 5, 2, 5, 3, 7, 1));
		assertArrayEquals(new String[] {"", "Fish", "1. C", "7", "2. B", "5", "3. A", "5"}, (String[]) GameHarness.get(shop, "lines"));
		shop.start(result("DEF", 6, 1, 9, 1, 1, 1));
		shop.enter();
		assertArrayEquals(new String[] {"Games played", "2", "Best results", "Fish", "1. E", "9", "2. C", "7", "3. D", "6",
				"4. A", "5", "5. B", "5"}, (String[]) GameHarness.get(shop, "lines"));
	}
}
