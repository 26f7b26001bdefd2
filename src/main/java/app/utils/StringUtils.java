/*
 * String and layout helpers: blank checks, cutting text after a colon, short date labels, sizing a
 * text area for given text, checking the character before a trailing @, and the main window's
 * centre.
 */
package app.utils;

import app.App;
import app.ui.ViewConstant;

import java.awt.FontMetrics;
import java.awt.Point;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;

public class StringUtils {

	/**
	 * 判断字符串是否为 null 或空, true代表为空值  false  代表不是空值
	 * @param str 字符串
	 * @return 是否为空
	 */
	public static boolean isNullOrEmpty(String str) {

		// Also true for whitespace-only text and for the literal null, so "  null " counts as
		// empty.
		if (str == null || "".equals(str.trim()) || str.trim().length() == 0
				|| "null".equals(str.trim())) {
			return true;
		} else {
			return false;
		}
	}
	public static String deleteMH(String message) {
		if(isNullOrEmpty(message)){
			return "";
		}
		// Without a colon, indexOf gives -1 and the whole message is returned; "a:b:c" gives
		// "b:c".
		int i = message.indexOf(":");
		return message.substring(i+1);
	}
	
	/**
	 * 判断是否为同一天
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static String isSameDay(String date) throws ParseException {
		SimpleDateFormat dfOld=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Both parses throw ParseException on malformed text. The second reads only the date
		// prefix, so its result is midnight of that day.
		Date oldDay=dfOld.parse(date);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date newDay = df.parse(date);
		String today = df.format(new Date());
		String time = df.format(newDay);
		if(isNullOrEmpty(today)||isNullOrEmpty(time)){
			return null;
		}
		SimpleDateFormat df2;
		// Timestamps from today show as HH:mm and others as MM-dd, both formatted from the full
		// parsed time.
		if(time.equals(today)){
			df2 = new SimpleDateFormat("HH:mm");
		}else{
			df2 = new SimpleDateFormat("MM-dd");
		}
		return df2.format(oldDay);
	}

	public static String getDate() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(new Date());
	}

	public static void main(String[] args) throws Exception{
	    System.out.println(1.0);
	    System.out.println(1.25);
	}

	public static int[] getJTextAreaSizeByString(String str,JTextArea jTextArea,double MaxWidth){
		try {
			if(str == null || jTextArea == null){
				return new int[]{0,0};
			}
			int H = 0;
			int W = 0;
			int cellH = 0;
			String maxStr = "";
			double maxLen = 0;

			String[] split = str.split("\n");
			double[] arr = new double[split.length];

			FontMetrics fontMetrics = jTextArea.getFontMetrics(jTextArea.getFont());

			// Line height is a sample string's height plus 3 pixels.
			cellH = (int) Math.ceil(fontMetrics.getStringBounds("测试字",jTextArea.getGraphics()).getHeight()) + 3;

			for (int i = 0; i < split.length; i++) {
				String s = split[i];
				double width = fontMetrics.getStringBounds(s,jTextArea.getGraphics()).getWidth();
				arr[i] = width;
				if(maxLen < width){
					maxStr = s;
					maxLen = width;
				}
			}

			// Width is the widest line, capped at MaxWidth; height counts the wrapped rows of
			// every line.
			if(maxLen < MaxWidth){
				W = (int) maxLen;
			}else{
				W = (int) MaxWidth;
			}
			int lineCount = 0;
			for (double v : arr) {
				lineCount = lineCount + getJTextAreaLineCountByWidth(v,MaxWidth);
			}
			// +10保证不遮挡
			H =  lineCount * cellH + 10;
			return new int[]{W,H};
		} catch (Exception e) {
			e.printStackTrace();
			return new int[]{0,0};
		}
	}

	private static int getJTextAreaLineCountByWidth(double width,double target){
		if(width < target){
			return 1;
		}else{
			// Computes floor(width/target)+1: width 250 at target 100 gives 3, and 200 also gives
			// 3.
			return (int) ((width - width % target) / target ) + 1;
		}
	}

	/**
	 * 判断@引号前面是字符数字还是其他字符
	 * true 是 false 不是
	 * @param text
	 * @return
	 */
	public static boolean getNumChar(String text) {
		text = text.replace("@", "@");
		// Text not ending in @ returns true. Otherwise the regex takes the single character just
		// before the final @.
		if(!text.endsWith("@")){
			return true;
		}
		String regEx = ".(?=@$)";
		Pattern pt = Pattern.compile(regEx);
		Matcher m = pt.matcher(text);
		String regEx2 = "[0-9a-zA-Z]";
		Pattern pt2 = Pattern.compile(regEx2);
		if (m.find()) {
			String s = m.group();
			Matcher m2 = pt2.matcher(s);
			// An ASCII letter or digit before the @ gives true, as in abc@. Any other character,
			// or a bare @, gives false.
			if (m2.find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取主窗口的屏幕中心点
	 * @return
	 */
	public static Point getCenterPoint(){
		Point point = App.getInstance().getMainWindow().getLocation();
		Point center = new Point();
		// Uses the fixed window size constants, not the window's current size.
		center.setLocation(point.getX()+(ViewConstant.SIZE_MAIN_WINDOW_WIDTH/2),point.getY()+(ViewConstant.SIZE_MAIN_WINDOW_HEIGHT/2));
		return center;
	}
}
