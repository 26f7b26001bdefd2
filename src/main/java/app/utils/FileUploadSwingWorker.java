/*
 * Uploads one chat image on a background thread and reports the outcome to a callback. It takes
 * either a file path or an in-memory Image, which it first writes to a temporary JPEG. It then
 * checks that the file exists, that the chat's command is an Img and that the extension is an
 * image, processes the image, uploads it and caches the processed file under the returned URL.
 * doInBackground stores a message in error on each failure and returns null, and done turns the
 * result into a success or failed call.
 */
package app.utils;

import app.dalbeTor.IconUtils;
import app.dalbeTor.ImageUtils;
import app.telvivel.bean.Chat;
import app.telvivel.command.Command;
import app.telvivel.command.Img;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;

/**
 * 上传文件
 */
public class FileUploadSwingWorker extends SwingWorker<String, Integer> {

    /**
     * Set by doInBackground before it returns null, read by done on the event thread, and cleared
     * on success.
     */
    private String error;
    private File dealImageFile;
    private String url;
    private FileUploadCallback callback;
    private Chat chat;
    private Image image;
    private String localFilePath;

    public FileUploadSwingWorker(String localFilePath, Chat chat, FileUploadCallback callback) {
        this.localFilePath = localFilePath;
        this.chat = chat;
        this.callback = callback;
    }

    public FileUploadSwingWorker(Image image, Chat chat, FileUploadCallback callback) {
        this.image = image;
        this.chat = chat;
        this.callback = callback;
    }

    @Override
    protected String doInBackground() throws Exception {
        try {

            // 如果直接传入图片，先写到临时文件
            if (image != null) {
                try {
                    // The temp path replaces localFilePath, so callbacks for an Image upload
                    // report this temp file.
                    File image_file = File.createTempFile("image_", ".jpg");
                    localFilePath = image_file.getAbsolutePath();

                    // JPEG takes an RGB BufferedImage only (one with alpha writes nothing), so
                    // every image is converted first.
                    image = ImageUtils.convertToBufferedImage(image);
                    ImageIO.write((BufferedImage) image, "JPEG", image_file);
                } catch (Exception e) {
                    e.printStackTrace();
                    localFilePath = null;
                }
            }

            // This is null when the passed image could not be written to its temp file.
            if (localFilePath == null) {
                error = "图片预处理失败";
                return null;
            }

            File tempFile = new File(localFilePath);
            if (tempFile == null || !tempFile.exists()) {
                error = "文件不存在";
                return null;
            }

            Command command = Command.getCommand(chat);
            if (command == null) {
                error = "没有找到处理 " + chat.command + " 的command";
                return null;
            }

            // Only Img commands can upload; any other command class ends with an error.
            if (!(command instanceof Img)) {
                error = chat.command + " 类型暂不支持上传文件";
                return null;
            }

            if (FileType.getType(localFilePath) != FileType.image) {
                error = "暂不支持上传该类型图片";
                return null;
            }

            dealImageFile = ImageUtils.dealImage(tempFile, chat);
            if (dealImageFile == null) {
                error = "图片处理失败";
                return null;
            }

            // The result counts as a URL only if it is non-empty, does not start with Failed and
            // starts with http.
            url = FileUploadUtils.uploadFile(dealImageFile, Utils.getIpConfig(), Constant.UPLOAD_PIC_VOICE);
            if (StringUtils.isNullOrEmpty(url)) {
                error = "网络访问出错";
                return null;
            }

            if (url.startsWith("Failed")) {
                error = "上传失败";
                return null;
            }

            if (!url.startsWith("http")) {
                error = "上传失败";
                return null;
            }

            error = null;

            // Caching runs in its own try, so a failed copy or delete is printed but the uploaded
            // URL is still returned.
            try {
                // 缓存新图片
                Utils.fileCopyforChannel(dealImageFile, IconUtils.getImageCacheFileNotCheckValid(url));
                // 删除中间临时文件
                dealImageFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return url;
        } catch (Exception e) {
            // Any other exception supplies the error text through its message, which may be null.
            e.printStackTrace();
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void done() {
        // done runs on the Swing event thread, so the callbacks run there too. get() rethrows any
        // exception from doInBackground, and that is reported as a failure.
        super.done();

        try {
            String result = get();
            if (StringUtils.isNullOrEmpty(result)) {
                callBack(false);
            } else {
                url = result;
                callBack(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBack(false);
        }
    }

    private void callBack(boolean isSuccess) {
        if (isSuccess) {
            if (callback != null) {
                callback.success(localFilePath, url, chat);
            }
        } else {
            if (callback != null) {
                callback.failed(localFilePath, error, chat);
            }
        }
    }

    public interface FileUploadCallback {

        void success(String localFilePath, String url, Chat chat);

        void failed(String localFilePath, String error, Chat chat);
    }
}
