/*
 * Matches the notice commands in ignoreCommandString and does nothing with them: makeChat returns
 * null, dealChatForSocket is empty and getUserkey returns null. It sits last in Command's list, so
 * those commands resolve here instead of getCommand returning null.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IgnoreC extends Command{

    /**
     * This list is public and mutable, so any string added to it is also matched. Matching is
     * exact and case-sensitive.
     */
    public static List<String> ignoreCommandString = new ArrayList<>();
    static{
        ignoreCommandString.add("notice");
        ignoreCommandString.add("tongzhi");
        ignoreCommandString.add("voice_tongzhi");
    }

    @Override
    public String getUserkey(Chat chat) {
        return null;
    }

    @Override
    public Command isCommand(Chat chat) {
        for(String item:ignoreCommandString){
            if(item.equals(chat.command))
                return this;
        }
        return null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        return null;
    }

    @Override
    public void dealChatForSocket(Chat chat) {

    }
}
