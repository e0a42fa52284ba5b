/*
 * Drives one running game by its keys, test after test: the name-sorted order matters because each
 * test starts on the screen the previous one left. next() is the central wait; it polls the game
 * screen until the human must act, and on the way it passes each new slide animation to slide().
 * slide() checks that animation and records, per tile, the player who slid there and its fish in
 * the static arrays. choose, go and move press the keys for the human. sig condenses board and
 * scores into a string, so a continued game can be compared with the one left.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The game screen played with the keys from the program's start: a human against the computer on
 * the small board, both pointer modes, the in-game menu, leaving and Continue, the tutorial.
 */
@RunWith(GameHarness.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static final int F = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN, LEFT = GameHarness.LEFT,
			RIGHT = GameHarness.RIGHT, SOFT_RIGHT = GameHarness.SOFT_RIGHT;
	// per tile (col * 16 + row): the player whose penguin last slid there (index + 1), its fish
	static int[] owner = new int[256], fish = new int[256];
	/**
	 * slides counts every checked slide and computerSlides only those of computer players; only
	 * the tutorial test resets them.
	 */
	static int slides, computerSlides;
	/**
	 * The last animation checked: one animation stays current over several polls but is checked
	 * once.
	 */
	static Object seen;
	// the tile the human chose
	static Node want;

	/**
	 * GameHarness.get on a Class reads the static activeScreen of Assets; next treats null as the
	 * game screen having gone.
	 */
	static Display2 d() {
		return (Display2) GameHarness.get(Assets.class, "activeScreen");
	}

	static Profile p() {
		return (Profile) GameHarness.get(d(), "profile");
	}

	// the nodes the current choice offers
	static Vector offered() {
		return (Vector) GameHarness.get(d().getPanel(), "targets");
	}

	static int menuState() {
		return ((Integer) GameHarness.get(d(), "menuState")).intValue();
	}

	/**
	 * Waits until the game screen waits for the human (a picker, a move, a message) and returns
	 * that component, or null once the screen has gone; checks each slide on the way.
	 */
	static Object next() {
		// A one-element array, as the anonymous class can only read final locals; it carries the
		// last polled component out.
		final Object[] r = new Object[1];
		GameHarness.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				Display2 d = d();
				Object c = r[0] = d == null ? null : GameHarness.get(d, "current");
				if (c instanceof SlideAnimation && c != seen) slide((Profile) GameHarness.get(d, "profile"), c);
				// Once the game screen is gone, the wait ends only when screenState is positive
				// and not GAME_LOADLEVEL.
				return d == null ? Assets.screenState > 0 && Assets.screenState != Assets.GAME_LOADLEVEL
						: c instanceof ItemPicker || c instanceof FormAction || c instanceof ActionItem;
			}
		}, 120000);
		// Two frames pass before returning, so the caller's first key comes after the component is
		// in place.
		GameHarness.frames(2);
		return r[0];
	}

	// The human's slide goes where it chose; the computer's is legal: a free one-fish tile, or a target of its own penguin.
	static void slide(Profile p, Object s) {
		seen = s;
		Item it = (Item) GameHarness.get(s, "item");
		// The landing tile comes from the animation's col and row; from is null for a placement.
		Node from = (Node) GameHarness.get(s, "node"), to = p.getBoard().nodeAt(((Integer) GameHarness.get(s, "col")).intValue(), ((Integer) GameHarness.get(s, "row")).intValue());
		// State 0 is a human: its slide must end on the tile choose recorded.
		if (it.getState() == 0) {
			assertSame(want, to);
		} else {
			// A computer placement must land on an entry tile; a move must start where this
			// player's penguin last slid (owner holds type plus one) and end on a target of that
			// tile.
			assertTrue(from == null ? p.getEntries().contains(to) : owner[from.col * 16 + from.row] == it.getType() + 1 && p.getTargets(from).contains(to));
			computerSlides++;
		}
		slides++;
		// Key col * 16 + row gives each tile its own entry while columns and rows stay below 16,
		// e.g. col 2 row 5 gives 37; owner 0 means no slide reached it.
		owner[to.col * 16 + to.row] = it.getType() + 1;
		fish[to.col * 16 + to.row] = to.type;
	}

	static void choose() {
		// Taken before FIRE so slide can compare the human's landing tile.
		want = d().getPanel().getPointedNode();
		GameHarness.press(F);
	}

	// the free pointer to node n
	static void go(Node n) {
		Node at;
		// A different column is closed first with DOWN or UP, then the row with RIGHT or LEFT;
		// e.g. from col 1 row 0 to col 2 row 3 is DOWN, then RIGHT three times. 20 presses bound
		// the walk and the assert below fails if n is not reached.
		for (int i = 0; i < 20 && (at = d().getPanel().getPointedNode()) != n; i++) {
			GameHarness.press(at.col != n.col ? (at.col < n.col ? DOWN : UP) : at.row < n.row ? RIGHT : LEFT);
		}
		assertSame(n, d().getPanel().getPointedNode());
	}

	// A human's move: the second penguin that can move, to its second target.
	static void move() {
		Profile p = p();
		Vector e = p.getEntries();
		assertEquals(e, offered());
		GameHarness.press(RIGHT);
		GameHarness.press(F);
		Vector t = offered();
		// 1 % size picks index 1, or 0 when one is offered and RIGHT lands back on it: size 3
		// gives 1, size 1 gives 0.
		assertEquals(p.getTargets((Node) e.elementAt(1 % e.size())), t);
		GameHarness.press(RIGHT);
		assertSame(t.elementAt(1 % t.size()), d().getPanel().getPointedNode());
		choose();
	}

	static String sig(Profile p) {
		// Phase and the current player's type, then each tile as '.' when gone, its fish, or fish
		// plus 'p', player type and penguin when occupied, then each player's label, state, image,
		// fish and tiles.
		StringBuffer s = new StringBuffer().append(p.getPhase()).append(p.getPlayer().getType());
		Geometry g = p.getBoard();
		for (int c = 0; c < g.getLines(); c++) {
			for (int r = 0; r < g.getLength(c); r++) {
				Node n = g.nodeAt(c, r);
				s.append(n == null ? "." : n.hasItem() ? n.type + "p" + n.getItem().getType() + n.getPenguin() : "" + n.type);
			}
		}
		for (int i = 0; i < p.getCount(); i++) {
			Item it = p.getItem(i);
			s.append(',').append(it.getLabel()).append(it.getState()).append(it.getImage()).append(' ').append(it.getFish()).append(' ').append(it.tiles);
		}
		return s.toString();
	}

	@Test
	public void a_firstRunStartsAGameOnTheSmallBoard() {
		StartTest.startToMenu(F);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_LOBBY);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_SETTINGS_RINGTONES);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_SETTINGS_SOUNDS);
		// DOWN focuses the board choice, LEFT turns medium into small and UP returns to the start
		// item.
		GameHarness.press(DOWN);
		GameHarness.press(LEFT);
		GameHarness.press(UP);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_PLAYING);
		Profile p = p();
		// Six lines is the small board; item 0 is the human, item 1 the computer.
		assertEquals(6, p.getBoard().getLines());
		assertEquals(0, p.getItem(0).getState());
		assertEquals(1, p.getItem(1).getState());
	}

	@Test
	public void b_freePointerPlacesOnlyOnMarkedTiles() {
		assertTrue(next() instanceof ItemPicker);
		Profile p = p();
		Vector t = offered();
		assertEquals(p.getEntries(), t);
		Node off = null;
		// Scans columns from 0, rows 0 to 5, for the first tile not offered; the outer loop ends
		// once one is found.
		for (int c = 0; off == null; c++) {
			for (int r = 0; r < 6; r++) off = off != null || t.contains(p.getBoard().nodeAt(c, r)) ? off : p.getBoard().nodeAt(c, r);
		}
		go(off);
		GameHarness.press(F);
		// FIRE off the marked tiles opens a popup whose first line begins string 48; the next FIRE
		// closes it.
		assertTrue(LocaleResources.getString(48).startsWith(((ListMenu) GameHarness.get(Assets.class, "popup")).getItem(0).entries[0]));
		GameHarness.press(F);
		go((Node) t.lastElement());
		choose();
		assertTrue(next() instanceof ItemPicker);
		assertSame(want, p.getItem(0).getNode((byte) 0));
	}

	@Test
	public void c_inGameMenuOptionsApplyAndHelpReturns() {
		GameHarness.press(SOFT_RIGHT);
		// menuState 1 is the in-game menu, 2 the options, 3 help, 0 closed.
		assertEquals(1, menuState());
		GameHarness.press(DOWN);
		GameHarness.press(F);
		assertEquals(2, menuState());
		// game sound: effects; quick select: on; speed: fast
		GameHarness.press(DOWN);
		GameHarness.press(RIGHT);
		GameHarness.press(DOWN);
		GameHarness.press(DOWN);
		GameHarness.press(DOWN);
		GameHarness.press(RIGHT);
		GameHarness.press(DOWN);
		GameHarness.press(RIGHT);
		GameHarness.press(SOFT_RIGHT);
		assertEquals(1, menuState());
		assertTrue(OptionsScreen.isQuickSelectOn());
		assertEquals(2, OptionsScreen.getSlideSpeed());
		assertEquals(1, GameHarness.get(SoundManager.class, "mode"));
		GameHarness.press(DOWN);
		GameHarness.press(F);
		assertEquals(3, menuState());
		GameHarness.press(F);
		GameHarness.press(SOFT_RIGHT);
		GameHarness.press(SOFT_RIGHT);
		assertEquals(1, menuState());
		GameHarness.press(UP);
		GameHarness.press(UP);
		GameHarness.press(F);
		assertEquals(0, menuState());
	}

	@Test
	public void d_quickSelectStepsThroughTheTargets() {
		Vector t = offered();
		Form f = d().getPanel();
		// Quick select is on since test c: LEFT from the first target wraps to the last, and two
		// RIGHTs then reach index 1.
		GameHarness.press(LEFT);
		assertSame(t.lastElement(), f.getPointedNode());
		GameHarness.press(RIGHT);
		GameHarness.press(RIGHT);
		assertSame(t.elementAt(1), f.getPointedNode());
		choose();
		while (next() instanceof ItemPicker) choose();
		assertEquals(1, p().getPhase());
	}

	@Test
	public void e_leftGameContinuesAfterARestart() throws Exception {
		// Moves until some fish are claimed, so the saved game differs from a fresh one.
		while (p().getItem(0).getFish() + p().getItem(1).getFish() == 0) {
			move();
			assertTrue(next() instanceof FormAction);
		}
		String before = sig(p());
		GameHarness.press(SOFT_RIGHT);
		GameHarness.press(UP);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_MAINMENU);
		Assets.saveSettings();
		Display2.readState(new DataInputStream(new ByteArrayInputStream(new byte[5])));
		Assets.loadSettings();
		// Saving and reloading the settings must keep the left game's saved bytes, which Continue
		// restores.
		assertNotNull(Display2.getSavedBytes());
		GameHarness.press(F);
		StartTest.at(Assets.GAME_LOBBY);
		// New game asks first; back keeps the game
		GameHarness.press(DOWN);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_CONFIRM_DELETE);
		GameHarness.press(SOFT_RIGHT);
		StartTest.at(Assets.GAME_LOBBY);
		GameHarness.press(F);
		assertTrue(next() instanceof FormAction);
		// The continued game must match the left one tile by tile and in every score.
		assertEquals(before, sig(p()));
	}

	@Test
	public void f_playsToTheEndWithTheSunkTilesFish() {
		Profile p = p();
		while (next() != null) move();
		Item w = p.getWinner();
		StartTest.at(w == null ? Assets.GAME_SHOP : Assets.GAME_WINNER);
		for (int i = 0; i < p.getCount(); i++) {
			int f = 0, n = 0;
			// Each tile this player last slid to must be sunk; together they give its fish and
			// tile count.
			for (int k = 0; k < 256; k++) {
				if (owner[k] == i + 1) {
					f += fish[k];
					n++;
					assertNull(p.getBoard().nodeAt(k / 16, k % 16));
				}
			}
			assertEquals(f, p.getItem(i).getFish());
			assertEquals(n, p.getItem(i).tiles);
			assertTrue(w == null || w.getFish() >= f);
		}
		if (w != null) {
			assertSame(w, GameHarness.get(Assets.class, "pendingLevel"));
			GameHarness.press(F);
			StartTest.at(Assets.GAME_SHOP);
		}
		GameHarness.press(F);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_MAINMENU);
		// A finished game leaves no saved bytes, so there is nothing to continue.
		assertNull(Display2.getSavedBytes());
	}

	@Test
	public void g_tutorialRunsEveryStepBackToTheLobby() {
		GameHarness.press(F);
		StartTest.at(Assets.GAME_LOBBY);
		GameHarness.press(UP);
		GameHarness.press(F);
		StartTest.at(Assets.GAME_PLAYING);
		Object step = GameHarness.get(d(), "step");
		slides = computerSlides = 0;
		// Cleared so the played game's owners do not leak into the tutorial; fish entries are
		// overwritten whenever owner is set.
		owner = new int[256];
		while (next() != null) choose();
		StartTest.at(Assets.GAME_LOBBY);
		// Answering every stop with FIRE must carry the tutorial to step 38, with 16 slides, 8 of
		// them the computer's.
		assertEquals(38, GameHarness.get(step, "step"));
		assertEquals(8, computerSlides);
		assertEquals(16, slides);
	}
}
