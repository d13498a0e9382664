public final class PlayerStats {

    long startTime;
    long lastTime;
    long elapsed;
    long pauseTime;
    int score;
    int comboA;
    int comboB;
    int baseX;
    int topY;
    int midY;
    int bottomY;
    int leftX;
    private int scale; //93
    int midRowY;
    int barHeight;
    int topRowY;
    int bottomRowY;
    int midIconX;
    int bottomIconX;
    int barWidth;
    int smallSize;
    int bigSize;
    long lastPauseTimer;
    long pauseTimerStart;
    int slot;
    int state;
    int spare;
    int highlightColor;
    long gradeTime;
    int gradeColor;
    int gradeValue;
    int originX;

    public PlayerStats(int spacing, int slotIndex) {
        originX = spacing;
        SpriteSheet bgSprite = ResourceManager.readRecordInternal(66);
        SpriteSheet fgSprite = ResourceManager.readRecordInternal(68);
        baseX = ResourceManager.screenWidth() - bgSprite.getFrameWidth() - 10;
        topY = 28;
        midY = baseX + bgSprite.getFrameWidth() - fgSprite.getFrameWidth();
        bottomY = topY + bgSprite.getImageHeight() + 7;
        leftX = baseX + 2;
        scale = 93;
        topRowY = topY + 23;
        midRowY = midY + 21;
        bottomRowY = bottomY + 21;
        midIconX = midY + 3;
        bottomIconX = bottomY + 4;
        barWidth = 70;
        barHeight = 47;
        bigSize = 17;
        smallSize = 14;
        highlightColor = 5614335; // 0x55AAFF
        gradeTime = -1L;
        score = 0;
        elapsed = spacing;
        pauseTime = 0L;
        startTime = spacing;
        lastTime = 0L;
        comboA = computeA(startTime);
        comboB = computeB(lastTime);
        lastPauseTimer = -1L;
        pauseTimerStart = -1L;
        state = 0;
        reset((byte) 0);
        if (slotIndex == -1) {
            slot = -1;
        } else {
            slot = slotIndex;
        }
    }

    public final void setPaused(boolean paused) {
        if (paused) {
            if (pauseTimerStart == -1L) {
                pauseTimerStart = ResourceManager.getTimerElapsed(1);
            }
        } else if (pauseTimerStart > 0L) {
            pauseTimerStart = -1L;
        }
    }

    final int computeA(long factorScore) {
        return (int) (scale * factorScore * 1000L / 1000L) / 1000;
    }

    final int computeB(long factorCombo) {
        int result = (int) ((smallSize + bigSize) * factorCombo * 1000L / 1000L) / 1000;
        if (gradeTime == -1L) {
            for (int i = 0; i < 4; i++) {
                if (pauseTime * 100L / 1000L < Labels.gradeThresholds[i]) {
                    gradeTime = ResourceManager.getTimerElapsed(1);
                    gradeColor = highlightColor;
                    gradeValue = Labels.gradeValues[i];
                    break;
                }
            }
        }
        return result;
    }

    public final void reset(byte emptyEffect) {
        ResourceManager.readRecordInternal(70);
        ResourceManager.readRecordInternal(68);
    }
}
