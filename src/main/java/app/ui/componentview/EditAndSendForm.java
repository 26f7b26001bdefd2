/*
 * Builds the chat input panel. It has a divider, emoji and file icons, a scrollable styled text
 * pane and a send button. Emoji, chosen images and pasted images enter the pane as placeholder
 * text that carries an icon attribute, and @-mentions are typed in as names while the members are
 * collected in remindName. On send, text that starts with the image placeholder and has a
 * non-emoji ImageIcon first is uploaded and sent as an "img" message; any other text goes out as a
 * "chat" message. Both kinds are handed to the chat panel's subSendMessage through
 * UiCommandManager. The inner listener keeps a snapshot of the text to enforce the length limit
 * and to delete a whole emoji or image token on backspace.
 */
package app.ui.componentview;

import app.ui.JPopup.EditAndSendFormJPopup;
import app.ui.ViewConstant;
import app.ui.jPanel.MainJFrame_MainJPanel_ChatJPanel;
import app.ui.toast.Toast;
import app.ui.widget.JIMSendTextPane;
import app.ui.widget.emoji.EmojiIcon;
import app.ui.widget.emoji.EmojiPopUpUI;
import app.ui.widget.emoji.EmojiUtils;
import app.uicommand.UiCommandManager;
import app.utils.FileUploadSwingWorker;
import app.utils.StringUtils;
import app.utils.Utils;
import app.dalbeTor.IconUtils;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.ImChatGroupMember;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

import org.jb2011.lnf.beautyeye.ch4_scroll.BEScrollBarUI;

public class EditAndSendForm extends JPanel {

    /**
     * Fixed panel size from ViewConstant; w also sizes the divider line, and w minus 35 sets the
     * editor scroll pane width.
     */
    public int w = ViewConstant.SIZE_CHAT_WINDOW_WIDTH;
    public int h = ViewConstant.SIZE_CHAT_EDIT_WINDOW_HEIGHT;

    public JLabel emojiLabel = new JLabel();//表情
    public JLabel fileLabel = new JLabel();//发送文件
    public JButton send = new JButton("发送");//发送
    public JTextPane edit = new JIMSendTextPane();
    /**
     * Must stay declared after edit, because the listener's lastStr initializer reads edit's text
     * when this field is built; one instance serves as both the key listener and the document
     * listener.
     */
    private EditTextListener textListener = new EditTextListener();

    //消息at
    public ArrayList<ImChatGroupMember> remindName = new ArrayList<ImChatGroupMember>();//消息（chat时）
    /**
     * initCommand registers this instance first; then the panel gets a fixed size and a zero-inset
     * MigLayout before the child views and listeners are added.
     */
    public EditAndSendForm() {
        super();
        initCommand();
        Dimension size = new Dimension(w, h);
        this.setPreferredSize(size);
        this.setMinimumSize(size);
        this.setMaximumSize(size);
        this.setSize(size);
        this.setLayout(new MigLayout("ins 0", "[]12[]12[]12[]",
                "[center]"));

        this.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        initView();
        initListener();
    }


    /**
     * Registers three public methods of this instance with UiCommandManager by name and parameter
     * types, so other views can call them by name; the EmojiIcon type picks which insertIcon
     * overload is meant.
     */
    private void initCommand() {
        HashMap<String,Class[]> hashMap = new HashMap<String,Class[]>();
        hashMap.put("subShowView",new Class[]{ChatList.class});
        hashMap.put("insertIcon",new Class[]{EmojiIcon.class});
        hashMap.put("insertAt",new Class[]{ImChatGroupMember.class});
        UiCommandManager.getInstance().initClassAndMethod(this, hashMap);
    }

