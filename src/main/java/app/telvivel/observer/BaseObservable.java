/*
 * Keeps reply callbacks for socket commands in two static maps: handlers keyed by message key that
 * get the parsed Chat, and TeShu handlers keyed by command name that get the raw message. Each add
 * method stores a handler and starts a Timer that, after 10 seconds, removes it and calls
 * endInstruction if no reply removed it first. The deal methods remove the handler before calling
 * startInstruction, so whichever side removes it first is the one that runs. It also holds the
 * single UIObservable used to broadcast refreshes.
 */
package app.telvivel.observer;

import app.telvivel.bean.Chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息处理observer
 *
 */
public class BaseObservable extends Observable {
    /**
     * Static, so every caller of getUIObservable shares one observer list.
     */
    private static UIObservable UIObservable = new UIObservable();
    // Shared by the message thread, the event thread and the timeout timers.
    private static Map<String, InstructionHandler> handlerHashMap = Collections.synchronizedMap(new HashMap<String, InstructionHandler>());
    private static Map<String, TeShuInstructionHandler> teShuHandlerHashMap = Collections.synchronizedMap(new HashMap<String, TeShuInstructionHandler>());
    /**
     * Split by the static block into list1 and list2; only reply commands found in these lists
     * reach a message-key handler.
     */
    private static String one = "deletebuddy";
    private static String two = "modifygroup,getgroupinfoV2,groupuserlist,addbuddy,getbuddy,deletegroup,batchInviteCreate,"
            + "batchInvite,getgrouplist,exitgroup,kick,movetoteam,getbuddyV3";
    private static List<String> teshuCommand = new ArrayList<String>();

    private static ArrayList<String> list1 = new ArrayList<String>();

    private static ArrayList<String> list2 = new ArrayList<String>();

    static {
        String[] ones = one.split(",");
        for (int i = 0; i < ones.length; i++) {
            list1.add(ones[i]);
        }
        String[] twos = two.split(",");
        for (int i = 0; i < twos.length; i++) {
            list2.add(twos[i]);
        }

        teshuCommand.add("getallbytime");
        teshuCommand.add("getgroupuserlistpaging");
    }

    public static UIObservable getUIObservable() {
        return UIObservable;
    }

    /**
     * Returns "one" for a list1 match, "two" for a list2 match, otherwise "": "deletebuddy" gives
     * "one", "addbuddy" gives "two", "send" gives "".
     */
    public static String isOneOrTwo(String command) {
        String result = "";
        for (int i = 0; i < list1.size(); i++) {
            if (command.equals(list1.get(i))) {
                result = "one";
                break;
            }
        }
        if ("".equals(result)) {
            for (int i = 0; i < list2.size(); i++) {
                if (command.equals(list2.get(i))) {
                    result = "two";
                }
            }
        }
        return result;
    }

    /**
     * 处理指令返回，只对特定命令回调startInstruction
     *
     */
    public static void dealInstructionHandler(String messagekey, Chat chat) {
        String command = "command";
        if (chat != null) {
            // Strips the reply suffix so "addbuddy_ret" becomes "addbuddy" and can be matched
            // against the lists.
            command = chat.command.replaceAll("_ret", "");
        }
        InstructionHandler instructionHandler = handlerHashMap.get(messagekey);
        if (instructionHandler == null) {
            return;
        }
        // With a null chat the check is made on the literal "command", which is not in list1, so
        // the handler is left for the timeout.
        if (!"command".equals(command)) {
            String type = isOneOrTwo(command);
            if (!"one".equals(type) && !"two".equals(type)) {
                return;
            }
        } else {
            if (!"one".equals(isOneOrTwo(command))) {
                return;
            }
        }
        // Taken out of the map before it starts, so the timeout cannot end it as well.
        if (!handlerHashMap.remove(messagekey, instructionHandler)) {
            return;
        }
        try {
            instructionHandler.startInstruction(chat);
        } catch (Exception e) {
            e.printStackTrace();
            // A handler that failed to start is left to the timeout.
            handlerHashMap.putIfAbsent(messagekey, instructionHandler);
        }
    }

    /**
     * 添加消息处理，通过回调拿返回值的指令保存到handlerHashMap中，10秒内未返回则回调endInstruction
     *
     */
    public static void addInstructionHandler(final Chat chat, InstructionHandler InstructionHandler) {
        // A second registration under the same key replaces the first handler.
        handlerHashMap.put(chat.messagekey, InstructionHandler);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {// 10s超时
            @Override
            public void run() {
                InstructionHandler instructionHandler = handlerHashMap.remove(chat.messagekey);
                if (instructionHandler != null) {
                    instructionHandler.endInstruction(chat);
                }
                // Cancelling stops this Timer's own thread once its only task has run.
                timer.cancel();
            }
        }, 10000);
    }

    /**
     * 添加特殊命令处理，10秒内未返回则回调endInstruction
     *
     */
    public static void addTeShuInstructionHandler(final String command, TeShuInstructionHandler InstructionHandler) {
        teShuHandlerHashMap.put(command, InstructionHandler);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {// 10s超时
            @Override
            public void run() {
                TeShuInstructionHandler instructionHandler = teShuHandlerHashMap.remove(command);
                if (instructionHandler != null) {
                    instructionHandler.endInstruction("");
                }
                timer.cancel();
            }
        }, 10000);
    }

    public static void dealTeShuInstructionHandler(String command, String message) {
        // Removed before starting so the timeout task finds nothing to end.
        TeShuInstructionHandler instructionHandler = teShuHandlerHashMap.remove(command);
        if (instructionHandler == null) {
            return;
        }
        try {
            instructionHandler.startInstruction(message);
        } catch (Exception e) {
            e.printStackTrace();
            teShuHandlerHashMap.putIfAbsent(command, instructionHandler);
        }
    }

    public static String getTeShuCommand(String message) {
        String result = "";
        // Iterating a synchronizedMap needs a lock on the map itself, or a concurrent add or
        // remove could break the iteration.
        synchronized (teShuHandlerHashMap) {
            Iterator<Map.Entry<String, TeShuInstructionHandler>> iterator = teShuHandlerHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, TeShuInstructionHandler> entry = iterator.next();
                // Matches the reply form of a registered command: a message containing
                // "getallbytime_ret" returns "getallbytime"; with several matches the last one
                // iterated wins, and with none the result is "".
                if (message.contains(entry.getKey() + "_ret")) {
                    result = entry.getKey();
                }
            }
        }
        return result;
    }

    public interface TeShuInstructionHandler {
        public void startInstruction(String message);

        public void endInstruction(String message);
    }

    public interface InstructionHandler {
        public void startInstruction(Chat chat);

        public void endInstruction(Chat chat);
    }

}
