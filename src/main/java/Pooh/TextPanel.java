/*
 * Shows a titled, scrollable text popup as a singleton. open parses a marked-up body into TextLine
 * and ImageItem lists with fixed y positions, sizes and centres the panel around that content, and
 * calls onShow. update turns drags, held keys and flings into a scroll offset, and paint draws
 * only the lines and images inside the visible window. Scroll state is static, shared by every
 * TextPanel. Images come from the Hashtable passed to open, which the close command clears along
 * with both lists before dropping the singleton.
 */
package Pooh;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scrollable popup panel that shows text lines and images parsed from a marked-up body.
public final class TextPanel extends GameScreen {

    public static TextPanel instance;
    /**
     * originX and originY give the panel's top-left corner, set by open to centre it above the
     * footer.
     */
    private int originX;
    /**
     * Horizontal inset for text and images: 9*scale, or 10*scale when the panel narrows to its
     * text.
     */
    private int indent;
    private int originY;
    private int width;
    private int height;
    /**
     * lines holds TextLine entries in reading order with rising y; images holds ImageItem entries
     * whose x is a column 0, 1 or 2.
     */
    private Vector lines = new Vector();
    private Vector images = new Vector();
    Hashtable imageTable;
    String title = "";
    String body = "";
    /**
     * textY is the parse cursor, the y of the last line added; each line and image moves it down.
     */
    private int textX = 5;
    private int textY = 5;
    /**
     * Derived in open from the title's pixel width and passed to drawPanel.
     */
    private int contentHeight = 30;
    byte kind;

    private static int scrollTarget;
    private static int scrollPos;
    private static int scrollVel;
    private static int scrollStep;
    private static int maxScroll;
    private static int bounce;
    /**
     * Overwritten with Layout.lineHeight by the constructor.
     */
    private static int lineHeight = 14;
    private long lastTick;
    /**
     * Widest wrapped line in pixels since open reset it.
     */
    private int maxLineWidth = 0;

    // Drag / scroll state.
    private int dragStart = 0;
    private boolean dragging = false;
    private int scrollVelocity;
    private int frame;
    /**
     * sampleFrame and sampleY give this panel's frame and the pointer y at the last sample, the
     * start of the swipe measured on release.
     */
    private int sampleFrame;
    private int sampleY;

    public static TextPanel getInstance() {
        if (instance == null) {
            instance = new TextPanel();
            return instance;
        }
        return instance;
    }

    public TextPanel() {
        layout();
        rightCommand = new MenuEntry(Strings.closeLabel, 0);
        lineHeight = Layout.lineHeight;
    }

    /**
     * The width is the screen less 20; the height is the area above the footer less 20.
     */
    final void layout() {
        width = GameCanvas.screenWidth - 20;
        height = GameCanvas.screenHeight - GameCanvas.bottomPadding - 20;
    }

    /**
     * Text after each "Ę" marker, up to the next newline, gets the "Ę" prefix so paint() draws it
     * with mediumFont. For "abĘcd\nef", "ab" is plain, "cd" is prefixed, and "ef" goes round the
     * loop again. The newline that ends a prefixed run is consumed.
     */
    private void addParagraphs(String text) {
        String remaining;
        int nl;
        int sep;
        while ((sep = text.indexOf("Ę")) != -1) {
            addSegments(text.substring(0, sep), "");
            remaining = text.substring(sep + 1);
            nl = remaining.indexOf("\n");
            if (nl == -1) {
                addSegments(remaining, "Ę");
                return;
            }
            addSegments(remaining.substring(0, nl), "Ę");
            text = remaining.substring(nl + 1);
        }
        addSegments(text, "");
    }

    private void addSegments(String text, String prefix) {
        // Each "ę" is followed by one digit that sets the alignment for the rest of that line, so
        // a non-digit there makes parseInt throw. Text before the marker keeps alignment 0.
        // Example: "abę2cd\nef" adds ab at 0 and cd at 2, then loops on ef.
        while (!text.equals("")) {
            int sep = text.indexOf("ę");
            if (sep != -1) {
                String before = text.substring(0, sep);
                if (!before.equals("")) {
                    addWrapped(before, prefix, 0);
                }
                int align = Integer.parseInt(text.substring(sep + 1, sep + 2));
                text = text.substring(sep + 2, text.length());
                int nl = text.indexOf("\n");
                if (nl != -1) {
                    addWrapped(text.substring(0, nl), prefix, align);
                    text = text.substring(nl + 1);
                } else {
                    addWrapped(text, prefix, align);
                    return;
                }
            } else {
                addWrapped(text, prefix, 0);
                return;
            }
        }
    }

