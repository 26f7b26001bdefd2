/*
 * Sorts a file into voice, image, video or binary by its extension, and returns the extension list
 * for each kind.
 */
package app.utils;

public enum FileType {

	voice,	//语音
	image,	//图片
	video,	//视频
	binary; //二进制流

	public static String[] voice_arr = { "MP3", "WAV", "AMR" };
	public static String[] image_arr = { "JPG", "JPEG", "GIF", "PNG", "BMP" };
	public static String[] video_arr = { "MPEG", "MP4", "3GP", "WMV" };
	public static String[] binary_arr = {};

	/**
	 * 获得枚举类型对应的扩展名列表
	 *
	 * @param de
	 * @return
	 */
	public static String[] getValue(FileType de) {
		// A null argument also falls through to the empty binary list.
		if (de == FileType.image) {
			return image_arr;
		} else if (de == FileType.voice) {
			return voice_arr;
		} else if (de == FileType.video) {
			return video_arr;
		}
		return binary_arr;
	}

	/**
	 * 传入文件路径，返回文件类型
	 *
	 * @param path
	 * @return
	 */
	public static FileType getType(String path) {

		String endStr = "";

		// 没有扩展名,返回流文件类型
		if (!path.contains(".") || path.endsWith(".")) {
			return binary;
		}
		// 获取扩展名
		endStr = path.substring(path.lastIndexOf('.') + 1);

		for (String ext : FileType.voice_arr) {
			if (ext.equalsIgnoreCase(endStr)) {
				return voice;
			}
		}

		for (String ext : FileType.image_arr) {
			if (ext.equalsIgnoreCase(endStr)) {
				return image;
			}
		}

		for (String ext : FileType.video_arr) {
			if (ext.equalsIgnoreCase(endStr)) {
				return video;
			}
		}

		for (String ext : FileType.binary_arr) {
			if (ext.equalsIgnoreCase(endStr)) {
				return binary;
			}
		}

		// 未知的流文件
		return binary;

	}

}
