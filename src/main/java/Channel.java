public final class Channel{
    
    //
    // data members
    //
    int[] attackLevels;
    int[] releaseLevels;
    
    //
    // functions
    //
    public Channel( boolean alive, int px, int py )
    {
        this.attackLevels = new int[4];
        this.releaseLevels = new int[4];
        lastTick = 0;
        ResourceManager.getFont(37);
        this.active = alive;
        this.startTime = -1;
        this.state = 0;
        this.endTime = -1;
        this.nextTime = -1;
        this.stepIndex = 0;
        this.stepValue = 0;
        this.counter = 0;
        this.elapsed = 0;
        this.length = px + ResourceManager.getSprite(66).getFrameWidth() - 3;
        this.velocity = py + 22;
        for (int k=0; k<4; k++)
            setLevel(k, ResourceManager.screenWidth()/2, ResourceManager.screenHeight()/2);
        marker = -1;
    }
    
    public final void setLevel(int levelIndex, int low, int high){
        this.attackLevels[levelIndex] = low;
        this.releaseLevels[levelIndex] = high;
    }
    
    public final void setOffset(int offset, int velocity){
        this.stepIndex = offset;
        this.stepValue = velocity;
    }
    
    final void start(int startState, int startTime){
        this.state = startState;
        this.volume = startTime;
        this.startTime = ResourceManager.getTimerElapsed(1);
    }
    
    //
    // data members
    //
    long       startTime;        // timer value taken in start()
    int        state;
    int        volume;
    long       endTime;
    int        pitch;
    long       nextTime;
    int        length;
    int        velocity;
    long       elapsed;
    int        stepIndex;
    int        stepValue;
    int        counter;
    boolean    active;           // if the channel is active
    private long lastTick;
    long       marker;
}
