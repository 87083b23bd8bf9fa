/*
 * Holds constant string tables and nothing else, grouped by the prefixes air, tv, wTV, DVD,
 * projector, fan and Netbox. Within a group the arrays are parallel: position i in a ...Bid array
 * and position i in the matching ...Name array (and airEnglishName for air) describe the same row.
 * A row whose name is a single capital letter has an empty bid, so each list is split into
 * lettered sections. The air and tv lists also open with a block of rows before their first
 * letter. There are no methods and no instance state: callers read the public static arrays
 * directly, and because final fixes only the array reference, a write to an element is seen by
 * every reader.
 */
package com.example.homeiot.infrared;

/**
 * Only static arrays live here, so an instance made through the implicit public constructor
 * carries no data of its own. The rule that keeps the tables usable is alignment: adding, removing
 * or reordering a row means doing the same at the same index in every parallel array of that
 * group. If one array is changed alone, every later index pairs a name with the wrong bid. For
 * example, inserting one element into airName before index 14 would move "A" to 15, where airBid
 * still holds "1701" rather than "".
 */
public class InfraredBrandData {

    /**
    * 空调
    * */
    public static final String [] airBid =  {"", "104", "1361", "246", "72", "1101", "1395", "955", "548", "1359", "329",
            "1236", "1049", "607", "", "1701", "1673", "1702", "1462", "1361", "1610", "1556", "1625", "1626", "1724",
            "1703", "", "1704", "1632", "683", "1630", "1631", "1628", "1386", "", "1705", "1706", "811", "1634",
            "1725", "1633", "1362", "1698", "1369", "1677", "329", "1680", "", "1707", "1374", "735", "542", "1637",
            "1007", "1636", "1236", "1635", "1638", "1676", "1726", "", "1708", "", "1709", "1710", "1711", "1712",
            "1061", "1738", "1623", "", "1641", "1388", "1640", "1395", "104", "1639", "763", "466", "1375", "", "1713",
            "1734", "1101", "1367", "1643", "1644", "1642", "1385", "1237", "1380", "246", "72", "1699", "", "1629",
            "1645", "1647", "1646", "1697", "1648", "1649", "1670", "", "1674", "1675", "1651", "427", "1692", "1373",
            "1389", "955", "", "79", "628", "1672", "1652", "1693", "1371", "1727", "", "1714", "1737", "1624", "1653",
            "1101", "1678", "1397", "", "1691", "1715", "1502", "1364", "1390", "", "1716", "", "1717", "657", "1728",
            "", "1654", "1391", "", "1718", "1655", "1656", "607", "1683", "", "1736", "1700", "1681", "1721", "1722",
            "1690", "1210", "1324", "1387", "1729", "1358", "570", "564", "1049", "1679", "1382", "1660", "1661", "944",
            "1657", "1659", "587", "1662", "1730", "1719", "1684", "1664", "1663", "1682", "1658", "1378", "1735",
            "1720", "", "1723", "548", "1689", "1685", "1383", "1740", "1731", "1394", "", "1650", "1134", "", "1548",
            "1368", "1732", "1665", "", "1733", "", "1122", "1363", "1667", "1686", "1687", "1125", "1393", "1668",
            "746", "602", "1666", "", "1380", "1695", "1379", "1608", "1372", "1396", "1669", "1370", "", "1619",
            "1671", "1688", "1359", "1696", "1694"};
    /**
     * Parallel to airBid and airEnglishName. Index 0 is a non-letter row whose bid is "". Indexes
     * 1 to 13 form a leading block whose entries recur later inside the lettered sections with the
     * same bid. Index 2 and index 19 hold the same escaped string, and airBid has "1361" at both.
     * Index 10 and index 45 likewise both map to "329". Names and bids are therefore not unique
     * keys, and a linear search from a bid back to a name stops at the leading-block index. The
     * entry at index 5 contains spaces because several words share one row.
     */
    public static final String [] airName ={"\u5e38\u7528", "\u683c\u529b", "\u5965\u514b\u65af", "\u6d77\u4fe1",
            "\u6d77\u5c14", "\u7f8e\u7684 \u534e\u51cc \u5c0f\u5929\u9e45 \u8363\u4e8b\u8fbe", "\u683c\u5170\u4ed5",
            "\u79d1\u9f99", "TCL", "\u5fd7\u9ad8", "\u957f\u8679", "\u5927\u91d1", "\u4e09\u83f1", "\u65e5\u7acb", "A",
            "ACSOM", "AKIRA", "AMICO", "ALpine", "\u5965\u514b\u65af", "\u5965\u529b", "\u5965\u6797\u5df4\u65af",
            "\u7231\u5fb7\u9f99", "\u7231\u7279", "\u827e\u5fb7\u9f99", "\u827e\u666e\u987f", "B", "BOERKA",
            "\u535a\u58eb", "\u5b9d\u7acb\u521b", "\u6ce2\u4e50", "\u6ce2\u58eb\u9ad8", "\u767d\u96ea", "\u767e\u5408",
            "C", "COLROLLA", "CONSUL", "Condor", "\u521b\u534e", "\u5ddd\u5ca9", "\u5f69\u661f", "\u6625\u5170",
            "\u8bda\u8fdc", "\u957f\u5cad", "\u957f\u5e9c", "\u957f\u8679", "\u957f\u98ce", "D", "DELONGHI",
            "\u4e1c\u5b9d", "\u4e1c\u6d0b", "\u4e1c\u829d", "\u51ac\u590f", "\u5927\u5b87", "\u5927\u62c7\u6307",
            "\u5927\u91d1", "\u5927\u91d1\u661f", "\u76fe\u5b89", "\u7a3b\u7530", "\u8fbe\u53ef", "E", "ELECTER", "F",
            "FEDDERS", "FEIEDRICH", "FERROLIT", "FIRST", "\u5bcc\u58eb\u901a", "\u98de\u6b4c", "\u98de\u9e7f", "G",
            "\u5149\u5927", "\u51a0\u8fdc", "\u53e4\u6865", "\u683c\u5170\u4ed5", "\u683c\u529b", "\u683c\u5c14",
            "\u6b4c\u6797", "\u9ad8\u58eb\u8fbe", "\u9ad8\u8def\u534e", "H", "HELTON", "HEMILTON", "\u534e\u51cc",
            "\u534e\u5b9d", "\u534e\u79d1", "\u534e\u7f8e", "\u534e\u9ad8", "\u60e0\u5eb7", "\u60e0\u800c\u6d66",
            "\u6c47\u4e30", "\u6d77\u4fe1", "\u6d77\u5c14", "\u9ec4\u6cb3", "J", "\u4eac\u7535", "\u4f73\u4e50",
            "\u6770\u58eb\u8fbe", "\u6c5f\u5357", "\u6c5f\u68ee", "\u91d1\u5317\u4eac", "\u91d1\u677e", "\u91d1\u8fbe",
            "K", "KLIMATAIR", "KRIS", "\u5eb7\u4e3d", "\u5eb7\u4f73", "\u5eb7\u62dc\u6069", "\u5f00\u5229",
            "\u79d1\u6717", "\u79d1\u9f99", "L", "LG", "\u4e50\u534e", "\u51c9\u5b87", "\u5229\u51ef\u5c14",
            "\u7f57\u5170\u65af\u5b9d", "\u84dd\u6ce2", "\u9f99\u79be", "M", "MITSUKA", "\u540d\u4ebf",
            "\u660e\u661f\u6ce2\u97f3", "\u7f8e\u7075",
            "\u7f8e\u7684 \u534e\u51cc \u5c0f\u5929\u9e45 \u8363\u4e8b\u8fbe", "\u7f8e\u83f1",
            "\u9ea6\u514b\u7ef4\u5c14", "N", "NATIONAL", "NORCA", "Nikko", "\u5185\u7530", "\u5357\u98ce", "O", "OPAL",
            "P", "PEREG", "Pilot", "\u666e\u5f08", "Q", "\u4e03\u661f", "\u7fa4\u8fbe", "R", "RHOSS", "\u65e5\u5f69",
            "\u65e5\u6c5f", "\u65e5\u7acb", "\u65e5\u7d22", "S", "SAIJO DENKI", "SERENE", "SOGO", "SPEED",
            "STARIGHT-AIRCON", "SUNBURG", "Sensory Science", "Shinelco", "SimpLlcrty", "\u4e09\u53f6", "\u4e09\u57a6",
            "\u4e09\u661f", "\u4e09\u6d0b", "\u4e09\u83f1", "\u4e09\u94bb", "\u4e0a\u51cc", "\u53cc\u83f1",
            "\u53cc\u9e7f", "\u58f0\u5b9d", "\u5c71\u661f", "\u5e05\u5eb7", "\u677e\u4e0b", "\u677e\u661f",
            "\u677e\u6797\u590f", "\u6c99\u666e\u7f57", "\u6c99\u7f8e", "\u7d22\u4f0a", "\u7d22\u534e", "\u7d22\u74e6",
            "\u7ec5\u5b9d", "\u80dc\u98ce", "\u8d5b\u4e45\u7535\u673a", "\u9996\u534e", "T", "TADIAIR", "TCL", "TRANE",
            "\u540c\u529b", "\u5929\u5143", "\u5929\u6d25\u7a7a\u8c03", "\u592a\u4e9a", "\u6cf0\u56fd", "U", "UNI-AIR",
            "Unison Research", "W", "\u4e07\u5b9d", "\u5a01\u529b", "\u738b\u5b50", "\u96fe\u5cf0", "X", "\u5144\u5f1f",
            "\u5148\u79d1", "\u590f\u666e", "\u5c0f\u4e09\u661f", "\u5c0f\u9e2d", "\u65b0\u4e50", "\u65b0\u51cc",
            "\u65b0\u79d1", "\u65b0\u98de", "\u661f\u548c", "\u718a\u732b", "\u73b0\u4ee3", "\u897f\u51b7", "Y",
            "\u4f0a\u83b1\u514b\u65af", "\u4f18\u5c3c\u7231\u5c14", "\u626c\u5b50", "\u6a31\u82b1", "\u7389\u5154",
            "\u7ea6\u514b", "\u8000\u9a6c", "\u8fce\u71d5", "Z", "\u4e2d\u56fd\u79fb\u52a8", "\u4e2d\u610f",
            "\u4f50\u4e39", "\u5fd7\u9ad8", "\u7a79\u80dc", "\u962a\u795e"};
    /**
     * Uses the same indexes as airName. It is "" at 0 and at every letter header, for example 14
     * ("A"), 26 ("B") and 34 ("C"), which matches the empty bids there. The same English text can
     * stand for different rows: indexes 22 and 24 both read "Ai De Long" but pair with bids "1625"
     * and "1724", so this array cannot be used to pick a bid on its own. Some entries, such as
     * index 39, separate words with U+3000 (ideographic space) instead of an ASCII space. An exact
     * comparison against text typed with a normal space will not match those entries.
     */
    public static final String [] airEnglishName ={"", "GREE", "AUX", "Hisense", "Haier", "Midea", "Galanz", "KELON",
            "TCL", "CHIGO(GMCC)", "CHANGHONG", "DAIKIN", "Mitsubishi", "HITACHI", "", "ACSOM", "AKIRA", "AMICO",
            "ALpine", "AUX", "AOLI", "Olympus", "Ai De Long", "Aite", "Ai De Long", "APTON", "", "BOERKA", "Bo Shi",
            "Polytron", "Bole", "Bo Shi Gao", "Bai Xue", "Lily", "", "COLROLLA", "CONSUL", "Condor", "Chuang Hua",
            "Chuan\u3000Yan", "Cai Xing", "Chunlan", "Cheng Yuan", "Changling", "Chang Fu", "Changhong", "Chang Feng",
            "", "DELONGHI", "Toho", "Tobo", "Toshiba", "Dong Xia", "Daewoo", "DAMUZHI", "DAIKIN", "Da Jin Xing",
            "Dun\u3000An", "Dao Tian", "Da Ke", "", "ELECTER", "", "FEDDERS", "FEIEDRICH", "FERROLIT", "FIRST",
            "Fujitsu", "PHLGCO", "Fei Lu", "", "Guang Da", "Clarent", "GUQIAO", "Gaianz", "GREE", "Ge Er", "Kolin",
            "Goldstar", "Conrowa", "", "HELTON", "HEMILTON", "Hualing", "HUABAO", "HUAKE", "Huamei", "Hua Gao", "hicon",
            "Whirlpool", "HSBC", "Hisense", "Haier", "Huang He", "", "Jing Dian", "JIALE", "Jie Shi Da", "Jiang Nan",
            "Johnson", "Jin Bei jing", "Jin Song", "Jin Da", "", "KLIMATAIR", "KRIS", "GONNIE", "Konka", "COMBINE",
            "Carrier", "KELANG", "KELON", "", "LG", "Rowa", "Liang Yu", "LIKAIER", "Loren sebo", "BlueWave", "Long He",
            "", "MITSUKA", "Ming Yi", "Ming Xing Bo Yin", "Mei Ling", "Midea", "MELING", "McQuay", "", "NATIONAL",
            "NORCA", "Nikko", "Uchida", "Southwind", "", "OPAL", "", "PEREG", "Pilot", "Pu Yi", "", "Qi Xing", "KUNDA",
            "", "RHOSS", "Ri Cai", "RIJIANG", "Hitachi", "niso", "", "SAIJO DENKI", "SERENE", "SOGO", "SPEED",
            "STARIGHT-AIRCON", "SUNBURG", "Sensory Science", "Shinelco", "SimpLlcrty", "San Ye", "SanKen", "Samsung",
            "Sanyo", "Mitsubishi", "San Zuan", "Lingon", "SHINING", "SHUANGLU", "Sampo", "Shan Xing", "SACON",
            "Panasonic", "Song Xing", "Song Lin Xia", "Sha Pu Luo", "Sha Mei", "SOYEA", "SOVA", "Suo\u3000Wa",
            "SHENBAO", "Shengfeng", "Sai Jiu Dian Ji", "SOWA", "", "TADIAIR", "TCL", "TRANE", "Tong Li", "TianYuan",
            "TianjingAC", "Tai Ya", "Thailand", "", "UNI-AIR", "Unison Research", "", "wanbao", "Might", "Wang Zi",
            "Wu Feng", "", "Xiong Di", "SAST", "Sharp", "SmallSAMSUNG", "Xiaoya", "Xin Le", "SINRO", "Shinco",
            "FRESTECH", "Xing He", "Panda", "Hyundai", "Xi Leng", "", "Eletrolux", "You Ni Ai Er", "YAIR", "Cheblo",
            "Rabbit", "York", "Yao Ma", "inyan", "", "ChinaMobile", "Zhong Yi", "Zuo Dan", "CHIGO(GMCC)", "Qiong Sheng",
            "Ban Shen"};
    /**
     * Holds exactly one element, the empty string, so its length is 1 and index 0 is the only
     * valid index. Any higher index throws ArrayIndexOutOfBoundsException. It does not follow the
     * row layout of airBid, so it cannot be indexed with the same i.
     */
    public static final String [] airCommon ={""};
    /**
     * Also one element long and holding "": a for-each loop over it runs once and sees an empty
     * string. Calling charAt(0) on that element throws StringIndexOutOfBoundsException, so code
     * reading a character from it must check the string's length first.
     */
    public static final String [] airLetter ={""};
    /**
     * Zero-length, unlike the two {""} arrays above it: length is 0, a loop over it runs no times,
     * and every index throws ArrayIndexOutOfBoundsException.
     */
    public static final String [] airOrder ={};

