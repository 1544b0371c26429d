package callanex.core.parameters;

public class TxToneDCSStationParameter extends AbstractStationParameter {
	protected static int _id = 1;
	public static final String[] suggest = new String[] {"Выкл", "67,0", "69,3", "71,9", "74,4", "77,0", "79,7", "82,5", "85,4", "88,5", "91,5", "94,8", "97,4", "100,0", "103,5",
		"107,2", "110,9", "114,8", "118,8", "123,0", "127,3", "131,8", "136,5", "141,3", "146,2", "151,4", "156,7",
		"159,8", "162,2", "165,5", "167,9", "171,3", "173,8", "177,3", "179,9", "183,5", "186,2", "189,9", "192,8",
		"196,6", "199,5", "203,5", "206,5", "210,7", "218,1", "225,7", "229,1", "233,6", "241,8", "250,3", "254,1",
		"D023", "D025", "D026", "D031", "D032", "D036", "D043", "D047", "D051", "D053", "D054", "D065",
		"D071", "D072", "D073", "D074", "D114", "D115", "D116", "D122", "D125", "D131", "D132", "D134",
		"D143", "D145", "D152", "D155", "D156", "D162", "D165", "D172", "D174", "D205", "D212", "D223",
		"D225", "D226", "D243", "D244", "D245", "D246", "D251", "D252", "D255", "D261", "D263", "D265",
		"D266", "D271", "D274", "D306", "D311", "D315", "D325", "D331", "D332", "D343", "D346", "D351",
		"D356", "D364", "D365", "D371", "D411", "D412", "D413", "D423", "D431", "D432", "D445", "D446",
		"D452", "D454", "D455", "D462", "D464", "D465", "D466", "D503", "D506", "D516", "D523", "D526",
		"D532", "D546", "D565", "D606", "D612", "D624", "D627", "D631", "D632", "D654", "D662", "D664",
		"D703", "D712", "D723", "D731", "D732", "D734", "D743", "D754",
		"D023I", "D025I", "D026I", "D031I", "D032I", "D036I", "D043I", "D047I", "D051I", "D053I", "D054I", "D065I",
		"D071I", "D072I", "D073I", "D074I", "D114I", "D115I", "D116I", "D122I", "D125I", "D131I", "D132I", "D134I",
		"D143I", "D145I", "D152I", "D155I", "D156I", "D162I", "D165I", "D172I", "D174I", "D205I", "D212I", "D223I",
		"D225I", "D226I", "D243I", "D244I", "D245I", "D246I", "D251I", "D252I", "D255I", "D261I", "D263I", "D265I",
		"D266I", "D271I", "D274I", "D306I", "D311I", "D315I", "D325I", "D331I", "D332I", "D343I", "D346I", "D351I",
		"D356I", "D364I", "D365I", "D371I", "D411I", "D412I", "D413I", "D423I", "D431I", "D432I", "D445I", "D446I",
		"D452I", "D454I", "D455I", "D462I", "D464I", "D465I", "D466I", "D503I", "D506I", "D516I", "D523I", "D526I",
		"D532I", "D546I", "D565I", "D606I", "D612I", "D624I", "D627I", "D631I", "D632I", "D654I", "D662I", "D664I",
		"D703I", "D712I", "D723I", "D731I", "D732I", "D734I", "D743I", "D754I"};

	public TxToneDCSStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return "Декодер ПРД";
	}

	@Override
	public Object getValue() {
		// Returns the raw text, for example "D023I", not an index; a null v comes back as null.
		return v;
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		// Any object of another type gets the fallback text instead of help.
		if (o instanceof TxToneDCSStationParameter) return "Ввод значения поднесущей для передачи";
		return "Упс :)";
	};

}