    private void addWrapped(String text, String prefix, int align) {
        String[] wrapped;
        int lineW;
        boolean itemFont = false;
        // Text containing "tem" is both wrapped and measured with mediumFont, so its widths
        // match the font used for it.
        if (text.indexOf("tem") != -1) {
            itemFont = true;
            // Lines wrap at width - 30 - 8*scale pixels; example: width 220 at scale 1 gives 182.
            wrapped = GameCanvas.mediumFont.wrap(text, width - 30 - 8 * Layout.scale);
        } else {
            wrapped = GameCanvas.textFont.wrap(text, width - 30 - 8 * Layout.scale);
        }
        int i = 0;
        while (i < wrapped.length) {
            if (itemFont) {
                lineW = GameCanvas.mediumFont.stringWidth(wrapped[i]);
            } else {
                lineW = GameCanvas.textFont.stringWidth(wrapped[i]);
            }
            if (lineW > maxLineWidth) {
                maxLineWidth = lineW;
            }
            // textY moves down before each line is made, so a body's first line sits one
            // lineHeight below the starting -10; the prefix stays on the stored text for paint to
            // read.
            textY += lineHeight;
            TextLine el = new TextLine(textX, textY, new StringBuffer().append(prefix).append(wrapped[i]).toString());
            el.align = align;
            lines.addElement(el);
            i++;
        }
    }

