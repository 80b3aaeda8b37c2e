/*
 * Holds sample picture data: two fixed arrays of image addresses and a factory that builds a list
 * of PicData records. Each record carries a file path, an owner id, a time string and a record id.
 * Its fields are package-private strings, filled in directly after the no-argument constructor
 * runs. createPicTestData builds a new list on every call, so no two calls return the same list
 * object.
 */
package com.sydavia.teamoa.photo;

import java.util.ArrayList;
import java.util.List;

public class PicData {
	public static final String urlPre = "http://f.hiphotos.baidu.com/image/pic/item/";
	/**
	 * This array holds thirteen addresses and URL_CLEAR holds twelve, so an index that is valid
	 * for one is not always valid for the other.
	 */
	public static final String[] URL_Blur = {
			"http://ww3.sinaimg.cn/mw1024/68147f68jw1ew5anbo0i0j20c80a0t9r.jpg",
			"http://ww4.sinaimg.cn/mw1024/68147f68jw1ew5kuc83eij20gv0d4mys.jpg",
			"http://ww2.sinaimg.cn/mw1024/68147f68jw1ew5c9cz25sj20fk079ab5.jpg",
			"http://ww1.sinaimg.cn/mw1024/68147f68jw1ew4mv40f6wj20hs0p8adh.jpg",
			"http://ww3.sinaimg.cn/mw1024/655dd5f3gw1ew6rob82hcj20zk0qo77f.jpg",
			"http://ww1.sinaimg.cn/bmiddle/6dc8e2c1jw1ew6rh727kwj20m80rswk7.jpg",
			"http://ww1.sinaimg.cn/bmiddle/663aa05agw1ew6rf92qv6j20c808r0t2.jpg",
			"http://ww4.sinaimg.cn/mw1024/6825dba5gw1ew6re8z5w2j20d00boack.jpg",
			"http://ww2.sinaimg.cn/mw1024/6825dba5gw1ew6re89ruuj20sg0hx10y.jpg",
			"http://ww1.sinaimg.cn/mw1024/6825dba5gw1ew6re9b3nmj20cy07zq3q.jpg",
			"http://ww2.sinaimg.cn/mw1024/6825dba5gw1ew6re6xd7rj20sg0j1wn0.jpg",
			"http://ww1.sinaimg.cn/mw1024/6825dba5gw1ew6re78w4ej20sg0h6n3b.jpg",
			"http://ww1.sinaimg.cn/mw1024/6825dba5gw1ew6ofkkamoj20lo0ee40c.jpg",	
	};
	/**
	 * Full image addresses, kept apart from URL_Blur and not linked to it position by position.
	 */
	public static final String[] URL_CLEAR = {		
			"http://ww1.sinaimg.cn/mw1024/005OmkhXjw1ew6plgpub2j30jg0kndk7.jpg",
			"http://ww1.sinaimg.cn/mw1024/005OmkhXjw1ew6pmw0i5tj30m80idwhq.jpg",
			"http://ww2.sinaimg.cn/mw1024/005OmkhXjw1ew6fjwb3xej30uk0k5tc5.jpg",
			"http://ww1.sinaimg.cn/mw1024/005OmkhXjw1ew6fkaai4ij30uk0mxagq.jpg",
			"http://ww4.sinaimg.cn/mw1024/005OmkhXgw1ew5vrfw5oyj30jg0qxq3p.jpg",
			"http://ww3.sinaimg.cn/mw1024/005OmkhXjw1ew5wgzs6ejj30qo15ogo6.jpg",
			"http://ww1.sinaimg.cn/mw1024/005OmkhXjw1ew5wgznyxxj30qo0hsjsz.jpg",
			"http://ww1.sinaimg.cn/mw1024/005OmkhXgw1ew4qdtayonj30m80dp755.jpg",
			"http://ww1.sinaimg.cn/mw1024/005OmkhXgw1ew3ndveukij30c80ic76m.jpg",
			"http://ww2.sinaimg.cn/mw1024/005OmkhXjw1ew3fsfeci3j30qo0zl41n.jpg",
			"http://ww2.sinaimg.cn/mw1024/005OmkhXjw1ew3do83b7qj31jk2b9e82.jpg",
			"http://ww2.sinaimg.cn/mw1024/005OmkhXjw1ew3doervg3j31jk2b9h9n.jpg",
	};
	String file;
	String owner;
	/**
	 * Stored as text in year-month-day hour:minute:second form, not parsed into a date object.
	 */
	String time;
	String id;
	String urlPrefix;
	/**
	 * Builds twelve records, in the order they are added. Their time strings never decrease from
	 * the first record to the last. Several records fall on the same calendar day, and two pairs
	 * of records have exactly the same time string. Every file path and every id in the list is
	 * different.
	 */
	public static List<PicData> createPicTestData()
	{
		List<PicData> picList = new ArrayList<PicData>();
		
		// The variable pn is reused, but each block gives it a new PicData before filling it in,
		// so no two list entries share an object.
		PicData pn;
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0814111912_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-14 11:19:12";
		pn.id = "55cd5e30aea8f704543af12c";
		pn.urlPrefix = "";
		picList.add(pn);
		
		// The second record is the only one whose owner id differs, so the list holds pictures
		// from two owners.
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0814120254_temp.jpg";
		pn.owner= "55cd6205aea8f704543af362";
		pn.time = "2015-08-14 12:02:54";
		pn.id = "55cd686eaea8f7045459e941";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134224_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-15 13:42:24";
		pn.id = "55d17440aea8f70b44b7f31a";
		pn.urlPrefix = "";
		picList.add(pn);	
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134225_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-16 13:42:26";
		pn.id = "55d17442aea8f70b44b7f31b";
		pn.urlPrefix = "";
		picList.add(pn);	
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134226_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-16 13:42:26";
		pn.id = "55d17442aea8f70b44b7f31c";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134227_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-16 13:42:27";
		pn.id = "55d17443aea8f70b44b7f31d";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		// The _temp_1 suffix keeps this path different from the _temp path of the same second.
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134227_temp_1.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-16 13:42:28";
		pn.id = "55d17444aea8f70b44b7f31e";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134228_temp_1.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-16 13:42:29";
		pn.id = "55d17445aea8f70b44b7f320";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134229_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-17 13:42:29";
		pn.id = "55d17445aea8f70b44b7f321";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134229_temp_1.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-17 13:42:29";
		pn.id = "55d17445aea8f70b44b7f322";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134230_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-17 13:42:30";
		pn.id = "55d17446aea8f70b44b7f323";
		pn.urlPrefix = "";
		picList.add(pn);
		
		pn = new PicData(	);
		pn.file = "55c56876aea8f70e7c9d16b5/2015-08/0817134438_temp.jpg";
		pn.owner= "55c95856aea8f70c10193ac7";
		pn.time = "2015-08-17 13:44:38";
		pn.id = "55d174c6aea8f70b44b7f324";
		pn.urlPrefix = "";
		picList.add(pn);
		
		return picList;
	}
}
