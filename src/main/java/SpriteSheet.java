/*
 * Wraps one image resource as a set of drawable frames. The constructor reads an optional frame
 * width and frame count from SpriteCache, and init derives the layout from the image size, then
 * attaches any cached animation and frame table. Drawing takes one of three paths: a lone frame
 * with no table draws the whole image, a frame table supplies a source rectangle and offset per
 * frame, and otherwise the image is a horizontal strip of equal-width frames. Clipped drawing goes
 * through drawClipped, which narrows the clip and restores it afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet{
    
    private int imageId;
    private int frameWidth;
    private int frameCount;
    private PeriodicTimer animation;
    private FrameTable frameTable;
    private int imageWidth;
    private int imageHeight;
    
    public SpriteSheet( int resId )
    {
        Integer temp;
        this.imageId = -1;
        this.frameWidth = 0;
        this.frameCount = 0;
        this.animation = null;
        this.frameTable = null;
        this.imageWidth = 0;
        this.imageHeight = 0;
        int frm = 0, frw = 0;
        // SpriteCache entries 1 and 2 give a forced frame width and frame count; a missing entry
        // stays 0, which init treats as not specified.
        if ((temp = (Integer)SpriteCache.getData(resId, 1)) != null)
            frw = temp;
        if ((temp = (Integer)SpriteCache.getData(resId, 2)) != null)
            frm = temp;
        this.init(resId, frw, frm);
    }
    
    /** Draws any part of the given image as specified by the parameters. */
    public static void drawClipped(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor )
    {
        // The current clip is saved so that it can be restored once the narrower clip has done its
        // job.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        
        // The anchor is turned into a top-left corner; for example HCENTER with w 20 and x 50
        // gives x 40.
        if( (anchor & Graphics.HCENTER) != 0 )
        {
            x -= w / 2;
        }
        else if( (anchor & Graphics.RIGHT) != 0 )
        {
            x -= w;
        }
        
        /** Vertical alignment */
        if( (anchor & Graphics.VCENTER) != 0 )
        {
            y -= h / 2;
        }
        else if( (anchor & Graphics.BOTTOM) != 0 )
        {
            y -= h;
        }
        
        // clipRect intersects with the existing clip, and drawing the image at x-sx, y-sy puts
        // source pixel (sx, sy) at (x, y), so only the w by h window shows.
        g.clipRect( x, y, w, h );
        g.drawImage( image, x-sx, y-sy, Graphics.LEFT|Graphics.TOP );
        
        g.setClip( cx, cy, cw, ch );
    }
    
    private static void drawClippedAnchored(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor )
    {
        SpriteSheet.drawRegion(g, image, sx, sy, w, h, 2, x, y, anchor);
    }
    
    private static void drawRegion( Graphics g, Image image, int x, int y, int w, int h, int transray, int x_dest, int y_dest, int anchor )
    {
        // always drawn with transform 2 (mirrored), whatever transray says
        g.drawRegion(image, x, y, w, h, 2, x_dest, y_dest, anchor);
    }
    
    /**
     * Column 2 of a frame-table entry is the frame width in the layout given in drawFrame; without
     * a table the result is 0.
     */
    final int getFrameOffset(int id)
    {
        if (frameTable != null)
        {
            return frameTable.frames[id][2];
        }
        return 0;
    }
    
    public final void drawFrame(Graphics g, int x, int y, int frame, int anchor)
    {
        // Frame numbers outside 0 to frameCount-1 draw nothing.
        if ( frame < 0 || frame >= frameCount  ) return;
        Image img;
        if ((img = SpriteCache.loadImage(imageId)) != null)
        {
            if (frameCount == 1 && frameTable == null)
            {
                try { g.drawImage(img, x, y, anchor); }
                catch (Throwable t){t.printStackTrace();}
            }
            else if (frameTable != null)
            {
                // horizontal alignment
                if ((anchor & Graphics.HCENTER) != 0)
                    x -= frameWidth/2;
                else if ((anchor & Graphics.RIGHT) != 0)
                    x -= frameWidth;
                // vertical alignment
                if ((anchor & Graphics.VCENTER) != 0)
                    y -= imageHeight/2;
                else if ((anchor & Graphics.BOTTOM) != 0)
                    y -= imageHeight;
                // frame entry: x offset, y offset, width, height, source x, source y
                int[] frms = frameTable.frames[frame];
                // The anchor has already been applied against the whole cell, so 0 is passed,
                // which drawClipped treats as top-left; the entry's offsets then place the frame
                // inside the cell.
                SpriteSheet.drawClipped(g, img, x+frms[0], y+frms[1], frms[4], frms[5], frms[2], frms[3], 0);
            }
            else
            {
                // Strip layout: frame 3 with a frame width of 16 reads source x 48 across the full
                // image height.
                SpriteSheet.drawClipped(g, img, x, y, frame*frameWidth, 0, frameWidth, imageHeight, anchor);
            }
        }
    }
    
    /**
     * Draws a frame clipped to wi by hi instead of its own size, always centred on x and y; frame
     * is not range-checked, and a plain strip sheet draws nothing here.
     */
    public final void drawFrameAt( Graphics g, int x, int y, int wi, int hi, int frame, int anchor )
    {
        Image img;
        if ((img = SpriteCache.loadImage(imageId)) == null)
            return;
        if (frameCount == 1 && frameTable == null)
        {
            try { SpriteSheet.drawClipped(g, img, x, y, 0, 0, wi, hi, Graphics.HCENTER | Graphics.VCENTER); }
            catch (Throwable t){t.printStackTrace();}
        }
        else if (frameTable != null)
        {
            x = x -frameWidth/2;
            y = y -imageHeight/2;
            int[] frms = frameTable.frames[frame];
            SpriteSheet.drawClipped(g, img, x+frms[0], y+frms[1], frms[4], frms[5], wi, hi, 0);
        }
    }
    
    public final void drawCurrentFrame(Graphics g, int x, int y, int anchor)
    {
        if (animation == null)
        {
            drawFrame(g, x, y, 0, anchor);
        }
        else
        {
            // An attached animation supplies the frame index; without one, frame 0 is drawn.
            drawFrame(g, x, y, animation.getCurrentIndex(), anchor);
        }
    }
    
    public final void drawAboveAnchor(Graphics g, int x, int y, int frame, int alignment)
    {
        if (frameCount < 0)
        {
            return;
        }
        Image img;
        if ((img = SpriteCache.loadImage(imageId)) == null)
        {
            return;
        }
        if (frameCount == 1 && frameTable == null)
        {
            // A single-frame image is drawn through drawRegion anchored at its bottom-left corner,
            // so y is the line it stands on.
            try{ SpriteSheet.drawRegion(g, img, 0, 0, frameWidth, imageHeight, 2, x, y, Graphics.BOTTOM|Graphics.LEFT);}catch(
                    Throwable t){t.printStackTrace();}
        }
        else if (frameTable != null)
        {
            // Moves y up by the frame height so that a table frame sits above y rather than below
            // it.
            y = y - imageHeight;
            int[] frms = frameTable.frames[frame];
            SpriteSheet.drawClippedAnchored(g, img, x+frms[0], y+frms[1], frms[4], frms[5], frms[2], frms[3], 0);
        }
        else
        {
            int index = frame;
            SpriteSheet.drawClippedAnchored(g, img, x, y, index*frameWidth, 0, frameWidth, imageHeight, Graphics.BOTTOM|Graphics.LEFT);
        }
    }
    
    public final int getFrameCount()
    {
        return frameCount;
    }
    
    public final int getFrameWidth()
    {
        return frameWidth;
    }
    
    public final int getImageHeight()
    {
        return imageHeight;
    }
    
    private void init(int imgId, int forcedFrameWidth, int forcedFrameCount )
    {
        imageId = imgId;
        frameWidth = forcedFrameWidth;
        frameCount = forcedFrameCount;
        Image img;
        // If the image fails to load, width, height, animation and frame table stay empty and the
        // forced values are kept unchanged.
        if ((img = SpriteCache.loadImage(imgId)) != null)
        {
            imageWidth = img.getWidth();
            imageHeight = img.getHeight();
            // A count wins over a width: a 64-pixel image with count 4 gets width 16; width 16
            // alone gives count 4; neither gives one frame 64 wide.
            if (frameCount > 0)
            {
                // FRAME COUNT SPECIFIED - IGNORE FRAME WIDTH
                frameWidth = imageWidth / frameCount;
            }
            else if (frameWidth > 0)
            {
                // FRAME WIDTH SPECIFIED - IGNORE FRAME COUNT
                frameCount = imageWidth / frameWidth;
            }
            else
            {
                // NEITHER SPECIFIED
                frameCount = 1;
                frameWidth = imageWidth;
            }
            // load timer from file if available
            animation = SpriteCache.findAnimation(imgId);
            frameTable = SpriteCache.findFrameTable(imgId);
            if (frameTable != null)
            {
                // A frame table overrides the image height and splits its own frame width across
                // frameCount.
                imageHeight = frameTable.frameHeight;
                frameWidth = frameTable.frameWidth / frameCount;
            }
        }
    }
}
