/**
 * 
 * Holds sprite frame data
 *
 */
public final class FrameTable
{

    public FrameTable(int [] frameData)
    {
        frames = null;
        int index = 0;
        // After the two leading size values, each six ints form one frame; a 14-element array
        // gives (14 - 2) / 6 = 2 frames, and leftover values that don't fill six are dropped.
        frameCount = (frameData.length - 2) / 6;
        frameWidth = frameData[index++];
        frameHeight = frameData[index++];
        frames = new int[frameCount][];
        for(int i = 0; i < frameCount; i++)
        {
            frames[i] = new int[6];
            for(int j = 0; j < 6; j++)
            {
                frames[i][j] = frameData[index++];
            }

        }

    }

    int frameWidth;
    int frameHeight;
    private int frameCount;
    int[][] frames;
}
