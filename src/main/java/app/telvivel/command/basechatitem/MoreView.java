/*
 * Renders a centered, blue, underlined line of text from the chat message. Clicking it opens a
 * MoreChatDialog for the chat's user_key. The layout holds only that text between horizontal glue
 * and hides the header icon and the send-failure widgets.
 */
package app.telvivel.command.basechatitem;

import app.App;
import app.ui.JDialog.MoreChatDialog;
import app.telvivel.bean.Chat;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * 描述：渲染更多消息模板
 *
 */
public class MoreView extends BaseChatItemView {

    @Override
    public JComponent getView() {
        // initData casts content to JTextPane, so the view used as content must be a JTextPane.
        return new JTextPane();
    }

    @Override
    public void initData(Chat chat) {
        content.setForeground(new Color(128,128,128));
        final String updateStr = chat.message;
        JTextPane jTextPane = ((JTextPane)content);
        jTextPane.setEditable(false);
        jTextPane.setText(updateStr);
        jTextPane.setOpaque(false);

        StyledDocument doc = jTextPane.getStyledDocument();
        Style leftStyle = doc.getStyle("default");
        // Changing the document's shared "default" style centers every paragraph that uses it,
        // including the text just set.
        StyleConstants.setAlignment(leftStyle, StyleConstants.ALIGN_CENTER);

        SimpleAttributeSet stu = new SimpleAttributeSet();
        StyleConstants.setForeground(stu, Color.blue);
        StyleConstants.setUnderline(stu, true);
        // Passing true replaces the earlier character attributes across the whole message, so blue
        // overrides the gray foreground set above. Requires chat.message to be non-null.
        doc.setCharacterAttributes(0, updateStr.length(), stu, true);


        content.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Each click creates a new dialog owned by the main window, keyed by the chat's
                // user_key.
                final MoreChatDialog chatDialog = new MoreChatDialog(App.getInstance().getMainWindow(), chat.user_key);
                chatDialog.setVisible(true);
            }
        });
    }

    @Override
    public void initLayout() {
        MoreView.this.setLayout(new BoxLayout(MoreView.this, BoxLayout.X_AXIS));
        MoreView.this.add(Box.createHorizontalGlue());
        MoreView.this.add(content);
        MoreView.this.add(Box.createHorizontalGlue());
        // These inherited widgets are hidden because this item shows only the centered text.
        headerIcon.setVisible(false);
        sendFailJpanel.setVisible(false);
        sendFail.setVisible(false);
    }
}
