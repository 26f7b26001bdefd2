/*
 * Plain holder for one contact entry, with every field set by the single constructor; ChatList
 * reads houseid from it to choose a group or one-to-one key.
 */
package app.telvivel.bean;

/**
 * 联系人
 */
public class Contacts {
	public String type;
	public String istop;
	public String icon;
	public String name;
	public String imusername;
	public String houseid;
	public String city;

	public Contacts(String type, String istop, String icon, String name,
			String imusername, String houseid, String city) {
		this.type = type;
		this.istop = istop;
		this.icon = icon;
		this.name = name;
		this.imusername = imusername;
		this.houseid = houseid;
		this.city = city;
	}

}
