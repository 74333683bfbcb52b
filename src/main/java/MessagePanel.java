/*
 * Draws one on-screen text panel at a time in one of three modes kept in static state: a scrolling
 * list of items under a title bar, a notice with a title bar above paged text, or a framed box of
 * paged text without a title. init must run first to set fonts, palette and arrow image. A show
 * method then resets everything through clear() and sets the geometry, after which addItem fills
 * list rows or showMessage wraps text into pages for a notice or box. Each frame the caller
 * invokes paint, which dispatches on the mode and redraws the body only while Storage.fullRepaint
 * is set. Input comes back through scroll, which pages the text and copies Storage.menuIndex into
 * the list selection, and through hitTest, which maps a touch point onto the layout left by the
 * last paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessagePanel {
	private static final int T_NONE = 0;
	private static final int T_LIST = 1;
	private static final int T_DIALOG = 2;
	private static final int T_PANEL = 3;
	private static final int ALIGN_LEFT = 0;
	private static final int ALIGN_CENTER = 1;
	private static final int OPTION_HEADER = 2;
	/**
	 * Copies of the last box and its text, taken only at scene 1; boxSaved is true when they
	 * describe the box currently shown and is cleared by clear() at scene 1.
	 */
	public static boolean boxSaved;
	public static String savedText;
	public static int savedX;
	public static int savedY;
	public static int savedWidth;
	public static int savedHeight;
	public static int savedAlpha;
	public static int savedAlign;
	public static int[] savedColors;
	/**
	 * Starts at -1, which matches no case in paint, so nothing is drawn before the first show
	 * call; clear() sets T_NONE, which also draws nothing.
	 */
	private static int mode = -1;
	/**
	 * Wrapped title lines for the header; null means no title text is drawn.
	 */
	private static String[] lines;
	private static int align = ALIGN_LEFT;
	private static boolean scrollable;
	/**
	 * Index of the page of pageLines being drawn, kept within 0 to pages-1 by scroll.
	 */
	private static int scrollOffset = 0;
	private static int lineCount = -1;
	/**
	 * True once the last page of text is showing; isAtEnd reports it and paintMessage then
	 * switches the down arrow to its end frame.
	 */
	private static boolean atEnd;
	private static int itemCount = 0;
	/**
	 * Row highlighted by paintList; scroll copies it from Storage.menuIndex and clear() resets it
	 * to 0.
	 */
	private static int selectedItem = 0;
	/**
	 * Widest and tallest item image seen by addItem; they set the text column offset and the row
	 * height of the list.
	 */
	private static int maxImageWidth = 0;
	private static int maxImageHeight = 0;
	public static Image icon;
	private static Image[] itemImages;
	private static String[][] itemLines;
	private static int[] itemKinds;
	/**
	 * Bottom y of each list row as last painted, or 0 when no line of that row was visible;
	 * hitTest reads it, so hits follow the last painted layout.
	 */
	private static int[] itemBottoms;
	/**
	 * Wrapped message text as pages of lines; paintMessage draws page scrollOffset and needs
	 * showMessage to have filled it first.
	 */
	private static String[][] pageLines;
	private static int lineHeight;
	/**
	 * Geometry fields hold -1 after clear() to mean unset; setHeader replaces a -1 width or height
	 * with the screen size.
	 */
	private static int textWidth = -1;
	private static int left = -1;
	private static int top = -1;
	private static int width = -1;
	private static int height = -1;
	private static int headerHeight = -1;
	private static int headerY = -1;
	private static int alpha = -1;
	private static Image arrowImage;
	/**
	 * Text, fill and border colours (indices 0, 1 and 2) for paintMessage and paintBox; an entry
	 * of -1 falls back to palette entries 2, 4 and 8.
	 */
	private static int[] frameColors = new int[3];
	private static int[] palette;
	private static Font headerFont;
	private static Font bodyFont;
	private static boolean singleLineHeader;
	/**
	 * 0 means the title animation has not started; the first multi-line header paint stores the
	 * current time here, and showList resets it.
	 */
	private static long animStart;
	/**
	 * Not reset by clear(), so it stays in effect across panels until set again.
	 */
	private static boolean lowerAligned = false;

	/**
	 * Must run before any show method, because setHeader uses lineHeight and the fonts, and
	 * painting uses the palette and the arrow image.
	 */
	public static void init(final int[] palette) {
		// The medium font is the header and the large one the body. lineHeight adds 4px to the
		// body font height.
		MessagePanel.headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		MessagePanel.bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		MessagePanel.lineHeight = MessagePanel.bodyFont.getHeight() + 4;
		MessagePanel.palette = palette;
		MessagePanel.arrowImage = Resources.getImage(2);
		Storage.fullRepaint = true;
	}

	public static void paint(final Graphics graphics) {
		switch (MessagePanel.mode) {
			case T_DIALOG: {
				paintNotice(graphics);
				break;
			}
			case T_LIST: {
				paintList(graphics);
				break;
			}
			case T_PANEL: {
				paintBox(graphics);
				break;
			}
		}
		// The show methods set Storage.fullRepaint to request a full repaint, and it is cleared
		// here after each paint. Later frames redraw only the animated header until something sets
		// it again, so any change to panel content must set it.
		Storage.fullRepaint = false;
	}

	/**
	 * Opens a list with room for count items. clear() runs before the geometry is stored because
	 * it resets left, top, width and height to -1; setHeader then clamps them below the title bar
	 * and inside the screen. Items follow through addItem with indexes below count.
	 */
	public static void showList(final int count, final Image image, final int titleId, final int align, final int left, final int top, final int width, final int height, final String caption) {
		MessagePanel.itemCount = 0;
		clear();
		MessagePanel.itemImages = new Image[count];
		MessagePanel.itemLines = new String[count][];
		MessagePanel.itemKinds = new int[count];
		MessagePanel.itemBottoms = new int[count];
		MessagePanel.left = left;
		MessagePanel.top = top;
		MessagePanel.width = width;
		MessagePanel.height = height;
		MessagePanel.mode = T_LIST;
		MessagePanel.align = align;
		setHeader(image, titleId, caption);
		// Restarting the animation clock makes a multi-line title begin again at its first line.
		MessagePanel.animStart = 0L;
		Storage.fullRepaint = true;
	}

	public static void showNotice(final Image image, final int titleId, final int align, final int left, final int top, final int width, final int height, final String caption) {
		clear();
		MessagePanel.mode = T_DIALOG;
		MessagePanel.left = left;
		MessagePanel.top = top;
		MessagePanel.width = width;
		MessagePanel.height = height;
		MessagePanel.alpha = 255;
		MessagePanel.align = align;
		setHeader(image, titleId, caption);
		// Taken after setHeader so it uses the clamped width: a width of -1 becomes the screen
		// width, giving screenWidth - 16, 8px of margin each side.
		MessagePanel.textWidth = MessagePanel.width - 16;
		Storage.fullRepaint = true;
	}

	/**
	 * Opens a framed text box with no title bar; width and height are clamped so the box ends at
	 * the screen edge, e.g. left 200 and width 100 on a 240px screen give width 40. A null colors
	 * array leaves the -1 entries from clear(), so palette colours are used. Text is then supplied
	 * through showMessage.
	 */
	public static void showBox(final int left, final int top, final int width, final int height, final int alpha, final int align, final int[] colors) {
		clear();
		MessagePanel.mode = T_PANEL;
		MessagePanel.alpha = alpha;
		MessagePanel.align = align;
		MessagePanel.left = left;
		MessagePanel.top = top;
		MessagePanel.width = width;
		MessagePanel.width = Math.min(MessagePanel.width, GameMIDlet.screenWidth - MessagePanel.left);
		MessagePanel.height = height;
		MessagePanel.height = Math.min(MessagePanel.height, GameMIDlet.screenHeight - MessagePanel.top);
		MessagePanel.textWidth = MessagePanel.width - 16;
		if (colors != null) {
			MessagePanel.frameColors = colors;
		}
		Storage.fullRepaint = true;
		// The saved fields and boxSaved mirror the current box only at scene 1. clear() resets
		// boxSaved under the same condition.
		if (Storage.getScene() == 1) {
			// These are the arguments as passed, before the width and height clamps above.
			MessagePanel.savedX = left;
			MessagePanel.savedY = top;
			MessagePanel.savedWidth = width;
			MessagePanel.savedHeight = height;
			MessagePanel.savedAlpha = alpha;
			MessagePanel.savedAlign = align;
			MessagePanel.savedColors = colors;
			MessagePanel.boxSaved = true;
		}
	}

	/**
	 * Leaves mode at T_NONE, so the next paint draws nothing and only clears the repaint flag.
	 */
	public static void refresh() {
		clear();
		Storage.fullRepaint = true;
	}

	/**
	 * Ignored unless a list is open. itemCount grows by one only when index reaches it, so items
	 * are expected in order 0, 1, 2 and so on. The wrap width subtracts the widest image seen so
	 * far, so labels added before a wider image are not rewrapped.
	 */
	public static void addItem(final int index, final Image image, final String label, final int kind) {
		if (MessagePanel.mode == T_LIST) {
			if (image != null) {
				MessagePanel.maxImageHeight = Math.max(MessagePanel.maxImageHeight, image.getHeight());
				MessagePanel.maxImageWidth = Math.max(MessagePanel.maxImageWidth, image.getWidth());
			}
			if (index + 1 > MessagePanel.itemCount) {
				++MessagePanel.itemCount;
			}
			MessagePanel.itemImages[index] = image;
			MessagePanel.itemLines[index] = wrapText(label, MessagePanel.width - 16 - MessagePanel.maxImageWidth, MessagePanel.bodyFont);
			MessagePanel.itemKinds[index] = kind;
		}
	}

	public static void showMessage(final String message) {
		// Lines per page are the panel height less 76px of margins and arrow space, divided by the
		// font height: height 300 and a 20px font give 224 / 20 = 11 lines. A show method must
		// have set height and textWidth first.
		MessagePanel.pageLines = wrapParagraphs(message, (MessagePanel.height - 60 - 16) / MessagePanel.bodyFont.getHeight(), MessagePanel.textWidth, MessagePanel.bodyFont);
		int longest = 0;
		for (int j = 0; j < MessagePanel.pageLines.length; ++j) {
			if (MessagePanel.pageLines[j].length > longest) {
				longest = MessagePanel.pageLines[j].length;
			}
		}
		MessagePanel.lineCount = longest;
		// A single page means the end is already visible; several pages enable scrolling from the
		// first page.
		if (MessagePanel.pageLines.length > 1) {
			MessagePanel.scrollable = true;
			MessagePanel.scrollOffset = 0;
		}
		else {
			MessagePanel.atEnd = true;
		}
		Storage.fullRepaint = true;
		// The text is kept only at scene 1, the same condition under which showBox saves its
		// parameters.
		if (Storage.getScene() == 1) {
			MessagePanel.savedText = message;
		}
	}

	/**
	 * Example with 3 pages at offset 2: delta +1 gives 3, clamped to 2, so atEnd stays true; delta
	 * -5 gives -3, clamped to 0. Without scrollable text only the repaint request and the
	 * selection copy happen.
	 */
	public static void scroll(final int delta) {
		if (MessagePanel.scrollable) {
			MessagePanel.scrollOffset += delta;
			MessagePanel.scrollOffset = Math.max(0, MessagePanel.scrollOffset);
			MessagePanel.scrollOffset = Math.min(MessagePanel.pageLines.length - 1, MessagePanel.scrollOffset);
			MessagePanel.atEnd = (MessagePanel.scrollOffset == MessagePanel.pageLines.length - 1);
		}
		Storage.fullRepaint = true;
		// The list selection is taken from Storage.menuIndex on every call, so the caller moves
		// the selection there first.
		MessagePanel.selectedItem = Storage.menuIndex;
	}

	public static boolean isAtEnd() {
		return MessagePanel.atEnd;
	}

	// titleId: -2 shows the icon alone, -1 keeps no title, otherwise a string resource id
	private static void setHeader(final Image icon, final int titleId, final String caption) {
		// With titleId -1, lines stays null from clear(), so no title text is drawn; an icon-only
		// header gets one empty line and the singleLineHeader flag.
		MessagePanel.singleLineHeader = false;
		MessagePanel.icon = icon;
		if (titleId == -2) {
			MessagePanel.lines = new String[] { "" };
			MessagePanel.singleLineHeader = true;
		}
		else if (titleId != -1) {
			// The title wraps to the screen width less 1px and the text offset: 25px when an icon
			// sits at x 1, otherwise 8px, matching the text x of 26 or 9 used by paintHeader.
			int maxWidth = GameMIDlet.screenWidth - 1;
			if (MessagePanel.icon != null) {
				maxWidth -= 25;
			}
			else {
				maxWidth -= 8;
			}
			MessagePanel.lines = wrapText(Resources.getString(titleId), maxWidth, MessagePanel.headerFont);
		}
		MessagePanel.headerY = 0;
		// The bar is at least 30px tall, or icon height plus 2 if that is taller; top is then
		// pushed below it, so a top of -1 becomes 30.
		MessagePanel.headerHeight = 30;
		if (MessagePanel.icon != null) {
			MessagePanel.headerHeight = Math.max(MessagePanel.headerHeight, MessagePanel.icon.getHeight() + 2);
		}
		MessagePanel.top = Math.max(MessagePanel.top, MessagePanel.headerY + MessagePanel.headerHeight);
		if (MessagePanel.width == -1) {
			MessagePanel.width = GameMIDlet.screenWidth;
		}
		MessagePanel.width = Math.min(MessagePanel.width, GameMIDlet.screenWidth - MessagePanel.left);
		if (MessagePanel.height == -1) {
			MessagePanel.height = GameMIDlet.screenHeight;
		}
		// Height is cut so the panel ends one lineHeight above the screen bottom: screen height
		// 320, top 30 and lineHeight 24 allow at most 266.
		MessagePanel.height = Math.min(GameMIDlet.screenHeight - MessagePanel.top - MessagePanel.lineHeight, MessagePanel.height);
		Storage.fullRepaint = true;
	}

	/**
	 * Returns every layout and content field to its unset value before a new panel; frame colour
	 * entries of -1 mean palette defaults. lowerAligned, the palette and the fonts are left alone.
	 */
	private static void clear() {
		MessagePanel.mode = T_NONE;
		MessagePanel.lines = null;
		MessagePanel.atEnd = false;
		MessagePanel.scrollOffset = 0;
		MessagePanel.selectedItem = 0;
		MessagePanel.itemCount = 0;
		MessagePanel.maxImageHeight = 0;
		MessagePanel.maxImageWidth = 0;
		MessagePanel.icon = null;
		MessagePanel.itemImages = null;
		MessagePanel.itemLines = null;
		MessagePanel.itemKinds = null;
		MessagePanel.itemBottoms = null;
		MessagePanel.pageLines = null;
		MessagePanel.textWidth = -1;
		MessagePanel.left = -1;
		MessagePanel.top = -1;
		MessagePanel.width = -1;
		MessagePanel.height = -1;
		MessagePanel.headerHeight = -1;
		MessagePanel.headerY = -1;
		MessagePanel.alpha = -1;
		for (int i = 0; i < MessagePanel.frameColors.length; ++i) {
			MessagePanel.frameColors[i] = -1;
		}
		MessagePanel.scrollable = false;
		if (Storage.getScene() == 1) {
			MessagePanel.boxSaved = false;
		}
	}

	/**
	 * The header is redrawn every frame for its animation, but rows only on a full repaint. Layout
	 * runs in two passes: the first sums row heights to find where the selected item starts, the
	 * second draws rows shifted by the resulting scroll amount.
	 */
	private static void paintList(final Graphics graphics) {
		paintHeader(graphics);
		if (!Storage.fullRepaint) {
			return;
		}
		// Each item takes one rowHeight for its first line plus one font height for each extra
		// wrapped line.
		final int rowHeight = Math.max(MessagePanel.bodyFont.getHeight(), MessagePanel.maxImageHeight + 2);
		graphics.setFont(MessagePanel.bodyFont);
		int textX = MessagePanel.left + 16 + MessagePanel.maxImageWidth;
		final int iconX = MessagePanel.left + 8;
		if (MessagePanel.align == ALIGN_CENTER) {
			textX = MessagePanel.left + (MessagePanel.width >> 1);
		}
		// Rows start 38px below top, leaving room for the up arrow; visibleHeight likewise drops
		// 76px for both arrow bands unless lower alignment uses the full height.
		final int listTop = MessagePanel.top + 30 + 8;
		int y = listTop;
		int visibleHeight = MessagePanel.height - 30 - 30 - 16;
		if (MessagePanel.lowerAligned) {
			visibleHeight = MessagePanel.height;
		}
		// Each visible row is counted with a 20px allowance, and rowsAbove is how many rows sit
		// above the selection: 5 visible rows give 2.
		final int visibleRows = visibleHeight / (rowHeight + 20);
		int totalHeight = 0;
		int rowsAbove = (visibleRows - 1) >> 1;
		final int iconOffset = (rowHeight - MessagePanel.maxImageHeight) >> 1;
		final int textOffset = (rowHeight - MessagePanel.bodyFont.getHeight()) >> 1;
		// If selectedItem is not below itemCount, selectedOffset stays at one row height.
		int selectedOffset = rowHeight;
		int hiddenAbove = 0;
		int i = 0;
		int hiddenBelow = 0;
		while (i < MessagePanel.itemCount) {
			final String[] itemText = MessagePanel.itemLines[i];
			if (i == MessagePanel.selectedItem) {
				selectedOffset = totalHeight;
			}
			totalHeight += rowHeight + MessagePanel.bodyFont.getHeight() * (itemText.length - 1);
			++i;
		}
		// keep the selected item roughly centred inside the visible rows
		int scrollY = selectedOffset - rowsAbove * rowHeight;
		// Example with 24px single-line rows, 5 visible rows and 10 items: selecting item 6 gives
		// selectedOffset 144 and scrollY 144 - 48 = 96, within the limit 240 - 120 = 120, so item
		// 6 is the third visible row. The outer max keeps a list shorter than the view at scroll
		// 0.
		scrollY = Math.max(0, Math.min(scrollY, totalHeight - visibleRows * rowHeight));
		y -= scrollY;
		int j = 0;
		while (j < MessagePanel.itemCount) {
			final String[] itemText = MessagePanel.itemLines[j];
			if (j == MessagePanel.selectedItem) {
				graphics.setColor(MessagePanel.palette[6]);
				// In game states 1 and 2 the selection is a filled bar in a fixed colour and the
				// text colours change as well; otherwise it is an outline in palette entry 6.
				if (GameMIDlet.getInstance().state == 1 || GameMIDlet.getInstance().state == 2) {
					graphics.setColor(9486550);
					graphics.fillRect(MessagePanel.left + 8, y, MessagePanel.width - 16, rowHeight + MessagePanel.bodyFont.getHeight() * (itemText.length - 1));
				}
				else {
					graphics.drawRect(MessagePanel.left + 8, y, MessagePanel.width - 16, rowHeight + MessagePanel.bodyFont.getHeight() * (itemText.length - 1));
				}
			}
			// Items of kind OPTION_HEADER keep palette entry 5 and never take the selected text
			// colour.
			if (MessagePanel.itemKinds[j] == MessagePanel.OPTION_HEADER) {
				graphics.setColor(MessagePanel.palette[5]);
			}
			else {
				graphics.setColor(MessagePanel.palette[2]);
				if (GameMIDlet.getInstance().state == 1 || GameMIDlet.getInstance().state == 2) {
					graphics.setColor(0);
				}
				if (j == MessagePanel.selectedItem) {
					graphics.setColor(MessagePanel.palette[7]);
					if (GameMIDlet.getInstance().state == 1 || GameMIDlet.getInstance().state == 2) {
						graphics.setColor(16777215);
					}
				}
			}
			int anchor = Graphics.TOP | Graphics.HCENTER;
			if (MessagePanel.align == ALIGN_LEFT) {
				anchor = Graphics.TOP | Graphics.LEFT;
			}
			boolean visible = false;
			MessagePanel.itemBottoms[j] = 0;
			for (int k = 0; k < itemText.length; ++k) {
				// A line is drawn only when its whole row height lies inside the visible band; a
				// skipped line sets the up or down flag depending on whether its item comes before
				// the selection.
				if (y >= listTop && y + rowHeight <= listTop + visibleHeight) {
					visible = true;
					// The icon sits beside the first line only; when centred it is shifted to sit
					// just left of the item's widest line, which is centred on textX.
					if (MessagePanel.itemImages[j] != null && k == 0) {
						int iconShift = 0;
						if (MessagePanel.align == ALIGN_CENTER) {
							int max = 0;
							for (int line = 0; line < itemText.length; ++line) {
								max = Math.max(max, MessagePanel.bodyFont.stringWidth(itemText[line]));
							}
							iconShift = textX - (MessagePanel.maxImageWidth + 8 + (max >> 1));
						}
						graphics.drawImage(MessagePanel.itemImages[j], iconX + iconShift, y + iconOffset, Graphics.TOP | Graphics.LEFT);
					}
					graphics.drawString(itemText[k], textX, y + textOffset, anchor);
				}
				else if (j < MessagePanel.selectedItem) {
					hiddenAbove = 1;
				}
				else {
					hiddenBelow = 1;
				}
				if (k < itemText.length - 1) {
					y += MessagePanel.bodyFont.getHeight();
				}
			}
			y += rowHeight;
			if (visible) {
				// Only rows with at least one drawn line record a bottom; the others keep 0, which
				// hitTest never matches because its list range lies well below y 0.
				MessagePanel.itemBottoms[j] = y;
			}
			++j;
		}
		if (hiddenAbove != 0) {
			drawUpArrow(graphics, MessagePanel.left + MessagePanel.width / 2 - 15, MessagePanel.top + 8, true);
		}
		if (hiddenBelow != 0) {
			drawDownArrow(graphics, MessagePanel.left + MessagePanel.width / 2 - 15, MessagePanel.top + MessagePanel.height - 30 - 8, false);
		}
	}

	/**
	 * The body is the current text page, drawn without the end arrow since showEnd is false;
	 * showMessage must have run first.
	 */
	private static void paintNotice(final Graphics graphics) {
		paintHeader(graphics);
		if (Storage.fullRepaint) {
			paintMessage(graphics, false);
		}
	}

	/**
	 * Draws only on a full repaint. An alpha of 0 skips the fill and border, leaving only text;
	 * any other value draws them opaque, as alpha is not otherwise used here.
	 */
	private static void paintBox(final Graphics graphics) {
		if (Storage.fullRepaint) {
			final int right = MessagePanel.left + MessagePanel.width;
			final int bottom = MessagePanel.top + MessagePanel.height;
			graphics.setClip(MessagePanel.left, MessagePanel.top, right, bottom);
			if (MessagePanel.alpha != 0) {
				if (MessagePanel.frameColors[1] == -1) {
					graphics.setColor(MessagePanel.palette[4]);
				}
				else {
					graphics.setColor(MessagePanel.frameColors[1]);
				}
				graphics.fillRect(MessagePanel.left, MessagePanel.top, MessagePanel.width, MessagePanel.height);
				if (MessagePanel.frameColors[2] == -1) {
					graphics.setColor(MessagePanel.palette[8]);
				}
				else {
					graphics.setColor(MessagePanel.frameColors[2]);
				}
				graphics.drawLine(MessagePanel.left, MessagePanel.top, right, MessagePanel.top);
				graphics.drawLine(right, MessagePanel.top, right, bottom);
				graphics.drawLine(MessagePanel.left, bottom, right, bottom);
				graphics.drawLine(MessagePanel.left, MessagePanel.top, MessagePanel.left, bottom);
			}
			paintMessage(graphics, true);
		}
	}

	/**
	 * In game states 1 and 2 no title bar is drawn: a full repaint clears the screen to a fixed
	 * colour and, in state 2, recomputes top and height from the screen width, line height and
	 * tallest item image. Otherwise the bar and title use palette entries 1 and 0.
	 */
	private static void paintHeader(final Graphics graphics) {
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		if (GameMIDlet.getInstance().state == 2 || GameMIDlet.getInstance().state == 1) {
			if (Storage.fullRepaint) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				if (GameMIDlet.getInstance().state == 2) {
					MessagePanel.top = (GameMIDlet.screenWidth - MessagePanel.lineHeight) / 2 - MessagePanel.maxImageHeight;
					MessagePanel.height = GameMIDlet.screenWidth - MessagePanel.top - MessagePanel.lineHeight;
				}
			}
			return;
		}
		int textX = 1 + 8;
		graphics.setColor(MessagePanel.palette[1]);
		// An icon-only header draws the centred icon and no bar. Other headers refill the bar on
		// every frame while the title has several lines, so the moving text is drawn over a clean
		// background.
		if (MessagePanel.singleLineHeader) {
			if (Storage.fullRepaint) {
				graphics.drawImage(MessagePanel.icon, GameMIDlet.screenWidth >> 1, 1 + MessagePanel.headerY, Graphics.TOP | Graphics.HCENTER);
			}
		}
		else if (Storage.fullRepaint || MessagePanel.lines != null && MessagePanel.lines.length > 1) {
			graphics.fillRect(0, MessagePanel.headerY, GameMIDlet.screenWidth, MessagePanel.headerHeight);
			if (MessagePanel.icon != null) {
				graphics.drawImage(MessagePanel.icon, 1, 1 + MessagePanel.headerY, Graphics.TOP | Graphics.LEFT);
				// Title text is drawn only on frames where this branch also ran, so a title next
				// to an icon always starts at x 26.
				textX = 26;
			}
		}
		if (MessagePanel.lines != null) {
			// Subtraction binds before the shift, so this centres the font in the bar: a 30px bar
			// and a 16px font give textY 7.
			final int textY = MessagePanel.headerY + (MessagePanel.headerHeight - MessagePanel.headerFont.getHeight() >> 1);
			graphics.setColor(MessagePanel.palette[0]);
			graphics.setFont(MessagePanel.headerFont);
			int anchor = Graphics.TOP | Graphics.LEFT;
			if (MessagePanel.icon == null && MessagePanel.align == ALIGN_CENTER) {
				textX = GameMIDlet.screenWidth >> 1;
				anchor = Graphics.TOP | Graphics.HCENTER;
			}
			if (MessagePanel.lines.length > 1) {
				// multi-line titles cycle: each line stays 1500 ms, the last 500 ms of each slot scroll to the next line
				final long currentTimeMillis = System.currentTimeMillis();
				if (MessagePanel.animStart == 0L) {
					MessagePanel.animStart = currentTimeMillis;
				}
				final int elapsed = (int)(currentTimeMillis - MessagePanel.animStart) % (1500 * MessagePanel.lines.length + 500);
				int lineIndex = elapsed / 1500;
				int phase = elapsed % 1500;
				if (lineIndex < MessagePanel.lines.length) {
					phase -= 1000;
				}
				else {
					lineIndex = -1;
				}
				// The clip is saved, narrowed to the bar so lines moving in and out are cut at its
				// edges, and restored afterwards.
				final int clipX = graphics.getClipX();
				final int clipY = graphics.getClipY();
				final int clipWidth = graphics.getClipWidth();
				final int clipHeight = graphics.getClipHeight();
				graphics.setClip(0, MessagePanel.headerY, GameMIDlet.screenWidth, MessagePanel.headerHeight);
				String current = null;
				if (lineIndex >= 0) {
					current = MessagePanel.lines[lineIndex];
				}
				if (phase < 0) {
					if (current != null) {
						graphics.drawString(current, textX, textY, anchor);
					}
				}
				else {
					String next = null;
					if (lineIndex + 1 < MessagePanel.lines.length) {
						next = MessagePanel.lines[lineIndex + 1];
					}
					final int offset = MessagePanel.headerHeight * phase / 500;
					if (current != null) {
						graphics.drawString(current, textX, textY - offset, anchor);
					}
					if (next != null) {
						graphics.drawString(next, textX, textY + MessagePanel.headerHeight - offset, anchor);
					}
				}
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			else if (Storage.fullRepaint) {
				graphics.drawString(MessagePanel.lines[0], textX, textY, anchor);
			}
		}
	}

	/**
	 * Draws page scrollOffset of pageLines, starting 38px below top, in frameColors[0] or palette
	 * entry 2, with an up arrow once scrolled past the first page. The end frame of the down arrow
	 * appears only when atEnd and showEnd are both set, which happens in box mode; the plain down
	 * arrow appears while more pages follow.
	 */
	private static void paintMessage(final Graphics graphics, final boolean showEnd) {
		final int left = MessagePanel.left;
		final int right = MessagePanel.left + MessagePanel.width;
		final int centerX = MessagePanel.left + MessagePanel.width / 2;
		final int top = MessagePanel.top;
		final int bottom = MessagePanel.top + MessagePanel.height;
		int y = top + 8;
		final int fontHeight = MessagePanel.bodyFont.getHeight();
		final int textLeft = left + 8;
		if (MessagePanel.frameColors[0] == -1) {
			graphics.setColor(MessagePanel.palette[2]);
		}
		else {
			graphics.setColor(MessagePanel.frameColors[0]);
		}
		graphics.setFont(MessagePanel.bodyFont);
		if (MessagePanel.scrollable && MessagePanel.scrollOffset > 0) {
			// The clip left by drawUpArrow is replaced by the setClip call just below.
			drawUpArrow(graphics, centerX - 15, top + 2, false);
		}
		y += 30;
		graphics.setClip(left, top, right, bottom);
		for (int i = 0; i < MessagePanel.pageLines[MessagePanel.scrollOffset].length; ++i) {
			if (MessagePanel.align != ALIGN_CENTER) {
				graphics.drawString(MessagePanel.pageLines[MessagePanel.scrollOffset][i], textLeft, y, Graphics.TOP | Graphics.LEFT);
			}
			else {
				graphics.drawString(MessagePanel.pageLines[MessagePanel.scrollOffset][i], centerX, y, Graphics.TOP | Graphics.HCENTER);
			}
			y += fontHeight;
		}
		if (MessagePanel.atEnd) {
			if (showEnd) {
				drawDownArrow(graphics, centerX - 15, bottom - 30 - 1, true);
			}
		}
		else if (MessagePanel.scrollable) {
			drawDownArrow(graphics, centerX - 15, bottom - 30 - 1, false);
		}
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
	}

	/**
	 * Clips to one 30px square and draws the arrow image with its top there, so only its first
	 * frame shows. Pass resetClip false only when the caller sets its own clip next.
	 */
	public static void drawUpArrow(final Graphics graphics, final int x, final int y, final boolean resetClip) {
		graphics.setClip(x, y, 30, 30);
		graphics.drawImage(MessagePanel.arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
		if (resetClip) {
			graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		}
	}

	// the arrow image holds 30px frames stacked vertically; the clip selects one of them
	public static void drawDownArrow(final Graphics graphics, final int x, final int y, final boolean endFrame) {
		// endFrame picks the third frame by shifting the image 60px up, otherwise the second by
		// 30px; the full-screen clip is always restored.
		if (endFrame) {
			graphics.setClip(x, y, 30, 30);
			graphics.drawImage(MessagePanel.arrowImage, x, y - 60, Graphics.TOP | Graphics.LEFT);
		}
		else {
			graphics.setClip(x, y, 30, 30);
			graphics.drawImage(MessagePanel.arrowImage, x, y - 30, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
	}

	/**
	 * Runs wrapParagraphs with no line limit and keeps only the first page, so any text after the
	 * first page marker is dropped.
	 */
	public static String[] wrapText(final String source, final int maxWidth, final Font font) {
		return wrapParagraphs(source, -1, maxWidth, font)[0];
	}

	// splits the text into pages of lines; "\n" ends a line, "\p" ends a page, maxLines -1 means unlimited
	public static String[][] wrapParagraphs(final String source, final int maxLines, final int maxWidth, final Font font) {
		// The markers are the two-character sequences of a backslash followed by n or p in the
		// text itself, not newline characters. Each pass of the loop emits at most one line: it
		// finds the nearer marker, fits whole words up to it, and cuts the first word when even
		// that is too wide.
		final int length = source.length();
		final Vector<Vector<String>> pages = new Vector<Vector<String>>();
		Vector<String> page = null;
		int start = 0;
		int pageLineCount = 0;
		int lineWidth = 0;
		int nextNewline = 0;
		int nextParagraph = 0;
		String line;
		do {
			boolean endPage = false;
			boolean endLine = false;
			boolean forceBreak = false;
			if (page == null) {
				if (maxLines != -1) {
					page = new Vector<String>(maxLines);
				}
				else {
					page = new Vector<String>();
				}
				pageLineCount = 0;
			}
			// Marker positions are searched for again only once start has moved past them.
			if (nextNewline <= start) {
				nextNewline = source.indexOf("\\n", start);
				if (nextNewline == -1) {
					nextNewline = length;
				}
			}
			if (nextParagraph <= start) {
				nextParagraph = source.indexOf("\\p", start);
				if (nextParagraph == -1) {
					nextParagraph = length;
				}
			}
			int lineEnd;
			int next;
			// When no marker remains both positions equal length, so the line may run to the end
			// of the text.
			if (nextParagraph < nextNewline) {
				lineEnd = nextParagraph;
				next = nextParagraph + "\\p".length();
				endPage = true;
				endLine = true;
			}
			else if (nextNewline < nextParagraph) {
				lineEnd = nextNewline;
				next = nextNewline + "\\n".length();
				endLine = true;
			}
			else {
				lineEnd = length;
				next = length;
			}
			int space = source.indexOf(' ', start);
			if (space == -1) {
				space = length;
			}
			int min = Math.min(space, lineEnd);
			int width = lineWidth + font.substringWidth(source, start, min - start);
			int lastFit = -1;
			// advance word by word while the text still fits
			for (; width < maxWidth && min != -1; width = lineWidth + font.substringWidth(source, start, min - start)) {
				// Example with maxWidth 50, 20px words and 5px spaces in "aa bb cc": the loop
				// records 2, then 5 ("aa bb", 45px), and stops at 70px, so the line ends at the
				// space at 5 and the next pass starts at 6 with "cc".
				lastFit = min;
				if (lastFit == lineEnd) {
					break;
				}
				min = source.indexOf(' ', min + 1);
				if (min > lineEnd || min == -1) {
					min = lineEnd;
				}
			}
			// Breaking at a space before a page marker means the marker is not reached yet, so the
			// page stays open.
			if (lastFit == -1) {
				forceBreak = true;
			}
			else if (lastFit < lineEnd) {
				lineEnd = lastFit;
				next = lastFit + 1;
				endLine = true;
				endPage = false;
			}
			final int newWidth = lineWidth + font.substringWidth(source, start, lineEnd - start);
			line = source.substring(start, lineEnd);
			if (forceBreak) {
				// the first word alone is too wide: cut it character by character
				next = start;
				// Grows the prefix one character at a time while it stays narrower than maxWidth,
				// then steps back one, so the next pass resumes at the first character that did
				// not fit.
				while (true) {
					++next;
					final String candidate = source.substring(start, next);
					if (font.stringWidth(candidate) < maxWidth) {
						line = candidate;
						if (next < length) {
							continue;
						}
					}
					else {
						--next;
					}
					endLine = true;
					break;
				}
			}
			// endLine is false only for a final stretch that reaches the end of the text; that
			// line is added after the loop.
			lineWidth = newWidth;
			if (endLine) {
				page.addElement(line);
				line = null;
				++pageLineCount;
				lineWidth = 0;
				if (maxLines != -1 && pageLineCount >= maxLines) {
					endPage = true;
				}
			}
			if (endPage) {
				pages.addElement(page);
				page = null;
			}
			start = next;
		} while (start < length);
		// A page still open at the end is kept; a page marker at the very end has already closed
		// its page, so no empty page follows it.
		if (page != null) {
			if (line != null) {
				page.addElement(line);
			}
			pages.addElement(page);
		}
		final String[][] result = new String[pages.size()][];
		for (int i = 0; i < pages.size(); ++i) {
			final Vector<String> current = pages.elementAt(i);
			final int size = current.size();
			result[i] = new String[size];
			for (int j = 0; j < size; ++j) {
				result[i][j] = current.elementAt(j);
			}
		}
		return result;
	}

	// returns an item index, -3 for the top arrow area, -2 for the bottom arrow area, -4 outside a box, -1 otherwise
	public static int hitTest(final int x, final int y) {
		// Bands of 38px at the top and bottom of the panel return -3 and -2. In list mode a point
		// between top + 38 and height - 22 returns the first row whose painted bottom lies below
		// y, which can replace -2 where the ranges overlap. In box mode any point outside the
		// panel returns -4, overriding the rest.
		int result = -1;
		if (y >= MessagePanel.top && y <= MessagePanel.top + 30 + 8 && x >= MessagePanel.left && x <= MessagePanel.left + MessagePanel.width) {
			result = -3;
		}
		else if (y <= MessagePanel.top + MessagePanel.height && y >= MessagePanel.top + MessagePanel.height - 30 - 8 && x >= MessagePanel.left && x <= MessagePanel.left + MessagePanel.width) {
			result = -2;
		}
		if (MessagePanel.mode == T_LIST && y > MessagePanel.top + 30 + 8 && y < MessagePanel.top + MessagePanel.height - 30 + 8 && x >= MessagePanel.left && x <= MessagePanel.left + MessagePanel.width) {
			for (int i = 0; i < MessagePanel.itemBottoms.length; ++i) {
				if (y < MessagePanel.itemBottoms[i]) {
					result = i;
					break;
				}
			}
		}
		if (MessagePanel.mode == T_PANEL && (x < MessagePanel.left || x > MessagePanel.left + MessagePanel.width || y < MessagePanel.top || y > MessagePanel.top + MessagePanel.height)) {
			result = -4;
		}
		return result;
	}

	/**
	 * When true, paintList gives rows the whole panel height instead of leaving 76px for the arrow
	 * bands.
	 */
	public static void setLowerAligned(final boolean lowerAligned) {
		MessagePanel.lowerAligned = lowerAligned;
	}
}