    public final void open(Hashtable altImages, String titleStr, String bodyText, byte kindVal) {
        // kindVal -1 means no back entry; any other value adds one whose command 1 later sends
        // kindVal.
        frame = 0;
        leftCommand = null;
        if (kindVal != -1) {
            leftCommand = new MenuEntry(Strings.backLabel, 1);
        }
        kind = kindVal;
        maxLineWidth = 0;
        contentHeight = GameCanvas.textFont.stringWidth(titleStr) + 20 * Layout.scale;
        if (contentHeight < 50 + 20 * Layout.scale) {
            contentHeight = 50 + 20 * Layout.scale;
        }
        imageTable = altImages;
        title = titleStr;
        body = bodyText;

        // Both lists are emptied so that reopening replaces the old content.
        lines.removeAllElements();
        images.removeAllElements();

        boolean parsingTags = false;
        textX = 0;
        textY = -10;
        int sep;
        // A body with "¶" markers and no image tag is one text chunk, split on them below.
        if (bodyText.indexOf("µ") == -1 && bodyText.indexOf("¶") != -1) {
            bodyText = bodyText + "µ";
        }

        // Chunks between "µ" markers alternate between text and image tags, starting with text;
        // parsingTags flips after each chunk. Example: "Aµ3,17,0µB" gives text A, then image 3 in
        // column 1, then text B added after the loop.
        while ((sep = bodyText.indexOf("µ")) != -1) {
            String chunk = bodyText.substring(0, sep);
            bodyText = bodyText.substring(sep + 1, bodyText.length());

            if (parsingTags) {
                // Parse image tag: "imageKey,alignment,floatFlag"
                int c1 = chunk.indexOf(",");
                // The key must be an integer string found in imageTable, since ImageItem stores it
                // parsed and paint looks it up again through String.valueOf.
                String imgKey = chunk.substring(0, c1);
                String rest = chunk.substring(c1 + 1, chunk.length());
                int c2 = rest.indexOf(",");
                int alignCode = Integer.parseInt(rest.substring(0, c2));
                int floatFlag = Integer.parseInt(rest.substring(c2 + 1, rest.length()));
                Image img = (Image) imageTable.get(imgKey);
                int column = 0;
                // Code 17 gives column 1, code 24 column 2, any other code column 0; alignCode
                // itself is also passed to ImageItem.
                if (alignCode == 17) {
                    column = 1;
                } else if (alignCode == 24) {
                    column = 2;
                }
                ImageItem el = new ImageItem(Integer.parseInt(imgKey), column, textY + lineHeight + 5, alignCode);
                el.height = img.getHeight();
                // A non-zero float flag bottom-aligns this image with the previous one, so an
                // earlier image is required. If this one is taller, the previous is pushed down.
                // Example: previous 40 high at y 100, new 60 high: previous moves to 120 and the
                // new one sits at 100, both ending at 160.
                if (floatFlag != 0) {
                    ImageItem prev = (ImageItem) images.elementAt(images.size() - 1);
                    int prevH = ((Image) imageTable.get(String.valueOf(prev.id))).getHeight();
                    if (img.getHeight() > prevH) {
                        prev.y += img.getHeight() - prevH;
                    }
                    el.y = prev.y + prevH - img.getHeight();
                }
                // Text resumes 10 pixels above the image's bottom; the next line then adds
                // lineHeight.
                textY = el.y + img.getHeight() - 10;
                images.addElement(el);
                chunk = "";
            }

            parsingTags = !parsingTags;
            while (true) {
                sep = chunk.indexOf("¶");
                if (sep != -1) {
                    String seg = chunk.substring(0, sep);
                    chunk = chunk.substring(sep + 1, chunk.length());
                    try {
                        // A segment that parses as hex becomes a rule line stored as "¶" plus the
                        // hex, after which half a line of spacing is taken back; any other segment
                        // is plain text.
                        Integer.parseInt(seg, 16);
                        addParagraphs(new StringBuffer().append("¶").append(seg).toString());
                        textY -= lineHeight / 2;
                    } catch (Exception e) {
                        addParagraphs(seg);
                    }
                } else {
                    if (!chunk.equals("")) {
                        addParagraphs(chunk);
                    }
                    // Once a chunk is used up, parsing stays in this loop only when the rest has a
                    // "¶" and no further "µ"; that rest then becomes the chunk and bodyText is
                    // emptied.
                    if (bodyText.indexOf("µ") != -1 || bodyText.indexOf("¶") == -1) {
                        break;
                    }
                    chunk = bodyText;
                    bodyText = "";
                }
            }
        }
        // Adds any text after the last "µ" that the loop left; an empty string adds nothing.
        addParagraphs(bodyText);

        indent = 9 * Layout.scale;
        // maxLineWidth is floored at 140*scale; the panel narrows to the widest line plus 20*scale
        // only when that is at least 120 and below width - 30.
        if (maxLineWidth < 140 * Layout.scale) {
            maxLineWidth = 140 * Layout.scale;
        }
        if (maxLineWidth >= 120 && maxLineWidth < width - 30) {
            width = maxLineWidth + 20 * Layout.scale;
            indent = 10 * Layout.scale;
        }
        // Short content shrinks the panel to its text plus two lines and margins, but never below
        // 80*scale + minMargin.
        if (textY + 10 + (lineHeight << 1) < height - 30) {
            height = textY + 10 + (lineHeight << 1) + 20;
        }
        if (height < 80 * Layout.scale + BaseScreen.minMargin) {
            height = 80 * Layout.scale + BaseScreen.minMargin;
        }
        // How far the last line lies below the visible text area once title, padding and two lines
        // are deducted; 0 when everything fits.
        maxScroll = textY - (height - Painter.titleHeight - 2 * Layout.padding - (lineHeight << 1));
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        scrollTarget = 0;
        scrollPos = 0;
        originX = (GameCanvas.screenWidth - width) / 2;
        originY = (GameCanvas.screenHeight - GameCanvas.bottomPadding - height) / 2;
        lastTick = System.currentTimeMillis();
        // The panel shows over the current screen as the dialog overlay.
        onShow();
    }

