/*
 * Holds the reply of a successful login: a numeric code, a message and a nested DataBean with the
 * account's profile fields, each reached through plain setters and getters with no validation. App
 * keeps one instance through setUserInfo, and its tray click does nothing until one is set.
 */
package app.bean;

import java.io.Serializable;

/*
* 用户登录成功后,信息
* */
public class LoginUserInfo implements Serializable {

    /**
     * A primitive int, so an unset code reads as 0 rather than null.
     */
    private int code;
    /**
     * Null until setData is called, so callers must check it before reading profile fields.
     */
    private DataBean data;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A non-static inner class, so every DataBean is tied to an enclosing LoginUserInfo, and code
     * outside needs an existing outer object to create one.
     */
    public class DataBean {


        /**
         * Until a setter runs, the int fields here hold 0 and the String fields hold null, the
         * usual Java defaults.
         */
        private String loginId;
        private int loginType;
        private String city;
        private int departmentId;
        private int cyctype;
        private int type;
        /**
         * Flag-like fields do not share one type: isLimitCode is an int, while isLimitMsg and
         * showAskLeavingFlag are Strings, so each check must match its field's type.
         */
        private int isLimitCode;
        private int numOfUnreadMsg;
        private String subCompanyName;
        private String showAskLeavingFlag;
        /**
         * Identifiers are mixed too: id, departmentId and companyId are ints, while loginId is a
         * String.
         */
        private int id;
        private int wfundotype;
        private String certificatenum;
        private String ruleUrl;
        private String nightharass;
        private String email;
        private String departmentName;
        private String pctoken;
        private String mobile;
        private String imgUrl;
        private String isLimitMsg;
        private int companyId;
        private String name;
        private String information;
        private int showLevel;
        private String job;
        private int status;

        /**
         * Each setter stores its argument unchanged, with no trimming, range check or null check,
         * so passing null for a String field simply clears it.
         */
        public void setLoginId(String loginId) {
            this.loginId = loginId;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDepartmentId(int departmentId) {
            this.departmentId = departmentId;
        }

        public void setCyctype(int cyctype) {
            this.cyctype = cyctype;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setIsLimitCode(int isLimitCode) {
            this.isLimitCode = isLimitCode;
        }

        public void setNumOfUnreadMsg(int numOfUnreadMsg) {
            this.numOfUnreadMsg = numOfUnreadMsg;
        }

        public void setSubCompanyName(String subCompanyName) {
            this.subCompanyName = subCompanyName;
        }

        public void setShowAskLeavingFlag(String showAskLeavingFlag) {
            this.showAskLeavingFlag = showAskLeavingFlag;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setWfundotype(int wfundotype) {
            this.wfundotype = wfundotype;
        }

        public void setCertificatenum(String certificatenum) {
            this.certificatenum = certificatenum;
        }

        public void setRuleUrl(String ruleUrl) {
            this.ruleUrl = ruleUrl;
        }

        public void setNightharass(String nightharass) {
            this.nightharass = nightharass;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setDepartmentName(String departmentName) {
            this.departmentName = departmentName;
        }

        public void setPctoken(String pctoken) {
            this.pctoken = pctoken;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsLimitMsg(String isLimitMsg) {
            this.isLimitMsg = isLimitMsg;
        }

        public void setCompanyId(int companyId) {
            this.companyId = companyId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setInformation(String information) {
            this.information = information;
        }

        public void setShowLevel(int showLevel) {
            this.showLevel = showLevel;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Getters return the stored values directly; an int field that was never set reads as 0,
         * which cannot be told apart from a real 0.
         */
        public String getLoginId() {
            return loginId;
        }

        public int getLoginType() {
            return loginType;
        }

        public String getCity() {
            return city;
        }

        public int getDepartmentId() {
            return departmentId;
        }

        public int getCyctype() {
            return cyctype;
        }

        public int getType() {
            return type;
        }

        public int getIsLimitCode() {
            return isLimitCode;
        }

        public int getNumOfUnreadMsg() {
            return numOfUnreadMsg;
        }

        public String getSubCompanyName() {
            return subCompanyName;
        }

        public String getShowAskLeavingFlag() {
            return showAskLeavingFlag;
        }

        public int getId() {
            return id;
        }

        public int getWfundotype() {
            return wfundotype;
        }

        public String getCertificatenum() {
            return certificatenum;
        }

        public String getRuleUrl() {
            return ruleUrl;
        }

        public String getNightharass() {
            return nightharass;
        }

        public String getEmail() {
            return email;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public String getPctoken() {
            return pctoken;
        }

        public String getMobile() {
            return mobile;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getIsLimitMsg() {
            return isLimitMsg;
        }

        public int getCompanyId() {
            return companyId;
        }

        public String getName() {
            return name;
        }

        public String getInformation() {
            return information;
        }

        public int getShowLevel() {
            return showLevel;
        }

        public String getJob() {
            return job;
        }

        public int getStatus() {
            return status;
        }
    }
}
