import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This class is a vertically scrollable list of items.
 */
public final class ScrollList {

	/** The font used for text items. */
	private BitmapFont font = null;

	/** Sprite whose height sets the minimum row height. */
	private SpriteSheet rowSprite = null;

	/** Optional skin drawing the background, arrows and selection. */
	private RenderTarget style = null;

	/** Step divisor of the scroll animation. */
	private static final int scrollAnimCycles = 0;

	/** Background fill color, 0xFF00FF for none. */
	private int fillColor = 0;

	/** The color of the border and selection, 0xFF00FF for none. */
	private int borderColor = 0;

	/** Defines the position, width and height of the list. */
	private int posX, posY, width, height;

	/** Flag to keep scrolling after one step. */
	private boolean wrapAround;

	/** Current offset of the scroll animation. */
	private int scrollOffset;

	/** Step counter of the scroll animation. */
	private int scrollStep;

	/** Holds direction of scrolling, if it's even scrolling. */
	private int scrollState;

	/** Integer holding index of selected options, from the top of list. */
	int selectedIndex = 0;

	/** The list items. */
	Vector items = new Vector(2, 1);

	/**
	 * Constructor for a list without skin.
	 */
	public ScrollList(Rect rect, int delay, int rowTitlesColor, BitmapFont boldFont, int itemHeight) {
		setup(rect, boldFont);
		// no row sprite
		rowSprite = ResourceManager.getSprite(-1);
		fillColor = 0xff00ff;
		borderColor = 0xFF00FF;

	}

	/**
	 * Common init routine for constructors.
	 * 
	 * @param rect Rectangle definition: pos x, y, width and height
	 * @param boldFont BitmapFont instance for UI
	 */
	private void setup(Rect rect, BitmapFont boldFont) {
		font = boldFont;
		posX = rect.x;
		posY = rect.y;
		width = rect.width;
		height = rect.height;
	}

	/** Constructor using a skin for graphics. */
	public ScrollList(Rect rect, RenderTarget style) {
		setup(rect, style.getFont());
		rowSprite = style.getSprite(); // the selection bar
		this.style = style;
	}

	/**
	 * Adds an item to the list, growing the list upwards if the item is taller.
	 * 
	 * @param i Item to be added
	 */
	public final void addItem(ListMenu i) {
		items.addElement(i);

		// getWidth serves as the row height throughout. A taller item grows the list upwards,
		// keeping the bottom edge fixed: with height 40 and an item of 60, posY moves up 20 and
		// height becomes 60.
		if (height < i.getWidth()) {
			posY -= (i.getWidth() - height);
			height = i.getWidth();
		}

	}

	/**
	 * Appends a simple String element to the end of the list
	 * 
	 * @param str The String to be added
	 */
	public final void addTextItem(String str, int actionId) {
		this.addItem(new ListMenu(str, actionId, width, font));
	}

	/**
	 * Returns the selected item.
	 * 
	 * @return the selected ListMenu instance
	 */
	public final ListMenu getSelectedItem() {
		return (ListMenu) items.elementAt(selectedIndex);
	}