    /**
     * Lays out four rows: a one-pixel divider across all columns, the emoji and file icons, the
     * editor and a right-aligned send button.
     */
    private void initView() {
        {
            JPanel line = new JPanel();
            {
                Dimension size = new Dimension(w, 1);
                line.setPreferredSize(size);
                line.setMaximumSize(size);
                line.setMinimumSize(size);
                line.setSize(size);
                line.setBackground(new Color(224, 224, 224));
                this.add(line, "span,wrap");
            }

        }

        emojiLabel.setIcon(IconUtils.getImageIconResource("emoji_default.png"));
        this.add(emojiLabel, "gapleft 15,w 20!,h 20!");
        fileLabel.setIcon(IconUtils.getImageIconResource("file_default.png"));
        this.add(fileLabel, "w 20!,h 20!,wrap");


        // The editor area keeps a fixed 65-pixel height and scrolls vertically; the horizontal
        // scroll bar is removed below.
        Dimension jsSize = new Dimension(w - 35, 65);
        JScrollPane js = new JScrollPane(edit);

        js.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        edit.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);

        edit.setBorder(new EmptyBorder(0, 0, 0, 0));
        js.setBorder(new EmptyBorder(0, 0, 0, 0));

        js.getVerticalScrollBar().setUI(new BEScrollBarUI());
        js.setHorizontalScrollBar(null);

        js.setPreferredSize(jsSize);
        js.setMinimumSize(jsSize);
        js.setMaximumSize(jsSize);
        js.setSize(jsSize);

        this.add(js, "gapleft 15,gapright 5,span,wrap,w pref,h pref");

