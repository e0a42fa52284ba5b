import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board view of the game screen: the floes (kept in an image that refresh draws again), the
 * penguins, the marks of the current choice, the free pointer, and the HUD: the players with
 * their fish at the top, the prompt (Assets.prompt) above the bottom bar.
 *
 * Assets.getTileImage(row, col): row 0 the pointer's frames; row 1 a plain floe (help page); row 2
 * the pulsing ring of the chosen penguin; row 3 the floes by fish, 1 to 3, and 4 a penguin (help
 * page); row 4: 0 mark of what can be chosen, 1 "not here" on the pointer, 2 the landing cell;
 * row 5 a player's HUD box, plain and on turn; row 7 a sinking floe.
 * Assets.zoomSprites: colour * 9 + pose * 3 + facing (poses stand, crouch, hop; facing front,
 * left, right).
 */
public final class Form {
	// poses of the move slide (anim 9), one per step: crouch, hop, land
	private static final int[] slideFrames = {1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0};
	// the 6-frame cycle (anim 15)
	private static final int[] cycleFrames = {0, 1, 0, 2, 0, 1};
	/**
	 * getSprite tells this table apart by identity: only standing sprites face the front.
	 */
	private static final int[] standFrames = {0};
	private final Profile profile;
	private final Geometry board;
	private final int tileHeight;
	private final int left, top, stepX, stepY, promptY;
	private final Image buffer;
	private boolean topVisible = true;
	private boolean bottomVisible = true;
	private boolean enabled = true;
	private boolean cursorVisible = false;
	private int pointerCol = 0, pointerRow = 0;
	private int previewType = -1, previewCol, previewRow;
	private Vector targets = null;
	private Node highlighted = null;
	private int sinkCol = -1, sinkRow, sinkFrame;
	private int time = 0;
	// sprites handed over by drawSprite until the next paint: image, then x, y, layer
	private final Image[] sprites = new Image[4];
	private final int[] spriteData = new int[12];
	private int spriteCount = 0;

	public Form(Profile profile) {
		this.profile = profile;
		this.board = profile.getBoard();
		Image tile = Assets.getTileImage(1, 0);
		this.tileHeight = tile.getHeight();
		int lines = this.board.getLines();
		// the widest line in half tiles: odd lines start half a tile further right
		int halves = 1;
		for (int col = 0; col < lines; ++col) {
			// An even line of 8 tiles gives 16 halves, an odd line of 7 gives 15, so the medium
			// board needs 16.
			halves = Math.max(halves, this.board.getLength(col) * 2 + (col & 1));
		}
		// the HUD boxes are 20 high
		int hud = 22;
		// 220 is the screen height; the prompt line sits above the bottom bar with 2 pixels for
		// its strip.
		this.promptY = 220 - Assets.getGuiImage(5).getHeight() - Assets.smallFont.lineHeight - 2;
		// The widest line must fit in 172 pixels: with 16 halves the step is at most 21.
		this.stepX = Math.min(tile.getWidth(), 344 / halves);
		// Lines overlap by a quarter tile, or more to fit between the HUD and the prompt; max(1,
		// ...) keeps one line from dividing by zero.
		this.stepY = Math.min(this.tileHeight * 3 / 4, (this.promptY - hud - this.tileHeight) / Math.max(1, lines - 1));
		// Centres the widest line on the 176-pixel screen: 16 halves of 21 take 168 pixels, so
		// left is 4.
		this.left = (176 - halves * this.stepX / 2) / 2;
		// Centres the lines vertically between the HUD and the prompt.
		this.top = hud + (this.promptY - hud - (lines - 1) * this.stepY - this.tileHeight) / 2;
		this.buffer = Image.createImage(176, 220);
		this.refresh();
	}

	// the centre of a cell
	public final int cellX(int col, int row) {
		// col is the line and row the place along it; an even line's first centre is half a step
		// in, an odd line's a whole step.
		return this.left + row * this.stepX + ((col & 1) + 1) * this.stepX / 2;
	}

	public final int cellY(int col) {
		return this.top + col * this.stepY + this.tileHeight / 2;
	}

	public final int[] getFrames(int anim) {
		return anim == 9 ? slideFrames : anim == 15 ? cycleFrames : standFrames;
	}

	// A penguin of colour type; the slide and the cycle face left or right as dir goes.
	public final Image getSprite(int anim, int dir, int frame, int type) {
		int[] frames = this.getFrames(anim);
		// Even directions (west, north-west, south-west) face left, odd ones right.
		int facing = frames == standFrames ? 0 : 1 + dir % 2;
		// frame may run past the table: it wraps around.
		return Assets.zoomSprites[type * 9 + frames[frame % frames.length] * 3 + facing];
	}

