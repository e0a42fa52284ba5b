/*
 * Tests the game model directly, without the harness. Profile takes the players and a Geometry;
 * apply() places penguins while the phase is 0, moves them while it is 1, and the phase turns 2
 * when play ends. play() lets the current computer player choose each step and checks that step
 * against getEntries() or getTargets() before applying it. Profile.random is static, so each test
 * seeds it first to make the computer's choices repeatable. Save and load are checked by writing,
 * reading back and writing again.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class ProfileTest {
	private static Item h(int n) { return new TextItem("A", n, 0); }
	private static Item c(int n, int ch) { return new SoundItem("B", n, ch); }

	private static Profile game(Item a, Item b, Geometry g) {
		// The players move in array order, and setFirst(a) makes a move first.
		Profile p = new Profile(0, new Entry[] {a, b}, g, false);
		p.setFirst(a);
		return p;
	}

	@Test
	public void targetsFollowLinesAndStop() {
		Item a = h(1), b = c(1, 0);
		Profile p = game(a, b, Geometry.of(2));
		Geometry g = p.getBoard();
		p.apply(a, (byte) 0, null, 2, 1);
		p.apply(b, (byte) 0, null, 2, 4);
		// These removed nodes and b's penguin at (2,4) stop the lines, so nodes beyond them are
		// not targets, and neither is the start node.
		g.remove(g.nodeAt(2, 0));
		g.remove(g.nodeAt(5, 2));
		Vector t = p.getTargets(g.nodeAt(2, 1));
		assertEquals(10, t.size());
		assertTrue(t.contains(g.nodeAt(0, 0)) && t.contains(g.nodeAt(0, 2)) && t.contains(g.nodeAt(4, 0)) && t.contains(g.nodeAt(4, 2)));
		assertFalse(t.contains(g.nodeAt(2, 5)) || t.contains(g.nodeAt(6, 3)) || t.contains(g.nodeAt(2, 1)));
	}

	@Test
	public void placeOnFreeOneFishTiles() {
		Item a = h(4), b = c(4, 0);
		Profile p = game(a, b, Geometry.of(0));
		Vector e = p.getEntries();
		Node n = (Node) e.elementAt(3);
		// e was taken before the placement and still has the old size, while the profile's list
		// shrinks by one.
		p.apply(a, p.nextPenguin(a), null, n.col, n.row);
		assertEquals(e.size() - 1, p.getEntries().size());
		assertFalse(p.getEntries().contains(n));
		for (int i = 0; i < e.size(); i++) assertEquals(1, ((Node) e.elementAt(i)).type);
		assertSame(b, p.getPlayer());
		assertEquals(1, p.nextPenguin(a));
		assertSame(a, n.getItem());
	}

	@Test
	public void moveScoresAndSinks() {
		Item a = h(1), b = c(1, 0);
		Profile p = game(a, b, Geometry.of(1));
		p.apply(a, (byte) 0, null, 0, 0);
		p.apply(b, (byte) 0, null, 6, 0);
		assertEquals(1, p.getPhase());
		// Moving sinks the start node: its type is added to a's fish, and a's tile count becomes
		// 1.
		Node from = a.getNode((byte) 0), to = (Node) p.getTargets(from).elementAt(0);
		p.apply(a, (byte) 0, from, to.col, to.row);
		assertNull(p.getBoard().nodeAt(0, 0));
		assertEquals(from.type, a.getFish());
		assertEquals(1, a.tiles);
		assertSame(to, a.getNode((byte) 0));
		assertSame(b, p.getPlayer());
	}

	@Test
	public void stuckPenguinLeavesAndTieGoesByTiles() {
		Item a = h(1), b = c(1, 0);
		Profile p = game(a, b, Geometry.of(0));
		Geometry g = p.getBoard();
		// Removing every node but (0,0), (0,1) and (2,0) leaves b's node at (2,0) cut off from the
		// rest.
		for (int col = 0; col < g.getLines(); col++)
			for (int r = 0; r < g.getLength(col); r++)
				if (!(col == 0 && r < 2 || col == 2 && r == 0)) g.remove(g.nodeAt(col, r));
		g.nodeAt(0, 1).type = 3;
		p.apply(a, (byte) 0, null, 0, 0);
		g.nodeAt(2, 0).type = 1;
		p.apply(b, (byte) 0, null, 2, 0);
		// b has no move from (2,0), so its node goes at once and b scores 1, which hands the turn
		// to a.
		assertNull(g.nodeAt(2, 0));
		assertEquals(1, b.getFish());
		assertSame(a, p.getPlayer());
		// a scores 1 for (0,0) and 3 for the node it is stuck on, making 4. That ties b's 4, and a
		// wins on 2 tiles to b's 1.
		b.fish = 4;
		p.apply(a, (byte) 0, g.nodeAt(0, 0), 0, 1);
		assertEquals(2, p.getPhase());
		assertEquals(4, a.getFish());
		assertEquals(2, a.tiles);
		assertSame(a, p.getWinner());
		assertTrue(Profile.isUnlocked());
	}

	private static Placement play(Profile p) {
		Item i = p.getPlayer();
		Placement m = ((SoundItem) i).computePlacement(p);
		// A Placement's location holds the column in y and the row in x.
		Node to = p.getBoard().nodeAt(m.location.y, m.location.x);
		if (p.getPhase() == 0) {
			assertNull(m.from);
			assertEquals(p.nextPenguin(i), m.penguin);
			assertTrue(p.getEntries().contains(to));
		} else {
			assertSame(m.from, i.getNode(m.penguin));
			assertTrue(p.getTargets(m.from).contains(to));
		}
		p.apply(i, m.penguin, m.from, m.location.y, m.location.x);
		return m;
	}

	@Test
	public void computerPlaysLegallyToTheEnd() {
		for (int s = 0; s < 12; s++) {
			Profile.random = new Random(s);
			// Seeds 0 to 11 give 2 to 4 players and all three geometries. On odd seeds the first
			// argument is 1: the profile places every penguin itself, so no placement turns are
			// counted.
			int n = 2 + s % 3;
			Entry[] e = new Entry[n];
			for (int i = 0; i < n; i++) e[i] = c(Profile.penguinsByCount[n], (s + 3 * i) % 9);
			Profile p = new Profile(s % 2, e, Geometry.of(s % 3), true);
			int placed = 0;
			for (int i = 0; s % 2 == 1 && i < n * Profile.penguinsByCount[n]; i++) {
				Node at = ((Item) e[i % n]).getNode((byte) (i / n));
				assertTrue(at == null ? ((Item) e[i % n]).tiles > 0 : at.type == 1);
			}
			// 200 turns is a cap, so a game that never ends fails the phase check instead of
			// hanging.
			for (int k = 0; k < 200 && p.getPhase() < 2; k++) {
				placed += p.getPhase() == 0 ? 1 : 0;
				play(p);
			}
			assertEquals(s % 2 == 0 ? n * Profile.penguinsByCount[n] : 0, placed);
			assertEquals(2, p.getPhase());
		}
	}

	@Test
	public void saveLoadResumes() throws IOException {
		Profile.random = new Random(7);
		Profile p = game(c(4, 8), c(4, 2), Geometry.of(1));
		for (int k = 0; k < 12; k++) play(p);
		p.getPlayer().getNode((byte) 0).marked = true;
		byte[] saved = bytes(p);
		Profile q = Profile.load(new DataInputStream(new ByteArrayInputStream(saved)), -1);
		q.activate(true);
		assertArrayEquals(saved, bytes(q));
		assertEquals(p.getPlayer().getType(), q.getPlayer().getType());
		Profile.random = new Random(1);
		Placement m = play(p);
		Profile.random = new Random(1);
		Placement n = play(q);
		// Column times 9 plus row compares the two start nodes as a single number.
		assertEquals(m.from.col * 9 + m.from.row, n.from.col * 9 + n.from.row);
		assertArrayEquals(bytes(p), bytes(q));
	}

	private static byte[] bytes(Profile p) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		p.write(new DataOutputStream(b));
		return b.toByteArray();
	}
}
