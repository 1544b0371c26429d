/*
 * Holds one record entry: its file, date, address, direction and comment, fixed at construction,
 * plus a static address-to-alias table shared by every record. Two comparators sort records by
 * date.
 */
package cnt.forcom.utils;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecordItem  {
    /**
     * Plain HashMap with no locking; an address without an entry gives a null alias.
     */
    private static final Map<String, String> alias = new HashMap<String, String>();
    
    public static void addAlias(String addr, String newAlias) {
        
        // Replaces any alias already set for this address.
        alias.put(addr, newAlias);
        
    }
	
	protected final String comment;
	protected final File f;
	protected final String direction;
	protected final String addr;
	protected final Date date;

        /**
         * Compares the second date to the first, so a later date sorts ahead, giving descending
         * order; a null date throws NullPointerException.
         */
        public static final Comparator<RecordItem> OLDER_FIRST = new Comparator<RecordItem>() {
		@Override
		public int compare(RecordItem e1, RecordItem e2) {
			Date d1 = e1.getDate();
			Date d2 = e2.getDate();
			return (d2.compareTo(d1));
		}
	};
        
        /**
         * Ascending order: an earlier date sorts ahead.
         */
        public static final Comparator<RecordItem> OLDER_LAST = new Comparator<RecordItem>() {
		@Override
		public int compare(RecordItem e1, RecordItem e2) {
			Date d1 = e1.getDate();
			Date d2 = e2.getDate();
			return (d1.compareTo(d2));
		}
	};

	public RecordItem(Date date, File f, String comment, String addr,
			String direction) {
		this.comment = comment;
		this.direction = direction;
		this.addr = addr;
		this.date = date;
		this.f = f;
	}
        
        public String getAddr(){
            return addr;
        }
        
        public String getAlias(){
            return alias.get(this.getAddr());
        }

	public File getFile() {
		return f;
	}

	public String getComment() {
		return comment;
	}

	public String getDirection() {
		return direction;
	}

	public Date getDate() {
		return date;
	}



}