	// Layer 0 is drawn behind the standing penguins, 1 in front of them.
	public final void drawSprite(Image image, int x, int y, int layer) {
		// Only four sprites fit between paints; later ones are dropped.
		if (this.spriteCount < this.sprites.length) {
			this.sprites[this.spriteCount] = image;
			this.spriteData[this.spriteCount * 3] = x;
			this.spriteData[this.spriteCount * 3 + 1] = y;
			this.spriteData[this.spriteCount * 3 + 2] = layer;
			++this.spriteCount;
		}
	}

	// moving up the screen goes behind the penguins
	public static int layerFor(int dir) {
		// Directions 2 and 3 are the north ones.
		return dir == 2 || dir == 3 ? 0 : 1;
	}

	public final int getJumpHeight() {
		return this.tileHeight / 2;
	}

	// The cell a slide lands on: the pointer goes there and the chosen penguin's ring ends.
	public final void prepareCell(int col, int row) {
		this.highlighted = null;
		this.pointerCol = col;
		this.pointerRow = row;
	}

	// The floe the penguin left sinks.
	public final void clearCell(int col, int row) {
		this.sinkCol = col;
		this.sinkRow = row;
		this.sinkFrame = 0;
		// refresh leaves the sinking cell out of the buffer; paint draws the sinking frames over
		// that spot.
		this.refresh();
	}

	public final void setCursorVisible(boolean visible) {
		this.cursorVisible = visible;
	}

	// a penguin of colour type shown blinking where it would go; the pointer goes there too
	public final void setPreview(int type, int col, int row) {
		this.previewType = type;
		this.previewCol = col;
		this.previewRow = row;
		this.pointerCol = col;
		this.pointerRow = row;
	}

	public final void hidePreview() {
		this.previewType = -1;
	}

	// A choice begins: its nodes are marked, and the marks show again after setEnabled(false).
	public final void setTargets(Vector nodes) {
		this.targets = nodes;
		this.enabled = true;
	}

	public final void hideTargets() {
		this.targets = null;
	}

	/**
	 * Moves the pointer with the arrow keys and shows it; on a target the
	 * preview follows it.
	 */
	public final void updatePointer() {
		for (int key = 0; key < 4; ++key) {
			if (Input.isKeyPressed(key)) {
				if (key < 2) {
					// Keys 0 and 1 move along the line, 2 and 3 between lines, stopping at the
					// first and last line.
					this.pointerRow += key == 0 ? -1 : 1;
				} else {
					this.pointerCol = Math.max(0, Math.min(this.board.getLines() - 1, this.pointerCol + (key == 2 ? -1 : 1)));
				}
				// The row is clamped after every key, so moving onto a shorter line pulls it in.
				this.pointerRow = Math.max(0, Math.min(this.board.getLength(this.pointerCol) - 1, this.pointerRow));
			}
		}
		this.cursorVisible = true;
		Node node = this.getPointedNode();
		// Off a target the preview stays on the last target the pointer crossed.
		if (node != null && this.targets != null && this.targets.contains(node)) {
			this.previewCol = node.col;
			this.previewRow = node.row;
		}
	}

	public final Node getPointedNode() {
		return this.board.nodeAt(this.pointerCol, this.pointerRow);
	}

	// the penguin being moved gets a pulsing ring; null for none
	public final void highlight(Node node) {
		this.highlighted = node;
	}

	// Draws the floes again, as the board now is.
	public final void refresh() {
		// The whole buffer is drawn again, so it must be called after the board changes.
		Graphics g = this.buffer.getGraphics();
		g.setColor(0x1F6FB2);
		g.fillRect(0, 0, 176, 220);
		for (int col = 0; col < this.board.getLines(); ++col) {
			for (int row = 0; row < this.board.getLength(col); ++row) {
				Node node = this.board.nodeAt(col, row);
				if (node != null && (col != this.sinkCol || row != this.sinkRow)) {
					this.drawAt(g, Assets.getTileImage(3, node.type), col, row);
				}
			}
		}
	}

	public final void setTopVisible(boolean visible) {
		this.topVisible = visible;
	}

	public final void setBottomVisible(boolean visible) {
		this.bottomVisible = visible;
	}

	// false hides the marks of the choice (pointer, preview, targets, ring) until the next one
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void drawAt(Graphics g, Image image, int col, int row) {
		g.drawImage(image, this.cellX(col, row), this.cellY(col), Graphics.HCENTER | Graphics.VCENTER);
	}