    /**
     * 电视
     * */
    public static final String [] tvBid={"", "244", "479", "545", "426", "328", "567", "618", "69", "76", "556", "550",
            "726", "604", "929", "583", "845", "-2", "", "666", "133", "1057", "993", "2115", "2110", "1044", "884",
            "670", "867", "974", "1078", "969", "369", "713", "881", "971", "692", "857", "877", "915", "788", "842",
            "421", "675", "876", "1427", "614", "704", "900", "875", "789", "960", "149", "1074", "887", "976", "652",
            "922", "705", "", "2143", "682", "1041", "2171", "54", "773", "772", "684", "667", "914", "805", "912",
            "659", "780", "797", "794", "1417", "1072", "1420", "886", "163", "", "751", "328", "747", "2144", "523",
            "2122", "479", "2146", "663", "1421", "879", "966", "703", "662", "783", "826", "985", "834", "366", "770",
            "1419", "810", "668", "1234", "863", "795", "1069", "899", "824", "898", "2183", "897", "", "424", "1005",
            "1425", "830", "749", "430", "1066", "734", "741", "1415", "2123", "2139", "902", "539", "677", "650",
            "956", "871", "2184", "673", "681", "678", "640", "775", "665", "861", "2140", "776", "906", "885", "982",
            "721", "351", "", "685", "647", "931", "1003", "743", "935", "660", "1064", "853", "634", "680", "880",
            "791", "694", "", "550", "2147", "2169", "939", "1604", "2142", "1404", "2175", "2119", "1059", "766",
            "896", "201", "874", "913", "249", "1023", "806", "883", "1584", "709", "758", "686", "", "2130", "2087",
            "409", "464", "762", "380", "1077", "2092", "823", "837", "873", "633", "812", "856", "923", "911", "801",
            "691", "", "69", "2178", "244", "1056", "757", "978", "989", "2097", "2179", "917", "800", "2117", "738",
            "2148", "2149", "740", "2127", "1592", "695", "1054", "2181", "", "649", "372", "926", "728", "816", "702",
            "959", "803", "716", "739", "388", "", "1021", "924", "306", "642", "894", "769", "927", "2162", "910",
            "807", "", "2114", "840", "2099", "727", "753", "2124", "2098", "2128", "2081", "1105", "648", "940", "785",
            "1018", "712", "", "1353", "852", "426", "2101", "901", "2126", "2102", "610", "936", "950", "1410", "2167",
            "787", "636", "838", "986", "952", "778", "724", "", "961", "626", "1401", "87", "1412", "726", "831",
            "796", "698", "870", "76", "820", "891", "994", "1002", "942", "814", "907", "947", "", "1015", "393",
            "2129", "992", "1051", "2180", "2104", "113", "1572", "2089", "964", "819", "878", "833", "934", "825",
            "638", "851", "590", "813", "890", "889", "948", "720", "793", "972", "821", "697", "847", "", "737",
            "2120", "251", "756", "865", "804", "792", "1043", "701", "786", "", "908", "1001", "2132", "925", "719",
            "817", "498", "815", "882", "", "2155", "953", "777", "700", "765", "849", "669", "2182", "644", "1411",
            "872", "432", "690", "656", "1575", "688", "888", "2160", "1039", "210", "802", "711", "818", "", "2159",
            "921", "1409", "83", "676", "653", "674", "275", "835", "", "1011", "2135", "604", "2125", "2185", "1408",
            "2156", "1008", "850", "866", "933", "848", "949", "573", "468", "651", "864", "637", "862", "", "1035",
            "2121", "1046", "567", "561", "845", "1036", "929", "2172", "2134", "943", "396", "415", "415", "230",
            "2116", "2173", "2131", "892", "583", "556", "855", "1583", "844", "639", "2165", "767", "771", "827",
            "957", "264", "980", "784", "2133", "750", "696", "958", "654", "836", "322", "707", "854", "714", "843",
            "841", "736", "868", "869", "859", "860", "2163", "930", "641", "710", "1032", "999", "646", "1009", "764",
            "", "733", "445", "2138", "2137", "1027", "1004", "1602", "962", "932", "545", "919", "519", "798", "30",
            "461", "1418", "895", "905", "916", "829", "715", "655", "742", "", "822", "687", "799", "722", "808",
            "963", "374", "", "967", "938", "405", "645", "893", "782", "937", "718", "768", "1030", "998", "2161",
            "658", "725", "635", "760", "532", "909", "1416", "", "732", "828", "706", "2111", "781", "1422", "839",
            "779", "661", "643", "", "2085", "832", "1224", "997", "618", "918", "577", "731", "1062", "3059", "759",
            "2107", "748", "2136", "744", "1423", "1235", "755", "730", "", "528", "528", "515", "2091", "598", "2112",
            "536", "2113", "440", "729", "858", "", "488", "503", "2158", "790", "1616", "846", "679"};
    /**
     * Parallel to tvBid. Index 0 is a non-letter row whose bid is "", and index 18 is the "A"
     * header, also with "". Index 17 pairs with "-2", the only value in the leading block (0 to
     * 17) that is neither empty nor a plain digit string; Integer.parseInt turns it into -2. The
     * escaped string at 17 appears again under the "Q" header. The letter "H" appears as a header
     * twice, once after the escaped H entries and again before the ASCII ones, so a search for the
     * row of header "H" finds only the first. Equal names also sit side by side in places.
     */
    public static  final String [] tvName ={"\u5e38\u7528", "\u6d77\u4fe1", "\u521b\u7ef4", "TCL", "\u5eb7\u4f73",
            "\u957f\u8679", "\u4e09\u661f", "\u590f\u666e", "\u6d77\u5c14", "LG", "\u7d22\u5c3c", "\u98de\u5229\u6d66",
            "\u8054\u60f3", "\u65e5\u7acb", "\u4e0a\u5e7f\u7535", "\u677e\u4e0b", "\u53a6\u534e",
            "\u5176\u5b83\u54c1\u724c", "A", "\u963f\u57fa\u62c9", "\u7231\u534e", "\u7231\u9ed8\u751f",
            "\u5965\u4e3d\u7ef4\u4e9a", "\u5965\u6797\u5339\u4e9a", "\u5965\u6797\u666e", "\u5965\u56fe\u7801", "Acme",
            "AcousticSolutions", "ADA.Beko", "ADC", "Admiral", "Advent", "AEG", "Aftron", "Agazi", "Aiko", "Aim",
            "Akiba", "Akura", "Alba", "Alkos", "Allorgan", "Amstrad", "Andersson", "Anitech", "AOL", "Apex", "ARIO",
            "ASA", "Asuka", "Atlantic", "AudioDynamics", "Audiosonic", "Audiovox", "Autovox", "Auvio", "Aveis", "Avol",
            "AWA", "B", "\u767e\u5408\u82b1", "\u5b9d\u7acb\u521b", "\u5b9d\u4e3d\u83b1", "\u5317\u4eac",
            "\u6b65\u6b65\u9ad8", "Baird", "BasicLine", "Bauer", "Bauhn", "Beko", "Best", "Bestar", "BGH",
            "BlackDiamond", "BlackStar", "Bodstec", "Brandt", "Broksonic", "Brokwood", "Bruns", "Bush", "C",
            "\u957f\u57ce", "\u957f\u8679", "\u5f69\u51cc", "\u5f69\u661f", "\u8239\u4e95", "\u521b\u4f73",
            "\u521b\u7ef4", "\u6625\u5170", "Calypso", "Candle", "Capsonic", "CCE", "Celcus", "Cello", "Centrum", "CGE",
            "CIIL", "Cimline", "Clatronic", "Combitech", "Concerto", "Condor", "Conia", "Conic", "Crown", "CTC",
            "Curtis", "Cybercom", "Cybermax", "Cybermaxx", "CYBEX", "Cytron", "D", "\u5927\u540c", "\u5927\u5b87",
            "\u6234\u5c14", "\u4e39\u7279\u58f0", "\u5fb7\u57fa\u5fb7\u514b", "\u5fb7\u5f8b\u98ce\u6839",
            "\u8fea\u8010\u65af", "\u4e1c\u5b9d/\u4e1c\u51cc", "\u4e1c\u5927", "\u4e1c\u6d77", "\u4e1c\u6770",
            "\u4e1c\u51cc", "\u4e1c\u5143", "\u4e1c\u829d", "Daenyx", "Daytek", "Decca", "DeGraaf", "DETRON", "DiBoss",
            "Dicon", "DigitalLabs", "Digitex", "Digitor", "Distar", "Dixi", "DRTRON", "Dua", "Dual", "Dumont",
            "Durabrand", "DX", "Dyon", "E", "Ecco", "Ekea", "Electrograph", "Electrohome", "Electron", "Electrophonic",
            "Elekta", "ElementElectronics", "Elin", "Enzer", "Etec", "Euro-Feel", "Euroline", "Evotel", "F",
            "\u98de\u5229\u6d66", "\u98de\u9e7f", "\u98de\u8dc3", "\u4e30\u6cfd", "\u950b\u6d3e", "\u798f\u65e5",
            "\u629a\u987a", "\u5bcc\u53ef\u89c6", "\u5bcc\u4e3d", "\u5bcc\u58eb\u901a", "Favi", "Fenner", "Ferguson",
            "Fidelty", "Finlandia", "Finlux", "Fisher", "Flint", "Formenti", "Foxconn", "Fujicom", "Fujimaru",
            "Futronic", "G", "\u6e2f\u6cf0", "\u9ad8\u8def\u534e", "\u9ad8\u654f\u6c0f", "\u9ad8\u58eb\u8fbe",
            "\u6b4c\u6797", "\u6839\u5fb7", "\u51a0\u6377", "\u56fd\u79d1\u5149\u7535", "Galaxy", "GBC", "GEC", "Goldi",
            "Gorenje", "GPM", "GPX", "Granada", "Grandin", "GVA", "H", "\u6d77\u5c14", "\u6d77\u8679", "\u6d77\u4fe1",
            "\u701a\u65af\u5b9d\u4e3d", "\u79be\u8054", "\u5b8f\u57fa", "\u5b8f\u76db", "\u8679\u7f8e", "\u534e\u5f3a",
            "\u534e\u7855", "\u73af\u5b87", "\u7687\u51a0", "\u9ec4\u6d77\u7f8e", "\u9ec4\u6cb3", "\u9ec4\u9f99",
            "\u9ec4\u5c71", "\u6c47\u4f73\u677f", "\u60e0\u79d1", "\u60e0\u6d66", "\u60e0\u666e",
            "\u8c41\u8fbe\u7279\u6280", "H", "Haas", "Hanseatic", "Hanspree", "Hantarex", "HCM", "HCT", "Hinari",
            "Hisawa", "Hiteker", "Huafa", "Humax", "I", "ILO", "Imation", "Imperial", "Inno-Hit", "Innovation",
            "Innovaton", "Insiginia", "INTEL", "Intertronic", "ITV", "J", "\u4f73\u4e3d\u5f69", "\u5bb6\u4e50\u798f",
            "\u5609\u534e", "\u5065\u751f", "\u6377\u5a01", "\u91d1\u5229\u666e", "\u91d1\u96c0", "\u91d1\u946b\u677f",
            "\u91d1\u661f", "\u91d1\u6b63", "\u4eac\u4e1c\u65b9", "JCPenney", "JEC", "Jensen", "JMB", "K",
            "\u5361\u897f\u6b27", "\u51ef\u9a70", "\u5eb7\u4f73", "\u5eb7\u529b", "\u5eb7\u6cf0\u514b", "\u5eb7\u7ef4",
            "\u5eb7\u827a", "\u79d1\u6bd4", "\u53ef\u5229\u58eb", "\u5feb\u8d5b\u5c14", "\u6606\u4ed1", "KANGHUA",
            "Kapsch", "Ken Brown", "Kendo", "KLH", "KMC", "Kneissel", "Kogan", "L", "\u84dd\u5b9d", "\u4e50\u534e",
            "\u4e50\u89c6", "\u7406\u60f3", "\u5229\u534e", "\u8054\u60f3", "\u7f57\u5170\u58eb", "Lesa", "Lexsor",
            "Leyco", "LG", "Life", "Lifetec", "Linn", "Loewe", "Logik", "Lumatron", "Luxor", "LXI", "M",
            "\u9a6c\u5170\u58eb", "\u9ea6\u8fea\u9f99", "\u6ee1\u5929\u661f", "\u6885\u6377", "\u7f8e\u683c",
            "\u7f8e\u4e50", "\u68a6\u5bd0", "\u660e\u57fa", "\u6a21\u5361", "\u7261\u4e39", "Magnasonic", "Magnum",
            "Mandor", "Manesth", "Marta", "McMichael", "Mecer", "MElectronic", "Memorex", "Metz", "Micromaxx",
            "Microstar", "Midland", "Mikomi", "Minerva", "Mintek", "Mivar", "MT Logic", "Murphy", "N", "\u5357\u5b9d",
            "\u5c3c\u5eb7", "\u8bfa\u57fa\u4e9a", "Naxa", "Neckermann", "Nei", "Nesco", "Nexus", "Nikai", "Nikkai", "O",
            "\u6b27\u5361", "\u6b27\u4e3d\u5b89", "\u6b27\u51cc", "Oki", "Onida", "Onwa", "Optimus", "Osaki",
            "OttoVersand", "P", "\u82f9\u679c", "\u666e\u817e", "PackardBell", "Palsonic", "Pantel", "Pathe Marconi",
            "PDICommunicationSystems", "PDLYTRON", "Peaq", "Peony", "Perido", "Philco", "Phocus", "Pilot", "PPTV",
            "Precision", "Pro2", "PROMAC CINEMAC", "ProScan", "Prosonic", "Protech", "Proview", "Pye", "Q",
            "\u5176\u5b83\u54c1\u724c", "\u5947\u7f8e", "\u9752\u5c9b", "\u6e05\u534e\u540c\u65b9", "QBell", "QMedia",
            "Quantum View", "Quelle", "Questa", "R", "\u65e5\u7535", "\u65e5\u7ea2", "\u65e5\u7acb", "\u65e5\u58f0",
            "\u65e5\u829d", "\u5982\u610f", "\u745e\u8f69\u79d1\u6280", "\u777f\u4fa0", "Radioette", "Radiotone",
            "Radix", "Rank", "RBM", "RCA", "Realistic", "Reflexion", "RFT", "Rinex", "Roadstar", "S",
            "\u8d5b\u666e\u7279", "\u4e09\u7075", "\u4e09\u83f1", "\u4e09\u661f", "\u4e09\u6d0b", "\u53a6\u534e",
            "\u5c71\u6c34", "\u4e0a\u5e7f\u7535", "\u4e0a\u6d77", "\u795e\u5f69", "\u58f0\u5b9d", "\u58f0\u5149",
            "\u80dc\u5229", "\u80dc\u5229", "\u65bd\u8010\u5fb7", "\u72ee\u9f99", "\u6570\u6e90", "\u677e\u7535",
            "\u677e\u4e95", "\u677e\u4e0b", "\u7d22\u5c3c", "Saisho", "SAKAISIO", "Salora", "Sandstroms", "SANKEN",
            "Sansumi", "Sayville", "SBR", "Sears", "SEG", "Seiki", "Sentra", "SEYE", "Shanseng", "Sigmac", "Signature",
            "SILO", "Silver", "Silvercrest", "Sinotec", "Sinudyne", "Siragon", "Skantic", "Solavox", "Songba",
            "Sonitron", "Sonolor", "Sound&Vision", "Standard", "SUMO", "Sunbright", "Super General", "Supra",
            "Sylvania", "Symphonic", "Symphony", "Syntax", "Syntax Olevia", "T", "\u6cf0\u5c71", "\u6c64\u59c6\u900a",
            "\u5929\u5e9a\u677f", "\u5929\u79d1\u677f", "\u5929\u9f99", "\u901a\u7528\u7535\u6c14", "\u7edf\u5e05",
            "Tandy", "Tashiko", "TCL", "TCM", "Teac", "TEC", "Technika", "Techwood", "Telavia", "Teletech", "Tensai",
            "Tevion", "Thorn", "Topcon", "Transonic", "Trutech", "U", "Uher", "Ultravision", "Ultravox", "Umc",
            "United", "Universal", "Universum", "V", "V Inc", "Vector Research", "Venturer", "Venus", "Vestel", "Vexa",
            "Video Concepts", "Videocon", "Videon", "Viore", "Vision Quest", "VISTAR", "Vistron", "Vito", "Vivid",
            "Vivo", "Vizio", "Vortec", "Voxson", "W", "\u5a01\u6d3e", "Waltham", "Wansa", "WARUMAIA", "Watson",
            "WEB\u7535\u89c6", "Wega", "Weltblick", "Wharfedale", "WinBook", "X", "\u897f\u6e56", "\u897f\u95e8\u5b50",
            "\u897f\u94c1\u57ce", "\u897f\u5c4b", "\u590f\u666e", "\u590f\u65b0", "\u5148\u950b", "\u7fd4\u5b87",
            "\u5c0f\u7c73", "\u65b0\u98de", "\u65b0\u683c", "\u65b0\u65e5\u677e", "\u65b0\u601d\u8fbe",
            "\u946b\u840c\u677f", "\u718a\u732b", "X10", "Xenius", "XiGuan", "Xinrisong", "Y", "\u96c5\u4f73",
            "\u96c5\u4f73", "\u96c5\u9a6c\u54c8", "\u6613\u7f8e\u900a", "\u5f71\u96c5", "\u4f18\u62c9\u7eb3\u65af",
            "\u4f18\u6d3e", "\u4f18\u89c6\u8fbe", "\u53cb\u5229\u7535", "\u4f59\u676d", "Yoko", "Z", "\u5146\u8d6b",
            "\u771f\u529b\u65f6", "\u73e0\u6d77", "\u4e13\u5bb6", "Z\u534f\u8bae\u6d4b\u8bd5", "Zanussi", "Zepto"};
    /**
     * Zero-length, so the tv group has no English row per entry, unlike the air group.
     * tvEnglishName[i] throws ArrayIndexOutOfBoundsException for every i. Code that handles air
     * and tv alike and reads an English name by index must check the length first or treat the
     * missing name as absent.
     */
    public static final String [] tvEnglishName ={};
    /**
     * Parallel to wTVBid, with no leading block: index 0 is already the "A" header, and "B" sits
     * at index 55, where wTVBid also holds "". Entries include parentheses and U+00B7 middle dots,
     * so exact matching depends on those characters. Some names appear twice in a row, for example
     * "Manhattan", "Starcom" and "Technosat". A name is therefore not a unique key, and a search
     * by name returns the first of the pair.
     */
    public static final String [] wTVName ={"A", "\u963f\u745e\u65af", "\u827e\u79d1\u601d\u8fbe", "\u7231\u534e",
            "\u7231\u4ed5\u8fbe", "\u5b89\u5409\u6570\u5b57\u7535\u89c6",
            "\u5b89\u4e18\u6709\u7ebf\u6570\u5b57\u7535\u89c6", "\u5b89\u6cfd\u6709\u7ebf", "\u5b89\u5353\u76d2\u5b50",
            "\u5965\u76db\u521b\u65b0", "\u6fb3\u5927\u5229\u4e9a\u7535\u4fe1", "Access", "Acrotect", "ADB", "Adelphia",
            "ADT", "ADTH", "Advante", "AEG", "Airtel", "AirTies", "Albis", "AlphaStar", "Altec", "ALTech", "AMIKO",
            "Amino", "Amstrad", "Ankkaro", "Anysight", "Apex", "Apollo", "Arcelik", "Arcon", "Arion", "Arogs", "Arris",
            "ASCI", "Asda", "Aston", "Astra", "Astro", "AT_TUVerse", "ATN", "Audioline", "Audiosonic", "Auna", "Austar",
            "Auvisio", "Avanit", "AverMedia", "AVM Fritz", "Axis", "AZ-America", "AZBox", "B", "B@ytronic",
            "\u5df4\u6cd5\u7edc", "\u767e\u89c6\u901a", "\u5317\u65b9\u5e7f\u7535\u8fbd\u5b81\u6709\u7ebf",
            "\u5317\u4eac", "\u672c\u6eaa\u5e7f\u7535", "\u94c2\u77ff", "\u535a\u5c1a", "\u535a\u58eb\u8fbe",
            "\u6b65\u6b65\u9ad8", "BboxBouygues", "Belgacom", "BellExpressVu", "BellFibeTV", "Bellsouth", "BellTV",
            "Benjamin", "BentleyWalker", "Beyonwiz", "Big Sat", "BK3B", "BlueStar", "Boca", "Botech", "Brainwave",
            "Brighthouse", "BritishSky", "BSkyB", "Bush", "C", "\u5f69\u89c6\u79d1\u6280", "\u6ca7\u5dde\u6709\u7ebf",
            "\u82cd\u5357\u6570\u5b57\u7535\u89c6", "\u660c\u9091\u6709\u7ebf\u6570\u5b57\u7535\u89c6",
            "\u5e38\u719f\u6570\u5b57\u7535\u89c6", "\u5e38\u5dde\u6709\u7ebf", "\u671d\u6b4c\u6570\u7801",
            "\u671d\u9633\u6709\u7ebf", "\u6f6e\u5b89\u6570\u5b57\u6709\u7ebf\u7535\u89c6", "\u627f\u5fb7\u5e7f\u901a",
            "\u695a\u5929\u91d1\u7eac", "\u8239\u4e95", "\u521b\u601d\u5947", "\u521b\u7ef4",
            "\u6148\u6eaa\u6570\u5b57\u7535\u89c6", "Canal", "Canal+", "CanalDigital", "CanalSat", "CGV",
            "ChannelMaster", "Chess", "CityCom", "CJHello", "Clarke Tech", "Clatronic", "ClemensKamphus", "CMB", "CMX",
            "CNM", "CNS", "Comag", "Comcast", "Comtrend", "Conax", "Condor", "Conrad", "Coolstream", "COX", "Craig",
            "Cuberevo", "Cyfrowy Polsat", "D", "D-BOX", "\u5927\u534e", "\u5927\u540c\u6709\u7ebf", "\u5927\u663e",
            "\u5927\u4e9a\u79d1\u6280", "\u5927\u5b87", "\u5927\u5143", "\u6234\u5c14", "\u4e39\u4e1c\u6709\u7ebf",
            "\u5fb7\u5f8b\u98ce\u6839", "\u5fb7\u9633\u6709\u7ebf", "\u4e1c\u65b9\u5e7f\u89c6",
            "\u4e1c\u65b9\u6709\u7ebf", "\u4e1c\u6e2f\u6570\u5b57\u7535\u89c6", "\u4e1c\u839e\u5e7f\u7535\u7f51\u7edc",
            "\u4e1c\u6d77\u6570\u5b57\u7535\u89c6", "\u4e1c\u9633\u6570\u5b57\u7535\u89c6", "\u4e1c\u829d", "Delfa",
            "DeutscheTelekom", "DGTEC", "Dicra", "Digenius", "Digibox", "DigiFusion", "Digihome", "DigiPro",
            "Digiquest", "Digisat", "DigiSky", "Digitalbox", "DigitalEntertainment", "Digitalstream", "Digitel",
            "DigiTurk", "DigiVision", "DIRECTV", "Dish", "DishTV", "Dititron", "Dizipia", "DMT", "Drake", "Dreamlink",
            "DSTv", "DTVPAL", "Dune", "Dvico", "Dyon", "E", "E-Vision", "E\u7687\u89c6", "Eastlink", "Echolite",
            "Edision", "Ei8ht", "Elap", "Elgato", "Ellion", "Engel", "Entone", "Europa", "Evolution", "Evolve", "Eycos",
            "F", "\u756a\u79ba\u6709\u7ebf", "\u98de\u5229\u6d66", "\u98de\u8d8a", "\u975e\u6d32\u536b\u661f",
            "\u4e30\u6da6\u6709\u7ebf\u7535\u89c6", "\u70fd\u706b\u901a\u8baf", "\u51e4\u57ce\u6570\u5b57\u7535\u89c6",
            "\u4f5b\u5c71\u6570\u5b57\u7535\u89c6", "\u798f\u5efa\u5e7f\u7535\u7f51\u7edc",
            "\u629a\u987a\u6570\u5b57\u7535\u89c6", "\u961c\u65b0\u6570\u5b81\u7535\u89c6", "\u5bcc\u96f7", "Fastweb",
            "Faval", "Ferguson", "Fersay", "Finepass", "Finlux", "Finnsat", "FMD", "Force", "FortecStar", "Foxtel",
            "FranceTelecom", "Freebox", "FTE", "FTEmaximal", "Fuba", "Fugionkyo", "FYHD", "G", "G-Cable",
            "\u7518\u8083\u9759\u5b81\u6570\u5b57\u7535\u89c6", "\u7518\u8083\u6709\u7ebf", "\u9ad8\u654f\u6c0f",
            "\u9ad8\u58eb\u8fbe", "\u9ad8\u65af\u8d1d\u5c14", "\u6b4c\u534e\u6709\u7ebf", "\u6839\u5fb7",
            "\u8c37\u9976\u6570\u5b57\u7535\u89c6", "\u5e7f\u4e1c\u5e7f\u7535\u7f51\u7edc",
            "\u5e7f\u4e1c\u6709\u7ebf\u6570\u5b57\u7535\u89c6", "\u5e7f\u8302", "\u5e7f\u94c1\u6570\u5b57\u7535\u89c6",
            "\u5e7f\u897f\u5e7f\u7535\u7f51\u7edc", "\u5e7f\u5143\u6709\u7ebf", "\u8d35\u5c7f\u6570\u5b57\u7535\u89c6",
            "\u8d35\u5dde\u5e7f\u7535\u7f51\u7edc", "Galaxis", "Gansu", "GBN", "GE", "GeneralInstrument", "GeneralSat",
            "Geniatech", "Geosat", "GI", "GigaBlue", "Globalsat", "Globo", "GNI", "GoldBox", "GoldBoxGrundig",
            "GoldenChannel", "GoldenMedia", "Goldsat", "GoVideo", "Grandsat", "H", "\u6d77\u5c14", "\u6d77\u514b\u5a01",
            "\u6d77\u7f8e\u8fea", "\u6d77\u95e8\u6570\u5b57\u7535\u89c6", "\u6d77\u5357\u6709\u7ebf",
            "\u6d77\u5b81\u6570\u5b57\u7535\u89c6", "\u6d77\u6570", "\u6d77\u4fe1",
            "\u6d77\u76d0\u826f\u53cb\u6570\u5b57\u7535\u89c6", "\u90af\u90f8\u6709\u7ebf\u7535\u89c6",
            "\u6c49\u5ddd\u5e7f\u7535\u7f51\u7edc", "\u676d\u5dde\u534e\u6570", "\u822a\u79d1", "\u822a\u5929",
            "\u5408\u5bb6\u6b22", "\u6cb3\u5317\u5e7f\u7535\u7f51\u7edc\u96c6\u56e2",
            "\u6cb3\u5317\u6cca\u5934\u6570\u5b57", "\u6cb3\u5357\u6709\u7ebf",
            "\u6cb3\u6e90\u5e7f\u64ad\u7535\u89c6\u53f0", "\u83cf\u6cfd\u5e7f\u7535", "\u9e64\u5c71\u5e7f\u7535",
            "\u9ed1\u6cb3\u5e7f\u7535", "\u9ed1\u9f99\u6c5f\u519c\u57a6\u6709\u7ebf\u6570\u5b57\u7535\u89c6",
            "\u6052\u661f", "\u6e56\u5317\u695a\u5929\u89c6\u8baf", "\u6e56\u5317\u9102\u5e7f\u6570\u5b57\u7535\u89c6",
            "\u6e56\u5317\u5e7f\u7535\u7f51\u7edc", "\u6e56\u5357\u6237\u6237\u901a\u6570\u5b57\u7535\u89c6\u7f51",
            "\u6e56\u5357\u6709\u7ebf", "\u6e56\u5357\u6709\u7ebf\u00b7\u8012\u9633",
            "\u6e56\u5dde\u6570\u5b57\u7535\u89c6", "\u846b\u82a6\u5c9b\u5e7f\u7535\u7f51\u7edc",
            "\u82b1\u90fd\u5e7f\u64ad\u7535\u89c6\u53f0", "\u534e\u5c14", "\u534e\u8054\u53d1", "\u534e\u6570",
            "\u534e\u4e3a", "\u6ed1\u53bf\u5e7f\u7535\u7f51\u7edc", "\u7687\u89c6", "\u60e0\u4e1c\u6709\u7ebf",
            "\u60e0\u5dde\u5e7f\u7535\u7f51\u7edc", "Hanseatic", "Hathway (Humax)", "Hauppauge", "HCN", "HDT",
            "HDThunder", "Hills", "Hirschmann", "Hivion", "HNE", "Homecast", "HomeWorx", "HOT", "Hothot", "Hughes",
            "Humax", "Huth", "Hybroad", "I", "IBMTV", "iCan", "iCLASS", "iJoy", "Imperial", "iNetAccess", "Insight",
            "Instant Replay", "Intek", "Interstar", "Inverto", "IPM", "Irdeto", "J", "\u5409\u89c6\u4f20\u5a92",
            "\u6781\u4f17", "\u6d4e\u5b81\u6709\u7ebf\u6570\u5b57\u7535\u89c6", "\u4f73\u5f69", "\u4f73\u521b",
            "\u5609\u5584\u6570\u5b57\u7535\u89c6", "\u5609\u5174\u534e\u6570", "\u5efa\u5e73\u6570\u5b57\u7535\u89c6",
            "\u6c5f\u82cf\u6709\u7ebf", "\u6c5f\u9634\u5e7f\u7535", "\u80f6\u5dde\u6709\u7ebf", "\u6770\u8d5b",
            "\u91d1\u6cf0\u514b", "\u91d1\u7f51\u901a", "\u91d1\u4e9a\u79d1\u6280",
            "\u91d1\u7076\u6570\u5b57\u7535\u89c6", "\u664b\u57ce\u5e7f\u7535", "\u664b\u4e2d\u5e7f\u7535\u7f51\u7edc",
            "\u8346\u5dde\u89c6\u4fe1\u7f51\u7edc", "\u4e5d\u8054", "\u4e5d\u6d32", "\u5de8\u529b\u66b1\u6211\u63a7",
            "\u805a\u53cb\u7f51\u7edc", "JadooTV", "Jerrold", "Jutuiwokong", "Jynxbox", "K", "\u5f00\u535a\u5c14",
            "\u5f00\u5316\u6570\u5b57\u7535\u89c6", "\u5f00\u5e73\u6709\u7ebf\u7535\u89c6", "\u51ef\u6069\u601d",
            "\u51f1\u64d8", "\u5eb7\u4f73", "\u5eb7\u7279", "\u6177\u9e70", "\u79d1\u6bd4", "\u79d1\u6d77",
            "\u79d1\u51cc", "\u6606\u5e7f\u7f51\u7edc", "\u6606\u5c71\u6709\u7ebf", "KabelBW", "KabelDeutschland",
            "Kaon", "Kathrein", "Kjaerulff1", "Kogan", "Konig", "Kreiling", "KT Olleh", "KWorld", "L",
            "\u6765\u51e4\u5e7f\u7535", "\u83b1\u5dde\u6709\u7ebf\u6570\u5b57\u7535\u89c6",
            "\u5170\u5dde\u77f3\u5316\u6709\u7ebf", "\u6d6a\u6f6e", "\u6d6a\u65b0",
            "\u4e50\u6e05\u5e02\u5e7f\u64ad\u7535\u89c6\u53f0\u6570\u5b57\u7535\u89c6", "\u4e50\u89c6TV",
            "\u529b\u5408", "\u8054\u5408\u5168\u6b27\u901a\u8baf", "\u8fbd\u9633\u5e7f\u7535",
            "\u804a\u57ce\u4e2d\u5e7f\u6570\u5b57\u7535\u89c6", "\u4e34\u6c7e\u6709\u7ebf",
            "\u4e34\u6d77\u6570\u5b57\u7535\u89c6", "\u4e34\u6710\u6709\u7ebf\u6570\u5b57\u7535\u89c6",
            "\u4e34\u6c82\u5e7f\u7535", "\u9f99\u6c5f\u7f51\u7edc", "\u9646\u4e30\u6709\u7ebf\u6570\u5b57\u7535\u89c6",
            "\u8def\u6865\u6570\u5b57\u7535\u89c6", "\u7f57\u5b9a\u94f6\u89c6\u6570\u5b57\u7535\u89c6",
            "\u6d1b\u9633\u6709\u7ebf", "Laser", "Lemon", "LexuzBox", "LG", "LGU+", "Lichang", "Limesat", "Linewell",
            "Logic Eastern", "Logicsat", "Logisat (Logometria)", "Logix", "Lorenzen", "Lumagen", "Luoyang",
            "LyonnaiseCable", "M", "\u8fc8\u4e50", "\u9ea6\u8fea\u9f99", "\u8292\u679c",
            "\u8302\u540d\u6570\u5b57\u7535\u89c6(\u7535\u767d\u533a)", "\u6885\u5dde\u6709\u7ebf", "\u68a6\u76d2",
            "\u7c73\u514b", "\u6c11\u6743\u6709\u7ebf\u7535\u89c6", "\u540d\u5c55", "\u660e\u57fa",
            "\u6469\u6258\u7f57\u62c9", "\u9b54\u76d2", "M1MiBox", "Macab", "MagicTV", "Majestic", "Manhattan",
            "Manhattan", "Matav", "Matrix", "Maximum", "Medi@link", "Media_Box", "Memorex", "Metabox", "Mictachi",
            "Mitochiba", "Mitsuno", "Moxi", "Multi", "Multichoice", "N", "\u5357\u660c\u5e7f\u7535",
            "\u5357\u5145\u6709\u7ebf", "\u5357\u901a\u6709\u7ebf", "\u5357\u9633\u6570\u5b57\u7535\u89c6",
            "\u5185\u8499\u53e4\u5e7f\u7535\u7f51\u7edc", "\u5b81\u6ce2\u534e\u6570", "\u8bfa\u57fa\u4e9a", "NBOX",
            "NET", "Netgem", "NeufTelecom", "NeufTV", "Neuhaus", "Neusat", "Neveling", "NewSat", "Next", "Noos",
            "nowTV", "Numericable-Noos", "O", "OctalTV", "Olin", "Ono", "OpenBox", "Opentel", "Oprntel", "Optex",
            "Optibox", "Opticum", "Optimus", "Optus", "Orange Livebox", "OrbiSat", "Orbitech", "P",
            "\u76d8\u5c71\u6570\u5b57\u7535\u89c6", "\u78d0\u5b89\u6570\u5b57\u7535\u89c6",
            "\u5e73\u5ea6\u6709\u7ebf\u6570\u5b57\u7535\u89c6", "\u5e73\u6e56\u6570\u5b57\u7535\u89c6",
            "\u5e73\u9633\u5e7f\u7535", "\u5e73\u9091\u6709\u7ebf", "\u6d66\u6c5f\u6570\u5b57\u7535\u89c6",
            "\u666e\u5b81\u6570\u5b57\u7535\u89c6", "\u666e\u5b81\u6570\u5b57\u7535\u89c6(\u6ce5\u6c9f\u6751)", "Pace",
            "Palcom", "Palsonic", "PBI", "Pensonic", "Philco", "Phonotrend", "Pirelli", "Pixx", "Power Sky", "Preisner",
            "Premiere", "Prime", "Prosonic", "Q", "\u9f50\u9f50\u54c8\u5c14\u6570\u5b57\u7535\u89c6",
            "\u5176\u5b83\u536b\u661f\u7535\u89c6", "\u7948\u5dde\u6709\u7ebf", "\u8fc1\u5b89\u6709\u7ebf",
            "\u9752\u5c9b\u534e\u5149", "\u9752\u6d77\u5e7f\u7535\u7f51",
            "\u9752\u5dde\u6709\u7ebf\u6570\u5b57\u7535\u89c6", "\u6e05\u534e\u540c\u65b9", "\u6e05\u539f\u6709\u7ebf",
            "\u6e05\u8fdc\u5e7f\u64ad\u7535\u89c6\u53f0", "\u66f2\u9756\u6709\u7ebf\u7535\u89c6",
            "\u8862\u5dde\u6570\u5b57\u7535\u89c6", "\u5168\u666f", "\u6cc9\u5dde\u5e7f\u7535", "Qmax", "QNS", "Quelle",
            "R", "\u9976\u5e73\u6570\u5b57\u7535\u89c6", "\u65e5\u7acb", "\u5982\u768b\u6709\u7ebf", "RCA", "RCN",
            "Realistic", "Rebox", "ReplayTV", "Rex", "RogersCable", "S", "S-ZWO", "\u8428\u57fa\u59c6",
            "\u4e09\u95e8\u5ce1\u6709\u7ebf", "\u4e09\u661f", "\u4e09\u6d0b", "\u53a6\u534e",
            "\u9655\u897f\u5e7f\u7535\u7f51\u7edc", "\u4e0a\u5e7f\u7535", "\u4e0a\u6d77",
            "\u97f6\u5173\u5e02\u5e7f\u64ad\u7535\u89c6\u53f0", "\u7ecd\u5174\u534e\u6570", "\u6c88\u9633\u4f20\u5a92",
            "\u58f0\u5149", "\u80dc\u5229", "\u76db\u6cfd\u6709\u7ebf", "\u65bd\u8010\u5fb7", "\u4e16\u7eaa\u9f99",
            "\u6570\u6e90", "\u987a\u5fb7\u6709\u7ebf\u7535\u89c6", "\u53f8\u9a6c\u6d66\u6570\u5b57\u7535\u89c6",
            "\u601d\u79d1", "\u56db\u5ddd\u5e7f\u7535\u7f51\u7edc", "\u677e\u4e0b",
            "\u82cf\u5dde\u6570\u5b57\u7535\u89c6", "\u7d22\u5c3c", "SageTV", "Samsat", "Sansonic", "Sat+",
            "Satstation", "Schaiger", "Schwaiger", "Scientific Atlanta Cisco", "Sedea", "Seebest", "SEG", "Selevision",
            "Selteka", "SetOne", "SFR Neufbox", "Shava", "Shaw", "Shaw Cable", "Shaw Direct", "Shinelco", "Silvercrest",
            "SingTel mio TV", "SitiDigital", "SK", "Sky", "Sky XL", "Sky+", "SkyLife", "Skymaster", "Skymax", "SkySat",
            "Skyvision", "SM Electronic", "Smart", "Sonicview", "Soundgraph", "Spider Box", "Star Track", "Starcom",
            "Starcom", "StarHub TV", "Starpro", "Starview", "Strong", "SunDirect", "Sunkey", "Sunrise", "Supermax", "T",
            "T-Home", "T-Online", "\u53f0\u6e7e", "\u53f0\u5dde\u6570\u5b57\u7535\u89c6", "\u592a\u539f\u6709\u7ebf",
            "\u6cf0\u5b89\u5e7f\u7535", "\u6cf0\u6765\u6709\u7ebf\u7535\u89c6", "\u6cf0\u68ee", "\u6c64\u59c6\u900a",
            "\u7279\u7acb\u4e9a", "\u5929\u67cf", "\u5929\u6822", "\u5929\u8bda", "\u5929\u8bda", "\u5929\u5730\u661f",
            "\u5929\u798f", "\u5929\u6d25\u5e7f\u7535\u7f51\u7edc", "\u5929\u7a7a", "\u5929\u9f99",
            "\u5929\u9014\u6709\u7ebf", "\u5929\u5a01\u89c6\u8baf", "\u94c1\u5cad\u5929\u5149\u6709\u7ebf",
            "\u901a\u8fbe", "\u540c\u8f89", "\u540c\u6d32", "\u6850\u4e61\u5e7f\u7535\u7f51\u7edc",
            "\u56e2\u98ce\u5e7f\u7535\u4f20\u5a92", "Tanaka", "Tatasky", "TBoston", "TBroad", "TCL", "TDC", "Teac",
            "Technaxx", "Technicolor", "Technika", "Technisat", "Technomate", "Technosat", "Technosat", "Technosonic",
            "TechnoTrend", "TechnoTrend Gorler", "Techwood", "teComm", "Tele_System", "Telefonica", "Telegent",
            "Telenet", "Telestar", "Televes", "Telewest", "Telsey", "TelSKY", "TELUS", "Tennox", "Tevel", "Tiger",
            "Time Warner", "Tiny", "Tivax", "Tivo", "Tongzhou", "Topay", "Topfield", "TPS", "TPTV", "Trevi", "Triax",
            "Truman", "TTmicro", "U", "U\u4e92\u52a8(\u4f5b\u5c71\u00b7\u5357\u6d77)",
            "U\u4e92\u52a8(\u6885\u5dde\u5e02)", "U\u4e92\u52a8(\u6e05\u8fdc\u5e02\u00b7\u4f5b\u5188\u53bf)",
            "U\u4e92\u52a8(\u6e05\u8fdc\u5e02)", "U\u4e92\u52a8(\u589e\u57ce\u5e02)",
            "U\u4e92\u52a8(\u6e5b\u6c5f\u5e02)", "U\u4e92\u52a8(\u8087\u5e86\u5e02\u00b7\u56db\u4f1a\u5e02)",
            "U\u4e92\u52a8(\u8087\u5e86\u5e02)", "UEC", "Unimax", "UNISAT", "Unitymedia", "Universum",
            "UT\u65af\u8fbe\u5eb7", "V", "Van_Hunen", "Vantage", "Vectra", "Venton", "Venturer", "Venus",
            "Verizon Fios", "VH Sat", "Viasat", "Victor", "Videocon", "VideoTron", "Virgin Media", "VisionAsia",
            "Visionic", "VisionNet", "Visiopass", "Visiosat", "Visonic", "Vivanco", "Vivo HD+", "Vizio", "Vizyon",
            "Vodafone", "Vodoke", "VOO", "Vtrek", "W", "\u74e6\u623f\u5e97\u6709\u7ebf\u7535\u89c6",
            "\u4e07\u5bb6\u4e50", "\u4e07\u89c6\u5b9d", "\u7f51\u7edc\u673a\u9876\u76d2",
            "\u5a01\u6d77\u5e7f\u7535\u7f51\u7edc\u516c\u53f8", "\u5a01\u79d1\u59c6", "\u5fae\u8f6f", "\u7ef4\u5fb7",
            "\u6587\u6210\u6570\u5b57\u7535\u89c6", "\u65e0\u9521\u6709\u7ebf", "\u5434\u6c5f\u6709\u7ebf\u7f51\u7edc",
            "\u6b66\u7a74\u6709\u7ebf\u6570\u5b57\u7535\u89c6", "\u6b66\u4e49\u6570\u5b57\u7535\u89c6", "Wave",
            "WellAV", "Winegard", "Wisi", "WOW", "X", "\u6d60\u6c34\u6570\u5b57\u7535\u89c6", "\u897f\u5b89",
            "\u5ce1\u5c71\u5e7f\u7535", "\u590f\u666e", "\u5148\u950b", "\u73b0\u4ee3", "\u9999\u6e2f",
            "\u9879\u57ce\u6709\u7ebf", "\u8c61\u5c71\u6570\u5b57\u7535\u89c6", "\u5c0f\u9738\u738b",
            "\u5c0f\u5eb7\u4e4b\u5bb6", "\u5c0f\u5143\u5e05", "\u65b0\u5927\u9646",
            "\u65b0\u7586\u5e7f\u7535\u7f51\u7edc", "\u65b0\u6c11\u6570\u5b57\u6709\u7ebf\u7535\u89c6",
            "\u65b0\u6c38\u5b89", "\u4fe1\u9633\u6709\u7ebf", "\u5174\u7f51\u4f20\u5a92", "\u5ba3\u6069\u6709\u7ebf",
            "Xanadu", "Xfinity", "Xoro", "Xtrend", "XTV", "Y", "\u7259\u514b\u77f3\u6709\u7ebf\u7535\u89c6",
            "\u96c5\u4f73", "\u96c5\u9a6c\u54c8", "\u4e9a\u89c6\u8fbe",
            "\u4e9a\u7279\u5170\u5927\u79d1\u5b66\u4eea\u5668", "\u592e\u89c6", "\u626c\u5dde\u5e7f\u7535\u7f51\u7edc",
            "\u9633\u6cc9\u6570\u5b57\u7535\u89c6", "\u9633\u65b0\u5e7f\u7535", "\u4e49\u4e4c\u5e7f\u7535",
            "\u6613\u89c6\u5b9d", "\u7ffc\u57ce\u6709\u7ebf", "\u5b9c\u5bbe\u6709\u7ebf", "\u94f6\u6cb3",
            "\u911e\u5dde\u6570\u5b57\u7535\u89c6", "\u82f1\u5fb7\u6709\u7ebf", "\u5f71\u89c6\u9f99", "\u5f71\u96c5",
            "\u6c38\u5609\u6570\u5b57\u7535\u89c6", "\u6c38\u5eb7\u6570\u5b57\u7535\u89c6", "\u4f18\u6d3e",
            "\u6709\u7ebf\u7535\u89c6", "\u53cb\u5229\u7535", "\u4f59\u59da\u6570\u5b57\u7535\u89c6",
            "\u9c7c\u53f0\u6570\u5b57\u7535\u89c6", "\u88d5\u5174", "\u4e91\u6d6e\u94f6\u89c6\u6570\u5b57\u7535\u89c6",
            "\u4e91\u548c\u6570\u5b57\u7535\u89c6", "\u4e91\u5357\u5e7f\u7535\u7f51\u7edc", "Yantai", "Yes", "Yes HD",
            "Z", "\u91cd\u5e86\u6709\u7ebf", "\u589e\u57ce\u5e02\u5e7f\u64ad\u7535\u89c6\u53f0",
            "\u6e5b\u6c5f\u6570\u5b57\u7535\u89c6", "\u5f20\u5bb6\u6e2f\u6709\u7ebf", "\u957f\u8679",
            "\u957f\u6c99\u56fd\u5b89\u5e7f\u7535\u7f51\u7edc", "\u957f\u6c99\u56fd\u5b89\u5e7f\u7535\u7f51\u7edc",
            "\u957f\u57a3\u5e7f\u7535", "\u5146\u8d6b", "\u67d8\u57ce\u6709\u7ebf", "\u771f\u529b\u65f6",
            "\u4e2d\u5927", "\u4e2d\u5e7f\u6709\u7ebf", "\u4e2d\u5e7f\u6709\u7ebf(\u676d\u5dde)",
            "\u4e2d\u5e7f\u6709\u7ebf(\u7ecd\u5174)", "\u4e2d\u5e7f\u6709\u7ebf(\u6e29\u5dde)",
            "\u4e2d\u56fd\u7535\u4fe1", "\u4e2d\u56fd\u7535\u4fe1(\u5e38\u5fb7)",
            "\u4e2d\u56fd\u7535\u4fe1(\u5e7f\u5dde)", "\u4e2d\u56fd\u7535\u4fe1(\u91d1\u534e\u00b7\u4e1c\u9633)",
            "\u4e2d\u56fd\u8054\u901a", "\u4e2d\u534e\u7535\u4fe1", "\u4e2d\u8f89\u5927\u9e4f\u6570\u5b57\u7535\u89c6",
            "\u4e2d\u5609", "\u4e2d\u4e5d\u661f", "\u4e2d\u516d\u661f", "\u4e2d\u5c71\u6709\u7ebf",
            "\u4e2d\u5c71\u6709\u7ebf\u7535\u89c6", "\u4e2d\u89c6", "\u4e2d\u5174", "\u4f17\u5408",
            "\u73e0\u6d77\u6709\u7ebf", "\u73e0\u6c5f", "\u73e0\u6c5f\u6570\u7801", "\u8bf8\u57ce\u5e7f\u7535",
            "\u8bf8\u66a8\u6570\u5b57\u7535\u89c6", "\u5353\u5f02", "\u6dc4\u535a\u6709\u7ebf",
            "\u7d2b\u91d1\u5e7f\u7535", "\u90b9\u57ce\u6709\u7ebf", "\u9075\u4e49\u5e7f\u7535\u7f51\u7edc", "Zehnder",
            "Zenega", "Zinwell", "ZyXEL"};
    /**
     * Index-aligned with wTVName: it is "" at 0 and 55, matching the "A" and "B" headers. Equal
     * values sit side by side in several places ("226","226", "60","60", "1621","1621",
     * "191","191"), so a bid does not identify a single row and a reverse search yields the first
     * index. The values are not sorted (for example "1593" is followed by "441"), so only a linear
     * search finds a bid. Declaring it after wTVName changes nothing, because neither initializer
     * refers to another field.
     */
    public static final String[] wTVBid = {"", "1593", "441", "132", "3031", "1832", "2045", "2035", "1429", "1283",
            "1268", "493", "1242", "401", "449", "239", "1336", "3034", "368", "27", "313", "314", "436", "123", "1293",
            "1302", "470", "420", "214", "1258", "613", "15", "1325", "257", "161", "124", "144", "183", "1322", "1307",
            "252", "299", "629", "334", "189", "148", "234", "290", "367", "346", "139", "378", "228", "1285", "335",
            "", "165", "403", "1243", "49", "1406", "2067", "1340", "1609", "3016", "53", "100", "109", "513", "97",
            "452", "98", "3035", "159", "384", "179", "3027", "218", "317", "1315", "197", "455", "224", "198", "162",
            "", "52", "1776", "1845", "2047", "1860", "1783", "1400", "2073", "1804", "2059", "1782", "522", "1577",
            "478", "1842", "300", "435", "292", "182", "164", "412", "235", "270", "23", "349", "365", "227", "22",
            "364", "24", "130", "318", "632", "1332", "474", "809", "256", "1316", "456", "453", "340", "1247", "",
            "1578", "28", "423", "81", "94", "3036", "3024", "1424", "2068", "429", "2020", "64", "1250", "2070",
            "1780", "2043", "1851", "538", "223", "105", "1305", "1343", "171", "1292", "309", "1290", "208", "222",
            "3037", "178", "363", "442", "411", "1275", "291", "47", "630", "616", "337", "190", "476", "193", "438",
            "1334", "233", "483", "1299", "385", "350", "", "1335", "1607", "1329", "147", "355", "110", "285", "399",
            "107", "175", "475", "220", "501", "16", "217", "", "1787", "549", "1601", "1301", "2061", "1398", "2069",
            "1765", "1403", "1772", "2071", "1615", "152", "347", "200", "93", "362", "248", "1267", "174", "150",
            "1296", "495", "294", "202", "253", "157", "269", "260", "1317", "", "7", "2039", "59", "408", "463",
            "1303", "43", "379", "1795", "4", "1807", "3015", "1786", "48", "2021", "1794", "1824", "308", "1256",
            "1240", "1183", "473", "255", "353", "3038", "287", "1308", "3039", "184", "67", "298", "307", "206",
            "1344", "3040", "525", "3041", "", "68", "3004", "1273", "1862", "1821", "1836", "1585", "243", "1835",
            "1775", "2011", "1760", "88", "3018", "3022", "50", "1774", "1257", "1801", "2040", "1791", "1767", "1768",
            "3007", "2008", "2010", "1238", "1826", "3", "2000", "1831", "2076", "1788", "3028", "3009", "1594", "136",
            "2023", "3002", "1792", "1766", "371", "310", "486", "18", "204", "1341", "168", "315", "1346", "258",
            "494", "1289", "203", "1251", "512", "387", "279", "1337", "", "1255", "232", "1272", "1345", "305", "406",
            "1311", "418", "1284", "212", "348", "1298", "1277", "", "38", "58", "2052", "1611", "42", "1833", "2003",
            "2074", "63", "1777", "2041", "36", "3012", "1587", "126", "1796", "2034", "2033", "2015", "74", "128", "5",
            "1405", "1312", "457", "6", "1331", "", "945", "1830", "1790", "3030", "138", "425", "41", "3006", "609",
            "3011", "3010", "39", "1858", "11", "205", "319", "382", "361", "723", "236", "267", "116", "472", "",
            "2017", "2044", "2038", "1603", "14", "1848", "2273", "89", "1248", "2072", "2058", "2037", "1834", "2049",
            "2055", "33", "1806", "1844", "1819", "2026", "360", "160", "352", "75", "21", "1259", "142", "1239",
            "1338", "325", "343", "196", "277", "386", "1245", "448", "", "1553", "392", "1581", "1789", "1793", "477",
            "3008", "2029", "1407", "112", "332", "1399", "1279", "304", "391", "485", "226", "226", "156", "3043",
            "195", "1287", "301", "589", "3044", "3045", "3046", "3047", "511", "3048", "268", "", "1770", "2019",
            "1863", "1797", "46", "2004", "250", "1241", "10", "312", "181", "180", "231", "225", "172", "3049", "1313",
            "297", "117", "99", "", "187", "1327", "288", "1282", "167", "169", "265", "1330", "359", "497", "286",
            "102", "1269", "266", "", "2075", "1855", "2042", "1838", "1846", "2056", "1856", "1817", "1818", "510",
            "276", "699", "3020", "1262", "431", "280", "1326", "238", "216", "219", "289", "118", "209", "", "2078",
            "3000", "2030", "2060", "65", "2080", "2046", "82", "2064", "1761", "1823", "1829", "26", "1827", "1263",
            "166", "274", "", "1805", "603", "1864", "572", "484", "467", "400", "496", "237", "91", "", "170", "143",
            "2028", "566", "560", "73", "1266", "928", "413", "1764", "2005", "1773", "395", "592", "1859", "229",
            "3014", "37", "1798", "1763", "631", "96", "582", "1784", "555", "311", "1314", "1300", "302", "215", "221",
            "242", "376", "259", "1342", "263", "1310", "1328", "344", "101", "1276", "443", "471", "383", "1323",
            "321", "121", "1347", "20", "437", "173", "199", "120", "281", "283", "262", "316", "194", "320", "508",
            "146", "145", "1306", "1320", "1320", "122", "3051", "398", "434", "336", "407", "1318", "1297", "", "377",
            "375", "95", "1758", "2031", "2054", "1769", "35", "444", "31", "129", "1599", "1621", "1621", "1588",
            "3025", "44", "13", "1026", "2065", "9", "2062", "3013", "1591", "489", "1837", "2012", "3052", "8", "177",
            "19", "544", "92", "518", "358", "119", "29", "326", "106", "191", "191", "188", "342", "341", "460", "158",
            "278", "153", "1580", "402", "303", "240", "492", "151", "357", "12", "3054", "155", "1319", "451", "186",
            "1333", "507", "1260", "1246", "192", "296", "1253", "356", "284", "1271", "185", "", "1810", "1809",
            "1815", "1814", "1808", "1813", "1812", "1811", "207", "176", "3026", "108", "373", "66", "", "273", "390",
            "1294", "1295", "404", "3055", "624", "272", "295", "414", "717", "450", "339", "1288", "211", "1291",
            "293", "261", "213", "345", "141", "531", "1304", "324", "1280", "1321", "25", "", "2066", "3023", "125",
            "1252", "2057", "57", "458", "1613", "1847", "1857", "1778", "2009", "1852", "1261", "1309", "491", "271",
            "1278", "", "2013", "1348", "2048", "617", "576", "601", "111", "2027", "1839", "1579", "3003", "3032",
            "17", "62", "2063", "32", "2025", "1779", "2016", "241", "1281", "354", "1270", "154", "", "1771", "527",
            "514", "3005", "509", "3029", "1828", "2032", "2014", "1853", "1596", "2036", "2018", "90", "1840", "1803",
            "3017", "597", "1849", "1854", "535", "40", "439", "1841", "2053", "1339", "1820", "1850", "1822", "1254",
            "331", "330", "", "61", "1785", "1799", "1861", "327", "60", "60", "2024", "487", "2022", "502", "3021",
            "51", "2002", "2006", "1759", "1249", "2001", "1816", "2007", "2177", "140", "2079", "131", "625", "1570",
            "1781", "1800", "3033", "86", "1265", "1762", "3019", "45", "2050", "1843", "1622", "1757", "1802", "2051",
            "1825", "254", "338", "3056", "1286"};

