/*
 * Works out, once at class load, the folder that holds the running program and stores it in
 * Directory with a trailing separator. The operating system is detected from os.name, which only
 * chooses the class path separator. The first class path entry is then taken: for a jar its parent
 * folder is used, otherwise the entry itself is used.
 */
package app.telvivel.sqlite;

import java.io.File;

public class Program {

    /**
     * Set only by the static block below and read by DataConnect; it always ends with the platform
     * file separator.
     */
    public static String Directory = null;

    static {
        //检测系统类型
        String osType = "", OS = System.getProperty("os.name", "generic").toLowerCase();
        if (OS.indexOf("win") >= 0) {
            osType = "Windows";
        } else if (OS.indexOf("mac") >= 0 || OS.indexOf("darwin") >= 0) {
            osType = "MacOS";
        } else if (OS.indexOf("nux") >= 0) {
            osType = "Linux";
        } else {
            osType = "Other";
        }

        //获取程序所在目录
        String temp = "";
        // Windows and Other both fall through to splitting on ";".
        if (osType.equals("MacOS")) {
            temp = System.getProperty("java.class.path").split(":")[0];
        } else if (osType.equals("Linux")) {
            temp = System.getProperty("java.class.path").split(":")[0];
        } else {
            temp = System.getProperty("java.class.path").split(";")[0];
        }

        // Example: "C:\app\chat.jar;lib\x.jar" gives the first entry "C:\app\chat.jar", whose
        // parent gives the result "C:\app\".
        if (temp.endsWith(".jar")) {
            temp = temp.replace("\\", System.getProperty("file.separator"));
            temp = temp.replace("/", System.getProperty("file.separator"));
            // Collapses doubled separators left after the slash replacement, for example
            // "a//b.jar" becomes "a/b.jar" on Linux.
            temp = temp.replace(System.getProperty("file.separator") + System.getProperty("file.separator"), System.getProperty("file.separator"));
            String parent = new File(temp).getParent();
            // A bare jar name has no parent folder, so Directory becomes just the separator.
            parent = (parent == null) ? "" : parent;
            Directory = parent + System.getProperty("file.separator");
        } else {
            Directory = temp + System.getProperty("file.separator");
        }
    }

    public static void main(String[] args) throws Exception {

    }
}
