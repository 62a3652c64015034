/*
 * Draws a bottom bar of soft key labels and an optional popup list of commands on an MIDP canvas,
 * and turns left soft (-6), right soft (-7) and select key codes into Command callbacks. The
 * caller passes its command Vector to both paint and handleKey, and each copies it into items when
 * a different Vector arrives; dispatchKey works only from that copy. markKeyState records which
 * key is held so paint can draw that label with the pressed fonts, and dispatchKey clears those
 * flags once the key is handled. Integer.MIN_VALUE serves as the select key code, and a FIRE game
 * action is folded into it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

// Draws the soft key labels and the popup command menu, and maps keys to commands.
public class SoftKeyMenu {

	/**
	 * Copy of the last command Vector seen by paint or handleKey. With hasBackOption, index 0 is
	 * the center (select) command, index 1 the right soft key command and the rest are popup
	 * entries; without it, index 0 is the right soft key command and the entries start at 1.
	 */
	public Vector items = new Vector();

	private CommandListener commandListener; // Receives the chosen commands.

	/**
	 * While true, paint draws the popup and dispatchKey sends soft keys, select and UP/DOWN to the
	 * list instead of firing commands directly.
	 */
	public boolean menuOpen = false;

	/**
	 * Highlighted popup entry, counted from the first entry; the UP/DOWN handling keeps it within
	 * 0 to getMenuItemCount() - 1, and it is reset to 0 whenever the popup opens or closes.
	 */
	public int selectedIndex = 0;

	/**
	 * Time of the last key accepted by handleKey; starting at -1 lets the first key pass the 100
	 * ms check.
	 */
	private long lastKeyTime = -1;
	/**
	 * Set while one caller runs dispatchKey, so a key arriving from another thread at that moment
	 * is dropped, not queued.
	 */
	private boolean busy = false;
	public TAP tap;

	public MenuCanvas host;

	public Canvas canvas;

	/**
	 * Chooses between the two command layouts described on items, and so whether popup entries
	 * start at index 2 or 1.
	 */
	private boolean hasBackOption;

	/**
	 * Held flags, set by markKeyState and cleared by dispatchKey; while one is set, paint swaps in
	 * the pressed fonts for the matching label.
	 */
	private boolean leftKeyDown;

	private boolean rightKeyDown;

	private boolean selectKeyDown;

	/**
	 * Right edge for right-anchored labels, host.canvasWidth - 2, set only by initLayout.
	 */
	private int rightX;

	private int leftX;

	private int margin;

	/**
	 * Set true by initLayout and by each popup open, close or selection.
	 */
	public boolean dirty = false;

	/**
	 * Recomputed on each paint: itemHeight is the height of upperFont, or of font when upperFont
	 * is null, and barY is bottomY minus that height.
	 */
	public int barY;
	public int itemHeight;

	/**
	 * host.canvasHeight as read at the start of the last paint; the bar labels are bottom-anchored
	 * to it.
	 */
	private int bottomY;

	/**
	 * Four nested border rings, drawn outermost first; the length 4 also adds 2*4 px to the popup
	 * height and 4*4 px to its width.
	 */
	public static final int[] borderColors = { 0x00EFF797, 0x00EFF797,
			0x000C2E03, 0x000C2E03 };

	/**
	 * initLayout runs here and reads host.canvasWidth, so host must already hold its width. canvas
	 * is both the Displayable handed to commandAction and the target of repaintNow.
	 */
	public SoftKeyMenu(TAP tap, MenuCanvas host, Canvas canvas,
			CommandListener commandListener, boolean back) {
		this.tap = tap;
		this.host = host;
		this.canvas = canvas;
		this.commandListener = commandListener;
		hasBackOption = back;
		initLayout();
	}

	// Closes the popup menu and repaints at once.
	public void closeMenu() {
		// Same reset that the right soft key does in an open popup; repaintNow makes the redraw
		// finish before this returns.
		menuOpen = false;
		dirty = true;
		selectedIndex = 0;
		host.screenState = 2;

		repaintNow();
	}

	/**
	 * Does nothing for a null or empty command Vector. Elements must be Command objects, because
	 * labels come from casting them.
	 */
	public void paint(Graphics g, int originX, int originY, int barHeight,
			int bottomSpace, Vector commands,
			String centerLabel, boolean useGlyphFont, int letterStyle, int digitStyle,
			Image font, Image pressedFont, Image upperFont, Image pressedUpperFont,
			Image digitFont, Image symbols, Image selectedFont) {

		try {

			if (commands == null || commands.size() == 0) {
				return;
			}

			// Release held soft keys while the select key is down.
			if (commands.size() < 3 && centerLabel != null && !centerLabel.equals("")) {

				// Only the center label then shows pressed.
				if (selectKeyDown && (rightKeyDown || leftKeyDown)) {
					rightKeyDown = false;
					leftKeyDown = false;
				}

			}

			// If data role changes, update new Vector.
			if (commands != items) {
				// Reusing items keeps its identity, so a caller that passes items itself back
				// skips this copy.
				items.removeAllElements();
				for (int c = 0; c < commands.size(); c++) {
					items.addElement(commands.elementAt(c));
				}
			}

			// Forcing 0 here also makes y 0, so every bottomY + y - bottomSpace below equals
			// bottomY.
			bottomSpace = 0;

			int y = bottomSpace;

			bottomY = host.canvasHeight;
			// font must be non-null when upperFont is null. Any exception ends painting
			// silently and can leave a partly drawn bar.
			itemHeight = upperFont != null ? upperFont.getHeight()
					: font.getHeight();

			// With y and bottomSpace both 0 this is bottomY - itemHeight; canvasHeight 320 and
			// itemHeight 14 give barY 306.
			barY = bottomY - bottomSpace - itemHeight - y;

			if (menuOpen) {

				// Padding per border ring; four rings add 16 px to the popup width.
				int spaceX = 4;

				// Left soft key label.
				drawLabel(g, TAP.stringTable[11], useGlyphFont, letterStyle, digitStyle, leftX, bottomY
						+ y - bottomSpace, font, upperFont, digitFont,
						symbols, Graphics.BOTTOM | Graphics.LEFT, false);

				// Right soft key label.
				drawLabel(g, TAP.stringTable[166], useGlyphFont, letterStyle, digitStyle, rightX, bottomY
						+ y - bottomSpace, font, upperFont, digitFont,
						symbols, Graphics.BOTTOM | Graphics.RIGHT, false);

				// total items height plus the border effect margin
				int actualItemHeight = getMenuItemCount() * (itemHeight + 2);

				// First pass: get widest menu item.
				int maxWidth = -1;

				int topPad = 4;

				// Skips the commands bound to soft keys, so only popup entries are listed and
				// measured.
				int firstItem = hasBackOption ? 2 : 1;

				for (int c = firstItem; c < commands.size(); c++) {

					// Passing measureOnly as true only measures the label, so the box can be sized
					// before anything is drawn over it.
					int labelWidth = drawLabel(g, ((Command) commands.elementAt(c))
							.getLabel(), useGlyphFont, letterStyle, digitStyle, leftX, bottomY
							- bottomSpace, font, upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.LEFT, true);
					if (labelWidth > maxWidth)
						maxWidth = labelWidth;

				}

				// Example: itemHeight 12, five commands and the back layout give 3 entries, so 3 *
				// 16 + 8 + 4 = 60.
				int menuHeight = (commands.size() - firstItem) * (itemHeight + topPad)
						+ 2 * borderColors.length + topPad; // visible menu height

				// The popup ends barHeight + 4 px above the bottom; bottomY 320, barHeight 20 and
				// height 60 put its top at 236.
				int menuTop = bottomY - barHeight - menuHeight - topPad;

				int menuWidth = maxWidth + spaceX * borderColors.length; // menu border total width
				int startX = 1;

				// Border effect.
				int rgb = 0x000C2E03;

				g.setColor(rgb);
				// Filled first so the rings and labels draw over a solid background.
				g.fillRect(startX, menuTop, menuWidth, menuHeight);

				rgb = 0xFFFFFFFF;

				g.setColor(rgb);

				// Each pass draws one ring, then moves in by 1 px on every side; after four passes
				// startX is 5 and width and height have shrunk by 8, framing the area the entries
				// use.
				for (int i = 0; i < borderColors.length; i++) {
					g.setColor(borderColors[i]);
					g.drawRect(startX, menuTop, menuWidth, menuHeight);
					startX++;
					menuTop++;
					menuWidth -= 2;
					menuHeight -= 2;
				}

				// Leaves a topPad gap between the inner ring and the first entry.
				menuTop += topPad;

				// Paint menu items.
				for (int c = firstItem; c < commands.size(); c++) {

					// selectedIndex counts from the first menu entry, not from the start of commands.
					if (selectedIndex == (c - firstItem)) {

						// The highlight color depends on whether a selected font was supplied; the
						// highlight is itemHeight + 1 tall to cover the label drawn at menuTop +
						// 1.
						int selectedColor = selectedFont != null ? 0xFFF7F79D : 0xFF132B0D;

						g.setColor(selectedColor);
						g.fillRect(startX, menuTop, menuWidth, itemHeight + 1);

						// This color takes effect in drawLabel's g.drawString path, used when no
						// font image is passed.
						selectedColor = 0xFFA70C0B;

						g.setColor(selectedColor);

						drawLabel(g, ((Command) commands.elementAt(c)).getLabel(),
								useGlyphFont, letterStyle, digitStyle, startX + 1, menuTop + 1,
								selectedFont != null ? selectedFont : font,
								upperFont, digitFont, symbols,
								Graphics.LEFT | Graphics.TOP, false);

					} else

					drawLabel(g, ((Command) commands.elementAt(c)).getLabel(),
							useGlyphFont, letterStyle, digitStyle, startX + 1, menuTop + 1,
							font, upperFont, digitFont, symbols,
							Graphics.LEFT | Graphics.TOP, false);

					// The step per entry matches the itemHeight + topPad term in menuHeight.
					menuTop += itemHeight + topPad;

				}
			} else if (hasBackOption) {

				// Soft key labels, drawn pressed while their key is held.
				if (commands.size() > 3) {

					// More than three commands: the left label comes from the string table and its
					// key opens the popup, the center shows command 0 for select and the right
					// shows command 1, as dispatchKey maps them.
					int l1Width, l2Width, l3Width = 0;

					l1Width = 0;

					l1Width = drawLabel(g, TAP.stringTable[6], useGlyphFont,
							letterStyle, digitStyle, leftX,
							bottomY + y - bottomSpace, leftKeyDown
									&& pressedFont != null ? pressedFont : font,
							leftKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.LEFT, false);

					l2Width = drawLabel(g, ((Command) commands.elementAt(0))
							.getLabel(), useGlyphFont, letterStyle, digitStyle,
							host.canvasWidth / 2, bottomY + y - bottomSpace,
							selectKeyDown && pressedFont != null ? pressedFont : font,
							selectKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.HCENTER,
							false);

					l3Width = drawLabel(g, ((Command) commands.elementAt(1))
							.getLabel(), useGlyphFont, letterStyle, digitStyle, rightX,
							bottomY + y - bottomSpace, rightKeyDown && pressedFont != null ? pressedFont : font, rightKeyDown && pressedUpperFont
									 != null ? pressedUpperFont : upperFont, digitFont, symbols,
							Graphics.BOTTOM | Graphics.RIGHT, false);

				} else if (commands.size() == 3) {

					// Three commands: center command 0, right command 1 and left command 2, the
					// same mapping dispatchKey uses.
					int l1Width, l2Width, l3Width = 0;

					l1Width = 0;
					l2Width = 0;

					l1Width = drawLabel(g, ((Command) commands.elementAt(0))
							.getLabel(), useGlyphFont, letterStyle, digitStyle,
							host.canvasWidth / 2, bottomY + y - bottomSpace,
							selectKeyDown && pressedFont != null ? pressedFont : font,
							selectKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.HCENTER,
							false);

					l2Width = drawLabel(g, ((Command) commands.elementAt(1))
							.getLabel(), useGlyphFont, letterStyle, digitStyle, rightX,
							bottomY + y - bottomSpace, rightKeyDown
									&& pressedFont != null ? pressedFont : font,
							rightKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.RIGHT, false);

					l3Width = drawLabel(g, ((Command) commands.elementAt(2))
							.getLabel(), useGlyphFont, letterStyle, digitStyle, leftX,
							bottomY + y - bottomSpace, leftKeyDown
									&& pressedFont != null ? pressedFont : font,
							leftKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.LEFT, false);

				} else if (commands.size() == 2) {

					// Two commands: right command 0 and left command 1; select also fires command
					// 0 in dispatchKey.
					int l1Width, l2Width;

					l1Width = 0;

					l1Width = drawLabel(g, ((Command) commands.elementAt(0))
							.getLabel(), useGlyphFont, letterStyle, digitStyle, rightX,
							bottomY + y - bottomSpace, rightKeyDown
									&& pressedFont != null ? pressedFont : font,
							rightKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.RIGHT, false);

					l2Width = drawLabel(g, ((Command) commands.elementAt(1))
							.getLabel(), useGlyphFont, letterStyle, digitStyle, leftX,
							bottomY + y - bottomSpace, leftKeyDown
									&& pressedFont != null ? pressedFont : font,
							leftKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.LEFT, false);

				} else if (commands.size() > 0) {

					// A single command is shown in the center; in dispatchKey both select and the
					// right key fire it.
					int l1Width = 0;

					l1Width = drawLabel(g, ((Command) commands.elementAt(0))
							.getLabel(), useGlyphFont, letterStyle, digitStyle,
							host.canvasWidth / 2, bottomY + y - bottomSpace,
							selectKeyDown && pressedFont != null ? pressedFont : font,
							selectKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.HCENTER,
							false);
				}

				// Drawn at the center for any command count and shown pressed together with
				// select.
				if (centerLabel != null) {

					int l1Width;

					l1Width = 0;

					l1Width = drawLabel(g, centerLabel, useGlyphFont, letterStyle,
							digitStyle, host.canvasWidth / 2, bottomY + y - bottomSpace,
							selectKeyDown && pressedFont != null ? pressedFont
									: font,
							selectKeyDown && pressedUpperFont != null ? pressedUpperFont
									: upperFont, digitFont,
							symbols, Graphics.BOTTOM | Graphics.HCENTER,
							false);
				}

			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Returns the measured label width, or 0 when font is null. For the image paths, BOTTOM
	 * anchors are turned into a top-left position by subtracting the image height, HCENTER
	 * subtracts width/2 and RIGHT subtracts width. For example, rightX 238 and width 50 draw at x
	 * 188. Any other anchor draws nothing on those paths.
	 */
	private int drawLabel(Graphics g, String text, boolean useGlyphFont, int letterStyle,
			int digitStyle, int x, int y, Image font, Image upperFont, Image digitFont,
			Image symbols, int anchor, boolean measureOnly) {

		int width = 0;

		// A null font uses the system font path, which returns width 0 and hands anchor straight
		// to g.drawString, so the standard Graphics anchor rules apply.
		if (font != null) {

			if (useGlyphFont) {

				// Measuring at 0,0 with the measure flag set gives the width before drawing, which
				// the HCENTER and RIGHT cases need.
				width = MenuCanvas.drawGlyphText(g, text, 0, 0, true, font, 1,
						null, Graphics.LEFT | Graphics.TOP);

				if (!measureOnly) {
					switch (anchor) {

					case Graphics.LEFT | Graphics.TOP: // 20
						MenuCanvas.drawGlyphText(g, text, x, y, false, font, 1,
								null, Graphics.LEFT | Graphics.TOP);
						break;
					// 33 is BOTTOM 32 | HCENTER 1; BOTTOM|LEFT is 36 and BOTTOM|RIGHT is 40.
					case Graphics.BOTTOM | Graphics.HCENTER:
						MenuCanvas.drawGlyphText(g, text, x - width / 2,
								y - font.getHeight(), false, font, 1, null,
								Graphics.LEFT | Graphics.TOP);
						break;
					case Graphics.BOTTOM | Graphics.LEFT:
						MenuCanvas.drawGlyphText(g, text, x,
								y - font.getHeight(), false, font, 1, null,
								Graphics.LEFT | Graphics.TOP);
						break;
					case Graphics.BOTTOM | Graphics.RIGHT:
						MenuCanvas.drawGlyphText(g, text, x - width,
								y - font.getHeight(), false, font, 1, null,
								Graphics.LEFT | Graphics.TOP);
						break;

					}
				}
			} else {

				int fontHeight = font.getHeight();

				// Same measure-then-draw order on the second path; a null upperFont falls back to
				// font, and tap.currencyIndex is passed on each call.
				width = tap.canvas.drawNumberText(g, text, letterStyle, digitStyle,
						x, y, true, -1, Graphics.BOTTOM | Graphics.LEFT, font,
						upperFont == null ? font : upperFont, digitFont, symbols, tap.currencyIndex,
						0);

				if (!measureOnly) {

					switch (anchor) {

					case Graphics.LEFT | Graphics.TOP: // 20

						// Unlike the bottom cases, y is passed here without subtracting the font
						// height.
						tap.canvas.drawNumberText(g, text, letterStyle, digitStyle, x, y,
								false, -1, Graphics.BOTTOM | Graphics.LEFT, font, upperFont == null
										? font : upperFont, digitFont, symbols,
								tap.currencyIndex, 0);
						break;
					case Graphics.BOTTOM | Graphics.HCENTER:

						tap.canvas.drawNumberText(g, text, letterStyle, digitStyle, x
								- width / 2, y - fontHeight, false, -1,
								Graphics.BOTTOM | Graphics.LEFT, font, upperFont == null ? font
										: upperFont, digitFont, symbols, tap.currencyIndex,
								0);
						break;
					case Graphics.BOTTOM | Graphics.LEFT:

						tap.canvas.drawNumberText(g, text, letterStyle, digitStyle, x,
								y - fontHeight, false, -1,
								Graphics.BOTTOM | Graphics.LEFT, font, upperFont == null ? font
										: upperFont, digitFont, symbols, tap.currencyIndex,
								0);
						break;
					case Graphics.BOTTOM | Graphics.RIGHT:

						tap.canvas.drawNumberText(g, text, letterStyle, digitStyle, x
								- width, y - fontHeight, false, -1,
								Graphics.BOTTOM | Graphics.LEFT, font, upperFont == null ? font
										: upperFont, digitFont, symbols, tap.currencyIndex,
								0);
						break;

					}
				}
			}
		} else /* Default graphics engine */{

			g.drawString(text, x, y, anchor);
		}

		return width;
	}

	/**
	 * Records only the held state for the pressed look; firing waits for handleKey. Soft codes
	 * skip getGameAction, and a failing call leaves action 0, so the raw code is used. Any other
	 * key leaves all three flags as they were.
	 */
	public void markKeyState(int keyCode, Vector commands) {

		boolean softKey = false;

		if (keyCode == -6 || keyCode == -7 || keyCode == Integer.MIN_VALUE) {
			softKey = true;
		} else {
			softKey = false;
		}

		int action = 0;

		try {

			if (!softKey) {
				action = host.getGameAction(keyCode);
			}

		} catch (Exception ex) {

		}

		// FIRE is rewritten so the center key and a FIRE action share the select flag.
		if (action == Canvas.FIRE) {

			keyCode = Integer.MIN_VALUE;

		}

		switch (keyCode) {

		case Integer.MIN_VALUE: {
			selectKeyDown = true;
			boolean handled = true;
			break;
		}

		case -7:
			rightKeyDown = true;
			break;

		case -6:
			leftKeyDown = true;
			break;

		}

	}

	/**
	 * Entry point for key events: refreshes items, then drops keys that come too soon or while
	 * another dispatch runs. For null or empty commands it returns at once and items keeps its old
	 * content.
	 */
	public void handleKey(int keyCode, Vector commands) {

		if (commands == null || commands.size() == 0) {
			return;
		}

		// If data role changes, update new Vector.
		if (commands != items) {
			items.removeAllElements();
			for (int c = 0; c < commands.size(); c++) {
				items.addElement(commands.elementAt(c));
			}
		}

		// Ignore key events that follow the previous one within 100 ms.
		long time = System.currentTimeMillis();
		// A key 80 ms after the last accepted one is dropped without moving lastKeyTime, so the
		// window always counts from accepted keys.
		if ((time - lastKeyTime) < 100) {
			return;
		}
		lastKeyTime = time;

		boolean claimed = false;

		// Testing and setting busy inside the monitor lets only one caller claim it; the dispatch
		// itself runs after the block is left.
		synchronized (this) {

			if (!busy) {
				busy = true;
				claimed = true;
			}
		}

		if (claimed) {

			dispatchKey(keyCode);

			busy = false;

		}

	}

	/**
	 * A dispatched key ends every pressed look, so all three held flags are cleared first. Soft
	 * and select codes are marked softKey so getGameAction is never asked about them.
	 */
	private synchronized void dispatchKey(int keyCode) {

		leftKeyDown = false;

		selectKeyDown = false;

		rightKeyDown = false;

		boolean softKey = false;

		switch (keyCode) {
		case Integer.MIN_VALUE:
			selectKeyDown = false;
			softKey = true;
			break;
		case -7:
			rightKeyDown = false;
			softKey = true;
			break;
		case -6:
			leftKeyDown = false;
			softKey = true;
			break;

		}

		int action = 0;

		try {

			if (!softKey) {
				action = host.getGameAction(keyCode);
			}

		} catch (Exception ex) {

		}

		if (items.size() > 0) {

			if (menuOpen) {
				if (action == Canvas.FIRE) {

					// Inside the popup, FIRE acts like the left soft key and picks the highlighted
					// entry.
					keyCode = -6;

				}

				switch (keyCode) {

				// The right soft key closes the popup without firing anything.
				case -7:
					menuOpen = false;
					dirty = true;
					selectedIndex = 0;
					host.screenState = 2;
					repaintNow();
					return;

				case -6:
				case Integer.MIN_VALUE: {

					// Turns the entry index into an items index; selectedIndex 1 with the back
					// layout gives 3.
					int selectOffset = hasBackOption ? 2 : 1;

					int itemIndex = selectedIndex + selectOffset;

					// State is reset before commandAction so the listener sees a closed popup; no
					// repaint is forced here.
					selectedIndex = 0;
					menuOpen = false;
					dirty = true;
					commandListener.commandAction((Command) items
							.elementAt(itemIndex), canvas);
					return;

				}

				// Only UP and DOWN move the highlight, stopping at the ends: with 3 entries, DOWN
				// at 2 stays at 2 but still repaints. Every other key is consumed.
				default: {
					if (!softKey) {
						switch (action) {
						case Canvas.DOWN:
							int maxItem = getMenuItemCount();
							if ((selectedIndex) + 1 < maxItem) {
								selectedIndex++;
							}
							repaintNow();
							break;
						case Canvas.UP:
							maxItem = getMenuItemCount();
							if (selectedIndex > 0) {
								selectedIndex--;
							}
							repaintNow();
							break;
						}

					}

					return;

				}

				}

			}

			// With the menu closed, keys fire commands directly.
			if (hasBackOption) {

				// With the popup closed, FIRE again counts as select.
				if (action == Canvas.FIRE) {

					keyCode = Integer.MIN_VALUE;

				}

				switch (keyCode) {

				case Integer.MIN_VALUE: {

					selectKeyDown = false;

					// With three or more commands select fires command 0 here; with one or two it
					// breaks out, and the code after the switch also picks command 0.
					if (items.size() > 2) {

						commandListener.commandAction((Command) items
								.elementAt(0), canvas);
						return;
					}

					break;
				}
				// Falls through to the size check below: command 1 when there are three or more
				// commands, otherwise command 0.
				case -7:
					break;
				case -6: {

					// The left key opens the popup only when there are more than three commands;
					// with exactly one it does nothing.
					if (items.size() > 3) {
						menuOpen = true;
						dirty = true;
						selectedIndex = 0;
						repaintNow();
					} else if (items.size() == 2) {
						commandListener.commandAction((Command) items
								.elementAt(1), canvas);
					} else if (items.size() == 3) {
						commandListener.commandAction((Command) items
								.elementAt(2), canvas);
					}

					return;
				}

				default:
					return;

				}

				// Reached only by select with at most two commands or by the right key.
				if (items.size() > 3) {

					commandListener.commandAction((Command) items
							.elementAt(1), canvas);
				} else if (items.size() < 3) {
					commandListener.commandAction((Command) items
							.elementAt(0), canvas);
				} else {
					commandListener.commandAction((Command) items
							.elementAt(1), canvas);
				}
				return;

			} else {
				// Without the back layout, right fires command 0, and left opens the popup with
				// more than two commands or fires command 1 with exactly two; select and other
				// keys fire nothing.
				switch (keyCode) {

				case -7:
					commandListener
							.commandAction((Command) items.elementAt(0), canvas);
					break;
				case -6:

					if (items.size() > 2) {
						menuOpen = true;
						dirty = true;
						selectedIndex = 0;
						repaintNow();
					} else if (items.size() == 2) {
						commandListener.commandAction((Command) items
								.elementAt(1), canvas);
					}

					break;
				}
			}
		}
	}

	/**
	 * serviceRepaints blocks until the requested paint has run, so the new state is on screen when
	 * this returns.
	 */
	private void repaintNow() {

		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * Number of popup entries; five commands with the back layout give 3.
	 */
	private int getMenuItemCount() {

		return items.size() - (hasBackOption ? 2 : 1);
	}

	/**
	 * rightX is set only here from host.canvasWidth, so a width change needs another call before
	 * the next paint.
	 */
	public void initLayout() {

		dirty = true;

		rightX = host.canvasWidth - 2;
		leftX = 2;

		margin = 5;

	}
}
