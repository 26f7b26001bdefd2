/*
 * Displays an image message in the right-side chat item. It registers a "copy image" action, lets
 * the parent set up the item, then embeds an image panel in the parent's text pane.
 */
package app.telvivel.command.basechatitem;

import app.ui.widget.ChatImagePanel;
import app.utils.StringUtils;
import app.utils.Utils;
import app.telvivel.bean.Chat;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * 描述：图片消息模板
 */
public class ChatItemRightViewImg extends ChatItemRightView {
    public ChatItemRightViewImg() {
    }

    public ChatItemRightViewImg(Chat chat) {
        super(chat);
    }

    private ChatImagePanel imageview = new ChatImagePanel();

    @Override
    public void initData(final Chat chat) {
        // The list is cleared first so that repeated initData calls on the same item do not stack
        // duplicate copy actions. The action does nothing when the chat is null or its message is
        // empty.
        super.itemLists.clear();
        super.itemLists.add(new Runnable() {
            @Override
            public void run() {
                if (chat == null || StringUtils.isNullOrEmpty(chat.message)) {
                } else {
                    // 复制内容
                    Utils.setClipboardImage(imageview.getImg());
                }
            }

            @Override
            public String toString() {
                return "复制图像";
            }
        });
        super.initData(chat);

        try {
            StyledDocument styledDocument = super.textPane
                .getStyledDocument();
            SimpleAttributeSet attributeSet = new SimpleAttributeSet();

            imageview.setChat(chat);
            //  设置属性
            StyleConstants.setComponent(attributeSet, imageview);

            // The newline carries the component attribute, so Swing draws the image panel in place
            // of that character, after any text already in the document.
            styledDocument.insertString(styledDocument.getLength(), "\n", attributeSet);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
