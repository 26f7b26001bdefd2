/*
 * Builds a right-click popup menu with one menu item per Runnable, labelled by that Runnable's
 * toString(). Choosing an item runs its Runnable, and the popup refuses to show when it has no
 * items.
 */
package app.ui.JPopup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class ChatItemRightClickPopup extends JPopupMenu {
    
    private ArrayList<Runnable> items = new ArrayList<>();

    private JScrollPane jScrollPane = new JScrollPane();


    /**
     * The list passed in replaces the default empty list and may be null. Menu items are built
     * only once, here, so later changes to the list do not change the menu, though show still
     * checks the list's size.
     */
    public ChatItemRightClickPopup(ArrayList<Runnable> items) {
        this.items = items;
        initViews();
    }

    private void initViews(){
        for (int i = 0; items != null && i <items.size() ; i ++) {
            final Runnable item = items.get(i);

            final JMenuItem jMenuItem = new JMenuItem(item.toString());

            add(jMenuItem);

            jMenuItem.addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                     item.run();
                }
            });
        }
    }


    @Override
    public void show(Component invoker, int x, int y) {
        if(items == null || items.size() == 0){
            return;
        }
        super.show(invoker, x, y);
    }
}
