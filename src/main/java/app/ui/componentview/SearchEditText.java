/*
 * A search box: a text field showing a grey " 搜索" placeholder, followed by an icon label. The
 * document listener keeps searchWord in step with the text and switches the icon between search
 * when empty and clear when not, and clicking the clear icon empties the field. Focus changes swap
 * the placeholder out and back in, and clicking the field asks MainJFrame to run subShowSearch
 * through UiCommandManager.
 */
package app.ui.componentview;

import app.ui.frame.MainJFrame;
import app.uicommand.UiCommandManager;
import app.dalbeTor.IconUtils;
import app.ui.ViewConstant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchEditText extends JPanel {


    public int w = ViewConstant.SIZE_SEARCH_CONTENT_WIDTH;
    public int h = ViewConstant.SIZE_SEARCH_CONTENT_HEIGHT;

    private Color lineColor = new Color(225, 225, 223);
    private Color backColor = new Color(239, 239, 239);
    private Color tipColor = new Color(0x81, 0x81, 0x81);

    /**
     * The placeholder is also stored as real text, so code that reads searchWord must tell it
     * apart from user input.
     */
    private final String tip = " 搜索";

    /**
     * This stays null at first, because the field is given the placeholder before the document
     * listener is added.
     */
    private String searchWord;
    public final JTextField edit = new JTextField(tip);
    private final JLabel searchOrClear = new JLabel();//按钮
    private final ImageIcon iconSearch = new ImageIcon(IconUtils.getImageResource("search.png"));
    private final ImageIcon iconClear = new ImageIcon(IconUtils.getImageResource("clear.png"));

    public SearchEditText() {
        super();

        Dimension size = new Dimension(w, h);
        this.setPreferredSize(size);
        this.setMinimumSize(size);
        this.setMaximumSize(size);
        this.setSize(size);


        // A horizontal BoxLayout puts the field first and the icon after it.
        BoxLayout boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);
        this.setLayout(boxLayout);
        this.setBorder(new LineBorder(lineColor));
        initView();

        initListener();
    }

    private void initView() {

        edit.setBorder(new EmptyBorder(0, 0, 0, 0));
        edit.setBackground(backColor);
        edit.setForeground(tipColor);


        this.add(edit);



        this.searchOrClear.setIcon(iconSearch);

        this.add(searchOrClear);
    }

    private void initListener() {
        searchOrClear.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                //清空输入框
                if (SearchEditText.this.searchOrClear.getIcon() == iconClear) {
                    SearchEditText.this.edit.setText(null);
                }
            }
        });
        edit.addFocusListener(new FocusAdapter() {


            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);

                // The tip check covers the placeholder restored by focusLost, which the insert
                // listener has copied into searchWord; setText(null) then fires removeUpdate and
                // sets searchWord to null.
                if (SearchEditText.this.searchWord == null || SearchEditText.this.searchWord.length() == 0 || tip.equals(SearchEditText.this.searchWord)) {
                    SearchEditText.this.edit.setText(null);
                    SearchEditText.this.edit.setForeground(Color.black);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);

                if (SearchEditText.this.searchWord == null || SearchEditText.this.searchWord.length() == 0) {
                    // Setting the placeholder fires insertUpdate, which shows the clear icon, so
                    // resetSearchText has to run after it to show the search icon again.
                    SearchEditText.this.edit.setText(tip);
                    SearchEditText.this.edit.setForeground(tipColor);
                    resetSearchText();
                }


            }
        });

        edit.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                //键入 change to iconClear
                searchWord = SearchEditText.this.edit.getText();
                ChangeSearchText();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                //退格：清空时 change to iconSearch，否则 change to iconClear
                if (SearchEditText.this.edit.getText() == null || SearchEditText.this.edit.getText().length() == 0) {
                    // An emptied field clears searchWord and shows the search icon again.
                    searchWord = null;
                    resetSearchText();

                } else {
                    searchWord = SearchEditText.this.edit.getText();
                    ChangeSearchText();
                }

            }

            @Override
            public void changedUpdate(DocumentEvent e) {

            }
        });

        // Any click in the field, not only the first, sends the subShowSearch command.
        edit.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class, "subShowSearch");

            }
        });
    }


    private void resetSearchText() {
        //change to iconSearch
        searchOrClear.setIcon(iconSearch);
    }

    /**
     * Sets the clear icon only when it is not already shown.
     */
    private void ChangeSearchText() {
        if (searchOrClear.getIcon() != iconClear) {
            searchOrClear.setIcon(iconClear);//change to iconClear
        }
    }
}
