/*
 * Lets the player pick a band power-up from a list built according to a bitmask, with a
 * description box that scrolls automatically under the list. The constructor lays out the title,
 * the list and the description box, and adds one entry per set flag plus a final entry that is
 * always present. update keeps the description in step with the cursor and scrolls it every three
 * seconds. Confirming an entry stores its id as the power-up and switches to the main game. With
 * flags 0, no UI is built and the first update goes straight to the game.
 */
import javax.microedition.lcdui.Graphics;

public final class SongSelectScreen implements Screen, ScreenListener {

    private ScrollList songMenu;
    private Screen listener;
    private ScreenListener navigator;
    private int selectedIndex;
    private String titleText = "";
    private String subtitleText = "";
    private ScrollText scroller;
    private long lastUpdate;
    private long frame;
    private int flags = 0;

    public SongSelectScreen(ScreenListener editorListener, int flags) {
        navigator = editorListener;
        this.flags = flags;
        scroller = null;
        songMenu = null;
        // Starting 1800 ms in the future delays the first automatic scroll to about 4.8 s after
        // the screen opens.
        lastUpdate = ResourceManager.getTimerElapsedDefault() + 1800;
        frame = 0;
        if (this.flags != 0) {
            int titleHeight;
            // If the title and subtitle do not fit on one line, they are split across two lines
            // and the title area becomes three font heights; otherwise it is two.
            if (ResourceManager.screenWidth() < ResourceManager.getFont(39).measureWidth(Strings.selectBandLabels[ResourceManager.language] + Strings.memberPowerUpLabels[ResourceManager.language])) {
                titleText = Strings.selectBandLabels[ResourceManager.language];
                subtitleText = Strings.memberPowerUpLabels[ResourceManager.language];
                titleHeight = ResourceManager.getFont(39).getHeight() * 3;
            } else {
                titleText = Strings.selectBandLabels[ResourceManager.language] + Strings.memberPowerUpLabels[ResourceManager.language];
                subtitleText = "";
                titleHeight = ResourceManager.getFont(39).getHeight() << 1;
            }
            int contentWidth = ResourceManager.screenWidth() - 4;
            int contentHeight = (ResourceManager.screenHeight() - titleHeight) - 0;
            Rect bounds = new Rect();
            bounds.x = 2;
            bounds.width = contentWidth;
            // The description box is three lines of font 31 plus 2 px. It sits at the bottom,
            // above one default-font line kept for the soft-key label.
            bounds.height = ResourceManager.getFont(31).getHeight() * 3 + 2;
            bounds.y = ResourceManager.screenHeight() - bounds.height;
            bounds.y -= GameCanvas.defaultFont.getHeight() + 2;
            // The list height is reduced by the description box, the height of the band sprite
            // drawn above the box, and the soft-key line.
            contentHeight -= bounds.height + 2;
            contentHeight -= ResourceManager.getSprite(70).getImageHeight() + 2;
            contentHeight -= GameCanvas.defaultFont.getHeight();

            Rect listBounds = new Rect(2, titleHeight, contentWidth, contentHeight);
            songMenu = new ScrollList(listBounds, 0xFF00FF, 0xFF00FF, ResourceManager.getFont(35), -1);
            scroller = new ScrollText(bounds, 0xFF00FF, 0xFF7E00, ResourceManager.getFont(31));

            // Each flag bit adds one band id: 1→1, 2→2, 4→6, 16→4, 32→5, 64→3 and 128→0. Band 7 is
            // always appended last.
            if ((this.flags & 1) != 0) {
                songMenu.addTextItem(Strings.bandNames[1][ResourceManager.language], 1);
            }
            if ((this.flags & 2) != 0) {
                songMenu.addTextItem(Strings.bandNames[2][ResourceManager.language], 2);
            }
            if ((this.flags & 4) != 0) {
                songMenu.addTextItem(Strings.bandNames[6][ResourceManager.language], 6);
            }
            if ((this.flags & 16) != 0) {
                songMenu.addTextItem(Strings.bandNames[4][ResourceManager.language], 4);
            }
            if ((this.flags & 32) != 0) {
                songMenu.addTextItem(Strings.bandNames[5][ResourceManager.language], 5);
            }
            if ((this.flags & 64) != 0) {
                songMenu.addTextItem(Strings.bandNames[3][ResourceManager.language], 3);
            }
            if ((this.flags & 128) != 0) {
                songMenu.addTextItem(Strings.bandNames[0][ResourceManager.language], 0);
            }
            songMenu.addTextItem(Strings.bandNames[7][ResourceManager.language], 7);

            setSelection(songMenu.getSelectedItem().getSelectedId());
        }
        GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
    }

