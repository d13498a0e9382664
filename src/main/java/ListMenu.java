/*
 * Holds a title followed by selectable entries, each wrapped by ScrollText at a fixed width and
 * stored with an integer id in a Vector. Element 0 is always the title, so once an entry exists
 * selectedItem stays within 1..size-1. handleKey cycles the selection and returns the selected id,
 * and paint draws the title with only the current entry below it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu
{
  private Vector items = new Vector(2, 1);
  private int width;
  private BitmapFont font;
  private int wrapWidth;
  private int selectedItem = 0;
  
  public ListMenu(String title, int firstItemId, int wrapWidth, BitmapFont font)
  {
    this.items = new Vector();
    this.selectedItem = 0;
    this.wrapWidth = wrapWidth;
    this.font = font;
    ScrollText text = new ScrollText(title, this.wrapWidth, this.font);
    // width starts as the title's wrapped height plus 15; addItem raises it to the title height
    // plus the tallest entry plus 15.
    this.width = text.getHeight();
    this.width += 15;
    this.items.addElement(new CacheSlot(text, firstItemId));
  }
  
  public final void setSelectedIndex(int index)
  {
    // Callers count entries from 0, so the shift skips the title; out-of-range values are ignored.
    // With two entries (size 3), index 1 becomes 2 and is kept, while index 2 becomes 3 and is
    // dropped.
    index++;
    if ((index <= 0) || (index >= this.items.size()))
      return;
    this.selectedItem = index;
  }
  
  public final void addItem(String title, int id)
  {
    ScrollText text = new ScrollText(title, this.wrapWidth, this.font);
    int titleWidth = ((CacheSlot)this.items.elementAt(0)).target.getHeight();
    this.width = Math.max(this.width, titleWidth + text.getHeight() + 15);
    // The first entry added becomes selected; until then selectedItem is 0 and getSelectedId
    // returns the title's id.
    if (this.items.size() == 1)
      this.selectedItem = 1;
    this.items.addElement(new CacheSlot(text, id));
  }
  
  public final int handleKey(int key)
  {
    switch (key)
    {
    case 2: 
      if (hasMultipleItems())
      {
        // Moving up from entry 1 wraps to the last entry, never to the title.
        this.selectedItem -= 1;
        if (this.selectedItem <= 0)
          this.selectedItem = (this.items.size() - 1);
        return getSelectedId();
      }
      
      break;
    case 3: 
      if (hasMultipleItems())
      {
        this.selectedItem += 1;
        if (this.selectedItem == this.items.size())
          this.selectedItem = 1;
        return getSelectedId();
      }
      
      break;
    // Key 4 advances like key 3 but returns an id even when there are no entries, in which case
    // that id is the title's.
    case 4: 
      if (hasMultipleItems())
      {
        this.selectedItem += 1;
        if (this.selectedItem == this.items.size())
          this.selectedItem = 1;
      }
      return getSelectedId();
    }
    
    // Other keys, and keys 2 and 3 when there are no entries, return -1.
    return -1;
  }
  
  
  public final int getSelectedId()
  {
    return ((CacheSlot)this.items.elementAt(this.selectedItem)).index;
  }
  
  
  private boolean hasMultipleItems()
  {
    return this.items.size() > 1;
  }
  
  public final void paint(Graphics g, int x, int y, int w)
  {
    CacheSlot title = (CacheSlot)this.items.elementAt(0);
    title.target.paintLines(g, x, y, w);
    y += title.target.getHeight();
    CacheSlot selectedMenu = (CacheSlot)this.items.elementAt(this.selectedItem);
    // The entry line is drawn only when at least one entry exists.
    if (hasMultipleItems())
      selectedMenu.target.paintLines(g, x, y, w);
  }
  
  public final int getWidth()
  {
    return this.width;
  }
}
