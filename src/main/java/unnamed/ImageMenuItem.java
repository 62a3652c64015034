/*
 * Models one entry of an icon grid: a main image, optional overlay images pinned to its edges or
 * corners, and command labels each paired with a type code and a '*'-separated argument string.
 * paint draws the icon centred on posX/posY, optional glow rectangles and the overlays, while
 * computeHeight and computeWidth measure how far overlays reach past the icon; paint caches these
 * sizes on first use. addCommands fills the canvas command bar from the labels, and handleCommand
 * matches a chosen label back to its type and acts on the app.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tap.TAP;

public class ImageMenuItem {
	public Image icon;
	public Image overlays[];
	/**
	 * Parallel to overlays: overlayAnchors picks the point on the icon an overlay attaches to, and
	 * overlayDrawAnchors is the Graphics anchor used to draw the overlay at that point.
	 */
	public int overlayAnchors[],overlayDrawAnchors[];
	/**
	 * commandLabels, commandTypes and commandArgs are parallel arrays read with the same index.
	 */
	public String commandLabels[];
	public int commandTypes[];
	public String commandArgs[];
	public int posX,posY;

	/**
	 * Zero means not yet measured; paint fills both on first call, after which computeHeight and
	 * computeWidth with null glow return the cached values.
	 */
	public int cachedHeight = 0;
	public int cachedWidth = 0;

	/**
	 * First entry into array of images is the main icon/image
	 * Each other entry is treated as an overlay to place on the icon
	 * If no anchors are passed, default is to place the entry at the center of the icon (and anchor it at its center)
	 * @param images
	 * @param overlayAnchors always length-1 of overlay, first entry is not an overlay
	 * @param cmds
	 * @param args
	 * @param overlayDrawAnchors
	 */
	public ImageMenuItem(Image[] images, int[] overlayAnchors, int[] overlayDrawAnchors, String cmds[], int types[], String args[]) {		
		this.icon = images[0];
		// With a single image, overlays and both anchor arrays stay null, and the null check in
		// the loop skips it.
		if (images.length > 1) {
			overlays = new Image[images.length-1];
			this.overlayAnchors = new int[images.length-1];
			this.overlayDrawAnchors = new int[images.length-1];
		}
		for (int i = 0; overlays != null && i < overlays.length; ++i) {
			overlays[i] = images[i+1];
			// Anchor arrays are read from index 1 to line up with images, and an entry is used
			// only when the array reaches i+1; otherwise the overlay is centred. With three images
			// and overlayAnchors of length 2, overlay 0 takes overlayAnchors[1] and overlay 1 gets
			// VCENTER|HCENTER.
			if (overlayAnchors != null && overlayAnchors.length-1 > i)
				this.overlayAnchors[i] = overlayAnchors[i+1];
			else
				this.overlayAnchors[i] = Graphics.VCENTER|Graphics.HCENTER;
			if (overlayDrawAnchors != null && overlayDrawAnchors.length-1 > i)
				this.overlayDrawAnchors[i] = overlayDrawAnchors[i+1];
			else
				this.overlayDrawAnchors[i] = Graphics.VCENTER|Graphics.HCENTER;
		}
		this.commandLabels = cmds;
		this.commandTypes = types;
		this.commandArgs = args;
	}
	
	/**
	 * Leaves overlays and both anchor arrays null, so paint draws the icon alone.
	 */
	public ImageMenuItem(Image icon, String commandLabels[], int commandTypes[], String commandArgs[]) {
		this.icon = icon;
		this.commandLabels = commandLabels;
		this.commandTypes = commandTypes;
		this.commandArgs = commandArgs;
	}
	
	public void addCommands(TAP app) {
		// Commands are rebuilt only while the icon grid is showing.
		if (!app.canvas.iconGridShown) return;
		app.canvas.removeAllCommands();
		// A pending text replaces every command with a single OK labelled stringTable[4], which
		// handleCommand then consumes.
		if (app.pendingText != null && app.pendingText.length() > 0) {
			app.canvas.addCommand(new Command(TAP.stringTable[4],Command.OK, 1));
		}
		else {
			for (int i = 0; i < commandLabels.length; ++i)
				app.canvas.appendCommand(new Command(commandLabels[i],Command.OK, 1));
			app.canvas.addCommand(new Command(TAP.stringTable[0],Command.EXIT, 1));
		}
		app.canvas.commandBar.dirty = true;
	}
	
	public boolean handleCommand(TAP app, String label) {
		// A pending text with a single command consumes any command, whatever its label: the
		// text is cleared, the commands are rebuilt and the game resumes.
		if (app.pendingText != null && app.pendingText.length() > 0 && app.canvas.commands.size() == 1) {
			app.pendingText = null;
			addCommands(app);
			app.canvas.refresh();
			return true;
		}
		// Only the first matching label is acted on; a match returns true whatever its type, even
		// one with no case below, and no match returns false.
		for (int i = 0; i < commandLabels.length; ++i) {
			if (label.equals(commandLabels[i])) {
				switch (commandTypes[i]) {
					case 0: 
						// The argument splits on '*' into three fields: a pending screen stored as
						// a byte, the form screen to show, and the target text. An empty argument
						// does nothing but still counts as handled.
						if (commandArgs[i].length() > 0) {
							app.canvas.showLoading(false);
							String params[] = RequestSender.split(commandArgs[i],'*',3);
							app.pendingScreen = (byte) Integer.parseInt(params[0]);
							int formScreenId = Integer.parseInt(params[1]);
							app.targetText = params[2];
							app.showScreen(formScreenId);
						}
						break;
					case 1: 
						String params[] = RequestSender.split(commandArgs[i],'*',2);
						boolean closeApp = params[0].equals("1");
						boolean success = false;
						try {
							success =  app.platformRequest((params[1].startsWith("http://"))?params[1]:("http://"+params[1]));
						} catch (Exception e) {
						}
						if (closeApp || success) {
							app.notifyDestroyed();
						}
						break;
					case 2: 
						app.canvas.removeAllCommands();
						// The first field is parsed as a byte and sent with the second field's
						// text, after which screenId becomes 62.
						params = RequestSender.split(commandArgs[i],'*',2);
						new RequestSender().sendText(Byte.parseByte(params[0]),params[1]);
						app.screenId = 62;
						break;
					case 3: 
						// The second field becomes app.message and the first is passed to
						// showMessage.
						params = RequestSender.split(commandArgs[i],'*',2);
						app.message = params[1];
						app.canvas.showMessage(params[0], false, true, false, app.canvas);
						break;
					case 4: 
						// The grid's extra entry, one past every game and item: the store.
						app.selectGame(app.gameIds.length + app.itemData.length);
						break;
				}
				return true;
			}
		}
		return false;
	}
	
	public void paint(Graphics g, int glowColors[]) {
		// An item with no icon draws nothing and is never measured.
		if (icon == null) return;

		if (cachedHeight == 0)
			cachedHeight = computeHeight(null);
		if (cachedWidth == 0)
			cachedWidth = computeWidth(null);
		
		int xAdjust = 0;
		int yAdjust = 0;
		int glowSize = 0;

		g.drawImage(icon, posX+xAdjust, posY+yAdjust, Graphics.VCENTER|Graphics.HCENTER);
		if (glowColors != null) {
			// Each glow colour draws one rectangle, stepping inward by one pixel per colour. With
			// two colours and a 20-wide icon at posX 50, totalGlow is 2 and the rectangles start
			// at x 38 with width 24, then x 39 with width 22.
			int totalGlow = glowSize+glowColors.length;
			int diameterIncrease = totalGlow*2;
			int iconWidth = icon.getWidth();
			for (int i = 0; i < glowColors.length; ++i) {
				g.setColor(glowColors[i]);
				g.drawRect(posX+xAdjust-iconWidth/2-totalGlow+i, posY+yAdjust-icon.getHeight()/2-totalGlow+i,iconWidth+diameterIncrease-i*2, icon.getHeight()+diameterIncrease-i*2);
			}
		}

		if (overlays != null) {
			for (int i = 0; i < overlays.length; ++i) {
				if (overlays[i] != null) {
					int xDraw = 0, yDraw = 0;
					// Moves the draw point from the icon centre to the chosen edge midpoint or
					// corner; an anchor not listed, such as the centre default, leaves it at the
					// centre.
					switch (overlayAnchors[i]) {
						case Graphics.LEFT|Graphics.TOP: xDraw = -icon.getWidth()/2;yDraw = -icon.getHeight()/2; break;
						case Graphics.TOP|Graphics.HCENTER: yDraw = -icon.getHeight()/2; break;
						case Graphics.HCENTER | Graphics.BOTTOM: yDraw = icon.getHeight()/2; break;
						case Graphics.LEFT | Graphics.VCENTER: xDraw = -icon.getWidth()/2; break;
						case Graphics.RIGHT | Graphics.VCENTER: xDraw = icon.getWidth()/2; break;
						case Graphics.RIGHT|Graphics.TOP: xDraw = icon.getWidth()/2;yDraw = -icon.getHeight()/2; break;
						case Graphics.RIGHT|Graphics.BOTTOM: xDraw = icon.getWidth()/2;yDraw = icon.getHeight()/2; break;
						case Graphics.BOTTOM|Graphics.LEFT: xDraw = -icon.getWidth()/2;yDraw = icon.getHeight()/2; break;
					}
					g.drawImage(overlays[i], posX+xDraw+xAdjust, posY+yDraw+yAdjust, overlayDrawAnchors[i]);
				}
			}
		}
	}
	
	public int computeHeight(int[] glowColors) {
		// With glow colours the cache is bypassed and one pixel per colour is added.
		int height = icon.getHeight();
		if (glowColors != null)
			height += glowColors.length;
		else if (cachedHeight > 0)
			return cachedHeight;
		
		int glowSize = 0;
		int largestOverlayHeight = 0;
		if (overlays != null) {
			for (int i = 0; i < overlays.length; ++i) {
				if (overlays[i] != null) {
					// Only the magnitude of the offset counts, so an overlay sticking out above or
					// below adds the same amount.
					int overlayHeight = getOverlayYOffset(i);
					if (overlayHeight < 0)
						overlayHeight *= -1;
					largestOverlayHeight = Math.max(largestOverlayHeight, overlayHeight);
				}
			}
		}
		// Overlay reach and glow are not summed; the larger wins. A 40-high icon with three glow
		// colours and an overlay reaching 5 past its edge gives max(43, 45) = 45.
		return Math.max(height, icon.getHeight()+largestOverlayHeight+glowSize);
	}

	public int computeWidth(int[] glowColors) {
		int width = icon.getWidth();
		if (glowColors != null)
			width += glowColors.length;
		else if (cachedWidth > 0)
			return cachedWidth;

		int largestOverlayWidth = 0;
		if (overlays != null) {
			for (int i = 0; i < overlays.length; ++i) {
				if (overlays[i] != null) {
					int overlayWidth = getOverlayXOffset(i);
					if (overlayWidth < 0)
						overlayWidth *= -1;
					largestOverlayWidth = Math.max(largestOverlayWidth, overlayWidth);
				}
			}
		}		
		return Math.max(width, icon.getWidth()+largestOverlayWidth);
	}
	
	/**
	 * Returns how far an overlay reaches past the icon vertically: negative when attached to the
	 * bottom edge, positive for the top edge. A vertically centred draw anchor gives half the
	 * overlay height and a draw anchor facing away from the icon gives the full height. Every
	 * other pairing, including vertically centred attachment, returns 0.
	 */
	public int getOverlayYOffset(int i) {
		if (overlayAnchors[i] == (Graphics.RIGHT|Graphics.BOTTOM) || overlayAnchors[i] == (Graphics.HCENTER|Graphics.BOTTOM) || overlayAnchors[i] == (Graphics.LEFT|Graphics.BOTTOM)) {
			if (overlayDrawAnchors[i] == (Graphics.RIGHT|Graphics.VCENTER) || overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.VCENTER) || overlayDrawAnchors[i] == (Graphics.LEFT|Graphics.VCENTER)) {
				return -overlays[i].getHeight()/2;
			}
			else if (overlayDrawAnchors[i] == (Graphics.RIGHT|Graphics.TOP) || overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.TOP) || overlayDrawAnchors[i] == (Graphics.LEFT|Graphics.TOP)) {
				return -overlays[i].getHeight();
			}
		}
		else if (overlayAnchors[i] == (Graphics.RIGHT|Graphics.TOP) || overlayAnchors[i] == (Graphics.HCENTER|Graphics.TOP) || overlayAnchors[i] == (Graphics.LEFT|Graphics.TOP)) {
			if (overlayDrawAnchors[i] == (Graphics.RIGHT|Graphics.VCENTER) ||
					overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.VCENTER) ||
					overlayDrawAnchors[i] == (Graphics.LEFT|Graphics.VCENTER)) {
				return overlays[i].getHeight()/2;
			}
			else if (overlayDrawAnchors[i] == (Graphics.RIGHT|Graphics.BOTTOM) ||
					overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.BOTTOM) ||
					overlayDrawAnchors[i] == (Graphics.LEFT|Graphics.BOTTOM)) {
				return overlays[i].getHeight();
			}
		}
		return 0;		
	}
	
	/**
	 * Horizontal counterpart of getOverlayYOffset: right-edge attachments give negative values and
	 * left-edge ones positive, half the overlay width for a horizontally centred draw anchor and
	 * the full width when it faces away from the icon, else 0.
	 */
	private int getOverlayXOffset(int i) {
		if (overlayAnchors[i] == (Graphics.RIGHT|Graphics.BOTTOM) || overlayAnchors[i] == (Graphics.RIGHT|Graphics.VCENTER) || overlayAnchors[i] == (Graphics.RIGHT|Graphics.TOP)) {
			if (overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.TOP) || overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.VCENTER) || overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.BOTTOM)) {
				return -overlays[i].getWidth()/2;
			}
			else if (overlayDrawAnchors[i] == (Graphics.LEFT|Graphics.TOP) || overlayDrawAnchors[i] == (Graphics.LEFT|Graphics.VCENTER) || overlayDrawAnchors[i] == (Graphics.LEFT|Graphics.BOTTOM)) {
				return -overlays[i].getWidth();
			}
		}
		else if (overlayAnchors[i] == (Graphics.LEFT|Graphics.TOP) || overlayAnchors[i] == (Graphics.LEFT|Graphics.VCENTER) || overlayAnchors[i] == (Graphics.LEFT|Graphics.BOTTOM)) {
			if (overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.TOP) || overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.VCENTER) || overlayDrawAnchors[i] == (Graphics.HCENTER|Graphics.BOTTOM)) {
				return overlays[i].getWidth()/2;
			}
			else if (overlayDrawAnchors[i] == (Graphics.RIGHT|Graphics.BOTTOM) ||
					overlayDrawAnchors[i] == (Graphics.RIGHT|Graphics.VCENTER) ||
					overlayDrawAnchors[i] == (Graphics.RIGHT|Graphics.TOP)) {
				return overlays[i].getWidth();
			}
		}
		return 0;		
	}

	/**
	 * Every command labelled strings[165] deletes the item record given by the third field of its
	 * argument, and failures there are ignored. The app then always returns to screen 32 on the
	 * canvas.
	 */
	public void removeItem(TAP app) {
		for (int i = 0; i < commandLabels.length; ++i) {
			if (TAP.stringTable[165].equals(commandLabels[i])) {
				String params[] = RequestSender.split(commandArgs[i],'*',3);
				try {
					TAP.deleteItemRecord(app,Integer.parseInt(params[2]));
					app.refreshMenu(false);
					System.gc();
				} catch (Exception e) {
				}
			}
		}
		// The grid position is reset before screen 32 is shown; showScreen is skipped when it is
		// already current, and error -1004 is then shown over the canvas.
		app.canvas.resetPosition();
		if (app.screenId != 32)
			app.showScreen(32);
		app.errorCode = -1004;
		app.showError(app.canvas, false);
	}
}