    public final void update() {
        if (System.currentTimeMillis() - lastTick >= 1000L) {
            lastTick = System.currentTimeMillis();
        }
        frame++;
        boolean scrollingInput = false;
        // bounce halves toward 0 each frame: 8 goes 4, 2, 1, 0, but -8 goes -4, -2, -1 and stays
        // at -1 because the shift rounds down, which the check below resets to 0.
        if (bounce != 0) {
            bounce += -bounce >> 1;
        }
        if (bounce == -1) {
            bounce = 0;
        }

        // Touch drag start.
        if (GameCanvas.pointerPressedFlag && GameCanvas.isTouchInside(originX, originY, width, height) && !dragging) {
            dragStart = scrollPos;
            dragging = true;
            scrollVelocity = 0;
        }

        // Touch drag update / velocity fling.
        if (dragging) {
            int deltaY = GameCanvas.getPressDeltaY();
            if (GameCanvas.pointerDown) {
                // Samples on every third frame of the canvas counter but records this panel's own
                // frame, which the release measures against.
                if (GameCanvas.frameCounter % 3 == 0) {
                    sampleY = GameCanvas.pointerY;
                    sampleFrame = frame;
                }
                // Inside the range the content follows the full press delta; past an end it
                // follows half, so overscroll moves at half speed.
                scrollTarget = dragStart + deltaY;
                scrollVelocity = 0;
                if (scrollTarget < 0 || scrollTarget > maxScroll) {
                    scrollTarget = dragStart + deltaY / 2;
                }
                scrollPos = scrollTarget;
            }
            if (GameCanvas.pointerReleasedFlag) {
                dragging = false;
                int dt = frame - sampleFrame;
                int swipe = sampleY - GameCanvas.pointerY;
                // A fling needs over 40 pixels since the last sample within 10 frames, with the
                // scroll strictly inside the range; integer division makes 60 pixels over 3 frames
                // 200 and over 7 frames 80.
                if (MathUtil.abs(swipe) > 40 && dt < 10 && scrollTarget > 0 && scrollTarget < maxScroll) {
                    scrollVelocity = swipe / dt * 10;
                }
                sampleFrame = -1;
                // A release after less than 10 pixels of movement sets the target to the full
                // delta, undoing any halving applied past an end.
                if (Math.abs(deltaY) < 10) {
                    scrollTarget = dragStart + deltaY;
                }
            }
        }

        // Keyboard scroll.
        if (GameCanvas.keyHeldFlags[2]) {
            scrollTarget -= 14;
            scrollingInput = true;
        } else if (GameCanvas.keyHeldFlags[8]) {
            scrollingInput = true;
            scrollTarget += 14;
        }
        if (scrollingInput) {
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        }

        // Momentum / fling deceleration.
        if (scrollVelocity != 0) {
            // Past either end a fling loses a quarter and moves a twentieth per frame, and stops
            // once |velocity|/10 is 1 or less.
            if (scrollPos < 0 || scrollPos > maxScroll) {
                scrollVelocity -= scrollVelocity / 4;
                scrollPos += scrollVelocity / 20;
                if (MathUtil.abs(scrollVelocity) / 10 <= 1) {
                    scrollVelocity = 0;
                }
            }
            if (scrollPos < 0) {
                // Overshoot is capped at half the panel height past either end, where the fling
                // stops and the target goes back to that end.
                if (scrollPos < -height / 2) {
                    scrollPos = -height / 2;
                    scrollTarget = 0;
                    scrollVelocity = 0;
                }
            } else if (scrollPos > maxScroll) {
                if (scrollPos > maxScroll + height / 2) {
                    scrollPos = maxScroll + height / 2;
                    scrollTarget = maxScroll;
                    scrollVelocity = 0;
                }
            } else {
                // Inside the range each frame moves velocity/10 and then loses a tenth; example:
                // 200 moves 20 and becomes 180, and the fling stops once its size is below 10.
                scrollPos += scrollVelocity / 10;
            }
            scrollTarget = scrollPos;
            scrollVelocity -= scrollVelocity / 10;
            if (scrollVelocity / 10 == 0) {
                scrollVelocity = 0;
            }
        } else {
            // Without a fling an overscrolled position gets the nearest end as target, and the
            // spring below eases it back.
            if (scrollPos < 0) {
                scrollTarget = 0;
            } else if (scrollPos > maxScroll) {
                scrollTarget = maxScroll;
            }
        }

        // Smooth spring scroll interpolation.
        if (scrollPos != scrollTarget) {
            // Each frame covers about a quarter of the gap, with the low 4 bits of scrollVel
            // carried to the next frame.
            scrollStep = scrollTarget - scrollPos << 2;
            scrollVel += scrollStep;
            scrollPos += scrollVel >> 4;
            scrollVel &= 15;
        }

        super.update();
    }

