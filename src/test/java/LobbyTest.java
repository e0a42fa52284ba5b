import static org.junit.Assert.*;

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

	// down until the menu (a field of o) focuses item i, then fire
	static void pick(Object o, String menu, int i) throws Exception {
		ListMenu m = (ListMenu) GameHarness.get(o, menu);
		// Down wraps, so more than 9 presses means the item is never focused.
		for (int n = 0; m.getFocusIndex() != i; n++) {
			assertTrue(menu + " stuck", n < 9);
			GameHarness.press(D);
		}
		GameHarness.press(F);
	}

	// item i of the menu shows text s (wrapped text items keep only their lines)
	static void shows(String s, Object o, String menu, int i) throws Exception {
		MenuItem m = ((ListMenu) GameHarness.get(o, menu)).getItem(i);
		String t = m.text != null ? m.text : String.join("", m.entries);
		// Whitespace is dropped, as wrapping changes it.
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
		StartTest.startToMenu(F);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_LOBBY);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_SETTINGS_RINGTONES);
		pick(players(), "mainMenu", 1);
		shows(LocaleResources.getString(147), players(), "helpPopup", 0);
		GameHarness.press(BACK);
		// player 1: portrait 9 is locked, 8 taken; an empty name is refused, then "Be" typed
		pick(players(), "mainMenu", 2);
		GameHarness.press(R, R, R, R, F);
		popup(132);
		GameHarness.press(F, L, F, BACK, BACK, BACK, BACK, F);
		popup(134);
		GameHarness.press(F, '2', '2', '3', '3');
		// 1.2 s without a key commits the last letter.
		GameHarness.frames(12);
		assertEquals("Be", Input.getText());
		GameHarness.press(F);
		assertEquals("Be", slot(0).getLabel());
		assertEquals(7, slot(0).getImage());
		assertEquals(0, slot(0).getState());
		// player 2: human / computer, never empty; character 9 locked, 8 taken
		pick(players(), "mainMenu", 3);
		GameHarness.press(R);
		assertEquals(0, slot(1).getState());
		GameHarness.press(R);
		assertEquals(1, slot(1).getState());
		// Two names, as the third slot is empty.
		assertEquals(2, RingtoneMenu.getPlayerNames().length);
		GameHarness.press(F);
		wheel(1, 0);
		GameHarness.press(L, F);
		popup(135);
		GameHarness.press(F, L);
		wheel(3, 7);
		GameHarness.press(F);
		assertEquals("Admiral", slot(1).getLabel());
		assertEquals(7, slot(1).getImage());
		// player 3 cycles empty / human / computer / empty / human
		pick(players(), "mainMenu", 4);
		GameHarness.press(R);
		assertEquals(0, slot(2).getState());
		GameHarness.press(R);
		assertEquals(1, slot(2).getState());
		GameHarness.press(R);
		// Computer to empty: back to two names.
		assertEquals(2, RingtoneMenu.getPlayerNames().length);
		GameHarness.press(R, BACK, BACK);
		StartTest.at(Assets.GAME_LOBBY);
	}

	// a finished game of players named by the letters, with their fish and tiles
	static Entry[] result(String names, int... fishTiles) {
		Entry[] e = new Entry[names.length()];
		for (int i = 0; i < e.length; i++) {
			// Two penguins and portrait 0 are fillers; only fish and tiles are ranked.
			Item it = new TextItem(names.substring(i, i + 1), 2, 0);
			it.fish = fishTiles[2 * i];
			it.tiles = fishTiles[2 * i + 1];
			e[i] = it;
		}
		return e;
	}

	@Test
	public void b_recordsRankByFishThenTilesKeepFiveBest() throws Exception {
		ShopScreen shop = Assets.getShopScreen();
		// C 7 first; B and A both 5, B ahead with 3 tiles to 2.
		shop.start(result("ABC", 5, 2, 5, 3, 7, 1));
		assertArrayEquals(new String[] {"", "Fish", "1. C", "7", "2. B", "5", "3. A", "5"}, (String[]) GameHarness.get(shop, "lines"));
		shop.start(result("DEF", 6, 1, 9, 1, 1, 1));
		// kept across a restart, shown from the main menu
		Assets.saveSettings();
		// Reset before loading, so the records shown can only come from the saved settings.
		ShopScreen.reset();
		Assets.loadSettings();
		GameHarness.press(BACK);
		StartTest.at(Assets.GAME_MAINMENU);
		pick(Assets.class, "mainMenu", 3);
		StartTest.at(Assets.GAME_SHOP);
		// Six results over two games; F with 1 fish is the one dropped.
		assertArrayEquals(new String[] {"Games played", "2", "Best results", "Fish", "1. E", "9", "2. C", "7", "3. D", "6",
				"4. A", "5", "5. B", "5"}, (String[]) GameHarness.get(shop, "lines"));
		GameHarness.press(BACK);
		StartTest.at(Assets.GAME_MAINMENU);
	}

	@Test
	public void c_setUp() throws Exception {
		pick(Assets.class, "mainMenu", 0);
		StartTest.at(Assets.GAME_LOBBY);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_SETTINGS_RINGTONES);
		pick(players(), "mainMenu", 0);
		StartTest.at(Assets.GAME_SETTINGS_SOUNDS);
		Object set = GameHarness.get(Assets.class, "soundMenu");
		// small board, random placement, fixed fish, player 3 starts
		pick(set, "menu", 1);
		// Board left to small, mode right to random placement, fish right to fixed, first player
		// left from Random wraps to Clara, the fourth choice, so 2.
		GameHarness.press(L, D, R, D, R, D, L);
		assertEquals(0, SoundMenu.getBoard());
		assertEquals(1, SoundMenu.getStartMode());
		assertFalse(SoundMenu.isRandomStart());
		assertEquals(2, SoundMenu.getFirstPlayer());
		GameHarness.press(BACK);
		StartTest.at(Assets.GAME_SETTINGS_RINGTONES);
		assertEquals("Be", slot(0).getLabel());
		assertEquals("Admiral", slot(1).getLabel());
		assertEquals("Clara", slot(2).getLabel());
		// player 3 leaves: the last one left, player 2, starts
		pick(players(), "mainMenu", 4);
		// Player 3 from human through computer to empty.
		GameHarness.press(R, R, F);
		pick(players(), "mainMenu", 0);
		StartTest.at(Assets.GAME_SETTINGS_SOUNDS);
		MenuItem first = ((ListMenu) GameHarness.get(set, "menu")).getItem(4);
		// Starting player 2 no longer exists; the last one left, 1, is chosen.
		assertEquals("Admiral", first.entries[first.selection]);
		pick(set, "menu", 0);
		StartTest.at(Assets.GAME_PLAYING);
		Profile p = (Profile) GameHarness.get(GameHarness.get(Assets.class, "activeScreen"), "profile");
		assertSame(p.getItem(1), p.getPlayer());
		assertEquals(2, p.getCount());
		assertEquals("Be", p.getItem(0).getLabel());
		assertEquals(1, p.getItem(1).getState());
		// Random placement skips the placing phase.
		assertEquals(1, p.getPhase());
		Geometry g = p.getBoard();
		// Fixed layout repeats 1, 2, 1, 3, 2 by (2c + r) % 5: col 1, row 0 gives index 2, one
		// fish.
		for (int c = 0; c < 6; c++)
			for (int r = 0; r < g.getLength(c); r++)
				assertEquals(new int[] {1, 2, 1, 3, 2}[(2 * c + r) % 5], g.nodeAt(c, r).type);
	}
}
