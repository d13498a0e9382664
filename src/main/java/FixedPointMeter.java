/**
 * Keeps the state and screen layout of a power meter with a horizontal power bar and a charge
 * level. Each value is held as a target and a shown copy in thousandths, and barFillFor and
 * chargeFillFor turn these into pixel fills. Time stamps such as readySince and flashSince come
 * from ResourceManager timer 1, with -1 meaning unset.
 */
public final class FixedPointMeter {

    long shownPower;
    long shownCharge;
    long targetPower;
    long targetCharge;
    int moving;
    int barFill;
    int chargeFill;
    int hudX;
    int hudY;
    int baseX;
    int topY;
    int barX;
    private int barWidth;
    int levelX;
    int levelWidth;
    int barY;
    int levelY;
    int overflowX;
    int overflowY;
    int overflowWidth;
    int overflowHeight;
    int levelHeight;
    long fullSince;
    long readySince;
    int powerUp;
    int buttonFrame;
    int barScroll;
    int chargeColor;
    long flashSince;
    int flashFromColor;
    int flashToColor;
    int startPower;

    public FixedPointMeter(int power, int powerUp) {
        startPower = power;
        SpriteSheet bgSprite = ResourceManager.getSprite(66);
        SpriteSheet fgSprite = ResourceManager.getSprite(68);
        // Places the background sprite 10 pixels in from the screen's right edge; baseX then lines
        // up the foreground sprite's right edge with it.
        hudX = ResourceManager.screenWidth() - bgSprite.getFrameWidth() - 10;
        hudY = 28;
        baseX = hudX + bgSprite.getFrameWidth() - fgSprite.getFrameWidth();
        topY = hudY + bgSprite.getImageHeight() + 7;
        barX = hudX + 2;
        barWidth = 93;
        barY = hudY + 23;
        levelX = baseX + 21;
        levelY = topY + 21;
        overflowX = baseX + 3;
        overflowY = topY + 4;
        overflowWidth = 70;
        levelWidth = 47;
        levelHeight = 17;
        overflowHeight = 14;
        chargeColor = 5614335; // 0x55AAFF
        flashSince = -1L;
        moving = 0;
        targetPower = power;
        targetCharge = 0L;
        shownPower = power;
        shownCharge = 0L;
        // The fill methods read barWidth, the two heights, chargeColor and targetCharge, so these
        // are set first; with targetCharge 0, chargeFillFor already starts a flash toward the
        // first band colour.
        barFill = barFillFor(shownPower);
        chargeFill = chargeFillFor(shownCharge);
        fullSince = -1L;
        readySince = -1L;
        buttonFrame = 0;
        setLayout((byte) 0);
        if (powerUp == -1) {
            this.powerUp = -1;
        } else {
            this.powerUp = powerUp;
        }
    }

    public final void setPowerReady(boolean ready) {
        if (ready) {
            if (readySince == -1L) {
                readySince = ResourceManager.getTimerElapsed(1);
            }
        } else if (readySince > 0L) {
            readySince = -1L;
        }
    }

    /**
     * The 1000L factors cancel, so this is barWidth * power / 1000: power 500 gives 46500 / 1000 =
     * 46 pixels.
     */
    final int barFillFor(long power) {
        return (int) (barWidth * power * 1000L / 1000L) / 1000;
    }

    final int chargeFillFor(long charge) {
        int result = (int) ((overflowHeight + levelHeight) * charge * 1000L / 1000L) / 1000;
        // Starts a flash only when none is set, toward the colour of the first band whose
        // threshold exceeds the target percent: targetCharge 600 is 60, so band 2.
        if (flashSince == -1L) {
            for (int i = 0; i < 4; i++) {
                if (targetCharge * 100L / 1000L < Labels.chargeThresholds[i]) {
                    flashSince = ResourceManager.getTimerElapsed(1);
                    flashFromColor = chargeColor;
                    flashToColor = Labels.chargeColors[i];
                    break;
                }
            }
        }
        return result;
    }

    public final void setLayout(byte layout) {
        ResourceManager.getSprite(70);
        ResourceManager.getSprite(68);
    }
}