    public final void paint(Graphics g) {
        GameCanvas.applyClip(g);
        Renderer.drawPanel(g, originX, originY, height, width,
                0, 0, Painter.getInstance().bgColor, contentHeight,
                Painter.titleHeight, 1, 1,
                Painter.getInstance().fillColor, Painter.getInstance().borderColor, title);
        // The clip keeps text inside the border and below the title; translating by -scrollPos
        // lets lines keep their parse-time y.
        g.setClip(originX + 4, originY + Painter.titleHeight + 4 * Layout.scale,
                width - 8, height - Painter.titleHeight - 8 * Layout.scale);
        g.translate(originX + indent, originY + Painter.titleHeight);
        g.translate(0, -scrollPos);
        g.setColor(0);

        int i = 0;
        while (i < lines.size()) {
            TextLine tl = (TextLine) lines.elementAt(i);
            // Only lines from 10 pixels above the window's top to one panel height below it are
            // drawn.
            if (tl.y > scrollPos - 10 && tl.y < scrollPos + height) {
                if (tl.text.length() > 1 && tl.text.substring(0, 1).equals("¶")) {
                    // A rule line reads the text after its marker as a hex colour and spans the
                    // screen width less twice its x.
                    int color = Integer.parseInt(tl.text.substring(1, tl.text.length()), 16);
                    Painter.drawRule(tl.x, tl.y, GameCanvas.screenWidth - (tl.x << 1), 1, color, g);
                } else {
                    int drawX = tl.x;
                    // Alignment 2 moves x to the middle of the text column and 1 to its right
                    // edge; the same value is passed to drawString.
                    if (tl.align == 2) {
                        drawX += (width - 30) / 2 + 4;
                    } else if (tl.align == 1) {
                        drawX += width - 30 + 10;
                    }
                    if (tl.text.length() > 1 && tl.text.substring(0, 1).equals("Ę")) {
                        GameCanvas.mediumFont.drawString(g, tl.text.substring(1, tl.text.length()), drawX, tl.y, tl.align);
                    } else if (tl.text.length() > 1 && tl.text.substring(0, 1).equals("0")) {
                        g.setColor(8654855);
                        int bgW = GameCanvas.captionFont.stringWidth(new StringBuffer().append(tl.text.substring(1)).toString()) + 20;
                        g.fillRect(drawX - bgW / 2, tl.y + Layout.fontHeight / 2 - Layout.glyphHeight / 2 - 1, bgW, GameCanvas.captionFont.frameWidth);
                        GameCanvas.captionFont.drawString(g, new StringBuffer().append(tl.text.substring(1)).toString(), drawX, tl.y + Layout.fontHeight / 2 - Layout.lineHeight / 2, tl.align);
                    } else {
                        GameCanvas.textFont.drawString(g, tl.text, drawX, tl.y, tl.align);
                    }
                }
            }
            i++;
        }

        // Draw images.
        i = 0;
        while (i < images.size()) {
            ImageItem ii = (ImageItem) images.elementAt(i);
            // An image is drawn when any part of it overlaps the window; its x is the column times
            // half the width inside both indents.
            if (ii.y + ii.height > scrollPos && ii.y < scrollPos + height) {
                Image raw = (Image) imageTable.get(String.valueOf(ii.id));
                g.drawImage(raw, ii.x * ((width - (indent << 1)) / 2), ii.y, ii.anchor);
            }
            i++;
        }

        super.paint(g);
    }

    public final void onCommand(int id, int idx) {
        switch (id) {
            case 0:
                System.out.println("aaaaaaaaaaaaaaaaaaaaaa");
                // Close empties both lists and the image table shared with open's caller, removes
                // the overlay and popup, and drops the singleton so the next getInstance builds a
                // fresh panel.
                lines.removeAllElements();
                images.removeAllElements();
                imageTable.clear();
                GameCanvas.dialogOverlay = null;
                GameCanvas.closePopup();
                instance = null;
                return;
            case 1:
                // Only reachable through the back entry that open adds when kind is not -1.
                ItemService.getInstance().sendKind(kind);
                return;
            default:
                return;
        }
    }
}
