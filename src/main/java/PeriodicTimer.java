/**
 * Animation timer that steps through a sequence of durations
 */
public final class PeriodicTimer 
{

	protected PeriodicTimer(int [] datas)
	{
		startTime = 0L;
		repeatsLeft = 0;
		cumulativeDurations = null;
		totalDuration = 0;
		setDurations(datas);
	}

	private void setDurations(int[] datas) {
		// The first element is the repeat count; each later element is one step's duration, kept
		// as a running total, so {100, 50, 200} becomes {100, 150, 350}.
		repeatsLeft = datas[0];

		totalDuration = 0;
		
		// ignore first repeat-int element
		
		cumulativeDurations = new int[datas.length - 1];
		for (int i = 0; i < datas.length - 1; i++) {
			totalDuration += datas[i + 1];
			cumulativeDurations[i] = totalDuration;
		}
		startTime = ResourceManager.getTimerElapsedDefault();
	}

    public final int getCurrentIndex() {

        if(cumulativeDurations != null)
        {
            long now = ResourceManager.getTimerElapsedDefault();
            
            // A start reading of zero is replaced by this call's reading.
            if(startTime == 0L)
                startTime = now;
            long timeElapsed = now - startTime;
            
            // Past the last total, elapsed time wraps by the cycle length, so 400 ms in a 350 ms
            // cycle becomes 50 ms; each wrap uses one repeat, and the last sets -1.
            if(timeElapsed > (long)cumulativeDurations[cumulativeDurations.length - 1])
            {
                timeElapsed %= getTotalDuration();
                startTime = now - timeElapsed;
                if(repeatsLeft > 0)
                    if(repeatsLeft == 1)
                        repeatsLeft = -1;
                    else
                        repeatsLeft--;
            }
            
            // At -1 the last step is held; a starting count of zero never runs out.
            if(repeatsLeft != -1)
            {
                // Picks the first step whose running total exceeds the elapsed time.
                for(int i = 0; i < cumulativeDurations.length; i++)
                    if(cumulativeDurations[i] > timeElapsed)
                        return i;

                return 0;
            }
            
            return cumulativeDurations.length - 1;
        }
        
        return 0;
    
    }

    private int getTotalDuration() {
        return cumulativeDurations == null ? 0 : cumulativeDurations[cumulativeDurations.length - 1];
    }

    private long startTime;
    private int repeatsLeft;
    private int [] cumulativeDurations;
    private int totalDuration;
}
