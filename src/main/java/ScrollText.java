/*
 * Word-wraps text with a bitmap font and paints it either as plain lines (paintLines) or inside a
 * bordered, scrollable box (paint). Setting or appending text rewraps it at the stored width and
 * recomputes the total pixel height. The scroll offset is the number of pixels the text is moved
 * up inside the box, clamped to between 0 and height minus the box height. handleInput and update
 * change that offset from key presses and held keys, and a pointer drag armed by handleInput is
 * applied during the next paint.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollText {

    /**
     * This is static and shared by every instance. setup resets it to 10, and paint draws the
     * colour border only while it equals 10.
     */
    public static int margin = 10;
    private static int defaultMargin = 0;
    private int lineHeight;
    String[] lines;
    private BitmapFont font;
    private int width;
    private int height;
    public Rect bounds;
    private RenderTarget style = null;
    private int fillColor;
    private int borderColor;
    private int scrollOffset;
    private int alignX = 0;
    private int alignFlags = 17;
    /**
     * Nonzero means a pointer drag has been armed; paint consumes it and resets it to 0.
     */
    private int dragFlag = 0;

    private void setup(String text, int textWidth, BitmapFont font) {
        margin = 10;
        this.font = font;
        lineHeight = this.font.getHeight();
        width = textWidth;
        if (text != null) {
            setText(text);
            return;
        }
        lines = null;
        height = 0;
    }

    public ScrollText(String text, int textWidth, BitmapFont font) {
        setup(text, textWidth, font);
    }

    public ScrollText(Rect bounds, int borderColor, int fillColor, BitmapFont font) {
        this.bounds = bounds;
        // For the colour-box variant, the text width leaves room for the scroll bar and padding: a
        // 200 px box gives width 186, and setText wraps at 182.
        setup(null, bounds.width - margin - 4, font);
        this.fillColor = fillColor;
        this.borderColor = borderColor;
    }

    public ScrollText(Rect bounds, RenderTarget style) {
        this.bounds = bounds;
        this.style = style;
        setup(null, bounds.width - margin, style.getFont());
    }

    public final void setText(String text) {
        alignX = 0;
        scrollOffset = 0;
        // Wraps 4 px narrower than the stored width. Each new text scrolls back to the top.
        lines = font.wrapText(text, width - 4);
        height = lines.length * font.getHeight();
    }

    public final void appendText(String text) {
        String[] newLines = font.wrapText(text, width - 4);
        if (lines == null) {
            lines = newLines;
        } else {
            // Copies the existing lines and then the new ones into a single array. The offset is
            // not reset, so the current scroll position is kept.
            String[] merged = new String[lines.length + newLines.length];
            int i;
            for (i = 0; i < lines.length; i++) {
                merged[i] = lines[i];
            }
            for (int j = 0; j < newLines.length; j++) {
                merged[i++] = newLines[j];
            }
            lines = merged;
        }
        height = lines.length * font.getHeight();
    }

    public final void paintLines(Graphics g, int x, int y, int flags) {
        if (lines == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.clipRect(x, y, width, height);
        int lineH = font.getHeight();
        // The visible range is computed from the clip that was active before clipRect was applied.
        // Lines above the clip give a negative start, which is clamped to 0.
        int start = (clipY - y) / lineH;
        int end = start + clipH / lineH;
        int yPos = y;
        if (start < 0) {
            start = 0;
        }
        if (end > lines.length) {
            end = lines.length;
        }
        if ((flags & 1) != 0) {
            // Flag 1 (HCENTER) moves the anchor to the middle of the text width, and flag 8
            // (RIGHT) moves it to the right edge.
            x += width / 2;
        } else if ((flags & 8) != 0) {
            x += width;
        }
        // Clears VCENTER (2) and BOTTOM (32), leaving only the horizontal bits and the
        // TOP/BASELINE bits for the per-line draw.
        int align = flags & ~0x22;
        for (int i = start; i < end; i++) {
            font.drawText(g, lines[i], x, yPos + lineH * i, align);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void paint(Graphics g) {
        paint(g, 17);
    }

    public final void paint(Graphics g, int flags) {
        alignFlags = flags;
        if (bounds == null) {
            return;
        }
        if (lines == null) {
            return;
        }
        if (dragFlag != 0) {
            // The scroll moves by how far the pointer has travelled since the last frame. Copying
            // pointerY[1] into pointerY[0] makes the next drag measure only new movement.
            dragFlag = GameCanvas.pointerY[0] - GameCanvas.pointerY[1];
            GameCanvas.pointerY[0] = GameCanvas.pointerY[1];
            scrollOffset += dragFlag;
            dragFlag = 0;
            // The upper clamp runs before the lower one, so text shorter than the box, where the
            // maximum offset is negative, settles at 0.
            if (scrollOffset >= height - bounds.height) {
                scrollOffset = height - bounds.height;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
        int currentColor = g.getColor();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (style != null) {
            style.drawPanel(g, bounds.x, bounds.y, bounds.width, bounds.height);
        } else {
            if (fillColor != 0xFF00FF) {
                g.setColor(fillColor);
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            if (borderColor != 0xFF00FF && margin == 10) {
                g.setColor(borderColor);
                g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
            }
        }
        g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
        // Left-anchored text gets a 2 px inset and other anchors get 4 px. Centred and right
        // anchors are then moved by half or all of the text width.
        int baseX = bounds.x + (((alignFlags & 4) != 0) ? 2 : 4);
        if ((alignFlags & 1) != 0) {
            baseX += width / 2;
        }
        if ((alignFlags & 8) != 0) {
            baseX += width;
        }
        int baseY = bounds.y + 1 - scrollOffset;
        paintVisibleLines(g, baseX, baseY);
        g.setClip(clipX, clipY, clipW, clipH);
        // A scroll indicator is drawn only when the text is taller than the box.
        if (bounds.height < height) {
            if (style != null) {
                boolean showUp = true;
                boolean showDown = true;
                if (scrollOffset <= 0) {
                    showUp = false;
                }
                if (scrollOffset >= height - bounds.height) {
                    showDown = false;
                }
                style.drawScrollBar(g, bounds.x + 1, bounds.y, bounds.width, bounds.height, scrollOffset, height);
                style.drawArrows(g, bounds.x - margin / 2, bounds.y, bounds.width, bounds.height, showUp, showDown);
            } else if (borderColor != 0xFF00FF) {
                g.setColor(borderColor);
                g.drawRect(bounds.x + bounds.width - margin - 1, bounds.y, margin, bounds.height);
                // The thumb size and position are scaled by box/text height. With a 60 px box, 180
                // px of text and offset 60, the thumb is 20 px tall at y+20.
                int thumbHeight = bounds.height * bounds.height / height;
                int thumbY = scrollOffset * bounds.height / height;
                g.fillRect(bounds.x + bounds.width - margin - 1, bounds.y + thumbY, margin, thumbHeight);
            }
        }
        g.setColor(currentColor);
    }

    // Draws only the lines inside the current clip, with the current alignment flags.
    private void paintVisibleLines(Graphics g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int lineH = font.getHeight();
        // Same visible-line range as paintLines, plus one extra line so that a partly shown line
        // at the bottom is drawn too.
        int start = (clipY - y) / lineH;
        int end = start + clipH / lineH + 1;
        if (start < 0) {
            start = 0;
        }
        if (end > lines.length) {
            end = lines.length;
        }
        for (int i = start; i < end; i++) {
            if (i == start || i == end - 1) {
                g.setClip(clipX, clipY, clipW, clipH);
            }
            font.drawText(g, lines[i], x, y + lineH * i, alignFlags);
            if (end > lines.length) {
                end = lines.length;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final int getHeight() {
        return height;
    }

    public final void handleInput(int deltaY) {
        if (bounds == null) {
            return;
        }
        if (deltaY == 0) {
            if (scrollOffset <= 0) {
                return;
            }
            // Code 0 scrolls up one line, code 1 scrolls down one line, and code 101 arms a drag
            // only when the pointer's x is strictly inside the box.
            scrollOffset -= lineHeight;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if (deltaY == 1) {
            if (scrollOffset >= height - bounds.height) {
                return;
            }
            scrollOffset += lineHeight;
            if (scrollOffset >= height - bounds.height) {
                scrollOffset = height - bounds.height;
            }
            // When the text is shorter than the box, the clamp above can go negative, so this
            // lower bound is needed.
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if (deltaY == 101 && GameCanvas.pointerX[0] > bounds.x && GameCanvas.pointerX[0] < bounds.x + bounds.width) {
            dragFlag = 1;
        }
    }

    private void scrollBy(int delta) {
        scrollOffset += delta;
        if (scrollOffset >= height - bounds.height) {
            scrollOffset = height - bounds.height;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    public final void update() {
        if (bounds == null) {
            return;
        }
        // Held keys 0 and 1 scroll by half a line on each update call, which scrolls more smoothly
        // than handleInput's full-line steps.
        if (GameCanvas.isKeyHeld(0)) {
            scrollBy(-lineHeight / 2);
        }
        if (GameCanvas.isKeyHeld(1)) {
            scrollBy(lineHeight / 2);
        }
    }
}