    /**
     * Parallel to DVDName, with no leading block and no English array. Index 0 is "", matching the
     * "A" header, and the empties at 35, 42 and 62 match "B", "C" and "D". As a traced row,
     * DVDName[4] pairs with "134" here. Any code that turns these values into numbers must skip
     * the empty header entries, since Integer.parseInt("") throws NumberFormatException.
     */
    public static final String [] DVDBid ={"", "2188", "2187", "2189", "134", "1058", "1095", "2196", "2190", "2237",
            "1229", "1119", "1114", "1103", "1230", "671", "1207", "1079", "970", "370", "2217", "693", "2236", "2218",
            "1226", "1102", "1082", "1167", "1196", "615", "1194", "1227", "1131", "1075", "2238", "", "1042", "2192",
            "2197", "1203", "1073", "1146", "", "2191", "524", "480", "1174", "1223", "664", "1086", "1165", "1172",
            "1158", "1181", "1166", "1139", "454", "2256", "1070", "1099", "1145", "1222", "", "1006", "2199", "1067",
            "2219", "2203", "540", "2239", "1162", "1136", "1080", "983", "", "2257", "1065", "1127", "1176", "", "551",
            "2193", "1150", "1221", "1024", "1192", "", "465", "2201", "381", "1184", "2240", "526", "2258", "1113", "",
            "245", "2202", "2204", "2259", "2241", "1097", "1108", "1142", "1233", "2260", "", "1022", "1219", "419",
            "1088", "", "1215", "2220", "1155", "754", "2221", "2205", "1106", "2222", "2223", "1019", "1111", "1220",
            "", "2215", "2206", "611", "2207", "2214", "1138", "1110", "987", "1175", "1205", "", "627", "2224", "2208",
            "2263", "1169", "1157", "2261", "1217", "1141", "1149", "2242", "995", "1143", "", "1016", "2234", "394",
            "1052", "114", "2225", "965", "2243", "1120", "1128", "2264", "591", "1153", "1199", "973", "2244", "2265",
            "1137", "2245", "1144", "1171", "", "1093", "1186", "1213", "2246", "1115", "1163", "1159", "1148", "990",
            "1117", "", "2247", "1083", "1092", "499", "1170", "", "2226", "1201", "433", "2266", "1151", "1179",
            "1040", "2248", "1188", "1085", "1232", "", "2195", "1104", "84", "1130", "1154", "", "1012", "605", "574",
            "1161", "1211", "2249", "1177", "", "1047", "568", "562", "1037", "2228", "2213", "594", "1090", "2209",
            "584", "2200", "2210", "557", "1118", "981", "1209", "323", "1193", "708", "2250", "2251", "2267", "1168",
            "1173", "1033", "1152", "1000", "1010", "", "446", "1028", "546", "920", "1135", "520", "462", "1116",
            "1132", "1112", "1190", "2268", "2252", "", "1140", "2269", "1133", "2253", "", "968", "416", "2272",
            "1081", "1031", "761", "533", "1160", "2254", "", "2211", "1123", "2227", "2212", "459", "2270", "1109", "",
            "1225", "619", "2194", "578", "1121", "2229", "2216", "2230", "1124", "2186", "2235", "745", "1084", "1164",
            "", "529", "516", "599", "2231", "2232", "1147", "2271", "2255", "", "2198", "504", "2233", "2262"};
    /**
     * Lettered like the other lists, with section bounds found only from the single-letter rows: a
     * section runs from the row after its header up to the next single-letter row or the end of
     * the array. In this array each section lists its escaped entries before its ASCII ones; in
     * section A, for example, indexes 1 to 9 are escaped and ASCII begins at 10. Keeping that
     * order when adding a row needs the matching insert in DVDBid at the same index.
     */
    public static final String [] DVDName ={"A", "\u827e\u97f5", "\u7231\u591a", "\u7231\u5c14\u738b\u5b50",
            "\u7231\u534e", "\u7231\u9ed8\u751f", "\u5b89\u6865", "\u5965\u8fea\u5c14", "\u6fb3\u5fb7\u9f99",
            "\u6fb3\u67ef\u739b", "Accurian", "Acesonic", "ACL", "Aconatic", "AcousticResearch", "AcousticSolutions",
            "Adcom", "Admiral", "Advent", "AEG", "AIKO", "Aim", "AKISHI", "AKUSTIC", "Allegro", "Alllike", "AMTC",
            "AMW", "Anthem", "Apex", "Arcam", "Arrgo", "Audiophase", "Audiovox", "AVLIGTH", "B", "\u5b9d\u4e3d\u83b1",
            "\u94c2\u51a0", "\u5e03\u5170\u7279", "Bose", "Broksonic", "Brooksonic", "C", "\u5f69\u661f",
            "\u8239\u4e95", "\u521b\u7ef4", "CaliforniaAudio", "CaliforniaAudioLabs", "Calypso", "CambridgeAudio",
            "CambridgeSoundworks", "CaryAudioDesign", "Centrios", "Classe", "Classic", "Clearplay", "Craig", "Crystal",
            "Curtis", "CurtisMathes", "CurtisMathis", "CyberHome", "D", "\u5927\u5b87", "\u5fb7\u8d5b",
            "\u8fea\u8010\u65af", "\u5e1d\u548c", "\u9f0e\u5929", "\u4e1c\u829d", "D032", "Densay", "DiamondVision",
            "DigixMedia", "Durabrand", "E", "elektra", "ElementElectronics", "Elta", "ESA", "F", "\u98de\u5229\u6d66",
            "\u594b\u8fbe", "Farenheit", "Faroudja", "Fisher", "Fusion", "G", "\u9ad8\u58eb\u8fbe", "\u6b4c\u738b",
            "\u6839\u5fb7", "GE", "GO VIDEO", "GoVideo", "GPX", "Gradiente", "H", "\u6d77\u4fe1", "\u534e\u5b9d",
            "\u753b\u4f73", "Haoji", "HARMAN", "HarmanKardon", "HarmonTec", "Harwood", "HewlettPackard", "Hiter", "I",
            "ILO", "INOi", "Instant Replay", "Integra", "J", "\u5efa\u4f0d", "\u952e\u4f0d", "\u6770\u79d1",
            "\u6377\u5a01", "\u91d1\u683c\u738b\u724c", "\u91d1\u5a01\u683c", "\u91d1\u6b63", "\u7ecf\u7eac",
            "\u5de8\u9ad8", "Jensen", "JNC", "Jwin", "K", "\u51ef\u521b", "\u5eb7\u4f73", "\u79d1\u6bd4",
            "\u79d1\u6cf0", "\u5b54\u96c0", "Kaleidascape", "Keyplug", "KLH", "KLHAudioSystems", "Koss", "L",
            "\u4e50\u534e", "\u7075\u6570\u7801", "\u9f99\u4e4b\u724c", "Lafayette", "LaSonic", "Legacy", "Lepon",
            "Lexicon", "LGZenith", "LightOn", "LINITRON", "Linn", "Lloyd", "M", "\u9a6c\u5170\u58eb",
            "\u9a6c\u4e0a\u5170", "\u9ea6\u8fea\u9f99", "\u7f8e\u683c", "\u660e\u57fa", "\u9e23\u5929", "Magnasonic",
            "MAJESTIC", "Matsushita", "MBL", "MEGA TANSS", "Memorex", "Memorex-GPX", "Meridian", "Mintek", "MITSUI",
            "MIZU", "Momitsu", "MTB", "MTC", "Myryad", "N", "NAD", "Naim", "Nakamichi", "NAPA", "NEO", "NexxTech",
            "NexxTech-Yahoo", "Nickelodeon", "Norcent", "Nu-Tec", "O", "OKON", "Onyo", "Oppo", "Optimus", "Oritron",
            "P", "\u6d3e\u9ad8", "Parasound", "Philco", "Power", "PowerAcoustik", "Primare", "ProScan", "Prosonic",
            "PS Audio", "PS3LogitechAdapter", "Pyle", "Q", "\u5176\u5b83\u54c1\u724c", "\u5947\u58f0",
            "\u6e05\u534e\u540c\u65b9", "Quad", "Qwestar", "R", "\u65e5\u7535", "\u65e5\u7acb", "RCA", "Rilo", "Rotel",
            "ROYAL", "Runco", "S", "\u4e09\u83f1", "\u4e09\u661f", "\u4e09\u6d0b", "\u5c71\u6c34", "\u4e0a\u5e7f\u7535",
            "\u58f0\u4e3d", "\u80dc\u5229", "\u72ee\u9f99", "\u5b9e\u8fbe", "\u677e\u4e0b", "\u677e\u96c5",
            "\u7d22\u534e", "\u7d22\u5c3c", "Samsonic", "Seiki", "Sensory Science", "Silvercrest", "Sima", "Sinotec",
            "SMC", "Sonashi", "Sound", "Sungale", "Supersonic", "Sylvania", "Sylvania - DVR90DEA", "Symphonic",
            "Syntax", "T", "\u6c64\u59c6\u900a", "\u5929\u9f99", "TCL", "TCM", "TDK", "Teac", "Techwood", "Tedelex",
            "Tesco", "Teufel", "Theta", "TOP TEC", "TP", "U", "UBX", "Unirex", "Unison Research", "Unitron", "V",
            "V Inc", "Victor", "VIDEO CD", "ViewLab", "Viore", "Vivo", "Vizio", "VocoPro", "VOX", "W", "\u4e07\u5b9d",
            "\u4e07\u5229\u8fbe", "\u4e07\u71d5", "\u5a01\u53d1", "\u5fae\u8f6f", "WEGA", "Welkin", "X",
            "\u897f\u94c1\u57ce", "\u590f\u666e", "\u590f\u65b0", "\u5148\u950b", "\u5148\u79d1", "\u5148\u6d3e",
            "\u86ac\u534e", "\u73b0\u4ee3", "\u65b0\u79d1", "\u65b0\u5929\u5229", "\u946b\u8482\u8302", "\u718a\u732b",
            "XBox", "Xwave", "Y", "\u96c5\u4f73", "\u96c5\u9a6c\u54c8", "\u5f71\u96c5", "\u4f18\u6bd4\u80dc",
            "\u88d5\u5174", "Yahoo", "YAMAKAWA", "Yishang", "Z", "\u957f\u8679", "\u771f\u529b\u65f6", "\u4e2d\u5174",
            "Zonda"};
    /**
     * Holds 59 entries, the same count as projectorName. The empty strings at 0, 6, 9, 12, 16, 18,
     * 21, 25, 27, 31, 35, 39, 43, 52, 54 and 57 fall exactly on the single-letter rows there.
     * Every other position holds a digit string. For example, index 44 holds "1048", the first row
     * after the "S" header at 43, and index 58 holds "1590", the only row under the "Y" header at
     * 57.
     */
    public static final String [] projectorBid ={"", "1436", "1045", "1197", "1350", "1349", "", "1351", "1352", "",
            "1431", "1432", "", "1426", "1434", "1433", "", "1435", "", "1060", "1437", "", "1605", "979", "1055", "",
            "1438", "", "1589", "1356", "1586", "", "1354", "951", "1439", "", "1440", "1441", "1442", "", "1013",
            "606", "1178", "", "1048", "569", "563", "2174", "595", "585", "558", "1443", "", "1444", "", "620", "579",
            "", "1590"};
    /**
     * Its 59 entries pair one to one with projectorBid. Section membership comes from the header
     * rows, not from the entry text: the "A" section, indexes 1 to 5, includes "3M" at index 5,
     * which starts with a digit. Code that groups entries by first character would therefore place
     * that row differently from code that walks headers. Not every letter has a header; for
     * example there is none between "D" and "E" or between "K" and "P".
     */
    public static final String [] projectorName ={"A", "\u7231\u666e\u751f", "\u5965\u56fe\u7801", "Anthem",
            "AskProximo", "3M", "B", "BangOlufsen", "Barco", "C", "Christie", "CooLux", "D", "\u6234\u5c14",
            "DigitalGalaxy", "DigitalProjection", "E", "Eiki", "F", "\u5bcc\u58eb\u901a", "Founder", "H",
            "\u8f70\u5929\u70ae", "\u5b8f\u7881", "\u60e0\u666e", "I", "Infocus", "J", "\u6781\u7c73", "\u4f73\u80fd",
            "\u575a\u679c", "K", "\u5361\u897f\u6b27", "\u5feb\u8d5b\u5c14", "Knoll", "P", "Planar",
            "Projection Design", "proxima", "R", "\u65e5\u7535", "\u65e5\u7acb", "Runco", "S", "\u4e09\u83f1",
            "\u4e09\u661f", "\u4e09\u6d0b", "\u795e\u753b", "\u80dc\u5229", "\u677e\u4e0b", "\u7d22\u5c3c", "SIM2", "V",
            "Vivitek", "X", "\u590f\u666e", "\u5148\u950b", "Y", "\u4f18\u4e3d\u53ef"};
    /**
     * Holds 49 entries, matching fanName. The empty strings at 0, 5, 7, 9, 12, 14, 16, 23, 29, 32,
     * 35, 39, 42, 44 and 47 are the letter headers. Several sections hold a single row: the "B"
     * header at 5 is followed only by index 6 ("1448") before "C" at 7, and "X" at 42 has only
     * index 43 ("1392") before "Y" at 44.
     */
    public static final String [] fanBid ={"", "1445", "1535", "1376", "1447", "", "1448", "", "1536", "", "1451",
            "1537", "", "1538", "", "1614", "", "1459", "1449", "1366", "1539", "1452", "1457", "", "1541", "1540",
            "1542", "1543", "1450", "", "1453", "1454", "", "1544", "1545", "", "1546", "1456", "1455", "", "1547",
            "1458", "", "1392", "", "1549", "1550", "", "1551"};
    /**
     * Ends with the "Z" header at 47 and one row at 48, which pairs with "1551". A walk that reads
     * rows after a header must stop at the array end as well as at the next single-letter row, or
     * it runs past index 48. Some entries contain spaces or an ampersand, so they should be
     * compared as whole strings rather than split on whitespace.
     */
    public static final String [] fanName ={"A", "\u827e\u7f8e\u7279", "\u5965\u5fb7\u5c14", "\u6fb3\u67ef\u739b",
            "Aloha", "B", "\u767e\u5965\u8010\u5c14", "C", "\u707f\u5764", "D", "\u6234\u68ee", "\u591a\u4e3d", "F",
            "\u5bcc\u58eb\u5b9d", "G", "\u51a0\u51cc", "H", "\u597d\u8fd0\u8fbe", "\u8d6b\u59c6\u65af", "\u534e\u5b9d",
            "\u534e\u751f", "\u970d\u5c3c\u97e6\u5c14", "Hampton Bay", "L", "\u4e3d\u7cbe", "\u8054\u521b",
            "\u9f99\u6607", "\u9a86\u9a7c", "Lasko", "M", "Marks & Spencer", "Miallegro", "R", "\u5bb9\u58f0",
            "\u5bb9\u4e8b\u8fbe", "S", "\u8d5b\u4ebf", "\u5c1a\u670b\u5802", "Soleus Air", "W", "\u4e07\u5b9d",
            "\u6c83\u62ff\u591a", "X", "\u65b0\u98de", "Y", "\u4e9a\u6469\u65af", "\u6c38\u751f", "Z", "\u94bb\u77f3"};
    /**
     * Holds 36 entries, matching NetboxName. The empty strings at 0, 3, 6, 10, 12, 16, 19, 21, 23,
     * 26, 29 and 34 mark the header rows, and index 35 ("1620") is the last real row. The values
     * are not in increasing order ("1563", "1571", then "1564" after the header at 3), so a bid
     * can only be found by a linear scan, and the empties must be skipped before any numeric
     * parse.
     */
    public static final String [] NetboxBid ={"", "1563", "1571", "", "1564", "3058", "", "1560", "1568", "1565", "",
            "1552", "", "1554", "1582", "1566", "", "1569", "1574", "", "1595", "", "1555", "", "1573", "1561", "",
            "1562", "3057", "", "1597", "1598", "1567", "1413", "", "1620"};
    /**
     * Each header is followed by one to four rows. "J" at 10 has only index 11, and "Z" at 34 has
     * only index 35, the last element. Because the row count varies per letter, a section's size
     * has to be found by scanning to the next single-letter entry or to the end of the array, not
     * by a fixed stride.
     */
    public static final String [] NetboxName ={"A", "\u7231\u5947\u827a", "\u7231\u5947\u827a\u6854\u8c46", "B",
            "\u767e\u5ea6", "\u66b4\u98ce", "D", "\u5927\u9ea6", "\u8fea\u4f18\u7f8e\u7279", "\u7b2c\u4e94\u5143\u7d20",
            "J", "JAV", "M", "\u8fc8\u4e50", "\u8292\u679c", "\u7f8e\u5982\u753b", "P", "\u82f9\u679c", "PPBOX", "Q",
            "\u4e03V", "S", "\u71e7\u77f3", "T", "\u5929\u732b", "\u5929\u654f", "W", "\u6211\u64ad", "WESOPRO", "Y",
            "\u4ebf\u683c\u745e", "\u6613\u89c6", "\u82f1\u83f2\u514b", "\u4f18\u9177", "Z", "\u4e2d\u56fd\u79fb\u52a8"};

}
