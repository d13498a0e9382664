/**
 * Holds the display state of one play channel: a hit position for each of four lanes, the last
 * result with its lane and time, and combo and score values with their draw positions. The
 * constructor centres every lane on screen and places the score beside sprite 66. resultTime
 * starts at -1 until showResult stamps it from timer 1.
 */
public final class Channel{
    
    //
    // data members
    //
    int[] hitX;
    int[] hitY;
    
    //
    // functions
    //
    public Channel( boolean alive, int px, int py )
    {
        this.hitX = new int[4];
        this.hitY = new int[4];
        lastTick = 0;
        ResourceManager.getFont(37);
        this.active = alive;
        this.resultTime = -1;
        this.result = 0;
        this.comboTime = -1;
        this.scoreTime = -1;
        this.comboX = 0;
        this.comboY = 0;
        this.comboOffset = 0;
        this.score = 0;
        // The score sits 3 pixels inside the right edge of a sprite-66 frame drawn at px, and 22
        // pixels below py.
        this.scoreX = px + ResourceManager.getSprite(66).getFrameWidth() - 3;
        this.scoreY = py + 22;
        for (int k=0; k<4; k++)
            setHitPosition(k, ResourceManager.screenWidth()/2, ResourceManager.screenHeight()/2);
        marker = -1;
    }
    
    /**
     * lane indexes the four-entry hit arrays, so only 0 to 3 are valid.
     */
    public final void setHitPosition(int lane, int x, int y){
        this.hitX[lane] = x;
        this.hitY[lane] = y;
    }
    
    public final void setComboPosition(int x, int y){
        this.comboX = x;
        this.comboY = y;
    }
    
    final void showResult(int result, int lane){
        this.result = result;
        this.hitLane = lane;
        this.resultTime = ResourceManager.getTimerElapsed(1);
    }
    
    //
    // data members
    //
    long       resultTime;        // timer value taken in showResult()
    int        result;
    int        hitLane;
    long       comboTime;
    int        combo;
    long       scoreTime;
    int        scoreX;
    int        scoreY;
    long       score;
    int        comboX;
    int        comboY;
    int        comboOffset;
    boolean    active;           // if the channel is active
    private long lastTick;
    long       marker;
}
