/*
 * Keeps a static table of numbered slots, filled by load() from a definition file and looked up by
 * index through findEntry, so load must run before any query. Each image is created on first
 * request and cached in its slot. A global counter stamps every use, and when creation fails the
 * least recently stamped slots are dropped before a retry. Slots also carry typed definition
 * items. Byte records are spread over record stores, fifteen per store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SpriteCache {
	private static long      usedBytes = 0;
	private static Class     midletClass = null;

	private static Class getMidletClass() {
		if (midletClass == null) {
			try {
				midletClass = Class.forName("javax.microedition.midlet.MIDlet");
			} catch (Exception e) {e.printStackTrace();}
		}
		return midletClass;
	}

	/**
	 * Standard CRC-32 table (reflected polynomial 0xedb88320), the checksum PNG chunks carry; it
	 * is built once, when the class loads.
	 */
	private static int crcTable [] = new int [256];
	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) != 0) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			crcTable [n] = c;
		}
	}

	private static SaveSlot entries [] = null;

	protected static long accessCounter = 0;

	/**
	 * Stays true while every slot's index equals its array position, which lets findEntry index
	 * directly; load clears it otherwise.
	 */
	private static boolean  indexed = true;

	protected SpriteCache() {}

	protected static SaveSlot findEntry(int index) {
		if (entries == null) return null;
	
		SaveSlot entry = null;

		if (indexed) {
			if ((index >= 0) && (index < entries.length)) 
				entry = entries[index];			
		
		} else {
			// Binary search over the half-open range [min, max), which needs slots sorted by
			// ascending index; a match collapses the range onto the middle. E.g. with indexes 2,
			// 5, 9 and a search for 9: the middle slot holds 5, so min becomes 2 and the loop ends
			// on entries[2].
			int min = 0;
			int max = entries.length;
	
			int rc;
			
			while (max > (min + 1)) { 
				if ((rc = entries [(min + max) / 2].index - index) == 0) {
					min = (min + max) / 2;
					max = min;
				} else if (rc > 0)
					max = (min + max) / 2;
				else
					min = (min + max) / 2 + 1;
			}
			entry =  (min < entries.length && entries [min].index == index) ? entries [min] : null;
		}

		return entry;
	}

	private static void allocateEntries(int count) {
		entries = new SaveSlot [(count)];
		for (int i = 0; i < count; i++) entries[i] = new SaveSlot();
	}

	private static Vector loaders = new Vector();

	protected static Image loadImage(int index) {
		SaveSlot entry = findEntry(index);
		if (entry == null) throw new RuntimeException("Unable to load sp image " + index);
		
		// The stamp is set before the cache check, so hits also count as recent use.
		entry.timestamp = accessCounter++;
		if (entry.payload != null) return (Image) entry.payload;

		try {
			Image img = null;
			if (loaders.size() > 0) {
				Vector ldrv = new Vector ();
				for (int i = 0; i < loaders.size(); i++) {
					Counter ldr = (Counter) loaders.elementAt(i);
					// Only index 0 gathers the Counter objects and takes the palette path; every
					// other index is created straight from "/" plus its number.
					if (index == 0) ldrv.addElement(ldr);
				}
				if (ldrv.size() > 0) {
					Counter ldrs [] = new Counter [ldrv.size()];
					for (int i = 0; i < ldrv.size(); i++)
						ldrs[i] = (Counter) ldrv.elementAt(i);
					img = loadImageWithPalette(ldrs, "/" + index);
				} else 
					img = Image.createImage("/" + index);
			} else
				img = Image.createImage("/" + index);
	
			entry.payload = img;
			// Adds width times height, a pixel count; evictImage subtracts the same amount.
			usedBytes += img.getWidth() * img.getHeight();
		} catch (Throwable e) {return retryLoadImage(index);}
		return (Image) entry.payload;
	}
	
	/**
	 * Drops one slot and, if that worked, up to twelve more, then runs garbage collection and
	 * retries. Each retry needs at least one eviction, so the recursion ends by throwing once
	 * nothing is left to free.
	 */
	private static Image retryLoadImage(int recordIndex) {
		if (evictImage() > 0) {
			for(int i=0; i<12; i++){			//remove a lot of entrys
				evictImage();
			}
			System.gc();
			return loadImage(recordIndex);
		}
		throw new RuntimeException("out of memory loading file " + recordIndex);	
	}

	private static int evictImage() {
		// Picks the active slot holding an image or data with the smallest stamp below
		// accessCounter, and the earliest slot wins ties. Returns 1 if a slot was cleared, 0
		// otherwise.
		int evictIndex = -1;
		long minTimestamp = accessCounter;
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].active 
			&& (entries[i].payload != null || entries[i].data != null)
			&& minTimestamp > entries[i].timestamp) {
				minTimestamp = entries[i].timestamp;
				evictIndex = (int)i;
			}
		}

		if (evictIndex >= 0) {
			if (entries[evictIndex].payload instanceof Image) {
				Image evictImg = (Image) entries[evictIndex].payload;
				usedBytes -= evictImg.getWidth() * evictImg.getHeight();
			}
			entries[evictIndex].payload = null;
			entries[evictIndex].data = null;
			return 1;

		} else
			return 0;
	}

	/**
	 * Returns the first PeriodicTimer in the slot's item list, or null; findFrameTable does the
	 * same for FrameTable.
	 */
	protected static PeriodicTimer findAnimation(int index) {
		SaveSlot entry;
		if ((entry = findEntry(index)) == null) return null;

		if (entry.items == null) return null;
		for (int i = 0; i < entry.items.length; i++)
			if (entry.items[i] instanceof PeriodicTimer)
				return (PeriodicTimer) entry.items[i];
			
		return null;
	}

	protected static FrameTable findFrameTable(int index) {
		SaveSlot entry;
		if ((entry = findEntry(index)) == null) return null;

		if (entry.items == null) return null;
		for (int i = 0; i < entry.items.length; i++)
			if (entry.items[i] instanceof FrameTable)
				return (FrameTable) entry.items[i];
			
		return null;
	}

	protected static Object getData(int index, int item) {
		SaveSlot entry;
		if ((entry = findEntry(index)) == null) return null;

		if (entry.items == null) return null;
		if (item >= entry.items.length) return null;

		return entry.items[item];
	}

	protected static void load(String fileName) throws IOException {
		DataInputStream is;
		
		is = new DataInputStream(getMidletClass().getResourceAsStream(fileName));

		// The header holds four ints: the second is the slot count and the fourth the byte size of
		// the definition section.
		is.readInt();			// unused
		int scount = is.readInt();  // object count
		is.readInt();           // unused
		int dsize = is.readInt();	// definition size

		usedBytes = 0;
		allocateEntries(scount);
		
		// read object entries

		for (int i = 0; i < scount; i++) {
			// Each slot record is four ints, and only the first, the slot's index, is kept.
			entries[i].index = is.readInt();
			is.readInt(); // unused
			is.readInt(); // unused
			is.readInt(); // unused
			entries[i].data = null;
			entries[i].payload = null;
			entries[i].resource = null;
			entries[i].items = null;

			// This flag must be settled before the definitions are read, since findEntry uses it
			// to choose a direct or a binary lookup.
			if (entries[i].index != i) indexed = false;
		}
		
		// read object definitions

		while (dsize > 0) {
			int index = is.readInt(); dsize -= 4;
			int objnum = is.readInt(); dsize -= 4;
			SaveSlot e;
			e = findEntry(index);
			e.items = new Object [objnum];
			
			for (int i = 0; i < objnum; i++) {
				// Item types: 0 is an Integer; 1 is a zero-terminated string counted as length
				// plus one; 2 is a length-prefixed int array; 3 and 4 are such arrays wrapped in a
				// FrameTable or a PeriodicTimer. Any other type reads nothing and leaves the item
				// null.
				int itemType = is.readInt(); dsize -= 4;
				switch (itemType) {
					case 0:
						e.items[i] = new Integer(is.readInt()); dsize -= 4;
						break;
					case 1:
						e.items[i] = (Object) readString(is);
						dsize -= ((String) e.items[i]).length() + 1;
						break;
					case 2:
						int arrayl = is.readInt();
						dsize -= 4;
						e.items[i] = (Object) (new int [arrayl]);
						for (int j = 0; j < arrayl; j++) {
							((int []) e.items[i])[j] = is.readInt(); dsize -= 4;
						}
						break;
					case 3:
						int arrayl2 = is.readInt(); dsize -= 4;
						int [] array2 = new int [arrayl2];
						for (int j = 0; j < arrayl2; j++) {
							array2 [j] = is.readInt(); dsize -= 4;
						}
						e.items[i] = (Object) (new FrameTable(array2));
						break;
					case 4:
						int arrayl3 = is.readInt(); dsize -= 4;
						int [] array3 = new int [arrayl3];
						for (int j = 0; j < arrayl3; j++) {
							array3 [j] = is.readInt(); dsize -= 4;
						}
						e.items[i] = (Object) (new PeriodicTimer(array3));
						break;
					default:
						break;
				}

			}
		}

		is.close();
	}
	
	/**
	 * If a read fails partway, it returns whatever was gathered so far.
	 */
	protected static byte [] readResource(String resource) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataInputStream is = new DataInputStream(getMidletClass().getResourceAsStream(resource));
		byte buffer[] = new byte[256];
		try {
			for (int i = is.read(buffer); i > 0; i = is.read(buffer)) 
				baos.write(buffer, 0, i);
			is.close();
		} catch (Exception e) {
			try {
				is.close(); 
				return baos.toByteArray();
			} catch (Exception ee) {
				return null;
			}
		}
		return baos.toByteArray();
	}

	/**
	 * Reads bytes up to a zero terminator, widening each to a char.
	 */
	private static String readString(DataInputStream is) {
		String s = "";
		int ib;
		
		try {
			while ((ib = is.read()) != 0)
				s += (char) ib;
		} catch (Exception ignored) {
		}
		return s;
	
	}

	/**
	 * Returns true only if the slot held an image, data or a resource.
	 */
	public static boolean clearEntry(int index) {
		SaveSlot entry;
		if ((entry = findEntry(index)) == null) return false;

		boolean found = (entry.data != null) || (entry.payload != null) || (entry.resource != null);
		entry.data = null;
		entry.payload = null;
		entry.resource = null;
		entry.type = 0;
		return found;
	}

	/**
	 * Maps recordIndex to store "rmsrr" plus recordIndex / 15 and to record id recordIndex % 15 +
	 * 1, because record ids start at 1. E.g. 37 goes to store rmsrr2, record 8.
	 */
	protected static int writeRecord(int recordIndex, byte [] data) {
		RecordStore rs;
		try {
			int size = data.length;
			
			int storeNumber = recordIndex / 15;
			int storeEntry  = recordIndex % 15 + 1; //+1 needet because no record have id 0
	
			rs = openStore(storeNumber);
	
			// setRecord needs an existing id, so one-byte filler records are appended until the
			// target exists. E.g. with next id 3 and target 5, records 3, 4 and 5 are added.
			if (storeEntry >= rs.getNextRecordID()) {
				// fill the gap up to the wanted id with one byte records
				byte [] filler = null;
				int nextId = rs.getNextRecordID();
				while (storeEntry >= nextId++) {
					if (filler == null) filler = new byte [1];
					rs.addRecord(filler, 0, filler.length);
				}
			}
	
			// The store is closed before the error goes to the outer handler, which reports it and
			// returns -1.
			try {
				rs.setRecord(storeEntry, data, 0, size);
				rs.closeRecordStore();
			} catch (Exception e) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {}
				throw e;
			}
	
			return data.length;
		} catch (Exception e) {
			MessagePopup.setMessage("error writing rms " + recordIndex + ", " + e);
			return -1;		
		}
	}
	
	protected static byte [] readRecord(int recordIndex) {
		try {
			return readRecordInternal(recordIndex);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * getRecordSize throws for an id never added, leaving s at -1. A store that failed to open
	 * also lands in the catch, so the result is false.
	 */
	protected static boolean hasRecord(int recordIndex) {
		int storeNumber = recordIndex / 15;
		int storeEntry  = recordIndex % 15 + 1; //+1 needet because no record have id 0
		RecordStore rs;

		rs = openStore(storeNumber);
	
		int s = -1;
		try {
			s = rs.getRecordSize(storeEntry);
			rs.closeRecordStore();
		} catch (Exception e) {
			try {
				rs.closeRecordStore();
			} catch (Exception ex){};
		}
		if (s >= 0)
			return true;
		else 	
			return false;
	}
	
	/**
	 * Returns null if the store can't be opened; callers then hit an exception on first use.
	 */
	private static RecordStore openStore(int storeNumber){
		RecordStore rs = null;
		String storeName = "rmsrr" + storeNumber;
		
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			
		} catch (Exception e) {}
	
		return rs;
	}
	
	private static byte [] readRecordInternal(int recordIndex) throws Exception {
		int storeNumber = recordIndex / 15;
		int storeEntry  = recordIndex % 15 + 1; //+1 needet because no record have id 0
	
		RecordStore rs = openStore(storeNumber);
		try {
			byte [] buf = rs.getRecord(storeEntry);
			rs.closeRecordStore();
			return buf;
		} catch (Exception e) {			
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {};
			throw e;
		}

	}

	private static int toUnsigned(byte b) {
		if (b < 0) return b + 256;
		return b;	
	}

	private static Image loadImageWithPalette(Counter [] ldrs, String resource) {
		try {
			byte [] img = readResource(resource);
			byte [] img2;
			int index = 8;
			int lastidat = -1;
			int length = 0;
			int ptr;

			while (true) {
				// Walks the chunks that follow the 8-byte PNG signature. Only the low two bytes of
				// each length are read, and index ends up on the chunk type.
				index += 2; ptr = ((img[index++] & 0xff) << 8) + (img[index++] & 0xff);
							
				if (img[index] == 'P'
					&& img[index + 1] == 'L'
					&& img[index + 2] == 'T'
					&& img[index + 3] == 'E') {
					length = ptr;
					lastidat = index + 4;

					for (int i = lastidat; i < lastidat + length; i += 3) {
						int rgb = (toUnsigned(img[i]) << 16) + (toUnsigned(img[i + 1]) << 8) + toUnsigned(img[i + 2]);
						for (int ldri = 0; ldri < ldrs.length; ldri++)
						{
							if (rgb == 0) {
								img[i] = (byte) 0;
								img[i + 1] = (byte) 0;
								img[i + 2] = (byte) 0;
							}
						}
					}
				} else if (img[index] == 'I'
					&& img[index + 1] == 'E'
					&& img[index + 2] == 'N'
					&& img[index + 3] == 'D') {
	
					if (lastidat < 0) {
						return Image.createImage(resource);
					}

					// recompute the palette chunk crc over chunk type and data
					length += 4;
					lastidat -= 4;

					int l = length;
					int crcValue = 0xffffffff;
					while (l > 0) {
						crcValue = crcTable[(crcValue ^ img[lastidat++]) & 0xff] ^ (crcValue >>> 8) ;					
						l--;
					}

					crcValue = ~crcValue;

					img[lastidat++] = (byte) (crcValue >> 24);
					img[lastidat++] = (byte) (crcValue >>> 16);
					img[lastidat++] = (byte) (crcValue >>> 8);
					img[lastidat] = (byte) (crcValue);

					img2 = img;

					Image ret = Image.createImage(img2, 0, img2.length);
	
					return ret;
				}

				// Skips the type, data and CRC. E.g. IHDR at 8: the length 13 is read from bytes
				// 10-11, and index goes 12 + 13 + 8 = 33, the next chunk's start.
				index += ptr + 8;
			}
		} catch (Exception e) {e.printStackTrace();
			// Falls back to the plain resource, or returns null if that also fails.
			try {
				Image ret = Image.createImage(resource);
				return ret;
			} catch (Exception ex) {
				return null;
			}
		}
	}
}