        send.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        this.add(send, "al right,span,gapright 10,gapbottom 10,wrap");
    }

    private void initListener() {

        emojiLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // A new popup is built on each click and placed above the label: its y is the
                // label's y minus the popup height. For example, a label at y 10 and a popup 200
                // high give y -190, relative to this panel.
                EmojiPopUpUI emojiMenu = new EmojiPopUpUI();
                Point source = ((JComponent) e.getSource()).getLocation();
                emojiMenu.show(EditAndSendForm.this, source.getLocation().x, source.getLocation().y - emojiMenu.getPreferredSize().height);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                EditAndSendForm.this.emojiLabel.setIcon(IconUtils.getImageIconResource("emoji_press.png"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                EditAndSendForm.this.emojiLabel.setIcon(IconUtils.getImageIconResource("emoji_default.png"));
            }

        });
        fileLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                //选择图片并插入编辑框
                String s = Utils.showFileChooseDialog(EditAndSendForm.this);
                // A cancelled or empty choice leaves the editor as it is.
                if (StringUtils.isNullOrEmpty(s)) {
                    return;
                }
                File localFile = new File(s);
                try {
                    // ImageIO.read returns null for a file it cannot decode as an image, so such a
                    // file changes nothing; any thrown error is swallowed and has the same effect.
                    Image image = ImageIO.read(localFile);
                    if (image != null) {
                        // The editor is cleared first so the image becomes its leading content,
                        // which is the only position where sendMessageByChat detects an image to
                        // upload.
                        edit.setText(null);
                        insertIcon(new ImageIcon(image));
                    }
                } catch (Exception e1) {

                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                EditAndSendForm.this.fileLabel.setIcon(IconUtils.getImageIconResource("file_press.png"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                EditAndSendForm.this.fileLabel.setIcon(IconUtils.getImageIconResource("file_default.png"));
            }
        });

        send.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                //发送消息
                sendMessageByChat();

            }

            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                EditAndSendForm.this.send.setBackground(ViewConstant.COLOR_SEND_BUTTON_FOCUS_BACKGROUD);
                EditAndSendForm.this.send.setForeground(Color.gray);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                EditAndSendForm.this.send.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
                EditAndSendForm.this.send.setForeground(Color.BLACK);
            }
        });

        // Removing before adding keeps the shared listener from being registered twice on the pane
        // or on its document.
        edit.removeKeyListener(textListener);
        edit.addKeyListener(textListener);
        edit.getDocument().removeDocumentListener(textListener);
        edit.getDocument().addDocumentListener(textListener);

    }

    /**
     * Runs on Ctrl+V key release; when the clipboard holds an image, the editor's content is
     * replaced by that image alone, and errors are only printed.
     */
    private void PasteImage() {
        try {
            // 取得剪贴板里面的图像数据（image）
            Image img = Utils.getImageFromClipboard();
            if (img != null) {
                ImageIcon pic = new ImageIcon(img);
                edit.setText(null);
                this.insertIcon(pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChatList chatList;
    /**
     * Stores the current chat list; keyReleased opens the mention popup only after this has set a
     * non-null value, and it uses the list's houseid.
     */
    public void subShowView(ChatList chatList) {
        this.chatList = chatList;
    }

    /**
     * 表情点击事件
     *
     * @param icon
     */
    public void insertIcon(EmojiIcon icon) {
        try {
            // The limit counts the emoji word plus the trailing space. For example, with a limit
            // of 100, 95 characters present and a 4-character word, 95+4+1 = 100 is allowed, but a
            // 5-character word would give 101 and is refused with a toast.
            if (edit.getText().length() + icon.getWrod().length() + 1 > ViewConstant.EDIT_TEXTPANE_STR_LENGTH) {
                Toast.showTost(500, "编辑框内容过长", StringUtils.getCenterPoint());
                return;
            }
            StyledDocument document = edit.getStyledDocument();
            SimpleAttributeSet attributeSet = new SimpleAttributeSet();
            StyleConstants.setIcon(attributeSet, icon);
            // The word text carries the icon in its attributes, so the pane shows the icon while
            // getText still returns the word.
            document.insertString(edit.getCaretPosition(), icon.getWrod(), attributeSet);
            SimpleAttributeSet attributeSet2 = new SimpleAttributeSet();
            // The space gets empty attributes so that text typed after the emoji does not carry
            // the icon attribute.
            document.insertString(edit.getCaretPosition(), " ", attributeSet2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片复制事件
     *
     * @param icon
     */
    public void insertIcon(ImageIcon icon) {
        // Inserts the "<image>" placeholder carrying the picture at the caret, then a plain space;
        // unlike the emoji overload, it does no length check.
        try {
            StyledDocument document = edit.getStyledDocument();
            SimpleAttributeSet attributeSet = new SimpleAttributeSet();
            StyleConstants.setIcon(attributeSet, icon);
            document.insertString(edit.getCaretPosition(), "<image>", attributeSet);
            SimpleAttributeSet attributeSet2 = new SimpleAttributeSet();
            document.insertString(edit.getCaretPosition(), " ", attributeSet2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过拼接@人前缀名
     *
     * @param imChatGroupMember
     */
    public void insertAt(ImChatGroupMember imChatGroupMember) {
        // The member is recorded before its truename is inserted as plain text; the send path uses
        // the member's imusername, not the visible name, and remindName is only emptied in
        // sendMessage.
        remindName.add(imChatGroupMember);
        StyledDocument document = edit.getStyledDocument();
        try {
            SimpleAttributeSet attributeSet2 = new SimpleAttributeSet();
            document.insertString(edit.getCaretPosition(), imChatGroupMember.truename, attributeSet2);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断编辑框内会否包含图片
     *
     * @param pane
     */
    private Icon getPicFromJTextPane(JTextPane pane) {
        // Walks root, first paragraph, first leaf run, and returns that run's icon attribute, so
        // only an icon at the very start of the document is found; it returns null when there is
        // none or when an error is caught.
        try {
            StyledDocument document = edit.getStyledDocument();
            Element[] rootElememts = document.getRootElements();
            Element body = rootElememts[0];
            Element paragraph = body.getElement(0);
            Element run = paragraph.getElement(0);
            AttributeSet attr = run.getAttributes();
            Icon icon = StyleConstants.getIcon(attr);
            return icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 讲服务器地址与图片一起发送
     *
     * @param chat
     * @param image
     */
    private void sendMessageByImage(Chat chat, Image image) {
        // Makes sure the chat has a command and falls back to "img"; the worker uploads the image,
        // and only a successful upload sends anything.
        if (chat == null) {
            chat = new Chat();
            chat.command = "img";
        } else {
            if (StringUtils.isNullOrEmpty(chat.command)) {
                chat.command = "img";
            }
        }
        new FileUploadSwingWorker(image, chat, new FileUploadSwingWorker.FileUploadCallback() {

            @Override
            public void success(String localFilename, String url, Chat chat) {
                // The uploaded URL becomes the message body, and msgContent is taken from the chat
                // that the worker passes back.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("command", "img");
                hashMap.put("message", url);
                hashMap.put("msgContent", chat.msgContent);
                sendMessage(hashMap);
            }

            @Override
            public void failed(String localFilename, String msg, Chat chat) {
            }
        }).execute();
    }

    /**
     * 发送消息，1.图片单独发送 2.文字单独发送 3.在包含图片的情况下不允许发生文字
     * <p>
     * 文字表情走chat
     */
    private void sendMessageByChat() {
        // Strips one trailing newline, such as one left by the Enter key that triggers sending.
        // Cutting at lastIndexOf removes only that last one: "hi\n\n" becomes "hi\n".
        String text = edit.getText();
        if (!StringUtils.isNullOrEmpty(text) && text.endsWith("\n")) {
            text = text.substring(0, text.lastIndexOf('\n'));
        }
        if (StringUtils.isNullOrEmpty(text)) {
            return;
        }
        // The text goes out as an image only when it starts with the placeholder and the first
        // run's icon is an ImageIcon that is not an EmojiIcon; the editor is cleared, so any other
        // content is dropped. In every other case the text, placeholder included, falls through to
        // a chat message.
        if (text.startsWith("<image>")) {
            Icon icon = getPicFromJTextPane(edit);
            if (icon != null && !(icon instanceof EmojiIcon) && icon instanceof ImageIcon) {
                edit.setText(null);
                edit.requestFocus(true);
                sendMessageByImage(new Chat(), ((ImageIcon) icon).getImage());
                return;
            }
        }
        edit.setText(null);
        edit.requestFocus(true);
        HashMap<String, String> hashMap = new HashMap<String, String>();

        // Each mention's imusername is appended with a trailing comma; for members "a" and "b"
        // this gives msgContent {"atlist":"a,b,"}.
        if (remindName.size() > 0) {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < remindName.size(); i++) {
                str.append(remindName.get(i).imusername + ",");
            }
            hashMap.put("msgContent", "{\"atlist\":\"" + str + "\"}");
        }
        hashMap.put("command", "chat");
        hashMap.put("message", text);
        sendMessage(hashMap);
    }

    private void sendMessage(final HashMap<String, String> map) {

        // The map is wrapped as a one-element argument array for subSendMessage, which runs on a
        // new thread so the event thread returns at once.
        final Object[] objects = new Object[]{map};
        Runnable subSendMessage = new Runnable() {
            @Override
            public void run() {
                UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatJPanel.class, "subSendMessage", objects);
            }
        };
        // The mentions are already in the map, so they are cleared here on the event thread,
        // before a new mention can be added.
        remindName.clear();//清空已经发送了的消息
        try {
            new Thread(subSendMessage).start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 输入事件监听
     */
    class EditTextListener extends KeyAdapter implements DocumentListener {

        /**
         * This is a snapshot of the text after the last handled change. Document events arrive
         * after the edit, so the snapshot is what lets insertUpdate detect that the limit was
         * crossed and lets removeUpdate recover the deleted characters.
         */
        String lastStr = edit.getText();

        @Override
        public void insertUpdate(DocumentEvent e) {

            final int offset = e.getOffset();
            final int len = e.getLength();
            int max = ViewConstant.EDIT_TEXTPANE_STR_LENGTH;
            try {
                // Acts only when this insert crosses the limit from within it. For example, with a
                // limit of 100, 98 characters plus 5 inserted gives 103, so the insert is undone;
                // a snapshot already over the limit lets inserts through.
                if (lastStr.length() <= max && lastStr.length() + e.getLength() > max) {//内容超出范围

                    Toast.showTost(500, "文字过长", StringUtils.getCenterPoint());
                    // The removal is deferred because a Swing document cannot be changed from
                    // inside its own change notification. When the insert offset is no longer
                    // inside the document, the removal starts at the last character instead.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            StyledDocument document = edit.getStyledDocument();
                            try {
                                int str_len = document.getLength();
                                if (offset < str_len) {
                                    document.remove(offset, len);
                                } else {
                                    document.remove(document.getLength() - 1, len);
                                }
                                lastStr = edit.getText();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    lastStr = edit.getText();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            //退格时调用
            //区分出是表情还是页脚
            removeEmojiIconOrImageIcon(edit, e.getOffset(), e.getLength(), lastStr, getDelString(lastStr, e.getOffset(), e.getLength()));
            lastStr = edit.getText();

        }

        @Override
        public void changedUpdate(DocumentEvent e) {

        }

        @Override
        public void keyReleased(KeyEvent e) {

            try {

                // The mention popup opens at the caret's position within edit whenever
                // StringUtils.getNumChar is false for the text and a chat list has been set.
                if (!StringUtils.getNumChar(edit.getText()) && chatList != null) {
                    Rectangle rectangle = edit.modelToView(edit.getCaretPosition());
                    EditAndSendFormJPopup editAndSendFormJPopup = new EditAndSendFormJPopup(EditAndSendForm.this, chatList.houseid, (int) rectangle.getX(), (int) rectangle.getY());
                    editAndSendFormJPopup.startShow();
                }

                // The modifier checks must come before the plain Enter branch, or Ctrl+Enter and
                // Shift+Enter would send. Both of them append a newline at the end of the
                // document, not at the caret.
                if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    edit.getDocument().insertString(edit.getDocument().getLength(), "\n", null);
                } else if (e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    edit.getDocument().insertString(edit.getDocument().getLength(), "\n", null);
                } else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
                    PasteImage();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    sendMessageByChat();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }


        }

        /**
         * 根据删除字符串来获取EmojiIcon字符串的（若是，则返回字符串，若不是则返回null）
         *
         * @param del
         * @return
         */
        private String getEmojiIconStrForGoingDelete(JTextPane pane, int offset, String del) {
            // Returns a value only when the first deleted character is ']'. For example, deleting
            // ']' from "ab[x]" leaves "ab[x"; the text before the offset, taken from its last '[',
            // is "[x", and if "[x]" is a valid emoji, "[x" is returned. With no '[' present,
            // substring throws and the result is null.
            try {
                String str = pane.getText();
                if (StringUtils.isNullOrEmpty(str)) {
                    return null;
                }
                str = str.substring(0, offset);
                if (del.length() <= 0) {
                    return null;
                } else if (del.charAt(0) != ']') {
                    return null;
                }
                str = str.substring(str.lastIndexOf("["));
                if (EmojiUtils.isEmojiStrValide(str + "]")) {
                    return str;
                } else {
                    return null;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * 移除表情或者图片
         *
         * @param pane
         */
        private void removeEmojiIconOrImageIcon(JTextPane pane, int offset, int length, String lastStr, String del) {
            // Both checks run on every deletion, and each one acts only in its own case.
            removeImageIcon(pane, del);
            removeEmojiIcon(pane, del, offset);
        }

        public void removeImageIcon(JTextPane pane, String del) {
            String imTag = "<image>";
            // Matches only when the remaining text is the placeholder minus its final '>' and the
            // deleted character was that '>'; the leftover is then cleared later, outside the
            // notification.
            if (imTag.substring(0, imTag.length() - 1).equals(pane.getText())) {
                //示例图片可移除
                if (del.length() > 0 && del.charAt(0) == imTag.charAt(imTag.length() - 1)) {
                    Icon icon = getPicFromJTextPane(edit);
                    if (icon instanceof ImageIcon) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                pane.setText(null);
                            }
                        });
                    }
                }
            }
        }

        /**
         * 判断是否为EmojiIcon，是则删除一整个Emoji
         *
         * @param pane
         * @param del
         * @param offset
         */
        public void removeEmojiIcon(JTextPane pane, String del, final int offset) {
            // The rest of the emoji token is removed later, ending at the deletion offset; that
            // second removal starts with '[', so it does not trigger this check again.
            final String str = getEmojiIconStrForGoingDelete(pane, offset, del);
            if (str != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pane.getStyledDocument().remove(offset - str.length(), str.length());
                        } catch (BadLocationException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * 获取将要删除的字符串
         *
         * @param lastStr
         * @param offset
         * @param length
         * @return
         */
        public String getDelString(String lastStr, int offset, int length) {
            // Cuts the deleted part out of the snapshot; for example, with "abc", offset 1 and
            // length 1 it returns "b". An offset past the end or any error gives "".
            try {
                if (offset > lastStr.length() - 1) {
                    return "";
                }
                String del = lastStr == null ? "" : lastStr.substring(offset, offset + length);
                return del;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return "";
        }

    }
}