	// a sprite stands on (x, y), its feet in the lower half of the floe
	private void drawStanding(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y + this.tileHeight / 4, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private void drawSprites(Graphics g, int layer) {
		for (int i = 0; i < this.spriteCount; ++i) {
			if (this.spriteData[i * 3 + 2] == layer) {
				this.drawStanding(g, this.sprites[i], this.spriteData[i * 3], this.spriteData[i * 3 + 1]);
			}
		}
	}

	/**
	 * Draws the board, the sprites handed over since the last paint and the HUD; turn is the
	 * player shown on turn.
	 */
	public final void paint(Item turn) {
		Graphics g = Assets.screenGraphics;
		++this.time;
		g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (this.sinkCol >= 0) {
			this.drawAt(g, Assets.getTileImage(7, this.sinkFrame), this.sinkCol, this.sinkRow);
			// One sinking frame per paint; after the last one nothing is drawn at that cell.
			if (++this.sinkFrame >= Assets.tileLayout[7].length) {
				this.sinkCol = -1;
			}
		}
		if (this.enabled) {
			// the hints option shows where the choice can go
			for (int i = 0; OptionsScreen.isHintsOn() && this.targets != null && i < this.targets.size(); ++i) {
				Node node = (Node) this.targets.elementAt(i);
				this.drawAt(g, Assets.getTileImage(4, 0), node.col, node.row);
			}
			if (this.highlighted != null) {
				// The ring changes frame every 2 paints and cycles through 4 frames.
				this.drawAt(g, Assets.getTileImage(2, this.time / 2 % 4), this.highlighted.col, this.highlighted.row);
			}
		}
		this.drawSprites(g, 0);
		// line by line, so lower penguins stand in front
		for (int col = 0; col < this.board.getLines(); ++col) {
			for (int row = 0; row < this.board.getLength(col); ++row) {
				Node node = this.board.nodeAt(col, row);
				if (node != null && node.marked) {
					this.drawAt(g, Assets.getTileImage(4, 2), col, row);
				}
				if (node != null && node.hasItem() && !node.hidden) {
					this.drawStanding(g, this.getSprite(0, 0, 0, node.getItem().getType()), this.cellX(col, row), this.cellY(col));
				}
			}
		}
		// Blinks: drawn for 4 paints, hidden for the next 4.
		if (this.enabled && this.previewType >= 0 && (this.time & 4) == 0) {
			this.drawStanding(g, this.getSprite(0, 0, 0, this.previewType), this.cellX(this.previewCol, this.previewRow), this.cellY(this.previewCol));
		}
		this.drawSprites(g, 1);
		// The handed-over sprites last one paint: a component must hand them over again each
		// frame.
		this.spriteCount = 0;
		// the pointer is used only when the options leave the list stepping off
		if (this.enabled && this.cursorVisible && !OptionsScreen.isQuickSelectOn()) {
			// The pointer changes frame every 3 paints.
			this.drawAt(g, Assets.getTileImage(0, this.time / 3 % 3), this.pointerCol, this.pointerRow);
			Node node = this.getPointedNode();
			// The "not here" mark shows only while a choice is open and the pointer is off its
			// targets.
			if (this.targets != null && (node == null || !this.targets.contains(node))) {
				this.drawAt(g, Assets.getTileImage(4, 1), this.pointerCol, this.pointerRow);
			}
		}
		if (this.topVisible) {
			Image bar = Assets.getGuiImage(4);
			g.drawImage(bar, 0, 0, Graphics.TOP | Graphics.LEFT);
			int count = this.profile.getCount();
			for (int i = 0; i < count; ++i) {
				Item item = this.profile.getItem(i);
				// Boxes 44 wide are centred on x 88: with 3 players they start at 22, 66 and 110.
				int x = 88 - count * 22 + i * 44;
				g.drawImage(Assets.getTileImage(5, item == turn ? 1 : 0), x + 1, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.getSprite(0, 0, 0, item.getType()), x + 10, 20, Graphics.BOTTOM | Graphics.HCENTER);
				Assets.smallFont.drawString(g, String.valueOf(item.getFish()), x + 40, 10, Graphics.VCENTER | Graphics.RIGHT);
			}
		}
		if (this.bottomVisible && Assets.prompt != null && OptionsScreen.isSubtitlesOn()) {
			g.setColor(0x0A3A66);
			// The strip is the font's line height plus 2, with the text 1 pixel below its top.
			g.fillRect(0, this.promptY, 176, Assets.smallFont.lineHeight + 2);
			Assets.smallFont.drawString(g, Assets.prompt, 88, this.promptY + 1, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
