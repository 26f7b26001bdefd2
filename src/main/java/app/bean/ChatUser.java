/*
 * Serializable profile record for one user, made of public string fields and a toString that
 * prints them all for logging.
 */
package app.bean;

import java.io.Serializable;

public class ChatUser implements Serializable  {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a String, phone numbers and the workmate flag included, so numeric values are
	 * kept as text and need converting before comparison.
	 */
	public String SoufunId;
    public String SoufunName;
    public String LogoUrl;
    public String CityName;
    public String OrgName;
    public String Phone;
    public String TrueName;
    public String Introduction;
    public String Officeemail;
    public String officephone;
	public String IsWorkmate;//是否于我司同事:0-否；1-是

	@Override
	public String toString() {
		return "ChatUser [SoufunId=" + SoufunId + ", SoufunName=" + SoufunName + ", LogoUrl=" + LogoUrl + ", CityName="
				+ CityName + ", OrgName=" + OrgName + ", Phone=" + Phone + ", TrueName=" + TrueName + ", Introduction="
				+ Introduction + ",Officeemail=" + Officeemail + ",IsWorkmate=" + IsWorkmate + ",officephone="+officephone+"]";
	}

}