	/** Selects the item at the given index. */
	public final void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Handles key and pointer events.
	 * 
	 * @param keyAction action to handle
	 * @return the integer Id of the action to execute, -1 for none
	 */
	public final int handleKey(int keyAction) {
		ListMenu mi;
		at: while (true) {
			items.size();

			if (keyAction == 100) { // pointer pressed

				int x = GameCanvas.pointerX[0];
				int y = GameCanvas.pointerY[0];

				if (x < posX || x > posX + width) {
					return -1;
				}
				if (y < posY || y > posY + height) {
					return -1;
				}

				int scrollOffset = 0;

				int currSelI = 0;
				int totalY = 0;
				int currSelH = 0;
				for (int i = 0; i < items.size(); i++) {
					ListMenu mitem = (ListMenu) items.elementAt(i);
					int w = mitem.getWidth();
					if (this.rowSprite != null) {
						if (w < rowSprite.getImageHeight()) {
							w = rowSprite.getImageHeight();
						}
					}

					if (i == selectedIndex) {
						currSelI = totalY;
						currSelH = w;
					}
					totalY += w;
				}

				// This is the same scroll computation as in paint, so taps map onto the rows as
				// drawn. With height 100, ten rows of 20 (totalY 200) and row 6 selected at 120,
				// the centre 130 is at least 50 and not above 150, so the offset is 120 - (50 -
				// 10) = 80.
				if (currSelI + currSelH / 2 >= height / 2) {
					if (totalY >= height) {

						if (currSelI + currSelH / 2 > totalY - height / 2) {
							scrollOffset = totalY - height;
						} else {
							scrollOffset = currSelI - (height / 2 - currSelH / 2);
						}

					}
				}

				int sy = 0 - scrollOffset; // start of render position area

				y -= posY; // range from [0, height] now

				for (int i = 0; i < items.size(); i++) {
					ListMenu mitem = (ListMenu) items.elementAt(i);
					int w = mitem.getWidth();
					if (this.rowSprite != null) {
						if (w < rowSprite.getImageHeight()) {
							w = rowSprite.getImageHeight();
						}
					}
					// Rows scrolled above the top are skipped; the first row whose bottom lies
					// below the tap is the one hit.
					if (sy + w < 0) { // options above the visible ones
						sy += w;
						continue;
					}
					sy += w;

					if (y < sy) {

						// A tap on the already selected row activates it like key 4; a tap on any
						// other row only selects it.
						if (this.selectedIndex == i) {

							return this.getSelectedItem().handleKey(4);
						}

						selectedIndex = i;
						return -1;
					}
				}

				return -1;

			} else if (keyAction == 102) { // pointer released

				// Pointer release reads slot 2 of the pointer arrays and never triggers an action.
				int x = GameCanvas.pointerX[2];
				int y = GameCanvas.pointerY[2];

				if (x < posX || x > posX + width) {
					return -1;
				}
				if (y < posY || y > posY + height) {
					return -1;
				}

				return -1;

			}

			switch (keyAction) {
			case 0: // up

				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = items.size() - 1;

				}

				mi = (ListMenu) items.elementAt(selectedIndex);
				// The move repeats until it lands on an item whose id is not -2, so the list must
				// hold at least one such item.
				if (mi.getSelectedId() == -2) {
					keyAction = 0;
					continue at;
				}

				return -1;

			case 1: // down

				selectedIndex++;
				if (selectedIndex == items.size()) {
					selectedIndex = 0;
				}

				mi = (ListMenu) items.elementAt(selectedIndex);
				if (mi.getSelectedId() == -2) {
					keyAction = 1;
					continue at;
				}

				return -1;

			case 2:
			case 3:
			case 4:

				/* Pass the key on to the selected item. */
				mi = (ListMenu) items.elementAt(selectedIndex);
				break;

			default:

				return -1;
			}

			if (keyAction == 11) {
				keyAction = 2;
			}
			if (keyAction == 13) {
				keyAction = 3;
			}

			return mi.handleKey(keyAction);
		}
	}

	/**
	 * Key release handler; no key triggers an action.
	 * 
	 * @param keys the released key
	 * @return always -1
	 */
	public final int getKeyAction(int keys) {
		switch (keys) {

		case 0:
			return -1;
		case 1:
			return -1;
		default:
			return -1;
		}
	}

	/** Update the scrolling position, and selected ListItem. */
	public final void updateScroll() {
		if (scrollState == 0) {
			return;
		}

		// One scroll step spans one and a half heights of the first item; a 20 pixel item gives
		// targetI 30.
		int targetI = ((ListMenu) items.elementAt(0)).getWidth() * 3 / 2;
		if (scrollState == 1) {
			// Down scroll: scrollOffset counts down towards -targetI. Once it is within one step
			// of it, the selection moves down, wrapping from the last item to the first.
			if (Math.abs(targetI + scrollOffset) < targetI / scrollAnimCycles) {
				selectedIndex++;
				if (selectedIndex == items.size()) {
					selectedIndex = 0;

				}

				if (!wrapAround) {
					scrollState = 0;
				}

				scrollOffset = 0;
				scrollStep = 0;
			} else {
				scrollOffset -= (targetI / scrollAnimCycles);
				scrollStep += (rowSprite.getFrameWidth() * 3 / 2 / scrollAnimCycles);
			}
		} else if (scrollState == 2) {
			if (Math.abs(scrollOffset) < targetI / scrollAnimCycles) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = items.size() - 1;
				}

				if (!wrapAround) {
					scrollState = 0;
					scrollOffset = 0;
				} else {
					// With wrapAround, the next up step restarts from -targetI and counts back up
					// towards 0.
					scrollOffset = -(((ListMenu) items.elementAt(0)).getWidth() * 3 / 2);
				}

				scrollStep = 0;
			} else {
				scrollOffset += targetI / scrollAnimCycles;
				scrollStep += (rowSprite.getFrameWidth() * 3 / 2 / scrollAnimCycles);
			}
		}

	}

	/**
	 * Draws the List items.
	 * 
	 * @param g Graphics instance to paint to
	 */
	public final void paint(Graphics g, int ignored) {
		int x0 = g.getClipX();
		int y0 = g.getClipY();
		int w0 = g.getClipWidth();
		int h0 = g.getClipHeight();

		int clr = g.getColor();

		final int fenceA = 7;
		final int fenceB = 2;

		// scroll position of the list
		int startY = 0;
		int endY = 0;

		// whether the up and down arrows are shown
		boolean showTop = false;
		boolean showBottom = false;

		// total height of the items and position of the selected one
		int currSelI = 0;
		int totalY = 0;
		int currSelH = 0;
		for (int i = 0; i < items.size(); i++) {
			ListMenu mitem = (ListMenu) items.elementAt(i);
			int h2 = mitem.getWidth();
			if (this.rowSprite != null) {
				if (h2 < rowSprite.getImageHeight()) {
					h2 = rowSprite.getImageHeight();
				}
			}

			if (i == selectedIndex) {
				currSelI = totalY;
				currSelH = h2;
			}
			totalY += h2;
		}

		if (currSelI + currSelH / 2 >= height / 2) // dont wanna scroll on a small menu
		{
			if (totalY >= height) {
				// no scroll down if it's the end of the list
				if (currSelI + currSelH / 2 > totalY - height / 2) {
					endY = totalY - height;
					if (totalY > height) {
						showTop = true;
					}
				} else {
					endY = currSelI - (height / 2 - currSelH / 2);
					if (totalY > height) {
						showBottom = true;
						showTop = true;
					}
				}
			}
		} else {
			// When the selection sits in the top half of a list taller than the view, only the
			// down arrow is shown.
			if (totalY >= height) {
				showBottom = true;
			}
		}

		if (style != null) {

			style.drawPanel(g, posX, posY, width, height);
			if (showTop || showBottom) {
				style.drawArrows(g, posX, posY, width, height, showTop, showBottom);
			}
		} else {
			// 0xFF00FF means no colour here, so the fill or border is skipped.
			if (fillColor != 0xff00ff) {
				g.setColor(fillColor);

				g.fillRect(posX, posY, width, height);
			}
			if (borderColor != 0xff00ff) {
				g.setColor(borderColor);
				// The border lies one pixel outside the list on every side.
				g.drawRect(posX - 1, posY - 1, width + 1, height + 1);
			}

			SpriteSheet arrows;
			if (showTop) {
				arrows = ResourceManager.getSprite(96);
				arrows.drawCurrentFrame(g, posX + width - fenceB, posY + fenceB, Graphics.TOP | Graphics.RIGHT);
			}
			if (showBottom) {
				arrows = ResourceManager.getSprite(97);
				arrows.drawCurrentFrame(g, posX + width - fenceB, posY + height - fenceB, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}

		int selX = posX;

		// Rows are clipped to the list rectangle; the caller's clip and colour are restored at the
		// end.
		g.setClip(posX, posY, width, height);

		startY = 0 - endY;

		for (int i = 0; i < items.size(); i++) {
			ListMenu mitem = (ListMenu) items.elementAt(i);
			int w2 = mitem.getWidth();
			int h2 = 0;
			if (this.rowSprite != null) {
				if (w2 < rowSprite.getImageHeight()) {
					// Rows shorter than the row sprite are padded to its height, and the text is
					// offset by half the difference plus fenceA. A 30 pixel sprite and a 20 pixel
					// item give a 30 pixel row with the text at 5 + 7 = 12.
					h2 = (rowSprite.getImageHeight() - w2) / 2;
					w2 = rowSprite.getImageHeight();
				}
			}

			h2 += fenceA; // offset

			if (startY + w2 < 0 || startY > height) { // options outside the visible area
				startY += w2;
				continue;
			}

			// highlight the selected item
			if (i == selectedIndex)
			{
				if (style != null) {
					style.drawSelection(g, posX, posY + startY, width, w2);
				} else {
					if (borderColor == 0xff00ff) {
						// Without a border colour, the selection bar is grey.
						g.setColor(0x9B9B9B);
					} else {
						g.setColor(borderColor);
					}
					g.fillRect(posX, posY + startY, width, w2);
				}

			}
			mitem.paint(g, selX, posY + startY + h2, Graphics.HCENTER | Graphics.VCENTER);

			startY += w2;
		}

		g.setClip(x0, y0, w0, h0);
		g.setColor(clr);
	}

}
