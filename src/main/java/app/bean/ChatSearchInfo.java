/*
 * Holds a search result: a summary of the query (sort, filter, hit count and time used) and the
 * list of matched users, plus toString methods that print the whole structure.
 */
package app.bean;

import java.io.Serializable;
import java.util.List;

public class ChatSearchInfo implements Serializable {
    public IM_SearchInfo searchinfo;
    private List<ChatSearchInfoUser> hits;

    public IM_SearchInfo getSearchinfo() {
        return searchinfo;
    }

    public void setSearchinfo(IM_SearchInfo searchinfo) {
        this.searchinfo = searchinfo;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing ChatSearchInfo and cannot
     * be created with a plain new from outside it.
     */
    public class IM_SearchInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public String query;
        public String sort;
        public String filter;
        public int count;
        public int timeUsed;

        @Override
        public String toString() {
            return "IM_SearchInfo [query=" + query + ", sort=" + sort + ", filter=" + filter
                    + ", count=" + count + ", timeUsed=" + timeUsed + "]";
        }

    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object; it is
     * null until setHits is called.
     */
    public List<ChatSearchInfoUser> getHits() {
        return hits;
    }

    public void setHits(List<ChatSearchInfoUser> hits) {
        this.hits = hits;
    }


    public class ChatSearchInfoUser implements Serializable {
        public String imusername;
        public String username;
        public String nickname;
        public String usertype;
        public String logourl;
        public String realname;
        public String sname;

        

        @Override
        public String toString() {
            // Prints every field except realname.
            return "ChatSearchInfoUser [imusername=" + imusername + ", username=" + username
                    + ", nickname=" + nickname + ", usertype=" + usertype + ", logourl=" + logourl
                    + ",sname=" + sname + "]";
        }

    }

    @Override
    public String toString() {
        // hits is rendered through List.toString, which calls each ChatSearchInfoUser.toString,
        // and a null list prints as "null".
        return "ChatSearchInfo [searchinfo=" + searchinfo
                + ", hits=" + hits + "]";
    }

}
