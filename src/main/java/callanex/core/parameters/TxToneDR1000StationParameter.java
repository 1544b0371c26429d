/*
 * Lists the DR1000 transmit tones and offers a static lookup from label to index. The first two
 * entries are replaced by localized off and auto words when the class loads.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class TxToneDR1000StationParameter extends AbstractStationParameter {
    private static final ResourceBundle strings = Language.getResourceBundle();
    protected static int _id = 1;
    /**
     * Only the tone literals stay as written; indices 0 and 1 are overwritten by the static block.
     * The extra 62,5 and 64,7 entries shift 67,0 to index 4.
     */
    public static final String[] suggest = new String[] {"Выкл", "Авто", "62,5", "64,7", "67,0", "69,3", "71,9", "74,4", "77,0", "79,7", "82,5", "85,4", "88,5", "91,5", "94,8", 
	"97,4", "100,0", "103,5", "107,2", "110,9", "114,8", "118,8", "123,0", "127,3", "131,8", "136,5", "141,3",
	"146,2", "151,4", "156,7", "159,8", "162,2", "165,5", "167,9", "171,3", "173,8", "177,3", "179,9", "183,5",
	"186,2", "189,9", "192,8", "196,6", "199,5", "203,5", "206,5", "210,7", "218,1", "225,7", "229,1", "233,6",
	"241,8", "250,3", "254,1"};
    static {
	// Runs once when the class loads, before any instance or lookup uses the array.
	suggest[0] = strings.getString("off");
	suggest[1] = strings.getString("auto");
    }
    
    /**
     * Does a linear search by exact equals; for example, "67,0" gives 4. The Russian literal at
     * index 0 no longer matches once the bundle text replaces it. Null or unknown text gives -1.
     */
    public static int getToneIdx(String v) {
	int ret = -1;
	
	for (int i=0; i<suggest.length; i++) {
	    if (suggest[i].equals(v)) {
		ret = i;
		break;
	    }
	}
	
	return ret;
    }
    
    public TxToneDR1000StationParameter() {
	super(_id++ + "");
    }

    @Override
    public String getName() {
	return strings.getString("ctcssDcsTx");
    }

    @Override
    public String[] getSuggest() {
	return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
	if (o instanceof TxToneDR1000StationParameter) return strings.getString("ctcssDcsTxHelp");
	return "Упс :)";
    }
    
    public void setEnabled(boolean e) {
        // Has no effect until the inherited jTextField is set.
        if (jTextField != null) jTextField.setEnabled(e);
    }
}
