public final class FixedPointMeter {

    long startTime;
    long levelValue;
    long target;
    long levelTarget;
    int score;
    int fillWidth;
    int comboB;
    int hudX;
    int hudY;
    int baseX;
    int topY;
    int barX;
    private int scale; //93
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
    long zeroSince;
    int meterState;
    int tick;
    int scroll;
    int tint;
    long flashSince;
    int flashFromColor;
    int flashToColor;
    int initialValue;

    public FixedPointMeter(int spacing, int slotIndex) {
        initialValue = spacing;
        SpriteSheet bgSprite = ResourceManager.getSprite(66);
        SpriteSheet fgSprite = ResourceManager.getSprite(68);
        hudX = ResourceManager.screenWidth() - bgSprite.getFrameWidth() - 10;
        hudY = 28;
        baseX = hudX + bgSprite.getFrameWidth() - fgSprite.getFrameWidth();
        topY = hudY + bgSprite.getImageHeight() + 7;
        barX = hudX + 2;
        scale = 93;
        barY = hudY + 23;
        levelX = baseX + 21;
        levelY = topY + 21;
        overflowX = baseX + 3;
        overflowY = topY + 4;
        overflowWidth = 70;
        levelWidth = 47;
        levelHeight = 17;
        overflowHeight = 14;
        tint = 5614335; // 0x55AAFF
        flashSince = -1L;
        score = 0;
        target = spacing;
        levelTarget = 0L;
        startTime = spacing;
        levelValue = 0L;
        fillWidth = computeA(startTime);
        comboB = computeB(levelValue);
        fullSince = -1L;
        zeroSince = -1L;
        tick = 0;
        setLayout((byte) 0);
        if (slotIndex == -1) {
            meterState = -1;
        } else {
            meterState = slotIndex;
        }
    }

    public final void setPowerReady(boolean paused) {
        if (paused) {
            if (zeroSince == -1L) {
                zeroSince = ResourceManager.getTimerElapsed(1);
            }
        } else if (zeroSince > 0L) {
            zeroSince = -1L;
        }
    }

    final int computeA(long factorScore) {
        return (int) (scale * factorScore * 1000L / 1000L) / 1000;
    }

    final int computeB(long factorCombo) {
        int result = (int) ((overflowHeight + levelHeight) * factorCombo * 1000L / 1000L) / 1000;
        if (flashSince == -1L) {
            for (int i = 0; i < 4; i++) {
                if (levelTarget * 100L / 1000L < Labels.gradeThresholds[i]) {
                    flashSince = ResourceManager.getTimerElapsed(1);
                    flashFromColor = tint;
                    flashToColor = Labels.gradeValues[i];
                    break;
                }
            }
        }
        return result;
    }

    public final void setLayout(byte emptyEffect) {
        ResourceManager.getSprite(70);
        ResourceManager.getSprite(68);
    }
}
