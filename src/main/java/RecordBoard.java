/*
 * Stores one level number in one record store and score entries in another, and draws two screens
 * from the entries. Each entry is an int score followed by a UTF level string; addEntry writes
 * that layout and matches, compare and both draw methods read it back. The class is its own
 * RecordFilter and RecordComparator, so the filter field is shared state: each draw method sets it
 * before calling enumerateRecords, and the enumeration then keeps only entries for that level,
 * sorted by ascending score. drawRanking also deletes entries ranked below tenth.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordBoard implements RecordComparator, RecordFilter {
	private String levelStoreName, entryStoreName;
	/**
	 * Level string that matches accepts; while null, matches rejects every record. It is left set
	 * after a draw method returns.
	 */
	private String filter=null;
	
	public RecordBoard(String levelStoreName, String entryStoreName) {
		this.levelStoreName=levelStoreName;
		this.entryStoreName=entryStoreName;
	}
	
	/**
	 * Writes the level as a 4-byte int. An empty store gets a new record; otherwise record ID 1 is
	 * overwritten, so the store holds a single record as long as only this method writes to it.
	 * Any failure is silently ignored.
	 */
	public final void saveLevel(int level) {
		RecordStore recordStore=null;
		ByteArrayOutputStream byteStream=null;
		DataOutputStream dataStream=null;
		
		try {
			recordStore=RecordStore.openRecordStore(levelStoreName, true);
			byteStream=new ByteArrayOutputStream();
			dataStream=new DataOutputStream(byteStream);
			
			dataStream.writeInt(level);
			
			byte[] bArr=byteStream.toByteArray();
			
			if(recordStore.getNumRecords()==0) {
				recordStore.addRecord(bArr, 0, bArr.length);
			}
			else {
				recordStore.setRecord(1, bArr, 0, bArr.length);
			}
		}
		catch(Exception e) {
		}
		finally {
			if(dataStream!=null) {
				try {
					dataStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(byteStream!=null) {
				try {
					byteStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(recordStore!=null) {
				try {
					recordStore.closeRecordStore();
				}
				catch(RecordStoreException e) {
				}
			}
		}
	}
	
	/**
	 * Returns 1 when the store does not exist (opening with createIfNecessary false throws) or
	 * when record 1 cannot be read, since every exception is swallowed.
	 */
	public final int loadLevel() {		
		RecordStore recordStore=null;
		ByteArrayInputStream byteStream=null;
		DataInputStream dataStream=null;

		int maxLevel=1;
		
		try {
			recordStore=RecordStore.openRecordStore(levelStoreName, false);
			byte[] bArr=recordStore.getRecord(1);
			
			byteStream=new ByteArrayInputStream(bArr);
			dataStream=new DataInputStream(byteStream);
			
			maxLevel=dataStream.readInt();
		}
		catch(Exception e) {
		}
		finally {
			if(dataStream!=null) {
				try {
					dataStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(byteStream!=null) {
				try {
					byteStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(recordStore!=null) {
				try {
					recordStore.closeRecordStore();
				}
				catch(RecordStoreException e) {
				}
			}
		}
		
		return maxLevel;
	}
	
	/**
	 * Skips the leading score int and compares the level string with filter. If reading fails, str
	 * stays null and filter.equals(null) is false, so a malformed record is excluded.
	 */
	public final boolean matches(byte[] candidate) {
		if(filter==null)
			return false;
		
		ByteArrayInputStream bais=new ByteArrayInputStream(candidate);
		DataInputStream dis=new DataInputStream(bais);
		String str=null;
		try {
			dis.readInt();
			str=dis.readUTF();
		}
		catch(EOFException e) {
			System.out.println(e);
			e.printStackTrace();
			
		}
		catch(IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		finally {
			try {
				dis.close();
			}
			catch(IOException e) {}
			try {
				bais.close();
			}
			catch(IOException e) {}
		}
		return filter.equals(str);
	}
	
	/**
	 * Orders records by ascending score, so an enumeration returns the lowest score first. For
	 * example, 30 against 45 gives PRECEDES. If either read fails, any score not yet read stays 0
	 * for the comparison.
	 */
	public final int compare(byte[] rec1, byte[] rec2) {
		ByteArrayInputStream bais1=new ByteArrayInputStream(rec1);
		DataInputStream dis1=new DataInputStream(bais1);
		ByteArrayInputStream bais2=new ByteArrayInputStream(rec2);
		DataInputStream dis2=new DataInputStream(bais2);
		int score1=0;
		int score2=0;
		try {
			score1=dis1.readInt();
			score2=dis2.readInt();
		}
		catch(EOFException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		catch(IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		finally {
			try {
				dis2.close();
			}
			catch(IOException e) {}
			try {
				bais2.close();
			}
			catch(IOException e) {}
			try {
				dis1.close();
			}
			catch(IOException e) {}
			try {
				bais1.close();
			}
			catch(IOException e) {}
		}
		
		if(score1 > score2)
			return RecordComparator.FOLLOWS;
		else if(score1 < score2) // score1 < score2
			return RecordComparator.PRECEDES;
		else // score1 == score2
			return RecordComparator.EQUIVALENT;
	}
	
	/**
	 * Appends a new record with the same int-then-UTF layout that matches and compare parse.
	 * Earlier entries are never replaced here; drawRanking trims the list.
	 */
	public final void addEntry(int score, String level) {
		RecordStore recordStore=null;
		ByteArrayOutputStream byteStream=null;
		DataOutputStream dataStream=null;

		try {
			recordStore=RecordStore.openRecordStore(entryStoreName, true);
			byteStream=new ByteArrayOutputStream();
			dataStream=new DataOutputStream(byteStream);
			
			dataStream.writeInt(score);
			dataStream.writeUTF(level);
		}
		catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		// A null store means opening failed, and byteStream may also be null then, so the method
		// returns before calling toByteArray.
		if(recordStore==null)
			return;
		
		byte[] bArr=byteStream.toByteArray();
		
		try {
			recordStore.addRecord(bArr, 0, bArr.length);
		}
		catch(RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		finally {
			if(dataStream!=null) {
				try {
					dataStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(byteStream!=null) {
				try {
					byteStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(recordStore!=null) {
				try {
					recordStore.closeRecordStore();
				}
				catch(RecordStoreException e) {
				}
			}
		}
		
	}
	
	/**
	 * Clears the screen, draws a title, then for levels "1" to "6" draws only the first entry of
	 * the filtered, sorted enumeration, which is that level's lowest score. A level with no entry
	 * leaves an empty row.
	 */
	public final void drawRecords(Graphics g, int width, int height) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		g.setColor(0xff0000);
		g.drawString("Рекорды", width/2, 10, Graphics.TOP|Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		
		RecordStore recordStore=null;
		ByteArrayInputStream byteStream=null;
		DataInputStream dataStream=null;
		
		StringBuffer sb=new StringBuffer();
		String currentEntry;
		currentEntry="";
		
		try {
			recordStore=RecordStore.openRecordStore(entryStoreName, true);
			
			for(int i=0; i < 6; i++) {
				// Must be set before enumerateRecords, because the enumeration calls matches with
				// this value.
				filter = Integer.toString(i+1);
				RecordEnumeration recEnum=
					recordStore.enumerateRecords(this, this, true);
				
				if(recEnum.hasNextElement()) {
					int numID=recEnum.nextRecordId();
					byteStream=new ByteArrayInputStream(recordStore.getRecord(numID));
					dataStream=new DataInputStream(byteStream);
					
					try {
						int entryScore=dataStream.readInt();
						String entryLevel=dataStream.readUTF();
						sb.append('第').append(entryLevel).append(": ")
						.append(entryScore).append(" Сек");
						currentEntry=sb.toString();
						sb.delete(0, sb.length());
						// Rows are 45 pixels apart and keyed to the level, so level 3 is drawn at
						// y = 135.
						g.drawString(currentEntry, 68, (i+1)*45, Graphics.LEFT|Graphics.TOP);
					}
					catch(EOFException e) {
						System.out.println(e);
						e.printStackTrace();
					}
				}
			}
		}
		catch(RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		catch(IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		finally {
			if(dataStream!=null) {
				try {
					dataStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(byteStream!=null) {
				try {
					byteStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(recordStore!=null) {
				try {
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException e) {
				}
			}
		}
	}
	
	/**
	 * Clears the screen, draws the level as a heading, then lists every entry for that level from
	 * lowest score up, numbered from 1.
	 */
	public final void drawRanking(String level, Graphics g, int width, int height) {
		int count=1;
		
		StringBuffer sb=new StringBuffer();
		String shownRank=null;
		sb.append('第').append(level).append("");
		shownRank=sb.toString();
		sb.delete(0, sb.length());
		
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setColor(0xff0000);
		g.drawString(shownRank, width/2, 10, Graphics.TOP|Graphics.HCENTER);
		
		g.setColor(0xFFFFFF);
		// Sets the shared filter that matches reads during the enumeration below.
		filter = level;
		
		RecordStore recordStore=null;
		ByteArrayInputStream byteStream=null;
		DataInputStream dataStream=null;
		
		String shownEntry;
	
		try {
			recordStore=RecordStore.openRecordStore(entryStoreName, true);
			RecordEnumeration recEnum=
				recordStore.enumerateRecords(this, this, true);

			while(recEnum.hasNextElement()) {
				int id=recEnum.nextRecordId();
				byteStream = new ByteArrayInputStream(recordStore.getRecord(id));
				dataStream = new DataInputStream(byteStream);

				int entryScore = dataStream.readInt();
				// Reads past the level string only to finish the record; the filter has already
				// fixed it to this level.
				dataStream.readUTF();

				sb.append(count).append(")- ").append(entryScore).append(" Сек");
				shownEntry=sb.toString();
			
				sb.delete(0, sb.length());
				// Rows start at y = 35 for rank 1 and step by 20, so rank 10 is drawn at y = 215.
				g.drawString(shownEntry, 82, 15+count*20, Graphics.LEFT|Graphics.TOP);
				count++;

				// count is one past the rank just drawn, so this first holds after rank 11 has
				// been drawn (count becomes 12). Ranks 11 and later are drawn once and then
				// deleted, which leaves at most ten entries for this level.
				if(count>11)
					recordStore.deleteRecord(id);
			}
		}
		catch(RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		catch(IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		finally {
			if(dataStream!=null) {
				try {
					dataStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(byteStream!=null) {
				try {
					byteStream.close();
				}
				catch(IOException e) {
				}
			}
			
			if(recordStore!=null) {
				try {
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException e) {
				}
			}
		}
	}
}