    private void setSelection(int bandId) {
        selectedIndex = bandId;
        String desc = Strings.bandDescriptions[bandId][ResourceManager.language];
        scroller.setText(desc);
    }

    @Override
    public void render(Graphics g) {
        if (flags == 0) {
            return;
        }
        songMenu.paint(g, 3);
        BitmapFont font = ResourceManager.getFont(39);
        // subtitleText is assigned the empty literal only when the title fits on one line, so this
        // branch draws a single centred title. Otherwise the two parts are drawn left- and
        // right-aligned on separate rows.
        if (subtitleText == "") {
            font.drawText(g, titleText, ResourceManager.screenWidth() / 2, 2, 17);
        } else {
            font.drawText(g, titleText, 2, 2, 20);
            font.drawText(g, subtitleText, ResourceManager.screenWidth() - 2, 2 + font.getHeight() + 2, 24);
        }
        int flagX = scroller.bounds.x + scroller.bounds.width - 2;
        int flagY = scroller.bounds.y - 2;
        if (selectedIndex != 7) {
            // The frame index is the band id. Anchor 40 (RIGHT|BOTTOM) places the sprite just
            // above the top-right corner of the description box. Band 7 has no sprite.
            ResourceManager.getSprite(70).drawFrame(g, flagX, flagY, selectedIndex, 40);
        }
        // The box position is saved and written back around the paint call.
        int textX = scroller.bounds.x;
        int textY = scroller.bounds.y;
        Rect bounds = scroller.bounds;
        bounds.x = textX;
        bounds = scroller.bounds;
        bounds.y = textY;
        scroller.paint(g);
        scroller.bounds.x = textX;
        scroller.bounds.y = textY;
    }

    @Override
    public boolean keyPressed(int key) {
        if (key == 6) {
            // Key 6 goes back to song selection. This applies even when flags is 0 and no list
            // exists.
            navigator.showScreen("gs_SongSelect");
            return true;
        }
        if (flags == 0) {
            return true;
        }
        int selected = songMenu.handleKey(key);
        // The power-up is set only by fire or key code 100, and only when handleKey reports an
        // item id.
        if ((GameCanvas.isFireKey(key) || key == 100) && selected != -1) {
            GameCanvas.gameData.powerUp = selected;
            returnToGame();
        }
        return true;
    }

    @Override
    public boolean keyReleased(int key) {
        if (songMenu != null) {
            songMenu.getKeyAction(key);
        }
        return true;
    }

    @Override
    public void update() {
        if (flags == 0) {
            returnToGame();
            return;
        }
        if (songMenu == null) {
            returnToGame();
            return;
        }
        songMenu.updateScroll();
        // When the cursor moves to a different band, the description is replaced and the
        // auto-scroll timer restarts.
        if (selectedIndex != songMenu.getSelectedItem().getSelectedId()) {
            setSelection(songMenu.getSelectedItem().getSelectedId());
            lastUpdate = ResourceManager.getTimerElapsedDefault();
        }
        if (ResourceManager.getTimerElapsedDefault() - lastUpdate > 3000L) {
            lastUpdate = ResourceManager.getTimerElapsedDefault();
            // Alternates direction in blocks of the description's line count. With 4 lines, ticks
            // 0–3 scroll down and ticks 4–7 scroll up, then the pattern repeats.
            boolean flag = (frame % (scroller.lines.length << 1)) < scroller.lines.length;
            scroller.handleInput(flag ? 1 : 0);
            frame++;
        }
    }

    @Override
    public void onPause() {
        if (songMenu != null) {
            songMenu.getKeyAction(0);
            songMenu.getKeyAction(1);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void showScreen(String screenId) {
        navigator.showScreen(screenId);
    }

    @Override
    public void goBack() {
        listener = null;
    }

    private void returnToGame() {
        // Sound is stopped before the screen switches to the main game.
        ResourceManager.stopSound();
        showScreen("gs_mainGame");
    }

    public SongSelectScreen() {
    }
}
